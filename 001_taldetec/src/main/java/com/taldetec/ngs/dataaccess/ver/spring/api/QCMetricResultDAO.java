package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.QCMetricResult;

import java.util.List;
import java.util.Map;

public interface QCMetricResultDAO extends GenericDAO {
	/**
	 * The unscoped list declares no checked exceptions, unlike the organization and version
	 * overload.
	 */
	List<QCMetricResult> getQCMetricResultList(
			Map<String, Object> filterCriteria);

	/**
	 * version here is a String, while the other DAOs in this package pass a Version object.
	 */
	QCMetricResult getQCMetricResultByMetricName(String name,
			String organization, String version) throws GRDatabaseException,
			GREntityNotFoundException;
	
	/**
	 * Same lookup, keyed by the QCMetric id instead of its name.
	 */
	QCMetricResult getQCMetricResultByMetricId(String qcMetricId,
			String organization, String version)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieve all the QCMetricResults for the current user's organization.
	 * @param organization
	 * @param version
	 * @return
	 */
	List<QCMetricResult> getQCMetricResultList(String organization, String version)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Saves the given QCMetricResults for the organization.
	 * @param qcMetricResults
	 * @param organization
	 * @param userId
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 */
	void saveQCMetricResult(List<QCMetricResult> qcMetricResults,String organization,String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException;
}
