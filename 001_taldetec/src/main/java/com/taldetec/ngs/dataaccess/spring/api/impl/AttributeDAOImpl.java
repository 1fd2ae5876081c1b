/*
 * Stores, looks up and publishes AttributeMaster entities on top of GenericDAOImpl, and delegates
 * user-scoped reads to an AccessControlManager. Saving fills in display order, dates, folder and
 * ownership from the acting user. Publishing moves an attribute into a collaboration space,
 * organization or personal default folder and sets its status. The publish path with a publishing
 * user first checks ownership and the linked controlled vocabulary, publishes that vocabulary, and
 * only then saves the attribute. The other DAOs and the folder map arrive through setters and must
 * be set before the methods that use them run.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.ControlledVocabularyDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.reflection.util.ReflectionUtil;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.dao.support.DataAccessUtils;

/**
 * GenericDAOImpl supplies getById, saveOrUpdate, getList, findByNamedParam, getEntityByName,
 * getEntitiesByNames, entityInUse, convert and the current Hibernate session used throughout; none
 * of the injected collaborators below is null-checked before use.
 */
public class AttributeDAOImpl  extends GenericDAOImpl implements AttributeDAO
{
	private UserGroupDAO userGroupDAO;
	/**
	 * Used for the user-scoped name lookup, list and count, so those results depend on the folders
	 * that manager lets the user see.
	 */
	private AccessControlManager<AttributeMaster> folderMappingDAO;
	private UserDAO userDAO;
	private ControlledVocabularyDAO controlledVocabularyDAO;
	
