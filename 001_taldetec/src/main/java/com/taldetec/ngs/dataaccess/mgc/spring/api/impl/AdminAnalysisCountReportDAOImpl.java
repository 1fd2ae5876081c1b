/*
 * Builds and runs one SQL report over MG_ADMIN_ANALYSIS_REPORT_VW. Each result row holds a period
 * bucket and a grouping level, with the sample count and four correlated subquery counts of
 * distinct containers: completed, failed, report-published and total. A second query lists the
 * device or chip ids a user can see. The report query is put together from string fragments, which
 * the period branch, the group-by branch and the filter helper extend in turn, while filter values
 * go into one positional argument list. Both queries run through the inherited JdbcTemplate and
 * map rows with AdminAnalysisCountReportRowMapper, and the id lookup needs userDAO set through its
 * setter first.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.AdminAnalysisCountReportDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.report.entities.AdminAnalysisCountReport;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Uses getJdbcTemplate() and the logger inherited from JdbcDaoSupport, so a DataSource or
 * JdbcTemplate must be configured before any query runs.
 */
public class AdminAnalysisCountReportDAOImpl extends JdbcDaoSupport implements AdminAnalysisCountReportDAO  {


    /**
     * Returns one row per GROUP BY bucket. The PERIOD and GROUP_BY values choose the selected
     * columns, and the criteria keys add IN or boolean filters. Any failure, including a value of
     * the wrong type in params, is logged and rethrown as GRDatabaseException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<AdminAnalysisCountReport> getAdminAnalysisCountReport(
            Map<String, Object> params) throws GRDatabaseException {
        Validate.notNull(params);

        List<AdminAnalysisCountReport> adminAnaCountRepLI = null;

        try {
            String selectQuery = "SELECT ";
            // Each count is a correlated subquery. The period and group-by branches below append
            // conditions that tie its columns to the outer row's aliases (dte, mon, yer, tid, oid,
            // dvid, cid).
            String selectSubQuery = "(SELECT COUNT(DISTINCT CONTAINERID) FROM MG_ADMIN_ANALYSIS_REPORT_VW WHERE ";
            String passedQuery = selectSubQuery + "STATUS = '"+Constants.ContainerStatus.COMPLETED.getValue()+"' ";
            String failedQuery = selectSubQuery + "STATUS = '"+Constants.ContainerStatus.FAILED.getValue()+"' ";
            String stageQuery = selectSubQuery +"STAGE = '"+Constants.ContainerStage.REPORT_PUBLISHED.getValue()+"' ";
            // The total subquery has no status or stage test, so the period branch adds its first
            // condition without a leading AND.
            String totalQuery = selectSubQuery + "";

            String select2Query = ", COUNT(SPECIMENID) AS SAMPLECOUNT, ";
            String fromQuery = "FROM MG_ADMIN_ANALYSIS_REPORT_VW ";
            String groupByClause = "GROUP BY ";
            // "1=1" lets every later condition start with AND.
            String whereClause = "WHERE 1=1 ";
            String filterClause = "";
            List<Object> args = new ArrayList<Object>();

            //Period
            if (params.containsKey(Constants.AdminReport.PERIOD.getValue())){
                String periodType = params.get(Constants.AdminReport.PERIOD.getValue()).toString();
                // Daily buckets select DATE and also alias it as dte, so each subquery can compare
                // its own DATE with the outer row's value.
                if (periodType.equals(Constants.AdminReport.PERIOD_DAILY.getValue())){
                    selectQuery = selectQuery + "DATE, DATE AS dte ";
                    passedQuery = passedQuery + " AND DATE = dte ";
                    failedQuery = failedQuery + " AND DATE = dte ";
                    stageQuery  = stageQuery  + " AND DATE = dte ";
                    totalQuery = totalQuery   + " DATE = dte ";
                    groupByClause = groupByClause + "DATE ";

                    if (params.containsKey(Constants.AdminReport.RANGE_DATE.getValue())){
                        Object value = params.get(Constants.AdminReport.RANGE_DATE.getValue());
                        if (value!=null){
                            // The range is expected to hold at least two Dates: index 0 is the
                            // lower bound and index 1 the upper bound. With fewer than two, get
                            // throws, and the catch below turns that into GRDatabaseException.
                            List<Date> dateRange = (List<Date>)value;
                            // The dates are formatted as text and parsed back by STR_TO_DATE, so
                            // the Java pattern "MM/dd/yyyy HH:mm:ss" and the SQL pattern '%m/%d/%Y
                            // %H:%i:%s' must stay in step.
                            whereClause = whereClause + "AND " + Constants.AdminReport.RANGE_DATE.getValue() +" BETWEEN STR_TO_DATE('" + EntityUtils.formatDate(dateRange.get(0),"MM/dd/yyyy HH:mm:ss") +"', '%m/%d/%Y %H:%i:%s') " +
                                    "AND STR_TO_DATE('" + EntityUtils.formatDate(dateRange.get(1),"MM/dd/yyyy HH:mm:ss") +"', '%m/%d/%Y %H:%i:%s') ";
                        }
                    }
                }else if (periodType.equals(Constants.AdminReport.PERIOD_MONTHLY.getValue())){
                    // Monthly buckets group by MONTH and YEAR together, so the same month in
                    // different years stays in separate rows. MONTHNAME is selected only for
                    // display.
                    selectQuery = selectQuery + "MONTH, MONTHNAME, YEAR, MONTH AS mon, YEAR AS yer ";
                    passedQuery = passedQuery + " AND MONTH = mon AND YEAR = yer ";
                    failedQuery = failedQuery + " AND MONTH = mon AND YEAR = yer ";
                    stageQuery  = stageQuery  + " AND MONTH = mon AND YEAR = yer ";
                    totalQuery = totalQuery   + " MONTH = mon AND YEAR = yer ";
                    groupByClause = groupByClause + "MONTH, YEAR ";

                    if (params.containsKey(Constants.AdminReport.RANGE_MONTH.getValue())){
                        Object value = params.get(Constants.AdminReport.RANGE_MONTH.getValue());
                        if (value!=null){
                            // Each element is an Integer array whose first two entries go to
                            // getDayOfMonth. Element 0 with flag true gives startDate and element
                            // 1 with flag false gives endDate, and both are compared against the
                            // RANGE_DATE column.
                            List<Integer[]> dateRange = (List<Integer[]>)value;

                            Date startDate = EntityUtils.getDayOfMonth(dateRange.get(0)[0],dateRange.get(0)[1],true);
                            Date endDate = EntityUtils.getDayOfMonth(dateRange.get(1)[0],dateRange.get(1)[1],false);

                            whereClause = whereClause + "AND " + Constants.AdminReport.RANGE_DATE.getValue() +" BETWEEN STR_TO_DATE('" + EntityUtils.formatDate(startDate , "MM/dd/yyyy HH:mm:ss") +"', '%m/%d/%Y %H:%i:%s') " +
                                    "AND STR_TO_DATE('" + EntityUtils.formatDate(endDate, "MM/dd/yyyy HH:mm:ss") +"', '%m/%d/%Y %H:%i:%s') ";
                        }
                    }
                }else if (periodType.equals(Constants.AdminReport.PERIOD_YEARLY.getValue())){
                    selectQuery = selectQuery + "YEAR, YEAR AS yer ";
                    passedQuery = passedQuery + " AND YEAR = yer ";
                    failedQuery = failedQuery + " AND YEAR = yer ";
                    stageQuery  = stageQuery  + " AND YEAR = yer ";
                    totalQuery = totalQuery   + " YEAR = yer ";
                    groupByClause = groupByClause + "YEAR ";

                    if (params.containsKey(Constants.AdminReport.RANGE_YEAR.getValue())){
                        Object value = params.get(Constants.AdminReport.RANGE_YEAR.getValue());
                        if (value!=null){
                            List<Integer> dateRange = (List<Integer>)value;
                            // The year bounds are written into the SQL as integers. The column
                            // compared is named by the RANGE_YEAR key, while the daily and monthly
                            // branches use RANGE_DATE.
                            whereClause = whereClause + "AND " + Constants.AdminReport.RANGE_YEAR.getValue() +" BETWEEN "+dateRange.get(0) +" AND "+ dateRange.get(1) +" ";
                        }
                    }
                }
            }

            // Grouping columns follow the period columns, which is why each fragment starts with a
            // comma. Each level also repeats the coarser ids (territory, then organization,
            // device, chip), so a subquery counts only rows under the same parent as the outer
            // row.
            if (params.containsKey(Constants.AdminReport.GROUP_BY.getValue())){
                String groupBy = params.get(Constants.AdminReport.GROUP_BY.getValue()).toString();
                if (groupBy.equals(Constants.AdminReport.GROUP_BY_TERRITORY.getValue())){
                    selectQuery = selectQuery + ", TERRITORY , TERRITORYID AS tid ";
                    // The text ") AS PASSED " and its siblings close each subquery and also serve
                    // as the markers that the filter insertion below searches for. Their exact
                    // spelling and spacing must therefore stay unchanged.
                    passedQuery = passedQuery + " AND TERRITORYID = tid) AS PASSED ";
                    failedQuery = failedQuery + " AND TERRITORYID = tid) AS FAILED ";
                    stageQuery  = stageQuery  + " AND TERRITORYID = tid) AS PUBLISHED ";
                    totalQuery = totalQuery   + " AND TERRITORYID = tid) AS TOTAL ";
                    groupByClause = groupByClause + ", TERRITORYID ";

                }else if (groupBy.equals(Constants.AdminReport.GROUP_BY_ORGANIZATION.getValue())){
                    selectQuery = selectQuery + ", TERRITORY, TERRITORYID AS tid, ORGANIZATION, ORGANIZATIONID AS oid, INTERNALORG";
                    passedQuery = passedQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid) AS PASSED ";
                    failedQuery = failedQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid) AS FAILED ";
                    stageQuery  = stageQuery  + " AND TERRITORYID = tid AND ORGANIZATIONID = oid) AS PUBLISHED ";
                    totalQuery = totalQuery   + " AND TERRITORYID = tid AND ORGANIZATIONID = oid) AS TOTAL ";
                    groupByClause = groupByClause + ", TERRITORYID, ORGANIZATIONID ";

                }else if (groupBy.equals(Constants.AdminReport.GROUP_BY_DEVICEID.getValue())){
                    selectQuery = selectQuery + ", TERRITORY, TERRITORYID AS tid, ORGANIZATIONID AS oid, ORGANIZATION, DEVICEID, DEVICEID AS dvid, INTERNALORG ";
                    passedQuery = passedQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND DEVICEID = dvid) AS PASSED ";
                    failedQuery = failedQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND DEVICEID = dvid) AS FAILED ";
                    stageQuery  = stageQuery  + " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND DEVICEID = dvid) AS PUBLISHED ";
                    totalQuery = totalQuery   + " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND DEVICEID = dvid) AS TOTAL ";
                    groupByClause = groupByClause + ", TERRITORYID, ORGANIZATIONID, DEVICEID";
                }else if (groupBy.equals(Constants.AdminReport.GROUP_BY_CHIPID.getValue())){
                    selectQuery = selectQuery + ", TERRITORY, ORGANIZATION, DEVICEID, CHIPID, TERRITORYID AS tid, ORGANIZATIONID AS oid," +
                            " DEVICEID AS dvid, CHIPID AS cid, INTERNALORG";
                    passedQuery = passedQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND DEVICEID = dvid AND CHIPID = cid) AS PASSED ";
                    failedQuery = failedQuery + " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND DEVICEID = dvid AND CHIPID = cid) AS FAILED ";
                    stageQuery  = stageQuery  + " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND DEVICEID = dvid AND CHIPID = cid) AS PUBLISHED ";
                    totalQuery = totalQuery   + " AND TERRITORYID = tid AND ORGANIZATIONID = oid AND DEVICEID = dvid AND CHIPID = cid) AS TOTAL ";
                    groupByClause = groupByClause + ", TERRITORYID, ORGANIZATIONID, DEVICEID, CHIPID ";
                }
            }

            //Where
            if (params.containsKey(Constants.AdminReport.CRITERIA_TERRITORY.getValue())){

                filterClause = filterClause + getWhereClause(params, Constants.AdminReport.CRITERIA_TERRITORY.getValue(), args);

            }else if (params.containsKey(Constants.AdminReport.CRITERIA_ORGANIZATION.getValue())){

                filterClause = filterClause + getWhereClause(params, Constants.AdminReport.CRITERIA_ORGANIZATION.getValue(), args);

            }else if (params.containsKey(Constants.AdminReport.CRITERIA_DEVICEID.getValue())){

                filterClause = filterClause + getWhereClause(params, Constants.AdminReport.CRITERIA_DEVICEID.getValue(), args);

            }else if (params.containsKey(Constants.AdminReport.CRITERIA_CHIPID.getValue())){

                filterClause = filterClause + getWhereClause(params, Constants.AdminReport.CRITERIA_CHIPID.getValue(), args);

            }

            //additional filters
            if (params.containsKey(Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue())){
                filterClause = filterClause + getWhereClause(params, Constants.AdminReport.ORGANIZATION_TYPE_FILTER_CRITERIA.getValue(), args);
            }

            // The same filterClause goes into the outer WHERE and, below, into each subquery, so
            // the counts are limited by the same filters as the grouped rows.
            whereClause = whereClause + filterClause;
            // The count subqueries carry the same filters, so their placeholders are bound first.
            List<Object> filterArgs = new ArrayList<Object>(args);
            // After this loop args holds five identical runs of the filter values: four for the
            // PASSED, FAILED, PUBLISHED and TOTAL subqueries and one for the outer WHERE. For
            // example, one criteria list ["a","b"] gives 2 placeholders per clause and 10
            // arguments in all.
            for (int i = 0; i < 4; i++) {
                args.addAll(filterArgs);
            }
            // Inserts the filter text just before the subquery's closing parenthesis and alias.
            passedQuery = passedQuery.replace(") AS PASSED ", filterClause + ") AS PASSED ");
            failedQuery = failedQuery.replace(") AS FAILED ", filterClause + ") AS FAILED ");
            stageQuery = stageQuery.replace(") AS PUBLISHED ", filterClause + ") AS PUBLISHED ");
            totalQuery = totalQuery.replace(") AS TOTAL ", filterClause + ") AS TOTAL ");

            //add query
            select2Query = select2Query + passedQuery + ", " + failedQuery + ", " + stageQuery + ", " + totalQuery;

            // The final order is SELECT with the period and grouping columns, then the sample
            // count and four subqueries, then FROM, WHERE and GROUP BY.
            String query =  selectQuery + select2Query + fromQuery + whereClause + groupByClause;
            // The logged text shows "?" placeholders, not the bound values.
            logger.info("REPORT COUNT QUERY ++++++++++++++++++++++++++++++++++++++++++++++ "+query);

            // Only the IN-list placeholders are bound. The criteria ids come first, then the
            // organization type values, in the order getWhereClause appended them, repeated for
            // each count subquery and then for the outer WHERE.
            adminAnaCountRepLI = getJdbcTemplate().query(query, args.toArray(), new AdminAnalysisCountReportRowMapper());

            return adminAnaCountRepLI;
        }catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e.getMessage(), e);
        }

    }

    // Builds an " AND key ..." condition; list values are bound as parameters collected in args
    private String getWhereClause(Map<String, Object> params, String key, List<Object> args) {
        String whereClause = "";
        // A null value returns "" and adds no arguments. A Boolean is written into the SQL as a
        // literal with no placeholder. Any other value must be a List, and an empty list also
        // returns "". For example, key K with [3, 9] yields " AND K IN (?, ?) " and appends "3"
        // and "9" to args.
        Object value = params.get(key);
        if (value!=null){
            if (value instanceof Boolean){
                whereClause = whereClause + " AND "+ key +" = "+ value +" ";
            }else{
                List<?> ids = (List<?>)value;
                if (!ids.isEmpty()){
                    String idsStr = "";
                    for (int i=0; i< ids.size(); i++){
                        idsStr = idsStr + "?";
                        // Each id is bound as its String.valueOf text, whatever its original type.
                        args.add(String.valueOf(ids.get(i)));
                        if (i < ids.size()-1)
                            idsStr = idsStr + ", ";
                    }
                    whereClause = whereClause + " AND "+ key +" IN ("+idsStr+") ";
                }
            }
        }
        return whereClause;
    }

	/**
	 * Set through setUserDAO. It supplies the territory ids that limit
	 * getAccessibleDeviceOrChipIds.
	 */
	private UserDAO userDAO;

