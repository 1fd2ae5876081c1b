/*
 * Reads and writes QCMetricResult records, each attached to an analysis and a specimen. Single
 * lookups run HQL with named parameters scoped by analysis id and specimen id, matching either the
 * result name or the metric id; a null result becomes GREntityNotFoundException and a
 * HibernateException becomes GRDatabaseException. The list lookups return either the inherited
 * getList output for a property map or an HQL result that is replaced by an empty list when null.
 * Saving loads the analysis through the injected AnalysisDAO, so setAnalysisDAO must have been
 * called before saveQCMetricResult.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCMetricResultDAO;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.QCMetricResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;

/**
 * QC Metric Result DAO
 */
public class QCMetricResultDAOImpl extends GenericDAOImpl implements
		QCMetricResultDAO {

	private static final long serialVersionUID = 1L;
	
	private static final Log LOGGER = LogFactory.getLog(QCMetricResultDAOImpl.class);
	
	/**
	 * Set through setAnalysisDAO; saveQCMetricResult uses it to load the analysis that every saved
	 * result is attached to.
	 */
	private AnalysisDAO analysisDAO;
	private SpecimenDAO specimenDAO;
	
	public void setSpecimenDAO(SpecimenDAO specimenDAO) {
		this.specimenDAO = specimenDAO;
	}
	
	public void setAnalysisDAO(AnalysisDAO analysisDAO) {
		this.analysisDAO = analysisDAO;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<QCMetricResult> getQCMetricResultList(
			Map<String, Object> propertyMap) {
		Validate.notNull(propertyMap);
		return getList(QCMetricResult.class, propertyMap);
	}

	@Override
	public QCMetricResult getQCMetricResultByMetricName(String analysisId,String specimenId,String qcMetricResultName) throws GRDatabaseException, GREntityNotFoundException {
		// All three values must be non-null; Validate throws NullPointerException before any query
		// runs.
		Validate.notNull(qcMetricResultName,"QCMetricResult name is null");
		Validate.notNull(analysisId, "analysis id is null");
		Validate.notNull(specimenId, "specimen id is null");
		
		QCMetricResult qcMetricResult = null;

		try {
			String query = "from QCMetricResult where name = :qcMetricResultName and analysis.id = :analysisId and specimen.id = :specimenId";
			
			String[] paramNames = new String[]{"qcMetricResultName", "analysisId", "specimenId"};
			// The values are listed in the same order as the names in paramNames: the result name,
			// then the analysis id, then the specimen id.
			Object[] values = new Object[]{qcMetricResultName, analysisId, specimenId};
			qcMetricResult = (QCMetricResult) findUniqueByNamedParam(query, paramNames, values);
		} catch (HibernateException exc) {
			LOGGER.error("Exception while trying to get qc metric result by name", exc);
			throw new GRDatabaseException(exc);
		}
		
		if (qcMetricResult == null) {
			// The message names only the result name, not the analysis or specimen that scoped the
			// search.
			throw new GREntityNotFoundException(String.format("QCMetricResult by the name \'%s\' not found", qcMetricResultName));
		}
		
		return qcMetricResult;
	}

	@Override
	public QCMetricResult getQCMetricResultByMetricId(String analysisId,
			String specimenId,String qcMetricId) throws GRDatabaseException,
			GREntityNotFoundException {
		Validate.notNull(qcMetricId, "qcMetricId is null");
		Validate.notNull(analysisId, "analysisId is null");
		Validate.notNull(specimenId, "specimenId is null");
		
		QCMetricResult qcMetricResult = null;

		try {
			// Matches on the result's metricId property rather than its own id, within the given
			// analysis and specimen.
			String query = "from QCMetricResult where metricId=:metricId and analysis.id=:analysisId and specimen.id=:specimenId";
			
			qcMetricResult = (QCMetricResult) findUniqueByNamedParam(query, 
					new String[] { "metricId", "analysisId", "specimenId" }, 
					new Object[] { qcMetricId, analysisId, specimenId });
		} catch (HibernateException exc) {
			LOGGER.error("Exception while trying to get qc metric result by id", exc);
			throw new GRDatabaseException(exc);
		}
		
		if (qcMetricResult == null) {
			// The message carries the analysis id and the metric id, for example [A1,M7] for
			// analysis A1 and metric M7.
			throw new GREntityNotFoundException(String.format("QCMetricResult for analysisId,metricId [%s,%s] not found", analysisId, qcMetricId));
		}
		
		return qcMetricResult;
	}

    /* (non-Javadoc)
     * @see com.taldetec.ngs.dataaccess.ver.spring.api.QCMetricResultDAO#getQCMetricResultList(java.lang.String, java.lang.String)
     */
    @SuppressWarnings("unchecked")
	@Override
    public List<QCMetricResult> getQCMetricResultList(String analysisId,String specimenId) throws GRDatabaseException, GREntityNotFoundException {

        Validate.notNull(analysisId, "analysisId is null");
        Validate.notNull(specimenId, "specimenId is null");

        List<QCMetricResult> qcMetricResults = null;
        try {
            String query = "from QCMetricResult where analysis.id=:analysisId and specimen=:specimenId";


            qcMetricResults = this.<QCMetricResult>findByNamedParam(query,
                    new String[] { "analysisId", "specimenId" }, new Object[] { analysisId, specimenId });

        } catch (HibernateException exc) {
            LOGGER.error("Exception while trying to get qc metric result list", exc);
            throw new GRDatabaseException(exc);
        }
        // A null from the query is replaced by an empty list, so callers can iterate the result
        // without a null check.
        return (qcMetricResults == null) ? new ArrayList<QCMetricResult>() : qcMetricResults;
    }
    
	@Override
	public void saveQCMetricResult(List<QCMetricResult> qcMetricResults, String forAnalysisId, String forSpecimenId) throws GRDatabaseException, GRUniqueConstraintViolationException {
		Validate.notNull(forAnalysisId, "analysisId is null");
		Validate.notNull(forSpecimenId, "specimenId is null");
		// An empty list passes this check; the analysis is still looked up, but nothing is saved.
		Validate.notNull(qcMetricResults,"qcMetricResults list is null");
		
		try {
			// The analysis is loaded once before the loop and shared by every result; if
			// getAnalysisById throws GREntityNotFoundException, it is wrapped in
			// GRDatabaseException and the loop never runs, so no result is saved.
			Analysis analysis = this.analysisDAO.getAnalysisById(forAnalysisId);
			for(QCMetricResult qcMetricResult:qcMetricResults){
				qcMetricResult.setAnalysis(analysis);
				qcMetricResult.setSpecimen(forSpecimenId);
				// Results are saved one at a time, so a HibernateException partway through
				// surfaces as GRDatabaseException after the earlier results in the list have
				// already been passed to saveOrUpdate.
				saveOrUpdate(qcMetricResult);
			}
		} catch (HibernateException exc) {
			throw new GRDatabaseException(exc);
		} catch (GREntityNotFoundException e) {
			throw new GRDatabaseException(e);
		}
	}
}
