/*
 * Hibernate-backed data access for users: it checks passwords at login, counts failed tries and
 * locks accounts, validates user and organization state, issues and checks access tokens, and
 * answers role, permission and group-hierarchy queries. A login goes through login, which calls
 * getUser(userName, password) in its own transaction. That method records a failure through
 * lockUser before throwing, and login then reads the stored status again and finishes with
 * validateUser. Failed tries, the failure date, status and the token fields live on the User
 * entity and are shared by these methods. Per-organization limits come from passwordSettingDAO,
 * and the organization is found by walking the group tree through userGroupDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants.GenericPublishStatus;
import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRPasswordExpireException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.exception.GRUserLockedException;
import com.taldetec.ngs.dataaccess.exception.NoDepartmentOwnerException;
import com.taldetec.ngs.dataaccess.spring.api.PasswordSettingDAO;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.PasswordSetting;
import com.taldetec.ngs.mgc.entities.Permission;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;
import org.jasypt.hibernate4.encryptor.HibernatePBEStringEncryptor;
import org.springframework.dao.support.DataAccessUtils;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * UserDAOImpl.java Purpose: DAO implementation for user
 * 
 * 
 */

public class UserDAOImpl extends GenericDAOImpl implements UserDAO {

	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(UserDAOImpl.class);
	/**
	 * The collaborators below are set only through the setters, with no defaults, so each must be
	 * injected before the methods that use it run.
	 */
	private UserGroupDAO userGroupDAO;
	private PasswordUtils passwordUtils;
	/**
	 * Used only by isEncryptedPassword, to decrypt a candidate stored value.
	 */
	private HibernatePBEStringEncryptor hibernateStringEncryptor;
	private PasswordSettingDAO passwordSettingDAO;
	private VersionDAO versionDAO;
	private SystemPreferenceDAO systemPreferenceDAO;
	/**
	 * Filled for a user when an export token is accepted in authenticateUserForExport.
	 */
	private FolderAccessMap folderAccessMap;

	public void setFolderAccessMap(FolderAccessMap folderAccessMap) {
		this.folderAccessMap = folderAccessMap;
	}

	public void setSystemPreferenceDAO(SystemPreferenceDAO systemPreferenceDAO) {
		this.systemPreferenceDAO = systemPreferenceDAO;
	}

	public void setVersionDAO(VersionDAO versionDAO) {
		this.versionDAO = versionDAO;
	}

