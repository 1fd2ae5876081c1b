/*
 * Stores and queries specimens through Hibernate on the session that GenericDAOImpl supplies. It
 * uses Criteria, HQL and native SQL for reads and saveOrUpdate for writes. Lookups scoped to a
 * user either go to the injected access-control manager or are filtered by folder ids taken from
 * the folder DAO or the folder access map. Save methods fill in timestamps, organization, folder
 * and creator from the acting user when a specimen has no folder yet. Other methods build sample
 * metadata maps, move specimens and their readset paths between an organization and a
 * collaboration space, and count or list specimens by archive, expiry and analysis state. All
 * collaborators are set through setters and are never null-checked, so each must be injected
 * before any method that uses it runs.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.exception.InvalidSearchQueryException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;

/**
 * Implementation of the {@link SpecimenDAO} interface.
 *
 */
public class SpecimenDAOImpl extends GenericDAOImpl implements SpecimenDAO {
    /**
     * Logger
     */
    private static Logger log = Logger.getLogger(SpecimenDAOImpl.class);
    /**
     * Resolves users by id, tells whether a user is an admin, and gives full names. The save
     * paths, the metadata builder and the per-user count and SQL queries all depend on it.
     */
    private UserDAO userDAO;
    /**
     * Supplies the set of folders a user can access. The native SQL queries near the end of the
     * class turn that set into bound folder id lists.
     */
    private FolderDAO folderDAO;
    /**
     * Carries out the folder-based access work for the Specimen type: lookups by name, filtered
     * lists and counts for a user, access checks, sharing and unsharing.
     */
    private AccessControlManager<Specimen> folderMappingDAO;
    /**
     * Looks up groups by id or by name and finds a user's organization group. Both organizations
     * and collaboration spaces are handled as such groups.
     */
    private UserGroupDAO userGroupDAO;
    /**
     * Holds per-user folder data in two forms: a set of folder ids, used by getBarcodeValues, and
     * a space-separated id string, used by getSpecimenAttribute.
     */
    private FolderAccessMap folderAccessMap;

    /**
     * Setter injection for each collaborator. Nothing is validated here, so a missing collaborator
     * only shows up when a method that uses it is called.
     */
    public void setFolderAccessMap(FolderAccessMap folderAccessMap) {
        this.folderAccessMap = folderAccessMap;
    }

