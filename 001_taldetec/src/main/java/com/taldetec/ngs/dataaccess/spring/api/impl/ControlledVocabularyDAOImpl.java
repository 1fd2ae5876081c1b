/*
 * Persists and queries controlled vocabulary entities through Hibernate, built on the
 * saveOrUpdate, getById, delete, getEntityByName and entityInUse helpers inherited from
 * GenericDAOImpl. Reads and counts that depend on what a user may see go through the
 * folder-mapping access control manager, keyed by user id. Writes first fill in creation metadata
 * and a folder, taken from the user, the user's organization group or a collaboration space, and
 * then save. Publishing and unpublishing move an entity between folders and change its status.
 * Hibernate failures become GR exceptions, with SQLSTATE 23505 mapped to the unique-constraint
 * exception, and the three collaborator DAOs must be injected through their setters before any
 * method runs.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.ControlledVocabularyDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.reflection.util.ReflectionUtil;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Data access object for ControlledVocabulary and its VocabularyDetails rows, with publish and
 * unpublish steps that decide which folder, and so which audience, an entity belongs to.
 */
public class ControlledVocabularyDAOImpl extends GenericDAOImpl implements ControlledVocabularyDAO {

    private static Logger logger = Logger.getLogger(ControlledVocabularyDAOImpl.class);
    private UserGroupDAO userGroupDAO;
    /**
     * Answers every user-scoped lookup here (by name, filtered lists and counts) for the
     * ControlledVocabulary class, so visibility rules live in that component rather than in this
     * class.
     */
    private AccessControlManager<ControlledVocabulary> folderMappingDAO;
    private UserDAO userDAO;

    public void setFolderMappingDAO(AccessControlManager<ControlledVocabulary> folderMappingDAO) {
        this.folderMappingDAO = folderMappingDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
        this.userGroupDAO = userGroupDAO;
    }

    /**
     * The user is looked up before anything is written, so a failure there leaves the entity
     * unsaved. populateMetaInfo fills only the fields that are still empty, then the entity is
     * saved or updated. A null entity makes Validate throw NullPointerException before any lookup.
     */
    @Override
    public void saveControlledVocabulary(ControlledVocabulary controlledVocab, String userId) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException {
        logger.info("Entering saveControlledVocabulary");
        Validate.notNull(controlledVocab, "ControlledVocabulary is null");

        try {
            User user = userDAO.getUserById(userId);
            populateMetaInfo(controlledVocab, user);
            saveOrUpdate(controlledVocab);
        } catch (org.hibernate.exception.ConstraintViolationException e) {
            // SQLSTATE 23505 is the unique-violation code, which callers receive as
            // GRUniqueConstraintViolationException. Any other constraint violation leaves the
            // method as GRDatabaseException.
            if (e.getSQLState().equals("23505")) {
                throw new GRUniqueConstraintViolationException();
            } else {
                logger.error(e.getMessage(), e);
                throw new GRDatabaseException(e);
            }
        } catch (HibernateException e) {
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }

        logger.info("Exiting saveControlledVocabulary");

    }

    @Override
    public void saveControlledVocabulary(List<ControlledVocabulary> controlledVocabs, String userId) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException {
        logger.info("Entering saveControlledVocabulary");
        Validate.notNull(controlledVocabs, "ControlledVocabulary list is null");

        try {
            User user = userDAO.getUserById(userId);
            for (ControlledVocabulary cv : controlledVocabs) {
                populateMetaInfo(cv, user);
                // This runs after populateMetaInfo, so createdBy ends up as the userId argument
                // even when the entity already had a folder and populateMetaInfo left its creator
                // unchanged.
                cv.setCreatedBy(userId);
                saveOrUpdate(cv);
            }

        } catch (org.hibernate.exception.ConstraintViolationException e) {
            // Same mapping as the single-entity save: 23505 becomes
            // GRUniqueConstraintViolationException, and any other constraint violation is logged
            // and wrapped.
            if (e.getSQLState().equals("23505")) {
                throw new GRUniqueConstraintViolationException();
            } else {
                logger.error(e.getMessage(), e);
                throw new GRDatabaseException(e);
            }
        } catch (HibernateException e) {
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }

        logger.info("Exiting saveControlledVocabulary");

    }

