/*
 * Maps one row of the sample count report query to a SampleCountDetailReport by column label. It
 * therefore relies on the names and aliases that SampleCountDetailReportDAOImpl selects, such as
 * sid and the summed ANALYSISCOUNT columns.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.mgc.report.entities.SampleCountDetailReport;

import java.sql.ResultSet;

import org.springframework.jdbc.core.RowMapper;

/**
 * Holds no state; the DAO creates a new instance for each query, and rowNumber is not used.
 */
public class SampleCountDetailReportRowMapper implements RowMapper<SampleCountDetailReport> {

	@Override
	public SampleCountDetailReport mapRow(ResultSet rs, int rowNumber) {
		SampleCountDetailReport sampleCountDetailReport = new SampleCountDetailReport();
		
		// Each column is read in its own try, so a missing or unreadable column leaves that field
		// at its default while the rest of the row is still mapped. getDate keeps only the date
		// part of DATE.
		try { sampleCountDetailReport.setCreatedDate(rs.getDate("DATE")); } catch(Exception e) {}
		try { sampleCountDetailReport.setOrganizationName(rs.getString("ORGANIZATION")); } catch(Exception e) {}
		try { sampleCountDetailReport.setTerritoryName(rs.getString("TERRITORY")); } catch(Exception e) {}
		try { sampleCountDetailReport.setSampleId(rs.getString("sid")); } catch(Exception e) {}
		try { sampleCountDetailReport.setSampleName(rs.getString("SPECIMENNAME")); } catch(Exception e) {}
		try { sampleCountDetailReport.setSource(rs.getString("SOURCE")); } catch(Exception e) {}
		try { sampleCountDetailReport.setStatus(rs.getString("SAMPLESTATUS")); } catch(Exception e) {}
		try { sampleCountDetailReport.setReadsetFilePath(rs.getString("FILEPATH")); } catch(Exception e) {}
		try { sampleCountDetailReport.setBarcodeId(rs.getString("BARCODE")); } catch(Exception e) {}
		try { sampleCountDetailReport.setDeviceId(rs.getString("DEVICEID")); } catch(Exception e) {}
		try { sampleCountDetailReport.setChipId(rs.getString("CHIPID")); } catch(Exception e) {}
		// ISCOLLAB is read as a string, not a boolean.
		try { sampleCountDetailReport.setIsCollab(rs.getString("ISCOLLAB")); } catch(Exception e) {}
		// For SQL NULL, getInt returns 0 and getBoolean returns false, so a null count or flag
		// reads the same as zero or false.
		try { sampleCountDetailReport.setAnalysisCount42(rs.getInt("ANALYSISCOUNT42")); } catch(Exception e) {}
		try { sampleCountDetailReport.setAnalysisCount40(rs.getInt("ANALYSISCOUNT40")); } catch(Exception e) {}
		try { sampleCountDetailReport.setAnalysisCount44(rs.getInt("ANALYSISCOUNT44")); } catch(Exception e) {}
		try { sampleCountDetailReport.setInternalOrg(rs.getBoolean("INTERNALORG")); } catch(Exception e) {}
		
		return sampleCountDetailReport;
	}

}
