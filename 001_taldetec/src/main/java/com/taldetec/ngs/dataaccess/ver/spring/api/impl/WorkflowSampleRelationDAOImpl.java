/*
 * Offers lookups of workflow sample relation records through the generic DAO base class. Callers
 * can list records by parameters and criteria, fetch one by relation name for a given version, or
 * fetch one by id. The single-record methods reject a null key with NullPointerException, and each
 * method logs entry and exit at info level.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowSampleRelationDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;

/**
 *
 *WorkflowSampleRelationDAO to handle DAO calls for {@link GRWorkflowSampleRelation}
 */
public class WorkflowSampleRelationDAOImpl extends GenericDAOImpl
	implements WorkflowSampleRelationDAO{
	private static Logger log = Logger.getLogger(WorkflowSampleRelationDAOImpl.class);
	
	@Override
	public List<GRWorkflowSampleRelation> getWorkflowSampleRelations(Map<String, Object> parameters, Criterion... criterion){
		log.info("Entering getWorkflowSampleRelations");
		log.info("Exiting getWorkflowSampleRelations");
		return getList(GRWorkflowSampleRelation.class, parameters, criterion);
	}

	@Override
	public GRWorkflowSampleRelation getWorkflowSampleRelationByRelation(
			String relation, Version appVersion)
			throws GRDatabaseException, GREntityNotFoundException {
		log.info("Entering getWorkflowSampleRelationByRelation");
		Validate.notNull(relation, "Relation String is null.");
		log.info("Exiting getWorkflowSampleRelationByRelation");
		// Looks up by the "relation" property within appVersion, using the base class's name
		// lookup that skips the status check.
		return getEntityByNameExcludingStatusCheck(GRWorkflowSampleRelation.class, relation, "relation", appVersion);
	}

	@Override
	public GRWorkflowSampleRelation getWorkflowSampleRelationeById(String id)
			throws GRDatabaseException, GREntityNotFoundException {
		log.info("Entering getWorkflowSampleRelationeById");
		Validate.notNull(id, "Id is null.");
		log.info("Exiting getWorkflowSampleRelationeById");
		// Id lookup through the base class; a null id has already been rejected above.
		return getById(GRWorkflowSampleRelation.class, id);
	}

}
