/*
 * Persists and queries annotation-source entities through Hibernate, and moves them between
 * folders as their publish status changes. The shared helpers getList, getById, saveOrUpdate,
 * delete and convert come from the parent class. Entity-level access checks go to the injected
 * AccessControlManager. User and group lookups go to the two injected DAOs, which decide the
 * folder and the owning organization an entity is stamped with. Creation and publishing follow one
 * shared pattern: pick a target folder from the user's role, set the status, then save. The three
 * collaborators are filled by setters and must all be set before any method runs.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.VariantKnowledgeBase;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.AnnotationSourceFile;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;

/**
 * Holds no per-call state besides the three injected collaborators, so all data flows in through
 * arguments and out through the session.
 */
public class AnnotationSourceDAOImpl extends GenericDAOImpl implements AnnotationSourceDAO {

    private static final Log LOGGER = LogFactory.getLog(AnnotationSourceDAOImpl.class);

    /**
     * Handles the name, count and list lookups that are filtered by what a given user may see.
     */
    private AccessControlManager<AnnotationSource> folderMappingDAO;
    /**
     * Used for loading users, resolving full names and the isLTAdminUser check that picks folder
     * and organization in the create and publish paths.
     */
    private UserDAO userDAO;
    /**
     * Resolves organization groups, collaboration spaces and the fixed, named business group used
     * for admin-owned entities.
     */
    private UserGroupDAO userGroupDAO;

    public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
        this.userGroupDAO = userGroupDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    public void setFolderMappingDAO(AccessControlManager<AnnotationSource> folderMappingDAO) {
        this.folderMappingDAO = folderMappingDAO;
    }

    /**
     * Plain property match with no status or access filtering, so entities in DELETED status are
     * returned too.
     */
    @Override
    public List<AnnotationSource> getAnnotationSourceList(Map<String, Object> propertyMap) {

        Validate.notNull(propertyMap);
        return getList(AnnotationSource.class, propertyMap);
    }

    /**
     * The fetch and the not-found handling are left to the parent's getById.
     */
    @Override
    public AnnotationSource getAnnotationSourceById(String annotationSourceId) throws GRDatabaseException,
            GREntityNotFoundException {

        Validate.notNull(annotationSourceId, "AnnotationSource Id is null");
        return getById(AnnotationSource.class, annotationSourceId);
    }

    @Override
    public void saveAnnotationSource(AnnotationSource annotationSource, String userId)
            throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {

        Validate.notNull(annotationSource, "annotationSource is null");
        Validate.notNull(userId, "User id is null");

        // The user is loaded first because populateMetaInfo needs the user's default folder,
        // organization and admin flag before saveOrUpdate runs; Hibernate failures are rethrown
        // wrapped as GRDatabaseException.
        try {
            User user = userDAO.getUserById(userId);
            populateMetaInfo(annotationSource, user);
            saveOrUpdate(annotationSource);
        } catch (HibernateException e) {
            throw new GRDatabaseException(e);
        }
    }

