/*
 * Stores and reads per-organization system preferences through the Hibernate helpers inherited
 * from GenericDAOImpl. Before any query or save, it uses the injected UserGroupDAO to resolve a
 * user group id to its organization group. Saves rewrite the preference's organizationId to that
 * group's id, call saveOrUpdate, and turn Hibernate failures into GR exceptions. The flag readers
 * and the default-version reader all go through getUserGroupSystemPreference, so they share its
 * group lookup and its not-found rule. setUserGroupDAO must be called before any method that
 * resolves groups.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.SystemPreference;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.exception.ConstraintViolationException;

public class SystemPreferenceDAOImpl extends GenericDAOImpl implements
		SystemPreferenceDAO {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(SystemPreferenceDAOImpl.class);

	private UserGroupDAO userGroupDAO;
	
	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}
	
	public void saveSystemPreference(SystemPreference systemPreference) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException {
		
		
		Validate.notNull(systemPreference, "SystemPreference is null");
		
		try {
			
			// The incoming id may belong to a user group; it is replaced on the passed object
			// itself by its organization group's id, so the caller sees the change.
			String userGroupId = systemPreference.getOrganizationId();
			UserGroup userGroup = userGroupDAO.getOrganizationGroupForUserGroup(userGroupId);
			systemPreference.setOrganizationId(userGroup.getId());
			
			saveOrUpdate(systemPreference);
		} catch (ConstraintViolationException e) {
			// SQLSTATE 23505 is the standard code for a unique-key violation; it is reported as
			// GRUniqueConstraintViolationException without logging.
			if (e.getSQLState().equals("23505")) {
				throw new GRUniqueConstraintViolationException();
			} else {
				logger.error(e.getMessage(), e);
				// Any other constraint violation leaves the method as GRDatabaseException.
				throw new GRDatabaseException(e);
			}
		} catch (HibernateException e) {
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		}
	}

	public void saveSystemPreference(List<SystemPreference> systemPreferences)
			throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException {

		Validate.notNull(systemPreferences, "SystemPreferences list is null");
		
		try {
			
			// Each preference is resolved and saved in list order, and the first failure ends the
			// loop, so later entries never reach saveOrUpdate. An empty list does nothing.
			for (SystemPreference systemPreference : systemPreferences) {
				String userGroupId = systemPreference.getOrganizationId();
				UserGroup userGroup = userGroupDAO.getOrganizationGroupForUserGroup(userGroupId);
				systemPreference.setOrganizationId(userGroup.getId());
				saveOrUpdate(systemPreference);
			}	

		} catch (ConstraintViolationException e) {
			if (e.getSQLState().equals("23505")) {
				throw new GRUniqueConstraintViolationException();
			} else {
				logger.error(e.getMessage(), e);
				throw new GRDatabaseException(e);
			}
		} catch (HibernateException e) {
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		}
		
	}

	public boolean isStrictEnforced(String organizationId) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(organizationId, "organizationId is null");
		
		boolean strictEnforced = false;
		SystemPreference sysPref = getUserGroupSystemPreference(organizationId);
		// A null flag on the stored preference counts as false, but a missing preference raises
		// GREntityNotFoundException instead of returning false.
		strictEnforced = (sysPref.getStrictEnforced() == null ? false : sysPref.getStrictEnforced());
		return strictEnforced;
	}
	
	public boolean isKnowledgeModuleEnabled(String organizationId) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(organizationId, "organizationId is null");
		
		boolean strictEnforced = false;
		SystemPreference sysPref = getUserGroupSystemPreference(organizationId);
		strictEnforced = (sysPref.isKnowledgeModuleEnabled() == null ? false : sysPref.isKnowledgeModuleEnabled());
		return strictEnforced;	
		
	}

	public boolean isESignatureEnabled(String organizationId) throws GRDatabaseException, GREntityNotFoundException {
	
		Validate.notNull(organizationId, "userGroupId is null");
		
		boolean eSignature = false;
		SystemPreference sysPref = getUserGroupSystemPreference(organizationId);
		eSignature = (sysPref.getEnableESignature() == null ? false : sysPref.getEnableESignature());
		return eSignature;
	}

	public SystemPreference getUserGroupSystemPreference(String organizationId) throws GREntityNotFoundException, GRDatabaseException {
		Validate.notNull(organizationId, "organizationId is null");
		
		SystemPreference systemPreference = null;
		
		// This call sits outside the try, so exceptions from the group lookup reach the caller
		// unwrapped; only the query's HibernateException becomes GRDatabaseException.
		UserGroup userGroup = userGroupDAO.getOrganizationGroupForUserGroup(organizationId);
		
		try {
			String queryStr = "from SystemPreference where organizationId = :userGroupId";
			
			systemPreference = (SystemPreference) findUniqueByNamedParam(queryStr, "userGroupId", userGroup.getId());
			
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
		
		// A null query result is turned into GREntityNotFoundException, so callers never receive
		// null from this method.
		if (systemPreference == null) {
			throw new GREntityNotFoundException();
		} 
		
		return systemPreference;
	}

	public SystemPreference getSystemPreference(String systemPreferenceId) throws GREntityNotFoundException, GRDatabaseException {
		Validate.notNull(systemPreferenceId, "userGroupId is null");
		
		SystemPreference systemPreference = null;
		
		try {
			String query = "from SystemPreference where id = :systemPreferenceId";
			
			systemPreference = (SystemPreference) findUniqueByNamedParam(query, "systemPreferenceId", systemPreferenceId);
			
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
		
		if (systemPreference == null) {
			throw new GREntityNotFoundException();
		} 

		return systemPreference;		
	}

	@Override
	public void addSystemPreferenceForEAOrganization() throws GRDatabaseException{
		try {
			// The select of organization ids that already have preferences is handed to the group
			// DAO. Each id it returns gets a new preference built from two false values and that
			// id, and all of them are saved through the list overload.
			List<String> usergroupIds = userGroupDAO.getEAOrganizationsId("SELECT organizationId FROM SystemPreference");
			if(usergroupIds != null && !usergroupIds.isEmpty()){
				List<SystemPreference> sysPrefLI = new ArrayList<SystemPreference>();
				for(String userGroupId:usergroupIds){
					SystemPreference sysPref = new SystemPreference(false, false, userGroupId);
					sysPrefLI.add(sysPref);
				}
				this.saveSystemPreference(sysPrefLI);
			}


		} catch (Exception e) {
			throw new GRDatabaseException(e);
		}

	}
	/**
	 * The null check on organizationId happens in getUserGroupSystemPreference; whatever
	 * getDefaultVersion holds, including null, is returned.
	 */
	public Version getOrganizationDefaultVersion(String organizationId) throws GRDatabaseException, GREntityNotFoundException {
		  SystemPreference systemPreference = getUserGroupSystemPreference(organizationId);
		  return systemPreference.getDefaultVersion();
	}


}
