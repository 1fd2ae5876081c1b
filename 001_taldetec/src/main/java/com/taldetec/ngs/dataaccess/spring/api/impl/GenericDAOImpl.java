/*
 * Hibernate data access that every repository goes through: each method works on the session the
 * factory binds to the current context, so sessionFactory must be set before any call. Writes hand
 * entities to that session, and most failures pass through convert into a GRDatabaseException;
 * saveOrUpdate and update fall back to merge when the session reports a conflict. Reads are built
 * three ways: Criteria queries built from caller maps (getList, getCount via getCriteriaFromMap
 * and getAliasedKey, which records each created alias in a shared map so a path is joined once),
 * HQL with named parameters (the findBy methods), and HQL strings assembled from name,
 * organization, folder and version filters. getList, getCount and getCriteriaFromMap remove the
 * keys they consume from the caller's map, so that map must be mutable. entityInUse runs native
 * SQL over a reference view to count rows that point at an entity.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.exception.HibernateExceptionConverter;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.dataaccess.spring.reflection.util.ReflectionUtil;
import com.taldetec.ngs.dataaccess.spring.util.Search;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Container;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.LockAcquisitionException;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.orm.hibernate4.HibernateSystemException;

/**
 * GenericDAOImpl is the concrete implementation of the generic repository data
 * access object.
 * 
 * This class provides access to the low level session operations
 */
public class GenericDAOImpl implements GenericDAO {
	
	
	private static Logger logger = Logger.getLogger(GenericDAOImpl.class);
	
	/**
	 * spring session factory
	 */
	protected SessionFactory sessionFactory;

	/**
	 * Set the session factory
	 * 
	 * @param sessionFactory
	 */
	public void setSessionFactory(SessionFactory sessionFactory) {

		// Must be called before any other method, since every session access dereferences this
		// field.
		this.sessionFactory = sessionFactory;
	}

	/**
	 * get the current session
	 * 
	 */
	@Override
	public Session getCurrentSession() {

		// Each DAO call goes through here, so all operations made within one context share one
		// session and its first-level cache.
		return this.sessionFactory.getCurrentSession();
	}

	/**
	 * Executes the given HQL update or delete with the given named parameters
	 * and returns the number of rows it changed.
	 * 
	 * @param queryName
	 * @param queryParameters
	 * @return update count.
	 * @throws GRDatabaseException
	 */
	@SuppressWarnings("rawtypes")
	protected final int executeUpdate(String queryName,
			Map<String, ?> queryParameters) throws GRDatabaseException {
		try {
			// queryName is parsed as HQL text, not looked up as a named query.
			Query query = getCurrentSession().createQuery(queryName);

			Set<String> keySet = queryParameters.keySet();

			for (String key : keySet) {
				query.setParameter(key, queryParameters.get(key));
			}
			// The HQL is an UPDATE/DELETE (list() refuses DML): the number of rows changed. queryParameters must not be null.
			return query.executeUpdate();
		} catch (Exception e) {
			// Any failure in parsing, binding or running the statement is turned into a
			// GRDatabaseException.
			throw convert(e);
		}
	}

