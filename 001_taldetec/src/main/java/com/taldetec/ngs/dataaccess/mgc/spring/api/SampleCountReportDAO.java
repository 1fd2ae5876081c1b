/*
 * Declares the sample count report from a parameter map; the service test expects, for each
 * organization and year, a total, an uploader count and an application count.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.report.entities.SampleCountReport;
import java.util.List;
import java.util.Map;

/**
 * Methods of SampleCountReportDAOImpl.
 */
public interface SampleCountReportDAO {

	List<SampleCountReport> getSampleCountReport(Map<String, Object> params) throws GRDatabaseException;
}
