package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.ConsoleEntityFlagDAO;
import com.taldetec.ngs.mgc.entities.ConsoleEntityFlag;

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
 *	The implementation of ConsoleEntityFlagDAO interface
 */

public class ConsoleEntityFlagDAOImpl<T>extends GenericDAOImpl implements ConsoleEntityFlagDAO<T>
{

	private static final long serialVersionUID = 1L;	
	
	private static Logger log =	Logger.getLogger(ConsoleEntityFlagDAOImpl.class);	
	
	
	/**
	 * Attaches the Flag to the console Entity
	 *
	 * @param classType - Type of the Entity 
	 * @param entityId - The entity identifier
	 * @param userId - The user identifier who attached the flag to the console entity
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	public void attachFlagToConsoleEntity(Class<T> classType, String entityId,String userId) throws GRDatabaseException, GREntityNotFoundException {
		
		log.debug("Entering attachFlagToConsoleEntity()");
			
		Validate.notNull(classType,	"class Type is Null.");
		Validate.notNull(entityId, "Entity Id is Null.");
		Validate.notNull(userId, "User Id is Null.");
		
		
		// A new row is built only when this user has not already flagged the entity; the list
		// queries project distinct entity ids because several users may flag the same entity.
		if (isConsoleEntityFlagged(classType, entityId, userId)) {
			log.debug("Exiting attachFlagToConsoleEntity()");
			return;
		}
		ConsoleEntityFlag consoleEntityFlag = new ConsoleEntityFlag();
		consoleEntityFlag.setEntityId(entityId);
		// Rows are keyed by the simple class name, so every lookup below must use getSimpleName()
		// too; two classes with the same simple name in different packages share the same flags.
		consoleEntityFlag.setEntityType(classType.getSimpleName());
		consoleEntityFlag.setUserId(userId);
		// Nothing in this class reads the flag value: lookups only test whether a row exists, and
		// detaching deletes the row rather than setting this to false.
		consoleEntityFlag.setFlag(true);
		
		// Save the consoleEntityFlag in the Table
		saveOrUpdate(consoleEntityFlag);
						
		log.debug("Exiting attachFlagToConsoleEntity()");
		
	}
	
	/**
	 * Detaches the Flag to the console Entity
	 * @param classType - Type of the Entity
	 * @param entityId - The entity identifier
	 * @param userId - The user identifier who detached the flag from the console entity
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	
	@Override
	public void detachFlagFromConsoleEntity(Class<T> classType, String entityId,	String userId) throws GRDatabaseException, GREntityNotFoundException {
		
		log.debug("Entering detachFlagFromConsoleEntity()");
			
		Validate.notNull(classType,	"class Type is Null.");
		Validate.notNull(entityId, "Entity Id is Null.");
		Validate.notNull(userId, "User Id is Null.");
		
			
		String queryString = "from ConsoleEntityFlag where entityType = :entityType and entityId = :entityId and userId = :userId";
		String[] paramNames = { "entityType","entityId", "userId" };
		Object[] values = { classType.getSimpleName(), entityId, userId };
		ConsoleEntityFlag consoleEntityFlag = (ConsoleEntityFlag) findUniqueByNamedParam(queryString, paramNames, values);
		
		// Validate.notNull throws NullPointerException, so a missing flag reaches the caller as
		// that exception with this message, not as GREntityNotFoundException.
		Validate.notNull(consoleEntityFlag,
				String.format("Could not find an ConsoleEntityFlag corresponding to the class type : [%s] , entityId : [%s] and userId : [%s]",classType.getSimpleName(),entityId, userId));
			
		// Delete the consoleEntityFlag from the Table	
		delete(consoleEntityFlag);
	
		
		log.debug("Exiting detachFlagFromConsoleEntity()");
		
	}

	/**
	 * Get all attached flagged console entity i.e. all Entities flagged by the given user
	 * @param classType - Type of the Entity
	 * @param userId - User Id who wants to get the flagged entities
	 * @return - Set of flagged Entities
	 */
	@Override
	public Set<T> getAllAttachedFlaggedConsoleEntity(Class<T> classType, String userId) {
		
		log.debug("Entering getAllAttachedFlaggedConsoleEntity()");
		
		Validate.notNull(userId, "User Id is Null.");
		Validate.notNull(classType, "class Type is Null.");
		
		
		Criteria criteria  = getCurrentSession().createCriteria(ConsoleEntityFlag.class);
		criteria.add(Restrictions.eq("entityType", classType.getSimpleName()));
		criteria.add(Restrictions.eq("userId", userId));
		// Distinct ensures an entity flagged more than once still appears once in the id list.
		criteria.setProjection(Projections.distinct(Projections.property("entityId")));
		
		List<String> entityIds = (List<String>)criteria.list();
		
			
		Set<T> entities = new HashSet<T>();
		
		// With no flagged ids, the second query is skipped and an empty set is returned, so an
		// empty IN list is never built.
		if(entityIds != null && !entityIds.isEmpty())
		{
			// The stored entityId values are matched against the target entity's "id" property, so
			// T must have an "id" property that holds these same strings.
			Criterion criton1 = Restrictions.in("id", entityIds);		
			entities  = new HashSet<T>( getList(classType,new HashMap<String,Object>(),criton1));
		}
		
		log.debug("Exiting getAllAttachedFlaggedConsoleEntity()");
		
		
		return entities;
	}
	
	
	/**
	 * Get all attached flagged console entity i.e. all flagged Entities
	 * @param classType - Type of the Entity
	 * @return - Set of flagged Entities
	 */
	@Override
	public Set<T> getAllAttachedFlaggedConsoleEntity(Class<T> classType) {
		
		log.debug("Entering getAllAttachedFlaggedConsoleEntity()");
		
		Validate.notNull(classType, "class Type is Null.");
		
		Criteria criteria  = getCurrentSession().createCriteria(ConsoleEntityFlag.class);
		// There is no user restriction here, so an entity flagged by any user is returned.
		criteria.add(Restrictions.eq("entityType", classType.getSimpleName()));
		
		criteria.setProjection(Projections.distinct(Projections.property("entityId")));
		
		List<String> entityIds = (List<String>)criteria.list();
		
			
		Set<T> entities = new HashSet<T>();
		
		if(entityIds != null && !entityIds.isEmpty())
		{
			Criterion criton1 = Restrictions.in("id", entityIds);		
			entities  = new HashSet<T>( getList(classType,new HashMap<String,Object>(),criton1));
		}
		
		log.debug("Exiting getAllAttachedFlaggedConsoleEntity()");
		
		
		return entities;
	}

	
	/**
	 * Check whether the Entity got flagged (attached flag) previously 
	 * @param classType - Type of the entity  
	 * @param entityId - Identifier of the entity 
	 * @return - true/false
	 * @throws HibernateException
	 * @throws GRDatabaseException
	 */
	@Override
	public boolean isConsoleEntityFlagged(Class<T> classType, String entityId) throws HibernateException, GRDatabaseException	{
	
		log.debug("Entering isConsoleEntityFlagged()");
			
		Validate.notNull(classType, "class Type is Null.");
		Validate.notNull(entityId, "Entity Id is Null.");
		
		boolean flag = false;
		// Check whether the Entity is previously flagged (attached) 
		Criterion criton1 = Restrictions.eq("entityType", classType.getSimpleName());
		Criterion criton2 = Restrictions.eq("entityId", entityId);
			
		// Counts flags from all users, so this returns true if anyone has flagged the entity.
		int count = getCount(ConsoleEntityFlag.class,new HashMap<>(),criton1,criton2); 
		
		if( count > 0 )
		{
			flag = true;
		}
		
		log.debug("Exiting isConsoleEntityFlagged()");
		
			
		return flag;

	}
	
