/*
 * Builds and runs a MySQL query that counts users created per daily, monthly or yearly period,
 * optionally restricted to internal or external organizations, to territories or to specific
 * organizations. getUserCountReport picks the PERIOD label expression and the CREATEDON range from
 * the period type. It then calls getCriteria for each filter, which returns an AND fragment and
 * appends bind values to the shared queryArgs list. The SQL and arguments go to the JdbcTemplate
 * inherited from JdbcDaoSupport, and UserCountReportRowMapper turns each row into a
 * UserCountReport.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.UserCountReportDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.report.entities.UserCountReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class UserCountReportDAOImpl extends JdbcDaoSupport implements
		UserCountReportDAO {

	private static Log logger = LogFactory
			.getLog(UserCountReportDAOImpl.class);

	@Override
	public List<UserCountReport> getUserCountReport(
			Map<String, Object> params) throws GRDatabaseException {

		// A null map fails here with Validate's NullPointerException, before the try block, so it
		// is not wrapped in GRDatabaseException.
		Validate.notNull(params);

		List<UserCountReport> userCountReportList = null;
		try {

			String selectQuery = "";
			List<Object> queryArgs = new ArrayList<Object>();
			// Shared tail of every period's SELECT. It ends with WHERE, so the period branch must
			// append the first condition, and the fragments from getCriteria all begin with AND so
			// they can follow it.
			String secondPart = "COUNT(*) AS USERSCREATED "
					+ "FROM MG_GRUSER u JOIN MG_USERGROUP oug ON oug.USERGROUPID = u.ORGANIZATIONID WHERE ";
			if (params.containsKey(Constants.AdminReport.PERIOD.getValue())) {

				String periodType = params.get(
						Constants.AdminReport.PERIOD.getValue()).toString();

				// first filter by time
				if (periodType
						.equals(Constants.AdminReport.PERIOD_DAILY.getValue())) {

					if (params.containsKey(Constants.AdminReport.RANGE_DATE
							.getValue())) {
						// The daily label is the day number, full month name and year joined by
						// hyphens (D-MonthName-YYYY), and rows are grouped on that text.
						selectQuery = "SELECT " + "CONCAT(CONCAT(DAY(u.CREATEDON),\"-\"),"
								+ "CONCAT(MONTHNAME(u.CREATEDON),(CONCAT(\"-\",YEAR(u.CREATEDON))))) AS PERIOD,"
								+ secondPart;
						Object value = params
								.get(Constants.AdminReport.RANGE_DATE
										.getValue());
						if (value != null) {
							List<Date> dateRange = (List<Date>) value;
							// Bounds are formatted in Java as MM/dd/yyyy HH:mm:ss and parsed back
							// by STR_TO_DATE with the matching MySQL pattern, so the two patterns
							// must change together. BETWEEN includes both ends, and dateRange must
							// hold at least two elements, start first.
							selectQuery += "u.CREATEDON BETWEEN STR_TO_DATE('"
									+ EntityUtils.formatDate(dateRange.get(0),
											"MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') AND STR_TO_DATE('"
									+ EntityUtils.formatDate(dateRange.get(1),
											"MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') ";
							logger.info("Date query formed");
						}
					}

				} else if (periodType
						.equals(Constants.AdminReport.PERIOD_MONTHLY.getValue())) {

					if (params.containsKey(Constants.AdminReport.RANGE_MONTH
							.getValue())) {
						// The monthly label is the first three letters of the month name plus the
						// year, as Mon-YYYY.
						selectQuery = "SELECT " + "CONCAT(LEFT(MONTHNAME(u.CREATEDON),3),(CONCAT(\"-\",YEAR(u.CREATEDON)))) AS PERIOD,"
								+ secondPart;

						Object value = params
								.get(Constants.AdminReport.RANGE_MONTH
										.getValue());
						if (value != null) {
							List<Integer[]> dateRange = (List<Integer[]>) value;

							// Each Integer[] is passed element by element to
							// EntityUtils.getDayOfMonth, with true for the start bound and false
							// for the end bound. The resulting Dates are then formatted as in the
							// daily branch.
							Date startDate = EntityUtils.getDayOfMonth(
									dateRange.get(0)[0], dateRange.get(0)[1],
									true);
							Date endDate = EntityUtils.getDayOfMonth(
									dateRange.get(1)[0], dateRange.get(1)[1],
									false);

							selectQuery += "u.CREATEDON BETWEEN STR_TO_DATE('"
									+ EntityUtils.formatDate(startDate,
											"MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') AND STR_TO_DATE('"
									+ EntityUtils.formatDate(endDate,
											"MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') ";
							logger.info("month query formed");
						}
					}

				} else if (periodType
						.equals(Constants.AdminReport.PERIOD_YEARLY.getValue())) {

					if (params.containsKey(Constants.AdminReport.RANGE_YEAR
							.getValue())) {
						selectQuery = "SELECT " + "YEAR(u.CREATEDON) AS PERIOD,"
								+ secondPart;

						Object value = params
								.get(Constants.AdminReport.RANGE_YEAR
										.getValue());
						if (value != null) {
							List<Integer> dateRange = (List<Integer>) value;
							selectQuery += "YEAR(u.CREATEDON) BETWEEN "
									+ dateRange.get(0) + " AND "
									+ dateRange.get(1) + " ";
							logger.info("Year query formed");
						}
					}
				}

			}

			// then filter by organization type, then by territory
			if (params.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA
					.getValue()))
				selectQuery += getCriteria(
						params,
						Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA
								.getValue(), queryArgs);

			// GROUP BY PERIOD is added whether or not a territory or organization criterion is present.
			// Territory takes precedence, and organization is then ignored.
			if (params.containsKey(Constants.AdminReport.CRITERIA_TERRITORY
					.getValue())) {
				selectQuery += getCriteria(params,
						Constants.AdminReport.CRITERIA_TERRITORY.getValue(),
						queryArgs);
				selectQuery += " GROUP BY PERIOD";
			}

			// otherwise filter by organization
			else if (params
					.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION
							.getValue())) {
				selectQuery += getCriteria(
						params,
						Constants.AdminReport.CRITERIA_ORGANIZATION.getValue(),
						queryArgs);
				selectQuery += " GROUP BY PERIOD";
			} else {
				selectQuery += " GROUP BY PERIOD";
			}
			selectQuery += "  ORDER BY u.CREATEDON ASC";

			logger.info("FINAL USER COUNT REPORT QUERY ++++++++++++++ "
					+ selectQuery);

			// Placeholders and queryArgs are filled in the same order, organization type first and
			// then territory or organization, because JdbcTemplate binds arguments by position.
			userCountReportList = getJdbcTemplate().query(selectQuery,
					queryArgs.toArray(), new UserCountReportRowMapper());

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any failure inside the try is logged and rethrown as GRDatabaseException, including
			// a ClassCastException from a range or criteria value of the wrong type.
			throw new GRDatabaseException(e.getMessage(), e);
		}
		return userCountReportList;
	}

	/**
	 * Returns one AND fragment for the key and appends that fragment's bind values to queryArgs. A
	 * Boolean gives an inline INTERNALORG test, but only for the organization-type key. A list
	 * gives an IN clause, but only for the territory or organization key. A null value, an empty
	 * list or any other combination gives an empty string.
	 */
	private String getCriteria(Map<String, Object> params, String key,
			List<Object> queryArgs) {
		String userCountQuery = "";
		String restrictionKey = "";
		if (key.equalsIgnoreCase(Constants.AdminReport.CRITERIA_TERRITORY
				.getValue()))
			restrictionKey = "territoryId";
		else if (key.equals(Constants.AdminReport.CRITERIA_ORGANIZATION
				.getValue()))
			restrictionKey = "organizationId";
		else if (key
				.equals(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA
						.getValue()))
			restrictionKey = "internalOrg";

		Object value = params.get(key);
		if (value != null) {
			if (value instanceof Boolean) {
				if (restrictionKey.equalsIgnoreCase("internalOrg"))

					userCountQuery += (" AND INTERNALORG = " + value + " ");
			} else {

				List<String> valueLI = (List<String>) value;
				if (!valueLI.isEmpty()) {

					// one bind placeholder per value
					String whereClauseStr = "";
					for (String str : valueLI) {

						whereClauseStr += "?,";
					}
					whereClauseStr = whereClauseStr.substring(0,
							whereClauseStr.length() - 1);
					if (restrictionKey.equalsIgnoreCase("territoryId")) {

						// For values ['7','9'] the loop builds '?,?,', which is trimmed to '?,?'.
						// This appends AND oug.PARENTUSERGROUPID IN (?,?) and adds 7 and 9 to
						// queryArgs, so territories are matched against the organization's parent
						// group.
						userCountQuery += (" AND oug.PARENTUSERGROUPID IN ("
								+ whereClauseStr + ")");
						queryArgs.addAll(valueLI);
					} else if (restrictionKey.equalsIgnoreCase("organizationId")) {
						userCountQuery += (" AND oug.USERGROUPID IN ("
								+ whereClauseStr + ")");
						queryArgs.addAll(valueLI);
					}
				}
			}
		}
		return userCountQuery;
	}

}
