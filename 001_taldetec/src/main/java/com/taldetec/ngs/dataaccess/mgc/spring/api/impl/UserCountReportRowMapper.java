/*
 * Maps one row of the user-count query to a UserCountReport by the PERIOD and USERSCREATED
 * aliases. Each read has its own try, so a failing column is skipped and the row is still
 * returned.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.mgc.report.entities.UserCountReport;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class UserCountReportRowMapper implements RowMapper<UserCountReport> {

	@Override
	public UserCountReport mapRow(ResultSet rs, int rowNum)
			throws SQLException {
		UserCountReport userDetailsReport = new UserCountReport();

		try {
			userDetailsReport.setPeriod(rs.getString("PERIOD"));
		} catch (Exception e) {
		}

		try {
			userDetailsReport.setUsersCreated(rs.getInt("USERSCREATED"));
		} catch (Exception e) {
		}

		return userDetailsReport;
	}

}