    public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
        this.userGroupDAO = userGroupDAO;
    }

    public void setFolderMappingDAO(AccessControlManager<Specimen> folderMappingDAO) {
        this.folderMappingDAO = folderMappingDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    public void setFolderDAO(FolderDAO folderDAO) {
        this.folderDAO = folderDAO;
    }

    /**
     * Retrieve a non-deleted specimen by its name, as accessible to the given user
     *
     * @param specimenName unique name of the Specimen
     * @return Specimen
     */
    @Override
    public Specimen getSpecimenByName(String specimenName, String userId, boolean isDemoSample)
            throws GREntityNotFoundException, GRDatabaseException {
        log.info("Entering getSpecimenByName");
        // Matches on the name property and passes the DELETED publish status as the value to
        // exclude. The demo flag goes through unchanged, and any not-found or access outcome comes
        // from the manager.
        return folderMappingDAO.getEntityByName(userId, "name", specimenName, Specimen.class, isDemoSample,
                new String[]{Constants.GenericPublishStatus.DELETED.getValue()});
    }

    /**
     * Retrieve specimens by their names
     *
     * @param specimenNames - Specimen names
     * @return Set<Specimen>
     */
    @Override
    public Set<Specimen> getSpecimensByNames(List<String> specimenNames) throws GRDatabaseException,
            InvalidSearchQueryException {
        log.info("Entering getSpecimensByNames with specimenName as :" + specimenNames);
        Criteria crit;


        // A null or empty name list returns null, not an empty set. Callers must test for null. No
        // status, folder or user filter is applied, so specimens in any state and folder can come
        // back.
        if (specimenNames != null && !specimenNames.isEmpty()) {
            crit = getCurrentSession().createCriteria(Specimen.class);
            crit.add(Restrictions.in("name", specimenNames));
            // The LinkedHashSet keeps the order Hibernate returned and collapses repeated entity
            // instances.
            return new LinkedHashSet<Specimen>(crit.list());
        }
        log.info("Exiting getSpecimensByNames");
        return null;
    }

    /**
     * Joins folder ids with a space after each one. For example, folders f1 and f2 give "f1 f2 ",
     * and an empty set gives an empty string.
     */
    private String getFolderString(Set<Folder> folderSet) {
        StringBuffer buffer = new StringBuffer();

        for (Folder folder : folderSet) {
            buffer.append(folder.getId());
            buffer.append(" ");
        }
        return buffer.toString();
    }

    /**
     * Retrieve the custom attribute names and values of a specimen, either the factory provided ones
     * or the others. These attributes are added to a map and returned.
     *
     * @param specimenId id of the specimen
     * @param factoryProvided type of attributes to be fetched
     * @return attribute map, or null if there are none
     */
    @Override
    public Map<String, String> getAttributesForSpecimen(String specimenId,Boolean factoryProvided) {
        // Stays null when the query returns no rows. getAllSampleAttributes relies on that null to
        // decide which map to return.
        Map<String, String> attributeValue = null;
        // The implicit joins require at least one readset row for the specimen, so a specimen with
        // attributes but no readset yields nothing. With several readsets, each attribute row
        // repeats once per readset.
        String query = "SELECT attr.name as NAME,spra.value as VALUE " +
                "FROM Specimen sp,SpecimenReadset spr,SpecimenAttribute spra,AttributeMaster attr " +
                "WHERE sp.id = spr.specimen.id " +
                "AND sp.id = spra.specimen.id " +
                "AND spra.attribute.id = attr.id " +
                "AND sp.id = :specimenId ";

        Query queryObj=null;

        // Unboxing the Boolean argument throws NullPointerException when it is null. Both branches
        // bind true: one keeps attributes flagged true, the other keeps the rest.
        if(factoryProvided){
        query+="AND attr.factoryProvided = :factoryProvided";

        queryObj = getCurrentSession().createQuery(query);

        queryObj.setParameter("specimenId", specimenId);
        queryObj.setParameter("factoryProvided",true);

        }else{

            // The explicit IS NULL test is what lets unflagged attributes in, because a comparison
            // with NULL is never true in SQL.
            query+="AND (attr.factoryProvided IS NULL OR  attr.factoryProvided <> :factoryProvided) ";

            queryObj = getCurrentSession().createQuery(query);

            queryObj.setParameter("specimenId", specimenId);
            queryObj.setParameter("factoryProvided",true);

        }

        List<Object[]> data = queryObj.list();
        if (data != null && !data.isEmpty()) {
            attributeValue = new LinkedHashMap<String, String>();
            // Null names or values become empty strings. When a name repeats, whether from several
            // readsets or from duplicate rows, the later row's value replaces the earlier one, and
            // the entry keeps its first insertion position.
            for (Object[] obj : data) {
                attributeValue.put(null != obj[0] ? obj[0].toString() : "", null != obj[1] ? obj[1].toString() : "");
            }
        }
        return attributeValue;
    }

    /**
     * Retrieve specimen which is imported between two specified dates
     *
     * @param startDate - start of the date range
     * @param endDate   - end of the date range
     * @return Set<Specimen> specimen set
     * @throws GRDatabaseException
     */
    @Override
    public Set<Specimen> getImportedSpecimenByDate(Date startDate, Date endDate) throws GRDatabaseException {
        log.info("Entering getImportedSpecimenByDate");
        Set<Specimen> specimenLI = null;
        Criteria searchCriteria = getCurrentSession().createCriteria(Specimen.class);

        // Restrictions.between includes both endpoints. No user, folder or status filter is added,
        // so deleted specimens are included.
        searchCriteria.add(Restrictions.between("createdOn", startDate, endDate));
        try {
            List<Specimen> spLI = searchCriteria.list();
            if (spLI != null) {
                // Copying into a HashSet drops the query order.
                specimenLI = new HashSet<Specimen>(spLI);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }

        log.info("Exiting getImportedSpecimenByDate");
        return specimenLI;
    }

    /**
     * link attribute to specimen
     *
     * @param attribute custom field
     * @param specimen  Specimen object
     * @throws GRDatabaseException
     */
    @Override
    public void linkToSpecimen(SpecimenAttribute attribute, Specimen specimen)
            throws HibernateException, GRDatabaseException {
        log.info("Entering linkToSpecimen");
        // Null inputs make this a no-op. Otherwise the specimen's whole attribute collection is
        // replaced by a one-element set, so attributes linked earlier are no longer in the
        // association when it is saved.
        if (specimen != null && attribute != null) {
            Set<SpecimenAttribute> attrLI = new HashSet<SpecimenAttribute>();
            attrLI.add(attribute);
            specimen.setAttributeLI(attrLI);
            saveOrUpdate(specimen);
        }
        log.info("Exiting linkToSpecimen");
    }

    /**
     * link AttributeSet
     *
     * @param attributes
     * @param specimen
     * @throws HibernateException
     * @throws GRDatabaseException
     */
    @Override
    public void linkToSpecimen(Set<SpecimenAttribute> attributes, Specimen specimen)
            throws HibernateException, GRDatabaseException {
        log.info("Entering linkToSpecimen");
        if (specimen != null && attributes != null) {
            // The caller's set itself becomes the specimen's collection. Later changes to that set
            // therefore change the mapped association.
            specimen.setAttributeLI(attributes);
            saveOrUpdate(specimen);
        }
        log.info("Exiting linkToSpecimen");

    }

    /**
     * Returns true at the first equal id. A null analysisFolderId never matches, because
     * equals(null) is false.
     */
    private boolean isContainedAnalysis(Set<String> folderIds, String analysisFolderId) {
        for (String folderId : folderIds) {
            if (folderId.equals(analysisFolderId))
                return true;
        }
        return false;
    }

    /**
     * The second argument is an output: the ids of every non-null accessible folder are added into
     * the set the caller passed.
     */
    private void getFolderIdsForUser(String userId, Set<String> folderIds) throws GRDatabaseException, GREntityNotFoundException {
        User user = userDAO.getUserById(userId);
        Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);
        for (Folder f : folderSet) {
            if (f == null) continue;
            folderIds.add(f.getId());
        }
    }

    /**
     * Save or update specimen instance
     *
     * @param specimen specimen object to be persisted
     * @throws GRUniqueConstraintViolationException
     *          throw error on unique constraint violation
     * @throws GRDatabaseException
     */
    @Override
    public void saveUpdateSpecimen(Specimen specimen, String userId)
            throws GRUniqueConstraintViolationException, GRDatabaseException {
        log.info("Entering saveUpdateSpecimen");
        try {
            // Both timestamps are set together, and only for a specimen with no creation date. An
            // existing specimen keeps its createdOn and updatedOn unchanged.
            if (null == specimen.getCreatedOn()) {
                Date date = new Date();
                specimen.setCreatedOn(date);
                specimen.setUpdatedOn(date);
            }
            // Organization, folder and creator are filled only when no folder is assigned. A
            // specimen that already has a folder is saved with its fields as they are.
            if (null == specimen.getFolderId()) {
                User user = null;
                try {
                    // A not-found user is printed and ignored. The specimen then reaches
                    // saveOrUpdate with no folder, organization or creator filled in.
                    user = userDAO.getUserById(userId);
                } catch (GREntityNotFoundException e) {
                    e.printStackTrace();
                }

                if (user != null) {
                    String orgId = null;
                    // Admin users place specimens in the group found by a fixed group name, and
                    // everyone else uses their own organization. The same id goes into both
                    // organizationId and ownedOrganizationId.
                    if (userDAO.isLTAdminUser(user)) {
                        orgId = (userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business")).getId();
                    } else {
                        orgId = user.getOrganizationId();
                    }
                    specimen.setOrganizationId(orgId);
                    specimen.setOwnedOrganizationId(orgId);

                    // The user's default folder must exist, or this dereference throws
                    // NullPointerException.
                    specimen.setFolderId(user.getDefaultFolder().getId());
                    specimen.setCreatedBy(userId);
                    specimen.setUpdatedBy(userId);
                }


            }
            // Runs for new and existing specimens alike. Constraint and Hibernate failures from it
            // are translated by the catch blocks below.
            saveOrUpdate(specimen);
        } catch (ConstraintViolationException e) {
            // 23505 is the standard SQLSTATE for a unique-key violation and maps to
            // GRUniqueConstraintViolationException. Other constraint failures leave the method as
            // GRDatabaseException.
            if (e.getSQLState().equals("23505")) {
                throw new GRUniqueConstraintViolationException();
            } else {
                log.error(e.getMessage(), e);
                throw new GRDatabaseException(e);
            }
        } catch (HibernateException e) {
            log.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        } catch (GREntityNotFoundException e) {
            log.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        }

        log.info("Exiting saveUpdateSpecimen");

    }
    /**
     * Save or update list of specimen instance
     *
     * @param specimens list of specimen objects to be persisted
     * @throws GRUniqueConstraintViolationException
     *                             throw error on unique constraint violation
     * @throws GRDatabaseException
     */
    @Override
    public void saveUpdateSpecimens(List<Specimen> specimens ,String userId ) throws GRUniqueConstraintViolationException,
                        GRDatabaseException {
            log.info("Entering saveUpdateSpecimens");
            User user = null;
            try {
                try {
                    user = userDAO.getUserById(userId);
                } catch (GREntityNotFoundException e) {
                    e.printStackTrace();
                }
                // The user, default folder and organization are resolved once for the whole list.
                // If the user is not found, getUserById throws GRDatabaseException, which reaches
                // the caller, and no specimen in the list is saved.
                if(user != null){
                // The folder and organization are computed once before the loop and shared by
                // every specimen in the list.
                String folderID = user.getDefaultFolder().getId();
                String orgId = null;
                if (userDAO.isLTAdminUser(user)) {
                    orgId = (userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business")).getId();
                    } else {
                    orgId = user.getOrganizationId();
                }
                // Specimens are saved one at a time. A failure stops the loop, and specimens
                // earlier in the list have already been passed to saveOrUpdate.
                for(Specimen spe:specimens){
            if (null == spe.getFolderId()) {
                spe.setOrganizationId(orgId);
                spe.setOwnedOrganizationId(orgId);

                    // Unlike saveUpdateSpecimen, the timestamps here are filled only for specimens
                    // that also lack a folder. A specimen with a folder but no createdOn is saved
                    // without dates.
                    if (null == spe.getCreatedOn()) {
                        Date date = new Date();
                        spe.setCreatedOn(date);
                        spe.setUpdatedOn(date);
                    }
                spe.setFolderId(folderID);
                spe.setCreatedBy(userId);
                spe.setUpdatedBy(userId);

                }saveOrUpdate(spe);
            }
          }
            } catch (ConstraintViolationException e) {
                // Same SQLSTATE mapping as in saveUpdateSpecimen; a non-unique constraint failure
                // leaves as GRDatabaseException.
                if (e.getSQLState().equals("23505")) {
                    throw new GRUniqueConstraintViolationException();
                } else {
                    log.error(e.getMessage(), e);
                    throw new GRDatabaseException(e);
                }
        } catch (HibernateException e) {
            log.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        } catch (GREntityNotFoundException e) {
            e.printStackTrace();
        }
            log.info("Exiting saveUpdateSpecimens");

        }


    /**
     * Filtering by the parameter map and the user's folder access are both done by the access
     * manager. The map is passed through as given.
     */
    @Override
    public List<Specimen> getSpecimens(Map<String, Object> parameters, String userId) throws GRDatabaseException, GREntityNotFoundException {
        log.info("Entering getSpecimens");
        List<Specimen> specimens = folderMappingDAO.getEntitiesForUser(userId, parameters, Specimen.class);
        log.info("Exiting getSpecimens");
        return specimens;
    }

    /**
     * Loads by primary key through the generic DAO, with no user access or status check.
     */
    @Override
    public Specimen getSpecimenById(String id) throws GREntityNotFoundException, GRDatabaseException {
        return getById(Specimen.class, id);
    }

    @Override
    public int getTotalCount(Map<String, Object> params, String userId)
            throws GRDatabaseException, GREntityNotFoundException {
        // The count uses the same parameter map and the same access scoping as getSpecimens(Map,
        // String).
        return folderMappingDAO.getEntityCountForUser(userId, params, Specimen.class);
    }

    @Override
    public void shareSpecimen(Specimen specimen, String userId,
                              Set<String> userIdsToShareWithr) throws GRDatabaseException,
                              GREntityNotFoundException, GRUniqueConstraintViolationException {
        EntityUtils.validateMultiple(specimen, userId, userIdsToShareWithr);

        // Every user id to share with is resolved to a User before sharing. The set is copied into
        // a list because getUsersByIds takes a list.
        User fromUser = userDAO.getUserById(userId);
        Set<User> toUsers = userDAO.getUsersByIds(new ArrayList<String>(userIdsToShareWithr));
        // The share folder name is the simple class name plus a random UUID, for example
        // Specimen_<uuid>. The manager returns the folder id the specimen should use from now on.
        String folderId =
                folderMappingDAO.shareEntityWithUser(specimen.getFolderId(), Specimen.class.getSimpleName()
                        + "_" + UUID.randomUUID().toString(), fromUser, toUsers);
        // Only the in-memory specimen changes here. Nothing in this method saves it, so the caller
        // must persist the new folder id.
        specimen.setFolderId(folderId);
    }

    @Override
    public void unshareSpecimen(Specimen specimen, User unsharingUser, Set<User> usersToUnshareFrom)
                                                                                                    throws GRDatabaseException, GREntityNotFoundException,
                                                                                                    GRUniqueConstraintViolationException

    {
        EntityUtils.validateMultiple(specimen, unsharingUser, usersToUnshareFrom);

        // hasAccess reloads the specimen by id and asks the manager. A user without access gets a
        // GRDatabaseException naming the specimen and the user.
        if (!hasAccess(specimen.getId(), unsharingUser.getId())) {
            throw new GRDatabaseException(String.format(
                    "Specimen [%s] cannot be unshared shared as the user [%s] does not have access to it.",
                    specimen.getName(), unsharingUser.getUserName()));
        }


        // Unsharing works on the folder the specimen currently has. That is the folder a prior
        // share would have assigned through setFolderId.
        folderMappingDAO.unshareEntityFromUsers(specimen.getFolderId(), usersToUnshareFrom);
    }

    private boolean hasAccess(String specimenId, String userId) throws GRDatabaseException,
                                                               GREntityNotFoundException {
        // Reloading by id means the check uses the stored specimen, not the possibly modified
        // instance the caller holds.
        Specimen specimen = getSpecimenById(specimenId);
        return folderMappingDAO.hasAccess(Specimen.class, userId, specimen.getId());
    }

    @Override
    public Specimen getSpecimenByNameForOrganization(String specimenName, String organizationId,
                                                     boolean... isDemoSamples)
                                                                              throws GREntityNotFoundException,
                                                                              GRDatabaseException {

        // The varargs parameter lets callers leave out the demo flag. Only the first element is
        // read, and the default is false.
        boolean demo = false;

        if (isDemoSamples != null && isDemoSamples.length > 0) {
            demo = isDemoSamples[0];
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", specimenName);
        // The DELETED status value is passed to the generic getList under a minus-prefixed key.
        // The other keys carry values to match.
        params.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
        // With a null organization id, the name is matched across all organizations.
        if (organizationId != null) {
            params.put("organizationId", organizationId);
        }
        params.put("demoSpecimen", demo);
        List<Specimen> spLI = getList(Specimen.class, params);

        // When several specimens match, the first one getList returns is used. No match throws
        // GREntityNotFoundException with the name.
        if (spLI != null && !spLI.isEmpty())
            return spLI.get(0);
        else
            throw new GREntityNotFoundException(Specimen.class.getSimpleName(), specimenName);
    }

    @Override
    public List<Specimen> getSpecimensByOrg(String orgId)
            throws InvalidSearchQueryException {
        // A null org id throws NullPointerException with the given message. There is no status
        // filter, so every specimen with that organizationId is returned.
        Validate.notNull(orgId, "Organisation Id is null");
        Criteria crit = getCurrentSession().createCriteria(Specimen.class);
        crit.add(Restrictions.eq("organizationId", orgId));
        List<Specimen> specimens = crit.list();
        return specimens;
    }

    @Override
    public Map<String, Map<String, String>> getSampleMetaData(List<Specimen> specimenLI)
            throws GRDatabaseException, GREntityNotFoundException, InvalidSearchQueryException {
        Validate.notNull(specimenLI, "specimen list is null");

        Map<String, Map<String, String>> metaData = new LinkedHashMap<String, Map<String, String>>();

        // Results are keyed by specimen name in input order. Two specimens with the same name
        // leave only the later one's map.
        for (Specimen specimen : specimenLI) {

            Map<String, String> sampleAttributes = new LinkedHashMap<String, String>();

            // getAllSampleAttributes returns null when the specimen has no attribute rows, hence
            // the fresh map on the next lines.
            sampleAttributes = getAllSampleAttributes(sampleAttributes, specimen.getId());

            if (sampleAttributes == null) {
                sampleAttributes = new LinkedHashMap<String, String>();
            }
            // Readset values are written after the custom attributes, so a readset key equal to an
            // attribute name overwrites that attribute.
            sampleAttributes = getReadsetsAttribute(sampleAttributes, specimen);

            // Status, organization name and importer are written last and always present. They
            // overwrite any attribute or readset entry with the same key.
            sampleAttributes.put(Constants.SampleMetaDataKeys.STATUS.getValue(), specimen.getStatus());
            // The specimen's organization must resolve to a group. getGroupById is declared to
            // throw GREntityNotFoundException, and that exception propagates to the caller.
            sampleAttributes.put(Constants.SampleMetaDataKeys.ORGANIZATIONNAME.getValue(), userGroupDAO
                    .getGroupById(specimen.getOrganizationId()).getGroupName());
            sampleAttributes.put(Constants.SampleMetaDataKeys.IMPORTED_BY.getValue(),
                    userDAO.getFullName(specimen.getCreatedBy()));

            metaData.put(specimen.getName(), sampleAttributes);
        }

        return metaData;
    }

    @Override
    public Map<String, String> getAllSampleAttributes(Map<String, String> sampleAttributes, String specimenId) {

        // Non-factory attributes load first and factory ones are merged over them. When a name
        // exists in both, the factory value wins.
        Map<String, String> nonFactAttributes = getAttributesForSpecimen(specimenId, false);
        Map<String, String> factAttributes = getAttributesForSpecimen(specimenId, true);
        // The three branches cover every combination, so the map passed in is never the one
        // returned. When both queries find nothing, null is returned.
        if (nonFactAttributes != null && factAttributes != null) {
            nonFactAttributes.putAll(factAttributes);
            sampleAttributes = nonFactAttributes;
        } else if (nonFactAttributes == null) {
            sampleAttributes = factAttributes;
        } else if (factAttributes == null) {
            sampleAttributes = nonFactAttributes;
        }

        return sampleAttributes;

    }

    @Override
    public Map<String, String> getReadsetsAttribute(Map<String, String> sampleAttributes, Specimen specimen) {
        Set<SpecimenReadset> readsets = specimen.getReadsetLI();
        // A specimen with a null or empty readset collection gets the map back unchanged.
        if (readsets != null && !readsets.isEmpty()) {
            String filePath;
            String barcode;
            String chipId;
            String chipType;
            String deviceId;
            String qcFilePath;
            String libraryPreprationMethod;
            String promo;
            String sequencingRuntype;

            // Each field collects its distinct non-empty values across all readsets. Two readsets
            // with barcode BC01 give one BC01, while BC01 and BC02 give two values.
            Set<String> filePaths = new HashSet<String>();
            Set<String> barcodes = new HashSet<String>();
            Set<String> chipIds = new HashSet<String>();
            Set<String> chipTypes = new HashSet<String>();
            Set<String> deviceIds = new HashSet<String>();
            Set<String> qcFilePaths = new HashSet<String>();
            Set<String> libraryPreprationMethods = new HashSet<String>();
            Set<String> promos = new HashSet<String>();
            Set<String> sequencingRuntypes = new HashSet<String>();

            for (SpecimenReadset readset : readsets) {
                barcode = readset.getBarCode();
                filePath = readset.getFilePath();
                chipId = readset.getChipId();
                chipType = readset.getChipType();
                deviceId = readset.getDeviceId();
                qcFilePath = readset.getInstrumentQCFilePath();
                libraryPreprationMethod = readset.getLibraryPreprationMethod();
                promo = readset.getPromo();
                sequencingRuntype = readset.getSequencingRuntype();
                // Null and empty values are skipped field by field, so one readset can contribute
                // a barcode but no chip id.
                if (filePath != null && !filePath.isEmpty()) {
                    filePaths.add(filePath);
                }
                if (barcode != null && !barcode.isEmpty()) {
                    barcodes.add(barcode);
                }

                if (chipId != null && !chipId.isEmpty()) {
                    chipIds.add(chipId);

                }
                if (chipType != null && !chipType.isEmpty()) {
                    chipTypes.add(chipType);

                }
                if (deviceId != null && !deviceId.isEmpty()) {
                    deviceIds.add(deviceId);

                }
                if (qcFilePath != null && !qcFilePath.isEmpty()) {
                    qcFilePaths.add(qcFilePath);

                }
                if (libraryPreprationMethod != null && !libraryPreprationMethod.isEmpty()) {
                    libraryPreprationMethods.add(libraryPreprationMethod);

                }
                if (promo != null && !promo.isEmpty()) {
                    promos.add(promo);

                }
                if (sequencingRuntype != null && !sequencingRuntype.isEmpty()) {
                    sequencingRuntypes.add(sequencingRuntype);

                }
            }

            // Join the distinct values collected for each field into a single string
            filePath = EntityUtils.getStringFromSet(filePaths);
            barcode = EntityUtils.getStringFromSet(barcodes);
            chipId = EntityUtils.getStringFromSet(chipIds);
            chipType = EntityUtils.getStringFromSet(chipTypes);
            deviceId = EntityUtils.getStringFromSet(deviceIds);
            qcFilePath = EntityUtils.getStringFromSet(qcFilePaths);
            libraryPreprationMethod = EntityUtils.getStringFromSet(libraryPreprationMethods);
            promo = EntityUtils.getStringFromSet(promos);
            sequencingRuntype = EntityUtils.getStringFromSet(sequencingRuntypes);

            // A key is written only when its joined string is non-empty. Fields for which no
            // readset had a value are left out of the map entirely.
            if (!filePath.isEmpty()) {
                sampleAttributes.put(Constants.SampleMetaDataKeys.FILEPATH.getValue(), filePath);
            }
            if (!barcode.isEmpty()) {
                sampleAttributes.put(Constants.SampleMetaDataKeys.BARCODE.getValue(), barcode);
            }
            if (!chipId.isEmpty()) {
                sampleAttributes.put(Constants.SampleMetaDataKeys.CHIPID.getValue(), chipId);
            }
            if (!chipType.isEmpty()) {
                sampleAttributes.put(Constants.SampleMetaDataKeys.CHIPTYPE.getValue(), chipType);
            }
            if (!deviceId.isEmpty()) {
                sampleAttributes.put(Constants.SampleMetaDataKeys.DEVICEID.getValue(), deviceId);
            }
            if (!qcFilePath.isEmpty()) {
                sampleAttributes.put(Constants.SampleMetaDataKeys.QCFILEPATH.getValue(), qcFilePath);
            }
            if (!libraryPreprationMethod.isEmpty()) {
                sampleAttributes.put(Constants.SampleMetaDataKeys.LIBRARYPREPERATIONMETHOD.getValue(), libraryPreprationMethod);
            }
            if (!promo.isEmpty()) {
                sampleAttributes.put(Constants.SampleMetaDataKeys.PROMO.getValue(), promo);
            }
            if (!sequencingRuntype.isEmpty()) {
                // The run type key comes from SpecimenMetaDataKeys, while every other key here
                // comes from SampleMetaDataKeys.
                sampleAttributes.put(Constants.SpecimenMetaDataKeys.SEQUENCING_RUN_TYPE.getValue(), sequencingRuntype);
            }

        }
        return sampleAttributes;
    }

    @Override
    public void createOrgnizationDummySpecimens(List<Specimen> specimens, String userId)
        throws GRUniqueConstraintViolationException, GRDatabaseException {
        log.info("Entering createOrgnizationDummySpecimens");
        User adminUser = null;
        try {
            try {
                adminUser = userDAO.getUserById(userId);
            } catch (GREntityNotFoundException e) {
                e.printStackTrace();
            }

            if (adminUser != null) {
                // Every specimen gets the admin's organization group id, replacing whatever
                // organization it had. ownedOrganizationId and updatedOn are not set in this
                // method.
                UserGroup org1 = userGroupDAO.getOrganizationGroupForUser(adminUser);
                for (Specimen spe : specimens) {
                    spe.setOrganizationId(org1.getId());
                    if (null == spe.getCreatedOn()) {
                        // Only createdOn is filled for a missing date, not updatedOn.
                        spe.setCreatedOn(new Date());
                    }
                    if (null == spe.getFolderId()) {
                        // The folder comes from the organization group's default folder, not the
                        // user's own default folder as in saveUpdateSpecimen. createdBy is set
                        // only on this branch.
                        spe.setFolderId(org1.getDefaultFolder().getId());
                        spe.setCreatedBy(adminUser.getId());

                    }
                    // Each specimen is saved in list order. A constraint failure stops the loop,
                    // with earlier specimens already passed to saveOrUpdate.
                    saveOrUpdate(spe);
                }
            }
        }

        catch (ConstraintViolationException e) {
            if (e.getSQLState().equals("23505")) {
                throw new GRUniqueConstraintViolationException();
            } else {
                log.error(e.getMessage(), e);
                throw new GRDatabaseException(e);
            }
        } catch (HibernateException e) {
            log.error(e.getMessage(), e);
            throw new GRDatabaseException(e);
        } catch (GREntityNotFoundException e) {
            // A not-found error raised while resolving the organization is printed and the method
            // returns normally.
            e.printStackTrace();
        }
        log.info("Exiting createOrgnizationDummySpecimens");
    }

    @Override
    public List<Specimen> getSamplesBySetId(String setId, String userId) throws GRDatabaseException,
            GREntityNotFoundException {
        // Only setId is checked; the second argument is used as the exception message text.
        Validate.notNull(setId, userId);
        Map<String, Object> parameters = new HashMap<String, Object>();
        // The dotted key filters on the setId of the uploaderDetails association. The access
        // manager applies it together with the user's folder access.
        parameters.put("uploaderDetails.setId", setId);
        return getSpecimens(parameters, userId);
    }

    /**
     * Retrieve SpecimenUploaderDetails using setId
     * @param setId
     *
     */
    @Override
    public List<SpecimenUploaderDetail> getSpecimenUploaderDetails(String setId) throws GRDatabaseException,
            GREntityNotFoundException {
        Validate.notNull(setId);
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("setId", setId);
        // There is no user or access filter, so every uploader detail row with this set id is
        // returned.
        return getList(SpecimenUploaderDetail.class, parameters);
    }

    @Override
    public int getArchivedSpecimenCount(String userId) throws GRDatabaseException, GREntityNotFoundException {
        int count = 0;
        // Counts ARCHIVED specimens in the user's organization, whatever folder they are in.
        Criteria criteria = this.getCurrentSession().createCriteria(Specimen.class);
        criteria.add(Restrictions.eq("status", Constants.SampleStatus.ARCHIVED.toString()));
        User user = userDAO.getUserById(userId);
        String orgId = user.getOrganizationId();
        criteria.add(Restrictions.eq("organizationId", orgId));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.rowCount());
        criteria.setProjection(projectionList);
        // The row count projection yields a Long. With no matching rows the count is 0 and the
        // method returns 0.
        if (criteria.uniqueResult() != null) {
            Object obj = criteria.uniqueResult();
            if (obj != null)
                count = ((Long) obj).intValue();
        }

        return count;
    }

    @Override
    public void moveCollabSamples(String collabSpaceId) throws GRDatabaseException, GREntityNotFoundException,
                                                           CollaborationException {
        Validate.notNull(collabSpaceId);
        List<Specimen> collabSamples = null;
        // A collaboration space is a group whose parentId names the organization that takes over
        // its specimens.
        UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId);
        UserGroup org = userGroupDAO.getGroupById(collabSpace.getParentId());
        Criteria criteria = getCurrentSession().createCriteria(Specimen.class);
        // A specimen belongs to the space when its organizationId equals the space id.
        criteria.add(Restrictions.eq("organizationId", collabSpaceId));
        collabSamples = criteria.list();

        if (collabSamples != null && !collabSamples.isEmpty()) {
            // The first owner in the owners collection becomes the creator of every moved specimen
            // and attribute. A space with no owners makes next() throw NoSuchElementException.
            User createdByUser = (User) collabSpace.getOwners().iterator().next();
            for (Specimen sp : collabSamples) {
                // Names get the space's group name appended. For example, specimen S1 from space
                // Lab becomes S1_Lab. Attributes and vocabularies are renamed the same way.
                sp.setName(sp.getName() + "_" + collabSpace.getGroupName());
                sp.setOrganizationId(org.getId());
                sp.setCreatedBy(createdByUser.getId());
                sp.setFolderId(org.getDefaultFolder().getId());
                sp.setOwnedOrganizationId(org.getId());
                Set<SpecimenAttribute> spas = sp.getAttributeLI();
                if (spas != null && !spas.isEmpty()) {
                    Set<SpecimenAttribute> removeSet = new HashSet<SpecimenAttribute>();
                    for (SpecimenAttribute spa : spas) {
                        AttributeMaster att = spa.getAttribute();
                        // An attribute defined in the space's default folder moves with the
                        // specimen and is retargeted to the organization. Its controlled
                        // vocabulary moves too, but only if it also sits in that folder.
                        if (att != null && att.getFolderId().equals(collabSpace.getDefaultFolder().getId())) {

                            att.setName(att.getName() + "_" + collabSpace.getGroupName());
                            att.setOrganizationId(org.getId());
                            att.setCreatedBy(createdByUser.getId());
                            att.setFolderId(org.getDefaultFolder().getId());
                            att.setOwnedOrganizationId(org.getId());

                            ControlledVocabulary cv = att.getControlledVocab();
                            if (cv != null && cv.getFolderId().equals(collabSpace.getDefaultFolder().getId())) {
                                cv.setName(cv.getName() + "_" + collabSpace.getGroupName());
                                cv.setOrganizationId(org.getId());
                                cv.setCreatedBy(createdByUser.getId());
                                cv.setFolderId(org.getDefaultFolder().getId());
                                cv.setOwnedOrganizationId(org.getId());
                                saveOrUpdate(cv);
                            }
                            saveOrUpdate(att);
                        } else if (!att.getFolderId().equals(org.getDefaultFolder().getId())
                                && !att.getFactoryProvided()) {
                            removeSet.add(spa);
                        }

                    }
                    // Removal waits until after the loop, because removing from spas while
                    // iterating it would throw ConcurrentModificationException.
                    spas.removeAll(removeSet);
                    sp.setAttributeLI(spas);
                }
                // The specimen is saved after its attributes and vocabularies, which were saved
                // inside the loop above.
                saveOrUpdate(sp);
            }
        }

    }

    @Override
    public Set<Specimen> getSpecimenUsingReadset(String readsetPath, Set<String> specimenIds)
            throws GRDatabaseException {
        Set<Specimen> specimens = null;
        List<Specimen> spLI = null;
        Criteria crit = getCurrentSession().createCriteria(Specimen.class);
        // The restriction names the alias before createAlias declares it. Criteria resolves
        // aliases when the query runs, so this order works.
        crit.add(Restrictions.eq("readsetLI.filePath", readsetPath));
        crit.createAlias("readsetLI", "readsetLI");
        // Ids in specimenIds are excluded. An empty or null set means no exclusion. No status
        // filter is applied here.
        if (specimenIds != null && !specimenIds.isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("id", specimenIds)));
        }
        spLI = crit.list();
        // The readset join can return one specimen once per matching readset, and the
        // LinkedHashSet collapses those repeats.
        specimens = new LinkedHashSet<Specimen>(spLI);
        return specimens;
    }

    @Override
    public boolean getSpecimenUsingReadsetFile(String readsetPath, Set<String> specimenIds) throws GRDatabaseException {
        int count = 0;
        Criteria crit = getCurrentSession().createCriteria(Specimen.class);
        crit.createAlias("readsetLI", "readsetLI");
        crit.add(Restrictions.eq("readsetLI.filePath", readsetPath));
        // The second alias joins from the readset back to its owning specimen. The exclusion and
        // the not-DELETED test apply to that specimen.
        crit.createAlias("readsetLI.specimen", "specimenObj");
        if (specimenIds != null && !specimenIds.isEmpty()) {
            crit.add(Restrictions.not(Restrictions.in("specimenObj.id", specimenIds)));
        }
        crit.add(Restrictions.ne("specimenObj.status", Constants.GenericPublishStatus.DELETED.getValue()));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.rowCount());
        crit.setProjection(projectionList);
        if (crit.uniqueResult() != null) {
            Object obj = crit.uniqueResult();
            if (obj != null)
                count = ((Long) obj).intValue();
        }
        // Returns true when at least one non-deleted specimen outside specimenIds has a readset
        // with exactly this file path.
        if (count == 0)
            return false;
        else
            return true;

    }

    /**
     * Builds the closure of specimens linked by shared readset files. If A and B share one file
     * and B and C share another, starting at A gives {A, B, C}.
     */
    @Override
    public Set<String> getRecursiveSpecimensIdsWRTReadsetCollabMove(String specimenId, Set<String> sets)
            throws HibernateException, GRDatabaseException, GREntityNotFoundException {
        Validate.notNull(specimenId, "SpecimenId is null");
        Validate.notNull(sets, "Set is null");
        // The id goes into the set before any recursion. The exclusion in getSpecimenUsingReadset
        // and the contains test then stop cycles between specimens.
        sets.add(specimenId);
        Specimen sp = getSpecimenById(specimenId);
        Set<SpecimenReadset> sprs = sp.getReadsetLI();
        if (sprs != null && !sprs.isEmpty()) {
            for (SpecimenReadset spr : sprs) {
                // The growing set is the exclusion list, so ids already collected are filtered out
                // by the query itself.
                Set<Specimen> specimens = getSpecimenUsingReadset(spr.getFilePath(), sets);
                if (specimens != null && !specimens.isEmpty()) {
                    for (Specimen specimen : specimens) {
                        String sampleId = specimen.getId();
                        if (!sets.contains(sampleId)) {
                            getRecursiveSpecimensIdsWRTReadsetCollabMove(sampleId, sets);
                        }
                    }
                }
            }
        }
        // The same set object passed in is filled and returned. The recursion depth grows with the
        // length of the chain of linked specimens.
        return sets;

    }

    @Override
    public Set<String> getRecursiveSpecimensIdsWRTReadsetCollabMove(String[] specimenIds, Set<String> sets)
            throws HibernateException, GRDatabaseException, GREntityNotFoundException {
        Validate.notNull(specimenIds, "SpecimenId is null");
        Validate.notEmpty(specimenIds, "SpecimenId is null");
        Validate.notNull(sets, "Set is null");

        // One set is shared across all starting ids, so later ids skip specimens already reached.
        // addAll adds nothing new because the call returns that same set.
        for (int i = 0; i < specimenIds.length; i++) {
            String specimenId = specimenIds[i];
            sets.addAll(getRecursiveSpecimensIdsWRTReadsetCollabMove(specimenId, sets));
        }

        return sets;
    }

    @Override
    public List<Specimen> getSpecimens(Set<String> specimenIds) throws GRDatabaseException {
        Validate.notNull(specimenIds);
        // Null and empty sets are rejected before the IN restriction is built. Ids with no
        // matching row are simply absent from the result.
        Validate.notEmpty(specimenIds);
        Criteria crit = getCurrentSession().createCriteria(Specimen.class);
        crit.add(Restrictions.in("id", specimenIds));

        return crit.list();
    }

    @Override
    public void moveSpecimensToCollabSpace(Set<String> specimenIds, String collabSpaceId, String readsetFilePath)
            throws GRDatabaseException, GREntityNotFoundException {
        Validate.notNull(specimenIds);
        Validate.notNull(collabSpaceId);
        Validate.notEmpty(specimenIds);
        UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId);
        UserGroup organization = null;
        UserGroup collabOrg = null;
        // Only specimens that exist are moved, and unknown ids are skipped by the IN query. The
        // LinkedHashSet keeps the query order.
        Set<Specimen> specimens = new LinkedHashSet<Specimen>(getSpecimens(specimenIds));
        if (specimens != null && !specimens.isEmpty()) {
            for (Specimen sp : specimens) {
                try {
                    // Both groups are looked up again for every specimen. collabOrg depends only
                    // on the space, so it is the same group on every pass.
                    organization = userGroupDAO.getGroupById(sp.getOrganizationId());
                    collabOrg = userGroupDAO.getGroupById(collabSpace.getParentId());
                } catch (GREntityNotFoundException e) {
                    log.error(e, e);
                    throw e;
                }
                // The specimen moves to the space's default folder and takes the space id as its
                // organization. ownedOrganizationId is left unchanged.
                sp.setFolderId(collabSpace.getDefaultFolder().getId());
                sp.setOrganizationId(collabSpaceId);
                Set<SpecimenReadset> sprs = sp.getReadsetLI();
                if (sprs != null && !sprs.isEmpty()) {
                    for (SpecimenReadset spr : sprs) {
                        // Paths are rewritten only when a target directory is given. With null,
                        // every readset path stays as it is.
                        if (readsetFilePath != null) {
                            String oldFilePath = spr.getFilePath();
                            // Runs of whitespace in group names become one underscore so they
                            // match path segments. For example, "Org A" becomes Org_A.
                            String orgName = organization.getGroupName().replaceAll("\\s+", "_");
                            String collabOrgName = collabOrg.getGroupName().replaceAll("\\s+", "_");
                            // Paths outside the organization's demodata and defaultreference
                            // directories keep only their file name under the target directory.
                            // For example, /x/Org_A/run/f.bam with target /t becomes /t/f.bam.
                            if (oldFilePath.indexOf(orgName + File.separator + "demodata") == -1
                                    && oldFilePath.indexOf(orgName + File.separator + "defaultreference") == -1) {
                                String newFilePath = readsetFilePath + File.separator
                                        + oldFilePath.substring(oldFilePath.lastIndexOf(File.separator) + 1, oldFilePath.length());
                                spr.setFilePath(newFilePath);
                            } else {
                                // Demo and reference paths get the space name inserted after the
                                // organization segment, and then every occurrence of the
                                // organization name is replaced. For example, /d/Org_A/demodata/f
                                // with space Lab and parent Org_B becomes /d/Org_B/Lab/demodata/f.
                                String newFilePath = oldFilePath.substring(0, oldFilePath.indexOf(orgName) + orgName.length())
                                        + File.separator + collabSpace.getGroupName().replaceAll("\\s+", "_") + File.separator
                                        + oldFilePath.substring(oldFilePath.indexOf(orgName) + orgName.length() + 1, oldFilePath.length());
                                newFilePath = newFilePath.replace(orgName, collabOrgName);
                                spr.setFilePath(newFilePath);
                            }
                        }
                    }

                }
                // A millisecond timestamp suffix is appended to the name, for example S1 becomes
                // S1_<epoch millis>. Repeated moves keep adding suffixes.
                sp.setName(sp.getName() + "_" + new Date().getTime());
                saveOrUpdate(sp);
            }
        }

    }

    @Override
    public boolean isSharedReadset(String filePath) {
        log.info("Entering isSharedReadset");
        Validate.notNull(filePath, "filePath is null");
        boolean flag = false;
        Criteria criteria = getCurrentSession().createCriteria(SpecimenReadset.class);
        criteria.add(Restrictions.eq("filePath", filePath));
        // Counts readset rows on this exact path that are linked to a specimen. More than one row
        // means the file is used by several specimen links.
        criteria.add(Restrictions.isNotNull("specimen.id"));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.count("specimen.id"));
        criteria.setProjection(projectionList);
        if (criteria.uniqueResult() != null) {
            int count = ((Long) criteria.uniqueResult()).intValue();
            if (count > 1) {
                flag = true;
            }
        }
        log.info("Exiting isSharedReadset");
        return flag;

    }

    @Override
    public List<String> getSpecimenAttribute(String userId, String attributeName, String attributeValue) {

        // get the distinct values of the given attribute

        Validate.notNull(userId, "User Id is null");
        Validate.notNull(attributeName, "Attribute Name is null");
        Validate.notNull(attributeValue, "Attribute Value is null");
        // Returns the distinct stored values of the named attribute that contain the input
        // anywhere, ignoring case, restricted to attributes in the user's folders.
        Criteria criteria = getCurrentSession().createCriteria(SpecimenAttribute.class);
        criteria.setProjection(Projections.distinct(Projections.property("value")));

        // get the folder String based on user Id from hash map
        String folderString = folderAccessMap.getUserFolderStringMap().get(userId);

        // A user absent from the folder map gets no values. The folder string is split on single
        // spaces.
        if (folderString == null) {
            return new ArrayList<String>();
        }
        String[] folderStringArray = null;

        // check folder string is not null, then trim and split the folder string
        if (folderString != null) {
            // Trimming keeps a leading space from producing an empty first folder id. For example,
            // " f1 f2" would otherwise split into "", "f1" and "f2".
            folderString = folderString.trim();
            folderStringArray = new String[folderString.split(" ").length];
            folderStringArray = folderString.split(" ");

        }
        // The alias exposes the attribute definition so its folder and name can be restricted
        // together with the value.
        criteria = criteria.createAlias("attribute", "attributeObj");

        // add the folderId into the restriction list
        if (folderStringArray != null) {
            criteria.add(Restrictions.in("attributeObj.folderId", folderStringArray));
        }

        // add other restriction - attributeName equals passed attribute Name
        criteria.add(Restrictions.eq("attributeObj.name", attributeName));
        // add other restriction - attributeValue LIKE passed attribute Value
        criteria.add(Restrictions.ilike("value", attributeValue, MatchMode.ANYWHERE));
        return criteria.list();

    }

    @Override
    public List<String> getExpiredSpecimens(Date date) {
        Validate.notNull(date, "Date is null");
        Criteria criteria = getCurrentSession().createCriteria(Specimen.class);
        // Only ids are projected. expiryDate must equal the given Date exactly, including any time
        // part, and only NONE or RESTORED specimens qualify.
        criteria.setProjection(Projections.distinct(Projections.property("id")));
        criteria.add(Restrictions.eq("expiryDate", date));
        Criterion criton1 = Restrictions.eq("status", Constants.SampleStatus.NONE.toString());
        Criterion criton2 = Restrictions.eq("status", Constants.SampleStatus.RESTORED.toString());
        criteria.add(Restrictions.or(criton1, criton2));
        return criteria.list();
    }

    @Override
    public List<String> getExpiredSpecimens(int noOfDays, Date date, String organizationId, boolean isNotify) {
        Validate.notNull(noOfDays, "No Of Days is null");
        Validate.notNull(date, "date is null");
        Validate.notNull(organizationId, "Organization Id is null");
        Criteria criteria = this.getCurrentSession().createCriteria(Specimen.class);
        criteria.add(Restrictions.eq("organizationId", organizationId));
        Criterion criton1 = Restrictions.eq("status", Constants.SampleStatus.NONE.toString());
        Criterion criton2 = Restrictions.eq("status", Constants.SampleStatus.RESTORED.toString());
        criteria.add(Restrictions.or(criton1, criton2));
        // Organization and status are filtered in the database. The day arithmetic then runs in
        // memory for each specimen that has an expiry date.
        List<Specimen> specimens = criteria.list();
        List<String> sampleIds = null;
        if (specimens != null && !specimens.isEmpty()) {
            for (Specimen specimen : specimens) {
                if (specimen.getExpiryDate() != null) {
                    // In notify mode the gap is measured against the current time and must equal
                    // noOfDays exactly. Otherwise it is measured against the given date and must
                    // be at least noOfDays.
                    if (isNotify) {
                        if (EntityUtils.daysBetween(specimen.getExpiryDate(), new Date()) == noOfDays) {
                            // The list is created only on the first match, so no match returns
                            // null rather than an empty list.
                            if (sampleIds == null) {
                                sampleIds = new ArrayList<String>();
                            }
                            sampleIds.add(specimen.getId());
                        }
                    } else {
                        if (EntityUtils.daysBetween(specimen.getExpiryDate(), date) >= noOfDays) {
                            if (sampleIds == null) {
                                sampleIds = new ArrayList<String>();
                            }
                            sampleIds.add(specimen.getId());
                        }
                    }

                }
            }
        }
        return sampleIds;
    }

    @Override
    public List<String> getBarcodeValues(String userId, String barcode) throws InvalidSearchQueryException {
        Validate.notNull(userId, "User Id is null");
        Validate.notNull(barcode, "Entered Barcode string is null");

        Criteria crit = getCurrentSession().createCriteria(Specimen.class);
        // MatchMode.END matches barcodes ending with the input, ignoring case. For example, input
        // 01 matches BC01 but not BC012.
        crit.add(Restrictions.ilike("readsetLI.barCode", barcode, MatchMode.END));
        crit.createAlias("readsetLI", "readsetLI");
        // get the folder ids set
        Set<String> folderIds = folderAccessMap.getUserFolderIds(userId);
        // When the user has no folder ids, no barcodes are returned.
        if (folderIds == null || folderIds.isEmpty())
            return new ArrayList<String>();
        // Only specimens whose folder is in the user's cached folder set contribute barcodes.
        crit.add(Restrictions.in("folderId", folderIds));
        crit.setProjection(Projections.property("readsetLI.barCode"));

        // add all the values to the list
        Set<String> barCodes = new LinkedHashSet<String>(crit.list());
        return new ArrayList<String>(barCodes);
    }

    @Override
    public int getArchivedNonArchivedSpecimenCount(String organizationId) {
        Validate.notNull(organizationId, "organizationId is null");
        int count = 0;
        Criteria criteria = this.getCurrentSession().createCriteria(Specimen.class);
        criteria.add(Restrictions.eq("organizationId", organizationId));
        Criterion criton1 = Restrictions.eq("status", Constants.SampleStatus.NONE.toString());
        Criterion criton2 = Restrictions.eq("status", Constants.SampleStatus.RESTORED.toString());
        Criterion criton3 = Restrictions.eq("status", Constants.SampleStatus.ARCHIVED.toString());
        // Counts the organization's specimens whose status is NONE, RESTORED or ARCHIVED. Any
        // other status value is left out.
        criteria.add(Restrictions.or(criton1, criton2,criton3));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.rowCount());
        criteria.setProjection(projectionList);
        if (criteria.uniqueResult() != null) {
            Object obj = criteria.uniqueResult();
            if (obj != null)
                count = ((Long) obj).intValue();
        }
    return count;
    }

	/**
	 * The version name is placed directly into SQL as part of a view name, so it must be word
	 * characters only. For example, v2_1 becomes V2_1, while v2.1 throws IllegalArgumentException.
	 */
	private static String analysisViewPrefix(String versionName) {
		Validate.matchesPattern(versionName, "\\w+", "Version Name is invalid.");
		return versionName.toUpperCase();
	}

	@Override
	public int getAnalysisLaunchedCount(String specimenId, String versionName) {
		Validate.notNull(versionName, "Version Name is Null.");
		int count = 0;
        Session session = this.getCurrentSession();

        // For version v2 the view is V2_VARIENT_ANALYSIS_SPECIMEN_VW. The specimen id is bound as
        // a parameter, not concatenated.
        String sqlQuery = "SELECT COUNT(CONTAINERID) FROM " + analysisViewPrefix(versionName) 
        		+ "_VARIENT_ANALYSIS_SPECIMEN_VW WHERE SPECIMENID = :specimenId";

        SQLQuery query = session.createSQLQuery(sqlQuery);
        query.setParameter("specimenId", specimenId);
        // COUNT returns one row whose numeric type depends on the JDBC driver, hence the cast
        // through Number rather than Integer.
        List<Integer> listCounter =  query.list();
        if(!listCounter.isEmpty()){
        	count = ((Number) listCounter.get(0)).intValue();
        }
		return count;
	}

	@Override
	public int getSpecimenCountForAnalysisLaunched(String userId ,String versionName ) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(versionName, "Version Name is Null.");
		int count = 0;
		// The user must exist. The count covers the user's whole organization, with no folder
		// access check.
		User user = userDAO.getUserById(userId);
		String orgId = user.getOrganizationId();
        Session session = this.getCurrentSession();
        // Counts distinct specimens of the organization that have at least one row in the view for
        // this version.
        String sqlQuery = "SELECT COUNT(DISTINCT SPECIMENID) FROM " + analysisViewPrefix(versionName) 
        		+ "_VARIENT_ANALYSIS_SPECIMEN_VW WHERE ORGANIZATIONID = :organizationId";

        SQLQuery query = session.createSQLQuery(sqlQuery);
        query.setParameter("organizationId", orgId);
        List<Integer> listCounter =  query.list();
        if(!listCounter.isEmpty()){
        	count = ((Number) listCounter.get(0)).intValue();
        }
		return count;
	}

	@Override
	public int getSpecimenCountForAnalysisNotLaunched(String userId, String versionName)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(versionName, "Version Name is Null.");
		int count = 0;
	     Session session = this.getCurrentSession();
	     User user = userDAO.getUserById(userId);
		 String orgId = user.getOrganizationId();
	     // First collects the ids of specimens with an analysis in this version, then counts the
	     // organization's NONE or RESTORED specimens outside that list.
	     String sqlQuery = "SELECT DISTINCT SPECIMENID FROM " + analysisViewPrefix(versionName) 
	    		+ "_VARIENT_ANALYSIS_SPECIMEN_VW WHERE ORGANIZATIONID = :organizationId";
			
	     SQLQuery query = session.createSQLQuery(sqlQuery);
	     query.setParameter("organizationId", orgId);
	     List<String> listCounter =  query.list();
	     Criteria criteria = session.createCriteria(Specimen.class);
	     // An empty id list skips the NOT IN restriction, so every qualifying specimen is counted.
	     if (!listCounter.isEmpty()){
				criteria.add(Restrictions.not(Restrictions.in("id", listCounter)));
		}
	     Criterion criton1 = Restrictions.eq("status", Constants.SampleStatus.NONE.toString());
	     Criterion criton2 = Restrictions.eq("status", Constants.SampleStatus.RESTORED.toString());
	     criteria.add(Restrictions.or(criton1, criton2));
	     criteria.add(Restrictions.eq("organizationId", orgId));
	     ProjectionList projectionList = Projections.projectionList();
	     projectionList.add(Projections.rowCount());
	     criteria.setProjection(projectionList);
	     if (criteria.uniqueResult() != null) {
	        Object obj = criteria.uniqueResult();
	        if (obj != null)
	           count = ((Long) obj).intValue();
	     }
	     return count;
	}

	@Override
	public List<Specimen> getSpecimensForAnalysisNotLaunched(String userId, String versionName)
			throws GRDatabaseException,GREntityNotFoundException {
		Validate.notNull(versionName, "Version Name is Null.");
		Validate.notNull(userId, "User Id is Null.");
		Session session = this.getCurrentSession();
		User user = userDAO.getUserById(userId);
		String orgId = user.getOrganizationId();
		// Same selection as getSpecimenCountForAnalysisNotLaunched, but returns the specimen
		// entities instead of a count.
		String sqlQuery = "SELECT DISTINCT SPECIMENID FROM " + analysisViewPrefix(versionName) 
				+ "_VARIENT_ANALYSIS_SPECIMEN_VW WHERE ORGANIZATIONID = :organizationId";
			
	    SQLQuery query = session.createSQLQuery(sqlQuery);
	    query.setParameter("organizationId", orgId);
	    List<String> listCounter =  query.list();
	    Criteria criteria = session.createCriteria(Specimen.class);
	    if (!listCounter.isEmpty()){
				criteria.add(Restrictions.not(Restrictions.in("id", listCounter)));
		}
	    Criterion criton1 = Restrictions.eq("status", Constants.SampleStatus.NONE.toString());
	    Criterion criton2 = Restrictions.eq("status", Constants.SampleStatus.RESTORED.toString());
	    criteria.add(Restrictions.or(criton1, criton2));
	    criteria.add(Restrictions.eq("organizationId", orgId));
	    return criteria.list();
	}
	
	@Override
	public List<Set<SpecimenUploaderDetail>> getSpecimenUploaderDetailGroupByRelation(
			Set<String> specimenIds, String relationType, int pageNumber, int pageSize )
			throws GRDatabaseException {
	Validate.notNull(specimenIds,"Set of SpecimenId is Null.");
	Validate.notEmpty(specimenIds,"Set of SpecimenId is empty.");
	Validate.notNull(relationType,"relationType is Null.");
	List<String> setIds ;
	List<SpecimenUploaderDetail> speUplDetails;
	// Step one selects the distinct set ids of uploader rows for these specimens and this
	// relation, sorted ascending and paged.
	Criteria criteria = getCurrentSession().createCriteria(SpecimenUploaderDetail.class);
	ProjectionList projectionList = Projections.projectionList();
	projectionList.add(Projections.distinct(Projections.property("setId")));
	criteria.setProjection(projectionList);
	criteria.add(Restrictions.in("specimen.id",specimenIds));
	criteria.add(Restrictions.eq("relation", relationType));
	// pageNumber is zero-based, so page 2 with size 10 starts at row 20. A pageSize of zero or
	// less returns every set id.
	if(pageSize>0 ){
	   criteria.setFirstResult(pageNumber * pageSize);
	   criteria.setMaxResults(pageSize);
	 }
	criteria.addOrder(Order.asc("setId"));
	setIds = criteria.list();
	// Returns null when no set ids or no detail rows are found, not an empty list.
	List<Set<SpecimenUploaderDetail>> specimenGrps = null;
	Map<String, Object> params = new HashMap<String, Object>();
	params.put("sortedBy", "setId");
	params.put("sortingType", "ASC");
	Criterion[] critons = null;
	if ( setIds != null && !setIds.isEmpty() ){
		critons = new Criterion[] { Restrictions.in("setId",  setIds)};
	}
	speUplDetails = null;
	// Step two restricts only by set id, so each group holds every uploader detail in that set,
	// including rows for other specimens or relations.
	if ( critons != null ){
		speUplDetails = getList( SpecimenUploaderDetail.class, params, critons) ;
	}
	if ( speUplDetails != null && !speUplDetails.isEmpty() ){
		// Rows are grouped per setId in a HashMap, so the order of the returned groups does not
		// follow the ascending set id order of the page.
		Map<String, Set<SpecimenUploaderDetail>> setMap = new HashMap<String, Set<SpecimenUploaderDetail>>();
		for ( SpecimenUploaderDetail spd : speUplDetails ){
			String setId = spd.getSetId();
			if ( setMap.containsKey(spd.getSetId())){
				setMap.get(setId).add(spd);
			}else {
				Set<SpecimenUploaderDetail> spUpDets = new HashSet<SpecimenUploaderDetail>();
				spUpDets.add(spd);
				setMap.put(setId, spUpDets);
			}
		}
		specimenGrps = new ArrayList<Set<SpecimenUploaderDetail>>(setMap.values());
	}
	return specimenGrps;
	}

	@Override
	public int getSpecimenUploaderDetailCountGroupByRelation(
			Set<String> specimenIds, String relationType)
			throws GRDatabaseException {
	Validate.notNull(specimenIds,"Set of SpecimenId is Null.");
	Validate.notEmpty(specimenIds,"Set of SpecimenId is empty.");
	Validate.notNull(relationType,"relationType is Null.");
	List counts;
	Criteria criteria = getCurrentSession().createCriteria(SpecimenUploaderDetail.class);
	ProjectionList projectionList = Projections.projectionList();
	// countDistinct counts set ids, which equals the number of groups the previous method returns
	// when pageSize is not positive.
	projectionList.add(Projections.countDistinct("setId"));
	criteria.setProjection(projectionList);
	criteria.add(Restrictions.in("specimen.id",specimenIds));
	criteria.add(Restrictions.eq("relation", relationType));
	criteria.addOrder(Order.asc("setId"));
	counts = criteria.list();
	// The count projection always yields exactly one row, so index 0 is present even when nothing
	// matches.
	int count = ((Number)counts.get(0)).intValue();
return count;
}
	@Override
	public Set<String> getUnAnalyzedSpecimens(String folderIds,String[] status, Set<String> specimenIds ){
		Validate.notNull(folderIds,"Folder Ids is Null.");
		Validate.notEmpty(folderIds,"Folder Ids is empty.");
		Validate.notNull(status,"status array is Null.");
		Validate.notEmpty(status,"status array is empty.");
		Validate.notNull(specimenIds, "specimen Id set is null.");

		log.info("enter getUnAnalyzedSpecimens");
		Criteria criteria = getCurrentSession().createCriteria(Specimen.class);
		String[] folderIdArr = null;
		if (folderIds != null && !folderIds.isEmpty()) {
			// folderIds is a space-separated string, for example "f1 f2". Specimens with any
			// listed status are excluded, and so are ids in specimenIds when that set is
			// non-empty.
			folderIdArr = folderIds.split(" ");
			criteria.add(Restrictions.in("folderId", folderIdArr));
		}
		criteria.add(Restrictions.not(Restrictions.in("status", status)));
		if(!specimenIds.isEmpty())
			criteria.add(Restrictions.not(Restrictions.in("id", specimenIds)));
		ProjectionList proList = Projections.projectionList();
		proList = Projections.projectionList();
		proList.add(Projections.property("id"));
		criteria.setProjection(proList);
		log.info("exit getUnAnalyzedSpecimens");
		// Returns an unordered set of ids.
		return new HashSet<String>(criteria.list());

	}
	@Override
	public void detachedAttributeFromSpecimenAttribute(String attributeId,String attributeValue) throws GRDatabaseException{
		Validate.notNull(attributeId,"attribute Id is Null.");
		Validate.notNull(attributeId,"attribute value is Null.");

		Criteria criteria = getCurrentSession().createCriteria(SpecimenAttribute.class);
		criteria = criteria.createAlias("attribute", "attributeObj");
		// Deletes the rows linking any specimen to this attribute with exactly this value. The
		// attribute definition itself is not deleted here.
		criteria.add(Restrictions.eq("attributeObj.id",attributeId));
		criteria.add(Restrictions.eq("value",attributeValue));
		List <SpecimenAttribute> specimenAttributes = criteria.list();
		if ( specimenAttributes != null && !specimenAttributes.isEmpty() ){
			deleteAll(specimenAttributes);
		}
	}

	@Override
	public void detachedAttributeFromSpecimenAttribute(String attributeId) throws GRDatabaseException{
		Validate.notNull(attributeId,"attribute Id is Null.");
		Validate.notNull(attributeId,"attribute value is Null.");

		Criteria criteria = getCurrentSession().createCriteria(SpecimenAttribute.class);
		criteria = criteria.createAlias("attribute", "attributeObj");
		criteria.add(Restrictions.eq("attributeObj.id",attributeId));
		// Deletes every specimen's value for this attribute, whatever the value is.
		List <SpecimenAttribute> specimenAttributes = criteria.list();
		if ( specimenAttributes != null && !specimenAttributes.isEmpty() ){
			deleteAll(specimenAttributes);
		}

	}

	@Override
	public List<String> getSpecimensIdsForContainerStatus(String[] statuses, String userId)
			throws HibernateException, GRDatabaseException, GREntityNotFoundException {
        Validate.notNull(statuses, "Status can not be NULL");

        Validate.notNull(userId, "User ID can not be NULL");

      	User user = userDAO.getUserById(userId);

    	Set<String> folderIds = new HashSet<String>();

		// The user's accessible folders are gathered the same way as in getFolderIdsForUser,
		// skipping null entries.
		Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);
		for (Folder f : folderSet) {
            if (f == null) continue;
			folderIds.add(f.getId());
		}


		StringBuilder sqlQuerySb = new StringBuilder();

		sqlQuerySb.append("SELECT DISTINCT ias.SPECIMENID ");
		sqlQuerySb.append("FROM IR40_ANALYSISSPECIMEN ias, IR40_CONTAINER ic, MG_SPECIMEN msp ");

		sqlQuerySb.append("WHERE ic.CONTAINERID = ias.CONTAINERID AND ");
		sqlQuerySb.append("ias.SPECIMENID = msp.SPECIMENID AND ");
		// filter out DELETED specimens
		sqlQuerySb.append("msp.STATUS!='" + Constants.GenericPublishStatus.DELETED.getValue() + "' AND ");
		sqlQuerySb.append("ic.STATUS IN(:statuses) AND ");
        sqlQuerySb.append("ic.ANALYSISTYPE!='" + Constants.ContainerAnalysisType.CNV_BASELINE.getValue() + "' AND ");
		// only records in folders accessible to the user
		sqlQuerySb.append("msp.folderId IN (:spFolderIds) AND ");
		sqlQuerySb.append("ic.folderId IN (:cFolderIds)");



		// The query is created on the session obtained through userDAO, not this DAO's
		// getCurrentSession.
		SQLQuery sqlQuery = userDAO.getCurrentSession().createSQLQuery(sqlQuerySb.toString());


		sqlQuery.setParameterList("statuses", statuses);
		// The same folder set is bound to both lists, so a specimen and its container must both
		// sit in folders the user can access.
		sqlQuery.setParameterList("spFolderIds", folderIds);
		sqlQuery.setParameterList("cFolderIds", folderIds);

		return sqlQuery.list();

	}

	@Override
	public boolean isAnalyzedSpecimen(String[] statuses, String specimenId, String userId)
			throws HibernateException, GRDatabaseException, GREntityNotFoundException {

        Validate.notNull(statuses, "Status can not be NULL");

        Validate.notNull(specimenId, "Specimen ID can not be NULL");

        Validate.notNull(userId, "User ID can not be NULL");

		StringBuilder sqlQuerySb = new StringBuilder();

		User user = userDAO.getUserById(userId);

    	Set<String> folderIds = new HashSet<String>();

		Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);
		for (Folder f : folderSet) {
            if (f == null) continue;
			folderIds.add(f.getId());
		}

		// Counts containers in the given statuses that are linked to this specimen in accessible
		// folders, excluding CNV baseline analyses. Unlike the list method, the specimen's own
		// status and folder are not checked.
		sqlQuerySb.append("SELECT COUNT(*) FROM IR40_ANALYSISSPECIMEN ias, IR40_CONTAINER ic ");
		sqlQuerySb.append("WHERE ias.CONTAINERID = ic.CONTAINERID AND ");
		sqlQuerySb.append("ias.SPECIMENID = :specimenId AND ");
		sqlQuerySb.append("ic.STATUS IN(:statuses) AND ");
        sqlQuerySb.append("ic.ANALYSISTYPE!='" + Constants.ContainerAnalysisType.CNV_BASELINE.getValue() + "' AND ");
		// only records in folders accessible to the user
		sqlQuerySb.append("ic.folderId IN (:cFolderIds)");

		SQLQuery sqlQuery = userDAO.getCurrentSession().createSQLQuery(sqlQuerySb.toString());


		sqlQuery.setParameterList("statuses", statuses);
		sqlQuery.setParameter("specimenId", specimenId);
		sqlQuery.setParameterList("cFolderIds", folderIds);

		List counts = sqlQuery.list();
		// The native COUNT(*) value is cast to BigInteger, so a driver returning another numeric
		// type would fail this cast. Any count above zero means the specimen counts as analyzed.
		long count = ((BigInteger)counts.get(0)).longValue();
		if(count == 0){
			return false;
		}
		else return true;

	}
}
