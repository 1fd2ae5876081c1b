/*
 * Declares the detailed sample count report, taken between a start and an end date or from a
 * report parameter map; both forms fail with GRDatabaseException.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.report.entities.SampleCountDetailReport;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Methods of SampleCountDetailReportDAOImpl.
 */
public interface SampleCountDetailReportDAO {

	List<SampleCountDetailReport> getSampleCountDetailReport(Date startDate, Date endDate) throws GRDatabaseException;

	List<SampleCountDetailReport> getSampleCountDetailReport(Map<String, Object> params) throws GRDatabaseException;
}
