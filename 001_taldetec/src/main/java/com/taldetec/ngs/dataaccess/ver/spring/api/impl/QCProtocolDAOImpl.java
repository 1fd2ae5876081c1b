/*
 * Hibernate-backed data access for QC protocols, built on the inherited GenericDAOImpl helpers
 * (getList, getById, getEntityByName, getCount, saveOrUpdate, entityInUse). Plain lookups go
 * straight to those helpers, while user-scoped lists, counts and name lookups are delegated to the
 * injected folderMappingDAO. Saving fills in missing timestamps, folder, organization and creator
 * from the saving user before persisting. Publishing and unpublishing first move the protocol into
 * a target folder chosen from user or group data, then set its status and save it. The userDAO,
 * userGroupDAO and folderMappingDAO collaborators are shared by most methods and must be injected
 * through the setters before use.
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
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCProtocolDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.QCMetric;
import com.taldetec.ngs.ver.entities.QCProtocol;
import com.taldetec.ngs.ver.entities.QCProtocolMetric;

import java.lang.reflect.InvocationTargetException;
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
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Collaborators arrive only through setters and have no initializers, so each field stays null
 * until its setter has been called.
 */
public class QCProtocolDAOImpl extends GenericDAOImpl implements QCProtocolDAO {

	private static final long serialVersionUID = 1L;
	private static final Log LOGGER = LogFactory.getLog(QCProtocolDAOImpl.class);
	/**
	 * Handles the user-scoped queries (entity lists, name lookups and counts for a user), typed to
	 * QCProtocol.
	 */
	private AccessControlManager<QCProtocol> folderMappingDAO;
	private UserDAO userDAO;
	private UserGroupDAO userGroupDAO;

	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}

	public void setFolderMappingDAO(
			AccessControlManager<QCProtocol> folderMappingDAO) {
		this.folderMappingDAO = folderMappingDAO;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	@Override
	public List<QCProtocol> getQCProtocolList(Map<String, Object> propertyMap) {
		// commons-lang3 Validate.notNull throws NullPointerException on a null map; an empty map
		// is passed on to getList unchanged.
		Validate.notNull(propertyMap);
		return getList(QCProtocol.class, propertyMap);
	}

	@Override
	public QCProtocol getQCProtocolByName(String qcProtocolName,
			Version appVersion) throws GRDatabaseException,
			GREntityNotFoundException {
		Validate.notNull(qcProtocolName,"QCProtocol name is null");
		return getEntityByName(QCProtocol.class, qcProtocolName, "name",
				appVersion);
	}

	@Override
	public int getTotalQCProtocolCounts() throws GRDatabaseException {
		int count = 0;
		// Any exception from getCount, checked or unchecked, is logged and rethrown as
		// GRDatabaseException, so callers see one failure type.
		try {
			count = getCount(QCProtocol.class, new HashMap<String, Object>());
		} catch (Exception e) {
			LOGGER.error("Exception while trying to get qc protocol count", e);
			throw new GRDatabaseException(e);
		}
		return count;
	}

	@Override
	public QCProtocol getQCProtocolById(String qcProtocolId)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(qcProtocolId,"QCProtocol Id is null");
		return getById(QCProtocol.class, qcProtocolId);
	}

	@Override
	public void publishQCProtocol(QCProtocol qcprotocol,
			String... collabSpaceId) throws GRDatabaseException,
			GRUniqueConstraintViolationException {
		
		Validate.notNull(qcprotocol,"QCProtocol is null");
		// Folder Id has to be reset based on the publishing extra argument
		try{
			  // The target folder is derived from the protocol's creator; when createdBy is null,
			  // the folder id is left as it was.
			  String userId = qcprotocol.getCreatedBy();
			  String orgFolderId = null;
			  if(userId != null){
			     User user = userDAO.getUserById(userId);
			     // Only collabSpaceId[0] is read. For example, {"g1","g2"} moves the protocol into
			     // the default folder of group g1. With no space given, a non-LTAdmin creator gets
			     // the organization group's folder, and an LTAdmin creator gets their own default
			     // folder.
			     if(collabSpaceId!=null && collabSpaceId.length > 0){
			    	  UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
			    	  orgFolderId = collabSpace.getDefaultFolder().getId();
			     } else if(!userDAO.isLTAdminUser(user)){
			    	 orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
			     } else {
			    	 orgFolderId = user.getDefaultFolder().getId(); 
			     }
			     qcprotocol.setFolderId(orgFolderId);
			  }
			 LOGGER.debug(String.format("publishQCprotocol>>> User id: %s, QCProtocol.folderId: %s",userId,qcprotocol.getFolderId()));
		} catch(Exception e){
			LOGGER.error("Could not reset the folder id while publishing qcprotocol as an exception was encoutered",e);
			throw new GRDatabaseException(e);
		}
		
		// Status is set only after folder resolution has succeeded.
		qcprotocol.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
		this.saveOrUpdate(qcprotocol);
	}

	@Override
	public void unpublishQCProtocol(QCProtocol qcprotocol)
			throws GRDatabaseException, GRUniqueConstraintViolationException {
		Validate.notNull(qcprotocol,"QCProtocol is null");

		// Folder Id is reset to the creator's default folder
		try{
		  String userId = qcprotocol.getCreatedBy();
		  String userFolderId = null;
		  // Unlike publishing, there is no collaboration-space or admin branching: the creator's
		  // own default folder is always used.
		  if(userId != null){
		     User user = userDAO.getUserById(userId);
		     userFolderId = user.getDefaultFolder().getId();
		     qcprotocol.setFolderId(userFolderId);
		  }
		 LOGGER.debug(String.format("unpublishQCProtocol>>> User id: %s, QCProtocol.folderId: %s",userId,qcprotocol.getFolderId()));
		} catch(Exception e){
		 LOGGER.error("Could not reset the folder id while unpublished qcprotocol as an exception was encoutered",e);
		 throw new GRDatabaseException(e);
		}
		qcprotocol.setStatus(Constants.GenericPublishStatus.UNPUBLISHED.getValue());
		this.saveOrUpdate(qcprotocol);
	}

	@Override
	public List<QCProtocol> getQCProtocolList(Map<String, Object> propertyMap,
			String userId) throws GRDatabaseException, GREntityNotFoundException {
		// Unlike the single-argument overload, this one does no null check of its own.
		return this.folderMappingDAO.getEntitiesForUser(userId, propertyMap,
				QCProtocol.class);
	}

	@Override
	public void saveQCProtocol(QCProtocol qcProtocol, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException {
		
		Validate.notNull(qcProtocol,"QCProtocol is null");
		Validate.notNull(userId,"User id is null");
		// Only HibernateException is converted here; GR exceptions thrown by the user lookup or
		// populateMetaInfo propagate unchanged.
		try {
			User user = userDAO.getUserById(userId);
			populateMetaInfo(qcProtocol, user);
			saveOrUpdate(qcProtocol);
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}

	@Override
	public void saveQCProtocol(List<QCProtocol> qcProtocols, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException {
		Validate.notNull(qcProtocols,"QCProtocols are null");
		Validate.notNull(userId,"User id is null");
		// The user is looked up once and shared by every item. Items are saved one at a time, so a
		// failure partway leaves earlier items already passed to saveOrUpdate. An empty list still
		// triggers the user lookup but saves nothing.
		try {
			User user = userDAO.getUserById(userId);
			for (QCProtocol qcProtocol : qcProtocols) {
				populateMetaInfo(qcProtocol, user);
				saveOrUpdate(qcProtocol);
			}
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}

	/**
	 * Fills only data that is missing. A protocol that already has a folder id keeps its
	 * organization, owner and creator fields untouched.
	 */
	private void populateMetaInfo(QCProtocol qcProtocol, User user)
			throws GRDatabaseException, GREntityNotFoundException {
		// createdOn and updatedOn get the same instant, and only on first save; a later save with
		// createdOn already set does not refresh updatedOn here.
		if (null == qcProtocol.getCreatedOn()) {
			Date date = Calendar.getInstance().getTime();
			qcProtocol.setCreatedOn(date);
			qcProtocol.setUpdatedOn(date);
		}
		if (null == qcProtocol.getFolderId()) {
			// The user's default folder is required up front, even when the organization-folder
			// branch below is taken.
			Validate.notNull(user.getDefaultFolder(),"Default folder is not set for the given user");

			// Only a LOCKED protocol saved by a non-LTAdmin user goes to the organization folder.
			// For example, status UNPUBLISHED for any user, or LOCKED for an LTAdmin user, takes
			// the user's own folder.
			if (qcProtocol.getStatus().equals(
					Constants.GenericPublishStatus.LOCKED.getValue())
					&& !this.userDAO.isLTAdminUser(user)) {
				// set to organization
				String orgFolderId = this.userGroupDAO
						.getOrganizationGroupForUser(user).getDefaultFolder()
						.getId();
				qcProtocol.setFolderId(orgFolderId);
			} else { // set to user's folder
				qcProtocol.setFolderId(user.getDefaultFolder().getId());
			}

			UserGroup ug = null;

			// For the admin user, the protocol belongs to the business
			// organization group instead of the user's own organization

			if (this.userDAO.isLTAdminUser(user)) {

				// The group is looked up by a fixed name, and both organization ids are set to
				// that group's id.
				ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
				qcProtocol.setOrganizationId(ug.getId());
				qcProtocol.setOwnedOrganizationId(ug.getId());
			} else {
				qcProtocol.setOrganizationId(user.getOrganizationId());
				qcProtocol.setOwnedOrganizationId(user.getOrganizationId());	
			}

			// Creator and updater are set only inside the missing-folder block.
			qcProtocol.setCreatedBy(user.getId());
			qcProtocol.setUpdatedBy(user.getId());
		}
	}

	@Override
	public List<QCProtocol> getPublishedQCProtocols(String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		Map<String, Object> cMap = new HashMap<String, Object>();
		// Builds a single status filter and reuses the user-scoped list query.
		cMap.put("status", Constants.GenericPublishStatus.PUBLISHED.getValue());
		return getQCProtocolList(cMap, userId);
	}

	@Override
	public List<QCProtocol> getUnpublishedQCProtocols(String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		Map<String, Object> cMap = new HashMap<String, Object>();
		cMap.put("status",
				Constants.GenericPublishStatus.UNPUBLISHED.getValue());
		return getQCProtocolList(cMap, userId);
	}

	@Override
	public QCProtocol getQCProtocolByName(String qcProtocolName, String userId,
			Version appVersion) throws GRDatabaseException,
			GREntityNotFoundException {
		EntityUtils.validateMultiple(qcProtocolName,userId);
		// Note the argument order for the folderMappingDAO lookup: user id, property name, value,
		// class, version. This differs from the inherited getEntityByName, which takes class,
		// value, property name, version.
		return this.folderMappingDAO.getEntityByName(userId, "name",
				qcProtocolName, QCProtocol.class, appVersion);
	}

	@Override
	public int getTotalCount(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		int count = 0;
		// Unlike getTotalQCProtocolCounts, exceptions here are not wrapped.
		count = this.folderMappingDAO.getEntityCountForUser(userId, params,
				QCProtocol.class);
		return count;
	}

	@Override
	public void publishQCProtocol(QCProtocol qcProtocol,
			String publishingUserId, boolean forcePublish,
			String... collabSpaceId) throws GRDatabaseException,
			GRUniqueConstraintViolationException,
			CannotPublishEntityException, GREntityNotFoundException {
		EntityUtils.validateMultiple(qcProtocol, publishingUserId);
		boolean factoryProvided = qcProtocol.isFactoryProvided();
		// The publisher's full name is fetched before the check and used only in the rejection
		// message.
		String pUserName = userDAO.getFullName(publishingUserId);
		// Rejects only when not forced, not factory-provided, and the publisher is not the
		// creator. For example, forcePublish=false, factoryProvided=false, createdBy="u1" and
		// publisher "u2" throws. A null createdBy also fails the equals test, so it throws unless
		// forced.
		if (!forcePublish
				&& (factoryProvided == false && !publishingUserId
						.equals(qcProtocol.getCreatedBy()))) {

			String cUserName = qcProtocol.getFullName();
			throw new CannotPublishEntityException(
					String.format(
							"qcProtocol [%s] cannot be published by user [%s] because it has been created by user [%s]",
							qcProtocol.getName(), pUserName,
							cUserName));

		}
		// Without a collaboration space, the second call passes an empty varargs array, which
		// publishMeAndChildren handles the same way as no space.
		if (collabSpaceId != null && collabSpaceId.length >= 1) {
			publishMeAndChildren(qcProtocol, publishingUserId, forcePublish,
					collabSpaceId);
		} else {
			publishMeAndChildren(qcProtocol, publishingUserId, forcePublish);
		}

	}

	private void publishMeAndChildren(QCProtocol qcProtocol,
			String publishingUserId, boolean forcePublish,
			String... collabSpaceId) throws GRDatabaseException {

		// Folder Id has to be reset based on the publishing extra argument
		try {

			// Unlike the single-argument publish, the target folder comes from the publishing
			// user, not the creator. Folder failures are reported the same way.
			if (publishingUserId != null) {
				// The branches match the single-argument publish, applied to the publishing user:
				// the first collaboration space's folder, else the organization folder for
				// non-LTAdmin users, else the user's own default folder.
				User user = userDAO.getUserById(publishingUserId);
				String orgFolderId = null;
				if (collabSpaceId != null && collabSpaceId.length > 0) {
					UserGroup collabSpace = userGroupDAO
							.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();
				} else if (!userDAO.isLTAdminUser(user)) {
					orgFolderId = userGroupDAO
							.getOrganizationGroupForUser(user)
							.getDefaultFolder().getId();
				} else {
					orgFolderId = user.getDefaultFolder().getId();
				}
				qcProtocol.setFolderId(orgFolderId);
			}
			LOGGER.debug(String.format("publishqcProtocol>>> User id: %s, qcProtocol.folderId: %s",publishingUserId,qcProtocol.getFolderId()));
		} catch (Exception e) {
			LOGGER.error("Could not reset the folder id while publishing qcProtocol as an exception was encoutered", e);
			throw new GRDatabaseException(e);

		}

		// Reached only when folder resolution did not throw; the status change and save happen
		// last.
		qcProtocol.setStatus(Constants.GenericPublishStatus.PUBLISHED
				.getValue());
		saveOrUpdate(qcProtocol);
	}

	@Override
	public QCProtocol getQCProtocolByNameForOrganization(String qcProtocolName,
			String organizationId, Version appVersion)
			throws GREntityNotFoundException, GRDatabaseException {
		UserGroup userGroup = null;

		// With an organization id, the group's folder set scopes the name search. Without one, a
		// null organization id and a null folder set are passed.
		if (organizationId != null) {
			userGroup = userGroupDAO.getGroupById(organizationId);
			return getEntityByName(QCProtocol.class, qcProtocolName, "name",
					organizationId, "organizationId", false,
					userGroup.getFolderSet(), appVersion);
		} else {
			return getEntityByName(QCProtocol.class, qcProtocolName, "name",
					organizationId, "organizationId", false, null,
					appVersion);
		}
	}

	@Override
	public void saveQCMetric(QCMetric qcFactoryMetric)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException {
		// Persisted as-is, with no validation or metadata fill-in.
		saveOrUpdate(qcFactoryMetric);

	}

	@Override
	public boolean isQCProtocolUsed(String entityId, String organizationId)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, GRDatabaseException,
			GREntityNotFoundException {
		// The protocol's own table is checked first, with the QCProtocolMetric table name passed
		// as an extra argument. The workflow scan below runs only when this returns false.
		boolean inUse = entityInUse(ReflectionUtil.getTableName(QCProtocol.class),entityId,organizationId,ReflectionUtil.getTableName(QCProtocolMetric.class));
		if(!inUse){
			QCProtocol cv = getQCProtocolById(entityId);
			// Finds the ids of workflows that reference this protocol within the protocol's stored
			// organization, not the organizationId argument.
			Criteria crit = getCurrentSession().createCriteria(GRWorkflow.class);
			crit.add(Restrictions.eq("qcProtocol.id",entityId ));
			crit.add(Restrictions.eq("organizationId",cv.getOrganizationId() ));
			crit.setProjection( Projections.id());
			List li = crit.list();
			if(li!=null && !li.isEmpty()){
				// Each workflow is checked against the caller's organizationId, stopping at the
				// first one in use. For example, with workflows w1 unused and w2 used, the result
				// turns true at w2.
				for(Object obj : li){
					inUse = entityInUse(ReflectionUtil.getTableName(GRWorkflow.class), obj.toString(),organizationId);
					if(inUse)break;
				}
				
			}
		}	
		return inUse;
	}

	@Override
	public void markAsFactoryProvided(String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException,
			GRAuthorizationException {
		Validate.notNull(entityId,"Entity Id is Null");
		Validate.notNull(userId,"User Id is Null");
		 QCProtocol qcProtocol =  getById(QCProtocol.class,entityId);
		 User user = userDAO.getUserById(userId);
		 // Only LTAdmin users may mark a protocol as factory-provided; others get
		 // GRAuthorizationException after the entity and user have been loaded.
		 if(!userDAO.isLTAdminUser(user)){
			throw new GRAuthorizationException();
		 }
		 // Already factory-provided protocols are returned without changes, so repeated calls do
		 // not reassign ownership.
		 if(qcProtocol.isFactoryProvided()){
			 return;
		 }
		 qcProtocol.setFactoryProvided(true);
		 // Folder, creator and both organization ids move to the admin's user group. updatedBy is
		 // left unchanged.
		 qcProtocol.setFolderId(user.getUserGroup().getDefaultFolder().getId());
		 qcProtocol.setCreatedBy(user.getId());
		 qcProtocol.setOrganizationId(user.getUserGroup().getId());
		 qcProtocol.setOwnedOrganizationId(user.getUserGroup().getId());
		 saveOrUpdate(qcProtocol);
	}
	

}