    /**
     * Creates the Metainformation (folder id, organization id, creation
     * date)
     * 
     * @param annotationSource
     * @param user
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    private void populateMetaInfo(AnnotationSource annotationSource, User user)
            throws GRDatabaseException, GREntityNotFoundException {

        // Timestamps are set only for entities never saved, so a re-save keeps the original
        // creation date; createdOn and updatedOn get the same instant.
        if (null == annotationSource.getCreatedOn()) {
            Date date = Calendar.getInstance().getTime();
            annotationSource.setCreatedOn(date);
            annotationSource.setUpdatedOn(date);
        }

        // metaInfo
        if (null == annotationSource.getFolderId()) {
            // Ownership fields are filled only when no folder is set yet, so an entity that
            // already has a folder keeps its folder, organization and creator. The user must have
            // a default folder in every branch, even the ones that end up using the organization
            // folder.
            Validate.notNull(user.getDefaultFolder(), "Default folder is not set for the given user");
            // A LOCKED entity saved by a non-admin goes into the organization group's default
            // folder; any other status, or an admin user, uses the user's own default folder.
            // Example: a LOCKED source saved by an ordinary user lands in that user's organization
            // folder. The status must be set before saving, since it is read here.
            if (annotationSource.getStatus().equals(Constants.GenericPublishStatus.LOCKED.getValue())
                    && !userDAO.isLTAdminUser(user)) {
                String orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();

                annotationSource.setFolderId(orgFolderId);
            } else {
                annotationSource.setFolderId(user.getDefaultFolder().getId());
            }

            UserGroup ug = null;
            // Admin-created entities are owned by the fixed, named business group rather than the
            // admin's own organization; everyone else's go to their organizationId.
            if (userDAO.isLTAdminUser(user)) {
                ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
                annotationSource.setOrganizationId(ug.getId());
                annotationSource.setOwnedOrganizationId(ug.getId());
            } else {
                annotationSource.setOrganizationId(user.getOrganizationId());
                annotationSource.setOwnedOrganizationId(user.getOrganizationId());
            }
            annotationSource.setCreatedBy(user.getId());
            annotationSource.setUpdatedBy(user.getId());
        }
    }

    @Override
    public AnnotationSource getAnnotationSourceByName(String annotationSourceName, String userId,
            boolean isFactoryProvided)
            throws GRDatabaseException, GREntityNotFoundException {

        // The name lookup is scoped by the user id; the DELETED status value is passed along to
        // the access manager with the factory-provided flag.
        Validate.notNull("AnnotationSource name is null", annotationSourceName);
        Validate.notNull(userId);
        return folderMappingDAO.getEntityByName(userId, "name", annotationSourceName,
                AnnotationSource.class, isFactoryProvided, Constants.GenericPublishStatus.DELETED.getValue());
    }

    /**
     * Counting is done entirely by the access manager, with the same user-scoped visibility as the
     * list methods.
     */
    @Override
    public int getTotalCount(Map<String, Object> params, String userId)
            throws GRDatabaseException, GREntityNotFoundException {

        int count = folderMappingDAO.getEntityCountForUser(userId, params, AnnotationSource.class);
        return count;
    }

    /**
     * The target folder is derived from the creator stored on the entity, not from the caller.
     */
    @Override
    public void publishAnnotationSource(AnnotationSource annotationSource, String... collabSpaceId)
            throws GRDatabaseException, GRUniqueConstraintViolationException {

        Validate.notNull(annotationSource, "annotationSource is null");
        // Any failure while resolving the folder is only logged; the folder stays as it was and
        // the entity is still marked PUBLISHED and saved below.
        try {
            String userId = annotationSource.getCreatedBy();
            String orgFolderId = null;
            if (userId != null) {
                User user = userDAO.getUserById(userId);
                // Folder precedence: the default folder of the first collaboration space given,
                // otherwise the creator's organization folder for non-admins, otherwise the
                // admin's own default folder. Additional collaboration space ids are ignored.
                if (collabSpaceId != null && collabSpaceId.length > 0) {
                    UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
                    orgFolderId = collabSpace.getDefaultFolder().getId();
                } else if (!userDAO.isLTAdminUser(user)) {
                    orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
                } else {
                    orgFolderId = user.getDefaultFolder().getId();
                }
                annotationSource.setFolderId(orgFolderId);
            }
            LOGGER.debug(String.format("publishAnnotationSource>>> User id: %s, annotationSource.folderId: %s",
                    userId, annotationSource.getFolderId()));
        } catch (Exception e) {
            LOGGER.error(
                    "Could not reset the folder id while publishing annotationSource as an exception was encoutered", e);
        }

        // Runs even when createdBy is null, in which case only the status changes.
        annotationSource.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
        saveOrUpdate(annotationSource);

    }