	/**
	 * Check whether the Entity got flagged (attached flag) previously 
	 * @param classType - Type of the entity  
	 * @param entityId - Identifier of the entity
	 * @param userId - user Identifier who attached flag to the entity  
	 * @return - true/false
	 * @throws HibernateException
	 * @throws GRDatabaseException
	 */
	@Override
	public boolean isConsoleEntityFlagged(Class<T> classType, String entityId, String userId) throws HibernateException, GRDatabaseException	{
	
		log.debug("Entering isConsoleEntityFlagged()");
			
		Validate.notNull(classType,	"class Type is Null.");
		Validate.notNull(entityId, "Entity Id is Null.");
		Validate.notNull(userId, "User Id is Null.");
		
		boolean flag = false;
		// Check whether the Entity is previously flagged (attached) 
		Criterion criton1 = Restrictions.eq("entityType", classType.getSimpleName());
		Criterion criton2 = Restrictions.eq("entityId", entityId);
		Criterion criton3 = Restrictions.eq("userId", userId);
		
		// Unlike the two-argument overload, only flags attached by this user count.
		int count = getCount(ConsoleEntityFlag.class,new HashMap<>(),criton1,criton2,criton3); 
		
		if( count > 0 )
		{
			flag = true;
		}
		
		log.debug("Exiting isConsoleEntityFlagged()");
		
			
		return flag;

	}

}
