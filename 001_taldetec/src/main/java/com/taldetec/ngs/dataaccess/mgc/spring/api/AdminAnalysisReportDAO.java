/*
 * Declares the detailed analysis report, taken between two dates or from a parameter map; the
 * service test expects two rows for its container's two analyses, and none for a year without
 * analyses.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.report.entities.AdminAnalysisDetailedReport;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Methods of AdminAnalysisReportDAOImpl.
 */
public interface AdminAnalysisReportDAO extends GenericDAO {

	List<AdminAnalysisDetailedReport> getDetailedAnalysisReport(Date startDate, Date endDate) throws GRDatabaseException;

	List<AdminAnalysisDetailedReport> getDetailedAnalysisReport(Map<String, Object> params) throws GRDatabaseException;
}
