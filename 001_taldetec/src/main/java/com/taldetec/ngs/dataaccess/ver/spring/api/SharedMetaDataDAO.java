package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.SharedMetaData;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sharing records are addressed by the pair of entity class and entity id, so every lookup,
 * unshare and delete for one entity takes both. T appears only as the Class<T> token, which ties
 * an implementation to one entity type. Only the by-id lookup declares GREntityNotFoundException.
 * The filter-map, clone-id, email, shared-check and id-set queries declare no checked exception.
 * getSharedMetaDataList is overloaded: the Map form declares nothing checked, while the
 * class-and-id form declares GRDatabaseException. A change to either overload therefore changes
 * what its callers must catch. The two save-or-update forms differ in that the three-argument one
 * names the entity explicitly. The one-argument form relies on what the SharedMetaData itself
 * carries.
 */
public interface SharedMetaDataDAO<T> extends GenericDAO {

    /**
     * 
     * This methods saves or updates the given non existing or existing
     * SharedMetaData object to the ver database
     * 
     * @param sharingMetaData
     * @throws GRDatabaseException
     */
    public void saveOrUpdateSharedMetaData(SharedMetaData sharingMetaData) throws GRDatabaseException;

    /**
     * 
     * This methods saves or updates the given non existing or existing
     * SharedMetaData object to the ver database
     * 
     * @param entityClass
     * @param entityId
     * @param sharingMetaData
     * @throws GRDatabaseException
     */
    public void saveOrUpdateSharedMetaData(Class<T> entityClass, String entityId, SharedMetaData sharingMetaData) throws GRDatabaseException;

    /**
     * 
     * This method returns SharedMetaData of given sharedMetaDataId
     * 
     * @param sharedMetaDataId
     * @return SharedMetaData instance
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public SharedMetaData getSharedMetaDataById(String sharedMetaDataId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Returns the SharedMetaData matching the given attribute filters.
     * 
     * @param params
     * @return List of SharedMetaData
     */
    public List<SharedMetaData> getSharedMetaDataList(Map<String, Object> params);

    /**
     * 
     * This method returns the List of SharedMetaData for the combination of
     * given entityClass and entityId
     * 
     * @param entityClass
     * @param entityId
     * @return List of SharedMetaData
     */
    public List<SharedMetaData> getSharedMetaByEntityId(Class<T> entityClass, String entityId);

    /**
     * Returns the List of SharedMetaData for the given entityClass and clone entity id.
     * 
     * @param entityClass
     * @param cloneEntityId
     * @return List of SharedMetaData
     */
    public List<SharedMetaData> getSharedMetaByCloneEntityId(Class<T> entityClass, String cloneEntityId);

    /**
     * 
     * This method returns the List of SharedMetaData for the combination of
     * given entityClass and email
     * 
     * @param entityClass
     * @param email
     * @return List of SharedMetaData
     */
    public List<SharedMetaData> getSharedMetaByEmail(Class<T> entityClass, String email);

    /**
     * 
     * This method return true if entity is already shared
     * 
     * @param entityClass
     * @param entityId
     * @return true if entity is shared
     */
    public boolean isEntityShared(Class<T> entityClass, String entityId);

    /**
     * UnSharing entity from user.
     * 
     * @param entityClass
     * @param entityId
     * @param userEmail
     */
    public void unSharedEntity(Class<T> entityClass, String entityId, String userEmail) throws GRDatabaseException;

    /**
     * Getting Shared entities Id by entityclass.
     * 
     * @param entityClass
     * @return
     */
    public Set<String> getSharedEntityIds(Class<T> entityClass);

    /**
     * Deleting shared Entity by entity Id and entity Class.
     * 
     * @param entityClass
     * @param entityId
     */
    public void deleteSharedEntity(Class<T> entityClass, String entityId) throws GRDatabaseException;

    /**
     * Get Shared Entities Id by entityClass and userEmail.
     * 
     * @param entityClass
     * @param userEmail
     * @return
     */
    public Set<String> getSharedEntityIdsByEmail(Class<T> entityClass, String userEmail) throws GRDatabaseException;
    
    /**
     * This method will return the SharedMetaData objects by entity class and entity Id.
     * 
     * @param entityClass
     * @param entityId
     * @return
     * @throws GRDatabaseException
     */
    public List<SharedMetaData> getSharedMetaDataList(Class<T> entityClass, String entityId) throws GRDatabaseException;
}
