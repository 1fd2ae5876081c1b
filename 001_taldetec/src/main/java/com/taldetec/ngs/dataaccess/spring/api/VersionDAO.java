package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;

/**
 * getVersions takes the criteria map plus optional Criterion restrictions; with none passed, the
 * varargs array is empty. It declares no checked exception, but a HibernateException, being
 * unchecked, can still escape it. getActiveVersion returns a List despite its singular name.
 * Callers sort by displayOrder for selection order rather than relying on list position.
 */
public interface VersionDAO extends GenericDAO {

	/**
	 * Method returns all versions for specified criteria
	 * 
	 * @param criteria
	 * @param restrictions
	 * @return
	 */
	List<Version> getVersions(Map<String, Object> criteria, Criterion... restrictions);

	/**
	 * Method returns a specified Version
	 * @param name
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException 
	 */
	Version getVersionByName(String name) throws GRDatabaseException, GREntityNotFoundException;
	
	/**
	 * 
	 * @param versionId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Version getVersionById(String versionId) throws GRDatabaseException, GREntityNotFoundException;
	
	/**
	 * Get active version. To get selection order use displayOrder field
	 * @return
	 * @throws HibernateException
	 * @throws GRDatabaseException
	 */
	List<Version> getActiveVersion()throws HibernateException, GRDatabaseException;
	
	/**
	 * Get active version for product line like "IR7_IR12"
	 * @return
	 * @throws HibernateException
	 * @throws GRDatabaseException
	 */
	List<Version> getActiveVersionForIR12()throws HibernateException, GRDatabaseException;

	/**
	 * Get Older version for provided organization id
	 * @param organizationId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	List<Version> getOlderVersionForOrganization(String organizationId) throws GRDatabaseException, GREntityNotFoundException;
	
	/**
	 * Method returns for sorting by order
	 * @return
	 */
	int getDisplayOrder();

	/**
	 * Method returns most recent version for active versions
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Version getLatestActiveVersion() throws GRDatabaseException, GREntityNotFoundException;

	
}
