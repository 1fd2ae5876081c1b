/*
 * Builds MySQL SQL text against the MG_SAMPLE_COUNT_REPORT_VW view and runs it through the
 * inherited JdbcTemplate. SampleCountDetailReportRowMapper turns each row into a
 * SampleCountDetailReport. One entry point takes a start and end date with a fixed grouping. The
 * other reads a parameter map, requires the daily period, and appends a date range, an
 * internal-organization filter and at most one IN-list criterion, choosing the GROUP BY from that
 * criterion. getCriteria turns one map entry into an AND clause, and both entry points log the
 * final SQL and rethrow failures as GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.SampleCountDetailReportDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.report.entities.SampleCountDetailReport;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * The JdbcTemplate and logger come from JdbcDaoSupport, so a DataSource or JdbcTemplate must be
 * set before either query method is called.
 */
public class SampleCountDetailReportDAOImpl extends JdbcDaoSupport implements SampleCountDetailReportDAO {

	@Override
	public List<SampleCountDetailReport> getSampleCountDetailReport(Date startDate, Date endDate) throws GRDatabaseException {
		// These checks run before the try block, so null dates surface as the Validate exception,
		// not wrapped in GRDatabaseException.
		Validate.notNull(startDate, "startDate is Null.");
		Validate.notNull(endDate, "endDate is Null.");
		List<SampleCountDetailReport> sampleCountDetailReportLI = null;
		
		try {
			// Both bounds are formatted as MM/dd/yyyy HH:mm:ss and parsed back by STR_TO_DATE with
			// the matching pattern, so BETWEEN includes both endpoints to the second; the analysis
			// counts are summed over the finest grouping the map-based method also uses.
			String query = "SELECT DATE,  DATE AS dte , TERRITORY,  TERRITORYID AS tid, ORGANIZATIONID AS oid,  ORGANIZATION, " +
					"sid, SPECIMENNAME, SOURCE, SUM(ANALYSISCOUNT40) AS ANALYSISCOUNT40, SUM(ANALYSISCOUNT42) AS ANALYSISCOUNT42," +
					" SUM(ANALYSISCOUNT44) AS ANALYSISCOUNT44, SAMPLESTATUS, " +
					"FILEPATH, BARCODE, DEVICEID, CHIPID, CREDITPOOLNAME, ISCOLLAB, INTERNALORG FROM  MG_SAMPLE_COUNT_REPORT_VW WHERE DATE " +
					"BETWEEN STR_TO_DATE('"+EntityUtils.formatDate(startDate, "MM/dd/yyyy HH:mm:ss")+"', '%m/%d/%Y %H:%i:%s') " +
					"AND STR_TO_DATE('"+EntityUtils.formatDate(endDate, "MM/dd/yyyy HH:mm:ss")+"', '%m/%d/%Y %H:%i:%s') " +
					"GROUP BY " +
					" DATE, sid, READSETID, TERRITORYID, ORGANIZATIONID, DEVICEID, CHIPID, CREDITPOOLNAME";
					
			logger.info("SAMPLE COUNT DETAILS REPORT QUERY ++++++++++++++++++++++++++++++++++++++++++++++ "+query);
			// One list entry per grouped row; no matching rows gives an empty list.
			sampleCountDetailReportLI = getJdbcTemplate().query(query, new SampleCountDetailReportRowMapper());
			
			return sampleCountDetailReportLI;
		}  catch (Exception e) {
			// Any failure, including SQL errors, is logged and rethrown wrapped with the same
			// message.
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SampleCountDetailReport> getSampleCountDetailReport(
			Map<String, Object> params) throws GRDatabaseException {
		List<SampleCountDetailReport> sampleCountDetailReportLI = null;
		
		try {
			// WHERE 1 = 1 lets every later filter be appended the same way, as an AND clause.
			String query = "SELECT DATE,  DATE AS dte , TERRITORY,  TERRITORYID AS tid, ORGANIZATIONID AS oid,  ORGANIZATION, " +
					"sid, SPECIMENNAME, SOURCE, SUM(ANALYSISCOUNT40) AS ANALYSISCOUNT40, SUM(ANALYSISCOUNT42) AS ANALYSISCOUNT42," +
					" SUM(ANALYSISCOUNT44) AS ANALYSISCOUNT44, SAMPLESTATUS, " +
					"FILEPATH, BARCODE, DEVICEID, CHIPID, ISCOLLAB, INTERNALORG FROM  MG_SAMPLE_COUNT_REPORT_VW WHERE 1 = 1 ";
				
			// This throw happens inside the try, so the catch below logs it and rethrows a new
			// GRDatabaseException carrying the same message.
			if(!params.containsKey(Constants.AdminReport.PERIOD.getValue())) {
				throw new GRDatabaseException("Date range not set");
			}
			//only the daily period supports a date range
			
			String periodType = params.get(Constants.AdminReport.PERIOD.getValue()).toString();
			// Any other period is rejected even when no date range is supplied.
			if(!periodType.equals(Constants.AdminReport.PERIOD_DAILY.getValue())) {
				throw new GRDatabaseException("Date range available for daily type only");
			}
				
			if(params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())) {
				Object value = params.get(Constants.AdminReport.RANGE_DATE.getValue());
				
				if(value != null) {						
					// The list must hold the start at index 0 and the end at index 1; fewer
					// elements or non-Date values fail and are wrapped by the catch. A null value
					// skips the date filter, leaving the query unbounded in time.
					List<Date> dateRange = (List<Date>) value;
					query += " AND DATE BETWEEN STR_TO_DATE('"+EntityUtils.formatDate(dateRange.get(0), "MM/dd/yyyy HH:mm:ss")+"', '%m/%d/%Y %H:%i:%s') " +
							"AND STR_TO_DATE('"+EntityUtils.formatDate(dateRange.get(1), "MM/dd/yyyy HH:mm:ss")+"', '%m/%d/%Y %H:%i:%s') ";
				}
			}
			// The internal-organization filter applies independently of the criteria chain below.
			if(params.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())) {
				query+=this.getCriteria(params, Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue());
			}
			// Only the first key present, in the order territory, organization, chip type, device,
			// chip ID, is filtered on. The GROUP BY grows finer at each step: a territory filter
			// groups by DATE, sid, READSETID, TERRITORYID, so counts for all organizations in a
			// territory are summed together.
			if(params.containsKey(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) {
				query+=this.getCriteria(params, Constants.AdminReport.CRITERIA_TERRITORY.getValue());
				query+=" GROUP BY DATE, sid, READSETID, TERRITORYID";
			}	
			else if(params.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) {
				query+=this.getCriteria(params, Constants.AdminReport.CRITERIA_ORGANIZATION.getValue());
				query+=" GROUP BY DATE, sid, READSETID, TERRITORYID, ORGANIZATIONID";
			}
			else if(params.containsKey(Constants.AdminReport.CRITERIA_CHIP_TYPE.getValue())) {
				query+=this.getCriteria(params, Constants.AdminReport.CRITERIA_CHIP_TYPE.getValue());
				query+=" GROUP BY DATE, sid, READSETID, TERRITORYID, ORGANIZATIONID, DEVICEID, CHIPID, CREDITPOOLNAME";
			}
			else if(params.containsKey(Constants.AdminReport.CRITERIA_DEVICEID.getValue())) {
				query+=this.getCriteria(params, Constants.AdminReport.CRITERIA_DEVICEID.getValue());
				query+=" GROUP BY DATE, sid, READSETID, TERRITORYID, ORGANIZATIONID, DEVICEID";
			}
			else if(params.containsKey(Constants.AdminReport.CRITERIA_CHIPID.getValue())) {
				query+=this.getCriteria(params, Constants.AdminReport.CRITERIA_CHIPID.getValue());
				query+=" GROUP BY DATE, sid, READSETID, TERRITORYID, ORGANIZATIONID, DEVICEID, CHIPID";
			}
			else {
				// With no criterion the grouping is the finest, the same as in the date-pair
				// method.
				query+=" GROUP BY DATE, sid, READSETID, TERRITORYID, ORGANIZATIONID, DEVICEID, CHIPID, CREDITPOOLNAME";
			}
			
			
			logger.info("SAMPLE COUNT DETAILS REPORT QUERY ++++++++++++++++++++++++++++++++++++++++++++++ "+query);
			sampleCountDetailReportLI = getJdbcTemplate().query(query, new SampleCountDetailReportRowMapper());
			
			return sampleCountDetailReportLI;
		}  catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
	}
	
	/**
	 * Returns an empty string when the value is null, an empty list, a Boolean for any key but the
	 * organization-type filter, or a key matching none of the constants. Otherwise it returns one
	 * AND clause for the key. Only the territory key is compared ignoring case.
	 */
	private String getCriteria(Map<String, Object> params, String key) {
		String creditHistoryDetailsQuery = "";
		String restrictionKey = "";
		if(key.equalsIgnoreCase(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) {
			restrictionKey = "territoryId";
		}	
		else if(key.equals(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) {
			restrictionKey = "organizationId";
		}
		else if(key.equals(Constants.AdminReport.CRITERIA_CHIP_TYPE.getValue())) {
			restrictionKey = "chipType";
		}
		else if(key.equals(Constants.AdminReport.CRITERIA_DEVICEID.getValue())) {
			restrictionKey = "deviceId";
		}
		else if(key.equals(Constants.AdminReport.CRITERIA_CHIPID.getValue())) {
			restrictionKey = "chipId";
		}
		else if(key.equals(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())){
			restrictionKey = "internalOrg";
		}
		
		Object value = params.get(key);
		if(value != null) {
			if(value instanceof Boolean) {
				if(restrictionKey.equalsIgnoreCase("internalOrg")) {
					// The Boolean goes into the SQL as the literal true or false.
					creditHistoryDetailsQuery+=" AND INTERNALORG = "+value+" ";
				}
			}
			else {
				@SuppressWarnings("unchecked")
				List<String> valueLI = (List<String>) value;
				if(!valueLI.isEmpty()) {
					String whereClauseStr = "";
					for(String criteriaValue : valueLI) {
						// escape backslashes and quotes so the value stays inside the SQL literal
						whereClauseStr+="'"+String.valueOf(criteriaValue).replace("\\", "\\\\").replace("'", "''")+"',";
					}
					// Drops the trailing comma: for ["A","B"] the loop builds 'A','B', and this
					// leaves 'A','B'.
					whereClauseStr = whereClauseStr.substring(0, whereClauseStr.length() - 1);
					if(restrictionKey.equalsIgnoreCase("territoryId")) {
						creditHistoryDetailsQuery+=" AND TERRITORYID IN ("+whereClauseStr+")";
					}
					else if(restrictionKey.equalsIgnoreCase("organizationId")) {
						creditHistoryDetailsQuery+=" AND ORGANIZATIONID IN ("+whereClauseStr+")";
					}
					else if(restrictionKey.equalsIgnoreCase("chipType")) {
						// The chip type criterion filters on CREDITPOOLNAME.
						creditHistoryDetailsQuery+=" AND CREDITPOOLNAME IN ("+whereClauseStr+")";
					}
					else if(restrictionKey.equalsIgnoreCase("deviceId")) {
						creditHistoryDetailsQuery+=" AND DEVICEID IN ("+whereClauseStr+")";
					}
					else if(restrictionKey.equalsIgnoreCase("chipId")) {
						creditHistoryDetailsQuery+=" AND CHIPID IN ("+whereClauseStr+")";
					}
				}
			}				
		}
		
		return creditHistoryDetailsQuery;
	}
}
