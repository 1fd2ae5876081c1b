package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.audit.AuditData;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.envers.query.criteria.AuditCriterion;

/**
 * The Interface AuditDataManager.
 *
 * @param <T> the generic type
 */
public interface AuditDataManager<T> {

	/**
	 * Gets the entity at previous revision.
	 *
	 * @param clazz the clazz
	 * @param id the id
	 * @param revision the revision
	 * @return the entity at previous revision
	 * @throws GRAuditException the GR audit exception
	 */
	T getEntityAtPreviousRevision(Class<T> clazz, Serializable id, int revision) throws GRAuditException;

	/**
	 * Gets the current revision number.
	 *
	 * @param clazz the clazz
	 * @return the current revision number
	 * @throws GRAuditException the GR audit exception
	 */
	Integer getCurrentRevisionNumber(Class<T> clazz) throws GRAuditException;

	/**
	 * Gets the revisions by user.
	 *
	 * @param clazz the clazz
	 * @param userName the user name
	 * @return the revisions by user
	 * @throws GRAuditException the GR audit exception
	 */
	List<T> getRevisionsByUser(Class<T> clazz, String userName) throws GRAuditException;

	/**
	 * Gets the revisions by user.
	 *
	 * @param clazz the clazz
	 * @param userName the user name
	 * @param fromRevision the from revision
	 * @param toRevision the to revision
	 * @return the revisions by user
	 * @throws GRAuditException the GR audit exception
	 */
	List<T> getRevisionsByUser(Class<T> clazz, String userName, Integer fromRevision, Integer toRevision) throws GRAuditException;

	/**
	 * Gets the entity history.
	 *
	 * @param clazz the clazz
	 * @param userName the user name
	 * @return the entity history
	 * @throws GRAuditException the GR audit exception
	 */
	Map<Integer, AuditData<T>> getEntityHistory(Class<T> clazz, String userName) throws GRAuditException;

	/**
	 * Gets the entity history.
	 *
	 * @param clazz the clazz
	 * @param userName the user name
	 * @param fromRevision the from revision
	 * @param toRevision the to revision
	 * @return the entity history
	 * @throws GRAuditException the GR audit exception
	 */
	Map<Integer, AuditData<T>> getEntityHistory(Class<T> clazz, String userName, Integer fromRevision, Integer toRevision) throws GRAuditException;

	/**
	 * Gets the entity history.
	 *
	 * @param clazz the clazz
	 * @param id the id
	 * @param fromRevision the from revision
	 * @param toRevision the to revision
	 * @return the entity history
	 * @throws GRAuditException the GR audit exception
	 */
	Map<Integer, AuditData<T>> getEntityHistory(Class<T> clazz, Serializable id, Integer fromRevision, Integer toRevision) throws GRAuditException;

	/**
	 * Gets the entity history.
	 *
	 * @param clazz the clazz
	 * @param id the id
	 * @return the entity history
	 * @throws GRAuditException the GR audit exception
	 */
	Map<Integer, AuditData<T>> getEntityHistory(Class<T> clazz, Serializable id) throws GRAuditException;

	/**
	 * Gets the entity history.
	 *
	 * @param clazz the clazz
	 * @param id the id
	 * @param userName the user name
	 * @return the entity history
	 * @throws GRAuditException the GR audit exception
	 */
	Map<Integer, AuditData<T>> getEntityHistory(Class<T> clazz, Serializable id, String userName) throws GRAuditException;

	/**
	 * Gets the entity history.
	 *
	 * @param clazz the clazz
	 * @param id the id
	 * @param userName the user name
	 * @param fromRevision the from revision
	 * @param toRevision the to revision
	 * @return the entity history
	 * @throws GRAuditException the GR audit exception
	 */
	Map<Integer, AuditData<T>> getEntityHistory(Class<T> clazz, Serializable id, String userName, Integer fromRevision, Integer toRevision) throws GRAuditException;

	/**
	 * Gets the entity at revision.
	 *
	 * @param clazz the clazz
	 * @param id the id
	 * @param revision the revision
	 * @return the entity at revision
	 * @throws GRAuditException the GR audit exception
	 */
	T getEntityAtRevision(Class<T> clazz, Serializable id, Integer revision) throws GRAuditException;

	/**
	 * Gets the entities for condition.
	 *
	 * @param clazz the clazz
	 * @param map the map
	 * @return the entities for condition
	 * @throws GRAuditException the GR audit exception
	 */
	List<T> getEntitiesForCondition(Class<T> clazz, Map<String, Object> map) throws GRAuditException;

	/**
	 * Gets the entities for condition.
	 *
	 * @param clazz the clazz
	 * @param id the id
	 * @param map the map
	 * @return the entities for condition
	 * @throws GRAuditException the GR audit exception
	 */
	List<T> getEntitiesForCondition(Class<T> clazz, Serializable id, Map<String, Object> map) throws GRAuditException;

	/**
	 * Gets the history.
	 *
	 * @param clazz the clazz
	 * @param fromRevision the from revision
	 * @param toRevision the to revision
	 * @param auditCriteria the audit criteria
	 * @return the history
	 * @throws GRAuditException the GR audit exception
	 */
	List<?> getHistory(Class<T> clazz, Integer fromRevision, Integer toRevision, AuditCriterion... auditCriteria) throws GRAuditException;

	/**
	 * Genrate audit data.
	 *
	 * @param list the list
	 * @return the list
	 */
	List<AuditData<?>> genrateAuditData(List<?> list);

	/**
	 * Gets the entity at previous revision.
	 *
	 * @param clazz the clazz
	 * @param id the id
	 * @param revision the revision
	 * @param propertyName the property name
	 * @param propertyValue the property value
	 * @return the entity at previous revision
	 * @throws GRAuditException the GR audit exception
	 */
	T getEntityAtPreviousRevision(Class<T> clazz, Serializable id, int revision,
			String propertyName, Object propertyValue) throws GRAuditException;

}
