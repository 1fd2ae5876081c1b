package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;

import java.util.Set;

import org.hibernate.HibernateException;

/**
 * Provides unified interface to flag any instances of <T>.
 * 
 * @param <T>
 *            The entity class to be flagged.
 */
public interface VersionEntityFlagDAO<T> extends GenericDAO {
	
	/**
	 * Updates the version entity to be flagged (from unflagged). Note the
	 * version entity must already be persistent entity.
	 * 
	 * @param obj
	 *            The version entity class.
	 * @param entityId
	 *            The id of the version entity being updated.
	 * @param flag
	 *            The flag to attach.
	 * @throws GREntityNotFoundException
	 */
	void attachFlagToVersionEntity(Class<T> obj, String entityId, String flag) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Updates the version entity to be not flagged (from flagged). Note the
	 * version entity must already be persistent entity.
	 * 
	 * @param obj
	 *            The version entity class.
	 * @param entityId
	 *            The id of the version entity being updated.
	 * @param flag
	 *            The flag to detach.
	 * @throws GREntityNotFoundException
	 */
	void detachFlagFromVersionEntity(Class<T> obj, String entityId, String flag) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Query database for version entities that are flagged with specified flag
	 * as a collection of entity id strings.
	 * 
	 * @return The flagged entity ids.
	 */
	Set<String> getAllAttachedFlaggedVersionEntity(Class<T> obj,String flag) ;
	
	/**
	 * Query database for version entities that are flagged with default flag
	 * as a collection of entity id strings.
	 * 
	 * @return The flagged entity ids.
	 */
	Set<String> getAllAttachedFlaggedVersionEntity(Class<T> obj) ;

	/**
	 * Checks whether the specified version entity is flagged or not.
	 * 
	 * @param obj
	 *            The version entity class.
	 * @param entityId
	 *            The id of the version entity being checked.
	 * @return True if and only if the version entity is flagged,
	 *         otherwise false.
	 * @throws GRDatabaseException
	 * @throws HibernateException
	 */
	boolean isVersionEntityFlagged(Class<T> obj,String entityId) throws HibernateException, GRDatabaseException;
	
	/**
	 * Checks whether the specified version entity is flagged with the specified
	 * flag or not.
	 * 
	 * @param obj
	 *            The version entity class.
	 * @param entityId
	 *            The id of the version entity being checked.
	 * @param flag
	 *            The flag to check.
	 * @return True if and only if the version entity is flagged with the flag,
	 *         otherwise false.
	 * @throws GRDatabaseException 
	 */
	boolean isVersionEntityFlagged(Class<T> obj,String entityId, String flag) throws HibernateException, GRDatabaseException;
	
}
