/*
 * Runs a MySQL-style query that lists each MG_USERGROUP organization with its parent territory
 * name, distinct user count, address fields and a calendar breakdown of its creation time.
 * getOrgDetailedReport requires PERIOD set to the daily value and optionally bounds CREATEDON by
 * the date range. It then adds a territory or organization IN filter built by getCriteria, which
 * also appends the bound ids to the shared queryArgs list. Each row is mapped by
 * OrgDetailedReportRowMapper, and failures are rethrown as GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.OrgDetailedReportDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.report.entities.OrgDetailedReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class OrgDetailedReportDAOImpl extends JdbcDaoSupport implements OrgDetailedReportDAO {
	/**
	 *  - This method returns Organisation details for Daily interval.
	 */
	public List<OrgDetailedReport> getOrgDetailedReport(Map<String, Object> params) throws GRDatabaseException {
		List<OrgDetailedReport> orgDetailsReportLI = null;
		List<Object> queryArgs = new ArrayList<Object>();
		try {
			// TERRITORY is the name of the parent group, and USERCOUNT counts distinct MG_GRUSER
			// users whose ORGANIZATIONID is this group's id. The week columns step back WEEKDAY
			// days and forward 6 minus WEEKDAY days, so a row with WEEKDAY 2 gets a start two days
			// earlier and an end four days later. The WHERE clause ends without AND, so each later
			// fragment starts with AND.
			String orgDetailsQuery = "SELECT oug.USERGROUPID AS ugId,oug.CREATEDON,oug.USERGROUPNAME,(SELECT USERGROUPNAME FROM MG_USERGROUP tug WHERE tug.USERGROUPID = oug.PARENTUSERGROUPID) AS TERRITORY,"
					+ "oug.PARENTUSERGROUPID AS TERRITORYID,(SELECT COUNT(DISTINCT USERID) FROM MG_GRUSER WHERE ORGANIZATIONID = ugId) AS USERCOUNT,oug.ADDRESS,oug.CITY,oug.STATE,oug.ZIPCODE,"
					+ "oug.COUNTRY,oug.PHONE,MONTH(oug.CREATEDON) AS MONTH,MONTHNAME(oug.CREATEDON) AS MONTHNAME,YEAR(oug.CREATEDON) AS YEAR,SUBDATE(oug.CREATEDON, INTERVAL WEEKDAY(oug.CREATEDON) DAY)"
					+ " AS week_start_date,"
					+ "ADDDATE(oug.CREATEDON, INTERVAL 6-WEEKDAY(oug.CREATEDON) DAY) AS week_end_date,(WEEK(oug.CREATEDON)) AS week_no "
					+ "FROM MG_USERGROUP oug WHERE oug.GROUPTYPE = \"ORGANIZATION\" ";

			// PERIOD is mandatory; if it is absent, or holds any value other than the daily one, a
			// GRDatabaseException is thrown, which the catch below logs and wraps again with the
			// same message.
			if (params.containsKey(Constants.AdminReport.PERIOD.getValue())) {
				String periodType = params.get(Constants.AdminReport.PERIOD.getValue()).toString();
				if (periodType.equals(Constants.AdminReport.PERIOD_DAILY.getValue())) {
					// With no RANGE_DATE entry, or a null one, no date bound is added and
					// organizations from any date are returned.
					if (params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())) {
						Object value = params.get(Constants.AdminReport.RANGE_DATE.getValue());
						if (value != null) {
							@SuppressWarnings("unchecked")
							List<Date> dateRange = (List<Date>) value;
							orgDetailsQuery = orgDetailsQuery + "AND oug.CREATEDON BETWEEN STR_TO_DATE('"
									+ EntityUtils.formatDate(dateRange.get(0), "MM/dd/yyyy HH:mm:ss") + "', '%m/%d/%Y %H:%i:%s') "
									+ "AND STR_TO_DATE('" + EntityUtils.formatDate(dateRange.get(1), "MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') ";
						}
					}
				} else {
					// logger is the instance field inherited from Spring's DaoSupport.
					logger.error("Date range available for daily type only");
					throw new GRDatabaseException("Date range available for daily type only");
				}
			} else {
				logger.error("Date range not set");
				throw new GRDatabaseException("Date range not set");
			}

			// Territory wins when both keys are present; territory rows are grouped by CREATEDON
			// and TERRITORYID, organization rows also by USERGROUPID, and with neither key no
			// GROUP BY is added.
			if (params.containsKey(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) {
				orgDetailsQuery = orgDetailsQuery + getCriteria(params, Constants.AdminReport.CRITERIA_TERRITORY.getValue(), queryArgs);
				orgDetailsQuery = orgDetailsQuery + " GROUP BY oug.CREATEDON,TERRITORYID";
			} else if (params.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) {
				orgDetailsQuery = orgDetailsQuery
						+ getCriteria(params, Constants.AdminReport.CRITERIA_ORGANIZATION.getValue(), queryArgs);
				orgDetailsQuery = orgDetailsQuery + " GROUP BY oug.CREATEDON, TERRITORYID, oug.USERGROUPID";
			}

			logger.info("FINAL ORG DETAILED REPORT QUERY ++++++++++++++ " + orgDetailsQuery);
			orgDetailsReportLI = getJdbcTemplate().query(orgDetailsQuery, queryArgs.toArray(), new OrgDetailedReportRowMapper());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
		return orgDetailsReportLI;
	}

	// Builds the restriction clause for the given key; list values are bound as query arguments
	private String getCriteria(Map<String, Object> params, String key, List<Object> queryArgs) {
		String orgDetailsQuery = "";
		String restrictionKey = "";
		// Only the territory key is matched ignoring case; any other key leaves restrictionKey
		// empty, which the log line shows, and then nothing is appended.
		if (key.equalsIgnoreCase(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) {
			restrictionKey = "territoryId";
		} else if (key.equals(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) {
			restrictionKey = "organizationId";
		}
		logger.info("restriction key found:" + restrictionKey);
		Object value = params.get(key);
		if (value != null) {
			if (value instanceof Boolean) {
				if (restrictionKey.equalsIgnoreCase("internalOrg")) {
					orgDetailsQuery = orgDetailsQuery + " AND INTERNALORG = " + value + " ";
				}
			} else {
				@SuppressWarnings("unchecked")
				List<String> valueLI = (List<String>) value;
				if (!valueLI.isEmpty()) {
					String whereClauseStr = "";
					List<Object> listArgs = new ArrayList<Object>();
					for (String str : valueLI) {
						whereClauseStr = whereClauseStr + "?,";
						listArgs.add(str);
					}
					// Drops the trailing comma, so two ids give ?,? and add two arguments.
					whereClauseStr = whereClauseStr.substring(0, whereClauseStr.length() - 1);
					if (restrictionKey.equalsIgnoreCase("territoryId")) {
						orgDetailsQuery = orgDetailsQuery + " AND oug.PARENTUSERGROUPID IN (" + whereClauseStr + ")";
						queryArgs.addAll(listArgs);
					} else if (restrictionKey.equalsIgnoreCase("organizationId")) {
						orgDetailsQuery = orgDetailsQuery + " AND oug.USERGROUPID IN (" + whereClauseStr + ")";
						queryArgs.addAll(listArgs);
					}
				}
			}
		}

		return orgDetailsQuery;
	}
}
