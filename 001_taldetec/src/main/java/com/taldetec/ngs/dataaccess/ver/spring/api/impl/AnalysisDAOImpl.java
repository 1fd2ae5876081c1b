/*
 * Stores and looks up Analysis entities on top of the generic Hibernate DAO base, mixing direct
 * HQL and SQL queries with calls into collaborator DAOs. Saves fill in creation dates, the owning
 * folder and the organization from the acting user before saveOrUpdate. User-scoped reads either
 * go to the access-control manager or first collect the ids of the folders the user can reach and
 * filter analyses with an IN clause. Sample metadata is built from the analysis-specimen mapping,
 * its container's workflow and reference assembly, and the specimen attributes. Collaborators are
 * injected through setters and must be set before the methods that use them run.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ModuleStatus;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;
import com.taldetec.ngs.ver.entities.metadata.SampleMetadata;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class AnalysisDAOImpl extends GenericDAOImpl implements AnalysisDAO {

  private static final long serialVersionUID = 1L;
  private static Log LOGGER = LogFactory.getLog(AnalysisDAOImpl.class);

  private UserDAO userDAO;
  private FolderDAO folderDAO;
  private FilterChainDAO filterDAO;
  /**
   * Access-control manager for Analysis, used for lookups and counts restricted to a user or user
   * group and for the access check behind hasAccess.
   */
  private AccessControlManager<Analysis> folderMappingDAO;
  private RoleDAO roleDAO;
  private SpecimenDAO specimenDAO;
  private SpecimenRelationDAO specimenRelationDAO;
  private UserGroupDAO userGroupDAO;
  

  public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
    this.userGroupDAO = userGroupDAO;
  }
  
  public void setSpecimenRelationDAO(SpecimenRelationDAO specimenRelationDAO) {
    this.specimenRelationDAO = specimenRelationDAO;
  }

  public void setSpecimenDAO(SpecimenDAO specimenDAO) {
    this.specimenDAO = specimenDAO;
  }

  public void setFolderMappingDAO(AccessControlManager<Analysis> folderMappingDAO) {
    this.folderMappingDAO = folderMappingDAO;
  }

  public void setUserDAO(UserDAO userDAO) {
    this.userDAO = userDAO;
  }

  public void setFolderDAO(FolderDAO folderDAO) {
    this.folderDAO = folderDAO;
  }

  public void setFilterDAO(FilterChainDAO filterDAO) {
    this.filterDAO = filterDAO;
  }

  @Override
  public List<Analysis> getAnalysisList(Map<String, Object> propertyMap) {

    // Validate.notNull throws NullPointerException for a null map; an empty map passes straight to
    // getList.
    Validate.notNull(propertyMap);
    return getList(Analysis.class, propertyMap);
  }

  @Override
  public Analysis getAnalysisByName(String analysisName, Version appVersion)
      throws GRDatabaseException, GREntityNotFoundException {
    Validate.notNull(analysisName, "Analysis name is null");

    return getEntityByName(Analysis.class, analysisName, "name", appVersion);
  }

  @Override
  public Analysis getAnalysisById(String analysisId) throws GRDatabaseException,
      GREntityNotFoundException {
    Validate.notNull(analysisId, "Analysis Id is null");
    Analysis analysis = getById(Analysis.class, analysisId);
    return analysis;
  }
 

  @Override
  public List<String> getLatestAnalysisIds(String status) throws GRDatabaseException {
    List<String> ids = null;

    try {
      String query = null;
      // A null or empty status means no filter, so every id is returned, highest first by the id
      // column's sort order.
      if (status != null && !status.isEmpty()) {
        query = "SELECT id FROM Analysis WHERE status = :status ORDER BY id DESC";
        ids = findByNamedParam(query, "status", status);
      } else {
        query = "SELECT id FROM Analysis ORDER BY id DESC";
        Query queryObj = getCurrentSession().createQuery(query);
        ids = queryObj.list();
      }
    } catch (Exception e) {
      LOGGER.error("Error while trying to get latest analysis ids", e);
      throw new GRDatabaseException(e);
    }
    return ids;

  }

  @Override
  public List<Analysis> getAnalysisList(Map<String, Object> propertyMap, String userId)
      throws GRDatabaseException, GREntityNotFoundException {
    // No argument checks here; userId and the property map are handed to the access-control
    // manager unchanged.
    return folderMappingDAO.getEntitiesForUser(userId, propertyMap, Analysis.class);
  }

  @Override
  public void saveAnalysis(Analysis analysis, String userId) throws GRDatabaseException,
      GRUniqueConstraintViolationException, GREntityNotFoundException {
    Validate.notNull(analysis, "Analysis is null");
    Validate.notNull(userId, "User id is null");
    try {
      // The user is loaded first so that populateMetaInfo can read its default folder and
      // organization.
      User user = userDAO.getUserById(userId);
      populateMetaInfo(analysis, user);
      // Runs after populateMetaInfo, so createdBy ends up as the caller's id even when the
      // analysis already had a creator.
      analysis.setCreatedBy(userId);
      saveOrUpdate(analysis);
    } catch (HibernateException e) {
      throw new GRDatabaseException(e);
    }

  }

  @Override
  public void saveAnalysis(List<Analysis> analyses, String userId) throws GRDatabaseException,
      GRUniqueConstraintViolationException, GREntityNotFoundException {
    Validate.notNull(analyses, "analyses are null");
    Validate.notNull(userId, "User id is null");
    try {
      // The user is fetched once and reused for every analysis in the list.
      User user = userDAO.getUserById(userId);
      for (Analysis analysis : analyses) {
        populateMetaInfo(analysis, user);
        analysis.setCreatedBy(userId);
        saveOrUpdate(analysis);
      }
    } catch (HibernateException e) {
      throw new GRDatabaseException(e);
    }

  }

  /**
   * Fills audit and ownership fields only when they are missing: the dates when createdOn is null,
   * and creator, folder and organization when folderId is null; an analysis with both set is left
   * unchanged.
   */
  private void populateMetaInfo(Analysis analysis, User user) throws GRDatabaseException,
      GREntityNotFoundException {
    // createdOn and updatedOn receive the same instant, so a new record starts with equal
    // timestamps.
    if (null == analysis.getCreatedOn()) {
      Date date = Calendar.getInstance().getTime();
      analysis.setCreatedOn(date);
      analysis.setUpdatedOn(date);
    }

    // Populate the owning folder information, if not already set
    if (null == analysis.getFolderId()) {
      analysis.setCreatedBy(user.getId());
      analysis.setUpdatedBy(user.getId());
      // With no default folder, Validate throws NullPointerException with this message before the
      // folder id is read.
      Validate.notNull(user.getDefaultFolder(), "Default folder is not set for the given user");
      analysis.setFolderId(user.getDefaultFolder().getId());
      String orgId = null;
      // Admin users get the id of a fixed, named user group as their organization; other users get
      // their own organizationId. Both organization fields receive the same value.
      if (userDAO.isLTAdminUser(user)) {
        orgId = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business").getId();
      } else {
        orgId = user.getOrganizationId();
      }
      analysis.setOrganizationId(orgId);
      analysis.setOwnedOrganizationId(orgId);
    }
  }

  @Override
  public void saveModuleStatus(Analysis analysis, ModuleStatus moduleToSave)
      throws GRDatabaseException, GRUniqueConstraintViolationException {

    Validate.notNull(analysis, "analysis is null");
    Validate.notNull(moduleToSave, "moduleStatus is null");

    moduleToSave.setAnalysis(analysis);
    // When the analysis already has statuses, the existing set is changed in place and set back on
    // the analysis.
    if (null != analysis.getModuleStatuses() && !analysis.getModuleStatuses().isEmpty()) {
      Set<ModuleStatus> existingModules = analysis.getModuleStatuses();
      // HashSet.add keeps an element that is already there and equal, so an equal status is
      // removed first to let the new object replace it.
      if (existingModules.contains(moduleToSave)) {
        existingModules.remove(moduleToSave);
      }
      existingModules.add(moduleToSave);
      analysis.setModuleStatuses(existingModules);
      saveOrUpdate(analysis);
    } else {
      // A null or empty set is replaced by a new set that holds only this status.
      Set<ModuleStatus> modules = new HashSet<>();
      modules.add(moduleToSave);
      analysis.setModuleStatuses(modules);
      saveOrUpdate(analysis);
    }

  }

  @Override
  @Deprecated
  public void shareAnalysis(Analysis analysis, String sharingUser, Set<String> usersToShareWith)
      throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException {
    // Fails fast if the analysis, the sharing user id or the target set is missing, before any
    // lookup.
    EntityUtils.validateMultiple(analysis, sharingUser, usersToShareWith);

    User frmUser = userDAO.getUserById(sharingUser);

    // hasAccess reloads the analysis by its id, so an unknown id fails there, before the role
    // check.
    if (!hasAccess(analysis.getId(), sharingUser)) {
      throw new GRDatabaseException(String.format("Analysis [%s] cannot be shared as "
          + "the user [%s] does not have access to it.", analysis.getName(), frmUser.getUserName()));
    }

    // Membership depends on how Role equality compares the loaded role with the roles in the
    // user's set.
    Role labDirRole = roleDAO.getRole("LAB DIRECTOR");
    if (frmUser.getRoleSet().contains(labDirRole)) {
      analysis.setLabDir(frmUser.getId());
    } else {
      LOGGER.debug("** Sharing user does not have labDir role mapped **");
    }

    userDAO.getUsersByIds(new ArrayList<>(usersToShareWith));
  }

  @Override
  public void shareAnalysis(Analysis analysis, String folderId) throws GRDatabaseException,
    GREntityNotFoundException, GRUniqueConstraintViolationException {
    // Sharing here means moving the analysis into the target folder: folderId is overwritten and
    // the analysis saved.
    EntityUtils.validateMultiple(analysis, folderId);
    analysis.setFolderId(folderId);
    saveOrUpdate(analysis);
  }

  /**
   * Loads the analysis first, so lookup errors for an unknown id come out of getAnalysisById; then
   * asks the access-control manager about the loaded id.
   */
  private boolean hasAccess(String analysisId, String userId) throws GRDatabaseException,
      GREntityNotFoundException {
    Analysis analysis = getAnalysisById(analysisId);
    return folderMappingDAO.hasAccess(Analysis.class, userId, analysis.getId());
  }

  @Override
  public Integer getAnalysisCount(String organizationId, Date startDate, Date endDate)
      throws GRDatabaseException {
    // Only the organization id is required; either date may be null to leave that side of the
    // range open.
    EntityUtils.validateMultiple(organizationId);
    List<Criterion> criteria = new ArrayList<>();
    // The bounds are strict and use different fields: created after startDate and completed before
    // endDate.
    if (startDate != null) {
      criteria.add(Restrictions.gt("createdOn", startDate));

    }

    if (endDate != null) {
      criteria.add(Restrictions.lt("completedOn", endDate));

    }
    int count = 0;
    try {
      // The count is the size of the full list returned for the user group, so every matching
      // analysis is loaded in order to count it.
      Criterion[] criteriaArr = new Criterion[criteria.size()];
      List<Analysis> analyses = folderMappingDAO.getEntitiesForUserGroup(organizationId,
          Analysis.class, criteria.toArray(criteriaArr));
      count = analyses.size();
    } catch (GRDatabaseException e) {
      LOGGER.error("Exception while trying to getAnalysisCount", e);
      throw e;
    } catch (GREntityNotFoundException e) {
      LOGGER.error("Exception while trying to getAnalysisCount", e);
      throw new GRDatabaseException(e);
    }
    return count;
  }

  @Override
  public int getTotalCount(Map<String, Object> params, String userId) throws GRDatabaseException,
      GREntityNotFoundException {
    int count = folderMappingDAO.getEntityCountForUser(userId, params, Analysis.class);
    return count;
  }

  @Override
  @Deprecated
  public Analysis getAnalysisByName(String analysisName, String userId, Version appVersion)
      throws GREntityNotFoundException, GRDatabaseException {

    return folderMappingDAO.getEntityByName(userId, "name", analysisName, Analysis.class, appVersion);
  }

  @Override
  @Deprecated
  public void unshareAnalysis(Analysis analysis, User unsharingUser, Set<User> usersToUnshareFrom)
      throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException {

    // Only the access check below runs; nothing is changed or saved.
    EntityUtils.validateMultiple(analysis, unsharingUser, usersToUnshareFrom);

    if (!hasAccess(analysis.getId(), unsharingUser.getId())) {
      throw new GRDatabaseException(String.format("Analysis [%s] cannot be shared as "
          + "the user [%s] does not have access to it.", analysis.getName(),
          unsharingUser.getUserName()));
    }
  }

  @Override
  public String getSampleName(String analysisId) throws GRDatabaseException,
      GREntityNotFoundException {
    LOGGER.info("Entering getSpecimenName");
    String sampleName = null;
    try {

      // in case of paired sample merge both the samples
      String sqlQuery = "SELECT s.name from MG_SPECIMEN s, IR40_ANALYSISSPECIMEN asp WHERE s.SPECIMENID = asp.SPECIMENID AND asp.ANALYSISID = :analysisId";

      // Native SQL joins specimens to the analysis-specimen mapping table, giving one row per
      // specimen linked to the analysis.
      SQLQuery sql = getCurrentSession().createSQLQuery(sqlQuery);
      sql.setParameter("analysisId", analysisId);
      @SuppressWarnings("unchecked")
      List<String> nameObj = sql.list();
      // Names are joined with ", " and no trailing separator: rows A and B give "A, B", and no
      // rows give an empty string.
      if (nameObj != null) {
        sampleName = "";
        int arrSize = nameObj.size();
        for (int i = 0; i < arrSize; i++) {
          String name = nameObj.get(i);
          if (i != arrSize - 1) {
            sampleName += name + ", ";
          } else {
            sampleName += name;
          }
        }
      }

    } catch (HibernateException e) {
      LOGGER.error(e.getMessage(), e);
      throw new GRDatabaseException(e);
    }

    LOGGER.info("Exiting getSpecimenName");
    return sampleName;
  }

  public void setRoleDAO(RoleDAO roleDAO) {
    this.roleDAO = roleDAO;
  }

  @SuppressWarnings("unchecked")
  @Override
  public long getAnalysisCountForReports(String reportType, String userId)
      throws HibernateException, GRDatabaseException, GREntityNotFoundException {

    EntityUtils.validateMultiple(reportType, userId);
    long count = 0L;
    String queryString = "";

    User user = userDAO.getUserById(userId);

    // Null entries in the accessible-folder set are skipped; only folder ids go into the IN
    // parameter.
    Set<String> fodlerIds = new HashSet<>();

    Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);

    for (Folder f : folderSet) {
      if (f == null) {
        continue;
      }
      fodlerIds.add(f.getId());
    }

    // With no accessible folders the query is skipped and 0 is returned.
    if (!fodlerIds.isEmpty()) {

      StringBuilder queryBuilder = new StringBuilder();
      // DISTINCT counts each analysis once, even when it has several reports of this type.
      queryBuilder
          .append("SELECT COUNT(DISTINCT a.id) FROM Analysis a, AnalysisReport ar ");
      queryBuilder
          .append("WHERE a.id = ar.analysisSpecimenMapping.analysisSpecimenId.analysis.id ");
      queryBuilder.append("AND ar.reportType = :reportType ");
      queryBuilder.append("AND a.folderId IN (:folderIds)");

      queryString = queryBuilder.toString();

      String[] params = { "reportType", "folderIds" };
      Object[] values = { reportType, fodlerIds };
      List counts = findByNamedParam(queryString, params, values);
      // An HQL COUNT returns a single row holding a Long, hence get(0) and the cast.
      count = (long) counts.get(0);
    }

    return count;
  }

  /**
   * Returns a page of the analyses that have reports of the given type and lie in folders
   * accessible to the user.
   */
  @SuppressWarnings("unchecked")
  @Override
  public List<Analysis> getAnalysisForReports(String reportType, String userId, int pageNumber,
      int pageSize) throws HibernateException, GRDatabaseException, GREntityNotFoundException {
    EntityUtils.validateMultiple(reportType, userId);
    String queryString = "";
    List<Analysis> anaLI = null;

    User user = userDAO.getUserById(userId);

    // Same folder collection as the count method, so the pages and the count cover the same
    // analyses.
    Set<String> fodlerIds = new HashSet<>();

    Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);

    for (Folder f : folderSet) {
      if (f == null) {
        continue;
      }
      fodlerIds.add(f.getId());
    }

    // With no accessible folders the method returns null rather than an empty list.
    if (!fodlerIds.isEmpty()) {

      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder.append("SELECT DISTINCT a FROM Analysis a, AnalysisReport ar ");
      queryBuilder.append("WHERE a.id = ar.analysisSpecimenMapping.analysisSpecimenId.analysis.id ");
      queryBuilder.append("AND ar.reportType = :reportType ");
      queryBuilder.append("AND a.folderId IN (:folderIds)");

      queryString = queryBuilder.toString();

      String[] params = { "reportType", "folderIds" };
      Object[] values = { reportType, fodlerIds };

      // Pages are one-based: page 3 of size 20 starts at row 40. A non-positive page number or
      // size starts at row 0.
      int firstResult = 0;
      if (pageNumber > 0 && pageSize > 0) {
        firstResult = (pageNumber - 1) * pageSize;
      }

      Query query = getCurrentSession().createQuery(queryString);
      if (params.length > 0 && values.length > 0) {
        for (int i = 0; i < params.length; i++) {
          // Collections and arrays are bound as list parameters for the IN clause; any other value
          // is bound as a single parameter.
          if (values[i] instanceof Collection<?>) {
            query.setParameterList(params[i], (Collection<?>) values[i]);
          } else if (values[i] instanceof Object[]) {
            query.setParameterList(params[i], (Object[]) values[i]);
          } else {
            query.setParameter(params[i], values[i]);
          }
        }
      }

      query.setFirstResult(firstResult);
      query.setFetchSize(pageSize);
      // A non-positive pageSize sets no row limit, so every row from firstResult onward is
      // returned.
      if (pageSize > 0) {
        query.setMaxResults(pageSize);
      }
      anaLI = query.list();
    }
    return anaLI;
  }

  @Override
  public int getSavedVariantsAnalysisCount(Map<String, Object> params, String userId)
      throws GRDatabaseException, GREntityNotFoundException {

    // Saved-variant analyses are those with a non-null savedOn; this criterion is applied together
    // with the caller's property map.
    Criterion cr = Restrictions.isNotNull("savedOn");
    Criterion[] crLI = { cr };
    return folderMappingDAO.getEntityCountForUser(userId, params, Analysis.class, crLI, null);

  }

  @Override
  public List<Analysis> getSavedVariantsAnalysis(Map<String, Object> params, String userId)
      throws GRDatabaseException, GREntityNotFoundException {

    // Same savedOn criterion as the count method, so the list and the count agree.
    Criterion cr = Restrictions.isNotNull("savedOn");
    Criterion[] crLI = { cr };
    return folderMappingDAO.getEntitiesForUser(userId, params, Analysis.class, crLI, null);

  }

  @Override
  public int searchSavedVariantsAnalysisCount(String name, String userId)
      throws GRDatabaseException, GREntityNotFoundException {
    EntityUtils.validateMultiple(name, userId);
    long count = 0L;
    String queryString = "";

    User user = userDAO.getUserById(userId);

    Set<String> folderIds = new HashSet<>();

    // Null folder entries are skipped; with no folders left, the count is 0.
    Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);

    for (Folder f : folderSet) {
      if (f == null) {
        continue;
      }
      folderIds.add(f.getId());
    }

    if (!folderIds.isEmpty()) {

      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder
          .append("SELECT COUNT(DISTINCT a.id) FROM Analysis a, AnalysisSpecimen asp, Specimen s ");
      queryBuilder
          .append("WHERE a.id = asp.analysisSpecimenId.analysis.id AND asp.analysisSpecimenId.specimenId = s.id ");
      queryBuilder.append("AND a.folderId IN (:folderIds) ");
      queryBuilder.append("AND a.savedOn IS NOT NULL ");
      // The user must be the primaryMedGen or secondaryMedGen of the analysis, and the pattern may
      // match either the analysis name or the name of any linked specimen.
      queryBuilder.append("AND ( a.primaryMedGen = :userId OR a.secondaryMedGen = :userId ) ");
      // name is bound unchanged into LIKE, so the caller supplies any wildcards: "abc" matches
      // only the exact name, while "%abc%" matches substrings.
      queryBuilder.append("AND ( a.name LIKE :name OR s.name LIKE :name )");

      queryString = queryBuilder.toString();

      String[] params = { "folderIds", "name", "userId" };
      Object[] values = { folderIds, name, userId };
      List counts = findByNamedParam(queryString, params, values);
      count = (long) counts.get(0);
    }

    // The long count from the query is narrowed to int for the return type.
    return (int) count;
  }

  @SuppressWarnings({ "unchecked" })
  @Override
  public List<Analysis> searchSavedVariantsAnalysis(String name, String userId, int pageNumber,
      int pageSize) throws GRDatabaseException, GREntityNotFoundException {

    EntityUtils.validateMultiple(name, userId);
    String queryString = "";
    List<Analysis> anaLI = null;

    User user = userDAO.getUserById(userId);

    Set<String> folderIds = new HashSet<>();

    Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);

    for (Folder f : folderSet) {
      if (f == null) {
        continue;
      }
      folderIds.add(f.getId());
    }

    // Uses the same filters as searchSavedVariantsAnalysisCount; with no accessible folders the
    // result is null.
    if (!folderIds.isEmpty()) {
      StringBuilder queryBuilder = new StringBuilder();
      queryBuilder
          .append("SELECT DISTINCT a FROM Analysis a, AnalysisSpecimen asp, Specimen s ");
      queryBuilder
          .append("WHERE a.id = asp.analysisSpecimenId.analysis.id AND asp.analysisSpecimenId.specimenId = s.id ");
      queryBuilder.append("AND a.folderId IN (:folderIds) ");
      queryBuilder.append("AND a.savedOn IS NOT NULL ");
      queryBuilder.append("AND ( a.primaryMedGen = :userId OR a.secondaryMedGen = :userId ) ");
      queryBuilder.append("AND ( a.name LIKE :name OR s.name LIKE :name )");

      queryString = queryBuilder.toString();

      String[] params = { "folderIds", "name", "userId" };
      Object[] values = { folderIds, name, userId };

      // For example, page 2 of size 10 starts at row 10; a non-positive page number or size starts
      // at row 0.
      int firstResult = 0;
      if (pageNumber > 0 && pageSize > 0) {
        firstResult = (pageNumber - 1) * pageSize;
      }

      Query query = getCurrentSession().createQuery(queryString);
      if (params.length > 0 && values.length > 0) {
        for (int i = 0; i < params.length; i++) {
          if (values[i] instanceof Collection<?>) {
            query.setParameterList(params[i], (Collection<?>) values[i]);
          } else if (values[i] instanceof Object[]) {
            query.setParameterList(params[i], (Object[]) values[i]);
          } else {
            query.setParameter(params[i], values[i]);
          }
        }
      }

      query.setFirstResult(firstResult);
      query.setFetchSize(pageSize);
      // As in getAnalysisForReports, a non-positive pageSize returns every row from firstResult
      // onward.
      if (pageSize > 0) {
        query.setMaxResults(pageSize);
      }

      anaLI = query.list();
    }
    return anaLI;
  }

  /**
   * Passes the still-null local map and the sample id to the specimen DAO and returns its result;
   * any failure is logged and wrapped with its message kept.
   */
  private Map<String, String> getSampleAttributes(String sampleId) throws GRDatabaseException {
    Map<String, String> sampleAttributes = null;
    try {
      sampleAttributes = specimenDAO.getAllSampleAttributes(sampleAttributes, sampleId);
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      throw new GRDatabaseException(e.getMessage(), e);
    }
    return sampleAttributes;
  }

  @Override
  public SampleMetadata getSampleMetadata(String sampleId, String analysisId)
      throws GRDatabaseException {
    // Returns null when the mapping lookup yields null; every exception, including failed analysis
    // or specimen lookups, is wrapped as GRDatabaseException.
    SampleMetadata sampleMetadata = null;
    try {
      Analysis analysis = getAnalysisById(analysisId);
      Specimen specimen = specimenDAO.getSpecimenById(sampleId);
      AnalysisSpecimen analysisSpecimen = getAnalysisSpecimen(analysis, specimen);
      if (analysisSpecimen != null) {
        sampleMetadata = new SampleMetadata();
        sampleMetadata.setAnalysisId(analysisId);
        sampleMetadata.setSampleId(sampleId);
        // The relationship is looked up through the mapping's container; getRelationship logs its
        // own errors and returns null instead of failing.
        sampleMetadata.setRelationshipType(getRelationship(analysisSpecimen, sampleId));
        sampleMetadata.setSampleName(specimen.getName());
        sampleMetadata.setAnalysisName(analysis.getName());

        Container container = analysisSpecimen.getContainer();
        if (container != null) {
          GRWorkflow workflow = container.getWorkflow();
          if (workflow != null) {
            sampleMetadata.setWorkflowId(workflow.getId());
            sampleMetadata.setWorkflowName(workflow.getName());
          }

          // The reference assembly is reached only through the workflow, so a missing workflow
          // leaves the reference and annotation fields unset.
          ReferenceAssembly referenceAssembly = workflow != null ? workflow.getReferenceAssembly() : null;
          if (referenceAssembly != null) {
            sampleMetadata.setReferenceId(referenceAssembly.getId());
            sampleMetadata.setReferenceName(referenceAssembly.getName());

            // get annotation sources from referenceAssembly
            sampleMetadata.setAnnotationSources(getAnnotationSources(referenceAssembly));
          }
        }

        // Sample attributes are fetched whenever the mapping exists, even if it has no container.
        Map<String, String> sampleAttributes = getSampleAttributes(sampleId);
        sampleMetadata.setSampleAttributes(sampleAttributes);
      }

    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      throw new GRDatabaseException(e);
    }

    return sampleMetadata;
  }

  /**
   * Joins the table names of the mapped sources with commas and no spaces, in the set's iteration
   * order: sources t1 and t2 give "t1,t2", and an empty set gives "".
   */
  private String getAnnotationSources(ReferenceAssembly referenceAssembly) {
    Set<AnnotationSource> annotationSourcesDB = referenceAssembly.getMappedAnnotationSources();
    StringBuilder mongoASTableNames = new StringBuilder();
    for (AnnotationSource asDB : annotationSourcesDB) {
      if (mongoASTableNames.length() > 0) {
        mongoASTableNames.append(",");
      }
      mongoASTableNames.append(asDB.getTableName());
    }
    return mongoASTableNames.toString();
  }

  /**
   * Errors, including a mapping with no container, are logged and swallowed, so the caller gets
   * null for the relationship and carries on.
   */
  private String getRelationship(AnalysisSpecimen as, String sampleId) {
    String relationShip = null;
    try {
      relationShip = specimenRelationDAO
          .getRelationship(as.getContainer().getId(), sampleId);
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
    }
    return relationShip;
  }

  /**
   * Builds the composite key from the analysis entity and the specimen id, so specimen must not be
   * null, and loads the mapping row by that key.
   */
  public AnalysisSpecimen getAnalysisSpecimen(Analysis analysis, Specimen specimen)
      throws GRDatabaseException, GREntityNotFoundException {
    AnalysisSpecimen as = null;
    AnalysisSpecimenPK asPK = new AnalysisSpecimenPK(analysis, specimen.getId());
    as = getById(AnalysisSpecimen.class, asPK);
    return as;
  }
  
  
  @SuppressWarnings("unchecked")
  @Override
  public List<Analysis> getAnalysisForSpecimen(String specimenId) throws GRDatabaseException {
    
    List<Analysis> anaLI = null;
    try {
      // HQL join through the mapping entity returns each analysis linked to the specimen, with no
      // DISTINCT and no ordering; any exception is wrapped as GRDatabaseException.
      String sqlQuery = "SELECT a FROM Analysis a, AnalysisSpecimen asp WHERE a.id = asp.analysisSpecimenId.analysis.id AND asp.analysisSpecimenId.specimenId = :specimenId";

        Query sql = getCurrentSession().createQuery(sqlQuery);
        sql.setParameter("specimenId", specimenId);
        
        anaLI = sql.list();
        
        return anaLI;
    } catch (Exception e) {
      throw new GRDatabaseException(e);
    } 

  }
  
}
