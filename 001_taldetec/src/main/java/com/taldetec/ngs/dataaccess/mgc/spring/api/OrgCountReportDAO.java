/*
 * Declares the organization count report from a report parameter map; the service test expects one
 * row per period with its count.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.report.entities.OrgCountReport;
import java.util.List;
import java.util.Map;

/**
 * Methods of OrgCountReportDAOImpl.
 */
public interface OrgCountReportDAO {

	List<OrgCountReport> getOrgCountReport(Map<String, Object> params) throws GRDatabaseException;
}