    /**
     * Reverses publishing by moving the entity back into its creator's personal default folder,
     * then setting it to UNPUBLISHED.
     */
    @Override
    public void unpublishAnnotationSource(AnnotationSource annotationSource)
            throws GRDatabaseException, GRUniqueConstraintViolationException {

        Validate.notNull(annotationSource, "annotationSource is null");
        try {
            String userId = annotationSource.getCreatedBy();
            String userFolderId = null;
            // As with publishing, an error while resolving the folder is logged and swallowed, and
            // the status change is still saved.
            if (userId != null) {
                User user = userDAO.getUserById(userId);
                userFolderId = user.getDefaultFolder().getId();
                annotationSource.setFolderId(userFolderId);
            }
            LOGGER.debug(String.format("unpublishAnnotationSource>>> User id: %s, annotationSource.folderId: %s",
                    userId, annotationSource.getFolderId()));
        } catch (Exception e) {
            LOGGER.error(
                    "Could not reset the folder id while unpublished annotationSource as an exception was encoutered",
                    e);
        }

        annotationSource.setStatus(Constants.GenericPublishStatus.UNPUBLISHED.getValue());
        saveOrUpdate(annotationSource);
    }

    /**
     * The caller's map is changed in place: the status to exclude is added to the "-status" entry
     * before the query goes to the access manager.
     */
    @Override
    public List<AnnotationSource> getAnnotationSourceList(Map<String, Object> propertyMap, String userId,
            String... collabSpaceId)
            throws GRDatabaseException, GREntityNotFoundException {

        // Filters property map to remove all un-wanted annotationSource
        // states
        if (null != propertyMap && propertyMap.containsKey("-status")) {

            // The "-status" value may be one status or a collection of them. A single value is
            // wrapped in a new list. Example: "-status" = "UNPUBLISHED" becomes ["UNPUBLISHED",
            // DELETED]. A null map gets a new map whose "-status" is DELETED alone.
            Object negStatusObj = propertyMap.get("-status");
            List<String> negetStatus = null;
            // A collection is cast to List and appended to directly, so it must be a mutable List.
            if (negStatusObj instanceof Collection<?>) {
                negetStatus = (List<String>) negStatusObj;
            } else {
                negetStatus = new ArrayList<String>();
                negetStatus.add(negStatusObj.toString());
            }
            negetStatus.add(Constants.GenericPublishStatus.DELETED.getValue());
            propertyMap.put("-status", negetStatus);
        } else {
            if (null == propertyMap) {
                propertyMap = new HashMap<String, Object>();
            }
            propertyMap.put("-status",
                    Constants.GenericPublishStatus.DELETED.getValue());
        }
        // Only the varargs form passes the collaboration space ids on; otherwise the plain
        // user-scoped lookup is used.
        if (collabSpaceId != null && collabSpaceId.length > 0) {
            return folderMappingDAO.getEntitiesForUser(userId, propertyMap, AnnotationSource.class, collabSpaceId);
        } else {
            return folderMappingDAO.getEntitiesForUser(userId, propertyMap, AnnotationSource.class);
        }
    }

    /**
     * Returns every PUBLISHED source through the generic property query, with no user scoping
     * applied.
     */
    @Override
    public List<AnnotationSource> getPublishedAnnotationSources(String userId) throws GRDatabaseException,
            GREntityNotFoundException {

        Map<String, Object> cMap = new HashMap<String, Object>();
        cMap.put("status", Constants.GenericPublishStatus.PUBLISHED.getValue());
        return getList(AnnotationSource.class, cMap);

    }

    /**
     * Same as the published lookup but for UNPUBLISHED status; no user scoping is applied.
     */
    @Override
    public List<AnnotationSource> getUnpublishedAnnotationSources(String userId) throws GRDatabaseException,
            GREntityNotFoundException {

        Map<String, Object> cMap = new HashMap<String, Object>();
        cMap.put("status", Constants.GenericPublishStatus.UNPUBLISHED.getValue());
        return getList(AnnotationSource.class, cMap);
    }