	public void setPasswordSettingDAO(PasswordSettingDAO passwordSettingDAO) {
		this.passwordSettingDAO = passwordSettingDAO;
	}

	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}

	/**
	 * Throws GRUserLockedException for a locked account whether or not the password matched. A
	 * wrong password is re-thrown as GRAuthenticationException after the account is reloaded. Any
	 * other failure is passed to convert and its result thrown; this includes an unknown name,
	 * which surfaces as GREntityNotFoundException from the lookup.
	 */
	@Override
	public User login(String userName, String password) throws GRAuthenticationException, GREntityNotFoundException,
			GRDatabaseException, GRPasswordExpireException, ParseException, GRUserLockedException {

		log.info("Entering login");
		User user = null;
		try {
			// The lookup may itself set the status to LOCKED when earlier failures already reached
			// the limit, so the status check right after it sees that change.
			user = getUser(userName, password);
			if (user.getStatus().equals(GenericPublishStatus.LOCKED.getValue())) {
				throw new GRUserLockedException();
			}
			// Users with either LT role skip the expiry check and keep their counters. For
			// everyone else a successful login clears the count and failure date, so the next
			// wrong password starts again at one.
			boolean isSuuser = isLTUser(user);
			if (!isSuuser) {
				user = isPasswordExpire(user);
				user.setFailedAttempts(0);
				user.setLoginFailedDate(null);
				saveOrUpdate(user);
			}
		} catch (GRUserLockedException e) {
			throw e;
		} catch (GRAuthenticationException e) {
			// Reloading by name shows a lock that this very try may have caused, so the caller
			// then gets the lock error rather than a plain authentication error.
			user = getUser(userName);
			if (user.getStatus().equals(GenericPublishStatus.LOCKED.getValue())) {
				throw new GRUserLockedException();
			}
			// getUser(userName, password) has already counted the failed try

			throw e;
		} catch (GRPasswordExpireException e) {
			log.error(e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			log.error("User name " + userName + " does not exist. " + e.getMessage(), e);
			throw convert(e);
		}

		// Passing true skips the lock and expiry checks, already made above, and keeps the
		// organization, disabled, deleted and EULA checks.
		validateUser(user, true);

		log.info("Exiting login");
		return user;
	}

	/**
	 * Same token lookup as authenticateUser, but it fails with error codes instead of messages.
	 * The checks run in this order: unknown token, then any status other than enabled (null
	 * included), then an expired token.
	 */
	@Override
	public User authenticateUserForWorkflow(String token) throws GRDatabaseException, GREntityNotFoundException,
			GRAuthenticationException {

		Validate.notNull(token, "token is null");

		User user = null;
		Criteria criteria = getCurrentSession().createCriteria(User.class);
		criteria.add(Restrictions.eq("authenticationToken", token));
		// DataAccessUtils.uniqueResult gives null when no row matches and throws when the token
		// matches more than one distinct user.
		user = (User) DataAccessUtils.uniqueResult(criteria.list());
		if (user == null) {
			throw new GRAuthenticationException(GRAuthenticationException.ErrorCode.INVALID_TOKEN);
		} else if (user.getStatus() == null
				|| !user.getStatus().equalsIgnoreCase(GenericPublishStatus.ENABLED.getValue())) {
			throw new GRAuthenticationException(GRAuthenticationException.ErrorCode.USER_DISABLED);
		} else {
			if (isTokenExpire(user, true)) {
				throw new GRAuthenticationException(GRAuthenticationException.ErrorCode.TOKEN_EXPIRED);
			}
		}

		return user;
	}

	/**
	 * Returns the same user when every check passes, and a null user passes through unchecked.
	 * Each failed check becomes a GRDatabaseException whose error code names the reason, so
	 * callers tell cases apart by code.
	 */
	@Override
	public User validateUser(User user, boolean isLoginCheck) throws GRDatabaseException {

		if (user != null) {

			// The lock and password-expiry checks run only when this is not called from login,
			// which has already made them.
			if (!isLoginCheck) {
				try {
					log.info("Inside validate user #######" + user.getStatus());
					if (user.getStatus().equals(GenericPublishStatus.LOCKED.getValue())) {
						log.error("User is locked");
						throw new GRDatabaseException(GRDatabaseException.ErrorCode.USER_LOCKED_EXCEPTION);
					}

					boolean isSuuser = isLTUser(user);
					if (!isSuuser) {
						user = isPasswordExpire(user);
					}
				} catch (GRPasswordExpireException e) {
					log.error(e.getMessage(), e);
					throw new GRDatabaseException(GRDatabaseException.ErrorCode.PASSWORD_EXPIRED_EXCEPTION, e);
				} catch (GREntityNotFoundException e) {
					throw new GRDatabaseException(GRDatabaseException.ErrorCode.ENTITY_NOT_FOUND_EXCEPTION,
							e.getMessage(), e);
				}
			}

			// Only users with an organization id get these checks. A disabled or deleted
			// organization blocks its users even when their own status is fine, and so does a
			// migrate flag set to true.
			if (user.getOrganizationId() != null) {
				UserGroup orgGroup = null;
				try {
					orgGroup = userGroupDAO.getGroupById(user.getOrganizationId());
				} catch (GRDatabaseException e) {
					log.error("GRDatabaseException " + e.getMessage(), e);
					throw new GRDatabaseException(GRDatabaseException.ErrorCode.DATABASE_EXCEPTION, e);
				} catch (GREntityNotFoundException e) {
					log.error("GREntityNotFoundException " + e.getMessage(), e);
					throw new GRDatabaseException(GRDatabaseException.ErrorCode.ENTITY_NOT_FOUND_EXCEPTION,
							e.getMessage(), e);
				}
				if (orgGroup != null) {
					if (GenericPublishStatus.DISABLED.getValue().equalsIgnoreCase(orgGroup.getStatus())) {
						log.error("Organization is disabled");
						throw new GRDatabaseException(GRDatabaseException.ErrorCode.ORGANIZATION_DISABLED_EXCEPTION);
					} else if (GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(orgGroup.getStatus())) {
						log.error("Organization is deleted");
						throw new GRDatabaseException(GRDatabaseException.ErrorCode.ORGANIZATION_DELETED_EXCEPTION);
					}
				}
				if (orgGroup.getMigrate() != null && orgGroup.getMigrate()) {
					log.error("Migration is in progress");
					throw new GRDatabaseException(GRDatabaseException.ErrorCode.MIGRATION_IN_PROGRESS_EXCEPTION);
				}
			}

			// These status comparisons ignore case, unlike the exact LOCKED comparison above.
			if (GenericPublishStatus.DISABLED.getValue().equalsIgnoreCase(user.getStatus())) {
				log.error("User Disabled Explicit");
				throw new GRDatabaseException(GRDatabaseException.ErrorCode.USER_DISABLED_EXCEPTION);
			}
			if (GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(user.getStatus())) {
				log.error("User Deleted");
				throw new GRDatabaseException(GRDatabaseException.ErrorCode.USER_DELETED_EXCEPTION);
			}

			try {

				// The EULA must be accepted for the current build id. A failure to read the build
				// id surfaces as the version-file error code rather than as an IOException.
				if (!user.isEulaAccepted(VersionConstant.getBuildId())) {
					throw new GRDatabaseException(GRDatabaseException.ErrorCode.EULA_NOT_ACCEPPTED_EXCEPTION);
				}
			} catch (IOException e) {
				throw new GRDatabaseException(GRDatabaseException.ErrorCode.VERSION_FILE_NOT_FOUND_EXCEPTION, e);
			}
		}
		return user;
	}

	/**
	 * Full validation by id, with the lock and expiry checks included; an unknown id becomes the
	 * ENTITY_NOT_FOUND_EXCEPTION code.
	 */
	@Override
	public User validateUser(String userId) throws GRDatabaseException {
		log.info("Validating user with id : " + userId);
		User user;
		try {
			user = getUserById(userId);
		} catch (GREntityNotFoundException e) {
			throw new GRDatabaseException(GRDatabaseException.ErrorCode.ENTITY_NOT_FOUND_EXCEPTION, e);
		}
		return validateUser(user, false);
	}

	/**
	 * True when any role name equals "LT ADMIN" or "LT SALES", ignoring case. Such users bypass
	 * failure counting, locking on a wrong password and password expiry in the methods of this
	 * class.
	 */
	private boolean isLTUser(User user) {
		boolean ltUser = false;
		Set<Role> roles = user.getRoleSet();
		for (Role role : roles) {
			if (role.getRoleName().equalsIgnoreCase("LT ADMIN") || role.getRoleName().equalsIgnoreCase("LT SALES")) {
				ltUser = true;
				break;
			}
		}
		return ltUser;

	}

	/**
	 * Narrower than isLTUser, since only the "LT ADMIN" role counts. getUserOrganization uses it
	 * to pick a fixed group instead of walking the tree.
	 */
	@Override
	public boolean isLTAdminUser(User user) {
		boolean ltUser = false;
		Set<Role> roles = user.getRoleSet();
		for (Role role : roles) {
			if (role.getRoleName().equalsIgnoreCase("LT ADMIN")) {
				ltUser = true;
				break;
			}
		}
		return ltUser;

	}

	/**
	 * Loads the user by id and compares role names ignoring case; an unknown id throws from
	 * getUserById.
	 */
	@Override
	public boolean isGivenRoleForUser(String userId, String roleName) throws GRDatabaseException,
			GREntityNotFoundException {

		Validate.notNull(userId, "userId is null.");
		Validate.notNull(roleName, "roleName is null.");

		boolean userRole = false;
		User user = getUserById(userId);
		Set<Role> roles = user.getRoleSet();
		for (Role role : roles) {
			if (role.getRoleName().equalsIgnoreCase(roleName)) {
				userRole = true;
				break;
			}
		}
		return userRole;
	}

	/**
	 * Records one failed try. The limit comes from the organization's password setting when its
	 * retry count is non-zero. Otherwise it comes from the user.login.attempts server property,
	 * falling back to 5. A limit of zero or less from the property turns counting off, so no
	 * failure is recorded at all.
	 */
	@Override
	public void lockUser(User user) throws GRDatabaseException, GREntityNotFoundException, ParseException {
		log.info("Entering setLockedUser");
		PasswordSetting passwordSetting;
		UserGroup userGroup = this.getUserOrganization(user);

		log.info("Getting password setting");
		passwordSetting = passwordSettingDAO.getPasswordSettingByUserGroupId(userGroup.getId());

		if (passwordSetting != null && ((passwordSetting.getNumberOfRetry() != 0))) {
			log.info("lock user with password setting " + passwordSetting.getId());
			lockUser(user, passwordSetting.getNumberOfRetry());
		} else {
			// Example: with no setting, a property of "3" gives a limit of 3, while a property of
			// "abc" logs the parse error and keeps 5.
			String loginAttempts = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME)
					.getProperty("user.login.attempts");
			int attempts = 5;
			if (loginAttempts != null && !loginAttempts.isEmpty()) {
				try {
					log.info("Getting login attempts");
					attempts = Integer.parseInt(loginAttempts);
				} catch (Exception e) {
					log.error(e, e);
				}
			}
			log.info("lock user without password setting. The variable attempts is " + attempts);
			if (attempts > 0) {
				lockUser(user, attempts);
			}
		}
		log.info("Exiting setLockedUser");
	}

	/**
	 * Increments the stored count and locks once it reaches allowedNoOfTry, stamping the lock
	 * date. Example with limit 5: four failures, the last one two hours ago, make this the fifth,
	 * and the account locks. If the last failure was 30 hours ago, the count restarts at 1 and
	 * nothing locks.
	 */
	private void lockUser(User user, int allowedNoOfTry) throws GRDatabaseException {
		log.info("Entering lockUser: user " + user.getUserName());
		int attempts = user.getFailedAttempts();
		attempts++;
		if (user.getLoginFailedDate() != null) {
			// failures within 24 hours accumulate, otherwise counting starts over
			if (EntityUtils.diffHrs(user.getLoginFailedDate(), new Date()) >= 24) {
				attempts = 1;
			}
		}
		if (attempts >= allowedNoOfTry) {
			user.setLockDate(new Date());
			setNoOfRetrievesAndFailedDate(attempts, user, GenericPublishStatus.LOCKED.getValue());
		} else {
			setNoOfRetrievesAndFailedDate(attempts, user, null);
		}
		log.info("Existing lockUser");
	}

	/**
	 * Each recorded failure, locking or not, moves the failure date to now, so the 24-hour window
	 * runs from the latest failure. A null status leaves the current status unchanged.
	 */
	private void setNoOfRetrievesAndFailedDate(int attempts, User user, String status) throws GRDatabaseException {

		user.setFailedAttempts(attempts);
		user.setLoginFailedDate(new Date());
		if (status != null) {
			user.setStatus(status);
		}

		this.saveOrUpdate(user);
	}

	/**
	 * Throws GRPasswordExpireException when the days counted by EntityUtils.daysBetween since the
	 * last change exceed the organization's expiry period. With a period of 90, a count of 90
	 * still passes and 91 fails. No setting, no period or no recorded change date means the
	 * password never expires. The user is returned unchanged.
	 */
	@Override
	public User isPasswordExpire(User user) throws GRDatabaseException, GREntityNotFoundException,
			GRPasswordExpireException {

		PasswordSetting passwordSetting;
		UserGroup userGroup = this.getUserOrganization(user);

		passwordSetting = passwordSettingDAO.getPasswordSettingByUserGroupId(userGroup.getId());
		if (passwordSetting != null && passwordSetting.getPasswordExpiryPeriod() != null) {
			if (user.getLastPasswordChangedDate() != null) {
				if (passwordSetting.getPasswordExpiryPeriod() < EntityUtils.daysBetween(
						user.getLastPasswordChangedDate(), new Date())) {
					throw new GRPasswordExpireException("Password Expired.");
				}
			}
		}

		return user;
	}

	/**
	 * Uses the data token date when isDataToken is true and the export token date otherwise,
	 * measured against the organization's password expiry period in days. A missing generation
	 * date counts as expired, while a missing setting or period means the token never expires.
	 * With a period of 30, a token 31 days old is expired.
	 */
	@Override
	public boolean isTokenExpire(User user, boolean isDataToken) throws GRDatabaseException, GREntityNotFoundException {
		UserGroup organization = this.getUserOrganization(user);
		Date tokenGenDate = null;

		if (isDataToken) {
			tokenGenDate = user.getTokenGeneratedDate();
		} else {
			tokenGenDate = user.getExportTokenGeneratedDate();
		}
		if (tokenGenDate != null) {
			PasswordSetting passwordSetting = passwordSettingDAO.getPasswordSettingByUserGroupId(organization.getId());
			if (passwordSetting != null && passwordSetting.getPasswordExpiryPeriod() != null) {

				if (passwordSetting.getPasswordExpiryPeriod() < EntityUtils.daysBetween(tokenGenDate, new Date())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}

		}
		return true;
	}

	/**
	 * Double quotes are stripped from the name before the query. Among rows that are not deleted
	 * or rejected, the user whose name matches ignoring case is kept; if several match, the last
	 * one in the list wins. No match throws GREntityNotFoundException.
	 */
	@Override
	public User getUser(String userName) throws GRDatabaseException, GREntityNotFoundException {
		log.info("Entering getUser");
		User user = null;
		userName = userName.replaceAll("\"", "");

		Criteria crit = getCurrentSession().createCriteria(User.class);
		crit.add(Restrictions.eq("userName", userName));
		crit.add(Restrictions.ne("status", GenericPublishStatus.DELETED.getValue()));
		crit.add(Restrictions.ne("status", GenericPublishStatus.REJECTED.getValue()));
		try {
			List<User> userLI = (List<User>) crit.list();
			if ((userLI != null) && (!userLI.isEmpty())) {
				for (User u : userLI) {
					if (u.getUserName().equalsIgnoreCase(userName)) {
						user = u;
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw convert(e);
		}

		if (user == null) {
			throw new GREntityNotFoundException(User.class.getSimpleName(), userName);
		}
		log.info("Exiting getUser");
		return user;
	}

	/**
	 * REQUIRES_NEW runs this in its own transaction, so the failure counts and locks it saves
	 * commit on their own even when the caller's transaction rolls back. SSO users and rows that
	 * are deleted, rejected or pending never match. A locked row can match, and login checks for
	 * that afterwards.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public User getUser(String userName, String password) throws GRDatabaseException, GRAuthenticationException,
			GREntityNotFoundException {
		log.info("Entering getUser");
		userName = userName.replaceAll("\"", "");
		password = password.replaceAll("\"", "");

		// The first query compares the stored password with the encrypted form of the submitted
		// one.
		String encryptedPassword = passwordUtils.encrypt(password);
		User user = null;
		try {
			Criteria crit = getCurrentSession().createCriteria(User.class);
			crit.add(Restrictions.eq("userName", userName));
			crit.add(Restrictions.eq("password", encryptedPassword));
			crit.add(Restrictions.ne("status", GenericPublishStatus.DELETED.getValue()));
			crit.add(Restrictions.ne("status", GenericPublishStatus.REJECTED.getValue()));
			crit.add(Restrictions.ne("status", GenericPublishStatus.PENDING.getValue()));
			crit.add(Restrictions.ne("ssoUser", true));
			List<User> userLI = (List<User>) crit.list();
			if ((userLI != null) && (!userLI.isEmpty())) {
				for (User u : userLI) {
					if (u.getUserName().equalsIgnoreCase(userName)) {

						if (u.getPassword().equals(encryptedPassword)) {
							if (null != u.getStatus()) {
								user = u;
							}
						}
					}
				}
			}

			/*
			 * No match on the encrypted password: fall back to matching the
			 * password as stored in plain text. A stored ciphertext is no
			 * password, so it does not match here.
			 */

			if (user == null) {
				crit = getCurrentSession().createCriteria(User.class);
				crit.add(Restrictions.eq("userName", userName));
				crit.add(Restrictions.eq("password", password));
				crit.add(Restrictions.ne("status", GenericPublishStatus.DELETED.getValue()));
				crit.add(Restrictions.ne("status", GenericPublishStatus.REJECTED.getValue()));
				crit.add(Restrictions.ne("status", GenericPublishStatus.PENDING.getValue()));
				crit.add(Restrictions.ne("ssoUser", true));
				userLI = (List<User>) crit.list();
				if ((userLI != null) && (!userLI.isEmpty())) {
					for (User u : userLI) {
						if (u.getUserName().equalsIgnoreCase(userName)) {

							if (u.getPassword().equals(password) && !isEncryptedPassword(password)) {
								if (null != u.getStatus()) {
									user = u;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw convert(e);
		}

		// No match: reload by name, where an unknown name throws GREntityNotFoundException. The
		// failure is recorded unless the account is already locked, is an LT user or is an SSO
		// user. This path always ends in GRAuthenticationException.
		if (user == null) {
			user = getUser(userName);

			if (!user.getStatus().equals(GenericPublishStatus.LOCKED.getValue())) {
				if (user != null && (!isLTUser(user)) && (!user.isSsoUser())) {
					try {
						lockUser(user);
						this.saveOrUpdate(user);
					} catch (ParseException e) {
						log.error(e, e);
					}

				}
			}
			throw new GRAuthenticationException();
		} else {
			// Correct password: a user whose stored count already reached the limit is locked now
			// rather than let in, with the count raised by one; otherwise the count and failure
			// date are cleared. The limit is found as in lockUser(User). Example: a limit of 5 and
			// 5 stored failures lock the account with a count of 6.
			if (!user.getStatus().equals(GenericPublishStatus.LOCKED.getValue())) {
				boolean isSuuser = isLTUser(user);
				if (!isSuuser) {
					String loginAttempts = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME)
							.getProperty("user.login.attempts");
					int attempts = 5;
					if (loginAttempts != null && !loginAttempts.isEmpty()) {
						{
							try {
								attempts = Integer.parseInt(loginAttempts);
							} catch (Exception e) {
								log.error(e, e);
							}
						}
					}

					PasswordSetting passwordSetting = passwordSettingDAO.getPasswordSettingByUserGroupId(this
							.getUserOrganization(user).getId());
					if (passwordSetting != null && passwordSetting.getNumberOfRetry() != 0) {
						attempts = passwordSetting.getNumberOfRetry();
					}
					if (user.getFailedAttempts() != null && (user.getFailedAttempts() >= attempts)) {
						user.setFailedAttempts(user.getFailedAttempts() + 1);
						user.setStatus(GenericPublishStatus.LOCKED.getValue());
						user.setLoginFailedDate(new Date());
					} else {
						user.setFailedAttempts(0);
						user.setLoginFailedDate(null);
					}
					this.saveOrUpdate(user);
				}
			}

			// Forces the role set to load before this transaction ends, so callers such as login's
			// LT-role check can read it afterwards.
			Hibernate.initialize(user.getRoleSet());
		}
		log.info("Exiting getUser");
		return user;
	}

	/**
	 * Re-reads the user from the database by the given object's name, so the result is the
	 * persisted entity, not the object passed in.
	 */
	@Override
	public User getUser(User generatedUser) throws GRDatabaseException, GREntityNotFoundException {
		log.info("Entering getUser");
		String userName = generatedUser.getUserName();
		log.info("Exiting getUser");
		return getUser(userName);
	}

	/**
	 * Writes the password exactly as passed, with no encryption here, through a bulk HQL update
	 * keyed on the user name. The method does not check how many rows changed. Entities already
	 * loaded in the session keep their old password value.
	 */
	@Override
	public void changeUserPassword(String userName, String password) throws GRDatabaseException,
			GREntityNotFoundException, GRUniqueConstraintViolationException {
		log.info("Entering changeUserPassword");
		String query = "UPDATE User SET password = :password WHERE userName = :userName";

		Map<String, String> paramValue = new HashMap<String, String>();
		paramValue.put("userName", userName);
		paramValue.put("password", password);
		executeUpdate(query, paramValue);

		log.info("Exiting changeUserPassword");

	}

	@Override
	public void setUserLanguage(User user, String language) throws GRDatabaseException,
			GRUniqueConstraintViolationException {
		log.info("Entering setUserLanguage");
		user.setLanguage(language);
		saveOrUpdate(user);
		log.info("Exiting setUserLanguage");

	}

	/**
	 * Replaces the whole role set, unlike updateUserRoles and setUserRole, which add to the
	 * existing one.
	 */
	@Override
	public void setUserRoles(User user, Set<Role> roles) throws GRDatabaseException, GRAuthorizationException,
			GRUniqueConstraintViolationException {
		log.info("Entering setUserRoles");
		user.setRoleSet(roles);
		saveOrUpdate(user);
		log.info("Exiting setUserRoles");
	}

	@Override
	public void setUserRoles(String userName, Set<Role> roles) throws GRDatabaseException, GRAuthorizationException,
			GREntityNotFoundException, GRUniqueConstraintViolationException {
		log.info("Entering setUserRoles");
		User user = getUser(userName);
		user.setRoleSet(roles);
		saveOrUpdate(user);
		log.info("Exiting setUserRoles");
	}

	@Override
	public Set<Role> getUserRoles(String userName) throws GRDatabaseException, GREntityNotFoundException {
		log.info("Entering getUserRoles");
		User user = getUser(userName);
		log.info("Exiting getUserRoles");
		return user.getRoleSet();
	}

	/**
	 * Adds the given roles to the user's current set. When the user has no role set at all, the
	 * given roles are not stored and the set stays null.
	 */
	@Override
	public void updateUserRoles(User user, Set<Role> roles) throws GRDatabaseException, GRAuthorizationException,
			GRUniqueConstraintViolationException {
		log.info("Entering updateUserRoles");
		Set<Role> associatedRoles = user.getRoleSet();
		if (associatedRoles != null) {
			associatedRoles.addAll(roles);
		}
		user.setRoleSet(associatedRoles);
		saveOrUpdate(user);
		log.info("Exiting updateUserRoles");
	}

	@Override
	public void updateUserRoles(String userName, Set<Role> roles) throws GRDatabaseException, GRAuthorizationException,
			GREntityNotFoundException, GRUniqueConstraintViolationException {
		log.info("Entering updateUserRoles");
		User user = getUser(userName);
		Set<Role> associatedRoles = user.getRoleSet();
		if (associatedRoles != null) {
			associatedRoles.addAll(roles);
		}
		user.setRoleSet(associatedRoles);
		saveOrUpdate(user);
		log.info("Exiting updateUserRoles");
	}

	/**
	 * Adds one role the same way, and leaves roles untouched when the current set is null.
	 */
	@Override
	public void setUserRole(User user, Role role) throws GRDatabaseException, GRAuthorizationException,
			GRUniqueConstraintViolationException {
		log.info("Entering setUserRole");
		Set<Role> associatedRoles = user.getRoleSet();
		if (associatedRoles != null) {
			associatedRoles.add(role);
		}
		user.setRoleSet(associatedRoles);
		saveOrUpdate(user);
		log.info("Exiting setUserRole");
	}

	/**
	 * Saves the new user only when the creating user holds the "Create User" permission; without
	 * it the method returns quietly and nothing is saved. Only a HibernateException is wrapped
	 * into GRDatabaseException here.
	 */
	@Override
	public void createUser(User creatingUser, User userToBeCreated) throws GRDatabaseException {
		log.info("Entering createUser");
		boolean isPermitted = checkUserPermission(creatingUser, "Create User");
		if (isPermitted) {
			try {
				saveOrUpdate(userToBeCreated);
			} catch (HibernateException e) {
				log.error(e.getMessage(), e);
				throw new GRDatabaseException(e);
			}
		}
		log.info("Exiting createUser");
	}

	/**
	 * Scans each role's permissions, comparing names ignoring case, and stops at the first match;
	 * a user with no roles gets false.
	 */
	@Override
	public boolean checkUserPermission(User user, String permission) throws GRDatabaseException {
		log.info("Entering checkUserPermission");
		boolean isPermitted = false;

		Set<Role> roleSet = user.getRoleSet();
		for (Role role : roleSet) {
			Set<Permission> permissionSet = role.getPermissionSet();
			for (Permission p : permissionSet) {
				if (p.getPermission().equalsIgnoreCase(permission)) {
					isPermitted = true;
					break;
				}
			}
			if (isPermitted) {
				break;
			}
		}
		log.info("Exiting checkUserPermission");
		return isPermitted;
	}

	/**
	 * Users whose names are in the list and whose status is not deleted, returned as a set.
	 */
	@Override
	public Set<User> getUsersByNames(List<String> username) throws GRDatabaseException {
		Criterion criterion = Restrictions.in("userName", username);
		Criterion criterion1 = Restrictions.ne("status", GenericPublishStatus.DELETED.getValue());

		List<User> li = this.getList(User.class, new HashMap<String, Object>(), criterion, criterion1);
		Set<User> userLI = new HashSet<User>(li);
		return userLI;
	}

	@Override
	public Set<User> getUsersByIds(List<String> ids) throws GRDatabaseException {
		Criterion criterion = Restrictions.in("id", ids);
		Criterion criterion1 = Restrictions.ne("status", GenericPublishStatus.DELETED.getValue());
		List<User> li = this.getList(User.class, new HashMap<String, Object>(), criterion, criterion1);
		Set<User> userLI = new HashSet<User>(li);
		return userLI;

	}

	@Override
	public List<User> getUsers(Map<String, Object> params) throws GRDatabaseException {
		Criterion criton = Restrictions.ne("status", GenericPublishStatus.DELETED.getValue());
		return getList(User.class, params, criton);
	}

	@Override
	public Map<String, Set<String>> getDataMap(User user) throws GRDatabaseException {
		return null;
	}

	/**
	 * Ownership is recorded on both sides: the groups go into the user's owned set and the user
	 * into each group's owners, with each side saved through its own DAO.
	 */
	@Override
	public void addOwnedGroupsToUser(Set<String> groupNames, String userId) throws GRDatabaseException,
			GREntityNotFoundException, GRUniqueConstraintViolationException {
		Set<UserGroup> groupSet = userGroupDAO.getUserGroupByNames(groupNames);
		User user = getUserById(userId);
		user.getOwnedGroups().addAll(groupSet);
		update(user);
		for (UserGroup group : groupSet) {
			group.getOwners().add(user);
			userGroupDAO.update(group);
		}
	}

	@Override
	public User getUserById(String userID) throws GRDatabaseException, GREntityNotFoundException {
		return getById(User.class, userID);
	}

	/**
	 * Finds the one non-deleted user whose default folder is the given one. No match throws
	 * GREntityNotFoundException, and DataAccessUtils.uniqueResult throws when more than one
	 * distinct user matches; getUsersByFolder returns all of them instead.
	 */
	@Override
	public User getUserByFolder(Folder folder) throws GRDatabaseException, GREntityNotFoundException {
		User user = null;
		String queryStr = "from User where defaultFolder.id = :folder AND status != '"
				+ GenericPublishStatus.DELETED.getValue() + "'";
		user = (User) DataAccessUtils.uniqueResult(findByNamedParam(queryStr, "folder",
				folder.getId()));
		if (user == null) {
			throw new GREntityNotFoundException();
		}

		return user;
	}

	/**
	 * LT admins get a fixed group looked up by name, whatever their own group is. Everyone else
	 * gets the nearest group flagged as an organization, found by following parent ids up from the
	 * user's own group; a user with no group gets null. The lock, expiry and token checks read
	 * password settings by this group's id.
	 */
	@Override
	public UserGroup getUserOrganization(User user) throws GRDatabaseException, GREntityNotFoundException {

		UserGroup group = user.getUserGroup();

		if (this.isLTAdminUser(user)) {
			group = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
		} else {

			while (!(group == null || group.getIsOrganization())) {
				group = userGroupDAO.getGroupById(group.getParentId());
			}
		}
		return group;
	}

	/**
	 * Reloads the user by id and walks up to the organization as getUserOrganization does, but
	 * without the LT-admin shortcut. Returns true only when that organization has a non-empty
	 * authentication key and its push flag is set. A null flag counts as false, and a missing
	 * organization gives false.
	 */
	@Override
	public boolean getIsGCIPushApplicable(User user) throws GRDatabaseException, GREntityNotFoundException {
		user = getUserById(user.getId());
		UserGroup group = user.getUserGroup();

		while (!(group == null || group.getIsOrganization())) {
			group = userGroupDAO.getGroupById(group.getParentId());
		}

		if (group == null) {
			return false;
		}
		boolean isAuthKeySet = group.getGciAuthenticationKey() != null && ! group.getGciAuthenticationKey().isEmpty();
		boolean isPushEnabled = group.isGciPushEnabled() == null ? false : group.isGciPushEnabled();

		return isAuthKeySet && isPushEnabled;
	}

	/**
	 * Lists non-deleted users in every group the user owns and in all their descendant groups,
	 * never including the user. The result is empty when the user owns no groups or is the only
	 * member found. A null propertyMap is treated as no extra filters.
	 */
	@Override
	public List<User> getAllUsersInHierarchy(Map<String, Object> propertyMap, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		User user = getUserById(userId);
		Set<UserGroup> ownedgrGroups = user.getOwnedGroups();
		List<User> objectList = new ArrayList<User>();
		if (ownedgrGroups.size() > 0) {
			Set<String> userIds = new HashSet<String>();
			populateUserIdSet(ownedgrGroups, userIds);

			Criterion cr = null;
			Criterion cr1 = null;
			// Removing the caller's own id keeps them out even when they belong to an owned group;
			// if that empties the set, no query is run.
			userIds.remove(userId);
			if (!userIds.isEmpty()) {
				cr = Restrictions.in("id", userIds);
				cr1 = Restrictions.ne("status", GenericPublishStatus.DELETED.getValue());

			}
			if (null != cr) {
				if (propertyMap != null) {
					objectList.addAll(this.getList(User.class, propertyMap, cr, cr1));
				} else {
					objectList.addAll(this.getList(User.class, new HashMap<String, Object>(), cr, cr1));
				}
			}
		}
		return objectList;
	}

	/**
	 * Counts the users that getAllUsersInHierarchy would list, using the same id collection and
	 * criteria, and gives zero when there is nothing to query.
	 */
	@Override
	public int getAllUsersCountInHierarchy(Map<String, Object> propertyMap, String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		User user = getUserById(userId);
		int count = 0;

		Set<UserGroup> ownedgrGroups = user.getOwnedGroups();
		if (ownedgrGroups.size() > 0) {
			Set<String> userIds = new HashSet<String>();

			populateUserIdSet(ownedgrGroups, userIds);

			Criterion cr = null;
			Criterion cr1 = null;
			userIds.remove(userId);
			if (!userIds.isEmpty()) {
				cr = Restrictions.in("id", userIds);
				cr1 = Restrictions.ne("status", GenericPublishStatus.DELETED.getValue());

			}
			if (null != cr) {
				if (propertyMap != null) {
					count = getCount(User.class, propertyMap, cr, cr1);
				} else {
					count = getCount(User.class, new HashMap<String, Object>(), cr, cr1);
				}
			}
		}
		return count;
	}

	/**
	 * Goes depth-first over each group and its child groups, adding member ids into the shared
	 * set, so a user in several groups is added once.
	 */
	private void populateUserIdSet(Set<UserGroup> ownedgrGroups, Set<String> userIds) {

		for (UserGroup group : ownedgrGroups) {
			Set<User> usrSet = group.getUserSet();
			if (null != usrSet && usrSet.size() > 0) {
				for (User u : usrSet) {
					userIds.add(u.getId());
				}
			}

			Set<UserGroup> childGroups = group.getChildGroups();
			if (null != childGroups && childGroups.size() > 0) {
				populateUserIdSet(childGroups, userIds);
			}

		}

	}

	@Override
	public <T> List<T> getList(Class<T> entityClass, Map<String, Object> parameters, Criterion... criterion)
			throws HibernateException {
		return super.getList(entityClass, parameters, criterion);
	}

	@Override
	public <T> int getCount(Class<T> entityClass, Map<String, Object> parameters, Criterion... criterion)
			throws GRDatabaseException, HibernateException {
		return super.getCount(entityClass, parameters, criterion);
	}

	@Override
	public void createUser(User user) throws GRDatabaseException {
		super.create(user);
	}

	@Override
	public void updateUser(User user) throws GRDatabaseException, GRUniqueConstraintViolationException {
		super.update(user);
	}

	@Override
	public void deleteUser(User user) throws GRDatabaseException {
		super.delete(user);
	}

	@Override
	public void logout() throws GRDatabaseException {

	}

	/**
	 * orgId may name any group: it is first resolved to its organization, then users holding the
	 * role anywhere below that organization are collected.
	 */
	@Override
	public Set<User> getOrganizationUsersByRole(String orgId, String role) throws GRDatabaseException,
			GREntityNotFoundException {
		UserGroup group = userGroupDAO.getGroupById(orgId);
		UserGroup org = userGroupDAO.getOrganizationGroupForUserGroup(group);
		Set<User> usrSet = new HashSet<User>();
		addRoleUsersInOrg(role, org, usrSet);
		return usrSet;
	}

	/**
	 * Same as getOrganizationUsersByRole for several roles, with all matches collected into one
	 * set.
	 */
	@Override
	public Set<User> getOrganizationUsersByRoles(String orgId, List<String> roles) throws GRDatabaseException,
			GREntityNotFoundException {
		UserGroup group = userGroupDAO.getGroupById(orgId);
		UserGroup org = userGroupDAO.getOrganizationGroupForUserGroup(group);
		Set<User> usrSet = new HashSet<User>();
		for (Iterator<String> roleIterator = roles.iterator(); roleIterator.hasNext();) {
			addRoleUsersInOrg(roleIterator.next(), org, usrSet);
		}

		return usrSet;
	}

	/**
	 * Matches role names exactly, with case, unlike isGivenRoleForUser, and checks no user status,
	 * so members of any status are included. It recurses into every child group.
	 */
	private void addRoleUsersInOrg(String role, UserGroup userGroup, Set<User> usrSet) {

		for (User u : userGroup.getUserSet()) {
			Set<Role> userRoleSet = u.getRoleSet();

			for (Role r : userRoleSet) {
				if (r.getRoleName().equals(role)) {
					usrSet.add(u);
				}

			}

		}
		Set<UserGroup> childGroups = userGroup.getChildGroups();

		if (childGroups.size() > 0) {
			for (UserGroup childGroup : childGroups) {
				addRoleUsersInOrg(role, childGroup, usrSet);
			}
		}
	}

	/**
	 * Looks up a non-deleted user by exact name within one organization. No match is reported as
	 * GRAuthenticationException, not as a missing entity.
	 */
	@Override
	public User getUserForOrganization(String username, String orgId) throws GRDatabaseException,
			GRAuthenticationException {
		log.info("Entering getUser");
		User user = null;
		String query = "FROM User WHERE userName = :userName AND organizationId = :orgId AND status != '" +

		GenericPublishStatus.DELETED.getValue() + "'";
		String[] paramNames = new String[] { "userName", "orgId" };
		Object[] values = new Object[] { username, orgId };
		try {

			user = (User) findUniqueByNamedParam(query, paramNames, values);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw convert(e);
		}

		if (user == null) {
			throw new GRAuthenticationException();
		}

		log.info("Exiting getUser");
		return user;
	}

	/**
	 * Compares the password column with the value exactly as passed, with no encryption or quote
	 * stripping, so a match needs the value in stored form. No failure counting happens on this
	 * path.
	 */
	@Override
	public User getUser(String username, String orgId, String password) throws GRDatabaseException,
			GRAuthenticationException {

		log.info("Entering getUser");
		User user = null;
		String query = "FROM User WHERE userName = :userName AND organizationId = :orgId AND password = :password  AND status != '"
				+ GenericPublishStatus.DELETED.getValue() + "'";
		String[] paramNames = new String[] { "userName", "orgId", "password" };
		Object[] values = new Object[] { username, orgId, password };
		try {

			user = (User) findUniqueByNamedParam(query, paramNames, values);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw convert(e);
		}

		if (user == null) {
			throw new GRAuthenticationException();
		}

		log.info("Exiting getUser");
		return user;
	}

	/**
	 * Encrypts the user id, the name and a random UUID, so each call gives a new token that
	 * replaces the old one in the authenticationToken field. The generation date saved with it is
	 * what isTokenExpire measures for data tokens.
	 */
	@Override
	public String generateAuthenticationToken(User forUser) throws GRDatabaseException {

		Validate.notNull(forUser, "User object is null");

		String token = passwordUtils.encrypt(forUser.getId() + "::" + forUser.getUserName()
				+ "::" + UUID.randomUUID().toString());
		forUser.setAuthenticationToken(token);
		forUser.setTokenGeneratedDate(new Date());
		saveOrUpdate(forUser);
		return token;
	}

	/**
	 * Accepts a token only if it belongs to exactly one user whose status equals enabled, ignoring
	 * case, and the token has not expired. Each failure is a GRAuthenticationException with a
	 * message. The disabled check comes before expiry, so a disabled user with an old token gets
	 * "User Disabled".
	 */
	@Override
	public User authenticateUser(String token) throws GRDatabaseException, GREntityNotFoundException,
			GRAuthenticationException {

		Validate.notNull(token, "token is null");

		User user = null;
		Criteria criteria = getCurrentSession().createCriteria(User.class);
		criteria.add(Restrictions.eq("authenticationToken", token));
		user = (User) DataAccessUtils.uniqueResult(criteria.list());
		if (user == null) {
			throw new GRAuthenticationException("Invalid Token");
		} else if (user.getStatus() != null
				&& user.getStatus().equalsIgnoreCase(GenericPublishStatus.ENABLED.getValue())) {
			if (this.isTokenExpire(user, true)) {
				throw new GRAuthenticationException("Token expired");
			}
		} else {
			throw new GRAuthenticationException("User Disabled");
		}
		return user;
	}

	/**
	 * Export tokens use their own field and date, so issuing one leaves the data token valid, and
	 * the reverse. The encrypted text uses single colons with export markers.
	 */
	@Override
	public String generateAuthenticationTokenForExport(User forUser) throws GRDatabaseException {
		Validate.notNull(forUser, "User object is null");

		String token = passwordUtils.encrypt(forUser.getId() + ":" + "export" + ":" + forUser.getUserName() + ":"
				+ "export" + ":" + UUID.randomUUID().toString());
		forUser.setExportAuthenticationToken(token);
		forUser.setExportTokenGeneratedDate(new Date());
		saveOrUpdate(forUser);
		return token;
	}

	/**
	 * Works like authenticateUser but against the export token and its date. On success it also
	 * fills folderAccessMap for the user before returning.
	 */
	@Override
	public User authenticateUserForExport(String token) throws GRDatabaseException, GREntityNotFoundException,
			GRAuthenticationException {
		Validate.notNull(token, "token is null");

		User user = null;
		Criteria criteria = getCurrentSession().createCriteria(User.class);
		criteria.add(Restrictions.eq("exportAuthenticationToken", token));
		user = (User) DataAccessUtils.uniqueResult(criteria.list());
		if (user == null) {
			throw new GRAuthenticationException("Invalid Token");
		} else if (user.getStatus() != null
				&& user.getStatus().equalsIgnoreCase(GenericPublishStatus.ENABLED.getValue())) {
			if (this.isTokenExpire(user, false)) {
				throw new GRAuthenticationException("Token expired");
			}
			folderAccessMap.populateMapForUser(user.getId());
		} else {
			throw new GRAuthenticationException("User Disabled");
		}
		return user;
	}

	public void setPasswordUtils(PasswordUtils passwordUtils) {
		this.passwordUtils = passwordUtils;
	}

	public void setHibernateStringEncryptor(HibernatePBEStringEncryptor hibernateStringEncryptor) {
		this.hibernateStringEncryptor = hibernateStringEncryptor;
	}

	/**
	 * Whether the text is what passwordUtils.encrypt stores for some password.
	 */
	private boolean isEncryptedPassword(String text) {
		// A candidate that cannot be decrypted throws EncryptionOperationNotPossibleException and
		// counts as not encrypted. Otherwise the decrypted text is encrypted again and must
		// reproduce the candidate exactly.
		try {
			return passwordUtils.encrypt(hibernateStringEncryptor.decrypt(text)).equals(text);
		} catch (EncryptionOperationNotPossibleException e) {
			return false;
		}
	}

	/**
	 * Returns the ids of the groups the user owns and of their descendants. Groups of type
	 * ORGANIZATION (any case) and groups with no type are skipped, and their child groups are not
	 * visited through them.
	 */
	@Override
	public Set<String> getAccessibleTerritories(String userId) throws GREntityNotFoundException, GRDatabaseException {

		Validate.notNull(userId, "User id is null");

		Set<String> userGroupIdsSet = new HashSet<String>();
		User user = this.getUserById(userId);
		Set<UserGroup> userGroupSet = user.getOwnedGroups();

		userGroupIdsSet = itrateUserGroup(userGroupSet, userGroupIdsSet);
		return userGroupIdsSet;
	}

	/**
	 * Fills the set it is given and returns that same set.
	 */
	private Set<String> itrateUserGroup(Set<UserGroup> userGroupSet, Set<String> userGroupIdsSet) {

		for (UserGroup userGroup : userGroupSet) {
			if (userGroup.getType() != null && !userGroup.getType().equalsIgnoreCase("ORGANIZATION")) {
				userGroupIdsSet.add(userGroup.getId());
				Set<UserGroup> childGroups = userGroup.getChildGroups();
				if (childGroups != null && !childGroups.isEmpty()) {
					itrateUserGroup(childGroups, userGroupIdsSet);
				}
			}
		}

		return userGroupIdsSet;
	}

	@Override
	public String getFullName(String userId) throws GRDatabaseException, GREntityNotFoundException {
		User user = this.getUserById(userId);
		return user.getFullName();
	}

	/**
	 * All non-deleted users whose default folder is the given one.
	 */
	@Override
	public List<User> getUsersByFolder(Folder folder) throws GRDatabaseException, GREntityNotFoundException {
		List<User> users = null;
		String queryStr = "from User where defaultFolder.id = :folder AND status != '"
				+ GenericPublishStatus.DELETED.getValue() + "'";
		users = findByNamedParam(queryStr, "folder", folder.getId());
		if (users == null) {
			throw new GREntityNotFoundException();
		}

		return users;

	}

	/**
	 * For each enabled owned group, asks userGroupDAO.isOwnerExist for that group and this user. A
	 * false answer throws NoDepartmentOwnerException unless skipDeptOwnerCheck is true. Groups
	 * that are not enabled are not checked, and the owned groups are returned as read.
	 */
	@Override
	public Set<UserGroup> checkUserOwnedGroups(String userId, boolean skipDeptOwnerCheck) throws GRDatabaseException,
			GREntityNotFoundException, NoDepartmentOwnerException, CollaborationException {

		Validate.notNull(userId);
		User user = getUserById(userId);
		Set<UserGroup> ownedGroups = user.getOwnedGroups();

		if (ownedGroups != null && !ownedGroups.isEmpty()) {
			for (UserGroup oug : ownedGroups) {
				String type = oug.getType() == null ? "" : oug.getType();
				if ((oug.getStatus() != null && oug.getStatus().equals(GenericPublishStatus.ENABLED.getValue()))
						&& !userGroupDAO.isOwnerExist(oug.getId(), userId)) {
					if (!skipDeptOwnerCheck) {
						throw new NoDepartmentOwnerException();
					}

				}
			}
		}
		return ownedGroups;
	}

	/**
	 * Null when the user has no organization id; otherwise the name of the organization's default
	 * version from systemPreferenceDAO.
	 */
	@Override
	public String getUserOrganizationDefaultVersion(String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		String versionStr = null;
		String orgId = getUserById(userId).getOrganizationId();
		if (orgId != null) {
			Version orgVersion = systemPreferenceDAO.getOrganizationDefaultVersion(orgId);
			versionStr = orgVersion.getVersionName();
		}
		return versionStr;
	}

	/**
	 * Requires a user id and a non-empty folder set, then adds the folders to the user's existing
	 * folder set and saves.
	 */
	@Override
	public void addUserFolders(String userID, Set<Folder> folderSet) throws GRDatabaseException,
			GREntityNotFoundException {

		EntityUtils.validateMultiple(userID, folderSet);
		Validate.notEmpty(folderSet);
		User user = this.getUserById(userID);
		user.getFolderSet().addAll(folderSet);
		saveOrUpdate(user);

	}

	/**
	 * Users created on or before the date EntityUtils.dateAddORSubstract derives from now and
	 * numberOfDays, and not yet accepted; no status filter is applied.
	 */
	@Override
	public List<User> getUserForAutoReject(int numberOfDays) throws GRDatabaseException {
		Date critDate = EntityUtils.dateAddORSubstract(new Date(), numberOfDays);

		Criteria crit = getCurrentSession().createCriteria(User.class);
		crit.add(Restrictions.le("createdOn", critDate));
		crit.add(Restrictions.eq("accepted", false));
		return (crit.list());
	}

	/**
	 * Non-deleted users whose default folder has the given id and who hold at least one of the
	 * named roles, compared exactly. The role join uses an alias with no distinct result
	 * transformer, so a user holding two listed roles can appear once per matching role.
	 */
	@Override
	public List<User> getUsersByFolder(String folderId, Set<String> roleNames) throws GRDatabaseException,
			GREntityNotFoundException {

		Validate.notNull(folderId, "Folder Id is Null.");
		Validate.notNull(roleNames, "Role Names is Null.");
		Validate.notEmpty(roleNames, "Role Names is empty.");
		org.hibernate.Criteria criteria = getCurrentSession().createCriteria(User.class);
		criteria.createAlias("defaultFolder", "folderObj");
		criteria.add(Restrictions.eq("folderObj.id", folderId));
		criteria.createAlias("roleSet", "roleObjSet");
		// users having any of the given roles
		int i = 0;
		Criterion[] criterions = new Criterion[roleNames.size()];
		for (String roleName : roleNames) {
			criterions[i] = Restrictions.eq("roleObjSet.roleName", roleName);
			i++;
		}
		criteria.add(Restrictions.or(criterions));
		criteria.add(Restrictions.ne("status", GenericPublishStatus.DELETED.getValue()));
		return criteria.list();
	}

}
