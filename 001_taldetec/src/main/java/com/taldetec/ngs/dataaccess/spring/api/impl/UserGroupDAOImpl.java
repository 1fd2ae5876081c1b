/*
 * Provides Hibernate-backed reads and writes for user groups, which form a tree through each
 * group's parent id and its set of child groups. Lookups run through the current session with
 * criteria or HQL. Changes edit the loaded entities and then persist them through the save and
 * update methods inherited from GenericDAOImpl. Many methods walk the tree: they climb through
 * getParentGroup until they reach a group flagged as an organization, or they recurse down child
 * groups and collect results into one shared set. The user, role and folder DAOs are injected
 * through setters and must be set before any method that uses them is called.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.PasswordSetting;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.util.ArrayList;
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
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class UserGroupDAOImpl extends GenericDAOImpl implements UserGroupDAO {
	private static final long serialVersionUID = 1L;

	/**
	 * The collaborators below are set only through the setters that follow, so a method that
	 * reaches one before its setter has run fails with a NullPointerException.
	 */
	private UserDAO userDAO;

	private RoleDAO roleDAO;

	private FolderDAO folderDAO;

	private AccessControlManager<BaseEntity> accessControl;

	private static Log logger = LogFactory.getLog(UserGroupDAOImpl.class);

	public void setFolderDAO(FolderDAO folderDAO) {
		this.folderDAO = folderDAO;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	public void setRoleDAO(RoleDAO roleDAO) {
		this.roleDAO = roleDAO;
	}

	public void setAccessControl(AccessControlManager<BaseEntity> accessControl) {
		this.accessControl = accessControl;
	}

	@Override
	public void addUsersToGroup(Set<User> users, UserGroup userGroup)
			throws GRDatabaseException {
		// Each user gets the group reference and is persisted through userDAO one by one. The
		// group entity is not saved here, and its user set is only extended in memory after the
		// loop.
		for (User u : users) {
			u.setUserGroup(userGroup);
			userDAO.update(u);
		}

		userGroup.getUserSet().addAll(users);
	}

	@Override
	public UserGroup getUserGroup(String userGroupName)
			throws GRDatabaseException, GREntityNotFoundException {

		UserGroup userGroup = null;
		try {
			// Matches the exact name and skips groups whose status is the deleted value; the loop
			// below then keeps the first result whose name also matches ignoring case.
			Criteria crit = getCurrentSession().createCriteria(UserGroup.class);
			crit.add(Restrictions.eq("groupName", userGroupName));
			crit.add(Restrictions.ne("status",
					Constants.GenericPublishStatus.DELETED.getValue()));
			List<UserGroup> userGroups = crit.list();
			if (userGroups != null && !userGroups.isEmpty()) {
				for (UserGroup ug : userGroups) {
					if (ug.getGroupName().equalsIgnoreCase(userGroupName)) {
						userGroup = ug;
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any failure from the session or the query is logged and turned into this DAO's
			// exception type by convert.
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

		// This check sits outside the try block, so a missing group surfaces as
		// GREntityNotFoundException and is not converted.
		if (userGroup == null)
			throw new GREntityNotFoundException("UserGroup", userGroupName);

		return userGroup;
	}

	@Override
	public UserGroup getGroupForUser(String userName)
			throws GRDatabaseException, GREntityNotFoundException {
		// Lookup errors come from userDAO.getUser; the result is whatever group reference the
		// loaded user holds.
		User user = userDAO.getUser(userName);
		return user.getUserGroup();
	}

	@Override
	public void addAdminToGroup(UserGroup userGroup, User admin)
			throws GRDatabaseException, GRUniqueConstraintViolationException {
		// The new owner is added to the loaded group's owner set, and the whole group is then
		// written with update.
		userGroup.getOwners().add(admin);
		this.update(userGroup);
	}

	@Override
	public UserGroup getParentGroup(UserGroup userGroup)
			throws GRDatabaseException, GREntityNotFoundException {
		// A group whose parent id is null is a root, and null is returned for it rather than an
		// exception. Callers that climb the tree depend on this null to detect the top.
		UserGroup group = null;
		if (userGroup.getParentId() != null) {
			try {
				group = this.getGroupById(userGroup.getParentId());
			} catch (HibernateException e) {
				throw new GRDatabaseException(e);
			}
			if (group == null)
				throw new GREntityNotFoundException(String.format(
						"Group by the id '%s' not found",
						userGroup.getParentId()));
		}
		return group;
	}

	@Override
	public User getSuperUser() throws GRDatabaseException,
			GREntityNotFoundException {

		// If the role holds no users, next() throws NoSuchElementException.
		Role suRole = roleDAO.getRole("LT ADMIN");
		// the super user is the first user holding the LT admin role
		return suRole.getUserSet().iterator().next();
	}

	@Override
	public Set<UserGroup> getAdministeredGroups(User user)
			throws GRDatabaseException {

		Set<UserGroup> ugs = user.getOwnedGroups();
		Set<UserGroup> ugsLI = null;

		// Returns null rather than an empty set when the user owns no groups; otherwise it returns
		// a new set holding the owned groups.
		if (ugs != null && !ugs.isEmpty()) {
			ugsLI = new HashSet<UserGroup>();
			for (UserGroup ug : ugs) {

				if (ug.getType() != null) {
					ugsLI.add(ug);
				} else {
					ugsLI.add(ug);
				}
			}
		}
		return ugsLI;
	}

	/**
	 * This Method will help in Adding Child UserGroup to
	 * the Parent User Group.
	 */
	@Override
	public void addChildToGroup(UserGroup parent, UserGroup child)
			throws GRDatabaseException, GRUniqueConstraintViolationException {
		// The child gets the parent's id before the parent is saved, so the child's parent id and
		// the parent's child set agree when saveOrUpdate writes them.
		Set<UserGroup> childSet = parent.getChildGroups();
		child.setParentId(parent.getId());
		childSet.add(child);
		parent.setChildGroups(childSet);
		this.saveOrUpdate(parent);
	}

	/**
	 * This Method will help in Adding Child UserGroup to the Parent User
	 * Group.
	 */
	@Override
	public void addChildToGroup(String parentName, UserGroup child)
			throws GRDatabaseException, GRUniqueConstraintViolationException {
		UserGroup parent = null;
		try {
			// When no group has this name, the lookup failure is raised as a database exception
			// and the child is not attached.
			parent = this.getUserGroup(parentName);
		} catch (GREntityNotFoundException e) {
			throw new GRDatabaseException(e);
		}
		if (parent != null) {
			Set<UserGroup> childSet = parent.getChildGroups();
			// Same attach-and-save steps as the overload above, applied to the parent found by
			// name.
			child.setParentId(parent.getId());
			childSet.add(child);
			parent.setChildGroups(childSet);
			this.saveOrUpdate(parent);
		}
	}

	@Override
	public UserGroup getOrganizationGroupForUser(User user)
			throws GRDatabaseException, GREntityNotFoundException {
		// The user is reloaded by id so that its group reference comes from the current session,
		// not from the caller's copy.
		user = userDAO.getUserById(user.getId());
		UserGroup userGroup = user.getUserGroup();
		// Users that isLTAdminUser accepts get their own group back without climbing. For other
		// users, if team T has parent D and D has organization parent O, the loop visits T and
		// then D, and returns O.
		if (!userDAO.isLTAdminUser(user)) {
			while ((userGroup.getIsOrganization()) == false) {

				UserGroup parentGroup = this.getParentGroup(userGroup);
				// A non-organization group with no parent makes getParentGroup return null, and
				// that ends the climb with an exception.
				if (parentGroup == null)
					throw new GREntityNotFoundException(String.format(
							"Group by the id '%s' not found",
							userGroup.getParentId()));

				userGroup = parentGroup;
			}
		}
		return userGroup;
	}

	@Override
	public UserGroup getOrganizationGroupForUser(String userId)
			throws GRDatabaseException, GREntityNotFoundException {

		// Same climb as the overload above, starting from a user loaded by id.
		User user = userDAO.getUserById(userId);
		UserGroup userGroup = user.getUserGroup();
		if (!userDAO.isLTAdminUser(user)) {
			while ((userGroup.getIsOrganization()) == false) {

				UserGroup parentGroup = this.getParentGroup(userGroup);
				if (parentGroup == null)
					throw new GREntityNotFoundException(String.format(
							"Group by the id '%s' not found",
							userGroup.getParentId()));

				userGroup = parentGroup;
			}
		}
		return userGroup;
	}

	@Override
	public UserGroup getGroupById(String id) throws GRDatabaseException,
			GREntityNotFoundException {
		if (null != id)
			return this.getById(UserGroup.class, id);
		// a null id (e.g. a missing parent id) resolves to the root group
		return this.getUserGroup("TaldeTec Ion Torrent Business");
	}

	@Override
	public UserGroup getUserGroupByFolder(Folder folder)
			throws GRDatabaseException, GREntityNotFoundException {
		// Finds the group whose default folder is the given folder; findUniqueByNamedParam expects
		// at most one match.
		System.out.println("FOLDER ID + " + folder.getId());
		String queryStr = "from UserGroup where defaultFolder = :folder";
		UserGroup userGroup = (UserGroup) this.findUniqueByNamedParam(
				queryStr, "folder", folder);

		if (userGroup == null)
			throw new GREntityNotFoundException();
		return userGroup;
	}

	@Override
	public List<UserGroup> getUserGroups(Map<String, Object> params)
			throws GRDatabaseException {
		// The map is passed to GenericDAOImpl.getList as property filters.
		return super.getList(UserGroup.class, params);
	}

	@Override
	public Set<User> getAllUsersInHierarchyById(String groupId)
			throws GRDatabaseException, GREntityNotFoundException {
		// Through getGroupById, a null id resolves to the root group, so the result then covers
		// the users of the whole tree.
		UserGroup group = getGroupById(groupId);
		Set<User> userSet = new HashSet<User>();
		return getAllUsersInHierarchy(group, userSet);
	}

	@Override
	public Set<User> getAllUsersInHierarchy(String goupName)
			throws GRDatabaseException, GREntityNotFoundException {
		UserGroup group = getUserGroup(goupName);
		Set<User> userSet = new HashSet<User>();
		return getAllUsersInHierarchy(group, userSet);
	}

	/**
	 * Collects users depth first into the one set passed down, so a user reached through more than
	 * one group appears once. The hierarchy must be acyclic, because the recursion has no visited
	 * check.
	 */
	private Set<User> getAllUsersInHierarchy(UserGroup group,
			Set<User> finalUserSet) {

		Set<User> userSet = group.getUserSet();
		if (null != userSet && userSet.size() > 0) {
			finalUserSet.addAll(userSet);
		}
		Set<UserGroup> childGroups = group.getChildGroups();
		if ((null != childGroups && childGroups.size() > 0)) {
			for (UserGroup gr : childGroups) {
				getAllUsersInHierarchy(gr, finalUserSet);
			}
		}
		return finalUserSet;
	}

	@Override
	public Set<String> getHierarchyGroupsNames(UserGroup group) {
		Set<String> groupNameSet = new HashSet<String>();
		return getAllGroupNamesInHierarchy(group, groupNameSet);

	}

	private Set<String> getAllGroupNamesInHierarchy(UserGroup group,
			Set<String> groupNameSet) {
		groupNameSet.add(group.getGroupName());
		Set<UserGroup> childGroups = group.getChildGroups();
		if ((null != childGroups && childGroups.size() > 0)) {
			for (UserGroup gr : childGroups) {
				getAllGroupNamesInHierarchy(gr, groupNameSet);
			}
		}
		return groupNameSet;
	}

	@Override
	public Set<String> getHierarchyGroupsIds(UserGroup group) {
		Set<String> groupIdSet = new HashSet<String>();
		return getAllGroupIdsInHierarchy(group, groupIdSet);

	}

	/**
	 * Adds this group's id and then recurses into each child, so the result holds the root's id
	 * and the id of every descendant.
	 */
	private Set<String> getAllGroupIdsInHierarchy(UserGroup group,
			Set<String> groupIdSet) {
		groupIdSet.add(group.getId());
		Set<UserGroup> childGroups = group.getChildGroups();
		if ((null != childGroups && childGroups.size() > 0)) {
			for (UserGroup gr : childGroups) {
				getAllGroupIdsInHierarchy(gr, groupIdSet);
			}
		}
		return groupIdSet;
	}

	@Override
	public Set<UserGroup> getGroupByType(String typeName)
			throws GRDatabaseException, GREntityNotFoundException {
		String queryStr = "from UserGroup where type = :type";
		Set<UserGroup> userGroups = null;
		try {
			// The type value is bound as a named parameter, and the result list is copied into a
			// set.
			Query query = getCurrentSession().createQuery(queryStr);
			query.setParameter("type", typeName);
			userGroups = new HashSet<UserGroup>(query.list());
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}

		if (userGroups == null)
			throw new GREntityNotFoundException(
					"UserGroup with given folder does not exist");
		return userGroups;
	}

	@Override
	public Set<UserGroup> getUserGroupByNames(Set<String> groupNames)
			throws GRDatabaseException {
		// A null set makes Validate throw NullPointerException, and an empty one makes it throw
		// IllegalArgumentException. Both happen before any query is built.
		Validate.notNull(groupNames, "Set of group names cannot be null");
		Validate.notEmpty(groupNames, "Set of group names cannot be empty");

		List<UserGroup> userGroups;
		// Unlike getUserGroup, this query has no status filter and no case-insensitive check, so
		// deleted groups are returned and names must match the way the database compares them.
		Criteria crit = getCurrentSession().createCriteria(UserGroup.class);
		crit.add(Restrictions.in("groupName", groupNames));
		try {
			userGroups = crit.list();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

		Set<UserGroup> userLI = new HashSet<UserGroup>(userGroups);

		return userLI;
	}

	@Override
	public UserGroup getOrganizationGroupForUserGroup(UserGroup userGroup)
			throws GRDatabaseException, GREntityNotFoundException {
		// Returns the group itself if it is already an organization; otherwise it climbs parents
		// with the same null-parent rule as getOrganizationGroupForUser.
		while ((userGroup.getIsOrganization()) == false) {
			UserGroup parentGroup = this.getParentGroup(userGroup);
			if (parentGroup == null)
				throw new GREntityNotFoundException(String.format(
						"Group by the id '%s' not found",
						userGroup.getParentId()));
			userGroup = parentGroup;
		}
		return userGroup;
	}

	@Override
	public UserGroup getOrganizationGroupForUserGroup(String userGroupId)
			throws GRDatabaseException, GREntityNotFoundException {
		UserGroup userGroup = this.getById(UserGroup.class, userGroupId);
		// A group carrying the fixed root name is returned as it is, without climbing; any other
		// group goes through the climb above.
		if (!userGroup.getGroupName().equalsIgnoreCase(
				"TaldeTec Ion Torrent Business")) {
			userGroup = this.getOrganizationGroupForUserGroup(userGroup);
		}
		return userGroup;
	}

	@Override
	// Creating the User Group along with the Default Folder.
	public String createUserGroupWithFolder(UserGroup userGroup,
			String folderName) throws GRDatabaseException,
			GRUniqueConstraintViolationException {
		String id = null;
		try {
			Folder folder = new Folder();
			folder.setFolderName(folderName);
			userGroup.setDefaultFolder(folder);
			// The group must be saved before its id is read, because the id is available only
			// after saveOrUpdate. The folder then records that id as its organization id and is
			// written through folderDAO.
			this.saveOrUpdate(userGroup);
			// Once the Userg Group is set.
			// Set the organization id in folder and save.
			id = userGroup.getId();
			folder.setOrganizationId(id);
			folderDAO.update(folder);
			return id;
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}

	@Override
	public List<UserGroup> getAllOrganizationsInHierarchy(
			Map<String, Object> propertyMap, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		User user = userDAO.getUserById(userId);
		Set<UserGroup> ownedgrGroups = user.getOwnedGroups();
		Set<String> orgIds = new HashSet<String>();
		// Gathers the ids of the organizations reachable from the groups the user owns. If there
		// are none, no query runs and an empty list is returned.
		populateOrgIdSet(ownedgrGroups, orgIds);
		List<UserGroup> objectList = new ArrayList<UserGroup>();
		if (orgIds.size() > 0) {
			Criterion cr = Restrictions.in("id", orgIds);
			// A null property map is replaced with an empty one, so the id restriction is the only
			// filter.
			if (propertyMap != null) {
				objectList.addAll(getList(UserGroup.class, propertyMap, cr));
			} else {
				objectList.addAll(getList(UserGroup.class, new HashMap<>(),
						cr));
			}
		}
		return objectList;
	}

	/**
	 * Descent stops at the first organization on each branch. For example, if owned group A (not
	 * an organization) has children B (organization, with organization child C) and D (not an
	 * organization, with organization child E), the result is {B, E}, and C is never visited. The
	 * incoming set must not be null.
	 */
	private void populateOrgIdSet(Set<UserGroup> usrGroups, Set<String> orgIds) {
		for (UserGroup group : usrGroups) {
			if (group.getIsOrganization()) {
				orgIds.add(group.getId());
			} else {
				Set<UserGroup> childGroups = group.getChildGroups();
				if (null != childGroups && childGroups.size() > 0) {
					populateOrgIdSet(childGroups, orgIds);
				}
			}
		}
	}

	@Override
	public Set<UserGroup> getAllOrganizationsInHierarchy(String userGroupId)
			throws GRDatabaseException, GREntityNotFoundException {
		UserGroup parentGroup = getGroupById(userGroupId);
		Set<UserGroup> orgs = new HashSet<UserGroup>();
		getOrgsInHierarchy(parentGroup,orgs);
		return orgs;
	}
	
	 /**
	  * Only descendants are checked, never the starting group itself. As in populateOrgIdSet,
	  * recursion stops at each organization found. A null child set on any visited group would
	  * throw.
	  */
	 private void getOrgsInHierarchy(UserGroup parentGroup,Set<UserGroup> orgs ){
		Set<UserGroup> childGroups =parentGroup.getChildGroups();
		for(UserGroup group :childGroups){
			if(group.getIsOrganization())
				orgs.add(group);
			else
				getOrgsInHierarchy(group,orgs);
		}
	}

	@Override
	public int getOrgCountInHierarchy(Map<String, Object> propertyMap,
			String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		int count = 0;
		User user = userDAO.getUserById(userId);
		Set<UserGroup> ownedgrGroups = user.getOwnedGroups();
		Set<String> orgIds = new HashSet<String>();
		// Builds the same id set as getAllOrganizationsInHierarchy and returns a count instead of
		// rows. The count is 0 when the set is empty.
		populateOrgIdSet(ownedgrGroups, orgIds);

		if (orgIds.size() > 0) {
			Criterion cr = Restrictions.in("id", orgIds);
			if (propertyMap != null) {
				count = getCount(UserGroup.class, propertyMap, cr);
			} else {
				count = getCount(UserGroup.class, new HashMap<>(), cr);
			}
		}
		return count;
	}

	/**
	 * The organization's own name counts as a clash too, since checkNameUniqueness starts with the
	 * group itself.
	 */
	@Override
	public boolean checkNameUniquenessInOrganization(String name, String orgId)
			throws GRDatabaseException, GREntityNotFoundException {
		UserGroup group = getGroupById(orgId);
		return checkNameUniqueness(name, group);
	}

	/**
	 * Comparison ignores case and stops at the first clash. For example, name "lab" against a
	 * grandchild named "LAB" gives false up through every level of recursion.
	 */
	private boolean checkNameUniqueness(String name, UserGroup group) {
		boolean unique = true;
		if (group.getGroupName().equalsIgnoreCase(name)) {
			return false;
		} else {
			Set<UserGroup> childGroups = group.getChildGroups();
			if (null != childGroups && childGroups.size() > 0) {
				for (UserGroup grp : childGroups) {
					unique = checkNameUniqueness(name, grp);
					if (!unique) {
						break;
					}
				}
			}
		}
		return unique;
	}

	@Override
	public List<String> getLTGrGroupIds() {
		List<String> ltGrBizIDS = null;
		Set<UserGroup> ltGRBizGroups = null;
		try {
			// Lookup failures are printed and swallowed. The method returns null, not an empty
			// list, both on failure and when no group has this type.
			ltGRBizGroups = this
					.getGroupByType("TaldeTec Ion Torrent Business");
		} catch (GRDatabaseException e) {
			e.printStackTrace();
		} catch (GREntityNotFoundException e) {
			e.printStackTrace();
		}
		if (ltGRBizGroups != null && !ltGRBizGroups.isEmpty()) {
			ltGrBizIDS = new ArrayList<String>();
			for (UserGroup ug : ltGRBizGroups) {
				ltGrBizIDS.add(ug.getId());
			}
		}
		return ltGrBizIDS;
	}

	@Override
	public List<String> getEAOrganizationsId(String subQuery)
			throws GRDatabaseException {

		List<String> userGroupIDS = null;
		// The caller's subQuery is inserted as HQL text inside NOT IN and must select group ids.
		// Only isOrg is bound as a parameter.
		String query = String
				.format("SELECT DISTINCT u.id FROM UserGroup u WHERE u.id NOT IN (%s) AND u.isOrganization=:isOrg",
						subQuery);

		try {
			userGroupIDS = findByNamedParam(query, "isOrg", true);
		} catch (Exception e) {
			throw new GRDatabaseException(e);
		}
		return userGroupIDS;
	}

	@Override
	public void addPasswordSettingsForEAOrganization(
			PasswordSetting dummyPasswordSetting) throws GRDatabaseException,
			GREntityNotFoundException {

		// Selects the organizations that no PasswordSetting row refers to yet.
		List<String> userGroupIDS = getEAOrganizationsId("SELECT usrGroup.id FROM PasswordSetting");

		if (userGroupIDS != null && !userGroupIDS.isEmpty()) {
			for (String id : userGroupIDS) {

				UserGroup userGroup = getGroupById(id);

				// A new setting is built for each group, with every field copied from the
				// template, so each group gets its own setting object linked back to it through
				// setUsrGroup.
				PasswordSetting paswordsetting = new PasswordSetting();

				paswordsetting.setAlphabeticalCharacters(dummyPasswordSetting
						.getAlphabeticalCharacters());
				paswordsetting.setContainsConsecutiveSpaces(dummyPasswordSetting
						.getContainsConsecutiveSpaces());

				paswordsetting.setNumericCharsAllowed(dummyPasswordSetting
						.getNumericCharsAllowed());

				paswordsetting.setSpecialCharsAllowed(dummyPasswordSetting
						.getSpecialCharsAllowed());

				paswordsetting.setMinimumLength(dummyPasswordSetting
						.getMinimumLength());

				paswordsetting
						.setPrevPasswordCount(dummyPasswordSetting
								.getPrevPasswordCount());

				paswordsetting.setPasswordExpiryPeriod(dummyPasswordSetting
						.getPasswordExpiryPeriod());

				paswordsetting.setPasswordChangeWaringPeriod(dummyPasswordSetting
						.getPasswordChangeWaringPeriod());

				paswordsetting.setNumberOfRetry(dummyPasswordSetting
						.getNumberOfRetry());

				paswordsetting.setUsrGroup(userGroup);
				userGroup.setPasswordSettings(paswordsetting);

				// Saving the group persists its new password settings together with it.
				this.saveOrUpdate(userGroup);
			}
		}
	}

	@Override
	public void addUserGroupFolders(String userGroupID, Set<Folder> folderSet)
			throws GRDatabaseException, GREntityNotFoundException {

		EntityUtils.validateMultiple(userGroupID, folderSet);
		// An empty folder set is rejected with IllegalArgumentException. Folders already in the
		// group's set collapse under set semantics.
		Validate.notEmpty(folderSet);

		// retrieve the User Group to add folders
		UserGroup userGroup = getGroupById(userGroupID);

		userGroup.getFolderSet().addAll(folderSet);
		saveOrUpdate(userGroup);
	}

	@Override
	public boolean isOwnerExist(String userGroupId) throws GRDatabaseException,
			GREntityNotFoundException {

		Validate.notNull(userGroupId, "userGroupId is null");

		// An owner counts only if their status is not the disabled value (compared ignoring case)
		// and they hold the LAB DIRECTOR role. If no such owner is found and the group is not an
		// organization, the check repeats on the parent. An organization ends the climb. For
		// example, a team whose only director is disabled, under an organization with an active
		// director, gives true.
		UserGroup userGroup = getById(UserGroup.class, userGroupId);
		Set<User> users = userGroup.getOwners();
		boolean ownerExists = false;
		if (users != null && !users.isEmpty()) {
			for (User user : users) {
				if (user.getStatus() != null
						&& user.getStatus().equalsIgnoreCase(
								Constants.GenericPublishStatus.DISABLED
										.getValue())) {
					continue;
				}

				Set<Role> roles = user.getRoleSet();
				if (roles != null && !roles.isEmpty()) {
					for (Role role : roles) {
						if (role.getRoleName().equalsIgnoreCase(
								"LAB DIRECTOR")) {
							ownerExists = true;
							break;
						}
					}
				}
			}

			if (userGroup.getType() != null) {
				if (!ownerExists && !userGroup.getIsOrganization()) {
					ownerExists = isOwnerExist(userGroup.getParentId());
				}
			} else {
				if (!ownerExists && !userGroup.getIsOrganization()) {
					ownerExists = isOwnerExist(userGroup.getParentId());
				}

			}
		} else {
			if (userGroup.getType() != null) {
				if (!userGroup.getIsOrganization()) {
					ownerExists = isOwnerExist(userGroup.getParentId());
				}
			} else {
				if (!userGroup.getIsOrganization()) {
					ownerExists = isOwnerExist(userGroup.getParentId());
				}

			}

		}

		return ownerExists;
	}

	@Override
	public boolean isOwnerExist(String userGroupId, String exceptUserId)
			throws GRDatabaseException, GREntityNotFoundException {

		Validate.notNull(userGroupId, "userGroupId is null");
		Validate.notNull(exceptUserId, "exceptUserId is null");

		// Works like the overload above, except that the user with exceptUserId is skipped at
		// every level. The result tells whether some other active director owns this group or one
		// of its ancestors up to the organization.
		UserGroup userGroup = getById(UserGroup.class, userGroupId);
		Set<User> users = userGroup.getOwners();
		boolean ownerExists = false;
		if (users != null && !users.isEmpty()) {
			for (User user : users) {
				if (user.getId().equals(exceptUserId)) {
					continue;
				}

				if (user.getStatus() != null
						&& user.getStatus().equalsIgnoreCase(
								Constants.GenericPublishStatus.DISABLED
										.getValue())) {
					continue;
				}

				Set<Role> roles = user.getRoleSet();
				if (roles != null && !roles.isEmpty()) {
					for (Role role : roles) {
						if (role.getRoleName().equalsIgnoreCase(
								"LAB DIRECTOR")) {
							ownerExists = true;
							break;
						}
					}
				}
			}
			if (!ownerExists && !userGroup.getIsOrganization()) {
				ownerExists = isOwnerExist(userGroup.getParentId(), exceptUserId);
			}

		} else {
			if (!userGroup.getIsOrganization()) {
				ownerExists = isOwnerExist(userGroup.getParentId(),
						exceptUserId);
			}

		}

		return ownerExists;
	}

	@Override
	public List<String> getOrganizationIds(String status)
			throws GRDatabaseException {

		// Filters on the organization flag and the given status through getUserGroups. The result
		// is an empty list, not null, when nothing matches.
		List<String> grpIds = new ArrayList<String>();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("isOrganization", true);
		params.put("status", status);
		List<UserGroup> groups = getUserGroups(params);
		if (groups != null && !groups.isEmpty()) {
			for (UserGroup group : groups) {
				grpIds.add(group.getId());

			}
		}

		return grpIds;
	}
}
