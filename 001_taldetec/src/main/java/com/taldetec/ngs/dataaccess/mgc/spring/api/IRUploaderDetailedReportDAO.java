/*
 * Declares the detailed uploader report in two forms, between a start and an end date or from a
 * parameter map. Both fail with GRDatabaseException, and the generic entity queries come through
 * GenericDAO.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.report.entities.IRUploaderDetailedReport;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Methods of IRUploaderDetailedReportDAOImpl.
 */
public interface IRUploaderDetailedReportDAO extends GenericDAO {

	List<IRUploaderDetailedReport> getIRUploaderDetailedReport(Date startDate, Date endDate) throws GRDatabaseException;

	List<IRUploaderDetailedReport> getIRUploaderDetailedReport(Map<String, Object> params) throws GRDatabaseException;
}
