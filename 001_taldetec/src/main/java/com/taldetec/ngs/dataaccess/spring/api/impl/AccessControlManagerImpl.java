/*
 * Restricts entity reads, counts and name lookups to the folders a user or user group can reach,
 * and creates or removes shared folders. Read paths first gather folder ids into a set, either
 * from FolderDAO for a user (optionally limited to one collaboration space) or from a group's
 * default folder, folder set and lower-hierarchy folders. They then add a Hibernate "folderId in"
 * restriction to the inherited getList/getCount calls, or bind the ids into an HQL string. Share
 * paths create a new folder in the sharing user's organization and attach it to users and groups
 * chosen from the previous folder's ownership. They save those entities and then register the
 * folder in the FolderAccessMap cache. All collaborators arrive through setters and must be set
 * before any public method runs.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

/**
 * T is the entity type being filtered; every such type needs a folderId property, because each
 * query restricts on it. The class extends GenericDAOImpl to reuse its getList, getCount and
 * getEntityByNameForFolders query helpers.
 */
public class AccessControlManagerImpl<T extends BaseEntity> extends
		GenericDAOImpl implements AccessControlManager<T> {

	private static final long serialVersionUID = 1L;

	private UserDAO userDAO;

	private UserGroupDAO userGroupDAO;

	private FolderDAO folderDAO;

	/**
	 * Cache of which users can see which folder; only the two share methods write to it, after all
	 * saves are done.
	 */
	private FolderAccessMap folderAccessMap;

	/**
	 * Used only to supply the latest active version when a name lookup is given a null appVersion.
	 */
	private VersionDAO versionDAO;

	/**
	 * Setter injection: each setter just stores the collaborator, and the methods below
	 * dereference these fields without null checks.
	 */
	public void setVersionDAO(VersionDAO versionDAO) {
		this.versionDAO = versionDAO;
	}

	public void setFolderAccessMap(FolderAccessMap folderAccessMap) {
		this.folderAccessMap = folderAccessMap;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}

	public void setFolderDAO(FolderDAO folderDAO) {
		this.folderDAO = folderDAO;
	}

	@Override
	public List<T> getEntitiesForUser(String userId, Class<T> t)
			throws GRDatabaseException, GREntityNotFoundException {

		// here we assume that each userId will be mapped to one User
		Set<String> folderIds = new HashSet<String>();
		// No collaboration space is passed, so every folder the user can access counts.
		getFolderIdsForUser(userId, t, folderIds);
		// Null params makes getEntitiesByFolder query with an empty parameter map, so only the
		// folder restriction applies.
		return getEntitiesByFolder(folderIds, t, null);

	}

	@Override
	public List<T> getEntitiesForUser(String userId, Map<String, Object> params,
			Class<T> t, String... collabSpaceId) throws GRDatabaseException,
			GREntityNotFoundException {

		// here we assume that each userId will be mapped to one User
		Set<String> folderIds = new HashSet<String>();
		// A null or empty varargs array means all accessible folders; otherwise only the first
		// element is used, inside getFolderIdsForUser.
		if (null != collabSpaceId && collabSpaceId.length > 0) {
			getFolderIdsForUser(userId, t, folderIds, collabSpaceId);
		} else {
			getFolderIdsForUser(userId, t, folderIds);
		}
		return getEntitiesByFolder(folderIds, t, params);

	}

	/**
	 * Returns an empty list without querying when the user has no folder ids, so an "in" clause
	 * over an empty set is never built.
	 */
	private List<T> getEntitiesByFolder(Set<String> folderIds, Class<T> t,
			Map<String, Object> params) {

		List<T> objectList = new ArrayList<T>();
		if (folderIds.size() >= 1) {
			// The ids travel as a single "folderId in (...)" criterion; a duplicate id cannot
			// occur because the ids were collected in a set.
			Criterion cr = Restrictions.in("folderId", folderIds);

			// if params is not provided then by default return all entities
			// (according to criterion)
			if (null != params) {
				// Caller params are passed to getList as given, together with the folder
				// criterion.
				objectList.addAll(this.getList(t, params, cr));
			} else {
				// A fresh empty map stands in for null params, so getList always receives a map.
				objectList.addAll(this.getList(t, new HashMap<String, Object>(),
						cr));
			}
		}
		return objectList;

	}

	/**
	 * A null collaborationId means all accessible folders. With no accessible folder, returns an
	 * empty list without running a query. The caller's criteria are copied into a new list, so the
	 * passed array is left unchanged, and the folder restriction is appended to them.
	 */
	@Override
	public List<T> getEntitiesForUser(String userId,
			Map<String, Object> params, Class<T> t, Criterion[] criterions,
			String collaborationId) throws GRDatabaseException,
			GREntityNotFoundException {

		// here we assume that each userId will be mapped to one User
		Set<String> folderIds = new HashSet<String>();
		if (null != collaborationId) {
			getFolderIdsForUser(userId, t, folderIds, collaborationId);
		} else {
			getFolderIdsForUser(userId, t, folderIds);
		}
		if (folderIds.isEmpty()) {
			return new ArrayList<T>();
		}
		List<Criterion> crLI = null;
		Criterion[] criterions2 = null;
		// The caller's array is wrapped in a new ArrayList so the folder restriction can be added
		// without writing into the caller's array.
		if (null != criterions && criterions.length > 0) {
			crLI = new ArrayList<Criterion>(Arrays.asList(criterions));
			if (null != folderIds && !folderIds.isEmpty()) {
				Criterion cr = Restrictions.in("folderId", folderIds);
				crLI.add(cr);
			}
		} else {
			crLI = new ArrayList<Criterion>();
			if (null != folderIds && !folderIds.isEmpty()) {
				Criterion cr = Restrictions.in("folderId", folderIds);
				crLI.add(cr);
			}
		}

		// Here folderIds is non-empty, so both branches added the folder restriction and crLI
		// holds at least one element. Example: two caller criteria a and b give criterions2 = [a,
		// b, folderId in ids], with the folder restriction last.
		if (null != crLI && !crLI.isEmpty()) {
			criterions2 = new Criterion[crLI.size()];
			criterions2 = crLI.toArray(criterions2);
		}
		return getEntitiesByFolder(t, params, criterions2);
	}

	/**
	 * Unlike the set-based overload, this one adds no folder restriction of its own and always
	 * queries; the folder criterion must already be inside criterions.
	 */
	private List<T> getEntitiesByFolder(Class<T> t,
			Map<String, Object> params, Criterion[] criterions) {

		List<T> objectList = new ArrayList<T>();

		// if params is not provided then by default return all entities
		if (null != params) {
			// Non-null params go to getList unchanged, next to the full criteria array.
			objectList.addAll(this.getList(t, params, criterions));
		} else {
			objectList.addAll(this.getList(t, new HashMap<String, Object>(),
					criterions));
		}

		return objectList;

	}

	/**
	 * Fills the caller's set rather than returning one, so the ids are deduplicated and the caller
	 * owns the result. The t argument does not affect which folders are chosen.
	 */
	private void getFolderIdsForUser(String userId, Class<T> t,
			Set<String> folderIds, String... collabSpaceId)
			throws GRDatabaseException, GREntityNotFoundException {
		User user = userDAO.getUserById(userId);
		Set<Folder> folderSet = null;
		// getting accessible folders, limited to the collab space if one is
		// given
		if (null != collabSpaceId && collabSpaceId.length > 0) {
			// Only collabSpaceId[0] is read; any further elements are ignored.
			folderSet = folderDAO.getCollabspaceAccessibleFoldersForUser(user,
					collabSpaceId[0]);
		} else {
			folderSet = folderDAO.getAccessibleFoldersForUser(user);
		}

		// Null entries in the DAO's folder set are skipped, so no null id ever enters folderIds.
		for (Folder f : folderSet) {
			if (null == f) {
				continue;
			}
			folderIds.add(f.getId());
		}
	}

	/**
	 * Uses the group's default folder plus its directly assigned folders only; the Criterion
	 * overload below also adds lower-hierarchy folders.
	 */
	@Override
	public List<T> getEntitiesForUserGroup(String groupId, Class<T> t)
			throws GRDatabaseException, GREntityNotFoundException {

		Set<String> folderIds = new HashSet<String>();

		// get the group accessible folders
		UserGroup group = userGroupDAO.getGroupById(groupId);
		// all users in this group will have access to this folders
		folderIds.add(group.getDefaultFolder().getId());
		Set<Folder> folderSet = group.getFolderSet();
		for (Folder f : folderSet) {
			folderIds.add(f.getId());
		}

		return getEntitiesByFolder(folderIds, t, null);

	}

	/**
	 * Creates a new folder in the sharing user's organization and returns its id; the previous
	 * folder is only read. Who receives the new folder depends on how the previous folder is
	 * owned. An owning group takes precedence, then a single owning user, and otherwise the groups
	 * the previous folder is shared with. In each case the owners up the sharing user's group
	 * hierarchy are added as well.
	 */
	@Override
	public String shareEntityWithUser(String prevFolderId, String folderName,
			User sharingUser, Set<User> usersToShareWith,
			boolean... forColabspace) throws GRDatabaseException,
			GREntityNotFoundException, GRUniqueConstraintViolationException {

		String newFolderId = null;

		boolean isCobspaceOrg = false;

		// Passed to identify collab space shared folder
		// If this parameter is specified then a seprate field is set in folder
		// to show that it is a collab space share folder
		if (null != forColabspace && forColabspace.length > 0) {
			// Only the first flag is read; with no flag the folder is marked as not a
			// collaboration-space share.
			isCobspaceOrg = forColabspace[0];
		}

		// Reload the sharing user so that DAO methods work on an attached
		// object (within session)
		sharingUser = userDAO.getUserById(sharingUser.getId());

		// Reload the users to share with as attached objects
		List<String> ids = new ArrayList<String>();

		// The ids of the passed users are collected so they can be reloaded as attached objects; a
		// null or empty set yields an empty id list.
		if (null != usersToShareWith && !usersToShareWith.isEmpty()) {
			for (User user : usersToShareWith) {
				ids.add(user.getId());
			}
		}
		usersToShareWith = userDAO.getUsersByIds(ids);

		Set<User> usersWithPermissions = new HashSet<User>();

		// Modify entity access
		Folder prevFolder = folderDAO.getFolder(prevFolderId);

		User currentOwner = null;
		UserGroup currentOwnerGroup;
		// A not-found result means the folder has no owning group, so the method falls through to
		// the user-owner lookup instead of failing.
		try {
			currentOwnerGroup = userGroupDAO.getUserGroupByFolder(prevFolder);

		} catch (GREntityNotFoundException e) {
			currentOwnerGroup = null;
		}

		// The user owner is looked up only when no owning group was found, so group ownership
		// always wins.
		if (null == currentOwnerGroup) {
			try {
				currentOwner = userDAO.getUserByFolder(prevFolder);
			} catch (GREntityNotFoundException e) {
				currentOwner = null;
			}
		}

		// owners of the sharing user's group and all its parent groups
		Set<User> owners = new HashSet<User>();
		// Collects the owners of the sharing user's group and of each parent group up to the
		// organization.
		getAllOwnersInHierarchy(owners, sharingUser.getUserGroup());

		UserGroup org = userDAO.getUserOrganization(sharingUser);
		
		// The new folder is created with the id of the sharing user's organization.
		Folder newFolder = new Folder(folderName, org.getId());
		
		newFolder.setColaborationSharedFolder(isCobspaceOrg);
		
		// The folder is saved before any user or group set references it and before its id is read
		// for the return value.
		this.folderDAO.saveOrUpdate(newFolder);
		newFolderId = newFolder.getId();
		// User-owned folder: the owner, the previous folder's direct users, the hierarchy owners
		// and the recipients all gain the new folder.
		if (null != currentOwner) {
			usersWithPermissions.add(currentOwner);
			usersWithPermissions.addAll(prevFolder.getUserSet());
			usersWithPermissions.addAll(owners);
			usersWithPermissions.addAll(usersToShareWith);
		} else if (null != currentOwnerGroup) {

			// Group-owned folder: the group itself also gets the new folder, and every user in its
			// hierarchy plus its direct members gain access.
			currentOwnerGroup.getFolderSet().add(newFolder);
			usersWithPermissions.addAll(owners);
			usersWithPermissions.addAll(usersToShareWith);
			usersWithPermissions.addAll(userGroupDAO
					.getAllUsersInHierarchyById(currentOwnerGroup.getId()));
			usersWithPermissions.addAll(currentOwnerGroup.getUserSet());
			userGroupDAO.saveOrUpdate(currentOwnerGroup);

		} else {

			// assign the new folder to all the groups with whom the previous
			// folder has been shared with
			Set<UserGroup> groupSet = prevFolder.getGroupSet();
			// Each group that could see the previous folder receives the new one, so group-level
			// access carries over to the copy.
			if (null != groupSet && groupSet.size() > 0) {
				for (UserGroup ug : groupSet) {
					Set<Folder> currentFolderSet = ug.getFolderSet();
					currentFolderSet.add(newFolder);
					ug.setFolderSet(currentFolderSet);
					userGroupDAO.saveOrUpdate(ug);
				}
			}
			usersWithPermissions.addAll(usersToShareWith);
			usersWithPermissions.addAll(prevFolder.getUserSet());
			usersWithPermissions.addAll(owners);
		}

		// usersWithPermissions is a set, so a user reached through several sources is updated and
		// saved once.
		for (User u : usersWithPermissions) {

			Set<Folder> originalFolders = u.getFolderSet();
			originalFolders.add(newFolder);
			u.setFolderSet(originalFolders);
			// Save the set
			userDAO.saveOrUpdate(u);

		}

		// The cache is updated last, after every user and group save has been issued.
		folderAccessMap.addToCachedSet(newFolder, usersWithPermissions);

		return newFolderId; // new folderId is returned

	}

	/**
	 * Recursive function to get owners hierarchically
	 * 
	 * @param owners
	 * @param userGroup
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */

	private void getAllOwnersInHierarchy(Set<User> owners, UserGroup userGroup)
			throws GRDatabaseException, GREntityNotFoundException {

		// Recursion: owners of this group are added, then the walk moves to the parent. Example:
		// group G with parent P, where P is an organization, adds G's owners and then P's owners,
		// and stops at P.
		Set<User> currentOwners = userGroup.getOwners();

		if (null != currentOwners && currentOwners.size() > 0) {
			owners.addAll(currentOwners);
		}

		// An organization is the top of the walk, so its parent is never visited.
		boolean isOrganization = userGroup.getIsOrganization();
		if (isOrganization) {
			return;
		}

		String parentID = userGroup.getParentId();
		UserGroup parent = null;
		// A group with no parent id also ends the walk, even when it is not an organization.
		if (null != parentID) {
			parent = userGroupDAO.getGroupById(parentID);
			getAllOwnersInHierarchy(owners, parent);
		}

	}

	/**
	 * Returns true when the entity's folderId equals the id of any folder the user can access; the
	 * loop checks every folder and does not stop at a match.
	 */
	@Override
	public boolean hasAccess(Class<T> classType, String userId, String entityId)
			throws GRDatabaseException, GREntityNotFoundException {
		boolean hasAccess = false;

		// Retrieve the shared folder ids
		User user = userDAO.getUserById(userId);
		// userDAO is used through its GenericDAO type to load an entity of any classType by id.
		GenericDAO genricDAO = userDAO;
		Set<Folder> folderSet = folderDAO.getAccessibleFoldersForUser(user);
		BaseEntity baseEntity = genricDAO.getById(classType, entityId);

		for (Folder f : folderSet) {
			// Equality is called on the folder id, so an entity whose folderId is null never
			// matches.
			if (f.getId().equals(baseEntity.getFolderId())) {
				hasAccess = true;
			}
		}

		return hasAccess;
	}

	/**
	 * Same check as hasAccess, but only folders accessible within the given collaboration space
	 * count.
	 */
	@Override
	public boolean hasCollabEntityAccess(Class<T> classType, String userId,
			String entityId, String collabSpaceId) throws GRDatabaseException,
			GREntityNotFoundException {
		boolean hasAccess = false;

		// Retrieve the shared folder ids
		User user = userDAO.getUserById(userId);
		GenericDAO genricDAO = userDAO;
		Set<Folder> folderSet = folderDAO
				.getCollabspaceAccessibleFoldersForUser(user, collabSpaceId);
		BaseEntity baseEntity = genricDAO.getById(classType, entityId);

		for (Folder f : folderSet) {
			if (f.getId().equals(baseEntity.getFolderId())) {
				hasAccess = true;
			}
		}

		return hasAccess;
	}

	/**
	 * The group's folders include lower-hierarchy folders, and the caller's criteria are extended
	 * with the folder restriction.
	 */
	@Override
	public List<T> getEntitiesForUserGroup(String groupId, Class<T> t,
			Criterion... criterion) throws GRDatabaseException,
			GREntityNotFoundException {
		Set<String> folderIds = new HashSet<String>();

		// get the group accessible folders
		UserGroup group = userGroupDAO.getGroupById(groupId);

		// add the group's default folder, all folders to which this user group
		// has access, along with their children folders
		getUserGroupHierarchyFolders(group, folderIds);

		return getEntitiesByFolderCriteria(folderIds, t, criterion);
	}

	/**
	 * Merges three sources into folderIds: the default folder, the group's own folder set, and the
	 * folders FolderDAO reports below the group. The third source is written into a fresh set by
	 * getLowerHierarchyFolders.
	 */
	private void getUserGroupHierarchyFolders(UserGroup group,
			Set<String> folderIds) {
		// all users in this group will have access to this folder
		folderIds.add(group.getDefaultFolder().getId());
		Set<Folder> folderSet = group.getFolderSet();
		for (Folder f : folderSet) {
			folderIds.add(f.getId());
		}

		folderSet = new HashSet<Folder>();
		this.folderDAO.getLowerHierarchyFolders(group, folderSet);
		for (Folder f : folderSet) {
			folderIds.add(f.getId());
		}
	}

	/**
	 * Count counterpart of the Criterion overload of getEntitiesForUserGroup, using the same
	 * folder collection.
	 */
	@Override
	public int getEntitiesCountForUserGroup(String groupId, Class<T> t,
			Criterion[] criterion) throws GRDatabaseException,
			GREntityNotFoundException {
		Set<String> folderIds = new HashSet<String>();

		// get the group accessible folders
		UserGroup group = userGroupDAO.getGroupById(groupId);

		// add the group's default folder, all folders to which this user group
		// has access, along with their children folders
		getUserGroupHierarchyFolders(group, folderIds);

		return this.getEntitiesCountByFolderCriteria(folderIds, t, criterion);
	}

	/**
	 * Returns an empty list without querying when there are no folder ids. Otherwise Arrays.copyOf
	 * makes a new array one element longer, so the caller's array is left unchanged. Example: [a,
	 * b] becomes [a, b, folderId in ids].
	 */
	private List<T> getEntitiesByFolderCriteria(Set<String> folderIds,
			Class<T> t, Criterion... criterion) {
		List<T> objectList = new ArrayList<T>();
		if (folderIds.size() >= 1) {
			Criterion cr = Restrictions.in("folderId", folderIds);
			if (criterion != null && criterion.length != 0) {
				criterion = Arrays.copyOf(criterion, criterion.length + 1);
				criterion[criterion.length - 1] = cr;
			} else {
				criterion = new Criterion[1];
				criterion[0] = cr;
			}
			objectList.addAll(this.getList(t, new HashMap<String, Object>(),
					criterion));

		}

		return objectList;
	}

	/**
	 * Same array extension as getEntitiesByFolderCriteria; returns 0 without querying when there
	 * are no folder ids.
	 */
	private int getEntitiesCountByFolderCriteria(Set<String> folderIds,
			Class<T> t, Criterion[] criterion) throws GRDatabaseException {
		int count = 0;
		if (folderIds.size() >= 1) {
			Criterion cr = Restrictions.in("folderId", folderIds);
			if (criterion != null && criterion.length != 0) {
				criterion = Arrays.copyOf(criterion, criterion.length + 1);
				criterion[criterion.length - 1] = cr;
			} else {
				criterion = new Criterion[1];
				criterion[0] = cr;
			}
			count = this.getCount(t, new HashMap<String, Object>(), criterion);

		}

		return count;
	}

	/**
	 * Counts over all of the user's accessible folders, with no collaboration-space limit.
	 */
	@Override
	public int getEntityCountForUser(String userId,
			Map<String, Object> params, Class<T> t) throws GRDatabaseException,
			GREntityNotFoundException {
		// here we assume that each userId will be mapped to one User
		Set<String> folderIds = new HashSet<String>();
		getFolderIdsForUser(userId, t, folderIds);
		return getEntityCountByFolder(folderIds, t, params);

	}

	/**
	 * Returns 0 without querying when the user has no folders; a null params is replaced by an
	 * empty map, as in the list variant.
	 */
	private int getEntityCountByFolder(Set<String> folderIds, Class<T> t,
			Map<String, Object> params) throws GRDatabaseException {

		int count = 0;
		if (folderIds.size() >= 1) {
			Criterion cr = Restrictions.in("folderId", folderIds);

			// if params is not provided then by default count all entities
			// (according to criterion)
			if (null != params) {
				count = this.getCount(t, params, cr);
			} else {
				count = this.getCount(t, new HashMap<String, Object>(), cr);
			}
		}
		return count;
	}

	@Override
	public int getEntityCountForUser(String userId,
			Map<String, Object> params, Class<T> t, Criterion[] criterions,
			String collaborationId) throws GRDatabaseException,
			GREntityNotFoundException {

		// here we assume that each userId will be mapped to one User
		Set<String> folderIds = new HashSet<String>();
		if (null != collaborationId) {
			getFolderIdsForUser(userId, t, folderIds, collaborationId);
		} else {
			getFolderIdsForUser(userId, t, folderIds);
		}
		// With no accessible folder there is nothing to count, as in the overload without criteria.
		if (folderIds.isEmpty()) {
			return 0;
		}
		List<Criterion> crLI = null;
		Criterion[] criterions2 = null;

		// Builds the same criteria list as the list overload: caller criteria first, then the
		// folder restriction.
		if (null != criterions && criterions.length > 0) {
			crLI = new ArrayList<Criterion>(Arrays.asList(criterions));
			if (null != folderIds && !folderIds.isEmpty()) {
				Criterion cr = Restrictions.in("folderId", folderIds);
				crLI.add(cr);
			}
		} else {
			crLI = new ArrayList<Criterion>();
			if (null != folderIds && !folderIds.isEmpty()) {
				Criterion cr = Restrictions.in("folderId", folderIds);
				crLI.add(cr);
			}
		}

		if (null != crLI && !crLI.isEmpty()) {
			criterions2 = new Criterion[crLI.size()];
			criterions2 = crLI.toArray(criterions2);
		}
		// criterions2 is non-null here because the folder restriction was always added.
		return getEntityCountByFolder(t, params, criterions2);
	}

	/**
	 * Unlike the list variant, params is passed to getCount as given, with no empty-map
	 * substitution.
	 */
	private int getEntityCountByFolder(Class<T> t,
			Map<String, Object> params, Criterion[] criterions)
			throws GRDatabaseException {

		int count = 0;

		// without criteria, count all entities that match params
		if (null != criterions && criterions.length > 0) {
			count = this.getCount(t, params, criterions);
		} else {
			count = this.getCount(t, params);
		}

		return count;
	}

	/**
	 * Returns null when the user has no accessible folders, and throws GREntityNotFoundException
	 * when folders exist but nothing matches. The HQL entity name is the class's simple name and
	 * colName is inserted into the text, while name and folderIds are bound as parameters.
	 */
	@Override
	public T getEntityByName(String userId, String colName, String name,
			Class<T> t) throws GRDatabaseException, GREntityNotFoundException {

		// All folder Ids
		Set<String> folderIds = new HashSet<String>();
		getFolderIdsForUser(userId, t, folderIds);

		if (!folderIds.isEmpty()) {
			String query = String.format(
					"FROM %s WHERE %s = :name AND folderId IN (:folderIds)",
					t.getSimpleName(), colName);

			T data = (T) getEntityByNameForFolders(query, name, folderIds, t);

			if (data == null) {
				throw new GREntityNotFoundException();
			}
			return data;
		}
		return null;

	}

	@Override
	public T getEntityByName(String userId, String colName, String name,
			Class<T> t, Version appVersion) throws GRDatabaseException,
			GREntityNotFoundException {

		// All folder Ids
		Set<String> folderIds = new HashSet<String>();
		getFolderIdsForUser(userId, t, folderIds);

		// A null appVersion is replaced by the latest active version, so the query's appVersion.id
		// parameter always has a version to bind.
		if (null == appVersion) {
			appVersion = versionDAO.getLatestActiveVersion();
		}

		if (!folderIds.isEmpty()) {
			String query = String
					.format("FROM %s WHERE %s = :name AND folderId IN (:folderIds) AND appVersion.id = :appVersionId",
							t.getSimpleName(), colName);

			T data = (T) getEntityByNameForFolders(query, name, folderIds, t,
					appVersion);

			if (data == null) {
				throw new GREntityNotFoundException();
			}
			return data;
		}
		return null;

	}

	@Override
	public T getEntityByName(String userId, String colName, String name,
			Class<T> t, Version appVersion, boolean isFactoryProvided)
			throws GRDatabaseException, GREntityNotFoundException {

		// All folder Ids
		Set<String> folderIds = new HashSet<String>();
		getFolderIdsForUser(userId, t, folderIds);

		if (null == appVersion) {
			appVersion = versionDAO.getLatestActiveVersion();
		}

		if (!folderIds.isEmpty()) {
			String query = String
					.format("FROM %s WHERE %s = :name AND folderId IN (:folderIds) AND appVersion.id = :appVersionId",
							t.getSimpleName(), colName);

			// Appends the factory-provided clause chosen by entity type; see
			// getFactoryProvidedCheckString.
			query += getFactoryProvidedCheckString(t, isFactoryProvided);

			T data = (T) getEntityByNameForFolders(query, name, folderIds, t,
					appVersion);

			if (data == null) {
				throw new GREntityNotFoundException();
			}
			return data;
		}
		return null;

	}

	@Override
	public T getEntityByName(String userId, String colName, String name,
			Class<T> t, Version appVersion, boolean isFactoryProvided,
			String... excludeStatus) throws GRDatabaseException,
			GREntityNotFoundException {

		// All folder Ids
		Set<String> folderIds = new HashSet<String>();
		getFolderIdsForUser(userId, t, folderIds);

		if (null == appVersion) {
			appVersion = versionDAO.getLatestActiveVersion();
		}

		if (!folderIds.isEmpty()) {
			String query = String
					.format("FROM %s WHERE %s = :name AND folderId IN (:folderIds) AND appVersion.id = :appVersionId",
							t.getSimpleName(), colName);

			// Excluded statuses are inlined into the query as a quoted literal list built by
			// getFolderString.
			if (null != excludeStatus && excludeStatus.length > 0) {
				query += String.format(" AND status NOT IN (%s)",
						getFolderString(excludeStatus));
			}
			query += getFactoryProvidedCheckString(t, isFactoryProvided);

			T data = (T) getEntityByNameForFolders(query, name, folderIds, t,
					appVersion);

			if (data == null) {
				throw new GREntityNotFoundException();
			}
			return data;
		}
		return null;

	}

	/**
	 * Same lookup as the first overload, with an optional NOT IN status filter and no version
	 * filter.
	 */
	@Override
	public T getEntityByName(String userId, String colName, String name,
			Class<T> t, String... excludeStatus) throws GRDatabaseException,
			GREntityNotFoundException {

		// All folder Ids
		Set<String> folderIds = new HashSet<String>();
		getFolderIdsForUser(userId, t, folderIds);

		if (!folderIds.isEmpty()) {
			String query = String.format(
					"FROM %s WHERE %s = :name AND folderId IN (:folderIds) ",
					t.getSimpleName(), colName);

			if (null != excludeStatus && excludeStatus.length > 0) {
				query += String.format(" AND status NOT IN (%s)",
						getFolderString(excludeStatus));
			}
			T data = (T) getEntityByNameForFolders(query, name, folderIds, t);

			if (data == null) {
				throw new GREntityNotFoundException();
			}
			return data;
		}
		return null;

	}

	/**
	 * Combines the status filter and the factory-provided clause; no version filter is applied.
	 */
	@Override
	public T getEntityByName(String userId, String colName, String name,
			Class<T> t, boolean isFactoryProvided, String... excludeStatus)
			throws GRDatabaseException, GREntityNotFoundException {

		// All folder Ids
		Set<String> folderIds = new HashSet<String>();
		getFolderIdsForUser(userId, t, folderIds);

		if (!folderIds.isEmpty()) {
			String query = String.format(
					"FROM %s WHERE %s = :name AND folderId IN (:folderIds) ",
					t.getSimpleName(), colName);

			if (null != excludeStatus && excludeStatus.length > 0) {
				query += String.format(" AND status NOT IN (%s)",
						getFolderString(excludeStatus));
			}

			query += getFactoryProvidedCheckString(t, isFactoryProvided);

			T data = (T) getEntityByNameForFolders(query, name, folderIds, t);

			if (data == null) {
				throw new GREntityNotFoundException();
			}
			return data;
		}
		return null;
	}

	/**
	 * Chooses the flag column by comparing simple class names: Specimen uses demoSpecimen and
	 * Container uses demoContainer. Other types use factoryProvided, where false also matches rows
	 * with a NULL value. Example: Specimen with true gives " AND demoSpecimen=true".
	 */
	private String getFactoryProvidedCheckString(Class<T> t,
			boolean isFactoryProvided) {
		String query = "";

		if (t.getSimpleName().equals(Specimen.class.getSimpleName())) {
			query = " AND demoSpecimen=" + isFactoryProvided;
		} else if (t.getSimpleName().equals(Container.class.getSimpleName())) {
			query = " AND demoContainer=" + isFactoryProvided;
		}

		// If is else if final else are added to retain the current behavior
		// in other spaces as well as work for container and specimen as they do
		// not have factoryProvided flag so if they are added another column
		// needs to be introduced
		else if (isFactoryProvided) {
			query = " AND factoryProvided=true ";
		} else {
			query = " AND (factoryProvided IS NULL OR  factoryProvided=false) ";
		}
		return query;
	}

	/**
	 * Version-filtered lookup with the status filter but no factory-provided clause.
	 */
	@Override
	public T getEntityByName(String userId, String colName, String name,
			Class<T> t, Version appVersion, String... excludeStatus)
			throws GRDatabaseException, GREntityNotFoundException {

		// All folder Ids
		Set<String> folderIds = new HashSet<String>();
		getFolderIdsForUser(userId, t, folderIds);

		if (null == appVersion) {
			appVersion = versionDAO.getLatestActiveVersion();
		}

		if (!folderIds.isEmpty()) {
			String query = String
					.format("FROM %s WHERE %s = :name AND folderId IN (:folderIds) AND appVersion.id = :appVersionId",
							t.getSimpleName(), colName);

			if (null != excludeStatus && excludeStatus.length > 0) {
				query += String.format(" AND status NOT IN (%s)",
						getFolderString(excludeStatus));
			}

			T data = (T) getEntityByNameForFolders(query, name, folderIds, t,
					appVersion);

			if (data == null) {
				throw new GREntityNotFoundException();
			}
			return data;
		}
		return null;

	}

	/**
	 * Joins the statuses as single-quoted literals separated by commas. Example: ["A", "B's"]
	 * gives 'A','B''s'. A null element becomes the literal 'null', because string concatenation
	 * renders null as that text.
	 */
	private String getFolderString(String[] excludeStatus) {

		String str = "";
		for (int i = 0; i < excludeStatus.length; i++) {
			// escape quotes so a status value cannot break out of the literal
			String status = excludeStatus[i] == null ? null : excludeStatus[i]
					.replace("'", "''");
			str += "'" + status + "'";
			if (i != excludeStatus.length - 1) {
				str += ",";
			}
		}
		return str;
	}

	/**
	 * Reloads the given users by id, removes them from the folder's user set, and removes the
	 * folder from each reloaded user's folder set before saving that user. Nothing changes when
	 * the folder's user set is null or empty.
	 */
	@Override
	public void unshareEntityFromUsers(String folderId,
			Set<User> usersToUnShareFrom) throws GRDatabaseException,
			GREntityNotFoundException {
		Folder f = folderDAO.getFolder(folderId);

		List<String> ids = new ArrayList<String>();

		if (null != usersToUnShareFrom && !usersToUnShareFrom.isEmpty()) {
			for (User user : usersToUnShareFrom) {
				ids.add(user.getId());
			}
		}

		usersToUnShareFrom = userDAO.getUsersByIds(ids);

		Set<User> sharedUsers = f.getUserSet();
		if (null != sharedUsers && sharedUsers.size() > 0) {
			sharedUsers.removeAll(usersToUnShareFrom);
			f.setUserSet(sharedUsers);
			for (User u : usersToUnShareFrom) {
				u.getFolderSet().remove(f);
				this.userDAO.saveOrUpdate(u);
			}

		}

	}

	/**
	 * Works like shareEntityWithUser, but the recipients are organizations rather than users. The
	 * organizations' members are not added to usersWithPermissions; the organizations get the new
	 * folder in their folder sets instead. The owner lookup returns a list of users rather than
	 * one user.
	 */
	@Override
	public String shareEntityWithOrgnization(String prevFolderId,
			String folderName, User ltUser,
			Set<String> organizationIdsToShareWith, boolean... forColabspace)
			throws GRDatabaseException, GREntityNotFoundException {
		boolean isCobspaceOrg = false;

		// Passed to identify collab space shared folder
		// If this parameter is specified then a seprate field is set in folder
		// to show that it is a collab space share folder
		if (null != forColabspace && forColabspace.length > 0) {
			isCobspaceOrg = forColabspace[0];
		}

		// Organizations to share with
		Set<UserGroup> organizationsToShareWith = new HashSet<UserGroup>();
		if (null != organizationIdsToShareWith
				&& !organizationIdsToShareWith.isEmpty()) {
			// Ids whose group lookup returns null are skipped.
			for (String orgId : organizationIdsToShareWith) {
				UserGroup org = this.userGroupDAO.getGroupById(orgId);
				if (null != org) {
					organizationsToShareWith.add(org);
				}
			}
		}

		// Also add the user groups already associated with the previous folder
		Set<UserGroup> alreadyPresentUGS = this.folderDAO
				.getUserGroupsAssociateWithFolder(prevFolderId);

		// Groups already associated with the previous folder are merged in, so they also receive
		// the new folder.
		if (null != alreadyPresentUGS && !alreadyPresentUGS.isEmpty()) {
			organizationsToShareWith.addAll(alreadyPresentUGS);
		}

		String newFolderId = null;
		User sharingUser = userDAO.getUserById(ltUser.getId());

		Set<User> usersWithPermissions = new HashSet<User>();

		// Modify entity access
		Folder prevFolder = folderDAO.getFolder(prevFolderId);

		List<User> currentOwner = null;
		UserGroup currentOwnerGroup;

		// Get the org of the share Folder
		try {
			currentOwnerGroup = userGroupDAO.getUserGroupByFolder(prevFolder);

		} catch (GREntityNotFoundException e) {
			currentOwnerGroup = null;
		}

		if (null == currentOwnerGroup) {
			try {
				currentOwner = userDAO.getUsersByFolder(prevFolder);
			} catch (GREntityNotFoundException e) {
				currentOwner = null;
			}
		}

		// owners of the sharing user's group and all its parent groups
		Set<User> owners = new HashSet<User>();
		getAllOwnersInHierarchy(owners, sharingUser.getUserGroup());

		UserGroup org = this.userDAO.getUserOrganization(sharingUser);
		Folder newFolder = new Folder(folderName, org.getId());
		newFolder.setColaborationSharedFolder(isCobspaceOrg);
		this.folderDAO.saveOrUpdate(newFolder);
		newFolderId = newFolder.getId();
		// A non-empty list of owning users is required; an empty list falls through to the
		// group-share branch when there is no owning group.
		if (null != currentOwner && !currentOwner.isEmpty()) {
			usersWithPermissions.addAll(currentOwner);
			usersWithPermissions.addAll(prevFolder.getUserSet());
			usersWithPermissions.addAll(owners);
		} else if (null != currentOwnerGroup) {

			currentOwnerGroup.getFolderSet().add(newFolder);
			usersWithPermissions.addAll(owners);
			usersWithPermissions.addAll(this.userGroupDAO
					.getAllUsersInHierarchyById(currentOwnerGroup.getId()));
			usersWithPermissions.addAll(currentOwnerGroup.getUserSet());
			this.userGroupDAO.saveOrUpdate(currentOwnerGroup);

		} else {
			// assign the new folder to all the groups with whom the previous
			// folder has been shared with
			Set<UserGroup> groupSet = prevFolder.getGroupSet();
			if (null != groupSet && groupSet.size() > 0) {
				for (UserGroup ug : groupSet) {
					Set<Folder> currentFolderSet = ug.getFolderSet();
					currentFolderSet.add(newFolder);
					ug.setFolderSet(currentFolderSet);
					this.userGroupDAO.saveOrUpdate(ug);
				}
			}
			usersWithPermissions.addAll(prevFolder.getUserSet());
			usersWithPermissions.addAll(owners);
		}

		for (User u : usersWithPermissions) {

			Set<Folder> originalFolders = u.getFolderSet();
			originalFolders.add(newFolder);
			u.setFolderSet(originalFolders);
			// Save the set
			this.userDAO.saveOrUpdate(u);

		}

		// Each organization, requested or already associated, gets the new folder added to its
		// folder set and is saved.
		if (null != organizationsToShareWith
				&& organizationsToShareWith.size() > 0) {

			for (UserGroup ug : organizationsToShareWith) {

				Set<Folder> currentFolderSet = ug.getFolderSet();
				currentFolderSet.add(newFolder);
				ug.setFolderSet(currentFolderSet);
				this.userGroupDAO.saveOrUpdate(ug);
			}
		}

		// Only usersWithPermissions enter the cache; organization access is recorded solely in the
		// groups' folder sets.
		folderAccessMap.addToCachedSet(newFolder, usersWithPermissions);

		return newFolderId; // new folderId is returned
	}

	/**
	 * Removes the folder from each listed organization's folder set and saves that organization;
	 * ids whose lookup returns null are skipped, and users' own folder sets are not changed.
	 */
	@Override
	public void unshareEntityFromOrganizations(String folderId,
			Set<String> orgIdsToUnShareFrom) throws GRDatabaseException,
			GREntityNotFoundException {
		Folder f = folderDAO.getFolder(folderId);

		if (null != orgIdsToUnShareFrom && !orgIdsToUnShareFrom.isEmpty()) {
			for (String orgId : orgIdsToUnShareFrom) {

				UserGroup org = this.userGroupDAO.getGroupById(orgId);
				if (null != org) {

					org.getFolderSet().remove(f);
					this.userGroupDAO.saveOrUpdate(org);
				}

			}

		}

	}

}
