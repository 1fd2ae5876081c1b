package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRPasswordExpireException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.exception.GRUserLockedException;
import com.taldetec.ngs.dataaccess.exception.NoDepartmentOwnerException;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;

import java.text.ParseException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Data access for User entities: lookup, login and token checks, roles, owned groups and folders.
 * Most lookups declare GREntityNotFoundException beside GRDatabaseException, so a caller can tell
 * a missing user from a failed query. getUser is overloaded by name, by User, by name and
 * password, and by name, password and organization. The three-argument form declares no
 * GREntityNotFoundException, unlike the two-argument one.
 */
public interface UserDAO extends GenericDAO {

	/**
	 * Method returns a User entity from the database which match the specified parameters
	 * 
	 * @param userName
	 * @return
	 * @throws GRDatabaseException - General database error
	 */
	User getUser(String userName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method gets the User object derived from User user's data By Id.
	 * 
	 * @param userId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	User getUserById(String userId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method gets the User object derived from User user's data.
	 * 
	 * @param user
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	User getUser(User user) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * 
	 * @param userName
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	String getFullName(String userName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method returns set of roles for provided user id
	 * 
	 * @param userId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Set<Role> getUserRoles(String userId) throws GRDatabaseException, GREntityNotFoundException;

	/*
	 * we want to construct a map of key/subMap like Map(key, [(subKey, value),(subKey, value), ...])
	 * 
	 * Two possible scenarios could lead to retrieving a null roleName or type.
	 * 
	 * SCENARIO #1: The first case when the user has been granted the administration roles via the quick add option from administration console.
	 * This causes the rows within ORGANIZATION_ROLES table to have a type of ADMINISTRATION but the corresponding rows within the USER_ROLES table
	 * have null type and role name.
	 * 
	 * SCENARIO #2: The second case is when a collaborator has been granted permission on a specific folder and hasn't been assigned any roles. The
	 * folder level roles for this user would be determined by the associated folder role.
	 * 
	 * For folder level roles, the resulting map is keyed by type.
	 */
	Map<String, Set<String>> getDataMap(User user) throws GRDatabaseException;

	/**
	 * Method checks whether the specified user has the given permission
	 * 
	 * @param user
	 * @param permissionName
	 * @return
	 * @throws GRDatabaseException - General database error
	 */
	boolean checkUserPermission(User user, String permissionName) throws GRDatabaseException;

	/**
	 * Get user entity by user name and password
	 * 
	 * @param userName
	 * @param password
	 * @return
	 * @throws GRDatabaseException
	 */
	User getUser(String userName, String password) throws GRDatabaseException, GRAuthenticationException, GREntityNotFoundException;

	/**
	 * Get user entity for the given user name within the given organization
	 * 
	 * @param userName
	 * @param organizationName
	 * @return
	 * @throws GRDatabaseException
	 * @throws GRAuthenticationException
	 */
	User getUserForOrganization(String userName, String organizationName) throws GRDatabaseException, GRAuthenticationException;

	/**
	 * Get user entity by criteria filters
	 * 
	 * @param criteria
	 * @return
	 * @throws GRDatabaseException
	 */
	List<User> getUsers(Map<String, Object> criteria) throws GRDatabaseException;

	/**
	 * Method returns User entity object to which the specified Folder belongs
	 * 
	 * @param folder
	 * @return
	 * @throws GRDatabaseException
	 */
	User getUserByFolder(Folder folder) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method searches database for an UserGroup entity which is assigned to the specified User entity and is main UserGroup
	 * 
	 * @param user
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	UserGroup getUserOrganization(User user) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method searches database for an User entities by user names
	 * 
	 * @param userNames
	 * @return
	 * @throws GRDatabaseException
	 */
	Set<User> getUsersByNames(List<String> userNames) throws GRDatabaseException;

	/**
	 * Method searches database for an User entities by userIds
	 * 
	 * @param userIds
	 * @return
	 * @throws GRDatabaseException
	 */
	Set<User> getUsersByIds(List<String> userIds) throws GRDatabaseException;

	/**
	 * 
	 * @param criteria
	 * @param groupId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	List<User> getAllUsersInHierarchy(Map<String, Object> criteria, String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method returns number of all users associated with a parent group. Method doesn't filter out inactive users
	 * 
	 * @param criteria
	 * @param groupId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	int getAllUsersCountInHierarchy(Map<String, Object> criteria, String groupId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method returns all user that has a given role within a given organization's hierarchy
	 * 
	 * @param organizationId
	 * @param roleName
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Set<User> getOrganizationUsersByRole(String organizationId, String roleName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method returns all user that has any of a given role within a given organization's hierarchy
	 * 
	 * @param organizationId
	 * @param roleNames
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Set<User> getOrganizationUsersByRoles(String organizationId, List<String> roleNames) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This method returns user by userName and password within organization scope
	 * 
	 * @param userName
	 * @param password
	 * @param organizationName
	 * @return
	 * @throws GRDatabaseException
	 * @throws GRAuthenticationException
	 */
	User getUser(String userName, String password, String organizationName) throws GRDatabaseException, GRAuthenticationException;

	/**
	 * This method authenticates the given token and returns the user whom to which that token belongs to.
	 * 
	 * @param token
	 * @return the user associated with this user session token.
	 * @throws GRAuthenticationException
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	User authenticateUser(String token) throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * This method returns true if GCI push is applicable for particular user
	 * 
	 * @param user
	 * @return true if GCI push is applicable for user
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	boolean getIsGCIPushApplicable(User user) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Return the set of accessible territories.
	 * 
	 * @param userName
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	Set<String> getAccessibleTerritories(String userName) throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Check if specific user has LT ADMIN ROLE
	 * 
	 * @param user
	 * @return true if user has such role
	 */
	boolean isLTAdminUser(User user);

	/**
	 * Method returns List of users assigned to collaboration folder, with specified Id
	 * 
	 * @param folder
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	List<User> getUsersByFolder(Folder folder) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * 
	 * @param userId
	 * @param isUser
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	Set<UserGroup> checkUserOwnedGroups(String userId, boolean isUser) throws GRDatabaseException, GREntityNotFoundException, NoDepartmentOwnerException, CollaborationException;

	/**
	 * Method returns default analysis version name for provided userId
	 * 
	 * @param userId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	String getUserOrganizationDefaultVersion(String userId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Authenticate user by given token. Method does not check if the token is expired.
	 * 
	 * @param token
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 * @throws GRAuthenticationException
	 */
	User authenticateUserForExport(String token) throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * Method returns list of inactive Users
	 * 
	 * @param modificationDays
	 * @return - List<User> with inactive users
	 * @throws GRDatabaseException
	 */
	List<User> getUserForAutoReject(int modificationDays) throws GRDatabaseException;

	/**
	 * @param userName
	 * @return
	 * @throws GRDatabaseException
	 */
	User validateUser(String userName) throws GRDatabaseException;

	/**
	 * @param user
	 * @param checkPassword
	 *            - true will validate against password
	 * @return
	 * @throws GRDatabaseException
	 */
	User validateUser(User user, boolean checkPassword) throws GRDatabaseException;

	/**
	 * Here we fetch only those users who are owner of the folder which is passed in the parameter. We return list including owner if present.
	 * 
	 * @param folderId
	 * @param permissionsList
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	List<User> getUsersByFolder(String folderId, Set<String> permissionsList) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Check token expiration for given user
	 * 
	 * @param user
	 * @param reportPage
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	boolean isTokenExpire(User user, boolean reportPage) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Check if user password is expire or not
	 * 
	 * @param user
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 * @throws GRPasswordExpireException
	 */
	User isPasswordExpire(User user) throws GRDatabaseException, GREntityNotFoundException, GRPasswordExpireException;

	/**
	 * Role name comes first and user id second; both are Strings, so a swapped call still
	 * compiles.
	 */
	boolean isGivenRoleForUser(String roleName, String userId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Method returns User entity authenticated by the given token
	 */
	User authenticateUserForWorkflow(String token) throws GRDatabaseException, GREntityNotFoundException, GRAuthenticationException;

	/**
	 * Only GRDatabaseException is declared; unlike updateUser, no unique-constraint case is
	 * separated out for callers.
	 */
	void createUser(User user) throws GRDatabaseException;

	/**
	 * Both arguments are User, so the compiler does not catch a swap; the second is the one named
	 * createByUser.
	 */
	void createUser(User user, User createByUser) throws GRDatabaseException;

	/**
	 * A unique-constraint clash arrives as its own checked exception, apart from general database
	 * failure.
	 */
	void updateUser(User user) throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * No not-found case is declared, so callers get only GRDatabaseException for any failure.
	 */
	void deleteUser(User user) throws GRDatabaseException;

	/**
	 * Takes the user id rather than a User, and an unknown id is declared as
	 * GREntityNotFoundException. The password is passed as a plain String, and this interface
	 * fixes no encoding for it.
	 */
	void changeUserPassword(String userId, String newPassword) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException;

	/**
	 * Declares six checked exceptions. Callers can therefore handle failed authentication, a
	 * missing user, an expired password, a locked user and a java.text.ParseException separately
	 * from database failure.
	 */
	User login(String username, String password) throws GRAuthenticationException, GREntityNotFoundException, GRDatabaseException,

	GRPasswordExpireException, ParseException, GRUserLockedException;

	/**
	 * Takes no user or token, so the caller does not choose which session ends.
	 */
	void logout() throws GRDatabaseException;

	/**
	 * The language is a free String; this interface defines no accepted values.
	 */
	void setUserLanguage(User user, String language) throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * GRAuthorizationException is declared on every role setter, so callers must handle it even
	 * when passing a single Role.
	 */
	void setUserRoles(User user, Set<Role> roles) throws GRDatabaseException, GRAuthorizationException, GRUniqueConstraintViolationException;

	void setUserRole(User user, Role role) throws GRDatabaseException, GRAuthorizationException, GRUniqueConstraintViolationException;

	/**
	 * The String-id forms of setUserRoles and updateUserRoles add GREntityNotFoundException, which
	 * their User forms lack.
	 */
	void setUserRoles(String userId, Set<Role> roles) throws GRDatabaseException, GRAuthorizationException, GREntityNotFoundException, GRUniqueConstraintViolationException;

	/**
	 * Same parameter and exception lists as setUserRoles, so a call that picks the wrong method
	 * still compiles.
	 */
	void updateUserRoles(User user, Set<Role> roles) throws GRDatabaseException, GRAuthorizationException, GRUniqueConstraintViolationException;

	void updateUserRoles(String userId, Set<Role> roles) throws GRDatabaseException, GRAuthorizationException, GREntityNotFoundException, GRUniqueConstraintViolationException;

	// UserSession related

	void lockUser(User user) throws GRDatabaseException, GREntityNotFoundException, ParseException;

	/**
	 * Returns the token as a String. authenticateUser checks such a token, while
	 * authenticateUserForExport accepts one without checking expiry.
	 */
	String generateAuthenticationToken(User user) throws GRDatabaseException;

	// End UserSession related

	// UserGroup related

	void addOwnedGroupsToUser(Set<String> ownedGroupIds, String userId) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException;

	/**
	 * Method let to generate token to export operation.
	 * 
	 * @param user
	 * @return
	 * @throws GRDatabaseException
	 */
	String generateAuthenticationTokenForExport(User user) throws GRDatabaseException;

	// End UserGroup related

	// User related

	void addUserFolders(String userId, Set<Folder> folders) throws GRDatabaseException, GREntityNotFoundException;

	// End User related
}
