/*
 * Reads AnalysisReport entities by delegating to the inherited GenericDAOImpl helpers: a list
 * filtered by a property map, a single lookup by id, and a count of all reports. The list and id
 * lookups reject null arguments up front with Validate.notNull, which throws NullPointerException
 * before any query runs.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisReportDAO;
import com.taldetec.ngs.ver.entities.AnalysisReport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnalysisReportDAOImpl extends GenericDAOImpl implements
		AnalysisReportDAO {
	private static final long serialVersionUID = 1L;

	private static Log LOGGER = LogFactory.getLog(AnalysisReportDAOImpl.class);

	@Override
	public List<AnalysisReport> getAnalysisReportList(
			Map<String, Object> propertyMap) {
		// The map must be non-null, but an empty map is passed to getList as is.
		Validate.notNull(propertyMap);
		return getList(AnalysisReport.class, propertyMap);
	}

	@Override
	public AnalysisReport getAnalysisReportById(String analysisReportId)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(analysisReportId, "AnalysisReport Id is null");
		return getById(AnalysisReport.class, analysisReportId);
	}

	@Override
	public int getTotalAnalysisReportCounts() throws GRDatabaseException {
		// The count query gets an empty property map, so this method adds no filter.
		int count = 0;
		try {
			count = getCount(AnalysisReport.class, new HashMap<String, Object>());
		} catch (Exception e) {
			LOGGER
			.error("Exception while trying to get total report count", e);
			throw new GRDatabaseException(e);
		}
		return count;
	}
	
	
}
