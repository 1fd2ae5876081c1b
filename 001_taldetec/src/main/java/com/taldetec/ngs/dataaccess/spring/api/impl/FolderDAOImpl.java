package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;

/**
 * The Class FolderDAOImpl used to access folders.
 */
@SuppressWarnings("unchecked")
public class FolderDAOImpl extends GenericDAOImpl implements FolderDAO {
	private static final long serialVersionUID = 1L;
		
	private UserDAO userDAO;

	private UserGroupDAO userGroupDAO;
	
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}
	
	/**
	 * Hibernate failures become GRDatabaseException, and a null lookup result becomes
	 * GREntityNotFoundException, so callers never receive null from this method.
	 */
	@Override
	public Folder getFolderByName(String folderName) throws GRDatabaseException, GREntityNotFoundException {
		Folder folder = null;
		
		try {
			folder = getEntityByName(Folder.class, folderName, "folderName");
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
		if (folder==null) {
			throw new GREntityNotFoundException("Folder", folderName);
		}
		return folder;
	}

	/**
	 * This method adds no null check, so a user without a default folder yields null rather than
	 * GREntityNotFoundException.
	 */
	@Override
	public Folder getDefaultFolderForUser(User user) throws GRDatabaseException, GREntityNotFoundException {
		Folder folder = user.getDefaultFolder();
		return folder;
	}
	
	@Override
	public Folder getDefaultFolderForUser(String userName) throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException {
		User user = userDAO.getUser(userName);
		return getDefaultFolderForUser(user);
	}
	
	@Override
	public Folder getDefaultFolderForGroup(UserGroup userGroup) throws GRDatabaseException {				
		return userGroup.getDefaultFolder();
	}

	@Override
	public Folder getDefaultFolderForGroup(String userGroupName) throws GRDatabaseException, GREntityNotFoundException {
		return userGroupDAO.getUserGroup(userGroupName).getDefaultFolder();
	}

	/**
	 * Both sides of the user-folder link are set so the in-memory sets agree. Each user is updated
	 * before the folder, and an empty user set still updates the folder.
	 */
	@Override
	public void shareMyFolder(Folder folder, Set<User> users) throws GRDatabaseException, GRUniqueConstraintViolationException {
		folder.getUserSet().addAll(users);
		for (User user : users) {
			user.getFolderSet().add(folder);
			userDAO.update(user);
		}
		update(folder);
	}
	@Override
	public void changeDefaultFolderForUser(User user, Folder folder) throws GRDatabaseException, GRUniqueConstraintViolationException {
		user.setDefaultFolder(folder);
		userDAO.update(user);
	}

	/**
	 * The result combines the default folder, ancestor group folders, administered group folders
	 * and shared folders. The HashSet removes duplicates across these sources. A missing default
	 * folder fails before anything else is gathered.
	 */
	@Override
	public Set<Folder> getAccessibleFoldersForUser(User user) throws GRDatabaseException, GREntityNotFoundException {		
		Set<Folder> folderSet = new HashSet<Folder>();
		Folder defaultFolder = user.getDefaultFolder();
		if (null == defaultFolder) {
			throw new GRDatabaseException("Default folder for this user is not set. User must have a default folder either of his own or pointing to group's folder"); 
		}
		folderSet.add(defaultFolder); // Uses first Level
		
		UserGroup userGroup = user.getUserGroup();
		getHigherHierarchyFolders(userGroup, folderSet, user); // Fetch all the higher hierarchy folders when this user was part of group
		
		// Admins skip the administered-group walk, but they receive every folder in their own set,
		// including collaboration shared ones.
		boolean isLTAdmin = userDAO.isLTAdminUser(user);
		if(!isLTAdmin) {
			getAdministeredGroupFolders(user, folderSet); //get all the folders under the administrative groups
		}
		//Get shared folders
		getSharedFolders(user, folderSet, isLTAdmin);
		
		return folderSet;
	}
	
	/**
	 * Unlike getAccessibleFoldersForUser, no default folder is required here. From the user's own
	 * set, only collaboration shared folders are added.
	 */
	@Override
	public Set<Folder> getCollabspaceAccessibleFoldersForUser(User user, String collabSpaceId) throws GRDatabaseException, GREntityNotFoundException {		
		Set<Folder> folderSet = new HashSet<Folder>();
		
		UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId);
		//group + organizations
		getCollaborationHigherHierarchyFolders(collabSpace, folderSet, user); // Fetch all the higher hierarchy folders when this user was part of group
		Set<Folder> userFolders = user.getFolderSet();
		if (userFolders != null && !userFolders.isEmpty()) {
			for (Folder folder :userFolders) {
				if (folder.isColaborationSharedFolder()) {
					folderSet.add(folder);
				}
			}
		}
		return folderSet;
	}
	
	/**
	 * Gets the collaboration higher hierarchy folders.
	 *
	 * @param userGroup the user group
	 * @param folderSet the folder set
	 * @param user the user
	 * @throws GRDatabaseException the gR database exception
	 * @throws GREntityNotFoundException the gR entity not found exception
	 */
	private void getCollaborationHigherHierarchyFolders(UserGroup userGroup, Set<Folder> folderSet,User user) 
		throws GRDatabaseException, GREntityNotFoundException {
		
		UserGroup parentGroup = null;
		if (userGroup!=null) {
			Folder defaultFolder = null;
			// Organization groups add no default folder and no shared folders on this path, but
			// the climb still continues through them to their parents.
			if (!userGroup.getIsOrganization()) {
				defaultFolder = userGroup.getDefaultFolder();
			}
			
			if (null != defaultFolder) {
				folderSet.add(defaultFolder);
			}
			
			Set<Folder> sharedSet = null;
			//business group folders only for LT admins; other non-organization groups' shared folders for everyone
			if (userGroup.getGroupName().equals("TaldeTec Ion Torrent Business") && userDAO.isLTAdminUser(user)) {
				sharedSet = userGroup.getFolderSet();
			} else if (!userGroup.getGroupName().equals("TaldeTec Ion Torrent Business") && !userGroup.getIsOrganization() ) {
				sharedSet = userGroup.getFolderSet();
			}
			if (null != sharedSet && sharedSet.size()>0) {
				folderSet.addAll(sharedSet);
			}
			// Recursion ends only when getParentGroup returns null or throws
			// GREntityNotFoundException.
			try {
				parentGroup = userGroupDAO.getParentGroup(userGroup);
			} catch (GREntityNotFoundException e) {
				parentGroup= null;
				//No parent group; stop climbing the hierarchy
			}
			if (null != parentGroup) {
				getCollaborationHigherHierarchyFolders(parentGroup, folderSet,user);
			} 
		}
	}

	/**
	 * Gets the shared folders.
	 *
	 * @param user the user
	 * @param folderSet the folder set
	 * @param isLTAdmin whether the user is an LT admin
	 */
	private void getSharedFolders(User user, Set<Folder> folderSet, boolean isLTAdmin) {
		Set<Folder> folders = user.getFolderSet();		
		if (folders!=null && !folders.isEmpty()) {
			for (Folder folder : folders) {
				if (!isLTAdmin) {
					if (!folder.isColaborationSharedFolder()) {
						folderSet.add(folder); //User has accessibility to Read this folder for his private shares 
					}
				} else {
					folderSet.add(folder); //User has accessibility to Read this folder
				}
			}
		}
	}

	/**
	 * Gets the administered group folders.
	 *
	 * @param user the user
	 * @param folderSet the folder set
	 * @throws GRDatabaseException the gR database exception
	 */
	private void getAdministeredGroupFolders(User user, Set<Folder> folderSet) throws GRDatabaseException {
		Set<UserGroup> groupSet = userGroupDAO.getAdministeredGroups(user);
		if (groupSet != null) {
			for (UserGroup group : groupSet) { //For each given group, drill down and find other groups downs the hierarchy
				getLowerHierarchyFolders(group, folderSet);
			}
		}
	}	

	/**
	 * This walks downward through the group's shared folders, its default folder and every
	 * member's default folder. It then recurses only into child groups whose type is null, so
	 * typed children and all their descendants are skipped. A member with no default folder adds
	 * nothing to folderSet.
	 */
	@Override
	public void getLowerHierarchyFolders(UserGroup group, Set<Folder> folderSet) {
		Set<Folder> sharedSet = group.getFolderSet();
		if (null != sharedSet && sharedSet.size()>0) {
			folderSet.addAll(sharedSet); // User can read this folder
		}
		Folder defaFolder = group.getDefaultFolder();
		if (null != defaFolder) {
			folderSet.add(defaFolder); // User can read this folder
		}
		Set<User> users = group.getUserSet();
		if (users!=null) {
			for (User user : users) {
				Folder userDefaultFolder = user.getDefaultFolder();
				if (null != userDefaultFolder) {
					folderSet.add(userDefaultFolder); // User can read default folders for all the users in this group
				}
			}
		}
		Set<UserGroup> childGroups = group.getChildGroups();
		if (childGroups != null) {
			for (UserGroup childGroup : childGroups) { //For each sub group, drill down and find other groups downs the hierarchy
				String type = childGroup.getType();
				if (type == null){
					getLowerHierarchyFolders(childGroup, folderSet);
				}
			}
		}
	}

	/**
	 * This is the same upward climb as the collaboration variant, except that organization groups
	 * contribute their default and shared folders here.
	 */
	private void getHigherHierarchyFolders(UserGroup userGroup, Set<Folder> folderSet, User user) 
			throws GRDatabaseException, GREntityNotFoundException {
		
		UserGroup parentGroup = null;
		if (userGroup!=null) {
			Folder defaultFolder = userGroup.getDefaultFolder();			
			if (null != defaultFolder) {
				folderSet.add(defaultFolder);
			}
			Set<Folder> sharedSet = null;
			//business group folders only for LT admins; other groups' shared folders for everyone
			if (userGroup.getGroupName().equals("TaldeTec Ion Torrent Business") && userDAO.isLTAdminUser(user)) {
				sharedSet = userGroup.getFolderSet();
			} else if (!userGroup.getGroupName().equals("TaldeTec Ion Torrent Business")) {
				sharedSet = userGroup.getFolderSet();
			}
			if (null != sharedSet && sharedSet.size()>0) {
				folderSet.addAll(sharedSet);
			}
			try {
				parentGroup = userGroupDAO.getParentGroup(userGroup);
			} catch (GREntityNotFoundException e) {
				parentGroup= null;
				//No parent group; stop climbing the hierarchy
			}
			if (null != parentGroup) {
				getHigherHierarchyFolders(parentGroup, folderSet, user);
			} 
		}
	}

	/**
	 * The link is set on both sides before anything is saved. The folder goes through saveOrUpdate
	 * first, then the user is updated.
	 */
	@Override
	public void shareMyFolderWithUser(String folderId, String userName)
			throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException, GRAuthenticationException {
		User user = userDAO.getUser(userName);
		Folder folder = getFolder(folderId);
		user.getFolderSet().add(folder);
		folder.getUserSet().add(user);
		saveOrUpdate(folder);
		userDAO.update(user);
	}
	
	@Override
	public Folder getFolder(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(Folder.class, id);
	}

	/**
	 * Group ids are read directly from the MG_USERGROUPFOLDER table with a native query. DISTINCT
	 * avoids loading the same group twice. Each id then costs one getById call, and no rows gives
	 * an empty set.
	 */
	@Override
	public Set<UserGroup> getUserGroupsAssociateWithFolder(String folderId) throws GRDatabaseException, GREntityNotFoundException {
		Set<UserGroup> userGroups = new HashSet<UserGroup>();
		String sqlQuery = "SELECT DISTINCT USERGROUPID FROM MG_USERGROUPFOLDER WHERE FOLDERID = :folderId";
		SQLQuery query = getCurrentSession().createSQLQuery(sqlQuery);
		query.setString("folderId", folderId);
		
		List<String> listCounter = query.list();
		
		if ( listCounter!=null && !listCounter.isEmpty()) {
				
			for (String userGroupId : listCounter) {
				UserGroup userGroup = userGroupDAO.getById(UserGroup.class, userGroupId);
				userGroups.add(userGroup);
			}
		}
		return userGroups;
	}	
}
