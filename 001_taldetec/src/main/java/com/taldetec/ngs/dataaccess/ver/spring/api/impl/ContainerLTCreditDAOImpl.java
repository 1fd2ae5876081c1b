/*
 * Hibernate-backed data access for ContainerLTCredit records, which tie a container to an LT
 * credit transaction. A save only reaches saveOrUpdate when the record, its transaction and its
 * container are all present and both linked ids are set. Lookups go through the inherited
 * GenericDAOImpl helpers (by id, by a property map, or by Criterion filters on container id and
 * type) or through a Criteria query on the current session. The two single-result lookups wrap
 * HibernateException in GRDatabaseException and turn a null result into GREntityNotFoundException,
 * while the list lookups return what the inherited getList gives back.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;

public class ContainerLTCreditDAOImpl extends GenericDAOImpl implements
		ContainerLTCreditDAO {
	
	private static final long serialVersionUID = 939180438732602229L;
	private static final Logger LOGGER = Logger.getLogger(ContainerLTCreditDAOImpl.class);
	
	@Override
	public void saveContainerLTCredit(ContainerLTCredit containerLTCredit) throws GRDatabaseException {
		// Each check throws NullPointerException from Validate before saveOrUpdate runs, so a
		// credit whose transaction or container is absent, or whose linked id is still null, is
		// never written.
		Validate.notNull(containerLTCredit, "containerLTCredit is null");
		Validate.notNull(containerLTCredit.getLtCreditTransaction(), "containerLTCredit.getLtCreditTransaction() is null");
		Validate.notNull(containerLTCredit.getLtCreditTransaction().getId(), "containerLTCredit.getLtCreditTransaction().getId() is null");
		Validate.notNull(containerLTCredit.getContainer(), "containerLTCredit.getContainer() is null");
		Validate.notNull(containerLTCredit.getContainer().getId(), "containerLTCredit.getContainer().getId() is null");
		saveOrUpdate(containerLTCredit);	
	}
	
	@Override
	public ContainerLTCredit getContainerLTCreditById(String id)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(id);
		
		LOGGER.info("getContainerLTCreditById for id = " + id);
		
		ContainerLTCredit containerLTCredit = null;
		
		try {
			// A HibernateException from the lookup is logged and rethrown as GRDatabaseException,
			// so callers deal with the DAO's own exception type rather than Hibernate's.
			containerLTCredit = (ContainerLTCredit) super.getById(
					ContainerLTCredit.class, id);
		} catch (HibernateException e) {
			LOGGER.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		}

		// A null result is reported as GREntityNotFoundException carrying the entity name and the
		// requested id, so this method never returns null.
		if (containerLTCredit == null) {
			throw new GREntityNotFoundException("ContainerLTCredit", id);
		}
		
		return containerLTCredit;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<ContainerLTCredit> getContainerLTCreditList(
			Map<String, Object> param) throws GRDatabaseException {
		
		Validate.notNull(param);
		
		LOGGER.info("getContainerLTCreditList for param = " + param);
		
		return super.getList(ContainerLTCredit.class, param);
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<ContainerLTCredit> getContainerLTCreditByContainerId(
			String containerId) throws GRDatabaseException {
		Validate.notNull(containerId);
		
		LOGGER.info("getContainerLTCreditByContainerId for containerId = " + containerId);
		
		// The property path container.id filters on the id of the associated container; the
		// property map passed alongside is empty, so the condition is carried by the criterion.
		Criterion criton = Restrictions.eq("container.id", containerId);
				
		return super.getList(ContainerLTCredit.class, new HashMap<String, Object>(), criton);
	}
	
	
	@Override
	public ContainerLTCredit getContainerLTCreditByLtCreditTransId(String ltCreditTransactionId)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(ltCreditTransactionId);
		
		LOGGER.info("getContainerLTCreditByLtCreditTransId for ltCreditTransectionId = " + ltCreditTransactionId);
		
		ContainerLTCredit containerLTCredit = null;
		
		try {
			// Builds a Criteria query on the current session that matches records by the id of the
			// associated LT credit transaction.
			Criteria crit = this.getCurrentSession().createCriteria(ContainerLTCredit.class);
			crit.add(Restrictions.eq("ltCreditTransaction.id",
					ltCreditTransactionId));
				@SuppressWarnings("unchecked")
				List<ContainerLTCredit> ltCreditsList = (List<ContainerLTCredit>)crit.list();
				// Spring's uniqueResult returns null for an empty list, which becomes
				// GREntityNotFoundException below, and throws
				// IncorrectResultSizeDataAccessException when more than one distinct record
				// matches; that exception is not a HibernateException and is not caught here.
				containerLTCredit = (ContainerLTCredit)DataAccessUtils.uniqueResult(ltCreditsList);
		} catch (HibernateException e) {
			LOGGER.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		}

		if (containerLTCredit == null) {
			throw new GREntityNotFoundException("ContainerLTCredit", ltCreditTransactionId);
		}
		
		return containerLTCredit;
	}
	
	
	@SuppressWarnings("unchecked")
	@Override
	public List<ContainerLTCredit> getContainerLTCreditByContainerId(
			String containerId, String containerCreditTransactionType) throws GRDatabaseException  {
		Validate.notNull(containerId);
		Validate.notNull(containerCreditTransactionType);

		
		LOGGER.info("getContainerLTCreditByContainerId for containerId = " + containerId + 
				" and containerCreditTransactionType = " + containerCreditTransactionType);
		
		
		// Two criteria, one on the container id and one on the type property, are handed to
		// getList together in an array with an empty property map.
		Criterion criton1 = Restrictions.eq("container.id", containerId);
		Criterion criton2 = Restrictions.eq("type", containerCreditTransactionType);
		
		Criterion[] critons = new Criterion[2];
		critons[0] = criton1;
		critons[1] = criton2;
				
		return super.getList(ContainerLTCredit.class, new HashMap<String, Object>(), critons);
	}

}
