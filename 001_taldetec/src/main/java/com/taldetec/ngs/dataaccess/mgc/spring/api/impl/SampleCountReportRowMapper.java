/*
 * Converts one row of the sample count query into a SampleCountReport. Each column is read in its
 * own try block, because the columns present depend on the period and grouping chosen. A column
 * that is missing leaves its field at the entity's default and does not stop the row.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.mgc.report.entities.SampleCountReport;

import java.sql.ResultSet;

import org.springframework.jdbc.core.RowMapper;

public class SampleCountReportRowMapper implements RowMapper<SampleCountReport> {
	@Override
	public SampleCountReport mapRow(ResultSet rs, int rowNumber) {
		SampleCountReport sampleCountReport = new SampleCountReport();
		try {
			// A monthly or yearly query has no DATE column, so this read throws, the exception is
			// ignored and createdDate stays unset.
			sampleCountReport.setCreatedDate(rs.getDate("DATE"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			// getInt returns 0 when the column value is SQL NULL, so a null here cannot be told
			// apart from a real zero.
			sampleCountReport.setCreatedMonth(rs.getInt("MONTH"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport.setCreatedMonthName(rs.getString("MONTHNAME"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport.setCreatedYear(rs.getInt("YEAR"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport.setOrganizationName(rs.getString("ORGANIZATION"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport.setTerritoryName(rs.getString("TERRITORY"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			// SAMPLECOUNT is the COUNT(DISTINCT sid) over the whole group, across every source.
			sampleCountReport.setTotalSampleCount(rs.getInt("SAMPLECOUNT"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport
					.setIrApplicationSampleCount(rs.getInt("IRAPPLICATION_COUNT"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport.setIrUploaderSampleCount(rs.getInt("IRUPLOADER_COUNT"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			// The credit columns hold whatever count_credit_fn returns. A NULL result is stored as
			// 0.
			sampleCountReport.setIon314ChipCreditDeducted(rs.getInt("ION_314_CHIP_CREDIT_DEDUCTION"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport.setIon316ChipCreditDeducted(rs.getInt("ION_316_CHIP_CREDIT_DEDUCTION"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport.setIon318ChipCreditDeducted(rs.getInt("ION_318_CHIP_CREDIT_DEDUCTION"));
		} catch (Exception e) { // suppress exception...
		}
		try {
			sampleCountReport.setIonProtonIChipCreditDeducted(rs.getInt("ION_PROTON_I_CHIP_CREDIT_DEDUCTION"));
		} catch (Exception e) { // suppress exception...
		}		
		try {
			// INTERNALORG is selected only under organization grouping. In other cases the read
			// throws and the field keeps its default, and a NULL value is read as false.
			sampleCountReport.setInternalOrg(rs.getBoolean("INTERNALORG"));
		} catch (Exception e) { // suppress exception...
		}
		return sampleCountReport;
	}

}
