/*
 * Copies one row of the user detail query into a UserDetailedReport by column alias.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.mgc.report.entities.UserDetailedReport;

import java.sql.ResultSet;

import org.springframework.jdbc.core.RowMapper;

public class UserDetailedReportRowMapper implements RowMapper<UserDetailedReport> {

	@Override
	public UserDetailedReport mapRow(ResultSet rs, int rowNum) {
		// The uid, USERGROUPID and TERRITORYID columns selected by the query are not read here.
		UserDetailedReport userDetailedReport = new UserDetailedReport();

		// Each column is read in its own try, so a missing or unreadable column skips only that
		// setter and the row is still returned. For this reason mapRow declares no SQLException.
		try {
			userDetailedReport.setCreatedOn(rs.getDate("CREATEDON"));
		} catch (Exception e) {
		}
		try {
			userDetailedReport.setFirstName(rs.getString("FIRSTNAME"));
		} catch (Exception e) {
		}
		try {
			userDetailedReport.setLastName(rs.getString("LASTNAME"));
		} catch (Exception e) {
		}
		try {
			userDetailedReport.setEmailId(rs.getString("EMAIL"));
		} catch (Exception e) {
		}
		try {
			userDetailedReport.setOrgName(rs.getString("ORGANIZATION"));
		} catch (Exception e) {
		}
		try {
			userDetailedReport.setInternalOrg(rs.getBoolean("INTERNALORG"));
		} catch (Exception e) {
		}
		try {
			userDetailedReport.setTerritoryName(rs.getString("TERRITORY"));
		} catch (Exception e) {
		}
		try {
			userDetailedReport.setRoles(rs.getString("ROLES"));
		} catch (Exception e) {
		}
		try {
			userDetailedReport.setStatus(rs.getString("STATUS"));
		} catch (Exception e) {
		}

		return userDetailedReport;
	}

}
