/*
 * Declares the persistence contract that each DAO interface in this package extends. It covers
 * loading by id or name, list and count queries built from a parameter map plus Hibernate
 * Criterion filters, and named-parameter queries. It also covers save, update, delete and session
 * operations. Hibernate Session, Criteria and Criterion appear in the signatures, so both callers
 * and implementations depend on Hibernate types.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

/**
 * Most methods are generic in the entity type and take that type as a Class argument, so one
 * implementation can serve any entity class. The getEntityByName overloads share their leading
 * arguments and differ only by trailing ones such as user id, folder set, version flag, Version
 * and an existence-check flag. The named-parameter queries take names and values as two separate
 * arrays that can only be matched by position, so keep them the same length and order.
 */
public interface GenericDAO {

    /**
     * Returns the Hibernate Session itself, which gives callers access beyond the typed methods
     * below.
     */
    Session getCurrentSession();

    <T> T getById(Class<T> T, Serializable id) throws GRDatabaseException, GREntityNotFoundException;

    <T> String getNameById(Class<T> T, Serializable id);

    <T> T getEntityByName(Class<T> t, String name, String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    <T> List<T> getList(Class<T> t, Map<String, Object> params, Criterion... criterions) throws HibernateException;

    <T> int getCount(Class<T> t, Map<String, Object> params, Criterion... criterions) throws GRDatabaseException, HibernateException;

    <T> List<T> findByNamedParam(String query, String[] paramNames, Object[] paramValues) throws HibernateException, GRDatabaseException;

    <T> List<T> findByNamedParam(String query, String paramName, Object paramValue) throws HibernateException, GRDatabaseException;

    <T> T findUniqueByNamedParam(String query, String[] paramNames, Object[] paramValues) throws HibernateException, GRDatabaseException;

    <T> T findUniqueByNamedParam(String query, String paramName, Object paramValue) throws HibernateException, GRDatabaseException;

    <T> void refresh(T t) throws GRDatabaseException;

    <T> T getEntityByNameForFolders(String name, String orgId, Set<String> readableFolderIds, Class<T> t) throws GRDatabaseException;

    <T> T getEntityByNameForFolders(String name, String orgId, Set<String> readableFolderIds, Class<T> t, Version version) throws GRDatabaseException;

    void flush() throws GRDatabaseException;

    <T> T getEntityByName(Class<T> t, String name, String orgId, String userId, String masterKey, boolean admin,
                          Set<Folder> writtableFolder) throws GRDatabaseException, GREntityNotFoundException;

    <T> List<T> findByNamedQueryAndNamedParam(String query, String[] paramNames, Object[] paramValues) throws HibernateException, GRDatabaseException;

    /**
     * Declares the three exceptions that java.lang.reflect.Method.invoke throws and none of the GR
     * exceptions, so callers handle reflection failures here rather than database exceptions.
     */
    boolean entityInUse(String orgId, String objectClassName, String linkedFieldName, String[] entityIds)
            throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;

    <T> T getEntityByName(Class<T> t, String name, String orgId, String userId, String masterKey, boolean admin,
                          Set<Folder> writtableFolder, boolean isVersionEnabled) throws GRDatabaseException, GREntityNotFoundException;

    <T> List<T> getEntitiesByNames(Class<T> t, List<String> names, String orgId, String userId, String masterKey,
                                   boolean admin, Set<Folder> writtableFolder, boolean isVersionEnabled) throws GRDatabaseException, GREntityNotFoundException;

    <T> void evict(T t) throws GRDatabaseException;

    <T> void saveOrUpdate(T t) throws GRDatabaseException;

    <T> void saveOrUpdate(Collection<T> entities) throws GRDatabaseException;

    <T> void delete(T t) throws GRDatabaseException;

    <T> void deleteAll(Collection<T> entities) throws GRDatabaseException;

    <T> void create(T t) throws GRDatabaseException;

    <T> void create(List<T> records) throws GRDatabaseException;

    <T> void update(T t) throws GRDatabaseException;

    /**
     * Given an argument whose static type is a List, Java overload resolution picks this more
     * specific overload over update(T). A list held in an Object-typed variable still binds to
     * update(T). The same holds for saveOrUpdate(Collection) and create(List) against their
     * single-entity forms.
     */
    public <T> void update(List<T> listT) throws GRDatabaseException;

    <T> void merge(T t) throws GRDatabaseException;

    <T> T getEntityByName(Class<T> t, String name, String orgId, Version version) throws GRDatabaseException, GREntityNotFoundException;

    <T> T getEntityByName(Class<T> t, String name, String orgId, String userId, String masterKey, boolean admin, Set<Folder> writtableFolder, Version version)
            throws GRDatabaseException, GREntityNotFoundException;

    <T> T getEntityByName(Class<T> t, String name, String orgId, String userId, String masterKey, boolean admin,
                          Set<Folder> writtableFolder, boolean isVersionEnabled,Version version)
            throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes an alias map, a key and a Criteria and returns a String; getCriteriaFromMap below
     * takes the same kind of alias map.
     */
    String getAliasedKey(Map<String, String> aliases, String key, Criteria criteria);

    /**
     * Takes a parameter map, an existing Criteria and an alias map, and returns a Criteria. The
     * final modifier on aliases places no requirement on implementations.
     */
    Criteria getCriteriaFromMap(Map<String, Object> params, Criteria criteria, final Map<String, String> aliases);

    <T> T getEntityByName(Class<T> t, String name, String orgId, Version version, boolean checkExist)
            throws GRDatabaseException, GREntityNotFoundException;

}
