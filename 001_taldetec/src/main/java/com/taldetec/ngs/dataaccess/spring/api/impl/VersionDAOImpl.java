/*
 * Looks up Version entities by name, id, status and ordering, using GenericDAOImpl helpers and
 * Hibernate Criteria on the current session. The versionOrder property ranks versions.
 * getDisplayOrder reports the highest value, the highest active one is the latest active version,
 * and versions ranked below an organization's default count as older. That last lookup needs a
 * SystemPreferenceDAO injected through the setter beforehand.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;

/**
 * Implementation to handle Version 
 */
public class VersionDAOImpl extends GenericDAOImpl implements VersionDAO {
	/**
	 * Set by setter injection and used only by getOlderVersionForOrganization; calling that method
	 * before injection fails with NullPointerException.
	 */
	private SystemPreferenceDAO systemPreferenceDAO = null;
	private static Logger logger = Logger.getLogger(VersionDAOImpl.class);
	
	public void setSystemPreferenceDAO(SystemPreferenceDAO systemPreferenceDAO) {
		this.systemPreferenceDAO = systemPreferenceDAO;
	}

	@Override
	public List<Version> getVersions(Map<String, Object> parameters, Criterion...criterion) {
		 return this.getList(Version.class, parameters, criterion);
	}

	
	/**
	 * @param versionName
	 *            The name of the version to be retrieve
	 * @return
	 *          Version Object
	 */
	@Override
	public Version getVersionByName(String versionName) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(versionName,"Version Name is null.");
		// The third argument names the entity property that the given value is matched against.
		return getEntityByName(Version.class, versionName, "versionName");
	}

	
	@Override
	public Version getVersionById(String id) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(id,"Id is null.");
		return getById(Version.class, id);
	}

	@Override
	public List<Version> getActiveVersion() throws HibernateException, GRDatabaseException {
		String queryString ="from Version where status = :status";
		// Every version whose status equals the ACTIVE constant's value is returned, so the list
		// may hold several versions or none.
		return findByNamedParam(queryString, "status", Constants.VersionStatus.ACTIVE.getValue());
	}


	@Override
	public List<Version> getActiveVersionForIR12() throws HibernateException, GRDatabaseException {
		String queryString ="from Version where status = :status and versionName != :versionName";
		// Names and values pair up by array position: status binds to the ACTIVE value and
		// versionName to the IRMGC value, which the != condition excludes.
		return findByNamedParam(queryString, new String[]{"status","versionName"}, new String[]{Constants.VersionStatus.ACTIVE.getValue(), Constants.VersionNumber.IRMGC.getValue()});
	}
	
	@Override
	public List<Version> getOlderVersionForOrganization(String organizationId) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(organizationId);
		// The default version's order is the cut-off and the comparison is strict, so with a
		// default of order 3 only versions of order 1 and 2 come back, whatever their status.
		Version version = systemPreferenceDAO.getOrganizationDefaultVersion(organizationId);
		String queryString ="from Version where versionOrder < :versionOrder";
		return findByNamedParam(queryString, "versionOrder", version.getVersionOrder());
	}
	
	
	/**
	 * Returns the biggest versionOrder in the Version table, or 0 if there is none
	 */
	@Override
	public int getDisplayOrder() {
		logger.debug("Entering getDisplayOrder");
		int versionOrder = 0;
		try {
			
			Criteria crit = getCurrentSession().createCriteria(Version.class);
	        crit.setProjection(Projections.max("versionOrder"));
	        // max over an empty table yields one null row, which uniqueResult returns as null, so
	        // versionOrder stays 0; the result is read as Number because its class follows the
	        // mapped property type.
	        Number max = (Number) DataAccessUtils.uniqueResult(crit.list());
	       
	        if (max != null) {
	        	versionOrder =  max.intValue();	
	        }
		} catch (HibernateException e) {
			// A HibernateException is logged and passed on to the caller.
			logger.error(e.getMessage(), e);
			throw e;
		}
		logger.debug("Exiting getDisplayOrder");
		return versionOrder;
	}

	
	@Override
	public Version getLatestActiveVersion() throws GRDatabaseException,GREntityNotFoundException {
		Version version = null;

		Criteria crit = getCurrentSession().createCriteria(Version.class);   
		crit.add(Restrictions.eq("status", Constants.VersionStatus.ACTIVE.getValue()));
		// Sorting descending and keeping one row makes uniqueResult return the active version with
		// the highest order; equal orders leave the pick to the database.
		crit.addOrder(Order.desc("versionOrder"));
		crit.setMaxResults(1);
		Object obj = crit.uniqueResult();
        if(obj != null){
        	version = (Version)obj;
        	return version;
        } else {
			throw new GREntityNotFoundException("No active version available");
		}
	}
}
