/*
 * Creates a new organization, stored as a UserGroup flagged as an organization, together with its
 * first administrator, from a map of "org.*" property strings, and can later seed it with demo
 * data. validateMap checks the raw map on its own and is not called by createOrgWithAdmin.
 * createOrgWithAdmin checks the name is free, then populateUserGroup fills the group,
 * createOrganization saves it and adds its folder and system preference, and createAdminForOrg
 * builds, validates and stores the admin with four roles as owner and member. Failures caught in
 * createOrgWithAdmin, createOrganization and createUser go to handleException, which ends the
 * process instead of returning. createInitialDataForOrganization takes the id that
 * createOrgWithAdmin returns.
 */
package com.taldetec.ngs.dataaccess.org.util;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.EConstant;
import com.taldetec.ngs.dataaccess.audit.ApplicationContextProvider;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.util.DemoSampleCsvData;
import com.taldetec.ngs.dataaccess.util.DemoSampleImporter;
import com.taldetec.ngs.dataaccess.util.OrganizationFolderUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.SystemPreference;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.NonUniqueResultException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Registered under the bean name "verOrganizationUtil"; the DAO fields below are injected by
 * Spring, and the validators fall back to a context lookup for userDAO when it is still null.
 */
@Component("verOrganizationUtil")
public class VerOrganizationUtilImpl implements VerOrganizationUtil {
	/**
	 * While true, handleException writes the full stack trace to the log before printing the short
	 * message; nothing in this class assigns it.
	 */
	private static boolean debug = true;
	private static final Logger logger = Logger
			.getLogger(VerOrganizationUtilImpl.class);

	@Autowired
	private UserGroupDAO userGroupDAO;

	@Autowired
	private RoleDAO roleDAO;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private SystemPreferenceDAO systemPreferenceDAO;

	@Autowired
	private DemoSampleImporter demoSampleImporter;

	@Autowired
	private AnnotationSourceDAO annotationSourceDAO;

	/**
	 * Keys read from the caller's map; each constant carries the property name, so ORG_NAME looks
	 * up "org.name".
	 */
	public enum OrgDetailPropKeys {
		ORG_NAME("org.name"), ORG_ADDRESS("org.address"), ORG_REGION(
				"org.region"), ORG_ADMIN_FIRST_NAME("org.admin.first.name"), ORG_ADMIN_LAST_NAME(
				"org.admin.last.name"), ORG_ADMIN_EMAIL("org.admin.email"), ORG_ADMIN_PASSWORD(
				"org.admin.password");

		private final String value;