    /**
     * Matches the "name" property through folderMappingDAO, which limits the search to entities
     * visible to userId and applies the factory-provided flag. A null result becomes
     * GREntityNotFoundException, so callers never receive null.
     */
    @Override
    public ControlledVocabulary getControlledVocabularyByName(String controlledVocabularyName, String userId, boolean isFactoryProvided) throws GRDatabaseException, GREntityNotFoundException {
        logger.info("Entering getControlledVocabularyByName with name and userid");
        Validate.notNull(controlledVocabularyName, "ControlledVocabulary name is null");
        Validate.notNull(userId, "User ID is null");
        ControlledVocabulary controlledVocab = null;

        try {
            controlledVocab = folderMappingDAO.getEntityByName(userId, "name", controlledVocabularyName, ControlledVocabulary.class, isFactoryProvided);
        } catch (HibernateException e) {
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }
        if (controlledVocab == null) {
            throw new GREntityNotFoundException(String.format("ControlledVocabulary by the name '%s' not found", controlledVocabularyName));
        }
        logger.info("Exiting getControlledVocabularyByName with name and userid");
        return controlledVocab;
    }

    /**
     * The target folder follows the entity's creator, not a caller argument. If one or more
     * collaboration space ids are given, only the first is used and its group's default folder
     * wins. Otherwise a creator who is not an isLTAdminUser gets the organization group's default
     * folder, and one who is gets their own default folder. Example: creator "u1", no space ids,
     * u1 not an admin, so the folder becomes the organization's default folder. With no creator,
     * the folder is left as it was.
     */
    @Override
    public void publishVocabulary(ControlledVocabulary controlledVocab, String... collabSpaceId) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException {
        logger.info("Entering publishVocabulary");
        Validate.notNull(controlledVocab, "controlledVocab is null");
        try {
            String userId = controlledVocab.getCreatedBy();
            String orgFolderId = null;
            if (userId != null) {
                User user = userDAO.getUserById(userId);
                if (collabSpaceId != null && collabSpaceId.length > 0) {
                    UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
                    orgFolderId = collabSpace.getDefaultFolder().getId();
                } else if (!userDAO.isLTAdminUser(user)) {
                    orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
                } else {
                    orgFolderId = user.getDefaultFolder().getId();
                }
                controlledVocab.setFolderId(orgFolderId);
            }
            logger.debug(String.format("publishAttribute>>> User id: %s, controlledVocab.folderId: %s", userId, controlledVocab.getFolderId()));
        } catch (Exception e) {
            logger.error("Could not reset the folder id while publishing controlledVocab as an exception was encoutered", e);
            throw new GRDatabaseException(e);
        }
        // Reached only when folder selection succeeded or was skipped, so a published entity never
        // keeps a half-updated folder assignment.
        controlledVocab.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
        saveOrUpdate(controlledVocab);
        logger.info("Exiting publishVocabulary");
    }

    @Override
    public void unpublishVocabulary(ControlledVocabulary controlledVocab) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException {
        logger.info("Entering unpublishVocabulary");
        try {
            String userId = controlledVocab.getCreatedBy();
            String userFolderId = null;
            if (userId != null) {
                User user = userDAO.getUserById(userId);
                // Unpublishing moves the entity back into the creator's own default folder. A
                // failure here is logged and the status change still happens.
                userFolderId = user.getDefaultFolder().getId();
                controlledVocab.setFolderId(userFolderId);
            }
            logger.debug(String.format("unpublishAttribute>>> User id: %s, controlledVocab.folderId: %s", userId, controlledVocab.getFolderId()));
        } catch (Exception e) {
            logger.error("Could not reset the folder id while unpublished controlledVocab as an exception was encoutered", e);
        }
        // Runs even when the folder lookup above failed, so the entity can end up UNPUBLISHED in
        // whatever folder it had before.
        controlledVocab.setStatus(Constants.GenericPublishStatus.UNPUBLISHED.getValue());
        saveOrUpdate(controlledVocab);
        logger.info("Exiting unpublishVocabulary");
    }

    @Override
    public List<ControlledVocabulary> getUnpublishedVocabularies(String userId) throws GRDatabaseException, GREntityNotFoundException {
        logger.info("Entering getUnpublishedVocabularies for givent usergroupid");
        // The filter keys status, sortedBy and sortingType are read by folderMappingDAO. This asks
        // for unpublished entities visible to the user, sorted by id in ascending order.
        Map<String, Object> cMap = new HashMap<String, Object>();

        cMap.put("status", Constants.GenericPublishStatus.UNPUBLISHED.getValue());
        cMap.put("sortedBy", "id");
        cMap.put("sortingType", "ASC");
        logger.info("Exiting getUnpublishedVocabularies for givent usergroupid");
        return getControlledVocabularies(cMap, userId);
    }

