/*
 * Builds and runs a per-user detail query listing each user's creation time, name, email,
 * organization, territory name, concatenated roles and status. getUserDetailedReport accepts only
 * a daily period and then adds an optional creation-date range and filter conditions. getCriteria
 * supplies each filter as an AND fragment and appends its bind values to the shared queryArgs
 * list, following the same method in UserCountReportDAOImpl. UserDetailedReportRowMapper turns
 * each row into a UserDetailedReport.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.UserDetailedReportDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.report.entities.UserDetailedReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class UserDetailedReportDAOImpl extends JdbcDaoSupport implements
		UserDetailedReportDAO {

	@Override
	public List<UserDetailedReport> getUserDetailedReport(
			Map<String, Object> params) throws GRDatabaseException {

		List<UserDetailedReport> userDetailedReportList = null;

		try {

			// The territory name comes from a subquery on the organization's parent group, and
			// ROLES comes from a GROUP_CONCAT subquery tied to the outer row by the uid alias.
			// WHERE 1 = 1 lets every later condition start with AND.
			String userDetailedQuery = "SELECT u.USERID AS uid, u.CREATEDON, u.FIRSTNAME, u.LASTNAME, u.EMAIL, oug.USERGROUPNAME "
					+ "AS ORGANIZATION, oug.USERGROUPID, oug.INTERNALORG, "
					+ "(SELECT USERGROUPNAME FROM MG_USERGROUP tug WHERE tug.USERGROUPID = oug.PARENTUSERGROUPID) AS "
					+ "TERRITORY, oug.PARENTUSERGROUPID AS TERRITORYID, (SELECT GROUP_CONCAT(DISTINCT "
					+ "r.ROLENAME) FROM MG_GRUSER u JOIN MG_USERROLE ur ON u.USERID = ur.USERID JOIN "
					+ "MG_ROLE r ON r.ROLEID = ur.ROLEID WHERE u.USERID = uid) AS ROLES, "
					+ "u.STATUS FROM MG_GRUSER u JOIN MG_USERGROUP oug ON oug.USERGROUPID = u.ORGANIZATIONID "
					+ "WHERE 1 = 1 ";
			List<Object> queryArgs = new ArrayList<Object>();

			// first check for date range
			if (!params.containsKey(Constants.AdminReport.PERIOD.getValue())) {

				// logger here is the protected field inherited from Spring's DaoSupport.
				logger.error("Date range not set");
				// This exception and the one below are caught by the closing catch and wrapped in
				// a second GRDatabaseException, so each is logged twice.
				throw new GRDatabaseException("Date range not set");
			}

			String periodType = params.get(
					Constants.AdminReport.PERIOD.getValue()).toString();
			// Only the daily period is accepted. A monthly or yearly request fails instead of
			// being converted.
			if(!periodType.equals(Constants.AdminReport.PERIOD_DAILY.getValue()))
			{
				logger.error("Date range available for daily type only");
				throw new GRDatabaseException("Date range available for daily type only");
			}

			// The range is optional: without the key, or with a null value, the query covers all
			// creation dates. The bounds use the same Java and MySQL date patterns as the count
			// report, and the two must stay in step.
			if (params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())) {
				Object value = params.get(Constants.AdminReport.RANGE_DATE
						.getValue());
				if (value != null) {
					List<Date> dateRange = (List<Date>) value;

					userDetailedQuery += " AND u.CREATEDON BETWEEN STR_TO_DATE('"
							+ EntityUtils.formatDate(dateRange.get(0),
									"MM/dd/yyyy HH:mm:ss")
							+ "', '%m/%d/%Y %H:%i:%s') "
							+ "AND STR_TO_DATE('"
							+ EntityUtils.formatDate(dateRange.get(1),
									"MM/dd/yyyy HH:mm:ss")
							+ "', '%m/%d/%Y %H:%i:%s') ";

				}
			}

			if (params
					.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA
							.getValue()))
				userDetailedQuery += getCriteria(
						params,
						Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA
								.getValue(), queryArgs);

			if (params
					.containsKey(Constants.AdminReport.CRITERIA_TERRITORY
							.getValue())) {
				userDetailedQuery += getCriteria(params,
						Constants.AdminReport.CRITERIA_TERRITORY.getValue(),
						queryArgs);
				// A GROUP BY is added only when a territory or organization filter is present.
				// When the territory key is present, any organization key is ignored.
				userDetailedQuery += " GROUP BY oug.CREATEDON,TERRITORYID"
						+ ",oug.USERGROUPID,u.USERID";
			} else if (params
					.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION
							.getValue())) {
				userDetailedQuery += getCriteria(params,
						Constants.AdminReport.CRITERIA_ORGANIZATION.getValue(),
						queryArgs);
				userDetailedQuery += " GROUP BY oug.CREATEDON,oug.USERGROUPID,u.USERID";
			}

			logger.info("USER DETAILED REPORT QUERY ++++++++++++++++++++++++++++++++++++++++++++++ "
					+ userDetailedQuery);

			// queryArgs holds only territory or organization ids, in placeholder order. The
			// organization-type Boolean is written inline and adds no arguments.
			userDetailedReportList = getJdbcTemplate().query(userDetailedQuery,
					queryArgs.toArray(), new UserDetailedReportRowMapper());
		} catch (Exception e) {

			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
		return userDetailedReportList;
	}

	/**
	 * Follows the same rules as the count report's getCriteria, except that the organization-type
	 * key is matched ignoring case and the resolved key is logged.
	 */
	private String getCriteria(Map<String, Object> params, String key,
			List<Object> queryArgs) {

		String userDetailedQuery = "";
		String restrictionKey = "";

		if (key.equalsIgnoreCase(Constants.AdminReport.CRITERIA_TERRITORY
				.getValue()))
			restrictionKey = "territoryId";
		else if (key.equals(Constants.AdminReport.CRITERIA_ORGANIZATION
				.getValue()))
			restrictionKey = "organizationId";
		else if (key
				.equalsIgnoreCase(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA
						.getValue()))
			restrictionKey = "internalOrg";

		logger.info("restriction key found:" + restrictionKey);

		Object value = params.get(key);
		if (value != null) {

			if (value instanceof Boolean) {

				if (restrictionKey.equalsIgnoreCase("internalOrg"))

					userDetailedQuery += (" AND INTERNALORG = " + value + " ");
			} else {

				List<String> valueLI = (List<String>) value;
				if (!valueLI.isEmpty()) {
					// one bind placeholder per value
					String whereClauseStr = "";
					for (String str : valueLI) {

						whereClauseStr += "?,";
					}
					// Drops the trailing comma, so '?,?,' becomes '?,?' for two ids.
					whereClauseStr = whereClauseStr.substring(0,
							whereClauseStr.length() - 1);
					if (restrictionKey.equalsIgnoreCase("territoryId")) {

						userDetailedQuery += (" AND oug.PARENTUSERGROUPID IN ("
								+ whereClauseStr + ")");
						queryArgs.addAll(valueLI);
					} else if (restrictionKey
							.equalsIgnoreCase("organizationId")) {
						userDetailedQuery += (" AND oug.USERGROUPID IN ("
								+ whereClauseStr + ")");
						queryArgs.addAll(valueLI);
					}
				}
			}
		}
		return userDetailedQuery;
	}
}