	/**
	 * Create or Update the given entity in the data store; on a session
	 * conflict the entity is merged and saved again.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> void saveOrUpdate(T entity) throws GRDatabaseException {
		try {
			// If the session already holds another instance with the same id
			// (NonUniqueObjectException), or raises any other HibernateException, either bare or
			// wrapped in Spring's HibernateSystemException, the entity's state is merged onto the
			// session's copy and that copy is saved. The reassignment only changes the local
			// variable, so the caller's object stays detached. Exceptions thrown during this retry
			// are not caught here and reach the caller unconverted.
			getCurrentSession().saveOrUpdate(entity);
		} catch (HibernateSystemException e) {
			if (e.getCause() instanceof NonUniqueObjectException) {

				entity = (T) getCurrentSession().merge(entity);

				getCurrentSession().saveOrUpdate(entity);
			} else if (e.getCause() instanceof HibernateException) {
				entity = (T) getCurrentSession().merge(entity);

				getCurrentSession().saveOrUpdate(entity);
			} else {
				throw convert(e);
			}
		} catch (NonUniqueObjectException e) {
			entity = (T) getCurrentSession().merge(entity);

			getCurrentSession().saveOrUpdate(entity);
		} catch (HibernateException e) {
			entity = (T) getCurrentSession().merge(entity);

			getCurrentSession().saveOrUpdate(entity);
		} catch (Exception e) {
			throw convert(e);
		}

	}

	/**
	 * Creates or updates a list of entities
	 * 
	 * @param objects
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> void saveOrUpdate(Collection<T> objects) throws GRDatabaseException {
		// On a conflict, the retry merges and saves the whole collection again from its first
		// element, including entities already saved before the failure. A null collection fails in
		// the first loop and is converted by the last catch.
		try {
			for(T obj : objects){
				getCurrentSession().saveOrUpdate(obj);
			}
		} catch (HibernateSystemException e) {
			if (e.getCause() instanceof NonUniqueObjectException) {
				
					if(objects!=null){
						for(T obj : objects){
							T hibernateObj = (T) getCurrentSession().merge(obj);	
						getCurrentSession().saveOrUpdate(hibernateObj);
						}
					}	

			} else if (e.getCause() instanceof HibernateException) {
				if(objects!=null){
					for(T obj : objects){
						T hibernateObj = (T) getCurrentSession().merge(obj);	
					getCurrentSession().saveOrUpdate(hibernateObj);
					}
				}
			} else {
				logger.error(e.getMessage(), e);
				throw convert(e);
			}
		} catch (NonUniqueObjectException e) {
			if(objects!=null){
				for(T obj : objects){
					T hibernateObj = (T) getCurrentSession().merge(obj);	
					getCurrentSession().saveOrUpdate(hibernateObj);
				}
			}
		} catch (HibernateException e) {
			if(objects!=null){
				for(T obj : objects){
					T hibernateObj = (T) getCurrentSession().merge(obj);	
					getCurrentSession().saveOrUpdate(hibernateObj);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}

	/**
	 * delete an entity
	 * 
	 * @param entity
	 * @throws GRDatabaseException
	 */
	@Override
	public <T> void delete(T entity) throws GRDatabaseException {
		try {
			getCurrentSession().delete(entity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}

	@Override
	public <T> void deleteAll(Collection<T> entities) throws GRDatabaseException {
		try {
			// Entities are deleted in iteration order; the first failure stops the loop, and
			// deletes already issued stay pending in the session.
			for (T entity : entities) {
				getCurrentSession().delete(entity);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}

	/**
	 * Retrieve an object instance by a unique key
	 * 
	 * @param clazz
	 * @param id
	 *            primary key
	 * @return an instance of the entity
	 * @throws GRDatabaseException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getById(Class<T> clazz, Serializable id)
			throws GRDatabaseException, GREntityNotFoundException {
		try {
			// Session.get returns null when no row has this id. The resulting
			// GREntityNotFoundException is thrown inside the try, so it is caught below and passed
			// through convert like any other failure.
			T bean = (T) getCurrentSession().get(clazz, id);

			if (bean == null) {
				throw new GREntityNotFoundException(clazz.getSimpleName(),
						id.toString());
			}
			return bean;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		} 
	}

	/**
	 * 
	 *get name for specified entity id
	 *@param clazz
	 *@param id 
	 */
	@Override
	public <T> String getNameById(Class<T> clazz , Serializable id) {
		String name = null;
		
		// Projects only the "name" property of the row whose "id" equals the argument, so the
		// entity must map both properties. The result is null when no row matches; failures are
		// not converted here.
		Criteria crit = getCurrentSession().createCriteria(clazz);
        crit.setProjection(Projections.property("name"));
        crit.add(Restrictions.eq("id", id));
        List results = crit.list();
        if (results != null && !results.isEmpty()) {
        	name = (String)results.get(0);
        }
        
		return name;
	}
	
	/**
	 * Retrieve an object instance by a unique identifier
	 * 
	 * @param entityClass
	 * @param value
	 *            the value of the unique identifier
	 * @param column
	 *            name of the unique identifier column
	 * @return an instance of the entity
	 * @throws GRDatabaseException
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getEntityByName(Class<T> entityClass, String value,
			String column) throws GRDatabaseException, GREntityNotFoundException {
		Criteria crit = getCurrentSession().createCriteria(entityClass);
		crit.add(Restrictions.eq(column, value));
		// DataAccessUtils.uniqueResult returns null for an empty list and throws an
		// IncorrectResultSizeDataAccessException when the list holds more than one distinct
		// element. Unlike the versioned overloads, a missing row becomes a
		// GREntityNotFoundException.
		T object = (T) DataAccessUtils.uniqueResult(crit.list());
		if (object == null) {
			throw new GREntityNotFoundException(
					entityClass.getSimpleName() + " entity not found for given name " + value);
		}
		return object;
	}

	/**
	 * Retrieve an entity instance by its column value
	 * 
	 * @param entityClass
	 * @param name
	 * @param columnName
	 * @return entity instance
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public <T> T getEntityByName(Class<T> entityClass, String name,
			String columnName, Version appVersion)
					throws GRDatabaseException, GREntityNotFoundException {

		Criteria crit = getCurrentSession().createCriteria(entityClass);
		crit.add(Restrictions.eq(columnName, name));

		// The alias has the same name as the association, so "appVersion.id" below resolves on the
		// joined version row. appVersion must be non-null because its id is read directly. Rows
		// whose status is DELETED are skipped, and null is returned when nothing matches.
		crit.createAlias("appVersion", "appVersion");
		crit.add(Restrictions.ne("status",
				Constants.GenericPublishStatus.DELETED.getValue()));
		crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));

		T entity = (T) DataAccessUtils.uniqueResult(crit.list());

		return entity;
	}

	/**
	 * Retrieve an entity instance by its column value
	 * 
	 * @param entityClass
	 * @param name
	 * @param columnName
	 * @param isFactoryProvided 
	 * @return entity instance
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	@SuppressWarnings({ "unchecked" })
	public <T> T getEntityByName(Class<T> entityClass, String name,
			String columnName, Version appVersion, boolean isFactoryProvided)
					throws GRDatabaseException, GREntityNotFoundException {

		Criteria crit = getCurrentSession().createCriteria(entityClass);
		crit.add(Restrictions.eq(columnName, name));

		crit.createAlias("appVersion", "appVersion");
		crit.add(Restrictions.ne("status",
				Constants.GenericPublishStatus.DELETED.getValue()));
		crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));

		// Narrows the match further by the demo or factory-provided flag; see
		// setFactoryProvidedCriteria.
		setFactoryProvidedCriteria(entityClass, crit, isFactoryProvided);

		T entity = (T) DataAccessUtils.uniqueResult(crit.list());

		return entity;
	}
	
	/**
	 * Classes are matched by simple name, so any class named Specimen or Container, in any
	 * package, is filtered on its own demo flag. For every other entity, false matches rows whose
	 * factoryProvided is false or null, while true matches only rows where it is true.
	 */
	private void setFactoryProvidedCriteria(Class entityClass, Criteria crit, boolean isFactoryProvided) {
		if (Specimen.class.getSimpleName().equals(entityClass.getSimpleName())) {
			crit.add(Restrictions.eq("demoSpecimen", isFactoryProvided));
		} else if (Container.class.getSimpleName().equals(entityClass.getSimpleName())) {
			crit.add(Restrictions.eq("demoContainer", isFactoryProvided));
		} else {
			if (!isFactoryProvided) {
				crit.add(Restrictions.or(Restrictions.eq("factoryProvided",
			        		isFactoryProvided), Restrictions.isNull("factoryProvided")));
			} else {
				crit.add(Restrictions.eq("factoryProvided",
			        		isFactoryProvided));
			}
		}		
	}

	public <T> T getEntityByNameExcludingStatusCheck(Class<T> entityClass,
			String name, String columnName, Version appVersion)
					throws GRDatabaseException, GREntityNotFoundException {
		// Same lookup as the versioned getEntityByName, but rows of any status, DELETED included,
		// can match.
		Criteria crit = getCurrentSession().createCriteria(entityClass);
		crit.add(Restrictions.eq(columnName, name));
		crit.createAlias("appVersion", "appVersion");
		crit.add(Restrictions.eq("appVersion.id", appVersion.getId()));		
		return (T) DataAccessUtils.uniqueResult(crit.list());
	}
	
	/**
	 * Retrieve all object instance that are in the data store
	 * 
	 * @param clazz
	 * @param params
	 *            the search criterion
	 * @return a list of all object instance of the specified type.
	 */
	@Override
	public <T> List<T> getList(Class<T> clazz, Map<String, Object> params,
			Criterion... criterion) throws HibernateException {

		// Works in two queries. The first applies filters, extra criteria, ordering and paging to
		// a distinct projection of ids. The second loads the entities whose id is in that set and
		// orders them again. Paging therefore limits ids rather than joined rows. params must be
		// non-null, and its paging, sorting and filter keys are removed as they are used.
		Map<String, String> aliasedKeyMap = new HashMap<String, String>();
		List<T> resultList = null;
		Criteria criteria = getCurrentSession().createCriteria(clazz);


		int firstResult = 0;
		Integer pageSize = null; // no paging when not passed

		// Example: pageSize 20 and pageNumber 3 give firstResult 60, so the page holds rows 61 to
		// 80. pageNumber defaults to 0. Both keys are removed so that getCriteriaFromMap does not
		// treat them as property filters.
		if (params.containsKey("pageSize")) {
			pageSize = (Integer) params.get("pageSize");

			Integer pageNumber = 0;
			if (params.containsKey("pageNumber")) {
				pageNumber = (Integer) params.get("pageNumber");
				params.remove("pageNumber");
			}

			// set first result and max result
			firstResult = pageNumber * pageSize;

			// remove page size param
			params.remove("pageSize");
		}


		Map<String, Object> orderMap = new HashMap<String, Object>();        
		// Adds the orderings to the first criteria, copies the raw sort keys into orderMap for the
		// second query, and removes them from params.
		getOrderObject(params, criteria, aliasedKeyMap, orderMap);


		if (params != null && !params.isEmpty()) {
			// If there are parameters add them to the criteria
			criteria = getCriteriaFromMap(params, criteria, aliasedKeyMap);
		}

		for (Criterion otherCriterion : criterion) {
			criteria.add(otherCriterion);
		}

		try {
			criteria.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);
			criteria.setProjection(Projections.id());

			// A pageSize of 0 means no paging, the same as leaving the key out.
			if (pageSize != null && pageSize != 0) {
				criteria.setFirstResult(firstResult);
				criteria.setMaxResults(pageSize);
			}

			// The projected ids are cast into a String set, so the entity id must be a String. The
			// set drops duplicates and the first query's order; the orderings re-added to crit
			// restore the order.
			Set<String> ids = new HashSet<String>(criteria.list());

			if(ids != null && !ids.isEmpty()) {

				// crit is a new Criteria, so the aliases created on the first one do not exist on
				// it and must be created afresh in their own map.
				Map<String, String> aliasedKeyMapForIds = new HashMap<String, String>();

				Criteria crit = getCurrentSession().createCriteria(clazz);
				crit.add(Restrictions.in("id", ids));                             
				crit.setResultTransformer(CriteriaSpecification.DISTINCT_ROOT_ENTITY);

				// orderMap now takes the place of params. The null fourth argument stops
				// getOrderObject from copying the keys a second time, while it still adds the
				// orderings to crit.
				Order[] sortOrders = getOrderObject(orderMap,  crit, aliasedKeyMapForIds, null);
				if(sortOrders != null && sortOrders.length > 0) {                    
					for (Order orderObj : sortOrders) {
						crit.addOrder(orderObj);                 
					}
				}

				resultList = crit.list();
			}

			// When no id matched, the caller gets an empty list rather than null.
			if(resultList == null) {
				resultList = new ArrayList<T>();
			}

		} catch (HibernateException e) {
			logger.error(e.getMessage(), e);
			throw e;
		}

		return resultList;
	}

	/**
	 * get Order object to add order to created criteria
	 * 
	 * @param params
	 * @param criteria
	 */
	@SuppressWarnings({ "unchecked" })
	private Order[] getOrderObject(Map<String, Object> params, Criteria criteria, 
			Map<String, String> aliasedKeyMap, Map<String, Object> orderMap) {

		// Does nothing and returns null unless both sortedBy and sortingType are present. As
		// lists, the two are read in parallel by index, so sortingType needs at least as many
		// entries as sortedBy. Example: sortedBy ["owner.name", "created"] with sortingType
		// ["DESC", "ASC"] aliases owner, then orders by owner.name descending and created
		// ascending. Only the exact string "DESC" sorts descending; any other value sorts
		// ascending. Each ordering is both added to criteria and returned.
		Order[] orders = null;

		if(params.containsKey("sortedBy")
				&& 	params.containsKey("sortingType")) {

			Object sortingByObj = params.get("sortedBy");
			Object sortingTypeObj = params.get("sortingType");

			if(sortingByObj instanceof Collection && sortingTypeObj instanceof Collection) {				

				List<Object> sortingByList = (List<Object>)sortingByObj;
				List<Object> sortingTypeList = (List<Object>)sortingTypeObj;

				orders = new Order[sortingByList.size()];

				if(sortingByList != null && !sortingByList.isEmpty()) {                    
					for(int i=0 ; i < sortingByList.size(); i++) {

						String sortingBy = (String)sortingByList.get(i);
						String sortingType = (String)sortingTypeList.get(i);
						if(sortingBy.indexOf(".") != -1) {
							sortingBy = getAliasedKey(aliasedKeyMap, sortingBy, criteria);
						}

						if(sortingType.equals("DESC")) {                               
							criteria.addOrder(Order.desc(sortingBy));
							orders[i] = Order.desc(sortingBy);
						} else {
							criteria.addOrder(Order.asc(sortingBy));
							orders[i] = Order.asc(sortingBy);
						}
					}
				}                   
			} else {
				orders = new Order[1];
				// When they are not collections, both values must be Strings; they yield a single
				// ordering.
				String sortingBy = (String)params.get("sortedBy");
				if(sortingBy.indexOf(".") != -1) {
					sortingBy = getAliasedKey(aliasedKeyMap, sortingBy, criteria);                       
				}

				String sortingType = (String)params.get("sortingType");

				if(sortingType.equals("DESC")) {
					criteria.addOrder(Order.desc(sortingBy));
					orders[0]= Order.desc(sortingBy);
				} else {
					criteria.addOrder(Order.asc(sortingBy));
					orders[0] = Order.asc(sortingBy);
				}
			}  

			// The raw values, not the aliased ones, are kept, so a second Criteria can rebuild its
			// own aliases from them.
			if(orderMap != null){
				orderMap.put("sortedBy",params.get("sortedBy"));
				orderMap.put("sortingType",params.get("sortingType"));
			}
			/*
			 * removing sorting fields from param list to remove unwanted
			 * parameters search during generating criteria.
			 */
			params.remove("sortedBy");
			// Removing both keys keeps them out of the property filters that getCriteriaFromMap
			// builds next.
			params.remove("sortingType");
		}

		return orders;

	}

	@Override
	public <T> int getCount(Class<T> clazz, Map<String, Object> params,
			Criterion... criterion) throws GRDatabaseException, HibernateException {

		try {
			// Paging and sorting keys are not stripped here; getCriteriaFromMap skips only
			// sortedBy and sortingType. Passing null as the alias map makes it start a fresh one.
			Criteria criteria = getCurrentSession().createCriteria(clazz);
			if (params != null && !params.isEmpty()) {
				// If there are parameters add them to the criteria
				criteria = getCriteriaFromMap(params, criteria, null);
			}
			if (criterion != null) {
				for (Criterion otherCriterion : criterion) {
					criteria.add(otherCriterion);
				}
			}

			criteria.setProjection(Projections.rowCount());
			List counts = criteria.list();
			// The rowCount projection yields a single Number. Its intValue wraps for counts above
			// Integer.MAX_VALUE.
			int count = Integer.valueOf(((Number) counts.get(0)).intValue());
			return count;

		} catch (HibernateException e) {
			throw e;
		}
	}

	/**
	 * Perform a query with named params and return accordingly
	 * 
	 * @param queryString
	 *            statement
	 * @param paramNames
	 * @param values
	 *            the parameter values
	 * @return loaded collection
	 * @throws GRDatabaseException
	 */
	@Override
	@SuppressWarnings({"rawtypes"})
	public <T> List<T> findByNamedParam(String queryString, String[] paramNames,
			Object[] values) throws HibernateException, GRDatabaseException {
		List<T> list = null;
		Query query = getCurrentSession().createQuery(queryString);
		// paramNames and values are parallel arrays, and the loop runs over paramNames, so values
		// must be at least as long. A Collection or array value is bound as a list, as for an IN
		// (:param) clause. Binding happens outside the try, so binding errors reach the caller
		// unconverted.
		if ((paramNames.length > 0) && (values.length > 0)) {
			for (int i = 0; i < paramNames.length; i++) {
				if (values[i] instanceof Collection) {
					query.setParameterList(paramNames[i], (Collection) values[i]);

				} else if (values[i] instanceof Object[]) {
					query.setParameterList(paramNames[i], (Object[]) values[i]);
				} else {
					query.setParameter(paramNames[i], values[i]);
				}
			}
		}

		try {
			list = query.list();
		} catch (Exception e) {
			// Lock failures are logged at info and rethrown as the original Hibernate exception
			// rather than converted.
			if (e instanceof LockAcquisitionException) {
				logger.info(e.getMessage());
				throw e;
			}
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

		return list;
	}

	/**
	 * 
	 * Method to load by queryname and param
	 * 
	 */
	@Override
	@SuppressWarnings({"rawtypes",})
	public <T> List<T> findByNamedQueryAndNamedParam(String queryString,
			String[] paramNames, Object[] values) throws HibernateException,
			GRDatabaseException {

		List<T> list = null;
		// Here queryString is the name of a query declared in the mappings, not HQL text; the
		// parameters are bound in the same way as in findByNamedParam.
		Query query = getCurrentSession().getNamedQuery(queryString);
		if ((paramNames.length > 0) && (values.length > 0)) {
			for (int i = 0; i < paramNames.length; i++) {
				if (values[i] instanceof Collection) {
					query.setParameterList(paramNames[i], (Collection) values[i]);

				} else if (values[i] instanceof Object[]) {
					query.setParameterList(paramNames[i], (Object[]) values[i]);
				} else {
					query.setParameter(paramNames[i], values[i]);
				}
			}
		}
		try {
			list = query.list();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

		return list;

	}

	/**
	 * Method to find by param
	 */
	@Override
	public <T> List<T> findByNamedParam(String queryString, String paramName,
			Object value) throws HibernateException, GRDatabaseException {

		List<T> list = null;
		Query query = getCurrentSession().createQuery(queryString);
		if (value instanceof Collection) {
			query.setParameterList(paramName, (Collection<?>) value); // an IN (:param) list
		} else {
			query.setParameter(paramName, value);
		}
		try {
			list = query.list();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

		return list;

	}

	/**
	 * Method to find by unique column
	 */
	@Override
	public <T> T findUniqueByNamedParam(String queryString, String[] paramNames,
			Object[] values) throws HibernateException, GRDatabaseException {
		T dataObj = null;
		try {
			// Any failure is converted, including the query's own GRDatabaseException and the size
			// exception that uniqueResult raises when more than one distinct row matches. No match
			// gives null.
			dataObj = (T) DataAccessUtils.uniqueResult(findByNamedParam(
					queryString, paramNames, values));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

		return dataObj;
	}

	@Override
	public <T> T findUniqueByNamedParam(String queryString, String paramName,
			Object value) throws HibernateException, GRDatabaseException {
		T dataObj = null;
		try {
			dataObj = (T) DataAccessUtils.uniqueResult(findByNamedParam(
					queryString, paramName, value));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
		return dataObj;
	}

	/**
	 * add to db method for specified entity
	 */
	@Override
	public <T> void create(T entity)
			throws GRUniqueConstraintViolationException, GRDatabaseException {
		try {
			getCurrentSession().save(entity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

	}


	/**
	 * { @inheritDoc }
	 */
	@Override
	public <T> void refresh(T entity) throws GRDatabaseException {
		try {
			// Reloads the entity's state from the database, overwriting unflushed changes made to
			// it in memory.
			getCurrentSession().refresh(entity);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}


	/**
	 * { @inheritDoc }
	 */
	@Override
	public <T> void update(T entity)
			throws GRUniqueConstraintViolationException, GRDatabaseException {
		try {
			// The merge fallback runs only when the failure arrives wrapped in
			// HibernateSystemException. A bare HibernateException, NonUniqueObjectException
			// included, falls to the last catch and is converted instead.
			getCurrentSession().update(entity);
		} catch (HibernateSystemException e) {
			if (e.getCause() instanceof NonUniqueObjectException) {

				entity = (T) getCurrentSession().merge(entity);

				getCurrentSession().saveOrUpdate(entity);
			} else if (e.getCause() instanceof HibernateException) {

				entity = (T) getCurrentSession().merge(entity);

				getCurrentSession().saveOrUpdate(entity);
			} else {
				logger.error(e.getMessage(), e);
				throw convert(e);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}

	/**
	 * Creates a list of entities
	 */
	@Override
	public <T> void create(List<T> entities)
			throws GRUniqueConstraintViolationException, GRDatabaseException {
		try {
			// A null list is a no-op. Entities are saved in order, and the first failure stops the
			// loop.
			if(entities!=null){
			for(T object : entities){
				getCurrentSession().save(object);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}

	/**
	 * Updates a list of entities; on a session conflict each entity is merged
	 */
	@Override
	@SuppressWarnings({"unchecked"})
	public <T> void update(List<T> objects)
			throws GRUniqueConstraintViolationException, GRDatabaseException {
		try {
			if(objects!=null){
				for(T object : objects){
					getCurrentSession().update(object);
				}
			}
		} catch (HibernateSystemException e) {
			if (e.getCause() instanceof NonUniqueObjectException) {
				
				if(objects!=null){
					for(T obj : objects){
						obj = (T) getCurrentSession().merge(obj);	
				}
				}

			} else if (e.getCause() instanceof HibernateException) {
				if(objects!=null){
					for(T obj : objects){
						obj = (T)getCurrentSession().merge(obj);	
					}
				}
			} else {
				logger.error(e.getMessage(), e);
				throw convert(e);
			}
		} catch (NonUniqueObjectException e) {
			if(objects!=null){
				for(T obj : objects){
					obj = (T) getCurrentSession().merge(obj);	
				}
			}
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}

	/**
	 * Returns rather than throws, so callers write "throw convert(e)"; HibernateExceptionConverter
	 * decides which GRDatabaseException subtype comes back.
	 */
	protected final GRDatabaseException convert(Exception exception) {
		logger.info("Converting Exception");
		return HibernateExceptionConverter.convert(exception);
	}

	protected final void initialize(Object proxy) throws GRDatabaseException {
		try {
			// Forces a lazy proxy or collection to load, which needs the session that produced it
			// to still be open.
			Hibernate.initialize(proxy);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}
	
	/**
	 * { @inheritDoc }
	 */
	@Override
	public void flush() {
		// Sends pending inserts, updates and deletes to the database now, so constraint errors
		// appear here unconverted rather than at commit.
		getCurrentSession().flush();
	}
	
	
	/**
	 * get the criteria from the map, if the 
	 * user has passed in the special ng symbol
	 * then add a not equal criteria
	 * @param params the parameter map from search
	 * @param criteria the generated criteria
	 * @return the criteria for the hibernate query
	 */
	@Override
	public Criteria getCriteriaFromMap(Map<String,Object> params, 
			Criteria criteria, Map<String, String> aliasedKeyMap){
		
		// Filter rules per key: sortedBy and sortingType (any case) are skipped and left in the
		// map; dotted keys go to getAliasedCriteria; a leading "-" negates; a Collection value
		// becomes IN, and an empty collection adds nothing; a key equal to "name" (any case) uses
		// a case-insensitive like; every other key uses equality. Example: {"-status": "DELETED",
		// "owner.id": x, "name": n} adds status != DELETED, joins owner for owner.id = x, and adds
		// an ilike on name.
		List<String> props = new ArrayList<String>();
		
		if(aliasedKeyMap == null){
			aliasedKeyMap = new HashMap<String, String>();
		}
		
		// iterate over the incoming properties, special symbols indicate
		// operation
		for (String prop : params.keySet()) {
			
			if (prop.equalsIgnoreCase("sortedBy") 
					|| prop.equalsIgnoreCase("sortingType")) {
				continue;
			}
			
			props.add(prop);
			Object value = params.get(prop);
			
			if (prop.contains(".")) {

				criteria = getAliasedCriteria(aliasedKeyMap, prop,
						criteria, params.get(prop));
				continue;
			}

			Criterion criterion = null;

			if (value != null && value instanceof Collection) {
				Collection collection = (Collection) value;
				if (!collection.isEmpty()) {
					if (prop.startsWith("-")) {
						// StringUtils.strip removes dashes from both ends of the key, not only the
						// leading one.
						criterion = Restrictions.not(Restrictions.in(
								StringUtils.strip(prop, "-"), collection));
					} else {
						criterion = Restrictions.in(prop, collection);
					}
				}
			} else {
				if (prop.startsWith("-")) {
					criterion = Restrictions.ne(StringUtils.strip(prop, "-"),
							value);
				} else if (prop.equalsIgnoreCase("name")) {
					criterion = Restrictions.ilike(prop, value);
				} else {
					criterion = Restrictions.eq(prop, value);
				}
			}
			if (criterion != null) {
				criteria.add(criterion);
			}
		}
		
		// Consumed keys are removed only after the loop, because removing them while iterating
		// keySet would throw ConcurrentModificationException.
		for (String prop : props) {	
			params.remove(prop);
		}
		return criteria;
	}
	
	/**
	 * create AliasedCriteria
	 * 
	 * @param aliasedKeyMap
	 * @param key
	 * @param criteria
	 * @param value
	 * @return
	 */
	protected Criteria getAliasedCriteria(Map<String, String> aliasedKeyMap, 
			String key, Criteria criteria, Object value){
	
		// The "-" prefix is stripped before alias resolution, and the last path segment decides
		// whether ilike applies. Example: "-owner.group.name" with a list value resolves to
		// "group.name" and adds not(in("group.name", list)); with a single value it adds ne
		// instead.
		boolean forNeget = false;
		if (key.startsWith("-")) {
			forNeget = true;
			key = StringUtils.strip(key, "-");
		}

		String colKey = getAliasedKey(aliasedKeyMap, key, criteria);
		String[] colKeys = colKey.split("\\.");
		String prop = colKeys[colKeys.length - 1];

		Criterion criterion = null;
		if (value != null && value instanceof Collection) {
			Collection collection = (Collection) value;
			if (!collection.isEmpty()) {
				if (forNeget) {
					criterion = Restrictions.not(Restrictions.in(colKey, collection));
				} else {
					criterion = Restrictions.in(colKey, collection);
				}
			}
		} 
		else {
			if (forNeget) {
				criterion = Restrictions.ne(colKey, value);
			} else if (prop.equalsIgnoreCase("name")) {
				criterion = Restrictions.ilike(colKey, value);
			} else {
				criterion = Restrictions.eq(colKey, value);
			}
		}
		if (criterion != null) {
			criteria.add(criterion);
		}
		return criteria;
	}
	
	/**
	 * get AliasedKey 
	 * 
	 * @param alaisedKeyMap
	 * @param key
	 * @param criteria
	 * @return colKey
	 */
	@Override
	public String getAliasedKey(Map<String, String> alaisedKeyMap,
			String key, Criteria criteria) {
		
		// Walks a dotted path, creating one alias per association segment and recording it in
		// alaisedKeyMap. The first segment is keyed by itself, each later one by
		// "parentAlias.segment", and the alias name is always the segment itself. Example "a.b.c":
		// alias "a" for "a", alias "b" for "a.b", and the result is "b.c". Calling again with the
		// same path reuses the map entries, so each join is created once per Criteria. Callers
		// pass only dotted keys; a key with no dot would be aliased to itself and return "x.x".
		String colKey = null;
		String[] aliasKey = key.split("\\.");
		int len = aliasKey.length;
		String alias = "";
		for (int i = 0; i < len; i++) {

			String keyPart = aliasKey[i];
			if (i == 0) {
				if (!alaisedKeyMap.containsKey(keyPart)) {
					criteria.createAlias(keyPart, keyPart);
					alaisedKeyMap.put(keyPart, keyPart);
					alias = keyPart;
				} else {
					alias = alaisedKeyMap.get(keyPart);
				}
			}

			if (i == len - 1) {
				colKey = alias + "." + keyPart;
			}

			if (i > 0 && i < len - 1) {

				String nextKey = alias + "." + keyPart;

				if (!alaisedKeyMap.containsKey(nextKey)) {
					criteria.createAlias(nextKey, keyPart);
					alaisedKeyMap.put(nextKey, keyPart);
					alias = keyPart;
				} else {
					alias = alaisedKeyMap.get(nextKey);
				}
			}
		}

		return colKey;
	}

	/**
	 * Same walk as the map-based overload, but every call creates all of its aliases again, so a
	 * path can be resolved only once on a given Criteria.
	 */
	protected String getAliasedKey(String key, Criteria criteria, Search search){
		String colKey = null;
		String[] aliasKey = key.split("\\.");
		int len = aliasKey.length;
		String alias = "";

		for(int i=0; i<len; i++){
			String keyPart = aliasKey[i];

			if(i==0){
				criteria.createAlias(keyPart, keyPart);
				alias = keyPart;
			}

			if(i==len-1){
				colKey = alias + "." + keyPart;
			}

			if(i>0 && i<len-1){
				String nextKey = alias + "." + keyPart;
				criteria.createAlias(nextKey, keyPart);
				alias = keyPart;
			}

		}

		return colKey;

	}

	@Override
	public <T> T getEntityByNameForFolders(String queryString,
			String name, Set<String> folderIds, Class<T> entityClass) throws GRDatabaseException {
		
		try {
			// The HQL must declare :name and :folderIds; the folder id set is bound as a parameter
			// list. Query failures already arrive as GRDatabaseException from findByNamedParam.
			String[] paramCols = { "name", "folderIds" };
			Object[] values = { name, folderIds };
			
			T dataObj = null;
			
			dataObj = (T) DataAccessUtils.uniqueResult(findByNamedParam(
					queryString, paramCols, values));
			
			return dataObj;
			
		} catch (HibernateException e) {
			
			throw new GRDatabaseException(e);
		}
		
	}

	@Override
	public <T> T getEntityByNameForFolders(String queryString,
			String name, Set<String> folderIds, Class<T> entityClass,
			Version appVersion) throws GRDatabaseException {
		try {
			// Also binds :appVersionId, so appVersion must be non-null.
			String[] paramCols = { "name", "folderIds", "appVersionId" };
			Object[] values = { name, folderIds, appVersion.getId() };

			T dataObj = null;

			dataObj = (T) DataAccessUtils.uniqueResult(findByNamedParam(
					queryString, paramCols, values));

			return dataObj;

		} catch (HibernateException e) {

			throw new GRDatabaseException(e);
		}
		
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getEntityByName(Class<T> entityClass, String name, String nameColumn,  String organizationId, String orgColumnName, boolean checkFactoryProvided, Set<Folder> folders) throws GRDatabaseException, GREntityNotFoundException {
		
		// The entity's simple class name is used as the HQL entity name. Example with
		// checkFactoryProvided false, an organization and two folders: "from X where name = :name
		// and (org = :organizationId OR folderId IN ('f1','f2') )". With checkFactoryProvided true
		// and an organization, "or factoryProvided = true" is added inside the group. With no
		// organization, the folder test is joined by "and", and the result is null when no row
		// matches.
		String queryString = String.format("from %s where %s = :name ", entityClass.getSimpleName(), nameColumn);
		
		if (!checkFactoryProvided) { 
		
			if (null != organizationId) {
				queryString = String.format("%s and (%s = :organizationId", queryString, orgColumnName);
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				queryString = String.format("%s %s folderId IN (%s) ", queryString, null != organizationId ? "OR" : "and", fIDs);
				if (null != organizationId) {
					queryString = queryString + " )";
				}
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}
		} else {
			if (null != organizationId) {
				queryString = String.format("%s and ( %s = :organizationId or factoryProvided = %s ", queryString, orgColumnName, "true");
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				if (null != organizationId) {
					queryString = String.format("%s or folderId IN (%s) )", queryString, fIDs);
				} else {
					queryString = String.format("%s and folderId IN (%s) ", queryString, fIDs);
				}				
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}			
		}		
		
		logger.info("++++++++++++++++++++++ QUERY : " + queryString);
		Query query = getCurrentSession().createQuery(queryString);
		query.setParameter("name", name);
		if (null != organizationId) {
			query.setParameter("organizationId", organizationId);
		}
		
		// Returns null when nothing matches; more than one distinct match raises the size
		// exception from uniqueResult, unconverted.
		return (T) DataAccessUtils.uniqueResult(query.list());		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getEntityByName(Class<T> entityClass, String name, String nameColumn,  String organizationId, String orgColumnName, boolean checkFactoryProvided, Set<Folder> folders, Version appVersion) throws GRDatabaseException, GREntityNotFoundException {
		
		String queryString = String.format("from %s where %s = :name ", entityClass.getSimpleName(), nameColumn);
		if (null != appVersion) {
			// The version test is placed right after the name test, ahead of the organization
			// group, and is bound as a parameter.
			queryString = queryString + " and appVersion.id = :appVersionId ";
		}
		
		if (!checkFactoryProvided) { 
		
			if (null != organizationId) {
				queryString = String.format("%s and (%s = :organizationId", queryString, orgColumnName);
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				queryString = String.format("%s %s folderId IN (%s) ", queryString, null != organizationId ? "OR" : "and", fIDs);
				if (null != organizationId) {
					queryString = queryString + " )";
				}
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}
		} else {
			if (null != organizationId) {
				queryString = String.format("%s and ( %s = :organizationId or factoryProvided = %s ", queryString, orgColumnName, "true");
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				if (null != organizationId) {
					queryString = String.format("%s or folderId IN (%s) )", queryString, fIDs);
				} else {
					queryString = String.format("%s and folderId IN (%s) ", queryString, fIDs);
				}				
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}			
		}		
		
		logger.info("++++++++++++++++++++++ QUERY : " + queryString);
		Query query = getCurrentSession().createQuery(queryString);
		query.setParameter("name", name);
		if (null != organizationId) {
			query.setParameter("organizationId", organizationId);
		}
		if (null != appVersion) {
			query.setParameter("appVersionId", appVersion.getId());
		}
		
		return (T) DataAccessUtils.uniqueResult(query.list());		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getEntityByName(Class<T> entityClass, String name, String nameColumn,  String organizationId, String orgColumnName, boolean checkFactoryProvided, Set<Folder> folders, boolean excludeDeleted) throws GRDatabaseException, GREntityNotFoundException {
		
		String queryString = null;
		String deletedConstant = Constants.GenericPublishStatus.DELETED.getValue();
		if(excludeDeleted){
			// The DELETED status value is embedded in the HQL as a quoted literal rather than
			// bound.
			queryString = String.format("from %s where %s = :name and status!='"+deletedConstant+"'",
					entityClass.getSimpleName(), nameColumn);
		}else{
			queryString = String.format("from %s where %s = :name ",
					entityClass.getSimpleName(), nameColumn);
		}

		if (!checkFactoryProvided) { 
		
			if (null != organizationId) {
				queryString = String.format("%s and (%s = :organizationId", queryString, orgColumnName);
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				queryString = String.format("%s %s folderId IN (%s) ", queryString, null != organizationId ? "OR" : "and", fIDs);
				if (null != organizationId) {
					queryString = queryString + " )";
				}
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}
		} else {
			if (null != organizationId) {
				// Compared by class identity here, not by simple name as in
				// setFactoryProvidedCriteria. Specimen matches on demoSpecimen, while other
				// entities use factoryProvided.
				if(entityClass == Specimen.class){
					queryString = String.format("%s and ( %s = :organizationId or demoSpecimen = %s ", queryString, orgColumnName, "true");
				}else{
					queryString = String.format("%s and ( %s = :organizationId or factoryProvided = %s ", queryString, orgColumnName, "true");
				}
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				if (null != organizationId) {
					queryString = String.format("%s or folderId IN (%s) )", queryString, fIDs);
				} else {
					queryString = String.format("%s and folderId IN (%s) ", queryString, fIDs);
				}				
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}			
		}
		
		logger.info("++++++++++++++++++++++ QUERY : " + queryString);
		Query query = getCurrentSession().createQuery(queryString);
		query.setParameter("name", name);
		if (null != organizationId) {
			query.setParameter("organizationId", organizationId);
		}
		
		return (T) DataAccessUtils.uniqueResult(query.list());		
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getEntityByName(Class<T> entityClass, String name, String nameColumn,  String organizationId, String orgColumnName, boolean checkFactoryProvided, Set<Folder> folders, boolean excludeDeleted, Version appVersion) throws GRDatabaseException, GREntityNotFoundException {
		
		String queryString = null;
		String deletedConstant = Constants.GenericPublishStatus.DELETED.getValue();
		if(excludeDeleted){
			queryString = String.format("from %s where %s = :name and status!='"+deletedConstant+"'",
					entityClass.getSimpleName(), nameColumn);
		}else{
			queryString = String.format("from %s where %s = :name ",
					entityClass.getSimpleName(), nameColumn);
		}

		if (!checkFactoryProvided) { 
		
			if (null != organizationId) {
				queryString = String.format("%s and (%s = :organizationId", queryString, orgColumnName);
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				queryString = String.format("%s %s folderId IN (%s) ", queryString, null != organizationId ? "OR" : "and", fIDs);
				if (null != organizationId) {
					queryString = queryString + " )";
				}
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}
		} else {
			if (null != organizationId) {
				queryString = String.format("%s and ( %s = :organizationId or factoryProvided = %s ", queryString, orgColumnName, "true");
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				if (null != organizationId) {
					queryString = String.format("%s or folderId IN (%s) )", queryString, fIDs);
				} else {
					queryString = String.format("%s and folderId IN (%s) ", queryString, fIDs);
				}
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}			
		}
		
		if (null != appVersion) { 
			// Unlike the overload without excludeDeleted, the version id is appended at the end as
			// a quoted literal instead of being bound.
			queryString = queryString + " AND appVersion.id = '" + appVersion.getId() + "' ";
		}
		
		logger.info("++++++++++++++++++++++ QUERY : " + queryString);
		Query query = getCurrentSession().createQuery(queryString);
		query.setParameter("name", name);
		if (null != organizationId) {
			query.setParameter("organizationId", organizationId);
		}
		
		return (T) DataAccessUtils.uniqueResult(query.list());		
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	public <T> List<T> getEntitiesByNames(Class<T> entityClass, List<String> names, String nameColumn,  String organizationId, String orgColumnName, boolean checkFactoryProvided, Set<Folder> folders, boolean excludeDeleted) throws GRDatabaseException, GREntityNotFoundException {
		
		String queryString = null;
		String deletedConstant = Constants.GenericPublishStatus.DELETED.getValue();
		if(excludeDeleted){
			// names is bound as a parameter list for IN (:names). Every matching row is returned,
			// possibly none, rather than a single result.
			queryString = String.format("from %s where %s IN (:names) and status!='"+deletedConstant+"'",
					entityClass.getSimpleName(), nameColumn);
		}else{
			queryString = String.format("from %s where %s IN (:names) ",
					entityClass.getSimpleName(), nameColumn);
		}

		if (!checkFactoryProvided) { 
		
			if (null != organizationId) {
				queryString = String.format("%s and (%s = :organizationId", queryString, orgColumnName);
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				queryString = String.format("%s %s folderId IN (%s) ", queryString, null != organizationId ? "OR" : "and", fIDs);
				if (null != organizationId) {
					queryString = queryString + " )";
				}
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}
		} else {
			if (null != organizationId) {
				queryString = String.format("%s and ( %s = :organizationId or factoryProvided = %s ", queryString, orgColumnName, "true");
			}
			if (null != folders && !folders.isEmpty()) {
				String fIDs = getFolderIdInQuery(folders);
				if (null != organizationId) {
					queryString = String.format("%s or folderId IN (%s) )", queryString, fIDs);
				} else {
					queryString = String.format("%s and folderId IN (%s) ", queryString, fIDs);
				}				
			} else if (null != organizationId) {
				queryString = queryString + ")";
			}			
		}
		
		logger.info("++++++++++++++++++++++ QUERY : " + queryString);
		Query query = getCurrentSession().createQuery(queryString);
		query.setParameterList("names", names);
		if (null != organizationId) {
			query.setParameter("organizationId", organizationId);
		}
		
		return query.list();		
	}
	
	/**
	 * Builds a quoted, comma-separated id list in the set's iteration order; for folders with ids
	 * f1 and f2 it returns "'f1','f2'". The index check leaves out the trailing comma. Callers
	 * pass only non-empty sets.
	 */
	private String getFolderIdInQuery(Set<Folder> folders) {
		String folderIdsStr = "";
		int index = 1;
		int size=folders.size();
		for (Folder folder : folders) {
			folderIdsStr = folderIdsStr + "'" + folder.getId() + "'";
			if (index != size) {
				folderIdsStr = folderIdsStr + ",";
			}
			index++;
		}

		return folderIdsStr;
	}
	
	@Override
	public <T> void evict(T object) throws GRDatabaseException {
		try {
			// Detaches the object, so later changes to it are no longer tracked or flushed by this
			// session.
			getCurrentSession().evict(object);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		} 
	}
	
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean entityInUse(final String refTableName, final String entityId, final String organizationId, final String... skipTableNames) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// Reads every (TABLE_NAME, COLUMN_NAME) pair whose REFERENCED_TABLE_NAME equals
		// refTableName and skips tables named in skipTableNames, compared case-insensitively. For
		// each remaining table it counts rows whose column equals entityId and whose creator
		// belongs to organizationId. It returns true at the first positive count and false when no
		// table has one.
		boolean inUser = false;
		
		String infoQuery = "SELECT TABLE_NAME, COLUMN_NAME FROM MG_INFORMATION_VW WHERE REFERENCED_TABLE_NAME = :refTableName";
		
		logger.info("Information view query :::::::: "+ infoQuery);
		SQLQuery sqlQuery = getCurrentSession().createSQLQuery(infoQuery);
		sqlQuery.setParameter("refTableName", refTableName);
		List infoRows = sqlQuery.list();
		
		if (null != infoRows && !infoRows.isEmpty()) {
			
			for (Object obj : infoRows) {				
				if (null != obj) {
					Object[] values = (Object[]) obj;
					String tableName = values[0].toString();
					boolean proceed = true;
					if (null != skipTableNames && skipTableNames.length > 0) {
						for (String skipTblName : skipTableNames) {
							if (skipTblName.equalsIgnoreCase(tableName)) {
								proceed = false;
								break;
							}
						}
					}
					if (proceed) {
						String extraQuery = "";
						// For the SpecimenAttribute table, the creator is read from the joined
						// Specimen row instead of the table's own CREATEDBY.
						if (tableName.equalsIgnoreCase(ReflectionUtil.getTableName(SpecimenAttribute.class))) {
							extraQuery = ", " + ReflectionUtil.getTableName(Specimen.class) + " sp WHERE sp.SPECIMENID = tab_1.SPECIMENID AND sp.CREATEDBY = u.USERID";
						} else {
							extraQuery = " WHERE tab_1.CREATEDBY = u.USERID ";						
						}
						String colName = values[1].toString();
						String queryFormat = new StringBuilder().append("SELECT COUNT(*) FROM  MG_GRUSER u, %s tab_1 ")
													.append(extraQuery).append(" AND tab_1.%s = :entityId")
													.append(" AND u.ORGANIZATIONID = :organizationId ")
													.toString();
						// Example for table T and column C: "SELECT COUNT(*) FROM MG_GRUSER u, T
						// tab_1 WHERE tab_1.CREATEDBY = u.USERID AND tab_1.C = :entityId AND
						// u.ORGANIZATIONID = :organizationId".
						String query = String.format(queryFormat, tableName, colName);
						
						System.out.println("IN USE Query :::::::: "+ query);
						
						final SQLQuery countQuery = getCurrentSession().createSQLQuery(query);
						countQuery.setParameter("entityId", entityId);
						countQuery.setParameter("organizationId", organizationId);
						long count = 0L;
						List list = null;
						try {
						 list = countQuery.list();
						} catch (Exception e) {
							e.printStackTrace();
							throw new HibernateException(e);
						}
						// The driver must return COUNT(*) as a BigInteger, or this cast fails.
						count = ((BigInteger)list.get(0)).longValue();
						
							if (count > 0L) {
								inUser = true;
								break;
							}
					}
				}
			}

		}	
		return inUser;
	}
	
	/**
	 * { @inheritDoc }
	 */
	@Override
	public <T> void merge(T entity) throws GRDatabaseException {
		// The managed copy that merge returns is discarded, so the caller's object stays detached;
		// failures are not converted.
		getCurrentSession().merge(entity);
	}
}