    @Override
    public List<ControlledVocabulary> getPublishedVocabularies(String userId) throws GRDatabaseException, GREntityNotFoundException {

        logger.info("Entering getPublishedVocabularies for givent usergroupid");
        // Same filter as getUnpublishedVocabularies, except that the status is PUBLISHED.
        Map<String, Object> cMap = new HashMap<String, Object>();

        cMap.put("status", Constants.GenericPublishStatus.PUBLISHED.getValue());
        cMap.put("sortedBy", "id");
        cMap.put("sortingType", "ASC");
        logger.info("Exiting getPublishedVocabularies for givent usergroupid");
        return getControlledVocabularies(cMap, userId);
    }

    /**
     * Gets the relationship type ControlledVocabulary entities visible to a user.
     *
     * @param userId
     * @return list of relationship Controlled Vocabularies
     * @throws GRDatabaseException
     */
    @Override
    public List<ControlledVocabulary> getRelationshipControlledVocabulary(String userId) throws GRDatabaseException {

        logger.info("Entering getRelationshipControlledVocabulary for given usergroupid");

        List<ControlledVocabulary> cvLI = null;
        try {
            Map<String, Object> propertyMap = new HashMap<String, Object>();
            // The filter is on fieldName equal to RELATIONSHIPTYPE. Every exception, including
            // GREntityNotFoundException from the delegate, reaches the caller wrapped as
            // GRDatabaseException.
            propertyMap.put("fieldName", "RELATIONSHIPTYPE");
            cvLI = getControlledVocabularies(propertyMap, userId);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }

        logger.info("Exiting getRelationshipControlledVocabulary for given usergroupid");
        return cvLI;
    }

    /**
     *
     * @param userId
     * @throws GRDatabaseException
     */
    @Override
    public int getTotalContolledVocabularyCounts(String userId) throws GRDatabaseException {

        logger.info("Entering getTotalContolledVocabularyCounts for given usergroupid");

        int count = 0;
        try {
            // Passes an empty filter map, so the count is restricted only by user visibility. The
            // overload below forwards the caller's filters instead.
            count = folderMappingDAO.getEntityCountForUser(userId, new HashMap(), ControlledVocabulary.class);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }
        logger.info("Exiting getTotalContolledVocabularyCounts for given usergroupid");
        return count;
    }

    /**
     * Gets the ControlledVocabulary using id.
     *
     * @param id
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    @Override
    public ControlledVocabulary getControlledVocabularyById(String id) throws GRDatabaseException, GREntityNotFoundException {
        // Goes straight to the inherited getById, with no user-based visibility check.
        return getById(ControlledVocabulary.class, id);
    }

    /**
     * Get list of ControlledVocabulary's for a given userId.
     *
     * @param propertyMap
     * @return list of Controlled Vocabularies
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    @Override
    public List<ControlledVocabulary> getControlledVocabularies(Map<String, Object> propertyMap,
            String userId) throws GRDatabaseException, GREntityNotFoundException {
        // Returns whatever folderMappingDAO selects for the filter map. Unlike the wrapper methods
        // above, exceptions are passed through unchanged.
        return folderMappingDAO.getEntitiesForUser(userId, propertyMap, ControlledVocabulary.class);
    }

    /**
     * Gets the total number of ControlledVocabulary entities available after filtering the list.
     *
     * @param parameters
     */
    @Override
    public int getTotalContolledVocabularyCounts(Map<String, Object> parameters, String userId) throws GRDatabaseException, GREntityNotFoundException {
        return folderMappingDAO.getEntityCountForUser(userId, parameters, ControlledVocabulary.class);
    }

    /**
     * Removes the VocabularyDetails with the given ids.
     *
     * @param ids
     * @throws GRUniqueConstraintViolationException
     * @throws GRDatabaseException
     */
    @Override
    public void removeVocabularyDetails(List<String> ids) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException {

        try {
            // A null list does nothing. Ids are removed one at a time, and the first failure stops
            // the loop, leaving the later ids untouched.
            if (ids != null) {
                for (String id : ids) {
                    removeVocabularyDetail(id);
                }
            }
        } catch (org.hibernate.exception.ConstraintViolationException e) {
            if (e.getSQLState().equals("23505")) {
                throw new GRUniqueConstraintViolationException();
            } else {
                logger.error(e.getMessage(), e);
                throw new GRDatabaseException(e);
            }
        } catch (HibernateException e) {
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }
    }