		private OrgDetailPropKeys(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Returns the new group's id. The group is looked up by name first; an existing group or an
	 * ambiguous match stops the run, and any exception raised along the way is passed to
	 * handleException, so a normal return means the group was saved.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public String createOrgWithAdmin(Map<String, String> map)
			throws GRDatabaseException, GREntityNotFoundException {
		logger.info("createOrgWithAdmin() started");
		// Stays false unless the lookup proves no group has this name; a single existing group
		// leaves it false and triggers the "already exists" exception.
		boolean isOrgUnique = false;
		UserGroup userGroup = new UserGroup();
		User user = new User();
		try {
			try {
				// If this call throws GREntityNotFoundException the assignment never happens, so
				// userGroup keeps the empty instance made above and is filled in place.
				userGroup = userGroupDAO.getUserGroup(map.get(OrgDetailPropKeys.ORG_NAME.getValue()));
				if (userGroup == null) {
					isOrgUnique = true;
					userGroup = new UserGroup();
				}
			} catch (GREntityNotFoundException e) {
				// Not found means the name is free, and the fresh UserGroup from above is used.
				isOrgUnique = true;
			} catch (NonUniqueResultException e) {
				// More than one group with the name also counts as taken.
				isOrgUnique = false;
			}

			if (!isOrgUnique) {
				throw new Exception("Organization already exists");
			}

			// populateUserGroup turns any failure, validation included, into false; then nothing
			// is saved, no admin is made, and a plain Exception is thrown.
			if (populateUserGroup(userGroup, map)) {
				if (createOrganization(userGroup)) {
					// From this call path isOrgUnique is always true, because any other value
					// threw above; the admin is made only when createOrganization returns true.
					createAdminForOrg(isOrgUnique, map, user, userGroup);
				}
			} else {
				throw new Exception("Organization details could not be populated");
			}
			
		} catch (GRDatabaseException e) {
			handleException(e);
		} catch (GREntityNotFoundException e) {
			handleException(e);
		} catch (Exception e) {
			handleException(e);
		}
		// Reached only when no exception went to handleException, so the id here is the one
		// assigned when the group was saved.
		logger.info("createOrgWithAdmin() execution ended and organization created by id " + userGroup.getId());
		return userGroup.getId();
	}

	/**
	 * Saves the group, creates its folder tree when it is an organization, then adds a system
	 * preference for it; returns true whenever it returns at all. Called from createOrgWithAdmin
	 * on the same instance, so it runs inside that method's transaction.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public boolean createOrganization(UserGroup userGroup)
			throws GRDatabaseException, GREntityNotFoundException {
		logger.info("createOrganization() started");
		// Read before saving; populateUserGroup always sets it true, and the flag is unboxed here,
		// so a group whose flag was never set cannot reach this line through that path.
		boolean createFolder = userGroup.getIsOrganization();
		userGroupDAO.saveOrUpdate(userGroup);
		logger.info("Organization created");
		// Folder errors are logged here and then passed to handleException, so a group that is
		// already saved but has no folder ends the process before the system preference is made.
		if(createFolder)
		{
			try {
				OrganizationFolderUtil.createOrgFolder(userGroup.getGroupName());
				logger.info("Folder created");
			} catch (Exception e) {
				logger.error("Error while creating the Organization folder structure: " + e,e);
				handleException(e);
			}
		}
	
		// Must follow saveOrUpdate, because the preference is tied to the id the group has after
		// saving.
		createSystemPreference(userGroup.getId());
		logger.info("System Preference created");
		return true;
	}

	/**
	 * Stores one SystemPreference holding only the organization id; all other fields keep whatever
	 * defaults SystemPreference has.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void createSystemPreference(String userGroupId)
			throws GRUniqueConstraintViolationException, GRDatabaseException,
			GREntityNotFoundException {
		logger.info("createSystemPreference() created");
		SystemPreference systemPreference = new SystemPreference();
		systemPreference.setOrganizationId(userGroupId);
		systemPreferenceDAO.saveSystemPreference(systemPreference);
		logger.info("createSystemPreference() ended");

	}

	/**
	 * Fills the group from the map and runs validateOrg; any exception, from lookups, validation
	 * or otherwise, is logged and turned into false rather than rethrown.
	 */
	public boolean populateUserGroup(UserGroup userGroup, Map<String, String> map) {
		try {
			logger.info("populateUserGroup() started");
			userGroup.setGroupName(map.get(OrgDetailPropKeys.ORG_NAME.getValue()));
			userGroup.setAddress(map.get(OrgDetailPropKeys.ORG_ADDRESS.getValue()));
			// The default folder name is the org name, an underscore, and the current time as
			// Date.toString renders it, so two runs with the same name get different folder names.
			userGroup.setDefaultFolder(new Folder(map.get(OrgDetailPropKeys.ORG_NAME.getValue()) + "_"
					+ (new Date()).toString()));
			// A missing region becomes "United States"; an empty string is kept as it is, since
			// getCountry only tests for null.
			userGroup.setCountry(getCountry(map.get(OrgDetailPropKeys.ORG_REGION.getValue())));
			userGroup.setIsOrganization(true);
			// The new organization is placed under the group named "Unassigned"; if that lookup
			// fails or returns null, the exception or the null dereference is caught below and the
			// method returns false.
			String territoryId = userGroupDAO.getUserGroup("Unassigned").getId();
			userGroup.setParentId(territoryId);
			userGroup.setType("ORGANIZATION");
			userGroup.setCreatedOn(new Date());
			userGroup.setStatus(Constants.GenericPublishStatus.ENABLED
					.getValue());
			// Only the group name is checked here; address and region rules live in validateMap.
			validateOrg(userGroup);
			logger.info("populateUserGroup() ended");
			return true;
		} catch (Exception ex) {
			logger.error("Failed to create user group with exception", ex);
			return false;
		}

	}

	/**
	 * Copies the admin fields from the map into user and attaches it to a group, then runs
	 * validateUser, whose ValidationException propagates to the caller.
	 */
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public void populateUserInfo(boolean isOrgUnique,
			Map<String, String> map, User user, UserGroup userGroup) throws GRDatabaseException, GREntityNotFoundException, ValidationException{
		logger.info("populateUserInfo() started");
		Set<Role> userRoles = new HashSet<Role>();
		user.setFirstName(map.get(OrgDetailPropKeys.ORG_ADMIN_FIRST_NAME.getValue()));
		user.setLastName(map.get(OrgDetailPropKeys.ORG_ADMIN_LAST_NAME.getValue()));
		// With first name "Ana" and last name "Lopez" the full name is "Ana Lopez"; missing values
		// are concatenated as they are.
		user.setFullName(user.getFirstName() + " " + user.getLastName());
		user.setEmailId(map.get(OrgDetailPropKeys.ORG_ADMIN_EMAIL.getValue()));
		// The email doubles as the login name, so the duplicate-email check in validateUser also
		// guards user names.
		user.setUserName(map.get(OrgDetailPropKeys.ORG_ADMIN_EMAIL.getValue()));
		user.setPassword(map.get(OrgDetailPropKeys.ORG_ADMIN_PASSWORD.getValue()));

		user.setRoleSet(userRoles);
		// When the org is not new, the stored group is reloaded by name and the user starts as
		// PENDING; reassigning the parameter only changes what this method attaches to the user,
		// not the caller's object.
		if (!isOrgUnique) {
			userGroup = userGroupDAO.getUserGroup(userGroup.getGroupName());
			user.setStatus(Constants.GenericPublishStatus.PENDING.getValue());
		} else {
			user.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
		}
		user.setPasswordExpired(false);
		user.setFailedAttempts(0);
		user.setCreatedOn(new Date());
		// Default folder and organization id come from whichever group was chosen above, so for a
		// new org the group must already be saved for its id to be set.
		user.setDefaultFolder(userGroup.getDefaultFolder());
		user.setUserGroup(userGroup);
		user.setOrganizationId(userGroup.getId());
		validateUser(user);
		logger.info("populateUserInfo() ended");
	}

	/**
	 * Returns the given name, or "United States" when it is null.
	 */
	private String getCountry(String countryName) {
		String country = null;
		if (countryName == null) {
			country = "United States";
		} else {
			country = countryName;
		}
		return country;
	}

	/**
	 * Builds and validates the user, marks it accepted, then stores it as admin through
	 * createAdmin; a ValidationException from populateUserInfo stops it before anything is stored.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void createAdminForOrg(boolean isOrgUnique,
			Map<String, String> map, User user, UserGroup userGroup) throws GRDatabaseException, GREntityNotFoundException, Exception {
		logger.info("createAdminForOrg() started");
		populateUserInfo(isOrgUnique, map, user, userGroup);
		// Admins are accepted at creation, unlike users made through createUser, which start with
		// accepted set to false.
		user.setAccepted(true);
		createAdmin(user);
		logger.info("createAdminForOrg() ended");
	}

	/**
	 * Expects user.getRoleSet() to be a mutable set, as populateUserInfo supplies, and
	 * user.getUserGroup() to be set; adds four roles, stores the user, generates its token and
	 * links user and group both ways.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void createAdmin(User user) throws GRDatabaseException, GREntityNotFoundException {
		logger.info("createAdmin() started");
		Set<Role> roles = user.getRoleSet();
		// Roles are fetched by their names; adding to the set means asking for one role twice
		// would leave it in once.
		roles.add(roleDAO.getRole("ADMINISTRATOR"));
		roles.add(roleDAO.getRole("LAB DIRECTOR"));
		roles.add(roleDAO.getRole("MEDICAL GENETICIST"));
		roles.add(roleDAO.getRole("LAB TECHNICIAN"));
		user.setRoleSet(roles);
		// The user is created before the token is generated and before it is linked to the group,
		// so each later step works on the stored user.
		userDAO.createUser(user);

		// The log line below prints the user's id after creation and token generation.
		userDAO.generateAuthenticationToken(user);
		logger.info("========================IRU Token is set for userId : " + user.getId());

		// The group is taken back from the user, so the object set in populateUserInfo is the one
		// updated and saved.
		UserGroup userGroup = user.getUserGroup();
		user.getOwnedGroups().add(userGroup);
		user.setDefaultFolder(userGroup.getDefaultFolder());
		userDAO.updateUser(user);

		// The group's owner set is used as it is and changed in place; setOwners then sets the
		// same set back.
		Set<User> ownerSet = userGroup.getOwners();

		userGroup.getUserSet().add(user);
		ownerSet.add(user);
		userGroup.setOwners(ownerSet);

		// Saving the group stores its new member and owner entries after updateUser has stored the
		// user's side.
		userGroupDAO.saveOrUpdate(userGroup);
		user.setId(user.getId());
		logger.info("createAdmin() ended");
	}

	/**
	 * Saves an ordinary user, not accepted, and generates its token; any failure is logged and
	 * passed to handleException. The userGroup argument is not read.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void createUser(User user, UserGroup userGroup) throws Exception {
		logger.info("createUser() started");
		user.setAccepted(false);
		try{
			userDAO.saveOrUpdate(user);

			userDAO.generateAuthenticationToken(user);

			logger.info("========================IRU Token is set for userId : " + user.getId());

			logger.info("User Created");
		} catch (Exception e) {
			logger.error("Failed to save user with exception", e);
			handleException(e);
		}
		logger.info("createUser() ended");

	}

	/**
	 * Fail-fast check of a user: the first broken rule throws a ValidationException whose message
	 * is an error code, a colon and the text Util.getMessage gives for that code.
	 */
	public void validateUser(User user) throws ValidationException {
		logger.info("User Validation started");
		// The user name is checked first; for admins built by populateUserInfo it equals the
		// email.
		if (ValidationUtils.isNullOrEmpty(user.getUserName())) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_NAME_NULL.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_NAME_NULL
											.getValue(), null, null));
		}

