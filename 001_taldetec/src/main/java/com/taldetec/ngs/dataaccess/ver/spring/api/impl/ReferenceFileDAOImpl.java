/*
 * Persists and queries reference files through Hibernate, adding folder-based access rules,
 * publish status changes and versioned replacement of factory-shipped files. Reads for a user go
 * through the injected access-control manager or the folder access map, which restrict results to
 * the folders that user can reach. Writes stamp owner, organization, folder and dates before
 * calling the inherited saveOrUpdate. Publishing moves a file into a collaboration space's,
 * organization's or user's default folder and marks it PUBLISHED, while unpublishing moves it into
 * the creator's own default folder. The four factory-shipped create methods share one path: stamp
 * fixed ownership, mark older locked copies of the same name DELETED, assign a version, save, then
 * detach the old copies from workflows. Collaborators arrive through setters and must be injected
 * before the methods that use them run.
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
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class ReferenceFileDAOImpl extends GenericDAOImpl implements ReferenceFileDAO {

	private final static Logger LOGGER = Logger.getLogger(ReferenceFileDAOImpl.class);

	/**
	 * Answers lookups scoped to what a given user may see; the user-scoped list, name and count
	 * queries all delegate to it.
	 */
	private AccessControlManager<ReferenceFile> folderMappingDAO;
	private UserDAO userDAO;
	private UserGroupDAO userGroupDAO;
	/**
	 * Builds, per user id, a space-separated string of reachable folder ids; getReferenceFiles is
	 * the only reader.
	 */
	private FolderAccessMap folderAccessMap;
	/**
	 * Supplies the latest application Version, which is stamped onto factory-shipped files and
	 * used to match their older copies.
	 */
	private LatestVersionProvider latestVersionProvider;
	/**
	 * Used only after a factory-shipped save, to detach the replaced copies from workflows.
	 */
	private WorkflowDAO workflowDAO;

	/**
	 * @param workflowDAO
	 *            the workflowDAO to set
	 */
	public void setWorkflowDAO(final WorkflowDAO workflowDAO) {
		this.workflowDAO = workflowDAO;
	}

	/**
	 * @param folderAccessMap
	 *            the folderAccessMap to set
	 */
	public void setFolderAccessMap(final FolderAccessMap folderAccessMap) {
		this.folderAccessMap = folderAccessMap;
	}

	/**
	 * @param folderMappingDAO the folderMappingDAO to set
	 */
	public void setFolderMappingDAO(final AccessControlManager<ReferenceFile> folderMappingDAO) {
		this.folderMappingDAO = folderMappingDAO;
	}

	/**
	 * @param userDAO
	 *            the userDAO to set
	 */
	public void setUserDAO(final UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	/**
	 * @param userGroupDAO
	 *            the userGroupDAO to set
	 */
	public void setUserGroupDAO(final UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}

	/**
	 * @param latestVersionProvider
	 *            the latestVersionProvider to set
	 */
	public void setLatestVersionProvider(final LatestVersionProvider latestVersionProvider) {
		this.latestVersionProvider = latestVersionProvider;
	}


	/* (non-Javadoc)
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO#getReferenceFileList(java.util.Map)
	 */
	@Override
	public List<ReferenceFile> getReferenceFileList(final Map<String, Object> propertyMap) {
		Validate.notNull(propertyMap);
		// No user scoping is applied, so every row matching the map is returned;
		// processSaveReferenceFile relies on this to find old locked copies regardless of folder.
		return getList(ReferenceFile.class, propertyMap);
	}

	@Override
	public List<ReferenceFile> getReferenceFileList(final Map<String, Object> propertyMap,
			final String userId) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(propertyMap);
		Validate.notNull(userId);
		// Filtering by both the property map and this user's folder access is left to the
		// access-control manager.
		return this.folderMappingDAO.<ReferenceFile>getEntitiesForUser(userId, propertyMap, ReferenceFile.class);
	}

	@Override
	public void saveReferenceFile(final ReferenceFile referenceFile,final String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(referenceFile, "referenceFile is null");
		Validate.notNull(userId, "User id is null");
		try {
			// The user is loaded first because populateMetaInfo needs their default folder,
			// organization and admin status; a HibernateException from the lookup, the stamping or
			// the save is rewrapped as GRDatabaseException.
			final User user = this.userDAO.getUserById(userId);
			this.populateMetaInfo(referenceFile, user);
			saveOrUpdate(referenceFile);
		} catch (HibernateException he) {
			throw new GRDatabaseException(he);
		}
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO#getReferenceFileById(java.lang.String)
	 */
	@Override
	public ReferenceFile getReferenceFileById(final String referenceFileId) throws GRDatabaseException,
	GREntityNotFoundException {
		Validate.notNull(referenceFileId, "ReferenceFile Id is null");
		ReferenceFile referenceFile = null;
		try {
			referenceFile = getById(ReferenceFile.class, referenceFileId);
		} catch (HibernateException e) {
			LOGGER.error("Exception while trying to get reference assembly by id", e);
			throw new GRDatabaseException(e);
		}

		// A null from getById becomes GREntityNotFoundException, so callers never receive null
		// from this method.
		if (referenceFile == null) {
			throw new GREntityNotFoundException(String.format("ReferenceFile by the Id '%s' not found", referenceFileId));
		}
		return referenceFile;
	}

	@Override
	public void publishReferenceFile(final ReferenceFile referenceFile, final String... collabSpaceId)
			throws GRDatabaseException, GRUniqueConstraintViolationException {
		Validate.notNull(referenceFile, "referenceFile is null");
		try{
			// The target folder is chosen from the creator, not the caller; when createdBy is null
			// the folder id is left as it was.
			final String userId = referenceFile.getCreatedBy();
			String orgFolderId = null;
			if (userId != null) {
				final User user = this.userDAO.getUserById(userId);
				// Folder choice order: a collaboration space (only index 0 is read), else the
				// organization group's default folder for a non-admin, else the admin's own
				// default folder. Example: a non-admin creator with no space id lands in their
				// organization folder.
				if(collabSpaceId != null && collabSpaceId.length > 0){
					final UserGroup collabSpace = this.userGroupDAO.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();
				}else if(!userDAO.isLTAdminUser(user)){
					orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
				}else{
					orgFolderId = user.getDefaultFolder().getId();
				}
				referenceFile.setFolderId(orgFolderId);
			}
			LOGGER.debug(String.format("publishReferenceFile>>> User id: %s, referenceFile.folderId: %s", userId,referenceFile.getFolderId()) );
		}catch(Exception e){
			LOGGER.error("Could not reset the folder id while publishing referenceFile as an exception was encoutered", e);
		}

		referenceFile.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
		saveOrUpdate(referenceFile);
	}

	@Override
	public void unpublishReferenceFile(final ReferenceFile referenceFile)
			throws GRDatabaseException, GRUniqueConstraintViolationException {
		Validate.notNull(referenceFile, "referenceFile is null");
		try{
			final String userId = referenceFile.getCreatedBy();
			String userFolderId = null;
			if (userId != null) {
				final User user = this.userDAO.getUserById(userId);
				// Unpublishing always targets the creator's personal default folder, regardless of
				// which shared folder publishing chose; failures are logged and the status change
				// still happens.
				userFolderId = user.getDefaultFolder().getId();
				referenceFile.setFolderId(userFolderId);
			}
			LOGGER.debug(String.format("unpublishReferenceFile>>> User id: %s, referenceFile.folderId: %s", userId,referenceFile.getFolderId()) );
		}catch(Exception e){
			LOGGER.error("Could not reset the folder id while unpublished referenceFile as an exception was encoutered", e);
		}
		referenceFile.setStatus(Constants.GenericPublishStatus.UNPUBLISHED.getValue());
		saveOrUpdate(referenceFile);
	}

	@Override
	public List<ReferenceFile> getPublishedReferenceFiles(final String userId) throws GRDatabaseException,
	GREntityNotFoundException {
		// Both status wrappers filter only on status and leave folder access to the user-scoped
		// overload.
		final Map<String, Object> cMap = new HashMap<String, Object>();
		cMap.put("status", Constants.GenericPublishStatus.PUBLISHED.getValue());
		return getReferenceFileList(cMap, userId);
	}

	@Override
	public List<ReferenceFile> getUnpublishedReferenceFiles(final String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		final Map<String, Object> cMap = new HashMap<String, Object>();
		cMap.put("status", Constants.GenericPublishStatus.UNPUBLISHED.getValue());
		return getReferenceFileList(cMap, userId);
	}

	/**
	 * Populating Meta Informations
	 *
	 * @param referenceFile
	 * @param user
	 */
	private void populateMetaInfo(final ReferenceFile referenceFile, final User user)
			throws GRDatabaseException, GREntityNotFoundException {
		/*
		 * create_on and updated_on
		 */
		if (null == referenceFile.getCreatedOn()) {
			// Dates are set only for a file with no createdOn, and both get the same instant; a
			// file that already has createdOn keeps both stamps here.
			final Date date = Calendar.getInstance().getTime();
			referenceFile.setCreatedOn(date);
			referenceFile.setUpdatedOn(date);
		}

		/*
		 * Folder
		 */

		if (null == referenceFile.getFolderId()) {
			// Ownership fields are filled only when the folder id is missing, so a file that
			// already has a folder keeps its owner, organization and creator untouched. The user
			// must have a default folder, otherwise Validate throws.
			Validate.notNull(user.getDefaultFolder(), "Default folder is not set for the given user");
			// A LOCKED file saved by a non-admin goes to the organization group's default folder;
			// every other case, including an admin saving a LOCKED file, goes to the user's own
			// default folder.
			if(referenceFile.getStatus() != null && referenceFile.getStatus().equals(Constants.GenericPublishStatus.LOCKED.getValue()) && !this.userDAO.isLTAdminUser(user)){
				final String orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
				referenceFile.setFolderId(orgFolderId);
			}else {
				referenceFile.setFolderId(user.getDefaultFolder().getId());
			}
			UserGroup ug = null;
			// Admins stamp the fixed business group, looked up by its name, as both organization
			// ids; other users stamp their own organizationId.
			if (userDAO.isLTAdminUser(user)) {
				ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
				referenceFile.setOrganizationId(ug.getId());
				referenceFile.setOwnedOrganizationId(ug.getId());
			} else {
				referenceFile.setOrganizationId(user.getOrganizationId());
				referenceFile.setOwnedOrganizationId(user.getOrganizationId());
			}
			referenceFile.setCreatedBy(user.getId());
			referenceFile.setUpdatedBy(user.getId());
		}
	}


	@Override
	public ReferenceFile getReferenceFileByName(final String referenceFileName,final String userId,
			Version appVersion) throws GRDatabaseException, GREntityNotFoundException {
		// DELETED is passed as the only entry of the status array given to the manager, alongside
		// the name property, value, user and application version.
		return (ReferenceFile)this.folderMappingDAO.getEntityByName(userId,"name", referenceFileName, ReferenceFile.class,
				appVersion,
				new String[]{Constants.GenericPublishStatus.DELETED.getValue()} );
	}

	@Override
	public int getTotalCount(final Map<String, Object> params, final String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		final int count =  this.folderMappingDAO.getEntityCountForUser(userId,params, ReferenceFile.class);
		return count;
	}

	@Override
	public void publishReferenceFile(final ReferenceFile referenceFile,
			final String publishingUserId,
			final boolean forcePublish,
			final String... collabSpaceId)
					throws GRDatabaseException, GRUniqueConstraintViolationException, CannotPublishEntityException,
					GREntityNotFoundException{
		EntityUtils.validateMultiple(referenceFile, publishingUserId);

		// A null factoryProvided flag counts as false.
		final boolean factoryProvided = referenceFile.getFactoryProvided() !=null ? referenceFile.getFactoryProvided():false;

		// The publishing user's full name is used only in the refusal message below.
		final String pUserName = userDAO.getFullName(publishingUserId);

		// Ownership is enforced only when neither forcePublish nor factoryProvided is set: then
		// only the creator may publish. Example: user B publishing user A's non-factory file
		// without force gets CannotPublishEntityException naming both users.
		if(!forcePublish && !factoryProvided){
			if (!(publishingUserId.equals(referenceFile.getCreatedBy()))){
				final String cUserName = referenceFile.getFullName();
				throw new CannotPublishEntityException (String.format
						("ReferenceFile [%s] cannot be published by user [%s] because it has been created by user [%s]",
								referenceFile.getName(),
								pUserName,
								cUserName));
			}
		}
		// With no space ids the helper receives an empty array and falls back to the organization
		// or user folder.
		if(collabSpaceId != null && collabSpaceId.length >=1){
			this.publishMeAndChildren(referenceFile, publishingUserId, forcePublish, collabSpaceId);
		}else{
			this.publishMeAndChildren(referenceFile, publishingUserId, forcePublish);
		}
	}

	/**
	 * Unlike the two-argument publish, the folder is chosen from the publishing user rather than
	 * the creator; the same three-way choice and log-and-continue handling apply, and the file is
	 * saved as PUBLISHED either way.
	 */
	private void publishMeAndChildren(final ReferenceFile referenceFile, final String publishingUserId, final boolean forcePublish, final String... collabSpaceId)
			throws GRDatabaseException{
		try{
			if (publishingUserId != null) {
				final User user = userDAO.getUserById(publishingUserId);
				String orgFolderId = null;
				if(collabSpaceId != null && collabSpaceId.length > 0){
					final UserGroup collabSpace = this.userGroupDAO.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();
				} else if(!userDAO.isLTAdminUser(user)){
					orgFolderId = this.userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
				}else{
					orgFolderId = user.getDefaultFolder().getId();
				}
				referenceFile.setFolderId(orgFolderId);
			}
			LOGGER.debug(String.format("publishreferenceFile>>> User id: %s, referenceFile.folderId: %s", publishingUserId,referenceFile.getFolderId()) );
		}catch(Exception e){
			LOGGER.error("Could not reset the folder id while publishing referenceFile as an exception was encoutered", e);
		}
		referenceFile.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
		this.saveOrUpdate(referenceFile);
	}

	@Override
	public ReferenceFile getReferenceFileByNameForOrganization(final String refFileName, final String organizationId, final Version appVersion)
			throws GREntityNotFoundException, GRDatabaseException {
		UserGroup userGroup = null;
		// With an organization id the name search is limited to that group's folder set; without
		// one, null is passed for both the id and the folders.
		if (organizationId != null) {
			userGroup = this.userGroupDAO.getGroupById(organizationId);
			return (ReferenceFile) getEntityByName(ReferenceFile.class, refFileName, "name",
					organizationId, "organizationId", false, userGroup.getFolderSet(), appVersion);
		} else {
			return (ReferenceFile) getEntityByName(ReferenceFile.class, refFileName, "name",
					organizationId, "organizationId", false, null, appVersion);
		}

	}

	@Override
	public void markAsFactoryProvided(final String entityId, final String userId) throws GRDatabaseException,
	GREntityNotFoundException, GRAuthorizationException {
		Validate.notNull(entityId, "Entity Id is Null");
		Validate.notNull(userId, "User Id is Null");
		// The file is loaded before the admin check, and a non-admin caller gets
		// GRAuthorizationException without anything being changed.
		final ReferenceFile referenceFile =  this.getById(ReferenceFile.class, entityId);
		final User user = this.userDAO.getUserById(userId);
		if(!this.userDAO.isLTAdminUser(user)){
			throw new GRAuthorizationException();
		}

		// Takes effect only once per file: a file already flagged keeps its folder, creator and
		// organizations. Otherwise it is moved into the admin's own user group folder and re-owned
		// by that admin and group.
		if(referenceFile.getFactoryProvided() == null || !referenceFile.getFactoryProvided()){
			referenceFile.setFactoryProvided(true);
			referenceFile.setFolderId(user.getUserGroup().getDefaultFolder().getId());
			referenceFile.setCreatedBy(user.getId());
			referenceFile.setOrganizationId(user.getUserGroup().getId());
			referenceFile.setOwnedOrganizationId(user.getUserGroup().getId());
			this.saveOrUpdate(referenceFile);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<ReferenceFile> getReferenceFiles(final String status, final String fileType, final String userId,
			final boolean factoryProvided, final Version appVersion)
					throws GRDatabaseException, GREntityNotFoundException {

		Validate.notNull(status, "status is Null.");
		Validate.notNull(fileType, "fileType is Null.");
		Validate.notNull(userId, "userId is Null.");
		Validate.notNull(factoryProvided, "factoryProvided is Null.");

		// Query: matching fileType, and appVersion when given, with status equal to the given one
		// OR factoryProvided equal to the flag, never DELETED, within the user's folders, ordered
		// by name. Example: PUBLISHED with true returns published files plus factory files in any
		// non-deleted status.
		final Criteria criteria = getCurrentSession().createCriteria(ReferenceFile.class);
		criteria.add(Restrictions.eq("fileType", fileType));

		if(appVersion != null){
			criteria.add(Restrictions.eq("appVersion.id", appVersion.getId()));
		}

		final Criterion c1 = Restrictions.eq("status", status);
		final Criterion c2 = Restrictions.eq("factoryProvided", factoryProvided);
		criteria.add(Restrictions.or(c1, c2));

		criteria.add(Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue()));

		// Setup Folder Access map.
		this.folderAccessMap.populateMapForUser(userId);
		String folderString = (String) this.folderAccessMap.getUserFolderStringMap().get(userId);
		String[] folderStringArray = null;
		// The stored value is space-separated folder ids; trimming keeps split from producing an
		// empty leading entry. When the user has no entry, no folder restriction is added to the
		// query.
		if (folderString != null) {
			folderString = folderString.trim();
			folderStringArray = new String[folderString.split(" ").length];
			folderStringArray = folderString.split(" ");
		}

		if (folderStringArray != null) {
			criteria.add(Restrictions.in("folderId", folderStringArray));
		}

		criteria.addOrder(Order.asc("name"));

		return criteria.list();
	}


	@Override
	public boolean isReferenceFileAssociateWithWorkflow(final String referenceFileId)
			throws GRDatabaseException, GREntityNotFoundException {
		boolean flag = false;
		Validate.notNull(referenceFileId,"Reference File Id is null");

		// Counts workflows matching both keys: '-status' carries DELETED and the second key
		// reaches through the referenceFiles association to this file id; any count above zero
		// yields true.
		final Map<String,Object> params = new HashMap<String, Object>();
		params.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
		params.put("referenceFiles.referenceFileId", referenceFileId);
		final int count = getCount(GRWorkflow.class, params);
		if(count > 0){
			flag = true;
		}
		return flag;
	}

	@Override
	public void createFactoryShippedGenomicRegion(ReferenceFile genomicRegion)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(genomicRegion, "genomicRegion is null.");
		LOGGER.info("Inside createFactoryShippedGenomicRegion for " + genomicRegion.getName());

		// The four factory create methods differ only in file type: each stamps fixed ownership,
		// sets the type both on the file and in the match map, then hands off to
		// processSaveReferenceFile.
		final User suuser = userDAO.getUser("suuser");
		genomicRegion = this.setFactoryShippedReferenceFileMetaData(genomicRegion,suuser);
		try {
			final Map<String,Object> params = new HashMap<String, Object>();
			params.put("fileType", Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue());
			genomicRegion.setFileType(Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue());
			genomicRegion = this.processSaveReferenceFile(genomicRegion, params, suuser);
		} catch (GRDatabaseException e) {
			LOGGER.error(e,e);
			// GRDatabaseException is logged and rethrown unchanged; the other declared exceptions
			// pass through without logging.
			throw e;
		}
		// The logged version is the one assigned by processSaveReferenceFile.
		LOGGER.info("Exit createFactoryShippedGenomicRegion for " + genomicRegion.getName() +
				" with version : " + genomicRegion.getReferenceFileVersion());
	}

	@Override
	public void createFactoryShippedTargetRegion(ReferenceFile targetRegion)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(targetRegion, "targetRegion is null.");
		LOGGER.info("Inside createFactoryShippedTargetRegion for " + targetRegion.getName());

		final User suuser = userDAO.getUser("suuser");
		targetRegion = this.setFactoryShippedReferenceFileMetaData(targetRegion,suuser);
		try {
			final Map<String,Object> params = new HashMap<String, Object>();
			// The type goes into the match map as well as onto the file, so only older copies of
			// the same type are replaced.
			params.put("fileType", Constants.ReferenceFileType.BED.getValue());
			targetRegion.setFileType(Constants.ReferenceFileType.BED.getValue());

			targetRegion = this.processSaveReferenceFile(targetRegion, params, suuser);
		} catch (GRDatabaseException e) {
			LOGGER.error(e,e);
			throw e;
		}
		LOGGER.info("Exit createFactoryShippedTargetRegion for " + targetRegion.getName() +
				" with version : " + targetRegion.getReferenceFileVersion());
	}

	@Override
	public void createFactoryShippedHotSpotRegion(ReferenceFile hotspotRegion)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(hotspotRegion, "hotspotRegion is null.");
		LOGGER.info("Inside createFactoryShippedHotSpotRegion for " + hotspotRegion.getName());

		final User suuser = userDAO.getUser("suuser");
		hotspotRegion = this.setFactoryShippedReferenceFileMetaData(hotspotRegion,suuser);
		try {
			final Map<String,Object> params = new HashMap<String, Object>();
			// Same flow as the other factory creates, with the hotspot type.
			params.put("fileType", Constants.ReferenceFileType.HOTSPOT_BED.getValue());
			hotspotRegion.setFileType(Constants.ReferenceFileType.HOTSPOT_BED.getValue());
			hotspotRegion = this.processSaveReferenceFile(hotspotRegion, params, suuser);
		} catch (GRDatabaseException e) {
			LOGGER.error(e,e);
			throw e;
		}
		LOGGER.info("Exit createFactoryShippedHotSpotRegion for " + hotspotRegion.getName() +
				" with version : " + hotspotRegion.getReferenceFileVersion());
	}

	@Override
	public void createFactoryShippedFusionRegion(ReferenceFile fusionRegion)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(fusionRegion, "referenceFile is null.");
		LOGGER.info("Inside createFactoryShippedFusionRegion for " + fusionRegion.getName());

		final User suuser = userDAO.getUser("suuser");
		fusionRegion = this.setFactoryShippedReferenceFileMetaData(fusionRegion,suuser);
		try {
			final Map<String,Object> params = new HashMap<String, Object>();
			// Same flow as the other factory creates, with the fusion panel type.
			params.put("fileType", Constants.ReferenceFileType.FUSION_PANEL.getValue());
			fusionRegion.setFileType(Constants.ReferenceFileType.FUSION_PANEL.getValue());
			fusionRegion = this.processSaveReferenceFile(fusionRegion, params, suuser);
		} catch (GRDatabaseException e) {
			LOGGER.error(e,e);
			throw e;
		}
		LOGGER.info("Exit createFactoryShippedFusionRegion for " + fusionRegion.getName() +
				" with version : " + fusionRegion.getReferenceFileVersion());
	}

	private ReferenceFile processSaveReferenceFile(final ReferenceFile referenceFile,
			final Map<String,Object> params, final User suuser) throws GRDatabaseException, GREntityNotFoundException{
		int version = 0;
		// Old copies are matched on name, LOCKED status, the service user as creator, the latest
		// application version and the caller's file type; params is filled in place.
		params.put("name", referenceFile.getName());
		params.put("status", Constants.GenericPublishStatus.LOCKED.getValue());
		params.put("createdBy", suuser.getId());
		params.put("appVersion.id", this.latestVersionProvider.getLatestVersion().getId());
		final List<String> detachableEntityIds = new ArrayList<String>();

		List<ReferenceFile> oldReferenceFiles = this.getReferenceFileList(params);
		Date createdDate = new Date();
		// Each old copy feeds a running maximum of versions and a running minimum of createdOn, so
		// the new file inherits the earliest creation date across the series.
		if(oldReferenceFiles != null && !oldReferenceFiles.isEmpty()){
			for (final ReferenceFile oldReferenceFile : oldReferenceFiles) {
				if(version < oldReferenceFile.getReferenceFileVersion()){
					version = oldReferenceFile.getReferenceFileVersion();
				}
				if(createdDate.after(oldReferenceFile.getCreatedOn())){
					createdDate = oldReferenceFile.getCreatedOn();
				}
				// Each old copy is marked DELETED and flushed at once, before the new file is
				// saved, and its id is kept for workflow detachment.
				oldReferenceFile.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				oldReferenceFile.setUpdatedOn(new Date(System.currentTimeMillis()));
				oldReferenceFile.setUpdatedBy(suuser.getId());
				this.saveOrUpdate(oldReferenceFile);
				this.flush();
				detachableEntityIds.add(oldReferenceFile.getReferenceFileId());
				LOGGER.info("Marking as deleted " + oldReferenceFile.getName() +
						" of version : " + oldReferenceFile.getReferenceFileVersion());
			}
			// A version of -1 means the next version number is assigned
			if (referenceFile.getReferenceFileVersion().equals(-1)) {
				version ++;
			}
			// For any incoming version other than -1, the highest existing version is reused.
			// Example: old versions 2 and 5 with incoming -1 give 6; with incoming 3 they give 5.
			referenceFile.setReferenceFileVersion(version);
		}else{
			// With no old copy the version becomes the class's initial revision constant whatever
			// was passed in, and createdDate stays at the current time.
			referenceFile.setReferenceFileVersion(ReferenceFile.INITIAL_REFERENCE_FILE_REVISION_NUMBER);
		}

		referenceFile.setCreatedOn(createdDate);
		referenceFile.setUpdatedOn(new Date(System.currentTimeMillis()));
		referenceFile.setUpdatedBy(suuser.getId());

		this.saveOrUpdate(referenceFile);
		// Detachment runs after the new file is saved, and only for the replaced ids.
		this.detachFactoryShippedReferenceFile(detachableEntityIds);
		return referenceFile;
	}

	private ReferenceFile setFactoryShippedReferenceFileMetaData(final ReferenceFile referenceFile,
			final User suuser) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException {

		// Factory files belong to the fixed business group found by name: both organization ids
		// and the folder come from it, and the given service user becomes creator and updater.
		final UserGroup bizGroup = this.userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
		referenceFile.setOrganizationId(bizGroup.getId());
		referenceFile.setOwnedOrganizationId(bizGroup.getId());
		referenceFile.setFolderId(bizGroup.getDefaultFolder().getId());
		referenceFile.setFactoryProvided(true);
		referenceFile.setCreatedBy(suuser.getId());
		referenceFile.setUpdatedBy(suuser.getId());
		referenceFile.setAppVersion(this.latestVersionProvider.getLatestVersion());
		return referenceFile;
	}

	private void detachFactoryShippedReferenceFile(
			final List<String> detachableEntityIds) throws GRDatabaseException, GREntityNotFoundException {
		// An empty list simply skips the loop, leaving workflows untouched.
		if (!detachableEntityIds.isEmpty()) {
			for (final String detachableEntityId : detachableEntityIds) {
				this.workflowDAO.detachReferenceFileFromWorkflow(detachableEntityId);
			}
		}
	}
}