    @Override
    public void removeVocabularyDetail(String id) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException {
        try {
            // A null id is skipped quietly. Otherwise the row is loaded by id and then deleted, so
            // an unknown id fails in the load rather than in the delete.
            if (id != null) {
                VocabularyDetails load = getById(VocabularyDetails.class, id);
                delete(load);
            }
        } catch (org.hibernate.exception.ConstraintViolationException e) {
            if (e.getSQLState().equals("23505")) {
                throw new GRUniqueConstraintViolationException();
            } else {
                logger.error(e.getMessage(), e);
                throw new GRDatabaseException(e);
            }
        } catch (HibernateException e) {
            logger.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }
    }


    /*
     * Populate the meta information for a given controlled vocabulary on the
     * basis of user, organization and folder id
     */
    private void populateMetaInfo(ControlledVocabulary cv, User user) throws GRDatabaseException, GREntityNotFoundException {
        // Both timestamps get the same instant, and only when createdOn is empty. An entity that
        // already has createdOn keeps its old updatedOn, because this method does not refresh it.
        if (null == cv.getCreatedOn()) {
            Date date = Calendar.getInstance().getTime();
            cv.setCreatedOn(date);
            cv.setUpdatedOn(date);
        }
        // Placement, organization and creator fields are filled only for an entity with no folder
        // yet. An entity that already has a folder keeps all of these as they are.
        if (null == cv.getFolderId()) {
            // Checked even when the organization folder is chosen below, so a user without a
            // default folder cannot create vocabularies.
            Validate.notNull(user.getDefaultFolder(), "Default folder is not set for the given user");

            // getStatus() must be non-null here. A PUBLISHED entity from a user who is not an
            // isLTAdminUser goes to the organization group's default folder, and every other
            // entity goes to the user's own default folder.
            if (cv.getStatus().equals(Constants.GenericPublishStatus.PUBLISHED.getValue()) && !userDAO.isLTAdminUser(user)) {
                String orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
                cv.setFolderId(orgFolderId);
            } else {
                cv.setFolderId(user.getDefaultFolder().getId());
            }
            UserGroup ug = null;
            // isLTAdminUser users are tied to a fixed organization group looked up by name, and
            // both organization ids take that group's id. Other users get their own organizationId
            // for both.
            if (userDAO.isLTAdminUser(user)) {
                ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
                cv.setOrganizationId(ug.getId());
                cv.setOwnedOrganizationId(ug.getId());
            } else {
                cv.setOrganizationId(user.getOrganizationId());
                cv.setOwnedOrganizationId(user.getOrganizationId());
            }
            cv.setCreatedBy(user.getId());
            cv.setUpdatedBy(user.getId());
        }
    }

    @Override
    public void publishControlledVocabulary(ControlledVocabulary controlledVocab,
            String publishingUserId, boolean forcePublish, String... collabSpaceId)
            throws CannotPublishEntityException, GRDatabaseException, GREntityNotFoundException {
        // The publisher's full name is fetched before the permission check, because it is needed
        // for the rejection message.
        String pUserName = userDAO.getFullName(publishingUserId);
        boolean factoryProvided = controlledVocab.getFactoryProvided() != null ? controlledVocab.getFactoryProvided().booleanValue() : false;
        // Publishing is allowed when forced, when the entity is factory provided (a null flag
        // counts as false), or when the publisher is the creator. Example: publisher "u2", creator
        // "u1", not forced and not factory provided, so the method throws
        // CannotPublishEntityException naming both users.
        if (!(forcePublish || factoryProvided || publishingUserId.equals(controlledVocab.getCreatedBy()))) {
            String cUserName = controlledVocab.getFullName();
            throw new CannotPublishEntityException(String.format("ControlledVocab [%s] cannot be published by user [%s] because it has been created by user [%s]", controlledVocab.getName(), pUserName, cUserName));
        }
        // Collaboration space ids are forwarded only when at least one is present. Otherwise the
        // call goes out with none, which selects the organization or personal folder.
        if (collabSpaceId != null && collabSpaceId.length >= 1) {
            publishMeAndChildren(controlledVocab, publishingUserId, forcePublish, collabSpaceId);
        } else {
            publishMeAndChildren(controlledVocab, publishingUserId, forcePublish);
        }
    }

