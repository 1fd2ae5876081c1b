/*
 * Builds and runs a MySQL-style aggregate query that counts MG_USERGROUP rows of type ORGANIZATION
 * per period label, with daily, monthly or yearly labels and bounds taken from the params map.
 * getOrgCountReport assembles the SQL in a fixed order: the period SELECT and WHERE condition,
 * then the optional internal-organization filter, then a territory or organization IN list, then
 * GROUP BY PERIOD. getCriteria returns each filter fragment and appends its bound values to the
 * shared queryArgs list, so placeholders and arguments stay in the same order. Rows come back
 * through OrgCountReportRowMapper, and failures inside the build-and-run step surface as
 * GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.OrgCountReportDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.report.entities.OrgCountReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class OrgCountReportDAOImpl extends JdbcDaoSupport implements OrgCountReportDAO {
	/**
	 * Static logger for this class; it hides the logger field inherited from Spring's DaoSupport,
	 * so the logging calls in this class use this one.
	 */
	private static Log logger = LogFactory.getLog(OrgCountReportDAOImpl.class);

	/**
	 * 
	 * @param params
	 * @return -This method returns the count for Organisation at different intervals such as Month, Year and Daily
	 * @throws GRDatabaseException
	 */
	public List<OrgCountReport> getOrgCountReport(Map<String, Object> params) throws GRDatabaseException {
		// A null map fails here with the NullPointerException from Validate, before the try block,
		// so it is not wrapped in GRDatabaseException.
		Validate.notNull(params);
		List<OrgCountReport> orgCountReportList = null;
		String selectQuery = "";
		// Holds the bound values for every ? placeholder, filled by getCriteria in the same order
		// as the fragments are appended.
		List<Object> queryArgs = new ArrayList<Object>();
		try {
			// Shared tail of each period SELECT; it ends in AND so that the period condition
			// appended next completes the WHERE clause.
			String secondPart = "COUNT(*) AS ORGSCREATED FROM MG_USERGROUP oug WHERE oug.GROUPTYPE = \"ORGANIZATION\" AND ";
			// Monthly label: the first three letters of the month name, a hyphen and the year,
			// such as Jan-YYYY.
			String monthParameter = "SELECT CONCAT(LEFT(MONTHNAME(oug.CREATEDON),3),(CONCAT(\"-\",YEAR(oug.CREATEDON)))) AS PERIOD,";
			// Daily label: the day of month without zero padding, a hyphen, the full month name, a
			// hyphen and the year.
			String dateParameter = "SELECT CONCAT(CONCAT(DAY(oug.CREATEDON),\"-\"),CONCAT(MONTHNAME(oug.CREATEDON),(CONCAT(\"-\",YEAR(oug.CREATEDON))))) AS PERIOD,";
			String yearParameter = "SELECT YEAR(oug.CREATEDON) AS PERIOD,";

			if (params.containsKey(Constants.AdminReport.PERIOD.getValue())) {
				// A null value stored under PERIOD throws here from toString and is wrapped by the
				// catch below.
				String periodType = params.get(Constants.AdminReport.PERIOD.getValue()).toString();
				if (periodType.equals(Constants.AdminReport.PERIOD_DAILY.getValue())) {
					if (params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())) {
						selectQuery = dateParameter + secondPart;
						Object value = params.get(Constants.AdminReport.RANGE_DATE.getValue());
						if (value != null) {
							@SuppressWarnings("unchecked")
							List<Date> dateRange = (List<Date>) value;
							// Element 0 is the lower bound and element 1 the upper; each Date is
							// written as MM/dd/yyyy HH:mm:ss and read back by STR_TO_DATE with the
							// matching MySQL pattern, and BETWEEN includes both ends.
							selectQuery = selectQuery + "oug.CREATEDON BETWEEN STR_TO_DATE('"
									+ EntityUtils.formatDate(dateRange.get(0), "MM/dd/yyyy HH:mm:ss") + "', '%m/%d/%Y %H:%i:%s') "
									+ "AND STR_TO_DATE('" + EntityUtils.formatDate(dateRange.get(1), "MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') ";
							logger.info("Date query formed");
						}
					}
				} else if (periodType.equals(Constants.AdminReport.PERIOD_MONTHLY.getValue())) {
					if (params.containsKey(Constants.AdminReport.RANGE_MONTH.getValue())) {
						selectQuery = monthParameter + secondPart;
						Object value = params.get(Constants.AdminReport.RANGE_MONTH.getValue());
						if (value != null) {
							@SuppressWarnings("unchecked")
							List<Integer[]> dateRange = (List<Integer[]>) value;
							// Each list entry is an Integer pair passed as the first two arguments
							// to EntityUtils.getDayOfMonth; the flag is true for the start entry
							// and false for the end entry.
							Date startDate = EntityUtils.getDayOfMonth(dateRange.get(0)[0], dateRange.get(0)[1], true);
							Date endDate = EntityUtils.getDayOfMonth(dateRange.get(1)[0], dateRange.get(1)[1], false);
							selectQuery = selectQuery + "oug.CREATEDON BETWEEN STR_TO_DATE('"
									+ EntityUtils.formatDate(startDate, "MM/dd/yyyy HH:mm:ss") + "', '%m/%d/%Y %H:%i:%s') "
									+ "AND STR_TO_DATE('" + EntityUtils.formatDate(endDate, "MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') ";
							logger.info("month query formed");
						}
					}
				} else if (periodType.equals(Constants.AdminReport.PERIOD_YEARLY.getValue())) {
					if (params.containsKey(Constants.AdminReport.RANGE_YEAR.getValue())) {
						selectQuery = yearParameter + secondPart;
						Object value = params.get(Constants.AdminReport.RANGE_YEAR.getValue());
						if (value != null) {
							@SuppressWarnings("unchecked")
							List<Integer> dateRange = (List<Integer>) value;
							// Years are inlined as numbers and compared with YEAR(CREATEDON),
							// inclusive at both ends, so bounds a and b count organizations
							// created in any year from a to b.
							selectQuery = selectQuery + "YEAR(oug.CREATEDON) BETWEEN " + dateRange.get(0) + " AND "
									+ dateRange.get(1) + " ";
							logger.info("Year query formed");
						}
					}
				}
			}
			
			// This filter is added before the territory or organization list, and its Boolean
			// value is inlined, so it adds no query arguments.
			if(params.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())){
				selectQuery = selectQuery + getCriteria(params, Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue(), queryArgs);
			}
			//restriction of territory
			if (params.containsKey(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) {
				// Territory takes precedence, so when both keys are present the organization
				// filter is not applied. GROUP BY PERIOD is added in every branch.
				selectQuery = selectQuery + getCriteria(params, Constants.AdminReport.CRITERIA_TERRITORY.getValue(), queryArgs);
				selectQuery = selectQuery + " GROUP BY PERIOD";
			} 
			//restriction of organization
			else if (params.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) {
				selectQuery = selectQuery + getCriteria(params, Constants.AdminReport.CRITERIA_ORGANIZATION.getValue(), queryArgs);
				selectQuery = selectQuery + " GROUP BY PERIOD";
			} else {
				selectQuery = selectQuery + " GROUP BY PERIOD";
			}

			logger.info("FINAL ORG COUNT REPORT QUERY ++++++++++++++ " + selectQuery);
			// queryArgs.toArray() supplies the ? values by position; the mapper reads the PERIOD
			// and ORGSCREATED aliases set in the SELECT.
			orgCountReportList = getJdbcTemplate().query(selectQuery, queryArgs.toArray(), new OrgCountReportRowMapper());
		} catch (Exception e) {
			// Any exception from building or running the query is logged with its stack trace and
			// rethrown as GRDatabaseException with the same message.
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
		// This is the list from JdbcTemplate.query, which is empty when no group matches.
		return orgCountReportList;
	}
	
	// Builds the restriction clause for the given key; list values are bound as query arguments
	private String getCriteria(Map<String, Object> params, String key, List<Object> queryArgs) {
		String orgDetailsQuery = "";
		String restrictionKey = "";
		// Only the territory key is matched ignoring case; a key that matches none of the three
		// leaves restrictionKey empty, and the method then returns an empty string.
		if (key.equalsIgnoreCase(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) {
			restrictionKey = "territoryId";
		} else if (key.equals(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) {
			restrictionKey = "organizationId";
		}else if (key.equals(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())) {
			restrictionKey = "internalOrg";
		}
		
		Object value = params.get(key);
		if (value != null) {
			// A Boolean value yields only the INTERNALORG condition, written as a literal such as
			// AND INTERNALORG = true.
			if(value instanceof Boolean){
				if(restrictionKey.equalsIgnoreCase("internalOrg")){
					orgDetailsQuery = orgDetailsQuery + " AND INTERNALORG = "+value+" ";
				}
			}
			else{
				// Any non-Boolean value is treated as a list of id strings; a value of another
				// type fails with ClassCastException, which the caller's catch wraps.
				@SuppressWarnings("unchecked")
				List<String> valueLI = (List<String>) value;
				// An empty list adds neither a clause nor arguments, so it leaves the result
				// unfiltered.
				if(!valueLI.isEmpty()){
					String whereClauseStr = "";
					List<Object> listArgs = new ArrayList<Object>();
					for(String str:valueLI){
						whereClauseStr = whereClauseStr + "?,";
						listArgs.add(str);
					}
					// Drops the trailing comma: three ids build ?,?,?, which becomes ?,?,?.
					whereClauseStr = whereClauseStr.substring(0,whereClauseStr.length()-1);
					if(restrictionKey.equalsIgnoreCase("territoryId")){
						orgDetailsQuery = orgDetailsQuery + " AND oug.PARENTUSERGROUPID IN ("+whereClauseStr+")";
						// Values are added only together with their clause, which keeps the number
						// of ? marks equal to the number of arguments.
						queryArgs.addAll(listArgs);
					}else if(restrictionKey.equalsIgnoreCase("organizationId")){
						orgDetailsQuery = orgDetailsQuery + " AND oug.USERGROUPID IN ("+whereClauseStr+")";
						queryArgs.addAll(listArgs);
					}
				}
			}
		}
		
		return orgDetailsQuery;
	}
}
