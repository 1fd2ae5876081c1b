/*
 * Maps one row of the IR uploader count query to an IRUploaderCountReport, reading each possible
 * column in its own try block. Which columns exist depends on the period and grouping the count
 * DAO chose. Reading an absent column throws, the catch swallows it, and that field keeps the
 * entity's default.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.mgc.report.entities.IRUploaderCountReport;

import java.sql.ResultSet;

import org.springframework.jdbc.core.RowMapper;

public class IRUploaderCountReportRowMapper implements RowMapper<IRUploaderCountReport> {
	 
	// columns missing from the current grouping are skipped
	public IRUploaderCountReport mapRow (ResultSet rs, int rowNumber) {
		
		IRUploaderCountReport irUploaderCountReport = new IRUploaderCountReport();
		
		try {
			irUploaderCountReport.setChipType(rs.getString("CHIPTYPE"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setDate(rs.getDate("DATE"));
		} catch (Exception e) {
		}
		
		try {
			// getInt returns 0 for an SQL NULL, so a number column that is present but null
			// becomes 0 rather than being skipped.
			irUploaderCountReport.setMonth(rs.getInt("MONTH"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setMonthName(rs.getString("MONTHNAME"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setYear(rs.getInt("YEAR"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setOrganizationName(rs.getString("ORGANIZATION"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setTerritoryName(rs.getString("TERRITORY"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setFailed(rs.getInt("FAILED"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setCompleted(rs.getInt("COMPLETED"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setTotal(rs.getInt("TOTAL"));
		} catch (Exception e) {
		}
		
		try {
			irUploaderCountReport.setInprogress(rs.getInt("INPROGRESS"));
		} catch (Exception e) {
		}
		
		try {
			// INTERNALORG is selected only for organization or chip-type grouping; getBoolean
			// returns false for an SQL NULL.
			irUploaderCountReport.setInternalOrganization(rs.getBoolean("INTERNALORG"));
		} catch (Exception e) {
		}

		return irUploaderCountReport;
	}
}