    /**
     * Ownership-checked publish: validates the inputs, enforces that only the creator may publish
     * unless overridden, then delegates the folder move and save to publishMeAndChildren.
     */
    @Override
    public void publishAnnotationSource(AnnotationSource annotationSource, String publishingUserId,
            boolean forcePublish, String... collabSpaceId)
            throws GRDatabaseException, GRUniqueConstraintViolationException, CannotPublishEntityException,
            GREntityNotFoundException {

        EntityUtils.validateMultiple(annotationSource, publishingUserId);

        // A null factoryProvided flag is treated as false.
        boolean factoryProvided = annotationSource.getFactoryProvided() != null ? annotationSource
                .getFactoryProvided() : false;
        // The publisher's full name is resolved before the check because it is only needed for the
        // rejection message.
        String pUserName = userDAO.getFullName(publishingUserId);

        // if user publishing the entity is the same as the creator of
        // the annotation source just allow the operation
        if (!forcePublish && !factoryProvided && !publishingUserId.equals(annotationSource.getCreatedBy())) {
            String cUserName = annotationSource.getFullName();
            // Reached only when the publish is not forced, the entity is not factory provided, and
            // the publisher is not the creator. Example: created by "u1", published by "u2"
            // without force, gives CannotPublishEntityException. A forced or factory-provided
            // source skips the check.
            throw new CannotPublishEntityException(
                    String.format(
                            "annotationSource [%s] cannot be published by user [%s] because it has been created by user [%s]",
                            annotationSource.getName(), pUserName, cUserName));
        }
        // Collaboration space ids are forwarded only when at least one is present.
        if (collabSpaceId != null && collabSpaceId.length >= 1) {
            publishMeAndChildren(annotationSource, publishingUserId, forcePublish, collabSpaceId);
        } else {
            publishMeAndChildren(annotationSource, publishingUserId, forcePublish);
        }

    }

    /**
     * Unlike the two-argument publish, the target folder comes from the publishing user, not the
     * creator; forcePublish plays no part here.
     */
    private void publishMeAndChildren(AnnotationSource annotationSource,
            String publishingUserId, boolean forcePublish, String... collabSpaceId) throws GRDatabaseException {
        try {
            if (publishingUserId != null) {
                User user = userDAO.getUserById(publishingUserId);
                String orgFolderId = null;
                // Same precedence as the other publish path: the first collaboration space's
                // folder, else the organization folder for non-admins, else the admin's own
                // default folder.
                if (collabSpaceId != null && collabSpaceId.length > 0) {
                    UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
                    orgFolderId = collabSpace.getDefaultFolder().getId();
                } else if (!userDAO.isLTAdminUser(user)) {
                    orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
                } else {
                    orgFolderId = user.getDefaultFolder().getId();
                }
                annotationSource.setFolderId(orgFolderId);
            }
            LOGGER.debug(String.format(
                    "publishAnnotationSource>>> User id: %s, annotationSource.folderId: %s",
                    publishingUserId, annotationSource.getFolderId()));
        } catch (Exception e) {
            // A failed folder lookup does not stop publishing; the entity keeps its old folder but
            // is still set to PUBLISHED and saved.
            LOGGER.error(
                    "Could not reset the folder id while publishing annotationSource as an exception was encoutered", e);
        }

        annotationSource.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());