    /**
     * Updates and saves only the entity it is given. The folder is chosen with the same three-way
     * rule as publishVocabulary: first collaboration space, then organization folder, then
     * personal folder.
     */
    private void publishMeAndChildren(ControlledVocabulary controlledVocab,
            String publishingUserId, boolean forcePublish, String... collabSpaceId) throws GRDatabaseException, CannotPublishEntityException {

        try {
            // The folder is chosen from the publishing user, unlike publishVocabulary, which uses
            // the creator. Failures are logged and reported to the caller as GRDatabaseException.
            if (publishingUserId != null) {
                User user = userDAO.getUserById(publishingUserId);
                String orgFolderId = null;
                if (collabSpaceId != null && collabSpaceId.length > 0) {
                    UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
                    orgFolderId = collabSpace.getDefaultFolder().getId();
                } else if (!userDAO.isLTAdminUser(user)) {
                    orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
                } else {
                    orgFolderId = user.getDefaultFolder().getId();
                }
                controlledVocab.setFolderId(orgFolderId);
            }
            logger.debug(String.format("publishControlledVocab>>> User id: %s, controlledVocab.folderId: %s", publishingUserId, controlledVocab.getFolderId()));
        } catch (Exception e) {
            logger.error("Could not reset the folder id while publishing controlledVocab as an exception was encoutered", e);
            throw new GRDatabaseException(e);
        }
        // As in publishVocabulary, the status becomes PUBLISHED only after folder selection
        // succeeds.
        controlledVocab.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
        saveOrUpdate(controlledVocab);
    }

    @Override
    public ControlledVocabulary getControlledVocabularyByNameForOrganization(String controlledVocabularyName, String organizationId, boolean... isFactoryProvided) throws GREntityNotFoundException, GRDatabaseException {
        boolean factory = false;
        if (isFactoryProvided != null && isFactoryProvided.length > 0) {
            factory = isFactoryProvided[0];
        }
        UserGroup userGroup = null;
        // With an organization id, the group is loaded and its folder set is passed on to narrow
        // the name search. With a null id, null is passed for both the organization id and the
        // folders.
        if (organizationId != null) {
            userGroup = userGroupDAO.getGroupById(organizationId);
            return getEntityByName(ControlledVocabulary.class, controlledVocabularyName, "name", organizationId, "organizationId", factory, userGroup.getFolderSet());
        }
        return getEntityByName(ControlledVocabulary.class, controlledVocabularyName, "name", organizationId, "organizationId", factory, null);
    }

    @Override
    public boolean isControlledVocabUsed(String entityId, String organizationId) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, GRDatabaseException, GREntityNotFoundException {
        // The direct check passes the VocabularyDetails table name as an extra argument to
        // entityInUse.
        boolean inUse = entityInUse(ReflectionUtil.getTableName(ControlledVocabulary.class), entityId, organizationId, ReflectionUtil.getTableName(VocabularyDetails.class));
        if (!inUse) {
            ControlledVocabulary cv = getControlledVocabularyById(entityId);
            // The AttributeMaster query filters on the vocabulary's own organizationId. Each
            // matching attribute is then checked against the organizationId argument, which may
            // differ from it.
            Criteria crit = getCurrentSession().createCriteria(AttributeMaster.class);
            crit.add(Restrictions.eq("controlledVocab.id", entityId));
            crit.add(Restrictions.eq("organizationId", cv.getOrganizationId()));
            crit.setProjection(Projections.id());
            List li = crit.list();
            if (li != null && !li.isEmpty()) {
                // Stops at the first attribute found in use. Example: ids a1, a2 and a3, with a2
                // in use, so a3 is never checked and the method returns true.
                for (Object obj : li) {
                    inUse = entityInUse(ReflectionUtil.getTableName(AttributeMaster.class), obj.toString(), organizationId);
                    if (inUse) {
                        break;
                    }
                }
            }
        }
        return inUse;
    }

    @Override
    public void markAsFactoryProvided(String entityId, String userId) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException {
        Validate.notNull(entityId, "Entity Id is Null");
        Validate.notNull(userId, "User Id is Null");
        ControlledVocabulary controlledVocabulary = getById(ControlledVocabulary.class, entityId);
        User user = userDAO.getUserById(userId);
        if (!userDAO.isLTAdminUser(user)) {
            throw new GRAuthorizationException();
        }
        // Runs only when the entity is not already factory provided (null counts as not), so a
        // second call makes no changes. The folder, creator and both organization ids move to the
        // admin user's own user group.
        if (controlledVocabulary.getFactoryProvided() == null || !controlledVocabulary.getFactoryProvided()) {
            controlledVocabulary.setFactoryProvided(true);
            controlledVocabulary.setFolderId(user.getUserGroup().getDefaultFolder().getId());
            controlledVocabulary.setCreatedBy(user.getId());
            controlledVocabulary.setOrganizationId(user.getUserGroup().getId());
            controlledVocabulary.setOwnedOrganizationId(user.getUserGroup().getId());
            saveOrUpdate(controlledVocabulary);
        }

    }

}
