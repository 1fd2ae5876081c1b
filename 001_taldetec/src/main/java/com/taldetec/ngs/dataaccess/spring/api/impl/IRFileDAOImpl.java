package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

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
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * The Class IRFileDAOImpl used to access the IR files.
 */
@SuppressWarnings("unchecked")
public class IRFileDAOImpl<T> extends GenericDAOImpl implements IRFileDAO<T> {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The Constant log. */
	private static final Logger log = Logger.getLogger(IRFileDAOImpl.class);

	/** The user dao. */
	private UserDAO userDAO;
	
	/** The user group dao. */
	private UserGroupDAO userGroupDAO;
	
	/** The folder mapping dao. */
	private AccessControlManager<IRFile> folderMappingDAO;	
	
	/**
	 * Sets the user group dao.
	 *
	 * @param userGroupDAO the new user group dao
	 */
	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}

	/**
	 * Sets the user dao.
	 *
	 * @param userDAO the new user dao
	 */
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}
	
	/**
	 * Sets the folder mapping dao.
	 *
	 * @param folderMappingDAO the new folder mapping dao
	 */
	public void setFolderMappingDAO(AccessControlManager<IRFile> folderMappingDAO) {
		this.folderMappingDAO = folderMappingDAO;
	}

	/**
	 * A null irFile or userId makes Validate throw before any lookup. Only HibernateException is
	 * wrapped as GRDatabaseException.
	 */
	@Override
	public void saveOrUpdateIRFile(IRFile irFile, String userId) throws GRDatabaseException, GREntityNotFoundException {
		log.debug("Entering saveOrUpdateIRFile");
		
		Validate.notNull(irFile, "IRFile is Null.");
		Validate.notNull(userId, "User id is null");
		
		try {
			User user = userDAO.getUserById(userId);
				populateMetaInfo(irFile, user);
				saveOrUpdate(irFile);			
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
		
		log.debug("Entering saveOrUpdateIRFile");
	}

	/**
	 * Populate meta info for the given ir file.
	 *
	 * @param irFile the ir file
	 * @param user the user
	 * @throws GRDatabaseException the gR database exception
	 * @throws GREntityNotFoundException the gR entity not found exception
	 */
	private void populateMetaInfo(IRFile irFile, User user) throws GRDatabaseException, GREntityNotFoundException {

		// Timestamps are set only when createdOn is absent, and both get the same instant. A file
		// that already has createdOn keeps its updatedOn untouched here.
		if (null == irFile.getCreatedOn()) {
			Date date = Calendar.getInstance().getTime();
			irFile.setCreatedOn(date);
			irFile.setUpdatedOn(date);
		}
		// Folder, organization and creator fields are filled only when no folder id is set, so a
		// file that already has one keeps these fields as supplied. The default folder must be
		// non-null even for non-admins, whose folder comes from the organization.
		if (null == irFile.getFolderId()) {	//Default Folder	
			
			Validate.notNull(user.getDefaultFolder(), "Default folder is not set for the given user");
			
			//if user is not Ion Torrent Business admin app will set user owned organization id as IRFile's owned organization id. 
			//it applies to both business and community group users, for those users org id and owned org's id is same
			//For LT admin, his organization id is business group id and default is public. But IRfile's owned org id will be stored as business org
	        if (!userDAO.isLTAdminUser(user)) {
	        	// Non-admins file under their organization group's default folder, not under their
	        	// own default folder.
	        	String orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId(); //Auto share with user's organization
	        	irFile.setFolderId(orgFolderId);
	        } else {
	        	//if user is Ion Torrent Business admin. store IRFile under user's default folder
	        	irFile.setFolderId(user.getDefaultFolder().getId());
	        }
	        
	        UserGroup ug = null;
	        
	        // For admins, both organization ids point at the business group looked up by name. For
	        // others, both take the user's organization id.
	        if (userDAO.isLTAdminUser(user)) {
	        	ug = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
	        	irFile.setOrganizationId(ug.getId());
	        	irFile.setOwnedOrganizationId(ug.getId());
	        } else {
	        	irFile.setOrganizationId(user.getOrganizationId());
	        	irFile.setOwnedOrganizationId(user.getOrganizationId());
	        }
	        
			irFile.setCreatedBy(user.getId());
			irFile.setUpdatedBy(user.getId());
		}
	}

	/**
	 * Access filtering is delegated to folderMappingDAO, which receives the user id together with
	 * the filters.
	 */
	@Override
	public List<IRFile> getIRLists(Map<String, Object> params, String userId) throws GRDatabaseException, GREntityNotFoundException {
		log.debug("Entering getIRLists");
		List<IRFile> irFiles = null;
		try {
			irFiles = folderMappingDAO.getEntitiesForUser(userId, params, IRFile.class);
		} catch (HibernateException e) {
			log.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		} 	
		log.debug("Exiting getIRLists");
		return irFiles;
	}
	
	@Override
	public IRFile getIRFileById(String id) throws GRDatabaseException, GREntityNotFoundException {
		log.debug("Entering getIRFileById()");
		Validate.notNull(id, "Id is Null.");
		IRFile irFile = null ;
		try {
			irFile = getById(IRFile.class, id);			
		} catch (HibernateException e) {
			log.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		} 	
		if (irFile == null) {
			throw new GREntityNotFoundException("IRFILE", id);
		}
		log.debug("Exiting getIRFileById()");
		return irFile;
	}

	/**
	 * Only files visible to this user count, so a match with the same path and name that the user
	 * cannot see yields false.
	 */
	@Override
	public boolean exists(String filePath, String fileName, String userId) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(filePath, "filePath is null");
		Validate.notNull(fileName, "fileName is null");
		Validate.notNull(userId, "userId is null");
		List<IRFile> irFiles = null;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filePath", filePath);
		params.put("fileName", fileName);
		
		try {
			irFiles = folderMappingDAO.getEntitiesForUser(userId, params, IRFile.class);
		} catch (HibernateException e) {
			log.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		}	
		if (irFiles == null || irFiles.isEmpty()) {
			return false;
		}
		return true;
	}
	
	/**
	 * There is no user filter here. The method returns the first valid match in list order, or
	 * null when nothing matches.
	 */
	@Override
	public IRFile getValidIRFileByPathAndName(String filePath, String fileName)
			throws GRDatabaseException {
		IRFile irfile = null;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("filePath", filePath);
		params.put("fileName", fileName);
		params.put("status", (Constants.IRFileStatus.VALID.getValue()));
		List<IRFile> irFiles = getList(IRFile.class, params);
		if(irFiles != null) {
			if(!irFiles.isEmpty())
				irfile = irFiles.get(0);
		}
		return irfile;
	}

	/**
	 * Gets the file paths.
	 *
	 * @param filepath the filepath
	 * @param mediaType the media type
	 * @param userOrganizationId the user organization id
	 * @return the file paths
	 * @throws GRDatabaseException the gR database exception
	 * @throws GREntityNotFoundException the gR entity not found exception
	 */
	@Override
	public List<String> getFilePaths(String filepath, List<String> mediaType,
			String userOrganizationId) throws GRDatabaseException, GREntityNotFoundException {
		
		List<String> filepathList = new ArrayList<String>();
		Validate.notNull(filepath, "filePath is null");
		try {System.out.println("filepath in dao :"+filepath);
		System.out.println("mediaType in dao :"+mediaType.toString());
		Criteria criteria = getCurrentSession().createCriteria(IRFile.class);
		
		// All three restrictions must hold, and the projection returns each file path once.
		// mediaType must be non-null because toString is called on it above. HibernateException is
		// rethrown unwrapped here.
		Criterion criterion1 = Restrictions.eq("organizationId", userOrganizationId);
		Criterion criterion2 = Restrictions.in("mediaType", mediaType);
		Criterion criterion3 = Restrictions.eq("status",
				Constants.IRFileStatus.VALID.getValue());
		
		criteria.add(Restrictions.and(criterion1,criterion2,criterion3));
		criteria.setProjection(Projections.distinct(Projections.property("filePath")));		
		filepathList.addAll(criteria.list());
	} catch(org.hibernate.HibernateException e ) {
		throw e;
	}
			return filepathList;
	}
}
