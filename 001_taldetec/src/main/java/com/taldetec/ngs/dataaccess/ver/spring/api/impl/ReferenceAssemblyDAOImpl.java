/*
 * Stores and queries reference assemblies on top of the generic Hibernate-backed DAO, and keeps
 * each assembly's ownership metadata (folder, organization, creator) and publish status in step
 * with its mapped annotation sources and reference files. Lookups use the inherited generic query
 * helpers, or the injected access-control manager when results must be limited to what one user
 * may see. Saving, publishing, factory marking and versioning hand child updates to the
 * annotation-source, reference-file and workflow DAOs, so those collaborators and the
 * latest-version provider must be injected through the setters before any of these calls. Cloning
 * and copying build a serialized deep copy, persist it, then point the copy's children back at the
 * original so both assemblies share them.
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
import com.taldetec.ngs.dataaccess.spring.reflection.util.ReflectionUtil;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.internal.util.SerializationHelper;

/**
 * Inherits getList, getById, getEntityByName, saveOrUpdate, flush, getCount, entityInUse and
 * getCurrentSession from GenericDAOImpl; every persistence step below goes through those helpers.
 */
public class ReferenceAssemblyDAOImpl extends GenericDAOImpl implements
		ReferenceAssemblyDAO {

	private final static Log LOGGER = LogFactory
			.getLog(ReferenceAssemblyDAOImpl.class);

	/**
	 * Used only to list assemblies filtered by what a given user may see.
	 */
	private AccessControlManager<ReferenceAssembly> folderMappingDAO;

	private UserDAO userDAO;

	private UserGroupDAO userGroupDAO;

	private AnnotationSourceDAO annotationSourceDAO;

	private ReferenceFileDAO referenceFileDAO;

	/**
	 * Supplies the application version id used by the hg19 lookup and by factory-shipped
	 * versioning, and the version stamped on factory-shipped assemblies.
	 */
	private LatestVersionProvider latestVersionProvider;
	
	/**
	 * Used to find, clone and detach workflows that reference an assembly.
	 */
	private WorkflowDAO workflowDAO;

	public void setWorkflowDAO(WorkflowDAO workflowDAO) {
		this.workflowDAO = workflowDAO;
	}

	public void setFolderMappingDAO(
			AccessControlManager<ReferenceAssembly> folderMappingDAO) {
		this.folderMappingDAO = folderMappingDAO;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}

	public void setAnnotationSourceDAO(AnnotationSourceDAO annotationSourceDAO) {
		this.annotationSourceDAO = annotationSourceDAO;
	}

	public void setReferenceFileDAO(ReferenceFileDAO referenceFileDAO) {
		this.referenceFileDAO = referenceFileDAO;
	}

	public void setLatestVersionProvider(
			LatestVersionProvider latestVersionProvider) {
		this.latestVersionProvider = latestVersionProvider;
	}

	@Override
	public List<ReferenceAssembly> getReferenceAssemblyList(
			Map<String, Object> propertyMap) {
		// A null map fails here with NullPointerException; the entries go to getList as property
		// filters, and the hg19 branch below shows they can also carry sorting and paging keys.
		Validate.notNull(propertyMap);
		return getList(ReferenceAssembly.class, propertyMap);
	}

	@Override
	public ReferenceAssembly getReferenceAssemblyByName(
			String referenceAssemblyName, Version appVersion, boolean isFactoryProvided)
			throws GRDatabaseException, GREntityNotFoundException {

		Validate.notNull(referenceAssemblyName,
				"ReferenceAssembly name is null");
		// hg19 always resolves to the highest factory-provided revision of the latest version
		if(referenceAssemblyName.equalsIgnoreCase("hg19")){
			// On this branch the appVersion and isFactoryProvided arguments are ignored, and the
			// query always uses the lowercase name even when the caller passed "HG19". Sorting
			// descending with page 0 and size 1 returns at most one row.
			Map <String, Object> params = new HashMap<String, Object>();
			params.put("name", "hg19");
			params.put("factoryProvided", true);
			params.put("appVersion.id", latestVersionProvider.getLatestVersion().getId());
			params.put("sortedBy", "annotationsetVersion");
			params.put("sortingType", "DESC");
			params.put("pageNumber", 0);
			params.put("pageSize", 1);
			List<ReferenceAssembly> rfLi = getReferenceAssemblyList(params);
			// An empty result is reported as not found, using the name exactly as the caller
			// passed it.
			if(rfLi == null || rfLi.isEmpty()){
				throw new GREntityNotFoundException(ReferenceAssembly.class.getSimpleName(), referenceAssemblyName);
			}
			else{
				return rfLi.get(0); 
			}
		}
		else{
			// Every other name goes to the generic lookup on the "name" property, filtered by the
			// given app version and factory flag.
			return getEntityByName(ReferenceAssembly.class, referenceAssemblyName, "name", appVersion, isFactoryProvided);
		}
	}

	@Override
	public ReferenceAssembly getReferenceAssemblyById(
			final String referenceAssemblyId) throws GRDatabaseException,
			GREntityNotFoundException {
		Validate.notNull(referenceAssemblyId,
				"ReferenceAssembly Id is null");
		return getById(ReferenceAssembly.class, referenceAssemblyId);
	}

	@Override
	public List<ReferenceAssembly> getReferenceAssemblyList(
			final Map<String, Object> propertyMap, final String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		// No validation here; the user id and filters go unchanged to the access-control manager,
		// which decides visibility.
		return folderMappingDAO.getEntitiesForUser(userId, propertyMap,
				ReferenceAssembly.class);
	}

	@Override
	public void saveReferenceAssembly(final ReferenceAssembly referenceAssembly,
			final String userId) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException {

		// Both arguments must be non-null; Validate throws NullPointerException otherwise.
		Validate.notNull(referenceAssembly, "referenceAssembly is null");
		Validate.notNull(userId, "User id is null");

		User user;

		try {
			user = userDAO.getUserById(userId);

			// Metadata is filled only where it is missing, so re-saving an assembly that already
			// has a creation date and folder keeps its original owner.
			populateMetaInfo(referenceAssembly, user);
			Set<AnnotationSource> mappedAnnotationSources = referenceAssembly
					.getMappedAnnotationSources();

			if (mappedAnnotationSources != null) {
				for (AnnotationSource annotationSource : mappedAnnotationSources) {
					// Children use the status-aware overload, whose folder rule differs from the
					// assembly's: a child with a null status gets the organization folder.
					populateMetaInfo(annotationSource, user,
							annotationSource.getStatus());
				}
			}
			// A single saveOrUpdate on the assembly; the mapped annotation sources receive
			// metadata in memory before it.
			saveOrUpdate(referenceAssembly);

		} catch (HibernateException e) {
			// Only Hibernate failures are wrapped; GREntityNotFoundException from the user lookup
			// propagates unchanged.
			throw new GRDatabaseException(e);
		}
	}

	@Override
	public void saveReferenceAssembly(
			final List<ReferenceAssembly> referenceAssemblys, final String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException {

		// Null list or null user id fails fast before any lookup.
		Validate.notNull(referenceAssemblys, "ReferenceAssemblys are null");
		Validate.notNull(userId, "User id is null");

		User user;

		try {
			user = userDAO.getUserById(userId);

			// Unlike the single-entity overload, mapped annotation sources get no metadata here.
			// Assemblies are saved one at a time, so when a later one fails, the earlier ones have
			// already been passed to saveOrUpdate.
			for (ReferenceAssembly referenceAssembly : referenceAssemblys) {
				populateMetaInfo(referenceAssembly, user);
				saveOrUpdate(referenceAssembly);
			}
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}

	@Override
	public void publishReferenceAssembly(
			final ReferenceAssembly referenceAssembly,
			final String... collabSpaceId) throws GRDatabaseException,
			GRUniqueConstraintViolationException {
		// The folder is chosen from the assembly's creator, not from the caller.
		Validate.notNull(referenceAssembly, "referenceAssembly is null");
		try {
			String userId = referenceAssembly.getCreatedBy();
			String orgFolderId = null;
			// With no creator the folder is left as it was.
			if (userId != null) {
				User user = userDAO.getUserById(userId);

				// Only the first collaboration space id is read. Without one, a non-admin
				// creator's organization group folder is used, and an admin creator keeps their
				// own default folder.
				if (collabSpaceId != null && collabSpaceId.length > 0) {
					UserGroup collabSpace = userGroupDAO
							.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();
				} else if (!userDAO.isLTAdminUser(user)) {
					orgFolderId = userGroupDAO.getOrganizationGroupForUser(
							user).getDefaultFolder().getId();
				} else {
					orgFolderId = user.getDefaultFolder().getId();
				}
				referenceAssembly.setFolderId(orgFolderId);
			}

			LOGGER.debug(String
					.format("publishreferenceAssembly>>> User id: %s, referenceAssembly.folderId: %s",
							userId, referenceAssembly.getFolderId()));
		} catch (Exception e) {
			// Any failure while choosing the folder, including a missing group or folder, is
			// logged and swallowed, so the assembly is still marked PUBLISHED and saved with its
			// previous folder.
			LOGGER.error(
					"Could not reset the folder id while publishing referenceAssembly as an exception was encoutered",
					e);
		}
		referenceAssembly.setStatus(Constants.GenericPublishStatus.PUBLISHED
				.getValue());
		saveOrUpdate(referenceAssembly);
	}

	@Override
	public void unpublishReferenceAssembly(
			final ReferenceAssembly referenceAssembly) throws GRDatabaseException,
			GRUniqueConstraintViolationException {
		// Mirrors publishing: the folder is moved back to the creator's default folder, and any
		// failure there is only logged before the status change is saved.
		Validate.notNull(referenceAssembly, "referenceAssembly is null");

		try {
			String userId = referenceAssembly.getCreatedBy();
			String userFolderId = null;
			if (userId != null) {
				User user = userDAO.getUserById(userId);
				userFolderId = user.getDefaultFolder().getId();
				referenceAssembly.setFolderId(userFolderId);
			}

			LOGGER.debug(String
					.format("unpublishreferenceAssembly>>> User id: %s, referenceAssembly.folderId: %s",
							userId, referenceAssembly.getFolderId()));
		} catch (Exception e) {
			LOGGER.error(
					"Could not reset the folder id while unpublished referenceAssembly as an exception was encoutered",
					e);
		}
		referenceAssembly
				.setStatus(Constants.GenericPublishStatus.UNPUBLISHED.getValue());
		saveOrUpdate(referenceAssembly);
	}

	/*
	 * Get a list of all published referenceAssemblies visible to the given user
	 */
	@Override
	public List<ReferenceAssembly> getPublishedReferenceAssemblies(
			final String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		// The status is the only filter; visibility to the user is left to the access-control
		// list.
		Map<String, Object> cMap = new HashMap<String, Object>();
		cMap.put("status", Constants.GenericPublishStatus.PUBLISHED.getValue());
		return getReferenceAssemblyList(cMap, userId);
	}

	/*
	 * Get a list of all unpublished referenceAssemblies visible to the given user.
	 */
	@Override
	public List<ReferenceAssembly> getUnpublishedReferenceAssemblies(
			final String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		// Same as the published query, with UNPUBLISHED as the status filter.
		Map<String, Object> cMap = new HashMap<String, Object>();
		cMap.put("status", Constants.GenericPublishStatus.UNPUBLISHED.getValue());
		return getReferenceAssemblyList(cMap, userId);
	}

	/**
	 * Sets createdOn and updatedOn together, only when createdOn is null. Folder, organization and
	 * creator fields are set only when folderId is null, so an assembly that already has a folder
	 * is left untouched even if other fields are empty.
	 */
	private void populateMetaInfo(ReferenceAssembly refAssembly, User user)
			throws GRDatabaseException, GREntityNotFoundException {
		if (null == refAssembly.getCreatedOn()) {
			Date date = Calendar.getInstance().getTime();
			refAssembly.setCreatedOn(date);
			refAssembly.setUpdatedOn(date);
		}
		if (null == refAssembly.getFolderId()) {
			// The user must have a default folder even when the organization folder is the one
			// assigned.
			Validate.notNull(user.getDefaultFolder(),
					"Default folder is not set for the given user");
			// The assembly's status must be non-null here because equals is called on it. Only a
			// LOCKED assembly saved by a non-admin user goes to the organization group's default
			// folder; every other case uses the user's own folder.
			if (refAssembly.getStatus().equals(
					Constants.GenericPublishStatus.LOCKED.getValue())
					&& !userDAO.isLTAdminUser(user)) {
				String orgFolderId = userGroupDAO.getOrganizationGroupForUser(
						user).getDefaultFolder().getId();
				refAssembly.setFolderId(orgFolderId);
			} else {
				refAssembly.setFolderId(user.getDefaultFolder().getId());
			}
			UserGroup ug = null;
			// Admin users get their organization from the fixed business group looked up by name;
			// other users get their own organizationId.
			if (userDAO.isLTAdminUser(user)) {

				ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
				refAssembly.setOrganizationId(ug.getId());
				refAssembly.setOwnedOrganizationId(ug.getId());
			} else {
				ug = userGroupDAO.getGroupById(user.getOrganizationId());
				refAssembly.setOrganizationId(user.getOrganizationId());
				refAssembly.setOwnedOrganizationId(user.getOrganizationId());
			}
			refAssembly.setCreatedBy(user.getId());
			refAssembly.setUpdatedBy(user.getId());
		}
	}

	/**
	 * Same rules as the assembly overload, except that status comes from the caller and may be
	 * null. Traced cases: null goes to the organization folder, any non-LOCKED status goes to the
	 * user's folder, LOCKED with an admin user goes to the user's folder, and LOCKED with a
	 * non-admin user goes to the organization folder.
	 */
	private void populateMetaInfo(BaseEntity baseEntity, User user,
			String status) throws GRDatabaseException, GREntityNotFoundException {
		if (null == baseEntity.getCreatedOn()) {
			Date date = Calendar.getInstance().getTime();
			baseEntity.setCreatedOn(date);
			baseEntity.setUpdatedOn(date);
		}
		if (null == baseEntity.getFolderId()) {
			Validate.notNull(user.getDefaultFolder(),
					"Default folder is not set for the given user");
			if (status != null
					&& (!status
							.equals(Constants.GenericPublishStatus.LOCKED
									.getValue()) || userDAO.isLTAdminUser(user))) {
				baseEntity.setFolderId(user.getDefaultFolder().getId());
			} else {
				String orgFolderId = userGroupDAO.getOrganizationGroupForUser(
						user).getDefaultFolder().getId();
				baseEntity.setFolderId(orgFolderId);
			}
			UserGroup ug = null;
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

	@Override
	public void publishReferenceAssembly(
			ReferenceAssembly referenceAssembly,
			String publishingUserId,
			boolean forcePublish,
			 String... collabSpaceId)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			CannotPublishEntityException, GREntityNotFoundException {
		// EntityUtils.validateMultiple checks the assembly and publishing user id before any
		// lookup.
		EntityUtils.validateMultiple(referenceAssembly, publishingUserId);
		String pUserName = userDAO.getFullName(publishingUserId);
		// A null factoryProvided flag counts as false.
		boolean factoryProvided = referenceAssembly.getFactoryProvided() != null ? referenceAssembly
				.getFactoryProvided() : false;
		// Publishing someone else's assembly is refused unless forced or factory-provided.
		// Example: forcePublish false, factoryProvided null, publisher "u2", createdBy "u1" throws
		// CannotPublishEntityException; the same call by "u1" proceeds.
		if (!forcePublish
				&& !factoryProvided
				&& !publishingUserId.equals(referenceAssembly.getCreatedBy())) {
			String cUserName = referenceAssembly.getFullName();
			throw new CannotPublishEntityException(
					String.format(
							"ReferenceAssembly [%s] cannot be published by user [%s] because it has been created by user [%s] ",
							referenceAssembly.getName(), pUserName, cUserName));
		}
		// Collaboration space ids are passed on only when at least one is present, so the no-space
		// path runs with an empty varargs array.
		if (collabSpaceId != null && collabSpaceId.length >= 1) {
			publishMeAndChildren(referenceAssembly, publishingUserId,
					forcePublish, collabSpaceId);
		} else {
			publishMeAndChildren(referenceAssembly, publishingUserId,
					forcePublish);
		}
	}

	/**
	 * Publishes children first, then moves the assembly's folder based on the publishing user
	 * rather than the creator, then marks it PUBLISHED. If a child publish throws, the assembly's
	 * status is never changed.
	 */
	private void publishMeAndChildren(
			ReferenceAssembly refAssembly,
			String publishingUserId,
			boolean forcePublish,
			 String... collabSpaceId)
			throws GRDatabaseException, CannotPublishEntityException,
			GREntityNotFoundException {
		// Despite its name this local holds the LOCKED value, so children whose status is LOCKED
		// are skipped and all others are published through their own DAOs.
		String published = Constants.GenericPublishStatus.LOCKED.getValue();
		Set<AnnotationSource> annotationSources = refAssembly
				.getMappedAnnotationSources();
		if (null != annotationSources) {
			LOGGER.info("Will publish annotation source now..."); //$NON-NLS-1$
			for (AnnotationSource annotationSource : annotationSources) {
				if (!published.equals(annotationSource.getStatus())) {
					// Children receive the same collaboration space ids as the assembly, so they
					// land in the same space folder.
					if (collabSpaceId != null && collabSpaceId.length >= 1) {
						annotationSourceDAO.publishAnnotationSource(
								annotationSource, collabSpaceId);
					} else {
						annotationSourceDAO
								.publishAnnotationSource(annotationSource);
					}
				}
			}
		}
		Set<ReferenceFile> referenceFiles = refAssembly.getReferenceFiles();
		if (null != referenceFiles) {
			LOGGER.info("Will publish referenceFiles now..."); //$NON-NLS-1$
			for (ReferenceFile refFile : referenceFiles) {
				if (!published.equals(refFile.getStatus())) {
					if (collabSpaceId != null && collabSpaceId.length >= 1) {
						referenceFileDAO.publishReferenceFile(refFile,
								collabSpaceId);
					} else {
						referenceFileDAO.publishReferenceFile(refFile);
					}
				}
			}
		}
		// The folder choice matches the two-argument publish method, but keyed on the publishing
		// user. Failures are logged and do not stop the status change below.
		try {
			String userId = publishingUserId;
			if (userId != null) {
				User user = userDAO.getUserById(userId);
				String orgFolderId = null;
				if (collabSpaceId != null && collabSpaceId.length > 0) {
					UserGroup collabSpace = userGroupDAO
							.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();
				} else if (!userDAO.isLTAdminUser(user)) {
					orgFolderId = userGroupDAO.getOrganizationGroupForUser(
							user).getDefaultFolder().getId();
				} else {
					orgFolderId = user.getDefaultFolder().getId();
				}
				refAssembly.setFolderId(orgFolderId);
			}

			LOGGER.debug(String
					.format("publishreferenceAssembly>>> User id: %s, reportTemplate.folderId: %s",
							userId, refAssembly.getFolderId()));
		} catch (Exception e) {
			LOGGER.error(
					"Could not reset the folder id while publishing referenceAssembly as an exception was encoutered",
					e);
		}
		refAssembly.setStatus(Constants.GenericPublishStatus.PUBLISHED
				.getValue());
		saveOrUpdate(refAssembly);
	}

	@Override
	public ReferenceAssembly getReferenceAssemblyByNameForOrganization(
			final String referenceAssemblyName, final String organizationId,
			Version appVersion, boolean... isFactoryProvided) throws GREntityNotFoundException,
			GRDatabaseException {

		// The factory flag is the first vararg, or false when none is given.
		boolean factory = false;
		if (isFactoryProvided != null && isFactoryProvided.length > 0)
			factory = isFactoryProvided[0];
		UserGroup userGroup = null;
		// With an organization id the group is loaded, so an unknown id fails as not found, and
		// its folder set goes to the generic lookup. Without one, a null folder set is passed.
		if (organizationId != null) {
			userGroup = userGroupDAO.getGroupById(organizationId);
			return getEntityByName(ReferenceAssembly.class,
					referenceAssemblyName, "name", organizationId,
					"organizationId", factory, userGroup.getFolderSet(), true, appVersion);
		} else {
			return getEntityByName(ReferenceAssembly.class,
					referenceAssemblyName, "name", organizationId,
					"organizationId", factory, null, true, appVersion);
		}
	}

	@Override
	public boolean isReferenceAssemblyUsed(final String entityId,
			final String organizationId) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException,
			GRDatabaseException, GREntityNotFoundException {
		// First asks entityInUse about the assembly's own table, passing the organization and the
		// names of four join tables.
		boolean inUse = entityInUse(
				ReflectionUtil.getTableName(ReferenceAssembly.class), entityId,
				organizationId, "ir14_refassemblyannotationsrc",
				"ir14_refassemblygenepanel", "ir14_refassemblyvariantkb",
				"ir14_referenceassemblyfile");
		if (!inUse) {
			// Reloads the assembly to read its stored organization. A missing id throws
			// GREntityNotFoundException.
			ReferenceAssembly cv = getReferenceAssemblyById(entityId);
			// Selects only the ids of workflows that reference this assembly within the assembly's
			// stored organization, not the organizationId argument.
			Criteria crit = getCurrentSession().createCriteria(
					GRWorkflow.class);
			crit.add(Restrictions.eq("referenceAssembly.id", entityId));
			crit.add(Restrictions.eq("organizationId", cv.getOrganizationId()));
			crit.setProjection(Projections.id());
			List li = crit.list();
			if (li != null && !li.isEmpty()) {
				// Each workflow id is checked with the caller's organizationId; the loop stops at
				// the first workflow found in use, so the result is true if any one is used.
				for (Object obj : li) {
					inUse = entityInUse(
							ReflectionUtil.getTableName(GRWorkflow.class),
							obj.toString(), organizationId);
					if (inUse)
						break;
				}
			}
		}
		return inUse;
	}

	@Override
	public void markAsFactoryProvided(final String entityId, final String userId)
			throws GRDatabaseException, GREntityNotFoundException,
			GRAuthorizationException {

		Validate.notNull(entityId, "Entity Id is Null");
		Validate.notNull(userId, "User Id is Null");
		// The assembly is loaded before the user check, so an unknown entity id reports not found
		// even for a non-admin caller.
		ReferenceAssembly referenceAssembly = getById(
				ReferenceAssembly.class, entityId);
		User user = userDAO.getUserById(userId);
		// Only users for which isLTAdminUser is true may mark entities.
		if (!userDAO.isLTAdminUser(user)) {
			throw new GRAuthorizationException();
		}
		// An assembly already flagged true is left completely untouched, children included.
		if (referenceAssembly.getFactoryProvided() == null
				|| !referenceAssembly.getFactoryProvided()) {
			referenceAssembly.setFactoryProvided(true);
			// Ownership moves to the admin's user group: its default folder, its id as both
			// organization fields, and the admin as creator.
			referenceAssembly.setFolderId(user.getUserGroup().getDefaultFolder().getId());
			referenceAssembly.setCreatedBy(user.getId());
			referenceAssembly.setOrganizationId(user.getUserGroup().getId());
			referenceAssembly.setOwnedOrganizationId(user.getUserGroup().getId());

			Set<ReferenceFile> referenceFiles = referenceAssembly
					.getReferenceFiles();
			if (referenceFiles != null && !referenceFiles.isEmpty()) {
				for (ReferenceFile referenceFile : referenceFiles) {
					// Children are marked through their own DAOs with the same user id, so each
					// DAO repeats the admin check, and this happens before the assembly is saved.
					referenceFileDAO.markAsFactoryProvided(
							referenceFile.getReferenceFileId(), userId);
				}
			}
			Set<AnnotationSource> annotationSources = referenceAssembly
					.getMappedAnnotationSources();
			if (annotationSources != null && !annotationSources.isEmpty()) {
				for (AnnotationSource annotationSource : annotationSources) {
					annotationSourceDAO.markAsFactoryProvided(
							annotationSource.getId(), userId);
				}
			}
			saveOrUpdate(referenceAssembly);
		}
	}

	@Override
	public void createFactoryShippedReferenceAssembly(
			ReferenceAssembly referenceAssembly) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(referenceAssembly, "referenceAssembly is null.");
		LOGGER.info("Inside createFactoryShippedReferenceAssembly for "
				+ referenceAssembly.getName());

		// Factory-shipped assemblies are owned by the user returned for this fixed login.
		User suuser = userDAO.getUser("suuser");
		referenceAssembly = setFactoryShippedReferenceAssemblyMetaData(
				referenceAssembly, suuser);
		List<String> detachableEntityIds = new ArrayList<String>();
		Date createdDate = new Date();
		try {
			// Earlier revisions are LOCKED assemblies with the same name, created by that user,
			// under the latest app version.
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", referenceAssembly.getName());
			params.put("status", Constants.GenericPublishStatus.LOCKED.getValue());
			params.put("createdBy", suuser.getId());
			params.put("appVersion.id",
					latestVersionProvider.getLatestVersion().getId());

			int version = 0;
			List<ReferenceAssembly> oldReferenceAssemblies = getReferenceAssemblyList(params);
			if (oldReferenceAssemblies != null
					&& !oldReferenceAssemblies.isEmpty()) {
				// Version becomes the highest old annotationsetVersion, and createdDate becomes
				// the earliest old createdOn, starting from now. Each old row is marked DELETED,
				// saved, flushed and its id kept for later workflow detaching.
				for (ReferenceAssembly oldReferenceAssembly : oldReferenceAssemblies) {
					if (version < oldReferenceAssembly
							.getAnnotationsetVersion()) {
						version = oldReferenceAssembly
								.getAnnotationsetVersion();
					}
					if (createdDate.after(oldReferenceAssembly.getCreatedOn())) {
						createdDate = oldReferenceAssembly.getCreatedOn();
					}
					oldReferenceAssembly
							.setStatus(Constants.GenericPublishStatus.DELETED
									.getValue());
					oldReferenceAssembly.setUpdatedOn(new Date());
					oldReferenceAssembly.setUpdatedBy(suuser.getId());
					saveOrUpdate(oldReferenceAssembly);
					// Flushes each DELETED status change to the database before the next row and
					// before the replacement is saved.
					flush();
					detachableEntityIds.add( oldReferenceAssembly.getId());
					LOGGER.info("Marking as deleted "
							+ oldReferenceAssembly.getName() + " of version : "
							+ oldReferenceAssembly.getAnnotationsetVersion());
				}
				// The incoming revision must be non-null here. Example with old revisions 2 and 5:
				// an incoming -1 becomes 6, while any other incoming value, such as 4, is replaced
				// by 5.
				if (referenceAssembly.getAnnotationsetVersion().equals(-1)) {
					version = version + 1;
				}
				referenceAssembly.setAnnotationsetVersion(version);
			} else {
				// With no earlier revision, the incoming revision number is replaced by the
				// initial constant.
				referenceAssembly
						.setAnnotationsetVersion(ReferenceAssembly.INITIAL_ANNOTATION_SET_REVISION_NUMBER);
			}
		} catch (GRDatabaseException e) {
			// Only GRDatabaseException is caught; it is logged and rethrown unchanged.
			LOGGER.error(e,e);
			throw e;
		}
		// The new row keeps the earliest creation date of the revisions it replaces.
		referenceAssembly.setCreatedOn(createdDate);
		referenceAssembly.setUpdatedOn(new Date());
		referenceAssembly.setUpdatedBy(suuser.getId());
		saveOrUpdate(referenceAssembly);
		// Workflows are detached from the deleted revisions only after the replacement has been
		// saved.
		if ( !detachableEntityIds.isEmpty() ){
			for ( String detachableEntityId : detachableEntityIds ){
				workflowDAO.detachedReferenceAssemblyFromWorkflow(detachableEntityId);
			}
		}
		LOGGER.info("Exit createFactoryShippedReferenceAssembly for "
				+ referenceAssembly.getName() + " with version : "
				+ referenceAssembly.getAnnotationsetVersion());
	}

	private ReferenceAssembly setFactoryShippedReferenceAssemblyMetaData(
			ReferenceAssembly referenceAssembly, User suuser)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException {
		
		// Overwrites ownership with the business group found by its fixed name, and sets the app
		// version to the latest one. The passed instance is changed in place and returned.
		UserGroup bizGroup = userGroupDAO
				.getUserGroup("TaldeTec Ion Torrent Business");
		referenceAssembly.setOrganizationId(bizGroup.getId());
		referenceAssembly.setOwnedOrganizationId(bizGroup.getId());
		referenceAssembly.setFolderId(bizGroup.getDefaultFolder().getId());
		referenceAssembly.setFactoryProvided(true);
		referenceAssembly.setCreatedBy(suuser.getId());
		referenceAssembly.setUpdatedBy(suuser.getId());
		referenceAssembly.setAppVersion(latestVersionProvider.getLatestVersion());
		return referenceAssembly;
	}

	@Override
	public ReferenceAssembly editReferenceAssembly(String originalReferenceAssemblyId, ReferenceAssembly clonedReferenceAssembly, String updatedBy ) throws GREntityNotFoundException, GRDatabaseException{
		// Only the original id and the clone are validated; updatedBy is passed on as is.
		EntityUtils.validateMultiple(originalReferenceAssemblyId, clonedReferenceAssembly);
		Map<String, Object> params = new HashMap<String, Object>();
		// Finds workflows that reference the original id, using a "-status" entry paired with
		// DELETED and limited to what updatedBy may see.
		params.put("referenceAssembly.id", originalReferenceAssemblyId);
		params.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
		List<GRWorkflow> referencedWorkflows = workflowDAO.getWorkflowList(params, updatedBy );
		if ( referencedWorkflows != null && !referencedWorkflows.isEmpty() ){
			for ( GRWorkflow refWorkflow : referencedWorkflows ){
				// Each matching workflow is cloned, the clone is pointed at the new assembly and
				// saved; the original workflow objects are not changed here.
				GRWorkflow updatedWorkflow = workflowDAO.cloneWorkflow(refWorkflow, updatedBy );
				updatedWorkflow.setReferenceAssembly(clonedReferenceAssembly);
				workflowDAO.saveOrUpdate(updatedWorkflow);
			}
		}
		return clonedReferenceAssembly;
	}
	
	@Override
	public ReferenceAssembly cloneReferenceAssembly(
			ReferenceAssembly originalReferenceAssembly, String updatedBy )
			throws GREntityNotFoundException, GRDatabaseException {

		// Creates the next revision under the same name and owner. Example: original at revision 3
		// gives a clone at 4, and the original becomes DELETED.
		EntityUtils.validateMultiple(originalReferenceAssembly, updatedBy);
		originalReferenceAssembly.setUpdatedBy(updatedBy);
		// Copies with forCopy false, so owner, folder, organization and name are kept from the
		// original.
		ReferenceAssembly clonedReferenceAssembly = copyProperties(
				originalReferenceAssembly, false, updatedBy);
		originalReferenceAssembly
				.setStatus(Constants.GenericPublishStatus.DELETED.getValue());

		clonedReferenceAssembly.setAnnotationsetVersion(clonedReferenceAssembly
				.getAnnotationsetVersion() + 1);
		saveOrUpdate(originalReferenceAssembly);
		// The original's DELETED status is written before the clone is saved.
		flush();
		saveOrUpdate(clonedReferenceAssembly);

		// Runs after the clone is saved, because the reset step reloads the clone by its new id.
		resetOriginalReferences(originalReferenceAssembly,
				clonedReferenceAssembly);
		return clonedReferenceAssembly;
	}

	private ReferenceAssembly copyProperties(
			ReferenceAssembly originalReferenceAssembly,
			boolean forCopy, String updatedBy) throws GRDatabaseException, GREntityNotFoundException {
		// SerializationHelper.clone deep-copies through Java serialization, so the assembly and
		// everything it reaches must be Serializable.
		ReferenceAssembly clonedReferenceAssembly = (ReferenceAssembly) SerializationHelper
				.clone(originalReferenceAssembly);
		// A null id makes saveOrUpdate treat the copy as a new row.
		clonedReferenceAssembly.setId(null);
		// For a copy, ownership moves to updatedBy: creator, creation time now, their default
		// folder and organization, cleared update fields and the initial revision number.
		if (forCopy) {
			User user = userDAO.getUserById(updatedBy);
			clonedReferenceAssembly.setCreatedBy(user.getId());
			clonedReferenceAssembly.setCreatedOn(new Date());
			
			clonedReferenceAssembly.setUpdatedBy( null);
			clonedReferenceAssembly.setUpdatedOn(null);
			clonedReferenceAssembly.setFolderId(user.getDefaultFolder()
					.getId());
			clonedReferenceAssembly.setOrganizationId(user.getOrganizationId());
			clonedReferenceAssembly.setOwnedOrganizationId(user.getOrganizationId());
			clonedReferenceAssembly.setAnnotationsetVersion(ReferenceAssembly.INITIAL_ANNOTATION_SET_REVISION_NUMBER);
		}
		return clonedReferenceAssembly;
	}

	private void resetOriginalReferences(
			ReferenceAssembly originalReferenceAssembly,
			ReferenceAssembly clonedReferenceAssembly) throws GRDatabaseException {

		try {
			// If the reload fails, the error is only logged and the unreloaded clone is used for
			// the steps below.
			clonedReferenceAssembly = getReferenceAssemblyById(clonedReferenceAssembly.getId());
		} catch (GREntityNotFoundException e) {
			LOGGER.error(e,e);
		}
		
		resetReferenceFileReference(originalReferenceAssembly,
				clonedReferenceAssembly);
		resetAnnotationSourceReference(originalReferenceAssembly,
				clonedReferenceAssembly);
	}

	private void resetReferenceFileReference(
			ReferenceAssembly originalReferenceAssembly,
			ReferenceAssembly clonedReferenceAssembly) {
		// No-op when the clone has no files. Otherwise the original receives a new set holding the
		// clone's files, and each file also lists the original, so both assemblies refer to the
		// same file entities.
		Set<ReferenceFile> referenceFiles = clonedReferenceAssembly
				.getReferenceFiles();
		if (referenceFiles != null && !referenceFiles.isEmpty()) {
			Set<ReferenceFile> resetReferenceFiles = new HashSet<ReferenceFile>(
					referenceFiles);
			for (ReferenceFile referenceFile : resetReferenceFiles) {
				referenceFile.getReferenceAssembly().add(
						originalReferenceAssembly);
			}
			originalReferenceAssembly.setReferenceFiles(resetReferenceFiles);
		}
	}

	private void resetAnnotationSourceReference(
			ReferenceAssembly originalReferenceAssembly,
			ReferenceAssembly clonedReferenceAssembly) {
		// Same sharing step as for reference files, applied to mapped annotation sources.
		Set<AnnotationSource> mappedAnnotationSources = clonedReferenceAssembly
				.getMappedAnnotationSources();
		if (mappedAnnotationSources != null
				&& !mappedAnnotationSources.isEmpty()) {
			Set<AnnotationSource> resetMappedAnnotationSources = new HashSet<AnnotationSource>(
					mappedAnnotationSources);
			for (AnnotationSource annotationSource : resetMappedAnnotationSources) {
				annotationSource.getReferenceAssembly().add(
						originalReferenceAssembly);
			}
			originalReferenceAssembly
					.setMappedAnnotationSources(resetMappedAnnotationSources);
		}
	}

	@Override
	public ReferenceAssembly cloneReferenceAssembly(
			String originalReferenceAssemblyId, String updatedBy)
			throws GREntityNotFoundException, GRDatabaseException {

		EntityUtils.validateMultiple(originalReferenceAssemblyId, updatedBy);
		// Loads by id, failing as not found, then delegates to the entity overload.
		ReferenceAssembly originalReferenceAssembly = getReferenceAssemblyById(originalReferenceAssemblyId);
		return cloneReferenceAssembly(originalReferenceAssembly, updatedBy );
	}

	@Override
	public ReferenceAssembly copyReferenceAssembly(String originalReferenceAssemblyId,
			String updatedAssemblyName, String updatedBy) throws GREntityNotFoundException, GRDatabaseException {

		EntityUtils.validateMultiple(originalReferenceAssemblyId, updatedBy);
		// Loads by id, failing as not found, then delegates to the entity overload.
		ReferenceAssembly originalReferenceAssembly = getReferenceAssemblyById(originalReferenceAssemblyId);
		return copyReferenceAssembly(originalReferenceAssembly,  updatedAssemblyName, updatedBy );
	}

	@Override
	public ReferenceAssembly copyReferenceAssembly(ReferenceAssembly originalReferenceAssembly,
			String updatedAssemblyName, String updatedBy) throws GREntityNotFoundException, GRDatabaseException {

		EntityUtils.validateMultiple(originalReferenceAssembly, updatedBy);
		// Unlike cloning, the original keeps its status; only its updatedBy is changed and saved.
		originalReferenceAssembly.setUpdatedBy(updatedBy);
		ReferenceAssembly copiedReferenceAssembly = copyProperties(
				originalReferenceAssembly, true, updatedBy);

		saveOrUpdate(originalReferenceAssembly);
		flush();

		// The new name is not validated on this path, so the copy is saved with whatever name the
		// caller passed.
		copiedReferenceAssembly.setName(updatedAssemblyName);
		saveOrUpdate(copiedReferenceAssembly);

		resetOriginalReferences(originalReferenceAssembly,
				copiedReferenceAssembly);
		return copiedReferenceAssembly;
	}

	@Override
	public ReferenceAssembly copyCloneReferenceAssembly(
			String refAssemblyId, String updatedAssemblyName,
			String updatedBy) throws GREntityNotFoundException, GRDatabaseException {
		EntityUtils.validateMultiple(refAssemblyId, updatedAssemblyName,
				updatedBy);
		ReferenceAssembly referenceAssembly = getReferenceAssemblyById(refAssemblyId);
		ReferenceAssembly newReferenceAssembly = null;
		
		// Names are compared case-insensitively. Example: "Panel-A" with "panel-a" takes the clone
		// path and moves workflows onto the new revision, while "Panel-B" produces an independent
		// copy.
		if(referenceAssembly.getName().equalsIgnoreCase(updatedAssemblyName)){
			newReferenceAssembly = cloneReferenceAssembly(referenceAssembly, updatedBy );
			// Must run after the clone is saved so the rebound workflows reference a persisted
			// assembly.
			editReferenceAssembly(refAssemblyId, newReferenceAssembly, updatedBy);
		}else {
			newReferenceAssembly = copyReferenceAssembly(referenceAssembly, updatedAssemblyName, updatedBy );
		}
		return newReferenceAssembly;
	}

	@Override
	public boolean isReferenceAssemblyAssociateWithWorkflow( String referenceAssemblyId )
			throws GRDatabaseException, GREntityNotFoundException {
		boolean flag = false;
		Validate.notNull(referenceAssemblyId, "Reference Assembly Id is null");
		Map<String, Object> params = new HashMap<String, Object>();
		// Counts workflows referencing this id through a "-status" entry paired with DELETED.
		// Example: a count of 0 returns false, and any positive count returns true.
		params.put("-status", Constants.GenericPublishStatus.DELETED.getValue());
		params.put("referenceAssembly.id", referenceAssemblyId);
		int count = getCount(GRWorkflow.class, params);
		return count > 0;
	}
	
}
