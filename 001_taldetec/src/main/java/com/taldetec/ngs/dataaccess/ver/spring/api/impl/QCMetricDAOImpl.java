/*
 * Read-only access to QCMetric records through the inherited GenericDAOImpl helpers: a list
 * filtered by a property map, a single metric by id, and a count taken with the same kind of
 * property map.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCMetricDAO;
import com.taldetec.ngs.ver.entities.QCMetric;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QCMetricDAOImpl extends GenericDAOImpl implements QCMetricDAO{

	private static final long serialVersionUID = 1L;
	private static final Log LOGGER = LogFactory.getLog(QCProtocolDAOImpl.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public List<QCMetric> getQCMetricsList(Map<String, Object> propertyMap)
			throws GRDatabaseException, GREntityNotFoundException {
		return getList(QCMetric.class, propertyMap);
		
	}

	@Override
	public QCMetric getQCMetricById(String metricId)
			throws GRDatabaseException, GREntityNotFoundException {
		return (QCMetric)getById(QCMetric.class, metricId);
	}
		
	@Override
	public int getTotalQCMetricsCount(Map<String, Object> propertyMap) throws GRDatabaseException {
		int count = 0;
		// Any exception from getCount, checked or unchecked, is logged and wrapped in
		// GRDatabaseException, so a failed count never comes back as the initial 0.
		try{
			count = getCount(QCMetric.class, propertyMap);
		}catch(Exception exc){
			LOGGER.error("Exception while trying to get qc metrics count", exc);
			throw new GRDatabaseException(exc);
		}
		return count;
	}

}
