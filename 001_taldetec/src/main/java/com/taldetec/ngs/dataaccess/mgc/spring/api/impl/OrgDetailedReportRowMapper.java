/*
 * Copies one row of the detailed organization query into an OrgDetailedReport, reading the
 * creation date, name, address fields, territory name and user count by column label.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.mgc.report.entities.OrgDetailedReport;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class OrgDetailedReportRowMapper implements RowMapper<OrgDetailedReport> {
	@Override
	public OrgDetailedReport mapRow(ResultSet rs, int rowNumber) throws SQLException {
		OrgDetailedReport orgDetailsReport = new OrgDetailedReport();
	
		// Each column is read in its own try block, so a missing column or a conversion error
		// leaves only that field unset and the rest still load.
		try {
			orgDetailsReport.setCreatedOn(rs.getDate("CREATEDON"));
		} catch (Exception e) {

		}
		try {
			orgDetailsReport.setAddress(rs.getString("ADDRESS"));
		} catch (Exception e) {

		}
		try {
			orgDetailsReport.setCity(rs.getString("CITY"));
		} catch (Exception e) {

		}
		try {
			orgDetailsReport.setCountry(rs.getString("COUNTRY"));
		} catch (Exception e) {

		}
		try {
			orgDetailsReport.setOrgName(rs.getString("USERGROUPNAME"));
		} catch (Exception e) {

		}
		try {
			orgDetailsReport.setPhone(rs.getString("PHONE"));
		} catch (Exception e) {

		}
		try {
			orgDetailsReport.setState(rs.getString("STATE"));
		} catch (Exception e) {

		}
		try {
			orgDetailsReport.setTerritory(rs.getString("TERRITORY"));
		} catch (Exception e) {

		}
		try {
			// getInt yields 0 when USERCOUNT is SQL NULL.
			orgDetailsReport.setUsers(rs.getInt("USERCOUNT"));
		} catch (Exception e) {

		}
		try {
			orgDetailsReport.setZip(rs.getString("ZIPCODE"));
		} catch (Exception e) {

		}

		return orgDetailsReport;
	}
}