	private static Logger logger = Logger.getLogger(AttributeDAOImpl.class);
	/**
	 * Maps a user id to a space-separated string of folder ids, read by getNameFromDB and
	 * getAttributes(List, String) to restrict their queries.
	 */
	private FolderAccessMap folderAccessMap ;

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}


	public void setFolderMappingDAO(AccessControlManager<AttributeMaster> folderMappingDAO) {
		this.folderMappingDAO = folderMappingDAO;
	}


	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}
	public void setFolderAccessMap(FolderAccessMap folderAccessMap) {
		this.folderAccessMap = folderAccessMap;
	}
	
	/**
	 * Returns null, not an empty set, when attributes is null or empty; otherwise joins specimens
	 * through their attribute links and lets the HashSet drop specimens reached through more than
	 * one of the given attributes.
	 */
	@Override
	public Set<Specimen> getSpecimensByAttribute(Set<AttributeMaster> attributes) throws GRDatabaseException
	{
		Set<Specimen> specimenLI = null;
		if(attributes != null && !attributes.isEmpty()){
			Collection<String> ids = getAttributeIds(attributes);
			String queryString = "SELECT S FROM Specimen as S JOIN S.attributeLI as SA JOIN SA.attribute as A  WHERE A.id IN (:attributeIds)";
			try {
				List<Specimen> tempLi = findByNamedParam(queryString,
						"attributeIds", ids);
				specimenLI = new HashSet<Specimen>(tempLi);
			} catch (HibernateException e) {
				throw new GRDatabaseException(e);
			}
		}
		return specimenLI;
	}
	
	/**
	 * Keeps iteration order and skips attributes without an id, so attributes with ids "a1" and
	 * null give ["a1"].
	 */
	private Collection<String> getAttributeIds(Set<AttributeMaster> attributes) {

		Collection<String> ids = new ArrayList<String>();

		for (AttributeMaster attribute : attributes) {
			String id = attribute.getId();
			if (id != null)
				ids.add(id);
		}
		return ids;
	}

	@Override
	public AttributeMaster getAttributeById(String attributeId) throws GRDatabaseException, GREntityNotFoundException
	{
		return getById(AttributeMaster.class, attributeId);
	}
	
	/**
	 * Deleted attributes are excluded by the status filter passed to the access manager, and a
	 * null result becomes GREntityNotFoundException.
	 */
	@Override
	public AttributeMaster getAttributeByName(String attributeName,String userId,boolean isFactoryProvided) throws GREntityNotFoundException, GRDatabaseException
	{
		AttributeMaster attribute = null;
		
		try{
			attribute = folderMappingDAO.getEntityByName(userId, "name",attributeName, AttributeMaster.class,isFactoryProvided,new String[] {Constants.GenericPublishStatus.DELETED.getValue()});
			
			if (attribute == null)
				throw new GREntityNotFoundException(AttributeMaster.class.getSimpleName(), attributeName);
		
		}catch(GREntityNotFoundException e) {
			// Rethrown as is so the generic catch below does not pass it through convert.
			throw e;
		}catch(Exception e) {
			logger.error(e.getMessage(),e);
			throw convert(e);
		}
		return  attribute;
	}
	
	/**
	 * Chooses the folder from the creator: the first collaboration space's default folder if one
	 * is given, else the organization group's default folder for users who are not isLTAdminUser,
	 * else the creator's own default folder. With no creator the folder is left unchanged, and no
	 * ownership check is made here.
	 */
	@Override
    public void publishAttribute(AttributeMaster attribute, String... collabSpaceId)
            throws GRDatabaseException, GREntityNotFoundException,
            GRUniqueConstraintViolationException {

        Validate.notNull(attribute, "attribute is null");
        try {
            String userId = attribute.getCreatedBy();
            String orgFolderId = null;
            if (userId != null) {
				User user = userDAO.getUserById(userId);
				if (collabSpaceId != null && collabSpaceId.length > 0) {
					// If collab space Id is provided, set the folder id to be
					// default folder in collab space
					UserGroup collabSpace = userGroupDAO
							.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();

				} else if (!userDAO.isLTAdminUser(user)) {
					orgFolderId = userGroupDAO.getOrganizationGroupForUser(user)
							.getDefaultFolder().getId();
				} else
					orgFolderId = user.getDefaultFolder().getId();
				attribute.setFolderId(orgFolderId);
			}
            logger.debug(String.format("publishAttribute>>> User id: %s, attribute.folderId: %s",
                    userId, attribute.getFolderId()));
        } catch (Exception e) {
            logger.error(
                    "Could not reset the folder id while publishing attribute as an exception was encoutered",
                    e);
            // Any failure while resolving the folder stops the publish before the status is
            // changed or anything is saved.
            throw new GRDatabaseException(e);
        }
        
        attribute.setStatus(Constants.GenericPublishStatus.PUBLISHED
                .getValue());
        saveOrUpdate(attribute);
    }

    /**
     * Moves the attribute back to its creator's default folder and marks it UNPUBLISHED.
     */
    @Override
    public void unpublishAttribute(AttributeMaster attribute)
            throws GRDatabaseException, GREntityNotFoundException,
            GRUniqueConstraintViolationException {

        Validate.notNull(attribute, "referenceFile is null");
        try {
            String userId = attribute.getCreatedBy();
            String userFolderId = null;
            if (userId != null) {
				User user = userDAO.getUserById(userId);
				userFolderId = user.getDefaultFolder().getId();
				attribute.setFolderId(userFolderId);
			}
            logger.debug(String.format(
                    "unpublishAttribute>>> User id: %s, attribute.folderId: %s",
                    userId, attribute.getFolderId()));
        } catch (Exception e) {
            // Unlike publishing, a failed folder lookup is only logged, so the status change and
            // save below still happen with the old folder id.
            logger.error(
                    "Could not reset the folder id while unpublished attribute as an exception was encoutered",
                    e);
        }
       
        attribute.setStatus(Constants.GenericPublishStatus.UNPUBLISHED
                .getValue());
        saveOrUpdate(attribute);
    }
    
	/**
	 * Not scoped to any user; any failure, including an unchecked one, becomes
	 * GRDatabaseException.
	 */
	@Override
	public List<AttributeMaster> getSearchResult(Map<String, Object> parameters) throws GRDatabaseException {

		List<AttributeMaster> attributes = null;

		try {
			attributes = this.getList(AttributeMaster.class, parameters);
		} catch (Exception e) {
			e.printStackTrace();
			throw new GRDatabaseException(e);
		}

		return attributes;
	}
	
	@Override
	public List<AttributeMaster> getAttributes(Map<String, Object> params,
			String userId) throws GRDatabaseException, GREntityNotFoundException {
		return folderMappingDAO.getEntitiesForUser(userId, params,
				AttributeMaster.class);
	}
	
	/**
	 * Metadata is filled in from the acting user before the save, so new attributes get order,
	 * dates, folder and owners in one call.
	 */
	@Override
	public void saveUpdateAttribute(AttributeMaster attribute, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(attribute, "Attribute is null");
		Validate.notNull(userId, "User id is null");

		try {
			User user = userDAO.getUserById(userId);
			populateMetaInfo(attribute, user);
			saveOrUpdate(attribute);
		} catch (ConstraintViolationException e) {
			// SQL state 23505 is the standard unique-key violation and is reported as
			// GRUniqueConstraintViolationException. Other constraint failures leave as
			// GRDatabaseException. This catch must stay ahead of the HibernateException
			// one because ConstraintViolationException is a subclass of it.
			if (e.getSQLState().equals("23505"))
				throw new GRUniqueConstraintViolationException();
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}
	
	/**
	 * The user is loaded once for the whole list. createdBy is overwritten with userId for every
	 * item, even those whose folder was already set. If an item fails, saves already issued for
	 * earlier items are not undone here.
	 */
	@Override
	public void saveUpdateAttribute(List<AttributeMaster> attributes, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(attributes, "Attributes are null");
		Validate.notNull(userId, "User id is null");

		try {
			User user = userDAO.getUserById(userId);
			for (AttributeMaster attribute : attributes)
			{
				populateMetaInfo(attribute, user);
				attribute.setCreatedBy(userId);
				saveOrUpdate(attribute);
			}
		} catch (ConstraintViolationException e) {
			// Same mapping as the single-item overload: 23505 becomes
			// GRUniqueConstraintViolationException, any other constraint failure becomes
			// GRDatabaseException.
			if (e.getSQLState().equals("23505"))
				throw new GRUniqueConstraintViolationException();
			logger.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}
	
	@Override
	public int getTotalAttributeCounts(Map<String, Object> parameters, String userId) throws GRDatabaseException, GREntityNotFoundException
	{
		return folderMappingDAO.getEntityCountForUser(userId, parameters,AttributeMaster.class);
	}
	
	@Override
	public int getTotalAttributeCounts(String userId) throws GRDatabaseException, GREntityNotFoundException
	{
		// An empty parameter map means the count is limited only by the folders the user can
		// access.
		return folderMappingDAO.getEntityCountForUser(userId, new HashMap(),AttributeMaster.class);
	}
	
	/**
	 * Display order is the current maximum plus one, so with a maximum of 7 a new attribute gets
	 * 8. Dates are set only when createdOn is missing, and then created and updated share one
	 * timestamp. Folder, organization and owner fields are set only when folderId is null, so an
	 * attribute that already has a folder keeps its existing ownership.
	 */
	private void populateMetaInfo(AttributeMaster attribute, User user)
			throws GRDatabaseException, GREntityNotFoundException {

		if (attribute.getDisplayOrder() == null) {
			attribute.setDisplayOrder(getDisplayOrder() + 1);
		}

		// For a new attribute, when no date is provided populate it.
		if (null == attribute.getCreatedOn()) {
			Date date = Calendar.getInstance().getTime();

			attribute.setCreatedOn(date);
			attribute.setUpdatedOn(date);
		}

		if (null == attribute.getFolderId()) {

			// Checked even when the organization folder is chosen below, so a user without a
			// default folder always fails with Validate's exception.
			Validate.notNull(user.getDefaultFolder(),
					"Default folder is not set for the given user");

			// Publish the entity to the organization folder
			if (attribute.getStatus().equals(
					Constants.GenericPublishStatus.PUBLISHED.getValue())
					&& !userDAO.isLTAdminUser(user)) {
				String orgFolderId = userGroupDAO
						.getOrganizationGroupForUser(user)
						.getDefaultFolder().getId();
				attribute.setFolderId(orgFolderId);
			} else {
				attribute.setFolderId(user.getDefaultFolder().getId());
			}

			UserGroup ug = null;
			// isLTAdminUser users take both organization ids from a group looked up by a fixed
			// name; everyone else takes them from their own organizationId.
			if (userDAO.isLTAdminUser(user)) {
				ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
				attribute.setOrganizationId(ug.getId());
				attribute.setOwnedOrganizationId(ug.getId());
			} else {
				attribute.setOrganizationId(user.getOrganizationId());
				attribute.setOwnedOrganizationId(user.getOrganizationId());
			}
			attribute.setCreatedBy(user.getId());
			attribute.setUpdatedBy(user.getId());
		}
	}
	
	
	/**
	 * Only the creator may publish unless forcePublish is set or the attribute is factory
	 * provided, with null factoryProvided treated as false. For example, creator "u1", publisher
	 * "u2", no force and no factory flag throws CannotPublishEntityException. publishingUserId is
	 * dereferenced and must not be null.
	 */
	@Override
	public void publishAttribute(AttributeMaster attribute,
			String publishingUserId, boolean forcePublish,
			String... collabSpaceId) throws GRDatabaseException,
			GRUniqueConstraintViolationException,CannotPublishEntityException, GREntityNotFoundException {


		String pUserName = userDAO.getFullName(publishingUserId);
		boolean factoryProvided = attribute.getFactoryProvided() != null ? attribute
				.getFactoryProvided() : false;

		if (!forcePublish && !factoryProvided && !publishingUserId.equals(attribute.getCreatedBy())) {
			String cUserName = attribute.getCreatedByUserFullName();
			throw new CannotPublishEntityException(
					String.format(
							"Attribute [%s] cannot be published by user [%s] because it has been created by user [%s]",
							attribute.getName(), pUserName, cUserName));
		}

		// Both branches call the same method; the split only decides whether the collaboration
		// space ids are forwarded.
		if (collabSpaceId != null && collabSpaceId.length >= 1) {
			publishMeAndChildren(attribute, publishingUserId, forcePublish,
					collabSpaceId);
		} else {
			publishMeAndChildren(attribute, publishingUserId, forcePublish);
		}
	}
	
	/**
	 * All controlled vocabulary problems are collected first, so a disabled vocabulary owned by
	 * someone else produces one exception carrying both messages. The vocabulary is then published
	 * through its own DAO before the attribute, so a later folder failure here leaves the
	 * vocabulary published. The folder is resolved as in the two-argument publish, but from the
	 * publishing user rather than the creator.
	 */
	private void publishMeAndChildren(AttributeMaster attribute,
			String publishingUserId, boolean forcePublish,
			String... collabSpaceId) throws GRDatabaseException,
			CannotPublishEntityException, GREntityNotFoundException {
		
		String published = Constants.GenericPublishStatus.PUBLISHED.getValue();
		String disabled = Constants.GenericPublishStatus.DISABLED.getValue();
		StringBuilder errMessage = new StringBuilder();
		

		// Check whether the associated controlled vocab can be published
		ControlledVocabulary controlledVocab = attribute.getControlledVocab();
		if (controlledVocab != null) {
			boolean factoryProvided = controlledVocab.getFactoryProvided() != null ? controlledVocab
					.getFactoryProvided() : false;
			//Disabled CV is found. Add an error message and continue checking for 
			// other errors
			if (disabled.equals(controlledVocab.getStatus())) {
				errMessage
						.append(String
								.format("Attribute [%s] cannot be published because the associated Controlled Vocabulary [%s] is disabled.",
										attribute.getName(),
										controlledVocab.getName()));

			}
			
			// Mirrors the attribute's ownership rule: an unpublished vocabulary may be dragged
			// along only by its creator, by force, or when it is factory provided.
			if (!published.equals(controlledVocab.getStatus())
					&& !forcePublish
					&& !factoryProvided
					&& !publishingUserId.equals(controlledVocab.getCreatedBy())) {
				
				String cUserName = controlledVocab.getFullName();
				errMessage
						.append(String
								.format("Attribute [%s] cannot be published because the associated unpublished Controlled Vocabulary [%s] has been created by user [%s] ",
										attribute.getName(),
										controlledVocab.getName(), 
										cUserName));

			}	
		}
		
		if (errMessage.length() > 0) {
			throw new CannotPublishEntityException(errMessage.toString());
		}	
		
		//Yes, we can publish the related entities now
		logger.info("** Will publish controlled vocab now **");
        // An already published vocabulary is not published again; otherwise the collaboration
        // space, if given, is passed on so both entities land in the same space.
        if (null != controlledVocab && !published.equals(controlledVocab.getStatus())) {

            if (collabSpaceId != null && collabSpaceId.length >= 1) {
				controlledVocabularyDAO.publishControlledVocabulary(controlledVocab,
						publishingUserId, forcePublish, collabSpaceId);
			} else {
				controlledVocabularyDAO.publishControlledVocabulary(controlledVocab,
						publishingUserId, forcePublish);
			}
        }	
        
		// ************ Reset the folder id by fetching from DB ****************
        try {
            // Unlike publishAttribute(AttributeMaster, String...), the target folder follows the
            // publishing user, who may differ from the creator when forcePublish or
            // factoryProvided allowed the publish.
            String userId = publishingUserId;
			if (userId != null) {
				User user = userDAO.getUserById(userId);
				String orgFolderId = null;
				if (collabSpaceId != null && collabSpaceId.length > 0) {
					// If collab space Id is provided, set the folder id to be
					// default folder in collab space
					UserGroup collabSpace = userGroupDAO
							.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();

				} else if (!userDAO.isLTAdminUser(user)) {
					orgFolderId = userGroupDAO.getOrganizationGroupForUser(user)
							.getDefaultFolder().getId();
				} else
					orgFolderId = user.getDefaultFolder().getId();
				attribute.setFolderId(orgFolderId);
			}

			logger.debug(String.format(
					"publishAttribute>>> User id: %s, attribute.folderId: %s",
					userId, attribute.getFolderId()));
        } catch (Exception e) {
            logger.error(
                    "Could not reset the folder id while publishing attribute as an exception was encoutered",
                    e);
            throw new GRDatabaseException(e);
        }        
		// ***********************************************************************
        attribute.setStatus(Constants.GenericPublishStatus.PUBLISHED
                .getValue());
        saveOrUpdate(attribute);
	
	}
	/**
	 * @param controlledVocabularyDAO the controlledVocabularyDAO to set
	 */
	public void setControlledVocabularyDAO(ControlledVocabularyDAO controlledVocabularyDAO) {
		this.controlledVocabularyDAO = controlledVocabularyDAO;
	}
	
	@Override
	public AttributeMaster getAttributeByNameForOrganization(
			final String attributeName, final String organizationId,
			final boolean... isFactoryProvided)
			throws GREntityNotFoundException, GRDatabaseException {

		// The factory flag defaults to false when no varargs value is passed.
		boolean factory = false;
		if (isFactoryProvided != null && isFactoryProvided.length > 0) {
			factory = isFactoryProvided[0];
		}

		Set<Folder> folderSet = null;
		// With a null organizationId the folder set stays null and is passed as such to
		// getEntityByName.
		if (organizationId != null) {
			UserGroup organization = userGroupDAO.getGroupById(organizationId);
			folderSet = organization.getFolderSet();

			// The default folder is added to the set returned by the organization itself, so an
			// organization with no folders is searched only in its default folder.
			if (folderSet != null && folderSet.isEmpty()) {
				// Fall back to the organization's default folder
				folderSet.add(organization.getDefaultFolder());
			}
		}

		AttributeMaster attribute = null;
		try {
			attribute = getEntityByName(AttributeMaster.class, 
					attributeName,
					"name",
					organizationId,"organizationId", factory, folderSet, true);
			// This not-found exception is also caught below and goes through convert like every
			// other failure.
			if (attribute == null)
				throw new GREntityNotFoundException(
						AttributeMaster.class.getSimpleName(), attributeName);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
		return attribute;
	}
	
	/**
	 * Same lookup as the single-name version but with no folder restriction and no not-found
	 * check, so whatever getEntitiesByNames returns is passed back.
	 */
	@Override
	public List<AttributeMaster> getAttributesByNameForOrganization(
			final List<String> attributeNames, final String organizationId,
			final boolean... isFactoryProvided)
			throws GREntityNotFoundException, GRDatabaseException {

		boolean factory = false;
		if (isFactoryProvided != null && isFactoryProvided.length > 0) {
			factory = isFactoryProvided[0];
		}
		List<AttributeMaster> attributeList = null;
		try {
			attributeList = getEntitiesByNames(AttributeMaster.class, 
					attributeNames,
					"name",
					organizationId,"organizationId", factory, null, true);
			
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
		return attributeList;
	}

	/**
	 * Attributes without a display order are numbered in ascending id order, each from a fresh
	 * maximum query after the previous save. With a maximum of 4 and three unordered attributes,
	 * they receive 5, 6 and 7 when each save is visible to the next query.
	 */
	@Override
	public  void updateDisplayOrder()throws GRDatabaseException {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("sortedBy", "id");
		parameters.put("sortingType", "ASC");
		Criterion crit = Restrictions.isNull("displayOrder");
		Criterion[] criterion = {crit};
		List<AttributeMaster> unOrderedAttribute = getList(AttributeMaster.class, parameters, criterion);
		for(AttributeMaster attr : unOrderedAttribute){
			attr.setDisplayOrder(getDisplayOrder() + 1);
			saveOrUpdate(attr);
		}
	}
	
	/**
	 * Takes the maximum displayOrder over all attributes, with no user or organization filter. It
	 * returns 0 when there are no rows, when every order is null, or when the query fails (logged,
	 * not rethrown), so numbering then starts at 1.
	 */
	@Override
	public int getDisplayOrder() {
		logger.debug("Entering getDisplayOrder");
		int relGroupId = 0;
		try {
			Criteria crit = this.getCurrentSession().createCriteria(AttributeMaster.class);
			crit.setProjection(Projections.max("displayOrder"));
			Number max = (Number) DataAccessUtils.uniqueResult(crit.list());
			if (max != null) {
				relGroupId = max.intValue();
			}
		} catch (HibernateException e) {
			logger.error(e.getMessage(), e);
		}

		logger.debug("Exiting getDisplayOrder");
		return relGroupId;
	}
	
	@Override
	public boolean isAttributeUsed(String entityId,String organizationId)throws IllegalArgumentException,IllegalAccessException,InvocationTargetException, GRDatabaseException, GREntityNotFoundException {
		boolean inUse = false;
		// The table name is read from the entity's mapping, so the usage check follows the mapped
		// table rather than a hard-coded name.
		String tableName = ReflectionUtil.getTableName(AttributeMaster.class);
		inUse = entityInUse(tableName,entityId,organizationId);
		
		return inUse;
	}
	
	/**
	 * Only isAttributeUsed-style admin users, as decided by isLTAdminUser, may do this; the
	 * attribute and user are both loaded before the check. An attribute already flagged is left
	 * untouched. Otherwise it is moved to the admin's user-group default folder and its creator,
	 * organization and owner are reassigned to that admin and group.
	 */
	@Override
	public void markAsFactoryProvided(String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException,
			GRAuthorizationException {
		
	    Validate.notNull(entityId, "Entity Id is Null");
		Validate.notNull(userId, "User Id is Null");	
		AttributeMaster attributeMaster = getById(AttributeMaster.class, entityId);
		User user = userDAO.getUserById(userId);
		
		if (!userDAO.isLTAdminUser(user)) {
			throw new GRAuthorizationException();
		}
		
		if (attributeMaster.getFactoryProvided() == null
				|| !attributeMaster.getFactoryProvided()) {
			attributeMaster.setFactoryProvided(true);
			attributeMaster.setFolderId(user.getUserGroup().getDefaultFolder().getId());
			attributeMaster.setCreatedBy(user.getId());
			attributeMaster.setOrganizationId(user.getUserGroup().getId());
			attributeMaster.setOwnedOrganizationId(user.getUserGroup().getId());
			
			//Mark the related controlled vocab as well as factory provided
			ControlledVocabulary controlledVocabulary = attributeMaster
					.getControlledVocab();
			// The linked vocabulary is marked through its own DAO before this attribute is saved.
			if (controlledVocabulary != null) {
				controlledVocabularyDAO
						.markAsFactoryProvided(controlledVocabulary.getId(), userId);
			}
			saveOrUpdate(attributeMaster);
		}

	}

	/* (non-Javadoc)
		 * @see com.taldetec.ngs.dataaccess.spring.api.AttributeDAO#getNameFromDB(java.util.List, java.lang.String)
		 */
	
	@Override
	public Set<String> getNameFromDB(List<String> names, String userId)
		throws GRDatabaseException {
	
		// Returns only the given names that exist, in query result order with duplicates removed
		// by the LinkedHashSet. Folder ids come from the user's space-separated entry, so "f1 f2 "
		// trims and splits to ["f1", "f2"]. A user with no entry gets no folder restriction at
		// all.
		Validate.notNull(names, "names cannot be null");
		Validate.notNull(userId, "userId cannot be null");
		Validate.notEmpty(names, "names cannot be empty");

	
		List<String> attributeNames = new ArrayList<String>();
		Criteria criteria = this.getCurrentSession().createCriteria(AttributeMaster.class);
		criteria.add(Restrictions.in("name", names));

		criteria.setProjection(Projections.property("name"));

		String folderString = (String) folderAccessMap.getUserFolderStringMap()
				.get(userId);

		String[] folderStringArray = null;
		if (folderString != null) {
			folderString = folderString.trim();
			folderStringArray = new String[folderString.split(" ").length];

			folderStringArray = folderString.split(" ");
		}
		// Without this restriction the query matches the names across every folder.
		if (folderStringArray != null) {
			criteria.add(Restrictions.in("folderId", folderStringArray));
		}

		List<Object> objList = criteria.list();
		if (objList != null && !objList.isEmpty()) {
			for (Object obj : objList) {
				attributeNames.add((String) obj);
			}
		}

		return new LinkedHashSet<String>(attributeNames);
	}
	
	/**
	 * Uses the same folder restriction as getNameFromDB but returns whole entities, and only the
	 * list call is wrapped in GRDatabaseException.
	 */
	@Override
	public Set<AttributeMaster> getAttributes(List<String> names, String userId) throws GRDatabaseException {
		
		Validate.notNull(names, "names cannot be null");
		Validate.notNull(userId, "userId cannot be null");
		Validate.notEmpty(names, "names cannot be empty");

	
		List< AttributeMaster> attributes = new ArrayList<AttributeMaster>();
		Criteria criteria = this.getCurrentSession().createCriteria(AttributeMaster.class);
		
		criteria.add(Restrictions.in("name", names));

		String folderString = (String) folderAccessMap.getUserFolderStringMap()
				.get(userId);

		String[] folderStringArray = null;
		if (folderString != null) {
			folderString = folderString.trim();
			folderStringArray = new String[folderString.split(" ").length];

			folderStringArray = folderString.split(" ");
		}
		if (folderStringArray != null) {
			criteria.add(Restrictions.in("folderId", folderStringArray));
		}

		
		try {
			attributes = criteria.list();
			
		}catch(Exception e){
			throw new GRDatabaseException(e);
		}

		
		// Duplicate entities from the query collapse while result order is kept.
		return new LinkedHashSet<AttributeMaster>(attributes);
	}
	
	
	
	
}
