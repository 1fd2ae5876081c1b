/*
 * Offers lookups of workflow application type records through the generic DAO base class. Callers
 * can list records by parameters and criteria, fetch one by application type name for a given
 * version, or fetch one by id. The single-record methods reject a null key with
 * NullPointerException before any query runs.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;

/**
 *
 * WorkflowApplicationTypeDAO to handle DAO calls for {@link GRWorkflowApplicationType}
 */
public class WorkflowApplicationTypeDAOImpl extends GenericDAOImpl 
	implements WorkflowApplicationTypeDAO{
	
	private static Logger log = Logger.getLogger(WorkflowApplicationTypeDAOImpl.class);

	/**
	 * Passes the parameter map and criteria straight to the generic list query for this entity
	 * class.
	 */
	@Override
	public List<GRWorkflowApplicationType> getWorkflowApplicationTypes(Map<String, Object> parameters, Criterion... criterion){
		return getList(GRWorkflowApplicationType.class, parameters, criterion);
	}

	@Override
	public GRWorkflowApplicationType getWorkflowApplicationTypeByApplicationType(
			String applicationType, Version appVersion)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(applicationType, "applicationType is null.");
		// Matches the given name against the "applicationType" property, scoped to appVersion,
		// through the base class's name lookup that skips the status check.
		return getEntityByNameExcludingStatusCheck(GRWorkflowApplicationType.class, applicationType, "applicationType", appVersion);
	}

	@Override
	public GRWorkflowApplicationType getWorkflowApplicationTypeById(String id)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(id, "Id is null.");
		// Id lookup through the base class; a null id is rejected just above.
		return getById(GRWorkflowApplicationType.class, id);
	}

}
