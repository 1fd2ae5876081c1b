/*
 * Turns one row of the organization count query into an OrgCountReport by reading the PERIOD and
 * ORGSCREATED columns.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.mgc.report.entities.OrgCountReport;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

public class OrgCountReportRowMapper implements RowMapper<OrgCountReport> {
	@Override
	public OrgCountReport mapRow(ResultSet rs, int rowNumber) throws SQLException {
		OrgCountReport orgDetailsReport = new OrgCountReport();
	
		try {
			orgDetailsReport.setPeriod(rs.getString("PERIOD"));
		} catch (Exception e) {

		}
		try {
			// Errors are swallowed per column, which leaves that field unset; getInt gives 0 for
			// SQL NULL.
			orgDetailsReport.setOrgsCreated(rs.getInt("ORGSCREATED"));
		} catch (Exception e) {

		}

		return orgDetailsReport;
	}
}
