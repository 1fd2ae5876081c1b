/*
 * Declares the user count report from a report parameter map; the service test expects one row per
 * period, with or without a territory criterion.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.mgc.report.entities.UserCountReport;
import java.util.List;
import java.util.Map;

/**
 * Methods of UserCountReportDAOImpl.
 */
public interface UserCountReportDAO {

	List<UserCountReport> getUserCountReport(Map<String, Object> params) throws GRDatabaseException;
}
