package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.QCMetric;

import java.util.List;
import java.util.Map;

/**
 * Covers reads only: a filtered list, a lookup by id, and a count over the same filterCriteria
 * map. QCMetric creation is declared on QCProtocolDAO as saveQCMetric.
 */
public interface QCMetricDAO extends GenericDAO {

	/**
	 * Retrieves the list of QCMetrics based on the parameters specified in the
	 * filterCriteria.
	 * 
	 * @param filterCriteria
	 * @return List<QCMetric>
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	List<QCMetric> getQCMetricsList(Map<String, Object> filterCriteria)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieves the detailed version of a QC Metric based on it's ID.
	 * 
	 * @param QCMetricId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	QCMetric getQCMetricById(String QCMetricId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Retrieves the total count of QCMetrics matching the filterCriteria.
	 * 
	 * @param filterCriteria
	 * @return
	 * @throws GRDatabaseException
	 */
	int getTotalQCMetricsCount(Map<String, Object> filterCriteria)
			throws GRDatabaseException;

}
