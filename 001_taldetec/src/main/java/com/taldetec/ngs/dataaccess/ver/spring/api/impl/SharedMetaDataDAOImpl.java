/*
 * Stores and looks up SharedMetaData records, each linking a shared entity (its class's simple
 * name, its id and an optional clone id) to a shared-with email. Saves and deletes go through the
 * inherited saveOrUpdate and delete. Every query is a Hibernate Criteria on the current session,
 * and all of the class-scoped ones filter entityName by classType.getSimpleName(). A record is
 * therefore only found again if it was stamped with the same simple name. isEntityShared builds on
 * getSharedMetaByEntityId, and the two id-set methods reduce matching records to distinct ids.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO;
import com.taldetec.ngs.ver.entities.SharedMetaData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * T only types the Class arguments. Queries use nothing but the class's simple name, so two
 * classes with the same simple name in different packages read and write the same records.
 */
public class SharedMetaDataDAOImpl<T> extends GenericDAOImpl implements SharedMetaDataDAO<T> {

    private static final long       serialVersionUID = 1L;
    private static Logger           logger           = Logger.getLogger(SharedMetaDataDAOImpl.class);

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#saveOrUpdateSharedMetaData(com.taldetec.ngs.ver.entities.SharedMetaData)
    **/
    @Override
    public void saveOrUpdateSharedMetaData(SharedMetaData sharedMetaData) throws GRDatabaseException {
        // Validate.notNull throws a NullPointerException with this message. This overload saves
        // the record as it is and sets neither entityId nor entityName, so the caller must fill
        // both for the class-scoped queries below to find it.
        Validate.notNull(sharedMetaData, "SharedMetaData is Null.");
        saveOrUpdate(sharedMetaData);
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#saveOrUpdateSharedMetaData(java.lang.Class, java.lang.String, com.taldetec.ngs.ver.entities.SharedMetaData)
    **/
    @Override
    public void saveOrUpdateSharedMetaData(Class<T> classType, String entityId, SharedMetaData sharedMetaData) throws GRDatabaseException {
        Validate.notNull(sharedMetaData, "SharedMetaData is Null.");
        Validate.notNull(entityId, "Entity Id is Null.");
        Validate.notNull(classType, "class Type is Null.");

        // Stamps the owning entity, overwriting any values already on the record; for example a
        // class named Report and id "42" store entityName "Report" and entityId "42".
        sharedMetaData.setEntityId(entityId);
        sharedMetaData.setEntityName(classType.getSimpleName());

        saveOrUpdate(sharedMetaData);
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#getSharedMetaDataById(java.lang.String)
    **/
    @Override
    public SharedMetaData getSharedMetaDataById(String sharedMetaDataId) throws GRDatabaseException, GREntityNotFoundException {
        Validate.notNull(sharedMetaDataId, "SharedMetaData Id is Null.");

        return getById(SharedMetaData.class, sharedMetaDataId);
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#getSharedMetaDataList(java.util.Map)
    **/
    @Override
    public List<SharedMetaData> getSharedMetaDataList(Map<String, Object> propertyMap) {
        // A null map fails here with a NullPointerException instead of inside the inherited
        // getList. The map is passed on unchanged.
        Validate.notNull(propertyMap);
        return getList(SharedMetaData.class, propertyMap);
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#getSharedMetaDataList(java.lang.Class, java.lang.String)
    **/
    @SuppressWarnings("unchecked")
    @Override
    public List<SharedMetaData> getSharedMetaDataList(Class<T> classType, String entityId) {
        Validate.notNull(entityId, "Entity Id is Null.");
        Validate.notNull(classType, "class Type is Null.");

        Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
        criteria.add(Restrictions.eq("entityName", classType.getSimpleName()));

        // Matches a record whether the id is the original entity's or its clone's, giving
        // entityName = name AND (entityId = id OR cloneEntityId = id).
        Criterion[] crits = new Criterion[] { Restrictions.eq("entityId", entityId), Restrictions.eq("cloneEntityId", entityId) };
        criteria.add(Restrictions.or(crits));

        return criteria.list();
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#getSharedMetaByEntityId(java.lang.Class, java.lang.String)
    **/
    @SuppressWarnings("unchecked")
    @Override
    public List<SharedMetaData> getSharedMetaByEntityId(Class<T> classType, String entityId) {
        Validate.notNull(entityId, "Entity Id is Null.");
        Validate.notNull(classType, "class Type is Null.");

        Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
        criteria.add(Restrictions.eq("entityName", classType.getSimpleName()));
        // Only the original id is matched here; a record whose clone id equals entityId is not
        // returned.
        criteria.add(Restrictions.eq("entityId", entityId));

        return criteria.list();
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#getSharedMetaByCloneEntityId(java.lang.Class, java.lang.String)
    **/
    @SuppressWarnings("unchecked")
    @Override
    public List<SharedMetaData> getSharedMetaByCloneEntityId(Class<T> classType, String cloneEntityId) {
        Validate.notNull(cloneEntityId, "Clone Entity Id is Null.");
        Validate.notNull(classType, "class Type is Null.");

        Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
        criteria.add(Restrictions.eq("entityName", classType.getSimpleName()));
        // The counterpart of getSharedMetaByEntityId: it matches on the clone side only.
        criteria.add(Restrictions.eq("cloneEntityId", cloneEntityId));

        return criteria.list();
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#getSharedMetaByEmail(java.lang.Class, java.lang.String)
    **/
    @SuppressWarnings("unchecked")
    @Override
    public List<SharedMetaData> getSharedMetaByEmail(Class<T> classType, String email) {
        Validate.notNull(email, "email is Null.");
        Validate.notNull(classType, "class Type is Null.");

        Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
        criteria.add(Restrictions.eq("entityName", classType.getSimpleName()));
        // Returns all records of this class shared with the exact email value, whatever their
        // entity or clone id.
        criteria.add(Restrictions.eq("sharedWithEmail", email));

        return criteria.list();
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#isEntityShared(java.lang.Class, java.lang.String)
    **/
    @Override
    public boolean isEntityShared(Class<T> classType, String entityId) {
        Validate.notNull(entityId, "Entity Id is Null.");
        Validate.notNull(classType, "class Type is Null.");

        boolean flag = false;

        // Only entityId is consulted, so an id that appears solely as a cloneEntityId gives false.
        List<SharedMetaData> sharedMetaDatas = getSharedMetaByEntityId(classType, entityId);
        if (sharedMetaDatas != null && !sharedMetaDatas.isEmpty()) {
            flag = true;
        }

        return flag;
    }

    /** (non-Javadoc)
    * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#unSharedEntity(java.lang.Class, java.lang.String, java.lang.String)
    **/
    @Override
    public void unSharedEntity(Class<T> classType, String entityId, String userEmail) throws GRDatabaseException {
        Validate.notNull(entityId, "Entity Id is Null.");
        Validate.notNull(classType, "class Type is Null.");
        Validate.notNull(userEmail, "userEmail is Null.");

        // A record is removed only when the class name, the original entity id and the recipient
        // email all match; a clone id equal to entityId is not considered.
        Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
        criteria.add(Restrictions.eq("entityName", classType.getSimpleName()));
        criteria.add(Restrictions.eq("entityId", entityId));
        criteria.add(Restrictions.eq("sharedWithEmail", userEmail));

        @SuppressWarnings("unchecked")
        List<SharedMetaData> sharedMetaDatas = criteria.list();
        // No match is a no-op. Each match is deleted one at a time through the inherited delete.
        if (sharedMetaDatas != null && !sharedMetaDatas.isEmpty()) {
            for (SharedMetaData sharedMetaData : sharedMetaDatas) {
                delete(sharedMetaData);
            }
        }
    }

    @Override
    public void deleteSharedEntity(Class<T> classType, String clonedEntityId) throws GRDatabaseException {
        Validate.notNull(clonedEntityId, "Entity Id is Null.");
        Validate.notNull(classType, "class Type is Null.");

        // Removes every share of the given clone for this class, whatever the recipient email.
        Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
        criteria.add(Restrictions.eq("entityName", classType.getSimpleName()));
        criteria.add(Restrictions.eq("cloneEntityId", clonedEntityId));
        @SuppressWarnings("unchecked")
        List<SharedMetaData> sharedMetaDatas = criteria.list();
        if (sharedMetaDatas != null && !sharedMetaDatas.isEmpty()) {
            for (SharedMetaData sharedMetaData : sharedMetaDatas) {
                delete(sharedMetaData);
            }
        }

    }

	
	/**
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#getSharedEntityIds(java.lang.Class)
	 */
	@Override
	public Set<String> getSharedEntityIds(Class<T> classType) {
        Validate.notNull(classType, "class Type is Null.");
        // Ids are gathered in a list and turned into a HashSet at the end to drop duplicates. For
        // example, records (A, clone B) and (A, no clone) yield {A, B}.
        List<String> list = new ArrayList<String>();
        Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
        criteria.add(Restrictions.eq("entityName", classType.getSimpleName()));
        @SuppressWarnings("unchecked")
        List<SharedMetaData> sharedMetaDatas = criteria.list();
        if (sharedMetaDatas != null && !sharedMetaDatas.isEmpty()) {
            for (SharedMetaData sharedMetaData : sharedMetaDatas) {
            	list.add(sharedMetaData.getEntityId());
            	// A clone id is added only when present, while the entity id is always added.
            	if(sharedMetaData.getCloneEntityId()!= null){
            		list.add(sharedMetaData.getCloneEntityId());
            	}
            }
        }
        return new HashSet<String>(list);
	}
	
	
	
	
	
	/**
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.SharedMetaDataDAO#getSharedEntityIdsByEmail(java.lang.Class, java.lang.String)
	 */
	@Override
	public Set<String> getSharedEntityIdsByEmail(Class<T> classType, String email) {
        Validate.notNull(classType, "class Type is Null.");
        // Unlike the method above, only clone ids are collected. A matching record without a clone
        // adds nothing, and the result has no order.
        List<String> list = new ArrayList<String>();
        Criteria criteria = getCurrentSession().createCriteria(SharedMetaData.class);
        criteria.add(Restrictions.eq("entityName", classType.getSimpleName()));
        // The email is not validated here; it goes straight into the equality filter.
        criteria.add(Restrictions.eq("sharedWithEmail", email));
        
        @SuppressWarnings("unchecked")
        List<SharedMetaData> sharedMetaDatas = criteria.list();
        if (sharedMetaDatas != null && !sharedMetaDatas.isEmpty()) {
            for (SharedMetaData sharedMetaData : sharedMetaDatas) {
            	if(sharedMetaData.getCloneEntityId()!= null){
            		list.add(sharedMetaData.getCloneEntityId());
            	}
            }
        }
        return new HashSet<String>(list);
	}

}
