/*
 * Declares the detailed organization report: one list of rows from a report parameter map, failing
 * with GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.report.entities.OrgDetailedReport;
import java.util.List;
import java.util.Map;

/**
 * Methods of OrgDetailedReportDAOImpl.
 */
public interface OrgDetailedReportDAO {

	List<OrgDetailedReport> getOrgDetailedReport(Map<String, Object> params) throws GRDatabaseException;
}
