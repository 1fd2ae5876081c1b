/*
 * Builds and runs one aggregate SQL query over the MG_SAMPLE_COUNT_REPORT_VW view, shaped by the
 * entries of a parameter map. The chosen period (daily, monthly or yearly) sets the time columns,
 * the time grouping and the date or year range filter. The chosen grouping (territory or
 * organization) adds the grouping columns and ties each correlated subquery to the outer row. Each
 * count_credit_fn call starts as a template whose placeholders are swapped for column names or
 * NULL by two helper methods. Territory, organization and organization-type criteria add IN or
 * equality filters, and SampleCountReportRowMapper turns each result row into a SampleCountReport.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.SampleCountReportDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.report.entities.SampleCountReport;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * The logger and getJdbcTemplate() used below come from JdbcDaoSupport, so a DataSource or
 * JdbcTemplate has to be set on this bean before any query runs.
 */
public class SampleCountReportDAOImpl extends JdbcDaoSupport implements
		SampleCountReportDAO {

	/**
	 * The SQL is built from separate fragments and joined in a fixed order: leading columns,
	 * aggregate columns, FROM, WHERE, then GROUP BY. Any exception inside the try is logged and
	 * rethrown as GRDatabaseException. That includes a ClassCastException from a wrongly typed
	 * range or criteria value.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<SampleCountReport> getSampleCountReport(
			Map<String, Object> params) throws GRDatabaseException {
		// This check sits outside the try, so a null map fails with Validate's own exception and
		// is not wrapped in GRDatabaseException.
		Validate.notNull(params);
		// Declare variables
		List<SampleCountReport> sampleCountReportLI = null;
		// Execute Query
		try {
			// The period branch adds the first columns here. The grouping branches then append
			// text that begins with a comma, so it has to follow those period columns.
			String selectQuery = "SELECT ";
			// This is a correlated subquery that counts distinct sid values for one source. The
			// period branch adds conditions against the outer aliases dte, mon or yer. The
			// grouping branch adds the tid or oid condition, the closing parenthesis and the
			// column alias.
			String irApplicationCountQuery = "(SELECT COUNT(DISTINCT sid)"
					+ "FROM MG_SAMPLE_COUNT_REPORT_VW WHERE SOURCE = '"
					+ Constants.SpecimenSource.IRAPPLICATION + "' ";
			String irUploaderCountQuery = "(SELECT COUNT(DISTINCT sid) "
					+ "FROM MG_SAMPLE_COUNT_REPORT_VW WHERE SOURCE = '"
					+ Constants.SpecimenSource.IRUPLOADER + "' ";
			
			// The words date_field, month_field, year_field, tid_field and org_field are
			// placeholders. setDateMonthYearCriteria and setTidOrgIdCriteria replace them with
			// column names or NULL before the call is added to the select list.
			String selectSub314DeductionQuery1 = "count_credit_fn('"
					+ Constants.CreditPoolName.ION_314_CHIP.getValue() + "', '"
					+ Constants.CreditTransactionType.DEDUCTION.getValue()
					+ "', date_field, month_field, year_field, tid_field, org_field) AS ION_314_CHIP_CREDIT_DEDUCTION";
			String selectSub316DeductionQuery1 = "count_credit_fn('"
					+ Constants.CreditPoolName.ION_316_CHIP.getValue() + "', '"
					+ Constants.CreditTransactionType.DEDUCTION.getValue()
					+ "', date_field, month_field, year_field, tid_field, org_field) AS ION_316_CHIP_CREDIT_DEDUCTION";
			String selectSub318DeductionQuery1 = "count_credit_fn('"
					+ Constants.CreditPoolName.ION_318_CHIP.getValue() + "', '"
					+ Constants.CreditTransactionType.DEDUCTION.getValue()
					+ "', date_field, month_field, year_field, tid_field, org_field) AS ION_318_CHIP_CREDIT_DEDUCTION";
			String selectSubProtonIDeductionQuery1 = "count_credit_fn('"
					+ Constants.CreditPoolName.ION_PROTON_I_CHIP.getValue() + "', '"
					+ Constants.CreditTransactionType.DEDUCTION.getValue()
					+ "', date_field, month_field, year_field, tid_field, org_field) AS ION_PROTON_I_CHIP_CREDIT_DEDUCTION";

			String totalSpecimenAnalysisCountQuery = ", COUNT(DISTINCT sid) AS SAMPLECOUNT, ";
			String fromQuery = "FROM MG_SAMPLE_COUNT_REPORT_VW ";
			// The period column is added first, so the grouping branches can append their columns
			// with a leading comma.
			String groupByClause = "GROUP BY ";
			// Criteria from getWhereClause always begin with " AND ", so they sit after the
			// 1 = 1 base condition.
			String whereClause = "WHERE 1 = 1 ";
			// add date/month/yearly condition
			if (params
					.containsKey(Constants.AdminReport.PERIOD.getValue())) {
				// A null value under the period key makes toString() throw a NullPointerException,
				// which the catch below wraps.
				String periodType = params
						.get(Constants.AdminReport.PERIOD.getValue())
						.toString();
				if (periodType.equals(Constants.AdminReport.PERIOD_DAILY
						.getValue())) { // Date
					// The alias dte exposes the outer row's DATE, so the subqueries' "DATE = dte"
					// conditions count only samples from the same day.
					selectQuery += "DATE, DATE AS dte ";
					irApplicationCountQuery += " AND DATE = dte ";
					irUploaderCountQuery += " AND DATE = dte ";
					selectSub314DeductionQuery1 = setDateMonthYearCriteria(
							selectSub314DeductionQuery1, true, false, false);
					selectSub316DeductionQuery1 = setDateMonthYearCriteria(
							selectSub316DeductionQuery1, true, false, false);
					selectSub318DeductionQuery1 = setDateMonthYearCriteria(
							selectSub318DeductionQuery1, true, false, false);
					selectSubProtonIDeductionQuery1 = setDateMonthYearCriteria(
							selectSubProtonIDeductionQuery1, true, false, false);

					groupByClause += "DATE ";
					if (params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())) {
						Object value = params.get(Constants.AdminReport.RANGE_DATE
								.getValue());
						if (value != null) {
							// The value must be a list whose first two elements are the start and
							// end Dates. Each Date is formatted as MM/dd/yyyy HH:mm:ss and parsed
							// back with the matching STR_TO_DATE pattern. BETWEEN includes both
							// ends.
							List<Date> dateRange = (List<Date>) value;
							whereClause += " AND " + Constants.AdminReport.RANGE_DATE.getValue()
									+ " BETWEEN STR_TO_DATE('" + EntityUtils.formatDate(dateRange.get(0),"MM/dd/yyyy HH:mm:ss") + "', '%m/%d/%Y %H:%i:%s')"
									+ " AND STR_TO_DATE('" +  EntityUtils.formatDate(dateRange.get(1),"MM/dd/yyyy HH:mm:ss") + "', '%m/%d/%Y %H:%i:%s') ";
						}
					}
				} else if (periodType
						.equals(Constants.AdminReport.PERIOD_MONTHLY.getValue())) { // month
					// MONTH AS mon and YEAR AS yer give the subqueries the outer row's month and
					// year. Matching on both keeps one month's counts from mixing across years.
					selectQuery += "MONTH, MONTHNAME, YEAR, MONTH AS mon, YEAR AS yer ";
					irApplicationCountQuery += " AND MONTH = mon AND YEAR = yer ";
					irUploaderCountQuery += " AND MONTH = mon AND YEAR = yer ";
					selectSub314DeductionQuery1 = setDateMonthYearCriteria(
							selectSub314DeductionQuery1, false, true, false);
					selectSub316DeductionQuery1 = setDateMonthYearCriteria(
							selectSub316DeductionQuery1, false, true, false);
					selectSub318DeductionQuery1 = setDateMonthYearCriteria(
							selectSub318DeductionQuery1, false, true, false);
					selectSubProtonIDeductionQuery1 = setDateMonthYearCriteria(
							selectSubProtonIDeductionQuery1, false, true, false);
					groupByClause += "MONTH, YEAR ";
					if (params.containsKey(Constants.AdminReport.RANGE_MONTH
							.getValue())) {
						Object value = params
								.get(Constants.AdminReport.RANGE_MONTH
										.getValue());
						if (value != null) {
							// The value must be a list of two Integer arrays. Element 0 gives the
							// start and element 1 the end, and each array's first two entries go
							// to EntityUtils.getDayOfMonth. The resulting dates filter on the same
							// RANGE_DATE column as the daily case.
							List<Integer[]> dateRange = (List<Integer[]>) value;
							Date startDate = EntityUtils.getDayOfMonth(dateRange.get(0)[0], dateRange.get(0)[1], true);
							Date endDate = EntityUtils.getDayOfMonth(dateRange.get(1)[0], dateRange.get(1)[1], false);
	
							whereClause += " AND " + Constants.AdminReport.RANGE_DATE.getValue()
									+ " BETWEEN STR_TO_DATE('"
									 + EntityUtils.formatDate(startDate,"MM/dd/yyyy HH:mm:ss")
									 + "', '%m/%d/%Y %H:%i:%s') AND STR_TO_DATE('"
									 + EntityUtils.formatDate( endDate,"MM/dd/yyyy HH:mm:ss") + "', '%m/%d/%Y %H:%i:%s') ";
							
						}
					}
				} else if (periodType
						.equals(Constants.AdminReport.PERIOD_YEARLY.getValue())) { // year
					selectQuery += "YEAR, YEAR AS yer ";
					irApplicationCountQuery += " AND YEAR = yer ";
					irUploaderCountQuery += " AND YEAR = yer ";
					selectSub314DeductionQuery1 = setDateMonthYearCriteria(
							selectSub314DeductionQuery1, false, false, true);
					selectSub316DeductionQuery1 = setDateMonthYearCriteria(
							selectSub316DeductionQuery1, false, false, true);
					selectSub318DeductionQuery1 = setDateMonthYearCriteria(
							selectSub318DeductionQuery1, false, false, true);
					selectSubProtonIDeductionQuery1 = setDateMonthYearCriteria(
							selectSubProtonIDeductionQuery1, false, false, true);

					groupByClause += "YEAR ";
					if (params.containsKey(Constants.AdminReport.RANGE_YEAR
							.getValue())) {
						Object value = params
								.get(Constants.AdminReport.RANGE_YEAR
										.getValue());
						if (value != null) {
							// The value must be a list of two Integers, which are written in as
							// bare numbers. For example, 5 and 7 produce " AND <RANGE_YEAR key>
							// BETWEEN 5 AND 7 ".
							List<Integer> dateRange = (List<Integer>) value;

							whereClause += " AND " + Constants.AdminReport.RANGE_YEAR.getValue()
									+ " BETWEEN "
									+ dateRange.get(0)
									+ " AND "
									+ dateRange.get(1) + " ";
						}
					}
				}
			}
			if (params.containsKey(Constants.AdminReport.GROUP_BY.getValue())) { // check
																// for
																// group/sub
																// group
				String groupBy = params.get(Constants.AdminReport.GROUP_BY
						.getValue()).toString();
				if (groupBy
						.equals(Constants.AdminReport.GROUP_BY_TERRITORY.getValue())) {
					// Territory grouping exposes TERRITORYID as tid. It also closes both source
					// subqueries, naming them IRAPPLICATION_COUNT and IRUPLOADER_COUNT.
					selectQuery += ", TERRITORY , TERRITORYID AS tid ";
					irApplicationCountQuery += " AND TERRITORYID = tid) AS IRAPPLICATION_COUNT ";
					irUploaderCountQuery += " AND TERRITORYID = tid) AS IRUPLOADER_COUNT ";
					selectSub314DeductionQuery1 = setTidOrgIdCriteria(
							selectSub314DeductionQuery1, true, false);
					selectSub316DeductionQuery1 = setTidOrgIdCriteria(
							selectSub316DeductionQuery1, true, false);
					selectSub318DeductionQuery1 = setTidOrgIdCriteria(
							selectSub318DeductionQuery1, true, false);
					selectSubProtonIDeductionQuery1 = setTidOrgIdCriteria(
							selectSubProtonIDeductionQuery1, true, false);

					groupByClause += ", TERRITORYID ";
				} else if (groupBy
						.equals(Constants.AdminReport.GROUP_BY_ORGANIZATION.getValue())) {
					// Organization grouping selects territory and organization columns plus
					// INTERNALORG. The subqueries then match both tid and oid, so each count
					// covers one organization within one territory.
					selectQuery += ", TERRITORY, TERRITORYID AS tid, ORGANIZATION, "
							+ "ORGANIZATIONID AS oid, INTERNALORG";
					irApplicationCountQuery += " AND TERRITORYID = tid "
							+ "AND ORGANIZATIONID = oid) AS IRAPPLICATION_COUNT ";
					irUploaderCountQuery += " AND TERRITORYID = tid AND "
							+ "ORGANIZATIONID = oid) AS IRUPLOADER_COUNT ";
					selectSub314DeductionQuery1 = setTidOrgIdCriteria(
							selectSub314DeductionQuery1, false, true);
					selectSub316DeductionQuery1 = setTidOrgIdCriteria(
							selectSub316DeductionQuery1, false, true);
					selectSub318DeductionQuery1 = setTidOrgIdCriteria(
							selectSub318DeductionQuery1, false, true);
					selectSubProtonIDeductionQuery1 = setTidOrgIdCriteria(
							selectSubProtonIDeductionQuery1, false, true);

					
					groupByClause += ", TERRITORYID, ORGANIZATIONID ";
				}
			}
			// Territory criteria take precedence. Organization criteria are applied only when the
			// territory key is absent.
			if (params
					.containsKey(Constants.AdminReport.CRITERIA_TERRITORY
							.getValue())) {
				whereClause += getWhereClause(
						params,
						Constants.AdminReport.CRITERIA_TERRITORY
								.getValue());
			} else if (params
					.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION
							.getValue())) {
				whereClause += getWhereClause(
						params,
						Constants.AdminReport.CRITERIA_ORGANIZATION
								.getValue());
			}
			// The organization-type filter is checked on its own, so it can combine with either
			// the territory or the organization criteria.
			if (params
					.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA
							.getValue())) {
				whereClause += getWhereClause(
						params,
						Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA
								.getValue());
			}
			// These fragments produce the column aliases that SampleCountReportRowMapper reads by
			// name.
			totalSpecimenAnalysisCountQuery += irApplicationCountQuery + ", "
					+ irUploaderCountQuery + ", " 
					+ selectSub314DeductionQuery1 + ", " + selectSub316DeductionQuery1
					+ ", " + selectSub318DeductionQuery1 + ", "
					+ selectSubProtonIDeductionQuery1 + " ";
			String query = selectQuery + totalSpecimenAnalysisCountQuery
					+ fromQuery + whereClause + groupByClause;
			// The whole statement is logged at info level, including the filter values built into
			// it.
			logger.info("SAMPLE COUNT REPORT QUERY ++++++++++++++++++++++++++++++++++++++++++++++ "
					+ query);
			// JdbcTemplate calls the row mapper once for each result row and returns the rows in
			// result order.
			sampleCountReportLI = this.getJdbcTemplate().query(query,
					new SampleCountReportRowMapper());

			return sampleCountReportLI;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e.getMessage(), e);
		}
	}

	/**
	 * replaceAll treats its first argument as a regex. These placeholder words contain no regex
	 * metacharacters, so each one is replaced literally. Daily gives DATE, NULL, NULL; monthly
	 * gives DATE, MONTH, YEAR; yearly gives NULL, NULL, YEAR. If all flags are false, the string
	 * comes back unchanged.
	 */
	private String setDateMonthYearCriteria(String critStr, boolean isDate,
			boolean isMonth, boolean isYear) {
		if (isDate) {

			critStr = critStr.replaceAll("date_field", "DATE");
			critStr = critStr.replaceAll("month_field", "NULL");
			critStr = critStr.replaceAll("year_field", "NULL");
		} else if (isMonth) {
			critStr = critStr.replaceAll("date_field", "DATE");
			critStr = critStr.replaceAll("month_field", "MONTH");
			critStr = critStr.replaceAll("year_field", "YEAR");
		} else if (isYear) {
			critStr = critStr.replaceAll("date_field", "NULL");
			critStr = critStr.replaceAll("month_field", "NULL");
			critStr = critStr.replaceAll("year_field", "YEAR");
		}
		return critStr;
	}

	/**
	 * Territory grouping passes TERRITORYID and NULL, and organization grouping passes TERRITORYID
	 * and ORGANIZATIONID. If neither flag is set, the placeholders are left in the string.
	 */
	private String setTidOrgIdCriteria(String critStr, boolean isTid,
			boolean isOrgid) {
		if (isTid) {
			critStr = critStr.replaceAll("tid_field", "TERRITORYID");
			critStr = critStr.replaceAll("org_field", "NULL");
		} else if (isOrgid) {
			critStr = critStr.replaceAll("tid_field", "TERRITORYID");
			critStr = critStr.replaceAll("org_field", "ORGANIZATIONID");
		}

		return critStr;
	}

	/**
	 * Builds an AND condition on the given key: an equality for a Boolean
	 * value, otherwise an IN list of the quoted values.
	 */
	private String getWhereClause(Map<String, Object> params, String key) {
		// An empty string is returned for a null value or an empty list, so the caller appends
		// nothing to the WHERE clause.
		String whereClause = "";
		Object value = params.get(key);
		if (value != null) {
			if (value instanceof java.lang.Boolean) {
				// A Boolean is written unquoted as true or false, for example " AND key = true ".
				whereClause += " AND " + key + " = " + value + " ";
			} else {
				@SuppressWarnings("unchecked")
				List<Object> ids = (List<Object>) value;
				if (!ids.isEmpty()) {
					String idsStr = "";
					for (int i = 0; i < ids.size(); i++) {
						// escape backslashes and quotes so a value cannot leave its literal
						idsStr += "'" + String.valueOf(ids.get(i)).replace("\\", "\\\\").replace("'", "''") + "'";
						// A separator is added after every element except the last. For example,
						// elements a and b give "'a', 'b'" and then " AND key IN ('a', 'b') ".
						if (i < ids.size() - 1) {
							idsStr += ", ";
						}
					}
					whereClause += " AND " + key + " IN (" + idsStr + ") ";
				}
			}
		}
		return whereClause;
	}
}