    /**
     * Returns the distinct DEVICEID values (isDeviceId true) or CHIPID values for the territories
     * userId can access, or null when there are none. Each mapped row fills only that one id
     * field.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<AdminAnalysisCountReport> getAccessibleDeviceOrChipIds(
            String userId, boolean isDeviceId, boolean... interalOrg)
            throws GRDatabaseException {
        Validate.notNull(userId, "User id is null");
        List<AdminAnalysisCountReport> adminAnaCountRepLI = null;
        try{
            Set<String> territoryIds = null;
            //get accessible territory by user
            territoryIds = userDAO.getAccessibleTerritories(userId);
            if (territoryIds!=null && !territoryIds.isEmpty()){
                String territoryIdsStr = "";
                List<Object> args = new ArrayList<Object>();
                // A Set has no index, so a counter decides which placeholder is the last and gets
                // no trailing comma.
                int size = territoryIds.size();
                int i=0;
                for (String id: territoryIds){
                    territoryIdsStr = territoryIdsStr + "?";
                    args.add(String.valueOf(id));
                    if (i < size-1)
                        territoryIdsStr = territoryIdsStr + ", ";
                    i++;
                }
                String query = null;
                if (isDeviceId){
                    query = "SELECT DISTINCT "+ Constants.AdminReport.CRITERIA_DEVICEID.getValue()
                            +" FROM MG_ADMIN_ANALYSIS_REPORT_VW WHERE "+Constants.AdminReport.CRITERIA_TERRITORY.getValue()+" IN ("+territoryIdsStr+")";
                }else{
                    query = "SELECT DISTINCT "+  Constants.AdminReport.CRITERIA_CHIPID.getValue()
                            +" FROM MG_ADMIN_ANALYSIS_REPORT_VW WHERE "+Constants.AdminReport.CRITERIA_TERRITORY.getValue()+" IN ("+territoryIdsStr+")";
                }

                //add internalOrg
                if (interalOrg!=null && interalOrg.length > 0)
                {
                   // Only the first flag is used, and it is appended to the SQL as a literal
                   // rather than bound.
                   query = query + " AND INTERNALORG = "+ interalOrg[0];

                }

                if (query!=null) {
                    adminAnaCountRepLI = getJdbcTemplate().query(query, args.toArray(), new AdminAnalysisCountReportRowMapper());
                }
            }
            // When the user has no accessible territories this is still null, not an empty list.
            return adminAnaCountRepLI;

        }catch(Exception e){
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e.getMessage(),e);
        }
    }
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}
}
