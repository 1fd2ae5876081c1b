/*
 * Declares the uploader count report: one list of rows computed from a map of report parameters,
 * failing with GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.report.entities.IRUploaderCountReport;
import java.util.List;
import java.util.Map;

/**
 * Methods of IRUploaderCountReportDAOImpl.
 */
public interface IRUploaderCountReportDAO {

	List<IRUploaderCountReport> getIRUploaderCountReport(Map<String, Object> params) throws GRDatabaseException;
}
