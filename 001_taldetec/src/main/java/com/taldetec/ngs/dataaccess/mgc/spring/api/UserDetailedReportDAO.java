/*
 * Declares the detailed user report: one list of rows from a report parameter map, failing with
 * GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.report.entities.UserDetailedReport;
import java.util.List;
import java.util.Map;

/**
 * Methods of UserDetailedReportDAOImpl.
 */
public interface UserDetailedReportDAO {

	List<UserDetailedReport> getUserDetailedReport(Map<String, Object> params) throws GRDatabaseException;
}
