/*
 * Holds SQL fragments for organization and user reports that callers concatenate into full
 * statements. The detail queries stop right after "WHERE" or "AND", so a caller must always append
 * a condition before running them. The count queries come in two pieces: one period prefix (month,
 * date or year), which ends with "PERIOD,", followed by the matching SECOND_PART, which supplies
 * the COUNT column, the FROM clause and a trailing WHERE or AND. Organization pieces use the alias
 * oug and user pieces use u, so only pieces from the same family combine.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl.util;

public abstract class SQLQueryUtil {
	
	/**
	 * Lists organization groups with their territory, taken from the parent group's name by a
	 * correlated subquery, and a distinct user count that reuses the ugId alias. The week columns
	 * rely on WEEKDAY counting Monday as 0. For a row created on a Wednesday, WEEKDAY is 2, so
	 * week_start_date is two days earlier (Monday) and week_end_date is four days later (Sunday).
	 * The trailing "AND " means the caller must append at least one condition.
	 */
	public static final String ORG_DETAILS_MAIN_QUERY = "SELECT oug.USERGROUPID AS ugId," +
                                                "oug.CREATEDON," +
                                                "oug.USERGROUPNAME," +
                                                "(SELECT USERGROUPNAME FROM MG_USERGROUP tug WHERE tug.USERGROUPID = oug.PARENTUSERGROUPID) AS TERRITORY," +
                                                "oug.PARENTUSERGROUPID AS TERRITORYID," +
                                                "(SELECT COUNT(DISTINCT USERID) FROM MG_GRUSER WHERE ORGANIZATIONID = ugId) AS USERCOUNT," +
                                                "oug.ADDRESS," +
                                                "oug.CITY," +
                                                "oug.STATE," +
                                                "oug.ZIPCODE," +
                                                "oug.COUNTRY," +
                                                "oug.PHONE," +
                                                "MONTH(oug.CREATEDON) AS MONTH," +
                                                "MONTHNAME(oug.CREATEDON) AS MONTHNAME," +
                                                "YEAR(oug.CREATEDON) AS YEAR," +
                                                "SUBDATE(oug.CREATEDON, INTERVAL WEEKDAY(oug.CREATEDON) DAY) AS week_start_date," +
                                                "ADDDATE(oug.CREATEDON, INTERVAL 6-WEEKDAY(oug.CREATEDON) DAY) AS week_end_date," +
                                                "(WEEK(oug.CREATEDON)) AS week_no " +
                                        "FROM MG_USERGROUP oug " +
                                        "WHERE oug.GROUPTYPE = \"ORGANIZATION\" AND ";
	
	/**
	 * Completes an ORG_COUNT_*_QUERY prefix: that prefix ends with "PERIOD," and this piece adds
	 * the count column. Its trailing "AND " also needs a caller-supplied condition.
	 */
	public static final String ORG_COUNT_MAIN_QUERY_SECOND_PART=  "COUNT(*) AS ORGSCREATED " +
                                                  "FROM MG_USERGROUP oug WHERE oug.GROUPTYPE = \"ORGANIZATION\" AND ";
	
	/**
	 * The period is the first three letters of the month name, a dash and the four-digit year,
	 * giving one bucket per calendar month.
	 */
	public static final String ORG_COUNT_MONTH_QUERY = "SELECT " + 
                                            "CONCAT(LEFT(MONTHNAME(oug.CREATEDON),3),(CONCAT(\"-\",YEAR(oug.CREATEDON)))) AS PERIOD," ;
	
	/**
	 * The period is the day number, the full month name and the year, joined by dashes, giving one
	 * bucket per calendar day.
	 */
	public static final String ORG_COUNT_DATE_QUERY = "SELECT " + 
                                          "CONCAT(CONCAT(DAY(oug.CREATEDON),\"-\"),CONCAT(MONTHNAME(oug.CREATEDON),(CONCAT(\"-\",YEAR(oug.CREATEDON))))) AS PERIOD," ; 
	
	/**
	 * Buckets organizations by creation year alone and pairs with
	 * ORG_COUNT_MAIN_QUERY_SECOND_PART.
	 */
	public static final String ORG_COUNT_YEAR_QUERY = "SELECT YEAR(oug.CREATEDON) AS PERIOD,";
	
	/**
	 * Joins each user to its organization through ORGANIZATIONID, so users without a matching
	 * group row are left out. ROLES is a comma-separated list of distinct role names built by
	 * GROUP_CONCAT. Its subquery declares its own alias u and matches on the outer uid alias.
	 */
	public static final String USER_DETAILS_MAIN_QUERY = "SELECT u.USERID AS uid, u.CREATEDON, u.FIRSTNAME, u.LASTNAME, u.EMAIL, " +
                                                "oug.USERGROUPNAME AS ORGANIZATION, " +
                                                "oug.USERGROUPID, " +
                                                "oug.INTERNALORG, " +
                                                "(SELECT USERGROUPNAME FROM MG_USERGROUP tug WHERE tug.USERGROUPID = oug.PARENTUSERGROUPID) AS TERRITORY, " +
                                                "oug.PARENTUSERGROUPID AS TERRITORYID, " +
                                                "(SELECT GROUP_CONCAT(DISTINCT r.ROLENAME) " +
                                                        "FROM MG_GRUSER u " +
                                                        "JOIN MG_USERROLE ur ON u.USERID = ur.USERID " +
                                                        "JOIN MG_ROLE r ON r.ROLEID = ur.ROLEID " +
                                                        "WHERE u.USERID = uid) AS ROLES, " +
                                                "u.STATUS " +
                                          "FROM MG_GRUSER u JOIN MG_USERGROUP oug ON oug.USERGROUPID = u.ORGANIZATIONID " +
                                         "WHERE ";
	
	/**
	 * Counterpart of the organization second part for users; it ends in a bare "WHERE ", so the
	 * caller's condition must not start with AND.
	 */
	public static final String USER_COUNT_MAIN_QUERY_SECOND_PART = "COUNT(*) AS USERSCREATED " +
                                               "FROM MG_GRUSER u JOIN MG_USERGROUP oug ON oug.USERGROUPID = u.ORGANIZATIONID " +
                                              "WHERE ";


	/**
	 * Same month bucketing as the organization version, but it reads u.CREATEDON, so it pairs only
	 * with USER_COUNT_MAIN_QUERY_SECOND_PART.
	 */
	public static final String USER_COUNT_MONTH_QUERY = "SELECT " + 
                                         "CONCAT(LEFT(MONTHNAME(u.CREATEDON),3),(CONCAT(\"-\",YEAR(u.CREATEDON)))) AS PERIOD," ;
	
	/**
	 * Day-level bucketing of user creation, in the same day-month-year form as the organization
	 * date query.
	 */
	public static final String USER_COUNT_DATE_QUERY = "SELECT " + 
                                       "CONCAT(CONCAT(DAY(u.CREATEDON),\"-\"),CONCAT(MONTHNAME(u.CREATEDON),(CONCAT(\"-\",YEAR(u.CREATEDON))))) AS PERIOD," ; 

	/**
	 * Year-only bucketing for the user count query.
	 */
	public static final String USER_COUNT_YEAR_QUERY = "SELECT YEAR(u.CREATEDON) AS PERIOD,";
}
