/*
 * Reads and writes IRUploader records through the inherited generic DAO helpers, adding
 * null-argument checks and entry and exit logging. Lookups go by id, by organization id through a
 * parameter map, by the sessionTrackingNumber property, or by a caller-supplied map plus extra
 * criteria. Only the save path catches HibernateException and rethrows it as GRDatabaseException;
 * the read methods let it propagate unchanged. The class keeps no state beyond its logger, so its
 * methods need no set call order.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.IRUploaderDAO;
import com.taldetec.ngs.mgc.entities.IRUploader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;

/**
 * The Class IRUploaderDAOImpl.
 */
@SuppressWarnings("unchecked")
public class IRUploaderDAOImpl extends GenericDAOImpl implements IRUploaderDAO {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The Constant log. */
	private static final Logger log = Logger.getLogger(IRUploaderDAOImpl.class);
	
	
	@Override
	public List<IRUploader> getIRUploaderList(Map<String, Object> parameters, Criterion... criterion) {
		
		log.info("Entering getIRUploaderList");
		log.info("Exiting getIRUploaderList");
		return getList(IRUploader.class, parameters, criterion);
	}

	@Override
	public void saveOrUpdateIRUploader(IRUploader irUploader) throws GRDatabaseException {
		log.info("Entering saveOrUpdate");
		
		// Validate.notNull throws NullPointerException with this message, so a null argument fails
		// here before saveOrUpdate is reached.
		Validate.notNull(irUploader, "IRUploader is Null");
		try {
			saveOrUpdate(irUploader);		
		} catch (HibernateException e) {
			log.error(e.getMessage(), e);
			// The HibernateException is passed in as the cause, so callers catching the declared
			// GRDatabaseException still get the underlying database error.
			throw new GRDatabaseException(e);		
		}	
		log.info("Exiting saveOrUpdate");
		
	}

	@Override
	public IRUploader getIRUploaderById(String irUploaderId) throws GRDatabaseException, GREntityNotFoundException {
		
		log.info("Entering getIRUploaderById");
		
		Validate.notNull(irUploaderId, "IRUploader Id is Null");
		
		log.info("Exiting getIRUploaderById");
		return getById(IRUploader.class, irUploaderId);
	}

	@Override
	public Set<IRUploader> getIRUploaderByOrganizationId(String organizationId) {
		log.info("Entering getIRUploaderByOrganizationId");
		
		Validate.notNull(organizationId, "organizationId is Null");
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The map key names the entity property, so only uploaders whose organizationId equals the
		// argument are matched.
		parameters.put("organizationId", organizationId);
		
		
		List<IRUploader> irUploadersList =  getList(IRUploader.class, parameters);
		
		log.info("Exiting getIRUploaderByOrganizationId");
		
		// Copying into a HashSet drops the list order and collapses entries that are equal under
		// IRUploader's equals and hashCode.
		return new HashSet<IRUploader>(irUploadersList);
	}

	@Override
	public IRUploader getIRUploaderBySessionTrackingNo(String sessionTrackingNo) throws GRDatabaseException, GREntityNotFoundException {
		log.info("Entering getIRUploaderBySessionTrackingNo");
		Validate.notNull(sessionTrackingNo, "sessionTrackingNo is Null");		
		log.info("Exiting getIRUploaderBySessionTrackingNo");
		
		return getEntityByName(IRUploader.class, sessionTrackingNo, "sessionTrackingNumber");
	}

}
