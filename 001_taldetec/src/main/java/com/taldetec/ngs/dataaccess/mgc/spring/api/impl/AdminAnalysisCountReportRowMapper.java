/*
 * Maps one report row to an AdminAnalysisCountReport by copying each known column into its
 * matching setter. Every column is read inside its own try block, so a column missing from the
 * current select list leaves that field at its default instead of failing the row. This lets one
 * mapper serve both queries in AdminAnalysisCountReportDAOImpl: the count report, whose columns
 * change with period and grouping, and the single-column id lookup.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.mgc.report.entities.AdminAnalysisCountReport;

import java.sql.ResultSet;

import org.springframework.jdbc.core.RowMapper;

public class AdminAnalysisCountReportRowMapper implements RowMapper<AdminAnalysisCountReport>{

	@Override
	public AdminAnalysisCountReport mapRow(ResultSet rs, int rowNumber) {
		// A new object is created for each row, so no state is shared between rows.
		AdminAnalysisCountReport adminAnaCountRep = new AdminAnalysisCountReport();
		
		try{
			adminAnaCountRep.setChipId(rs.getString("CHIPID"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setCreatedDate(rs.getDate("DATE"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			// Per JDBC, getInt returns 0 for SQL NULL, so a NULL value and a zero count look the
			// same to callers.
			adminAnaCountRep.setCreatedMonth(rs.getInt("MONTH"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setCreatedMonthName(rs.getString("MONTHNAME"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setCreatedYear(rs.getInt("YEAR"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setDeviceId(rs.getString("DEVICEID"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			// FAILED, PASSED, PUBLISHED and TOTAL are the aliases the count report gives its four
			// subqueries.
			adminAnaCountRep.setFailedCount(rs.getInt("FAILED"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setOrganizationName(rs.getString("ORGANIZATION"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setPassedCount(rs.getInt("PASSED"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setPublishedCount(rs.getInt("PUBLISHED"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setSampleCount(rs.getInt("SAMPLECOUNT"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setTerritoryName(rs.getString("TERRITORY"));
		}catch (Exception e) {
			//Do nothing
		}
		
		try{
			adminAnaCountRep.setTotalCount(rs.getInt("TOTAL"));
		}catch (Exception e) {
			//Do nothing
		}
        try{
            adminAnaCountRep.setIruploaderCount(rs.getInt("IRUPLOADER_COUNT"));
        }catch (Exception e) {
            //Do nothing
        }

        try{
            adminAnaCountRep.setIrApplicationCount(rs.getInt("IRAPPLICATION_COUNT"));
        }catch (Exception e) {
            //Do nothing
        }

        try{
            adminAnaCountRep.setCredit(rs.getInt("CREDIT"));
        }catch (Exception e) {
            //Do nothing
        }


        try{
            // Per JDBC, getBoolean returns false for SQL NULL.
            adminAnaCountRep.setInternalOrg(rs.getBoolean("INTERNALORG"));
        }catch (Exception e) {
            //Do nothing
        }

		return adminAnaCountRep;
	}

}