        saveOrUpdate(annotationSource);

    }

    /**
     * The factory flag defaults to false when the optional argument is omitted.
     */
    @Override
    public AnnotationSource getAnnotationSourceByNameForOrganization(String annotationSourceName,
            String organizationId, boolean... isFactoryProvided) throws GREntityNotFoundException,
            GRDatabaseException {
        boolean factory = false;
        if (isFactoryProvided != null && isFactoryProvided.length > 0) {
            factory = isFactoryProvided[0];
        }
        UserGroup userGroup = null;
        // With an organization id, that group's folder set is passed to the parent's name lookup;
        // without one, the folder set is null.
        if (organizationId != null) {
            userGroup = userGroupDAO.getGroupById(organizationId);
            return getEntityByName(AnnotationSource.class, annotationSourceName, "name", organizationId,
                    "organizationId", factory, userGroup.getFolderSet(), true);
        } else {
            return getEntityByName(AnnotationSource.class, annotationSourceName, "name", organizationId,
                    "organizationId", factory, null, true);
        }
    }

    /**
     * Loads the source, throwing if the id is unknown, then detaches it from every reference
     * assembly before deleting it.
     */
    @Override
    public void removeAnnotationsourcers(String annotaionSourceId) throws GRDatabaseException,
            GREntityNotFoundException {

        Validate.notNull(annotaionSourceId);
        AnnotationSource ann = getAnnotationSourceById(annotaionSourceId);
        Set<ReferenceAssembly> refs = ann.getReferenceAssembly();
        // Each assembly's mapped set loses this source and the assembly is saved one by one, so
        // nothing still refers to the entity when it is deleted.
        if (refs != null && !refs.isEmpty()) {
            for (ReferenceAssembly ref : refs) {
                ref.getMappedAnnotationSources().remove(ann);
                saveOrUpdate(ref);
            }
        }
        delete(ann);
    }

    /**
     * @see AnnotationSourceDAO#markAsFactoryProvided(String, String)
     */
    @Override
    public void markAsFactoryProvided(String entityId, String userId)
            throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException {
        // Only an admin user (isLTAdminUser) may convert a source; anyone else gets
        // GRAuthorizationException after the entity has been loaded, so an unknown id fails first
        // with not-found.
        Validate.notNull(entityId, "Entity Id is Null");
        Validate.notNull(userId, "User Id is Null");

        AnnotationSource annotationSource = getById(AnnotationSource.class, entityId);

        User user = userDAO.getUserById(userId);
        if (!userDAO.isLTAdminUser(user)) {
            throw new GRAuthorizationException();
        }
        // Already factory-provided sources are left unchanged and not saved, so repeating the call
        // does nothing.
        if (annotationSource.getFactoryProvided() == null || annotationSource.getFactoryProvided() == false) {

            annotationSource.setFactoryProvided(true);
            // Ownership moves to the admin's own user group: its default folder, its id as the
            // organization ids, and the admin as creator.
            annotationSource.setFolderId(user.getUserGroup().getDefaultFolder().getId());
            annotationSource.setCreatedBy(user.getId());
            annotationSource.setOrganizationId(user.getUserGroup().getId());
            annotationSource.setOwnedOrganizationId(user.getUserGroup().getId());
            Set<AnnotationSourceFile> annotationSourceFiles = annotationSource.getAnnotationSourceFiles();
            if (annotationSourceFiles != null && !annotationSourceFiles.isEmpty()) {
                for (AnnotationSourceFile annotationSourceFile : annotationSourceFiles) {
                    // Files that are already factory provided keep their current folder and owner;
                    // the others get the same ownership change as the source itself.
                    if (!annotationSourceFile.getFactoryProvided()) {
                        annotationSourceFile.setFactoryProvided(true);
                        annotationSourceFile.setFolderId(user.getUserGroup().getDefaultFolder().getId());
                        annotationSourceFile.setCreatedBy(user.getId());
                        annotationSourceFile.setOrganizationId(user.getUserGroup().getId());
                        annotationSourceFile.setOwnedOrganizationId(user.getUserGroup().getId());
                    }
                }
            }
            // The files are saved only through this save of the parent source.
            saveOrUpdate(annotationSource);
        }
    }

    /**
     * Answers whether the source is linked to any reference assembly owned by the given
     * organization.
     */
    @Override
    public boolean isAnnotationSourceUsed(String entityId, String organizationId) {

        Validate.notNull(entityId, "Entity Id is Null");
        Validate.notNull(organizationId, "Organization Id is Null");

        // Inner join from the source, restricted to the given id, to its referenceAssembly set,
        // keeping only assemblies whose organizationId matches, reduced to a row count.
        Criteria criteria = getCurrentSession().createCriteria(AnnotationSource.class);
        criteria.add(Restrictions.eq("id", entityId));

        criteria = criteria.createAlias("referenceAssembly", "referenceAssemblySet");
        criteria.add(Restrictions.eq("referenceAssemblySet.organizationId", organizationId));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.rowCount());
        criteria.setProjection(projectionList);

        // The count stays 0 when the query returns null; the row count comes back as a Long and is
        // narrowed to int.
        int count = 0;

        if (criteria.uniqueResult() != null) {
            Object obj = criteria.uniqueResult();
            if (obj != null) {
                count = ((Long) obj).intValue();
            }
        }

        // One or more matching assemblies means the source is in use.
        if (count >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Each organization has one default variant knowledge base, found by type VARIANTKB,
     * organization id and a fixed naming pattern.
     */
    @Override
    public AnnotationSource getMyVariantforOrganization(String organizationId) throws GREntityNotFoundException, GRDatabaseException {
        Validate.notNull(organizationId, "organizationId can not be null");

        AnnotationSource myVariant = null;
        Criteria criteria = getCurrentSession().createCriteria(AnnotationSource.class);
        criteria.add(Restrictions.eq("type", AnnotationSourceType.VARIANTKB.toString()));
        criteria.add(Restrictions.eq("organizationId", organizationId));
        // Example: organization id "42" gives the name "MyVariants_42", the same pattern
        // createDefaultMyVariant uses when it creates one.
        String myVariantName = "MyVariants_" + organizationId;
        criteria.add(Restrictions.eq("name", myVariantName));

        // DataAccessUtils.uniqueResult returns null for no rows and throws when the list holds
        // more than one result; such exceptions go to the parent's convert.
        try {
            myVariant = (AnnotationSource) DataAccessUtils.uniqueResult(criteria.list());
        } catch (Exception e) {
            convert(e);
        }

        // A missing default is reported as GREntityNotFoundException rather than null, which the
        // organization-object overload of createDefaultMyVariant relies on.
        if (myVariant == null) {
            throw new GREntityNotFoundException("Default entity not found for organization id : " + organizationId);
        }

        return myVariant;
    }

    /**
     * Resolves the organization group by id and delegates to the group-based overload.
     */
    @Override
    public AnnotationSource createDefaultMyVariant(String organizationId)
            throws Exception {
        Validate.notNull(organizationId, "organizationId can not be null");
        UserGroup organization = userGroupDAO.getGroupById(organizationId);

        return createDefaultMyVariant(organization);
    }
    
    /**
     * Returns the existing default variant base if there is one; otherwise builds one and saves it
     * only if a suitable owner is found.
     */
    @Override
    public AnnotationSource createDefaultMyVariant(UserGroup organization)
            throws Exception {
        Validate.notNull(organization, "organization can not be null");
        AnnotationSource myVariant = null;

        // A not-found result is expected here and only logged, so creation proceeds; database
        // errors are logged and rethrown.
        try {
            myVariant = getMyVariantforOrganization(organization.getId());
        } catch (GREntityNotFoundException e) {
            LOGGER.warn(e.getMessage());
        } catch (GRDatabaseException e) {
            LOGGER.error(e, e);
            throw e;
        }

        if (myVariant == null) {
            myVariant = new AnnotationSource();

            // The new source is linked to the workflow application types DNA, ANEUPLOIDY and
            // ANNOTATE_VARIANTS.
            String[] allowedApplicationTypes = new String[] { Constants.GRWorkflowApplicationTypes.DNA.getValue(),
                    Constants.GRWorkflowApplicationTypes.ANEUPLOIDY.getValue(),
                    Constants.GRWorkflowApplicationTypes.ANNOTATE_VARIANTS.getValue()
            };

            // Only the ids of the matching application types are fetched, and each becomes one
            // ASWorkflowApplicationType row that points back to the new source.
            Criteria crit = getCurrentSession().createCriteria(GRWorkflowApplicationType.class);
            crit.add(Restrictions.in("applicationType", allowedApplicationTypes));
            crit.setProjection(Projections.id());
            List objList = crit.list();
            Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = null;
            // With no matching application types, the set stays null rather than empty.
            if (objList == null || objList.isEmpty()) {
                LOGGER.info("No workflow Application types found.");
            } else {
                LOGGER.info("Workflow Application Type ids : " + objList);

                // Preparing now the asWorkflowApplicationTypes objects.
                asWorkflowApplicationTypes = new HashSet<ASWorkflowApplicationType>();
                for (Object obj : objList) {
                    String grWorkfolwAppId = (String) obj;
                    ASWorkflowApplicationType asWorkflowApplicationType = new ASWorkflowApplicationType();
                    asWorkflowApplicationType.setAnnotationSource(myVariant);
                    asWorkflowApplicationType.setWorkflowApplicationTypeId(grWorkfolwAppId);
                    asWorkflowApplicationTypes.add(asWorkflowApplicationType);
                }
            }

            myVariant.setAsWorkflowApplicationTypes(asWorkflowApplicationTypes);

            // Get one of the owner of the org
            Set<User> owners = organization.getOwners();
            // The owner chosen is the first, in iteration order, whose default folder is the
            // organization's default folder and whose status is ENABLED.
            User user = null;
            if (owners != null && !owners.isEmpty()) {

                for (Iterator ownerIterator = owners.iterator(); ownerIterator.hasNext();) {
                    User u = (User) ownerIterator.next();
                    if ((u.getDefaultFolder().getId().equals(organization.getDefaultFolder().getId()))
                            && (u.getStatus().equals(Constants.GenericPublishStatus.ENABLED.getValue()))) {
                        user = u;
                        break;
                    }
                }
            }
            // With no qualifying owner nothing is saved, and the method returns a new
            // AnnotationSource with no name or status rather than null.
            if (user != null) {
                String vkbName = "MyVariants_"
                        + organization.getId();
                String vkbVersion = "1";

                // Note : visibility as LOCK
                populateMetaInfo(myVariant, user, Constants.GenericPublishStatus.LOCKED.getValue());
                // populateMetaInfo is called with LOCKED so its folder choice matches the status,
                // and the status itself is then set on the entity.
                myVariant.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());

                myVariant.setDescriptiveName("My Variants");
                myVariant.setName(vkbName);
                myVariant.setVersion(vkbVersion);
                myVariant.setFactoryProvided(false);
                myVariant.setType(AnnotationSourceType.VARIANTKB.toString());
                myVariant.setExists(true);

                // The VariantKnowledgeBase is built with the same name and version only to derive
                // the table name stored on the source.
                VariantKnowledgeBase variantKnowledgeBase = new VariantKnowledgeBase(null, vkbName, vkbVersion);
                variantKnowledgeBase.getSrc().setDescriptiveName("My Variants");

                myVariant.setTableName(variantKnowledgeBase.getSrc().getTableName());

                // Save the variant knowledge base
                saveOrUpdate(myVariant);
                LOGGER.info("Variant saved sucessfully by id " + myVariant.getId());
            } else {
                // Callers can tell this outcome apart only because the returned entity has no id
                // and no name.
                LOGGER.info("No Owner found for orgnization " + organization.getGroupName() + "(" + organization.getId()
                        + ")");
            }
        }
        // The result is the entity that was found, the one just saved, or the unsaved placeholder.
        return myVariant;
    }

    /**
     * Works for any BaseEntity and takes the status explicitly, unlike the two-argument variant.
     * The folder branch differs: a null status always gives the organization folder, even for an
     * admin.
     */
    private void populateMetaInfo(BaseEntity baseEntity, User user, String status)
            throws GRDatabaseException, GREntityNotFoundException {

        if (null == baseEntity.getCreatedOn()) {
            Date date = Calendar.getInstance().getTime();
            baseEntity.setCreatedOn(date);
            baseEntity.setUpdatedOn(date);
        }

        // metaInfo
        if (null == baseEntity.getFolderId()) {
            Validate.notNull(user.getDefaultFolder(), "Default folder is not set for the given user");

            // Own default folder when a status is given and it is not LOCKED, or when the user is
            // an admin; organization folder otherwise. Example: LOCKED for a non-admin gives the
            // organization folder.
            if (status != null
                    && (!status.equals(Constants.GenericPublishStatus.LOCKED.getValue()) || userDAO
                            .isLTAdminUser(user))) {
                baseEntity.setFolderId(user.getDefaultFolder().getId());
            } else {
                String orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
                baseEntity.setFolderId(orgFolderId);
            }
            UserGroup ug = null;
            // Same ownership rule as the two-argument version: admins stamp the fixed business
            // group's id, others their own organization id.
            if (userDAO.isLTAdminUser(user)) {
                ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
                baseEntity.setOrganizationId(ug.getId());
                baseEntity.setOwnedOrganizationId(ug.getId());
            } else {
                baseEntity.setOrganizationId(user.getOrganizationId());
                baseEntity.setOwnedOrganizationId(user.getOrganizationId());
            }
            baseEntity.setCreatedBy(user.getId());
            baseEntity.setUpdatedBy(user.getId());
        }
    }

    /**
     * All four arguments are required; the name may match either the stored name or the
     * descriptive name.
     */
    @Override
    public AnnotationSource getAnnotationSource(String name, String version, String type, String organizationId)
            throws GRDatabaseException, GREntityNotFoundException {

        Validate.notNull(name, "AnnotationSource name is null");
        Validate.notNull(version, "AnnotationSource version is null");
        Validate.notNull(type, "AnnotationSource type is null");
        Validate.notNull(organizationId, "Organization ID is null");

        org.hibernate.Criteria criteria = null;

        // Sources owned by the fixed business group are visible alongside the given organization's
        // own.
        UserGroup userGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
        criteria = getCurrentSession().createCriteria(AnnotationSource.class);
        criteria.add(Restrictions.or(Restrictions.eq("name", name), Restrictions.eq("descriptiveName", name)));
        criteria.add(Restrictions.eq("version", version));
        criteria.add(Restrictions.eq("type", type));
        // AnnotationSource should not be fetched if it is in DELETED status.
        criteria.add(Restrictions.ne("status", Constants.GenericPublishStatus.DELETED
                .getValue()));
        criteria.add(Restrictions.or(Restrictions.eq("organizationId", organizationId), Restrictions.eq(
                "organizationId", userGroup.getId())));
        // Returns null when nothing matches; DataAccessUtils.uniqueResult throws if more than one
        // source matches across the two organizations.
        AnnotationSource annotationSource = (AnnotationSource) DataAccessUtils.uniqueResult(criteria.list());
        return annotationSource;

    }

    /**
     * Lists table names of sources visible to an organization: its own plus every factory-provided
     * one.
     */
    @Override
    public List<String> getAnnotationSourceTableNames(String organizationId)
            throws GRDatabaseException, GREntityNotFoundException {

        Validate.notNull(organizationId, "organizationId is null");

        org.hibernate.Criteria criteria = null;
        criteria = getCurrentSession().createCriteria(AnnotationSource.class);

        // Add organization ID filter.
        // The below logic is required to list all factory provided
        // annotation sources as well as those of the user's organization.
        criteria.add(Restrictions.or(Restrictions.eq("organizationId", organizationId), Restrictions.eq(
                "factoryProvided", Boolean.TRUE)));

        // Add status filter
        criteria.add(Restrictions.ne("status", Constants.ContainerStatus.DELETED.getValue()));

        // Result only table name field.
        ProjectionList proList = Projections.projectionList();
        // The projection returns only the tableName column, so the list holds plain Strings rather
        // than entities.
        proList.add(Projections.property("tableName"));
        criteria.setProjection(proList);

        // The DELETED value used in this filter comes from ContainerStatus, not from
        // GenericPublishStatus as in the other queries.
        List<String> list1 = (List<String>) criteria.list();

        return list1;
    }

    /**
     * System-wide existence check by exact name, type and version, with no organization or status
     * filter, so deleted sources also count.
     */
    @Override
    public boolean isAnnotationSourceAlraedyInSystem(String annotationSourceName, String type, String version)
            throws GRDatabaseException {
        boolean exists = false;

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("name", annotationSourceName);
        parameters.put("type", type);
        parameters.put("version", version);
        // Any count above zero, including duplicates, gives true.
        int count = getCount(AnnotationSource.class, parameters);

        if (count > 0) {
            exists = true;
        }

        return exists;
    }
}
