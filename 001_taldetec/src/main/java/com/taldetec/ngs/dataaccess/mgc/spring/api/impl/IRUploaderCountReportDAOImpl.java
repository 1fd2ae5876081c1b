/*
 * Builds and runs one SQL query over MG_IR_UPLOADER_COUNT_VW. The query returns counts of distinct
 * IR uploader ids with completed, failed and started status, plus an overall total, for each
 * period and optional territory, organization or chip-type group. The query text is put together
 * in pieces: an outer select of grouping columns and aliases, four correlated count subqueries
 * that match the outer row through those aliases, a WHERE clause from the date range and filter
 * criteria, and a GROUP BY. List filters go through getWhereClause, which writes ? placeholders
 * and collects their values in queryArgs in the same order. Rows come back through
 * IRUploaderCountReportRowMapper.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.IRUploaderCountReportDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.report.entities.IRUploaderCountReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

public class IRUploaderCountReportDAOImpl extends JdbcDaoSupport implements IRUploaderCountReportDAO {

	private UserDAO userDAO;

	/**
	 * Returns one report row per group. Validate.notNull runs before the try, so a null map throws
	 * NullPointerException unwrapped. Any failure inside the try, including a bad cast of a range
	 * value, is logged and rethrown as GRDatabaseException.
	 */
	@SuppressWarnings("unchecked")
	public List<IRUploaderCountReport> getIRUploaderCountReport(Map<String, Object> params) throws GRDatabaseException {
		Validate.notNull(params);
		List<IRUploaderCountReport> irUploaderCountRepLI = null;
		try {
			// values bound to the placeholders of the criteria IN lists
			List<Object> queryArgs = new ArrayList<Object>();
			String selectQuery = "SELECT ";
			// Each status count is a correlated subquery that starts from this prefix. The period
			// and grouping branches below append the conditions that tie it to the outer row, then
			// close it with its column alias.
			final String selectSubQuery = "(SELECT COUNT(DISTINCT IRUPLOADERID) FROM MG_IR_UPLOADER_COUNT_VW WHERE ";
			String passedQuery = selectSubQuery + "UPLOADSTATUS = '" + Constants.IRUploaderStatus.COMPLETED.getValue()
					+ "' ";
			String failedQuery = selectSubQuery + "UPLOADSTATUS = '" + Constants.IRUploaderStatus.FAILED.getValue()
					+ "' ";
			String inProgress = selectSubQuery + "UPLOADSTATUS = '" + Constants.IRUploaderStatus.STARTED.getValue()
					+ "' ";
			// The total subquery has no status condition, so its WHERE holds only the period
			// condition, which is why the branches append that condition without a leading AND.
			String totalQuery = selectSubQuery + "";
			String select2Query = ", ";
			final String fromQuery = "FROM MG_IR_UPLOADER_COUNT_VW ";
			String groupByClause = "GROUP BY ";
			// WHERE 1=1 lets every later filter start with AND, whichever filters are present.
			String whereClause = "WHERE 1=1 ";

			if (params.containsKey(Constants.AdminReport.PERIOD.getValue())) {
				String periodType = params.get(Constants.AdminReport.PERIOD.getValue()).toString();
				if (periodType.equals(Constants.AdminReport.PERIOD_DAILY.getValue())) {
					// The outer DATE is also selected as dte so each subquery can compare its own
					// DATE column with the outer row's value; an outer row for one date makes
					// COMPLETED count only uploaders completed on that date.
					selectQuery = selectQuery + "DATE, DATE AS dte ";
					passedQuery = passedQuery + " AND DATE = dte ";
					failedQuery = failedQuery + " AND DATE = dte ";
					inProgress = inProgress + " AND DATE = dte ";
					totalQuery = totalQuery + " DATE = dte ";
					groupByClause = groupByClause + "DATE ";
					if (params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())) {
						Object value = params.get(Constants.AdminReport.RANGE_DATE.getValue());
						if (value != null) {
							// The range is read as a list holding the start and then the end. Each
							// date is formatted as text and parsed back by STR_TO_DATE with the
							// matching MySQL pattern.
							List<Date> dateRange = (List<Date>) value;
							whereClause = whereClause
									+ " AND " + Constants.AdminReport.RANGE_DATE.getValue()
									+ " BETWEEN STR_TO_DATE('"
									+ EntityUtils.formatDate(dateRange.get(0), "MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') AND STR_TO_DATE('"
									+ EntityUtils.formatDate(dateRange.get(1), "MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') ";
						}
					}
				} else if (periodType.equals(Constants.AdminReport.PERIOD_MONTHLY.getValue())) {
					selectQuery = selectQuery + "MONTH, MONTHNAME, YEAR, MONTH AS mon, YEAR AS yer ";
					passedQuery = passedQuery + " AND MONTH = mon AND YEAR = yer ";
					failedQuery = failedQuery + " AND MONTH = mon AND YEAR = yer ";
					inProgress = inProgress + " AND MONTH = mon AND YEAR = yer ";
					totalQuery = totalQuery + " MONTH = mon AND YEAR = yer ";
					groupByClause = groupByClause + "MONTH, YEAR ";
					if (params.containsKey(Constants.AdminReport.RANGE_MONTH.getValue())) {
						Object value = params.get(Constants.AdminReport.RANGE_MONTH.getValue());
						if (value != null) {
							// Each range end is an Integer array pair that
							// EntityUtils.getDayOfMonth turns into a Date, with true for the start
							// and false for the end. The filter then applies to the same date
							// column the daily range uses.
							List<Integer[]> dateRange = (List<Integer[]>) value;
							Date startDate = EntityUtils
									.getDayOfMonth(dateRange.get(0)[0], dateRange.get(0)[1], true);
							Date endDate = EntityUtils
									.getDayOfMonth(dateRange.get(1)[0], dateRange.get(1)[1], false);
							whereClause = whereClause
									+ " AND " + Constants.AdminReport.RANGE_DATE.getValue()
									+ " BETWEEN STR_TO_DATE('"
									+ EntityUtils.formatDate(startDate, "MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') AND STR_TO_DATE('"
									+ EntityUtils.formatDate(endDate, "MM/dd/yyyy HH:mm:ss")
									+ "', '%m/%d/%Y %H:%i:%s') ";
						}
					}
				} else if (periodType.equals(Constants.AdminReport.PERIOD_YEARLY.getValue())) {
					selectQuery = selectQuery + "YEAR, YEAR AS yer ";
					passedQuery = passedQuery + " AND YEAR = yer ";
					failedQuery = failedQuery + " AND YEAR = yer ";
					inProgress = inProgress + " AND YEAR = yer ";
					totalQuery = totalQuery + " YEAR = yer ";
					groupByClause = groupByClause + "YEAR ";
					if (params.containsKey(Constants.AdminReport.RANGE_YEAR.getValue())) {
						Object value = params.get(Constants.AdminReport.RANGE_YEAR.getValue());
						if (value != null) {
							// Years are compared as plain integers, and BETWEEN keeps both end
							// years.
							List<Integer> dateRange = (List<Integer>) value;
							whereClause = whereClause
									+ " AND " + Constants.AdminReport.RANGE_YEAR.getValue() + " BETWEEN "
									+ dateRange.get(0) + " AND " + dateRange.get(1) + " ";
						}
					}
				}
			}

			if (params.containsKey(Constants.AdminReport.GROUP_BY.getValue())) {
				String groupBy = params.get(Constants.AdminReport.GROUP_BY.getValue()).toString();
				if (groupBy.equals(Constants.AdminReport.GROUP_BY_TERRITORY.getValue())) {
					// Grouping adds identifier aliases (tid here, oid and chtp below) for the
					// subqueries to match, and closes each subquery with its alias so the row
					// mapper can read the counts by name. For example, a monthly territory report
					// counts, for outer row MONTH 3, YEAR y, TERRITORYID 7, only the uploaders
					// with MONTH = 3, YEAR = y and TERRITORYID = 7.
					selectQuery = selectQuery + ", TERRITORY , TERRITORYID AS tid ";
					passedQuery = passedQuery + " AND TERRITORYID = tid) AS COMPLETED ";
					failedQuery = failedQuery + " AND TERRITORYID = tid) AS FAILED ";
					inProgress = inProgress + " AND TERRITORYID = tid) AS INPROGRESS ";
					totalQuery = totalQuery + " AND TERRITORYID = tid) AS TOTAL ";
					groupByClause = groupByClause + ", TERRITORYID ";
				} else if (groupBy.equals(Constants.AdminReport.GROUP_BY_ORGANIZATION.getValue())) {
					selectQuery = selectQuery + ", TERRITORY, TERRITORYID AS tid, " +
							"ORGANIZATION, ORGANIZATIONID AS oid, INTERNALORG";
					passedQuery = passedQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid) AS COMPLETED ";
					failedQuery = failedQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid) AS FAILED ";
					inProgress = inProgress + " AND TERRITORYID = tid AND ORGANIZATIONID = oid) AS INPROGRESS ";
					totalQuery = totalQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid) AS TOTAL ";
					groupByClause = groupByClause + ", TERRITORYID, ORGANIZATIONID ";
				} else if (groupBy.equals(Constants.AdminReport.GROUP_BY_CHIP_TYPE.getValue())) {
					selectQuery = selectQuery
							+ ", TERRITORY, TERRITORYID AS tid, ORGANIZATIONID AS oid, ORGANIZATION, CHIPTYPE, CHIPTYPE AS chtp, INTERNALORG ";
					passedQuery = passedQuery
							+ " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND CHIPTYPE = chtp) AS COMPLETED ";
					failedQuery = failedQuery
							+ " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND CHIPTYPE = chtp) AS FAILED ";
					inProgress = inProgress
							+ " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND CHIPTYPE = chtp) AS INPROGRESS ";
					totalQuery = totalQuery
							+ " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND CHIPTYPE = chtp) AS TOTAL ";
					groupByClause = groupByClause + ", TERRITORYID, ORGANIZATIONID, CHIPTYPE";
				}
			} else {
				// Without a grouping key the subqueries are only closed and aliased, so the counts
				// are tied to the period alone.
				passedQuery = passedQuery + ") AS COMPLETED ";
				failedQuery = failedQuery + ") AS FAILED ";
				inProgress = inProgress + ") AS INPROGRESS ";
				totalQuery = totalQuery + ") AS TOTAL ";
			}

			// Only the first of the territory, organization and chip-type criteria present is
			// applied; the organization-type filter below is added on top of it.
			if (params.containsKey(Constants.AdminReport.CRITERIA_TERRITORY.getValue())) {
				whereClause = whereClause
						+ getWhereClause(params, Constants.AdminReport.CRITERIA_TERRITORY.getValue(), queryArgs);
			} else if (params.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())) {
				whereClause = whereClause
						+ getWhereClause(params, Constants.AdminReport.CRITERIA_ORGANIZATION.getValue(), queryArgs);
			} else if (params.containsKey(Constants.AdminReport.CRITERIA_CHIP_TYPE.getValue())) {
				whereClause = whereClause
						+ getWhereClause(params, Constants.AdminReport.CRITERIA_CHIP_TYPE.getValue(), queryArgs);
			}

			if (params.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())) {
				whereClause = whereClause
						+ getWhereClause(params, Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue(), queryArgs);
			}

			select2Query = select2Query + passedQuery + ", " + failedQuery + ", " + inProgress + ", " + totalQuery;
			// Clauses join in the order select, counts, FROM, WHERE, GROUP BY. All placeholders
			// sit in the WHERE clause, in the order queryArgs received their values.
			String query = selectQuery + select2Query + fromQuery + whereClause + groupByClause;
			logger.info("IR UPLOADER REPORT COUNT QUERY ++++++++++++++++++++++++++++++++++++++++++++++ " + query);

			// JdbcTemplate binds queryArgs to the ? marks by position.
			irUploaderCountRepLI = getJdbcTemplate().query(query, queryArgs.toArray(), new IRUploaderCountReportRowMapper());

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
		return irUploaderCountRepLI;
	}

	/**
	 * Returns an AND condition on the column named by key, or an empty string when the value is
	 * null or an empty list. A Boolean is written into the SQL as an equality. Any other value is
	 * cast to a list and becomes an IN list with one ? per element, each element appended to
	 * queryArgs; for example, [4, 9] gives " AND key IN (?, ?) " and adds 4 then 9.
	 */
	@SuppressWarnings("unchecked")
	private String getWhereClause(Map<String, Object> params, String key, List<Object> queryArgs) {
		String whereClause = "";
		Object value = params.get(key);
		if (value != null) {
			if (value instanceof Boolean) whereClause = whereClause + " AND " + key + " = " + value +" ";
			else {
				List<Object> ids = (List<Object>) value;
				if (!ids.isEmpty()) {
					String idsStr = "";
					for (int i = 0; i < ids.size(); i++) {
						idsStr = idsStr + "?";
						queryArgs.add(ids.get(i));
						if (i < ids.size() - 1)
							idsStr = idsStr + ", ";
					}
					whereClause = whereClause + " AND " + key + " IN (" + idsStr + ") ";
				}
			}
		}

		return whereClause;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}
}
