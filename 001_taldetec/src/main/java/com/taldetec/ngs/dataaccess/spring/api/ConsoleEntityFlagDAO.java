/*
 * Attaches, detaches and queries flags on entities of any class, identified by class and id. Each
 * query also comes in a form that narrows it to one organization id.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;

import java.util.Set;

import org.hibernate.HibernateException;

public interface ConsoleEntityFlagDAO<T> extends GenericDAO{

	/**
	 * The overload without orgId returns flagged entities regardless of organization.
	 */
	Set<T> getAllAttachedFlaggedConsoleEntity(Class<T> entityClass, String orgId);

	Set<T> getAllAttachedFlaggedConsoleEntity(Class<T> entityClass);

	/**
	 * Declares HibernateException alongside GRDatabaseException.
	 */
	boolean isConsoleEntityFlagged(Class<T> entityClass, String entityId) throws HibernateException, GRDatabaseException;

	boolean isConsoleEntityFlagged(Class<T> entityClass, String entityId, String orgId) throws HibernateException, GRDatabaseException;

	/**
	 * Attach and detach both require an organization id, whereas the queries may omit it.
	 */
	void attachFlagToConsoleEntity(Class<T> entityClass, String entityId, String orgId) throws GRDatabaseException, GREntityNotFoundException;

	void detachFlagFromConsoleEntity(Class<T> entityClass, String entityId, String orgId) throws GRDatabaseException, GREntityNotFoundException;

}
