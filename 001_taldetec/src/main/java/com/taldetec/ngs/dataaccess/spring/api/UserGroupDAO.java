package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.PasswordSetting;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface UserGroupDAO extends GenericDAO {

	/**
	 * This method creates user group with folders by specified parameters
	 * 
	 * @param userGroup
	 * @param type
	 * @return
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 */
	String createUserGroupWithFolder(UserGroup userGroup, String type) throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * This method finds the group of a user specified by user's id
	 * 
	 * @param userId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 * @throws GRAuthenticationException
	 */
	UserGroup getGroupForUser(String userId) throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * Method returns parent group of the UserGroup specified in parameter. Method returns null if the group doesn't have parent group.
	 * 
	 * @param childGroup
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	UserGroup getParentGroup(UserGroup childGroup) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method returns user group by the specified user group name
	 * 
	 * @param groupName
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	UserGroup getUserGroup(String groupName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method to retrieve the super user of the application.
	 * 
	 * @return User
	 */
	User getSuperUser() throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * returns all administered group by specified administrator
	 * 
	 * @param admin
	 * @return set of administered group
	 * @throws GRDatabaseException
	 */
	Set<UserGroup> getAdministeredGroups(User admin) throws GRDatabaseException;

	/**
	 * Retrieves the {@link UserGroup} or organization corresponding to a given {@link User}.
	 * 
	 * @param user
	 *            {@link User} for which we are searching for an organization of
	 * @return {@link UserGroup} or organization of a given {@link User}
	 */
	UserGroup getOrganizationGroupForUser(User user) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieves the {@link UserGroup} or organization corresponding to a given {@link User}.
	 * 
	 * @param userId
	 *            id of the {@link User} for which we are searching for an organization of
	 * @return {@link UserGroup} or organization of a given {@link User}
	 */
	UserGroup getOrganizationGroupForUser(String userId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method finds group by specified Id
	 * 
	 * @param groupId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	UserGroup getGroupById(String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method finds group by folder
	 * 
	 * @param folder
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	UserGroup getUserGroupByFolder(Folder folder) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method returns data of user groups filtered with passed entities
	 * 
	 * @param filters
	 * @return
	 * @throws GRDatabaseException
	 */
	List<UserGroup> getUserGroups(Map<String, Object> filters) throws GRDatabaseException;

	/**
	 * This method finds all users within Hierarchy of a department specified by group Id.
	 * 
	 * @param groupId
	 * @return set of users
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Set<User> getAllUsersInHierarchyById(String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method finds all users within Hierarchy of a department specified by group name
	 * 
	 * @param groupName
	 * @return set of users
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Set<User> getAllUsersInHierarchy(String groupName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method finds group by type
	 * 
	 * @param type
	 * @return set of user groups
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Set<UserGroup> getGroupByType(String type) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method return set of group by name
	 * 
	 * @param groupNames
	 * @return
	 * @throws GRDatabaseException
	 */
	Set<UserGroup> getUserGroupByNames(Set<String> groupNames) throws GRDatabaseException;

	/**
	 * Retrieves the organization {@link UserGroup} or organization for the given {@link UserGroup}.
	 * 
	 * @param group
	 *            {@link UserGroup} for which we are searching for an organization of
	 * @return {@link UserGroup} or organization of a given {@link UserGroup}
	 */
	UserGroup getOrganizationGroupForUserGroup(UserGroup group) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieves the organization {@link UserGroup} or organization for the given {@link UserGroup}.
	 * 
	 * @param groupId
	 *            id of the {@link UserGroup} for which we are searching for an organization of
	 * @return {@link UserGroup} or organization of a given {@link UserGroup}
	 */
	UserGroup getOrganizationGroupForUserGroup(String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method get all organizations in filtered hierarchy of the parentOrganizationId parameter. The hierarchy is filtered acording to passed filters.
	 * 
	 * @param filters
	 * @param parentOrganizationId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	List<UserGroup> getAllOrganizationsInHierarchy(Map<String, Object> filters, String parentOrganizationId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method to get all the Organisations below the parentOrganizationId specified
	 * 
	 * @param parentOrganizationId
	 */
	Set<UserGroup> getAllOrganizationsInHierarchy(String parentOrganizationId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method that will return the total number of organization's in a given hierarchy
	 * 
	 * @param criteria
	 *            filter by filter
	 * @param groupId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	int getOrgCountInHierarchy(Map<String, Object> criteria, String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method verify if unique name constraint is violated between group and users within given organization
	 * 
	 * @param name
	 * @param organizationId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	boolean checkNameUniquenessInOrganization(String name, String organizationId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method returns List group ids created by users interlinked with organization id.
	 * 
	 * @return - List<String> ids of created groups
	 */
	List<String> getLTGrGroupIds();

	/**
	 * This method creates a filter criteria for selecting all group names within particular group hierarchy
	 * 
	 * @param group
	 * @return
	 */
	Set<String> getHierarchyGroupsNames(UserGroup group);

	/**
	 * This method creates a filter criteria for selecting all group Ids within particular group hierarchy
	 * 
	 * @param group
	 * @return
	 */
	Set<String> getHierarchyGroupsIds(UserGroup group);

	/**
	 * This method return List of UserGroup Ids of organization to which the user has access. i.e EA Organization
	 * 
	 * @param userId
	 * @return
	 */
	List<String> getEAOrganizationsId(String userId) throws GRDatabaseException;

	/**
	 * This method checks if any of the users belonging to the group is a owner.
	 * 
	 * @param groupId
	 * @return boolean true if department owner exist else false
	 */
	boolean isOwnerExist(String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method checks if any of the users belonging to the group is a owner, but excluding one user specified by parameter
	 * 
	 * @param groupId
	 * @param excludeUserId
	 *            user to exclude
	 * @return boolean true if department owner exist else false
	 */
	boolean isOwnerExist(String groupId, String excludeUserId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method return List of UserGroup Ids of organization to which the user has access. i.e EA Organization
	 * 
	 * @param userId
	 * @return
	 */
	List<String> getOrganizationIds(String userId) throws GRDatabaseException;

	/**
	 * First step in create user group process. Method must be invoked in transaction
	 * 
	 * @param users
	 * @param group
	 * @throws GRDatabaseException
	 */
	void addUsersToGroup(Set<User> users, UserGroup group) throws GRDatabaseException;

	/**
	 * Second step in create user group process. This method assign the administrator to group.Method must be invoked in transaction
	 * 
	 * @param administeredGroup
	 * @param admin
	 * @throws GRUniqueConstraintViolationException
	 */
	void addAdminToGroup(UserGroup administeredGroup, User admin) throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * This method assign a subgroup to a parent group.Method must be invoked in transaction
	 * 
	 * @param parentGroup
	 * @param childGroup
	 * @throws GRUniqueConstraintViolationException
	 */
	void addChildToGroup(UserGroup parentGroup, UserGroup childGroup) throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * This method assign a subgroup to a parent group.Method must be invoked in transaction
	 * 
	 * @param parentId
	 * @param childGroup
	 * @throws GRUniqueConstraintViolationException
	 */
	void addChildToGroup(String parentId, UserGroup childGroup) throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * Add new Password Setting for EA Organization. This entity will be related with specified organization
	 * 
	 * @param passwordSetting
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	void addPasswordSettingsForEAOrganization(PasswordSetting passwordSetting) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method let to create a folder and assign this to the group.
	 * 
	 * @param userGroupId
	 * @param folders
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	void addUserGroupFolders(String userGroupId, Set<Folder> folders) throws GRDatabaseException, GREntityNotFoundException;
}