		if (ValidationUtils.isNullOrEmpty(user.getFirstName())) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_NULL
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_NULL
											.getValue(), null,
									null));
		}

		// Names must pass a minimum of 3 and a maximum of 256 as ValidationUtils measures them,
		// and then its allowed-character test, checked in that order.
		if (!ValidationUtils.hasMinimumCharacterLength(user.getFirstName(), 3)) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_LESS_THAN_MIN
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_LESS_THAN_MIN
											.getValue(), null,
									null));
		}

		if (ValidationUtils
				.isExceedingAllowedMaximumLength(user.getFirstName(),
						256)) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_MORE_THAN_MAX
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_MORE_THAN_MAX
											.getValue(), null,
									null));
		}

		if (!ValidationUtils.isAlphabetWithAllowedSpChr(user.getFirstName())) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_INVALID
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_INVALID
											.getValue(), null,
									null));
		}
		if (ValidationUtils.isNullOrEmpty(user.getLastName())) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_NULL
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_NULL
											.getValue(), null, null));
		}

		if (!ValidationUtils.hasMinimumCharacterLength(user.getLastName(), 3)) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_LESS_THAN_MIN
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_LESS_THAN_MIN
											.getValue(), null,
									null));
		}

		if (ValidationUtils.isExceedingAllowedMaximumLength(user.getLastName(),
				256)) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_MORE_THAN_MAX
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_MORE_THAN_MAX
											.getValue(), null,
									null));
		}

		if (!ValidationUtils.isAlphabetWithAllowedSpChr(user.getLastName())) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_INVALID
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_INVALID
											.getValue(), null,
									null));
		}

		if (ValidationUtils.isNullOrEmpty(user.getEmailId())) {
			throw new ValidationException(
					EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL
											.getValue(), null, null));
		}

		// Always true after the check above, which already throws on null or empty.
		if (null != user.getEmailId()) {
			if (!user.getEmailId().matches(
					"^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$")) {
				throw new ValidationException(
						EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID
								.getValue()
								+ ":"
								+ Util.getMessage(
										EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID
												.getValue(), null,
										null));
			} else {
				// The duplicate-email check runs only for users without an id, so updating a
				// stored user does not clash with its own email.
				if (user.getId() == null) {
					try
					{
						// Falls back to fetching the DAO from the application context when
						// injection has not filled this field.
						if (null == userDAO) {
							userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
						}
						User existingUser = userDAO.getUser(user.getEmailId());
						if (null != existingUser) {
							throw new ValidationException(
									EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS
											.getValue()
											+ ":"
											+ Util.getMessage(
													EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS
															.getValue(), null,
													null));
						}
					}
					catch(GRDatabaseException e) {
						// A database error during the lookup is reported as the email already
						// existing, so the user is rejected rather than passed.
						throw new ValidationException(
								EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS
										.getValue()
										+ ":"
										+ Util.getMessage(
												EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS
														.getValue(), null,
												null));
					}
					catch(GREntityNotFoundException e) {
						// The DAO signals an unused email by throwing, so this catch is the
						// passing case.
						logger.info("User not found for given emailId..thus validated true.");
					}
				}
			}

		}
		logger.info("User Validation ended");
	}	


	/**
	 * Rejects only a null or empty group name; the error code and the message text come from two
	 * different EConstant enums.
	 */
	public void validateOrg(UserGroup organization)
			throws ValidationException {
		logger.info("Organisation Validation started");
		if (ValidationUtils.isNullOrEmpty(organization.getGroupName())) {
			throw new ValidationException(
					EConstant.UserGroupErrorCodeExcpetion.ORGANIZATION_NAME_NULL
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_NULL
											.getValue(), null, null));
		}
		logger.info("Organisation Validation ended");
	}
	
	// Logs the error and terminates the process.
	private void handleException(Exception e)
	{
		// The JVM exits right after this, so the log line is the only lasting record of the stack
		// trace.
		if(debug)
		{
			logger.error(e,e);
		}
		// Callers up the stack never see the exception, and nothing after the call site runs.
		System.err.println(String.format("Error: %s", e.getMessage()));
		System.exit(1);
	}

	/**
	 * Checks the raw map before anything is built, collecting every problem into one
	 * ValidationException instead of stopping at the first, and throws it only at the end.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void validateMap(Map<String, String> map)
			throws ValidationException, GRDatabaseException,
			GREntityNotFoundException {
		String orgName = map.get(OrgDetailPropKeys.ORG_NAME.getValue());
		String orgAddress = map.get(OrgDetailPropKeys.ORG_ADDRESS.getValue());
		String orgRegion = map.get(OrgDetailPropKeys.ORG_REGION.getValue());
		String adminFirstName = map.get(OrgDetailPropKeys.ORG_ADMIN_FIRST_NAME.getValue());
		String adminLastName = map
				.get(OrgDetailPropKeys.ORG_ADMIN_LAST_NAME.getValue());
		String adminEmail = map.get(OrgDetailPropKeys.ORG_ADMIN_EMAIL.getValue());
		String adminPassword = map
				.get(OrgDetailPropKeys.ORG_ADMIN_PASSWORD.getValue());

		ValidationException validationException = new ValidationException();
		boolean throwException = false;

		// Within each field the checks are chained with else-if, so each field adds at most one
		// message, except the email described below.
		if (ValidationUtils.isNullOrEmpty(orgName)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_NULL
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_NULL
											.getValue(), null, null));
		} else if (!ValidationUtils.hasMinimumCharacterLength(orgName, 3)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_LESS_THAN_MIN
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_LESS_THAN_MIN
											.getValue(), null, null));
		} else if (ValidationUtils.isExceedingAllowedMaximumLength(orgName,
				256)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_MORE_THAN_MAX
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_NAME_MORE_THAN_MAX
											.getValue(), null, null));
		}	
		
		// The address needs a value and the minimum length of 3 but has no maximum.
		if(ValidationUtils.isNullOrEmpty(orgAddress)) {
			throwException = true;
			validationException
			.addErrorMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_ADDRESS_NULL
					.getValue()
					+ ":"
					+ Util.getMessage(
							EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_ADDRESS_NULL
									.getValue(), null, null));
		}		else if (!ValidationUtils.hasMinimumCharacterLength(orgAddress, 3)) {
			throwException = true;
			validationException
			.addErrorMessage(EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_ADDRESS_LESS_THAN_MIN
					.getValue()
					+ ":"
					+ Util.getMessage(
							EConstant.OrganizationErrorCodeExcpetion.ORGANIZATION_ADDRESS_LESS_THAN_MIN
									.getValue(), null, null));
		}

		if (ValidationUtils.isNullOrEmpty(adminFirstName)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_NULL
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_NULL
											.getValue(), null, null));
		} else if (!ValidationUtils.hasMinimumCharacterLength(adminFirstName, 3)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_LESS_THAN_MIN
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_LESS_THAN_MIN
											.getValue(), null,
									null));
		} else if (ValidationUtils.isExceedingAllowedMaximumLength(adminFirstName,
				256)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_MORE_THAN_MAX
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_MORE_THAN_MAX
											.getValue(), null,
									null));
		} else if (!ValidationUtils.isAlphabetWithAllowedSpChr(adminFirstName)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_INVALID
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_FIRST_NAME_INVALID
											.getValue(), null,
									null));
		}

		if (ValidationUtils.isNullOrEmpty(adminLastName)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_NULL
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_NULL
											.getValue(), null, null));
		} else if (!ValidationUtils.hasMinimumCharacterLength(adminLastName, 3)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_LESS_THAN_MIN
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_LESS_THAN_MIN
											.getValue(), null,
									null));
		} else if (ValidationUtils.isExceedingAllowedMaximumLength(adminLastName,
				256)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_MORE_THAN_MAX
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_MORE_THAN_MAX
											.getValue(), null,
									null));
		} else if (!ValidationUtils.isAlphabetWithAllowedSpChr(adminLastName)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_INVALID
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_LAST_NAME_INVALID
											.getValue(), null,
									null));
		}

		// An empty email adds this message and also fails the pattern check below, because the
		// pattern needs at least one character before the @; a null email adds only this one.
		if (ValidationUtils.isNullOrEmpty(adminEmail)) {
			throwException = true;
			validationException
					.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL
							.getValue()
							+ ":"
							+ Util.getMessage(
									EConstant.UserErrorCodeExcpetion.USER_EMAIL_NULL
											.getValue(), null, null));
		}

		// The duplicate lookup runs only when the format is valid; unlike validateUser, there is
		// no user id here, so every valid email is looked up.
		if (null != adminEmail) {
			if (!adminEmail.matches("^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$")) {
				throwException = true;
				validationException
						.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID
								.getValue()
								+ ":"
								+ Util.getMessage(
										EConstant.UserErrorCodeExcpetion.USER_EMAIL_INVALID
												.getValue(), null,
										null));
			} else {
				try
				{
					// Same context fallback as in validateUser, for the case where the field was
					// not injected.
					if (null == userDAO) {
						userDAO = (UserDAO) ApplicationContextProvider.getBean("userDAO");
					}
					User existingUser = userDAO.getUser(adminEmail);
					if (null != existingUser) {
						throwException = true;
						validationException
								.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS
										.getValue()
										+ ":"
										+ Util.getMessage(
												EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS
														.getValue(), null,
												null));
					}
				}
				catch(GRDatabaseException e) {
					// As in validateUser, a database error counts as the email being taken.
					throwException = true;
					validationException
							.addErrorMessage(EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS
									.getValue()
									+ ":"
									+ Util.getMessage(
											EConstant.UserErrorCodeExcpetion.USER_EMAIL_ALREADY_EXISTS
													.getValue(), null,
											null));
				}
				catch(GREntityNotFoundException e) {
					logger.info("User not found for given emailId..thus validated true.");
				}
			}
		}

		// Only presence is checked for the password; no length or character rules apply to it.
		if (ValidationUtils.isNullOrEmpty(adminPassword)) {
			throwException = true;
			validationException.addErrorMessage("Default password is neccesary");
		}

		// A null or empty region is allowed here and skipped; populateUserGroup later turns null
		// into "United States" but keeps an empty string.
		if(orgRegion != null && !orgRegion.isEmpty()) {
			if(!OrganizationUtil.countries.contains(orgRegion)) {
				throwException = true;
				validationException.addErrorMessage("Invalid country selected");
			}
		}


		// With both an empty org name and an empty password, one exception carries both messages.
		if (throwException) {
			throw validationException;
		}

	}
	
	/**
	 * Seeds an existing organization with a default annotation source and demo samples read from
	 * the file named in VersionConstant.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void createInitialDataForOrganization(String organizationId)
			throws GREntityNotFoundException, GRDatabaseException, Exception {
		// A null id fails here with a NullPointerException carrying this message, before any
		// lookup.
		Validate.notNull(organizationId, "organizationId is null");
		UserGroup organization = userGroupDAO.getGroupById(organizationId);
		String filePath = VersionConstant.DEMO_SAMPLE_BATCH_SPECIMEN_FILE_NAME;
		// The default source is created before the demo import, using the group loaded above.
		annotationSourceDAO.createDefaultMyVariant(organization);
		logger.info("Default Variant created successfully");
		logger.info("Creating demo samples for organization with id : "
				+ organization.getId() + ", filepath : " + filePath);
		// The CSV is read into a map first, and importDemoSample gets both the same path and that
		// map, so both steps must refer to the same file.
		Map<String, DemoSampleCsvData> demoSampleDataMap = demoSampleImporter
				.createDemoSampleData(filePath);
		demoSampleImporter.importDemoSample(filePath, organization,
				demoSampleDataMap);
		logger.info("Demo samples imported successfully");
	}
}
