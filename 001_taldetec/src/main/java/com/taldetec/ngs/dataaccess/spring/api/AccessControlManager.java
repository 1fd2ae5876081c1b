/*
 * Defines access-controlled lookups for any BaseEntity subtype, on top of the GenericDAO contract.
 * Every lookup is scoped by a user id and may be narrowed further by a filters map, Hibernate
 * Criterion objects, collaborator ids, a Version or a boolean flag. Count methods take the same
 * parameters as their list methods so that paging can use both. Share and unshare methods work on
 * entity ids, either for a set of User objects or for a set of organization id strings.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Criterion;

/**
 * This interface has the methods necessary to find all the entities that are
 * visible to a given user along with the profile-based access-control filtering
 * on top of it.
 */
public interface AccessControlManager<T extends BaseEntity> extends GenericDAO{
    /**
     * The simplest form; the overloads below add filters, collaborator ids, or criteria with a
     * field name.
     */
    List<T> getEntitiesForUser(String userId, Class<T> entityClass) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * collaboratorId is varargs, so callers may leave it out entirely.
     */
    List<T> getEntitiesForUser(String userId, Map<String,Object> filters, Class<T> entityClass, String... collaboratorId) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Group-scoped counterpart of getEntitiesForUser, keyed by the same user id.
     */
    List<T> getEntitiesForUserGroup(String userId,Class<T> entityClass) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Answers for a single entity id, not a list.
     */
    boolean hasAccess(Class<T> entityClass, String userId, String entityId) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Varargs criteria, so this overload also accepts a call with no criteria; a call with only
     * two arguments matches the fixed-arity overload first.
     */
    List<T> getEntitiesForUserGroup(String userId,Class<T> entityClass,Criterion...criteria) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Takes a plain array rather than varargs, so callers must build a Criterion[] to get the
     * count that matches the list from the method above.
     */
    int getEntitiesCountForUserGroup(String userId,Class<T> entityClass, Criterion[] criteria) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Count counterpart of the filtered getEntitiesForUser, taking the same userId, filters and
     * entityClass.
     */
    int getEntityCountForUser(String userId,Map<String,Object> filters,Class<T> entityClass) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Matches entities whose named property equals value. A four-argument call binds here rather
     * than to the varargs overload, because Java prefers fixed-arity methods.
     */
    T getEntityByName(String property, String value, String userId, Class<T> entityClass) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Reached only when at least one collaborator id is passed, or with an explicit array.
     */
    T getEntityByName(String property, String value, String userId, Class<T> entityClass, String... collaboratorId) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Narrows the name lookup to a given Version.
     */
    T getEntityByName(String property, String value, String userId, Class<T> entityClass, Version version) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Count counterpart of the getEntitiesForUser overload that takes criteria and field.
     */
    int getEntityCountForUser(String userId,Map<String,Object> filters,Class<T> entityClass, Criterion[] criteria,String field) throws GRDatabaseException,GREntityNotFoundException;
    List<T> getEntitiesForUser(String userId,Map<String,Object> filters,Class<T> entityClass,Criterion[] criteria,String field) throws GRDatabaseException,GREntityNotFoundException;
    /**
     * Adds a collaborator group id to the access check that hasAccess performs.
     */
    boolean hasCollabEntityAccess(Class<T> entityClass, String collabGroupId, String userId, String entityId) throws GRDatabaseException, GREntityNotFoundException;
    /**
     * Combines the Version and collaborator-id narrowing in one call.
     */
    T getEntityByName(String property, String value, String userId, Class<T> entityClass, Version version, String... collabIds) throws GRDatabaseException, GREntityNotFoundException;
    /**
     * API to share a specified Entity to a List of provided Users.
     * @param entityId
     * @param shareSamples
     * @param user
     * @param userList
     * @param shareChildEntities
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     * @throws GRUniqueConstraintViolationException 
     */
    String shareEntityWithUser(String entityId, String shareSamples, User user, Set<User> userList, boolean... shareChildEntities) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException;
    /**
     * Unlike shareEntityWithUser, it needs no acting user and no shareSamples value, and it
     * declares no unique-constraint exception.
     */
    void unshareEntityFromUsers(String entityId, Set<User> userList) throws GRDatabaseException, GREntityNotFoundException;
    
    /**
     * API to share a specified Entity to a List of provided Organization.
     * @param entityId
     * @param shareSamples
     * @param user
     * @param organizationList
     * @param shareChildEntities
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    String shareEntityWithOrgnization(String entityId, String shareSamples, User user, Set<String> organizationList, boolean... shareChildEntities) throws GRDatabaseException, GREntityNotFoundException;
    /**
     * Takes organization ids as strings, whereas the user variant takes User objects.
     */
    void unshareEntityFromOrganizations(String entityId, Set<String> organizationList) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * The boolean goes before the collaborator varargs, so a call without collaborator ids still
     * resolves here.
     */
    T getEntityByName(String property, String value, String userId, Class<T> entityClass, boolean deleteWind, String... collaboratorId) throws GREntityNotFoundException,GRDatabaseException;
    /**
     * The fixed-arity Version-and-flag form; a call with exactly these six arguments binds here
     * rather than to the next overload.
     */
    T getEntityByName(String property, String value, String userId, Class<T> entityClass, Version version, boolean isDeleteWind) throws GREntityNotFoundException,GRDatabaseException;
    /**
     * Adds collaborator ids to the Version-and-flag lookup.
     */
    T getEntityByName(String property, String value, String userId, Class<T> entityClass, Version version, boolean isDeleteWind, String... collaboratorId) throws GREntityNotFoundException,GRDatabaseException;
}
