/*
 * Declares two reads: the per-period analysis count report, built from a map of report parameters,
 * and the device or chip ids a user may see, chosen by the isDeviceId flag.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.report.entities.AdminAnalysisCountReport;
import java.util.List;
import java.util.Map;

/**
 * Methods of AdminAnalysisCountReportDAOImpl.
 */
public interface AdminAnalysisCountReportDAO {

	List<AdminAnalysisCountReport> getAdminAnalysisCountReport(Map<String, Object> params) throws GRDatabaseException;

	List<AdminAnalysisCountReport> getAccessibleDeviceOrChipIds(String userId, boolean isDeviceId, boolean... interalOrg) throws GRDatabaseException;
}
