/*
 * Reads, saves, publishes and versions FilterChain entities (analysis filters) through Hibernate,
 * on top of the query helpers inherited from GenericDAOImpl. Lookups either query directly,
 * excluding rows whose status is DELETED, or go through folderMappingDAO, which scopes results to
 * what a given user may see. Saving and publishing set folder, organization and audit fields from
 * a User fetched via userDAO, with userGroupDAO choosing between the user's own folder, the
 * organization's folder and a collaboration space's folder. Factory-shipped chains are re-created
 * as a new revision: older matching rows are marked DELETED and workflowDAO and containerDAO
 * re-point their references to the new row.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.common.Constants.GenericPublishStatus;
import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.spring.reflection.util.ReflectionUtil;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;

public class FilterChainDAOImpl extends GenericDAOImpl implements FilterChainDAO {

  private static Log LOGGER = LogFactory.getLog(FilterChainDAOImpl.class);
  /**
   * Answers the user-scoped list, count and by-name queries. Like the other collaborators it is
   * set through a setter and never null-checked, so it must be injected before any method that
   * uses it runs.
   */
  private AccessControlManager<FilterChain> folderMappingDAO;
  private UserDAO userDAO;
  private UserGroupDAO userGroupDAO;
  /**
   * Supplies the default Version when a caller passes null, and the version stamped on
   * factory-shipped chains.
   */
  private LatestVersionProvider latestVersionProvider;
  /**
   * Used with containerDAO only by createFactoryShippedFilterChain, to move references from
   * replaced revisions to the new one.
   */
  private WorkflowDAO workflowDAO;
  private ContainerDAO containerDAO;

  /**
   * Set workflowDAO.
   * 
   * @param workflowDAO
   *            WorkflowDAO
   */
  public void setWorkflowDAO(WorkflowDAO workflowDAO) {
    this.workflowDAO = workflowDAO;
  }

  /**
   * Set userGroupDAO.
   * 
   * @param userGroupDAO
   *            UserGroupDAO
   */
  public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
    this.userGroupDAO = userGroupDAO;
  }

  /**
   * Set folderMappingDAO.
   * 
   * @param folderMappingDAO
   *            AccessControlManager<FilterChain>
   */
  public void setFolderMappingDAO(AccessControlManager<FilterChain> folderMappingDAO) {
    this.folderMappingDAO = folderMappingDAO;
  }

  /**
   * Set userDAO.
   * 
   * @param userDAO
   *            UserDAO
   */
  public void setUserDAO(UserDAO userDAO) {
    this.userDAO = userDAO;
  }

  /**
   * Set latestVersionProvider.
   * 
   * @param latestVersionProvider
   *            LatestVersionProvider
   */
  public void setLatestVersionProvider(LatestVersionProvider latestVersionProvider) {
    this.latestVersionProvider = latestVersionProvider;
  }

  /**
   * Set containerDAO.
   * 
   * @param containerDAO
   *            ContainerDAO
   */
  public void setContainerDAO(ContainerDAO containerDAO) {
    this.containerDAO = containerDAO;
  }

  /**
   * Returns the given version unchanged, or the latest version when it is null, so callers can
   * treat a null version as meaning the latest.
   */
  private Version checkforNullAndGetLatest(Version appVersion)
                                                              throws GRDatabaseException,
                                                              GREntityNotFoundException {
    if (null == appVersion) {
      appVersion = latestVersionProvider.getLatestVersion();
    }
    return appVersion;
  }

  /**
   * Returns all non-deleted filter chains matching the property map; an empty map matches every
   * non-deleted row, and a null map fails validation before any query.
   */
  @Override
  public List<FilterChain> getAnalysisFilterList(Map<String, Object> propertyMap) {
    Validate.notNull(propertyMap);
    Criterion criton = Restrictions.ne("status", GenericPublishStatus.DELETED.getValue());
    return getList(FilterChain.class, propertyMap, criton);
  }

  /**
   * Looks up one non-deleted filter chain by exact name within a version, splitting
   * factory-provided chains from user-made ones so the two sets never shadow each other.
   */
  @Override
  public FilterChain getAnalysisFilterByName(String analysisFilterName,
                                             Version appVersion,
                                             boolean isFactoryProvided)
                                                                       throws GRDatabaseException,
                                                                       GREntityNotFoundException {
    Validate.notNull(analysisFilterName, "AnalysisFilter name is null");
    // A null version becomes the latest one, and the error message below reports that resolved
    // version rather than null.
    appVersion = checkforNullAndGetLatest(appVersion);
    FilterChain analysisFilter = null;
    try {
      String query =
                       "from FilterChain where appVersion.id = '" + appVersion.getId()
                               + "' AND name = :analysisFilterName AND " + "status != '"
                               + GenericPublishStatus.DELETED.getValue() + "'";
      // A null factoryProvided column counts as not factory-provided, so rows saved without the
      // flag still match the user-made branch.
      if (isFactoryProvided) {
        query += " AND factoryProvided = true ";
      } else {
        query += " AND (factoryProvided IS NULL OR factoryProvided = false)";
      }
      // Only the name is bound as a named parameter; the version id and the DELETED status value
      // are built into the query text.
      analysisFilter =
                       (FilterChain) findUniqueByNamedParam(query,
                                                            "analysisFilterName",
                                                            analysisFilterName);
    } catch (HibernateException e) {
      LOGGER.error("Exception while trying to analysis filter by name.", e);
      throw new GRDatabaseException(e);
    }
    // An empty result is turned into GREntityNotFoundException, so callers never get null back
    // from this method.
    if (analysisFilter == null) {
      throw new GREntityNotFoundException(String.format("AnalysisFilter by the name '%s' not"
                                                                + " found for version %s with"
                                                                + " version id %s",
                                                        analysisFilterName,
                                                        appVersion.getVersionName(),
                                                        appVersion.getId()));
    }
    return analysisFilter;
  }

  /**
   * Fetches by primary key regardless of status, so a DELETED chain is still returned here; a
   * missing id raises GREntityNotFoundException instead of returning null.
   */
  @Override
  public FilterChain getAnalysisFilterById(String analysisFilterId) throws GRDatabaseException,
                                                                   GREntityNotFoundException {
    Validate.notNull(analysisFilterId, "AnalysisFilter Id is null");
    FilterChain analysisFilter = null;
    try {
      analysisFilter = getById(FilterChain.class, analysisFilterId);
    } catch (HibernateException e) {
      LOGGER.error("Exception while trying to analysis filter by Id.", e);
      throw new GRDatabaseException(e);
    }
    if (analysisFilter == null) {
      throw new GREntityNotFoundException(String.format("AnalysisFilter by the Id '%s' not"
                                                                + " found", analysisFilterId));
    }
    return analysisFilter;
  }

  /**
   * Counts every non-deleted filter chain with no other restriction; any exception from the count,
   * not only HibernateException, is wrapped as GRDatabaseException.
   */
  @Override
  public int getTotalAnalysisFilterCounts() throws GRDatabaseException {
    int count = 0;
    try {
      Criterion criton = Restrictions.ne("status", GenericPublishStatus.DELETED.getValue());
      count = getCount(FilterChain.class, new HashMap<String, Object>(), criton);
    } catch (Exception e) {
      LOGGER.error("Exception while trying to get total filter count.", e);
      throw new GRDatabaseException(e);
    }

    return count;
  }

  /**
   * Fills in audit, folder and ownership fields for the given user and then inserts or updates the
   * chain.
   */
  @Override
  public void saveAnalysisFilter(FilterChain analysisFilter, String userId)
                                                                     throws GRUniqueConstraintViolationException,
                                                                     GRDatabaseException {

    Validate.notNull(analysisFilter, "analysisFilter is null");
    Validate.notNull(userId, "userId is null");
    try {
      // A missing user surfaces as GREntityNotFoundException, which the catch below converts to
      // GRDatabaseException, so callers see a database error rather than not-found.
      User user = userDAO.getUserById(userId);
      populateMetaInfo(analysisFilter, user);
      saveOrUpdate(analysisFilter);
    } catch (GRUniqueConstraintViolationException e) {
      throw new GRUniqueConstraintViolationException(e);
    } catch (GRDatabaseException e) {
      throw e;
    } catch (GREntityNotFoundException e) {
      throw new GRDatabaseException(e);
    }

  }

  /**
   * Same as the single save, applied to each list item with one user lookup; an empty list saves
   * nothing.
   */
  @Override
  public void saveAnalysisFilter(List<FilterChain> analysisFilters, String userId)
                                                                                 throws GRUniqueConstraintViolationException,
                                                                                 GRDatabaseException {
    Validate.notNull(analysisFilters, "analysisFilter list is null");
    Validate.notNull(userId, "userId is null");

    try {
      User user = userDAO.getUserById(userId);
      // Items are saved one at a time, so on a failure the loop stops and earlier items have
      // already been passed to saveOrUpdate.
      for (FilterChain analysisFilter : analysisFilters) {
        populateMetaInfo(analysisFilter, user);
        saveOrUpdate(analysisFilter);
      }
    } catch (GRUniqueConstraintViolationException e) {

      throw new GRUniqueConstraintViolationException(e);

    } catch (GRDatabaseException e) {
      throw e;
    } catch (GREntityNotFoundException e) {
      throw new GRDatabaseException(e);
    }
  }

  /**
   * Delegates to folderMappingDAO, which limits the result to filter chains visible to the given
   * user.
   */
  @Override
  public List<FilterChain> getAnalysisFilterList(Map<String, Object> propertyMap, String userId)
                                                                                          throws GRDatabaseException,
                                                                                          GREntityNotFoundException {
    return folderMappingDAO.getEntitiesForUser(userId, propertyMap, FilterChain.class);
  }

  /**
   * Returns every PUBLISHED chain with no user scoping; the empty map adds no further conditions.
   */
  @Override
  public List<FilterChain> getPublishedAnalysisFilters() throws GRDatabaseException {
    Criterion c = Restrictions.eq("status", GenericPublishStatus.PUBLISHED.getValue());
    Map<String, Object> cMap = new HashMap<String, Object>();
    return getList(FilterChain.class, cMap, c);

  }

  /**
   * Returns every UNPUBLISHED chain with no user scoping.
   */
  @Override
  public List<FilterChain> getUnpublishedAnalysisFilters() throws GRDatabaseException {
    Criterion c = Restrictions.eq("status", GenericPublishStatus.UNPUBLISHED.getValue());
    Map<String, Object> cMap = new HashMap<String, Object>();
    return getList(FilterChain.class, cMap, c);
  }

  /**
   * Stamps a filter chain before saving. Dates are set only when createdOn is null, and folder,
   * organization and creator fields only when folderId is null, so a chain that already has a
   * folder keeps its placement and ownership on later saves.
   */
  private void populateMetaInfo(FilterChain filter, User user) throws GRDatabaseException,
                                                              GREntityNotFoundException {

    // Created and updated time share one instant, so a new chain starts with equal timestamps.
    if (null == filter.getCreatedOn()) {
      // set created and updated date
      Date date = Calendar.getInstance().getTime();
      filter.setCreatedOn(date);
      filter.setUpdatedOn(date);
    }

    if (null == filter.getFolderId()) {
      // Checked before the branch below, so a user with no default folder is rejected even when
      // the organization folder would be used.
      Validate.notNull(user.getDefaultFolder(),
                       "Default folder is not set for the given user");

      // Requires a non-null status whenever folderId is null. A LOCKED chain saved by a non-admin
      // goes to the organization's default folder; any other status, or any admin, uses the user's
      // own default folder.
      if (filter.getStatus().equals(GenericPublishStatus.LOCKED.getValue())
              && !userDAO.isLTAdminUser(user)) {
        String orgFolderId =
                             userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder()
                                     .getId();
        filter.setFolderId(orgFolderId);
      } else {
        filter.setFolderId(user.getDefaultFolder().getId());
      }

      // Admin users' chains are owned by the business user group found by its fixed name; others
      // are owned by the user's own organization, with both organization fields set to the same
      // id.
      UserGroup ug = null;
      // If the created user is taldetec that user should be stored in business org group.
      if (userDAO.isLTAdminUser(user)) {

        ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
        filter.setOrganizationId(ug.getId());
        filter.setOwnedOrganizationId(ug.getId());
      } else {
        filter.setOrganizationId(user.getOrganizationId());
        filter.setOwnedOrganizationId(user.getOrganizationId());
      }

      // Creator and updater are set only on this first placement, together with the folder.
      filter.setCreatedBy(user.getId());
      filter.setUpdatedBy(user.getId());
    }
  }

  /**
   * Puts the status into the property map so folderMappingDAO applies it together with the user's
   * visibility rules.
   */
  @Override
  public List<FilterChain> getPublishedAnalysisFilters(String userId) throws GRDatabaseException,
                                                                     GREntityNotFoundException {
    // use cMap for status check
    Map<String, Object> cMap = new HashMap<String, Object>();
    cMap.put("status", GenericPublishStatus.PUBLISHED.getValue());

    return getAnalysisFilterList(cMap, userId);

  }

  /**
   * Same as the published variant, filtering on UNPUBLISHED instead.
   */
  @Override
  public List<FilterChain> getUnpublishedAnalysisFilters(String userId)
                                                                       throws GRDatabaseException,
                                                                       GREntityNotFoundException {
    Map<String, Object> cMap = new HashMap<String, Object>();
    cMap.put("status", GenericPublishStatus.UNPUBLISHED.getValue());

    return getAnalysisFilterList(cMap, userId);
  }

  /**
   * Counts filter chains visible to the user that match the given parameters, using the same
   * scoping as the user-based list.
   */
  @Override
  public int getTotalCount(Map<String, Object> params, String userId) throws GRDatabaseException,
                                                                     GREntityNotFoundException {
    return folderMappingDAO.getEntityCountForUser(userId, params, FilterChain.class);
  }

  /**
   * User-scoped name lookup; unlike the version-only overload, this passes appVersion to
   * folderMappingDAO as given, and how it handles null there is decided by folderMappingDAO.
   */
  @Override
  public FilterChain getAnalysisFilterByName(String analysisFilterName, String userId,
                                             Version appVersion, boolean isFactoryProvided)
                                                                                           throws GREntityNotFoundException,
                                                                                           GRDatabaseException {
    return folderMappingDAO.getEntityByName(userId, "name", analysisFilterName,
                                            FilterChain.class, appVersion,
                                            isFactoryProvided);
  }

  /**
   * Name lookup restricted to one organization. The varargs flag defaults to false, so calling
   * with no flag looks for user-made chains; only the first value is read if several are given.
   */
  @Override
  public FilterChain getAnalysisFilterByNameForOrganization(String analysisFilterName,
                                                            String organizationId,
                                                            Version appVersion,
                                                            boolean... isFactoryProvided)
                                                                                         throws GREntityNotFoundException,
                                                                                         GRDatabaseException {
    boolean factory = false;
    if ((isFactoryProvided != null) && (isFactoryProvided.length > 0)) {
      factory = isFactoryProvided[0];
    }

    UserGroup userGroup = null;
    // With an organization id, the group is loaded and its folder set is passed to the inherited
    // getEntityByName; a null group from getGroupById would fail here.
    if (organizationId != null) {
      userGroup = userGroupDAO.getGroupById(organizationId);
      return getEntityByName(FilterChain.class, analysisFilterName, "name", organizationId,
                             "organizationId", factory, userGroup.getFolderSet(), true,
                             appVersion);
    }
    // With a null organization id, the lookup runs with no folder set and a null organization
    // value.
    return getEntityByName(FilterChain.class, analysisFilterName, "name", organizationId,
                           "organizationId", factory, null, true, appVersion);

  }

  /**
   * Resolves the user's organization and then does the organization lookup; a user with a null
   * organization id reaches the no-organization path.
   */
  @Override
  public FilterChain getAnalysisFilterByNameForUserOrganization(String analysisFilterName,
                                                                String userId,
                                                                Version appVersion,
                                                                boolean isFactoryProvided)
                                                                                          throws GREntityNotFoundException,
                                                                                          GRDatabaseException {

    UserGroup userGroup = null;
    User user = userDAO.getUserById(userId);

    // get organizationId from user
    String organizationId = user.getOrganizationId();

    return getAnalysisFilterByNameForOrganization(analysisFilterName, organizationId, appVersion,
                                                  isFactoryProvided);
  }

  /**
   * Publishes a chain and moves it into a shared folder chosen from its creator. A collaboration
   * space id takes precedence, then a non-admin creator's organization folder, then an admin
   * creator's own default folder.
   */
  @Override
  public void publishAnalysisFilter(FilterChain analysisFilter, String... collabSpaceId)
                                                                                        throws GRDatabaseException,
                                                                                        GRUniqueConstraintViolationException {
    Validate.notNull(analysisFilter, "AnalysisFilter is null");
    try {
      // The folder is chosen from the creator stored on the chain, not from whoever calls this
      // method; with no creator the folder is left unchanged.
      String userId = analysisFilter.getCreatedBy();
      String orgFolderId = null;
      if (userId != null) {
        // get user object.
        User user = userDAO.getUserById(userId);
        // Only the first collaboration space id is used; extra ids are ignored.
        if (collabSpaceId != null && collabSpaceId.length > 0) {
          // When published in the context of a collab space, change the folderId of the
          // published analysis filter to collabspace's default folderId
          UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
          orgFolderId = collabSpace.getDefaultFolder().getId();
        } else if (!userDAO.isLTAdminUser(user)) {
          // Otherwise change the folderId of the published analysis filter
          // to organization's default folderId

          orgFolderId =
                        userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder()
                                .getId();

        } else {
          // When it is taldetec admin user.
          orgFolderId = user.getDefaultFolder().getId();
        }
        analysisFilter.setFolderId(orgFolderId);
      }

      LOGGER.debug(String.format("publishAnalysisFilter>>> User id: %s, " + "analysisFilter.folderId: %s",
                                 userId, analysisFilter.getFolderId()));
    } catch (Exception e) {
      // Any failure while resolving the folder is only logged, and the chain is still marked
      // PUBLISHED and saved with whatever folder id it had.
      LOGGER.error("Could not reset the folder id while publishing"
                           + " analysisFilter as an exception was encoutered", e);
    }

    // The status change and save happen outside the try block, so database errors from
    // saveOrUpdate still propagate to the caller.
    analysisFilter.setStatus(GenericPublishStatus.PUBLISHED.getValue());
    saveOrUpdate(analysisFilter);
  }

  /**
   * Reverses a publish by moving the chain back to its creator's default folder and setting it
   * UNPUBLISHED; with no creator only the status changes.
   */
  @Override
  public void unpublishAnalysisFilter(FilterChain analysisFilter) throws GRDatabaseException,
                                                                 GRUniqueConstraintViolationException {
    Validate.notNull(analysisFilter, "AnalysisFilter is null");

    try {
      String userId = analysisFilter.getCreatedBy();
      String userFolderId = null;
      if (userId != null) {
        // get user object.
        User user = userDAO.getUserById(userId);
        userFolderId = user.getDefaultFolder().getId();
        analysisFilter.setFolderId(userFolderId);
      }

      LOGGER.debug(String.format("unpublishAnalysisFilter>>> User id: %s, "
                                         + "AnalysisFilter.folderId: %s", userId,
                                 analysisFilter.getFolderId()));
    } catch (Exception e) {
      LOGGER.error("Could not reset the folder id while unpublished"
                           + " analysisFilter as an exception was encoutered", e);
    }

    // As in publishing, a folder lookup failure is logged above and does not stop the status
    // change and save.
    analysisFilter.setStatus(GenericPublishStatus.UNPUBLISHED.getValue());
    saveOrUpdate(analysisFilter);
  }

  /**
   * Publishes on behalf of a specific user. Unless forcePublish is true, the publisher must be the
   * creator: with createdBy "u1" and publishingUserId "u2", this throws
   * CannotPublishEntityException and nothing is saved.
   */
  @Override
  public void publishAnalysisFilter(FilterChain analysisFilter,
                                    String publishingUserId,
                                    boolean forcePublish,
                                    String... collabSpaceId) throws GRDatabaseException,
                                                            GRUniqueConstraintViolationException,
                                                            CannotPublishEntityException,
                                                            GREntityNotFoundException {
    // validate.
    EntityUtils.validateMultiple(analysisFilter, publishingUserId);
    // The message reports the chain's full-name value as the creator's name.
    if (!forcePublish && !publishingUserId.equals(analysisFilter.getCreatedBy())) {
      // if they are not same throw CannotPublishEntityException exception.
      // Unless forced, analysisFilter can be published only by the user who created it.
      // for that need to get created user name.
      String cUserName = analysisFilter.getFullName();
      throw new CannotPublishEntityException(String.format("analysisFilter [%s] cannot be published by user [%s] because it has been created by user [%s]",
                                                            analysisFilter.getName(),
                                                            publishingUserId,
                                                            cUserName));
    }

    // The collaboration space ids are forwarded only when at least one is present, so the helper
    // takes its organization or admin branch otherwise.
    if (collabSpaceId != null && collabSpaceId.length >= 1) {
      publishMeAndChildren(analysisFilter, publishingUserId, forcePublish, collabSpaceId);
    } else {
      publishMeAndChildren(analysisFilter, publishingUserId, forcePublish);
    }

  }

  /**
   * Publishes the given analysis filter.
   * 
   * @param analysisFilter
   *            the {@link FilterChain}.
   * @param publishingUserId
   *            the id of the publishing user.
   * @param forcePublish
   *            a value indicating if the publish is forced.
   * @param collabSpaceId
   *            the collaboration space Id
   * @throws GRDatabaseException
   *             in case of Database errors
   */
  private void publishMeAndChildren(FilterChain analysisFilter, String publishingUserId,
                                    boolean forcePublish, String... collabSpaceId)
                                                                                  throws GRDatabaseException {
    // first change the folder id of the analysis filter to that of the
    // collab space or the publishing user's organization
    try {

      // Here the folder is chosen from the publishing user, not the creator, which differs from
      // the two-argument publishAnalysisFilter. A null publishing user leaves the folder
      // unchanged.
      if (publishingUserId != null) {

        // get user object.
        User user = userDAO.getUserById(publishingUserId);

        String orgFolderId = null;
        // Precedence: first collaboration space id, then the organization's default folder for
        // non-admins, then the admin's own default folder.
        if (collabSpaceId != null && collabSpaceId.length > 0) {
          // When published in the context of a collab space, change the folderId of the
          // published analysis filter to collabspace's default folderId
          UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
          orgFolderId = collabSpace.getDefaultFolder().getId();
        } else if (!userDAO.isLTAdminUser(user)) {

          orgFolderId =
                        userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder()
                                .getId();
        } else {
          orgFolderId = user.getDefaultFolder().getId();
        }

        analysisFilter.setFolderId(orgFolderId);
      }

      LOGGER.debug(String.format("publishanalysisFilter>>> User id: %s, "
                                         + "analysisFilter.folderId: %s", publishingUserId,
                                 analysisFilter.getFolderId()));
    } catch (Exception e) {
      // Folder resolution errors are logged and swallowed, so the chain is still published with
      // its previous folder id.
      LOGGER.error("Could not reset the folder id while publishing"
                           + " analysisFilter as an exception was encoutered", e);
    }
    // now change the status
    analysisFilter.setStatus(GenericPublishStatus.PUBLISHED.getValue());
    // Save failures here are not caught and propagate as GRDatabaseException.
    saveOrUpdate(analysisFilter);
  }

  /**
   * Finds the one non-deleted chain with the given name, type, organization and version, returning
   * null when none match. Unlike getAnalysisFilterByName, a null version is not replaced by the
   * latest and fails when its id is read.
   */
  @Override
  public FilterChain getAnalysisFilterByNameAndTypeForOrganization(String analysisFilterName,
                                                                   String filterType,
                                                                   String organizationId,
                                                                   Version appVersion,
                                                                   boolean isFactoryProvided)
                                                                                             throws GREntityNotFoundException,
                                                                                             GRDatabaseException {
    // Each notEmpty call also rejects null, so the null check before it only changes which message
    // is reported.
    Validate.notNull(analysisFilterName, "analysisFilterName is null");
    Validate.notEmpty(analysisFilterName, "analysisFilterName is empty");
    Validate.notNull(filterType, "filterType is null");
    Validate.notEmpty(filterType, "filterType is empty");

    // The finished query for a non-factory lookup reads: from FilterChain where name =
    // :analysisFilterName  and organizationId = :organizationId and filterType = :filterType and
    // status != :deletedStatus and appVersion.id = :appVersionId and ( factoryProvided = false or
    // factoryProvided IS NULL). The status condition keeps DELETED rows from matching.
    String queryString =
                         String.format("from %s where %s = :analysisFilterName ",
                                       FilterChain.class.getSimpleName(),
                                       "name");

    // add organization id
    queryString =
                  String.format("%s and %s = :organizationId", queryString,
                                "organizationId");

    queryString =
                  String.format("%s and %s = :filterType and status != :deletedStatus", queryString,
                                "filterType");

    queryString =
                  String.format("%s and %s = :appVersionId", queryString,
                                "appVersion.id");
    // Same factory split as the by-name lookup: a null flag counts as user-made.
    if (isFactoryProvided) {
      queryString =
                    String.format("%s and %s = true", queryString,
                                  "factoryProvided");
    } else {
      queryString =
                    String.format("%s and ( %s = false or %s IS NULL)", queryString,
                                  "factoryProvided",
                                  "factoryProvided");

    }

    // Every value, including organizationId, is bound as a parameter; a null organizationId binds
    // to an equality test, which in HQL matches no rows.
    Query query = getCurrentSession().createQuery(queryString);
    query.setParameter("analysisFilterName", analysisFilterName);
    query.setParameter("organizationId", organizationId);
    query.setParameter("filterType", filterType);
    query.setParameter("deletedStatus", GenericPublishStatus.DELETED.getValue());
    query.setParameter("appVersionId", appVersion.getId());

    // Spring's uniqueResult returns null for an empty list and throws
    // IncorrectResultSizeDataAccessException when more than one distinct chain matches.
    return (FilterChain) DataAccessUtils.uniqueResult(query.list());
  }

  /**
   * Counts user-visible chains whose name does not start with "SecOp"; the like match is
   * case-sensitive, so "secop..." names are still counted. Only the name condition is added here,
   * with status left to the parameters and folderMappingDAO.
   */
  @Override
  public int getNonSecOpFiltersCount(Map<String, Object> params, String userId,
                                     String collaborationId) throws GRDatabaseException,
                                                             GREntityNotFoundException {
    Criterion cr = Restrictions.not(Restrictions.like("name", "SecOp", MatchMode.START));
    Criterion[] crLI = new Criterion[] {cr};
    return folderMappingDAO.getEntityCountForUser(userId, params, FilterChain.class, crLI,
                                                  collaborationId);
  }

  @Override
  public List<FilterChain> getNonSecOpAnalysisFilterList(Map<String, Object> propertyMap,
                                                             String userId, String collaborationId)
                                                                                                   throws GRDatabaseException,
                                                                                                   GREntityNotFoundException {
    // Case-sensitive prefix exclusion, as in the count method.
    Criterion cr = Restrictions.not(Restrictions.like("name", "SecOp", MatchMode.START));
    // The list variant also excludes DELETED rows explicitly.
    Criterion cr1 = Restrictions.ne("status", GenericPublishStatus.DELETED.getValue());
    Criterion[] crLI = new Criterion[] {cr, cr1};
    return folderMappingDAO.getEntitiesForUser(userId, propertyMap, FilterChain.class, crLI,
                                               collaborationId);
  }

  /**
   * Counts user-visible chains whose name contains the search text anywhere, ignoring case, while
   * still excluding names that start with "SecOp". Searching "var" matches "MyVariant" but not
   * "SecOpVar".
   */
  @Override
  public int searchNonSecOpFiltersCount(String name, Map<String, Object> params, String userId,
                                        String collaborationId) throws GRDatabaseException,
                                                                GREntityNotFoundException {
    Criterion crNotLike = Restrictions.not(Restrictions.like("name", "SecOp", MatchMode.START));
    // ilike with ANYWHERE wraps the text in wildcards, so an empty search string matches every
    // name.
    Criterion crLike = Restrictions.ilike("name", name, MatchMode.ANYWHERE);
    Criterion[] crLI = new Criterion[] {crNotLike, crLike};
    return folderMappingDAO.getEntityCountForUser(userId, params, FilterChain.class, crLI,
                                                  collaborationId);
  }

  /**
   * List counterpart of searchNonSecOpFiltersCount, using the same two name conditions.
   */
  @Override
  public List<FilterChain> searchNonSecOpAnalysisFilterList(String name,
                                                                Map<String, Object> propertyMap,
                                                                String userId,
                                                                String collaborationId)
                                                                                       throws GRDatabaseException,
                                                                                       GREntityNotFoundException {
    Criterion crNotLike = Restrictions.not(Restrictions.like("name", "SecOp", MatchMode.START));
    Criterion crLike = Restrictions.ilike("name", name, MatchMode.ANYWHERE);
    Criterion[] crLI = new Criterion[] {crNotLike, crLike};
    return folderMappingDAO.getEntitiesForUser(userId, propertyMap, FilterChain.class, crLI,
                                               collaborationId);
  }

  /**
   * Checks usage through the inherited entityInUse helper, keyed by the table name mapped for
   * FilterChain; the reflection exceptions come from resolving that name.
   */
  @Override
  public boolean isFilterUsed(String entityId, String organizationId) throws IllegalArgumentException,
                                                                     IllegalAccessException,
                                                                     InvocationTargetException,
                                                                     GRDatabaseException,
                                                                     GREntityNotFoundException {

    boolean inUse = entityInUse(ReflectionUtil.getTableName(FilterChain.class), entityId, organizationId);
    return inUse;
  }

  /**
   * Checks usage by joining the chain to its containers and counting those that belong to the
   * given organization.
   */
  @Override
  public boolean isAnalysisFilterUsed(String entityId, String organizationId) {
    Validate.notNull(entityId, "Entity Id is Null");
    Validate.notNull(organizationId, "Organization Id is Null");

    Criteria criteria = getCurrentSession().createCriteria(FilterChain.class);

    criteria.add(Restrictions.eq("id", entityId));

    // createAlias uses an inner join by default, so a chain with no containers produces no joined
    // rows and a count of zero.
    criteria = criteria.createAlias("containers", "containersSet");

    criteria.add(Restrictions.eq("containersSet.organizationId", organizationId));

    ProjectionList projectionList = Projections.projectionList();
    // The row count covers joined rows, so a chain in two containers of that organization counts
    // 2; any count of one or more means in use.
    projectionList.add(Projections.rowCount());
    criteria.setProjection(projectionList);

    int count = 0;
    // A null result leaves the count at zero, which reports the chain as unused.
    if (criteria.uniqueResult() != null) {
        Object obj = criteria.uniqueResult();
        if (obj != null) {
            count = ((Long) obj).intValue();
        }
    }

    if (count >= 1)
      return true;

    return false;

  }
  
  
  /**
   * Saves a factory-shipped chain as the newest revision of its name. Existing LOCKED factory
   * chains with the same name, creator and latest version are marked DELETED, the new chain takes
   * the next revision number and the earliest creation date, and workflows and containers pointing
   * at the old rows are re-pointed to it.
   */
  @Override
  public void createFactoryShippedFilterChain(FilterChain filterChain)
                                                           throws GRDatabaseException,
                                                           GRUniqueConstraintViolationException,
                                                           GREntityNotFoundException {
    Validate.notNull(filterChain, "filterChain is null.");
    LOGGER.info("Inside createFactoryShippedFilterChain for "
            + filterChain.getName());

    // All factory-shipped metadata uses the user with login "suuser"; the replaced rows are
    // matched on this user's id.
    User suuser = userDAO.getUser("suuser");

    // Ownership, folder, factory flag and version are set before the search, so the new chain
    // shares the appVersion that the search below uses.
    filterChain = setFactoryShippedFilterChainMetaData(filterChain, suuser);

    List<String> detachableEntityIds = new ArrayList<String>();
    Date createdDate = new Date();
    try {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", filterChain.getName());
        params.put("status", GenericPublishStatus.LOCKED.getValue());
        params.put("createdBy", suuser.getId());
        params.put("factoryProvided", true);
        // getAnalysisFilterList also excludes DELETED rows, so chains already replaced by an
        // earlier run are never picked up again.
        params.put("appVersion.id", latestVersionProvider.getLatestVersion().getId());

        // Tracks the highest revision among the old chains; with old revisions 1 and 3 it ends at
        // 3.
        int version = 0;
        List<FilterChain> oldFilterChains = getAnalysisFilterList(params);
        if (oldFilterChains != null && !oldFilterChains.isEmpty()) {
            for (FilterChain oldFilterChain : oldFilterChains) {
                // Compares int against the Integer getter, which is unboxed, so a null revision on
                // an old row would throw here.
                if (version < oldFilterChain.getFilterChainVersion()) {
                    version = oldFilterChain.getFilterChainVersion();
                }

                // Keep the earliest created date
                if (createdDate.after(oldFilterChain.getCreatedOn())) {
                    // Keeps the earliest creation date so the chain keeps its first creation time
                    // across revisions; with no old rows it stays at the current time.
                    createdDate = oldFilterChain.getCreatedOn();
                }
                
                // Mark as deleted
                oldFilterChain.setStatus(GenericPublishStatus.DELETED.getValue());
                // Each replaced row records the update time and "suuser" as updater.
                oldFilterChain.setUpdatedOn(new Date());
                oldFilterChain.setUpdatedBy(suuser.getId());
                saveOrUpdate(oldFilterChain);
                // Flushing after each save writes the DELETED status to the database before the
                // new chain is saved.
                flush();
                // Ids are kept so references to each replaced row can be moved after the new chain
                // is saved.
                detachableEntityIds.add(oldFilterChain.getId());
                LOGGER.info("Marking as deleted " + oldFilterChain.getName()
                        + " of version : " + oldFilterChain.getFilterChainVersion());
            }
            // Increment the version
            if (filterChain.getFilterChainVersion().equals(-1)) {
                // Only a chain whose revision is -1 gets the next number: with old revisions 1 and
                // 3 it becomes 4. Any other incoming revision is overwritten with the highest old
                // one, 3 in that example.
                ++version;
            }
            filterChain.setFilterChainVersion(version);
        } else {
            // A chain with no earlier matching revision starts at the class's initial revision
            // number, whatever revision it arrived with.
            filterChain.setFilterChainVersion(FilterChain.INITIAL_FILTER_CHAIN_REVISION_NUMBER);
        }
    } catch (GRDatabaseException e) {
        // Only GRDatabaseException is caught, logged and rethrown; other checked exceptions pass
        // straight through the method's throws clause.
        LOGGER.error(e, e);
        throw e;
  }

    // Reset the created date if there was an old filter chain with the same name.
    filterChain.setCreatedOn(createdDate);
    // The update stamp is always the current time, even when the creation date was carried over
    // from an old revision.
    filterChain.setUpdatedOn(new Date());
    filterChain.setUpdatedBy(suuser.getId());
 
    // The new chain is saved before the replacement loop, so it is persisted when workflows and
    // containers are pointed at it.
    saveOrUpdate(filterChain);
    
    // We have to replace the newly created filter chain in the following places:
    //        1. GRContainer
    //        2. Workflow
    if (!detachableEntityIds.isEmpty()) {
        // Each replaced id is handed to both the workflow and container DAOs, so every reference
        // to any older revision ends up on the new chain.
        for (String detachableEntityId : detachableEntityIds) {
            workflowDAO.replaceFactoryProvidedFilterChain(detachableEntityId, filterChain);
            containerDAO.replaceFactoryProvidedFilterChain(detachableEntityId, filterChain);
        }
    }
    LOGGER.info("Exit createFactoryShippedFilterChain for "
            + filterChain.getName() + " with version : "
            + filterChain.getFilterChainVersion());
}

  /**
   * Gives a factory chain the business group's ownership and default folder, marks it
   * factory-provided, sets "suuser" as creator and updater and sets the latest version,
   * overwriting any values the caller set. It changes and returns the same object.
   */
  private FilterChain setFactoryShippedFilterChainMetaData(FilterChain filterChain, User suuser)
                                            throws GRDatabaseException,
                                            GRUniqueConstraintViolationException,
                                            GREntityNotFoundException {
    UserGroup bizGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
    filterChain.setOrganizationId(bizGroup.getId());
    filterChain.setOwnedOrganizationId(bizGroup.getId());
    filterChain.setFolderId(bizGroup.getDefaultFolder().getId());
    filterChain.setFactoryProvided(true);
    filterChain.setCreatedBy(suuser.getId());
    filterChain.setUpdatedBy(suuser.getId());
    filterChain.setAppVersion(latestVersionProvider.getLatestVersion());
    return filterChain;
  }
  
  /**
   * Reports whether any workflow still references the chain, with the status condition passed
   * under the "-status" key as getCount expects. Any count above zero returns true.
   */
  @Override
  public boolean isFilterChainAssociateWithWorkflow(String filterChainId)
                                                  throws GRDatabaseException, GREntityNotFoundException {
      boolean flag = false;
      Validate.notNull(filterChainId, "filterChainId is null");
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("-status",
              GenericPublishStatus.DELETED.getValue());
      params.put("filterChain.id", filterChainId);
      int count = getCount(GRWorkflow.class, params);
      return count > 0;
  }
}
