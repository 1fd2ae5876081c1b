/*
 * Stores and queries per-user flags on versioned entities, each flag keyed by entity type, entity
 * id and user id. The entity type is the class's simple name, so classes that share a simple name
 * share flags. Attaching saves a new flag row and detaching loads the single matching row and
 * deletes it. The two retrieval methods return distinct flagged ids, with or without a user
 * filter, and the two isVersionEntityFlagged overloads test existence by count. Null arguments
 * make Validate.notNull throw NullPointerException before any database work.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.ver.entities.VersionEntityFlag;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * T only types the Class argument. Rows store its simple name, so queries never see the class
 * itself.
 */
public class VersionEntityFlagDAOImpl<T> extends GenericDAOImpl implements VersionEntityFlagDAO<T> {

	private static final long serialVersionUID = 1L;
    private static Logger log = Logger.getLogger(VersionEntityFlagDAOImpl.class);
    
	/**
	 * Always builds a fresh flag object with flag set to true and hands it to saveOrUpdate. No
	 * lookup for an existing row is made first.
	 */
	@Override
	public void attachFlagToVersionEntity(Class<T> classType, String entityId, String userId) throws GRDatabaseException, GREntityNotFoundException {
		log.debug("Entering attachFlagToVersionEntity()");
		Validate.notNull(classType, "class Type is Null.");
		Validate.notNull(entityId, "Entity Id is Null.");
		Validate.notNull(userId, "User Id is Null.");
		VersionEntityFlag versionEntityFlag =  new VersionEntityFlag();
		versionEntityFlag.setEntityId(entityId);
		versionEntityFlag.setEntityType(classType.getSimpleName());
		versionEntityFlag.setUserId(userId);
		versionEntityFlag.setFlag(true);
		saveOrUpdate(versionEntityFlag);
		log.debug("Exiting attachFlagToVersionEntity()");
	}

	@Override
	public void detachFlagFromVersionEntity(Class<T> classType, String entityId, String userId) throws GRDatabaseException, GREntityNotFoundException {
		log.debug("Entering detachFlagFromVersionEntity()");
		Validate.notNull(classType, "class Type is Null.");
		Validate.notNull(entityId, "Entity Id is Null.");
		Validate.notNull(userId, "User Id is Null.");
		// HQL over the entity's mapped properties. The three named parameters are bound in the
		// order listed in the arrays below.
		String queryString = "from VersionEntityFlag where entityType = :entityType and entityId = :entityId and userId = :userId";
		VersionEntityFlag versionEntityFlag =  (VersionEntityFlag) findUniqueByNamedParam(queryString,new String[] { "entityType", "entityId", "userId" },
				new Object[] { classType.getSimpleName(), entityId, userId });
		// If no row matches, this throws NullPointerException with the formatted message and
		// nothing is deleted.
		Validate.notNull(versionEntityFlag,String.format("Could not find an VersionEntityFlag corresponding to the class type : [%s] , entityId : [%s] and userId : [%s]",classType.getSimpleName(), entityId, userId));
		delete(versionEntityFlag);
		log.debug("Exiting detachFlagFromVersionEntity()");
	}

	/**
	 * Flags of one user only. The result is an empty set, never null, when nothing matches.
	 */
	@Override
	public Set<String> getAllAttachedFlaggedVersionEntity(Class<T> classType, String userId) {
		log.debug("Entering getAllAttachedFlaggedVersionEntity()");
		Validate.notNull(userId, "User Id is Null.");
		Validate.notNull(classType, "class Type is Null.");
		Criteria criteria = getCurrentSession().createCriteria(VersionEntityFlag.class);
		criteria.add(Restrictions.eq("entityType", classType.getSimpleName()));
        criteria.add(Restrictions.eq("userId", userId));
        // The distinct projection on entityId makes the criteria list contain id strings rather
        // than flag entities.
        criteria.setProjection(Projections.distinct(Projections.property("entityId")));
        List<String> entityIds = criteria.list();
        Set<String> entities = new HashSet<String>();
        if (entityIds != null && !entityIds.isEmpty()) {
           for (String entityId : entityIds) {
               entities.add(entityId);
           }
        }
        log.debug("Exiting getAllAttachedFlaggedVersionEntity()");
		return entities;
	}

	/**
	 * Same as the overload above, but across all users, so an id flagged by several users appears
	 * once.
	 */
	@Override
	public Set<String> getAllAttachedFlaggedVersionEntity(Class<T> classType) {
		log.debug("Entering getAllAttachedFlaggedVersionEntity()");
		Validate.notNull(classType, "class Type is Null.");
		Criteria criteria = getCurrentSession().createCriteria(VersionEntityFlag.class);
		criteria.add(Restrictions.eq("entityType", classType.getSimpleName()));
        criteria.setProjection(Projections.distinct(Projections.property("entityId")));
        List<String> entityIds = criteria.list();
        Set<String> entities = new HashSet<String>();
        if (entityIds != null && !entityIds.isEmpty()) {
           for (String entityId : entityIds) {
              entities.add(entityId);
          }
       }
       log.debug("Exiting getAllAttachedFlaggedVersionEntity()");
       return entities;
	}

	/**
	 * True if any user has flagged this entity, i.e. a count of at least one.
	 */
	@Override
	public boolean isVersionEntityFlagged(Class<T> classType, String entityId) throws HibernateException, GRDatabaseException {
		log.debug("Entering isVersionEntityFlagged()");
		Validate.notNull(classType, "class Type is Null.");
		Validate.notNull(entityId, "Entity Id is Null.");
		boolean flag = false;
		Criterion criton1 = Restrictions.eq("entityType", classType.getSimpleName());
		Criterion criton2 = Restrictions.eq("entityId", entityId);
		// The empty map supplies no named parameters; filtering comes only from the two criteria.
		int count = getCount(VersionEntityFlag.class,new HashMap<String, Object>(), criton1, criton2);
		if (count > 0) {
		   flag = true;
		}
		log.debug("Exiting isVersionEntityFlagged()");
        return flag;
	}
	
	/**
	 * Adds the user criterion, so only this user's flag makes the result true.
	 */
	@Override
	public boolean isVersionEntityFlagged(Class<T> classType, String entityId, String userId) throws HibernateException, GRDatabaseException {
		log.debug("Entering isVersionEntityFlagged()");
		Validate.notNull(classType, "class Type is Null.");
		Validate.notNull(entityId, "Entity Id is Null.");
		Validate.notNull(userId, "User Id is Null.");
		boolean flag = false;
		Criterion criton1 = Restrictions.eq("entityType", classType.getSimpleName());
		Criterion criton2 = Restrictions.eq("entityId", entityId);
		Criterion criton3 = Restrictions.eq("userId", userId);
		int count = getCount(VersionEntityFlag.class,new HashMap<String, Object>(), criton1, criton2, criton3);
		if (count > 0) {
		   flag = true;
		}
		log.debug("Exiting isVersionEntityFlagged()");
        return flag;
	}
}
