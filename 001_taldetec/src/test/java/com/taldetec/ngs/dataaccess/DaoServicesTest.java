/*
 * Exercises the data-access beans against a real database through DaoContext, one scenario per
 * test method. Methods run in name order, so job04 runs before job05 although it is written later.
 * Shared fixtures are built lazily by synchronized static helpers and cached in static fields, so
 * any test can also run alone: the test organization, a second organization, two specimens, a
 * workflow and a container. Later tests see state left by earlier ones; for example admin() undoes
 * the lock that job 2 puts on the test admin. Writes go through tx, and checks often read tables
 * directly with value.
 */
package com.taldetec.ngs.dataaccess;

import static com.taldetec.ngs.dataaccess.DaoContext.bean;
import static com.taldetec.ngs.dataaccess.DaoContext.tx;
import static com.taldetec.ngs.dataaccess.DaoContext.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldetec.ngs.dataaccess.exception.GRAuthenticationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUserLockedException;
import com.taldetec.ngs.dataaccess.org.util.VerOrganizationUtil;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.dataaccess.spring.api.SystemPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;

import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.CNVBaselineTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCProtocolDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowSampleRelationDAO;
import com.taldetec.ngs.dataaccess.ver.spring.util.VerDataLoader;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;

import com.taldetec.ngs.dataaccess.audit.AuditData;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.mgc.initdata.InitialDataUpdater;
import com.taldetec.ngs.dataaccess.mgc.spring.api.SpecimenAuditDataManager;
import com.taldetec.ngs.dataaccess.spring.api.UpgraderDAO;
import com.taldetec.ngs.dataaccess.spring.upgrade.InitialMGData;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.ver.spring.api.AuditDataManager;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager;

import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.ConsoleEntityFlagDAO;
import com.taldetec.ngs.dataaccess.spring.api.FolderDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO;
import com.taldetec.ngs.dataaccess.spring.api.PaymentPreferenceDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerLTCreditDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VersionEntityFlagDAO;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.mgc.entities.PaymentPreference;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;

import com.taldetec.ngs.common.Constants.AdminReport;
import com.taldetec.ngs.dataaccess.mgc.spring.api.AdminAnalysisCountReportDAO;
import com.taldetec.ngs.dataaccess.mgc.spring.api.AdminAnalysisReportDAO;
import com.taldetec.ngs.dataaccess.mgc.spring.api.OrgCountReportDAO;
import com.taldetec.ngs.dataaccess.mgc.spring.api.UserCountReportDAO;
import com.taldetec.ngs.mgc.report.entities.AdminAnalysisCountReport;
import com.taldetec.ngs.mgc.report.entities.AdminAnalysisDetailedReport;
import com.taldetec.ngs.mgc.report.entities.OrgCountReport;
import com.taldetec.ngs.mgc.report.entities.UserCountReport;

import com.taldetec.ngs.dataaccess.spring.reflection.util.ReflectionUtil;
import com.taldetec.ngs.dataaccess.spring.util.IRSortField;
import com.taldetec.ngs.dataaccess.spring.util.SearchUtil;

import com.taldetec.ngs.dataaccess.spring.api.TSLinkedAccountDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserSessionDAO;
import com.taldetec.ngs.mgc.entities.PasswordSetting;
import com.taldetec.ngs.mgc.entities.TSLinkedAccount;
import com.taldetec.ngs.mgc.entities.UserSession;

import com.taldetec.ngs.dataaccess.ver.spring.api.ModuleStatusDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.SpecimenRelationDAO;
import com.taldetec.ngs.ver.entities.ModuleStatus;

import com.taldetec.ngs.dataaccess.ver.spring.api.VariomeAuditDAO;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.Variome;

import com.taldetec.ngs.dataaccess.mgc.spring.api.UploadedFileInfoDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRUploaderDAO;
import com.taldetec.ngs.mgc.entities.IRUploader;
import com.taldetec.ngs.mgc.entities.UploadedFileInfo;

import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;

import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDistributeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.VariantAnalysisSpecimenDAO;
import com.taldetec.ngs.ver.entities.ContainerDistribute;

import com.taldetec.ngs.dataaccess.mgc.spring.api.SampleCountReportDAO;
import com.taldetec.ngs.mgc.report.entities.SampleCountReport;

import com.taldetec.ngs.dataaccess.mgc.spring.api.AdminReportCriteriaDAO;
import com.taldetec.ngs.mgc.entities.AdminReportCriteria;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The DAO services of 001 as the application layer calls them: beans of the programs' Spring context, each call in a
 * transaction of its transaction manager (see DaoContext).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DaoServicesTest {

	/**
	 * Id of the test organization, cached; it stays null until org() has run once.
	 */
	static String orgId;

	/** An organization with its admin made by VerOrganizationUtil, as OrganizationUtil does; returns the org id. */
	static synchronized String org() throws Exception {
		// Later calls return the cached id without touching the database, so tests may call org()
		// freely.
		if (orgId == null) {
			final VerOrganizationUtil util = bean("verOrganizationUtil");
			final Map<String, String> m = new HashMap<String, String>();
			m.put("org.name", "Dao Labs");
			m.put("org.address", "2 Main St");
			m.put("org.admin.first.name", "Dan");
			m.put("org.admin.last.name", "Ode");
			m.put("org.admin.email", "dan@dao.org");
			m.put("org.admin.password", "secret1");
			// Validation runs in its own transaction before creation, so it sees the database
			// without the new organization. job 3 shows this same check refusing a second
			// organization with this name.
			tx(() -> {
				util.validateMap(m);
				return null;
			});
			orgId = tx(() -> util.createOrgWithAdmin(m));
		}
		return orgId;
	}

	/**
	 * Saves two inactive versions with orders 50 and 51. It then checks generic DAO behaviour:
	 * merging a detached copy, text-to-type conversion, filtered, sorted and paged lists, counts,
	 * lookups by name and by named parameter, and the not-found errors.
	 */
	@Test
	public void job01_genericQueries() throws Exception {
		final VersionDAO dao = bean("versionDAO");
		final String[] ids = tx(() -> {
			String[] r = new String[2];
			for (int i = 0; i < 2; i++) {
				Version v = new Version();
				v.setVersionName("IR5" + i);
				v.setStatus("INACTIVE");
				// Orders 50 and 51 are the values that the sort, page and named-parameter checks
				// below are traced against.
				v.setVersionOrder(50 + i);
				dao.saveOrUpdate(v);
				r[i] = v.getId();
			}
			return r;
		});
		// a detached copy of a row already in the session: saveOrUpdate merges it
		tx(() -> {
			// Loading the row first puts an instance with this id into the session. Saving a
			// second object with the same id must then merge it; Hibernate does not allow two
			// instances of one id in a session.
			dao.getById(Version.class, ids[1]);
			Version copy = new Version();
			copy.setId(ids[1]);
			copy.setVersionName("IR51b");
			copy.setStatus("INACTIVE");
			copy.setVersionOrder(51);
			dao.saveOrUpdate(copy);
			return null;
		});
		// Read over plain JDBC after the commit, so this confirms that the merged name reached the
		// table.
		assertEquals("IR51b", value("SELECT VERSIONNAME FROM MG_VERSION WHERE VERSIONID = ?", ids[1]));
		// text values of a row for entity setters: a noon time stays noon, a primitive int is kept
		java.util.Date noon = (java.util.Date) ReflectionUtil.convertToObjectOnBasisOfType(java.util.Date.class, "2020-03-05 12:30:00");
		assertEquals("2020-03-05 12:30:00", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(noon));
		// int.class gives a boxed Integer 7, which equals the boxed 7 that assertEquals compares
		// it with.
		assertEquals(7, ReflectionUtil.convertToObjectOnBasisOfType(int.class, "7"));
		tx(() -> {
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("status", "INACTIVE");
			p.put("sortedBy", "versionOrder");
			p.put("sortingType", "DESC");
			// DESC on versionOrder puts IR51b (order 51) before IR50 (order 50).
			List<Version> all = dao.getList(Version.class, p);
			assertEquals(Arrays.asList("IR51b", "IR50"), Arrays.asList(all.get(0).getVersionName(), all.get(1).getVersionName()));
			p = new HashMap<String, Object>();
			p.put("status", "INACTIVE");
			p.put("sortedBy", "versionOrder");
			p.put("sortingType", "ASC");
			// With ASC the rows are IR50 then IR51b. Page size 1 with page number 1 returns IR51b,
			// the second row, so pages count from zero.
			p.put("pageSize", 1);
			p.put("pageNumber", 1);
			assertEquals("IR51b", dao.getList(Version.class, p).get(0).getVersionName());
			p = new HashMap<String, Object>();
			// The "-" prefix on the key does not select rows equal to INACTIVE. The test expects
			// exactly one version whose status is not INACTIVE.
			p.put("-status", "INACTIVE");
			assertEquals(1, dao.getCount(Version.class, p));
			// The criterion is used with an empty parameter map; "IR5%" matches only the two
			// versions saved above, counting the renamed one.
			assertEquals(2, dao.getCount(Version.class, new HashMap<String, Object>(), Restrictions.like("versionName", "IR5%")));
			assertEquals("IR50", dao.getEntityByName(Version.class, "IR50", "versionName").getVersionName());
			// HQL with one named parameter. The bound 49 lies below both saved orders, and exactly
			// two rows are expected.
			List<Version> byName = dao.findByNamedParam("from Version where versionOrder > :o", "o", 49);
			assertEquals(2, byName.size());
			// an unknown id: not found, passed on as a database exception that carries it
			try {
				// getById wraps the not-found error in GRDatabaseException, while getEntityByName
				// below throws GREntityNotFoundException directly. Callers must catch different
				// types for the two lookups.
				dao.getById(Version.class, "nope");
				fail();
			} catch (GRDatabaseException e) {
				assertTrue(e.getCause() instanceof GREntityNotFoundException);
			}
			try {
				dao.getEntityByName(Version.class, "IR99", "versionName");
				fail();
			} catch (GREntityNotFoundException e) {
				assertTrue(e.getMessage().contains("IR99"));
			}
			return null;
		});
	}

	/**
	 * Follows the test admin through login: the EULA gate, token authentication, a password
	 * change, and the lock after repeated wrong passwords. The lock limit comes from
	 * user.login.attempts=3 in the server.properties that DaoContext writes.
	 */
	@Test
	public void job02_usersLoginTokensAndLock() throws Exception {
		org();
		final UserDAO users = bean("userDAO");
		final RoleDAO roles = bean("roleDAO");
		// the admin made by the organization utility: 4 roles, an auth token, and the EULA not yet accepted
		String token = tx(() -> {
			User u = users.getUser("dan@dao.org");
			assertEquals(4, u.getRoleSet().size());
			assertEquals("Dan Ode", users.getFullName(u.getId()));
			assertEquals("ADMINISTRATOR", roles.getRole("ADMINISTRATOR").getRoleName());
			return u.getAuthenticationToken();
		});
		assertNotNull(token);
		try {
			// Before the EULA build id is set, login fails with a GRDatabaseException carrying the
			// EULA error code, not with an authentication error.
			tx(() -> users.login("dan@dao.org", "secret1"));
			fail();
		} catch (GRDatabaseException e) {
			assertEquals(GRDatabaseException.ErrorCode.EULA_NOT_ACCEPPTED_EXCEPTION, e.getErrorCode());
		}
		tx(() -> {
			User u = users.getUser("dan@dao.org");
			// Storing the running build's id as the accepted EULA build lets the next login
			// through.
			u.setEulaAcceptedBuildId(com.taldetec.ngs.mgc.util.VersionConstant.getBuildId());
			users.updateUser(u);
			return null;
		});
		assertEquals("dan@dao.org", tx(() -> users.login("dan@dao.org", "secret1")).getUserName());
		assertEquals("dan@dao.org", tx(() -> users.authenticateUser(token)).getUserName());
		// password reset, then the old password no longer logs in
		tx(() -> {
			// changeUserPassword takes the already encrypted value, so the test encrypts with
			// PasswordUtils. The plain text "secret2" then works as the login password below.
			users.changeUserPassword("dan@dao.org", new com.taldetec.ngs.dataaccess.spring.util.PasswordUtils().encrypt("secret2"));
			return null;
		});
		// the stored ciphertext itself is no password
		try {
			tx(() -> users.login("dan@dao.org", new com.taldetec.ngs.dataaccess.spring.util.PasswordUtils().encrypt("secret2")));
			fail();
		} catch (GRAuthenticationException e) {
			// expected
		}
		assertEquals("dan@dao.org", tx(() -> users.login("dan@dao.org", "secret2")).getUserName());
		// user.login.attempts=3; a wrong password counts once: two tries are refused, the third locks the user
		for (int i = 1; i <= 2; i++) {
			try {
				tx(() -> users.login("dan@dao.org", "wrong"));
				fail();
			} catch (GRAuthenticationException e) {
				assertEquals(String.valueOf(i), value("SELECT FAILEDATTEMPTS FROM MG_GRUSER WHERE USERNAME = 'dan@dao.org'"));
			}
		}
		// The third wrong password reaches the limit of 3. The error becomes
		// GRUserLockedException, and the status column reads LOCKED.
		try {
			tx(() -> users.login("dan@dao.org", "wrong"));
			fail();
		} catch (GRUserLockedException e) {
			// expected
		}
		assertEquals("LOCKED", value("SELECT STATUS FROM MG_GRUSER WHERE USERNAME = 'dan@dao.org'"));
		// Once the user is locked, even the right password is refused. admin() later resets status
		// and attempts so that other tests can use this user.
		try {
			tx(() -> users.login("dan@dao.org", "secret2"));
			fail();
		} catch (GRUserLockedException e) {
			// expected
		}
		try {
			// An unknown token fails with exactly the message "Invalid Token".
			tx(() -> users.authenticateUser("no-such-token"));
			fail();
		} catch (GRAuthenticationException e) {
			assertEquals("Invalid Token", e.getMessage());
		}
	}

	/**
	 * With the second organization's admin: a password setting of 4 tries for the organization
	 * overrides the global 3. The test then stores user sessions by HTTP session id and linked
	 * accounts by creator.
	 */
	@Test
	public void job02b_passwordSettingSessionsAndLinkedAccounts() throws Exception {
		final String other = otherAdmin();
		final UserDAO users = bean("userDAO");
		final UserGroupDAO groups = bean("userGroupDAO");
		final UserSessionDAO sessions = bean("userSessionDAO");
		final TSLinkedAccountDAO linked = bean("tsLinkedAccountDAO");
		// the organization's password setting (4 tries) replaces user.login.attempts (3)
		tx(() -> {
			// The EULA is accepted here so the first login succeeds; the password setting is tied
			// to the group of the admin's organization.
			User u = users.getUserById(other);
			u.setEulaAcceptedBuildId(com.taldetec.ngs.mgc.util.VersionConstant.getBuildId());
			PasswordSetting ps = new PasswordSetting();
			ps.setUsrGroup(groups.getGroupById(u.getOrganizationId()));
			ps.setNumberOfRetry(4);
			ps.setAlphabeticalCharacters("a-z");
			ps.setNumericCharsAllowed(true);
			ps.setSpecialCharsAllowed(true);
			ps.setContainsConsecutiveSpaces(false);
			ps.setMinimumLength(6);
			ps.setPrevPasswordCount(0);
			users.saveOrUpdate(ps);
			return null;
		});
		assertEquals("olga@other.org", tx(() -> users.login("olga@other.org", "secret3")).getUserName());
		// each wrong login counts once: three leave the user enabled (with 3 tries the third would lock), the fourth locks
		for (int i = 0; i < 4; i++) {
			try {
				tx(() -> users.login("olga@other.org", "wrong"));
				fail();
			} catch (GRAuthenticationException | GRUserLockedException e) {
				assertEquals(i < 3 ? "ENABLED" : "LOCKED", value("SELECT STATUS FROM MG_GRUSER WHERE USERID = ?", other));
			}
		}
		try {
			tx(() -> users.login("olga@other.org", "secret3"));
			fail();
		} catch (GRUserLockedException e) {
			// expected
		}
		// The user is unlocked over JDBC so that the rest of this test, and later tests that log
		// in as this admin, can use it.
		DaoContext.update("UPDATE MG_GRUSER SET STATUS = 'ENABLED', FAILEDATTEMPTS = 0 WHERE USERID = ?", other);
		// sessions by HTTP session id, and the accounts a user linked
		tx(() -> {
			User u = users.getUserById(other);
			// Two sessions and two linked accounts are made, all created by this admin, so the
			// lookup by user id expects exactly 2.
			for (String id : new String[] { "http-1", "http-2" }) {
				UserSession us = new UserSession();
				us.setHttpSessionId(id);
				us.setUser(u);
				sessions.saveOrUpdate(us);
				TSLinkedAccount a = new TSLinkedAccount();
				a.setName("ts-" + id);
				a.setUrl("https://ts.example/" + id);
				a.setCreatedby(other);
				linked.saveOrUpdate(a);
			}
			return null;
		});
		assertEquals("olga@other.org", tx(() -> sessions.getUserSessionByHttpSessionId("http-1").getUser().getUserName()));
		assertEquals(2, tx(() -> linked.getTSLinkedAccountsByUserId(other)).size());
		tx(() -> {
			// After one session is deleted, its lookup throws GREntityNotFoundException, while the
			// other session still resolves to the same user.
			sessions.deleteUserSession("http-1");
			return null;
		});
		try {
			tx(() -> sessions.getUserSessionByHttpSessionId("http-1"));
			fail();
		} catch (GREntityNotFoundException e) {
			assertEquals("olga@other.org", tx(() -> sessions.getUserSessionByHttpSessionId("http-2").getUser().getUserName()));
		}
	}

	/**
	 * Checks the organization group made by org(): its parent, owner, type lookup and system
	 * preferences. It then adds the test admin as an owner of the other organization and refuses a
	 * second organization with a name already taken.
	 */
	@Test
	public void job03_groupsOrganizationsAndPreferences() throws Exception {
		final String org = org();
		// Called so that the group "Other Labs" exists for the owner step below, even when this
		// test runs alone.
		otherAdmin();
		final UserGroupDAO groups = bean("userGroupDAO");
		final SystemPreferenceDAO prefs = bean("systemPreferenceDAO");
		final UserDAO users = bean("userDAO");
		tx(() -> {
			UserGroup g = groups.getUserGroup("Dao Labs");
			assertEquals(org, g.getId());
			// A new organization is expected under the group named Unassigned.
			assertEquals("Unassigned", groups.getParentGroup(g).getGroupName());
			User admin = users.getUser("dan@dao.org");
			assertEquals(org, groups.getOrganizationGroupForUser(admin.getId()).getId());
			assertTrue(groups.isOwnerExist(org));
			// The expected count is read from the table, not fixed, because seed rows and earlier
			// tests decide how many organizations exist.
			assertEquals(value("SELECT COUNT(*) FROM MG_USERGROUP WHERE GROUPTYPE = 'ORGANIZATION'"),
					String.valueOf(groups.getGroupByType("ORGANIZATION").size()));
			// A new organization is expected to have no strict enforcement, and its system
			// preference is found under its own id.
			assertFalse(prefs.isStrictEnforced(org));
			assertEquals(org, prefs.getUserGroupSystemPreference(org).getOrganizationId());
			assertEquals("suuser", groups.getSuperUser().getUserName());
			return null;
		});
		// an admin added to another group is stored as one of its owners
		final String[] owner = tx(() -> {
			UserGroup g = groups.getUserGroup("Other Labs");
			User admin = users.getUser("dan@dao.org");
			groups.addAdminToGroup(g, admin);
			return new String[] { admin.getId(), g.getId() };
		});
		// The cast makes the array itself the varargs array, so its two ids fill the two
		// placeholders in order.
		assertEquals("1", value("SELECT COUNT(*) FROM MG_USERGROUPOWNER WHERE USERID = ? AND USERGROUPID = ?", (Object[]) owner));
		// a second organization of the same name is refused by the validation
		final VerOrganizationUtil util = bean("verOrganizationUtil");
		final Map<String, String> m = new HashMap<String, String>();
		m.put("org.name", "Dao Labs");
		m.put("org.admin.email", "x@dao.org");
		// The map holds only a name and an admin email; the test checks only that validation
		// reports at least one message.
		try {
			tx(() -> {
				util.validateMap(m);
				return null;
			});
			fail();
		} catch (com.taldetec.ngs.dataaccess.org.util.ValidationException e) {
			assertFalse(e.getMessages().isEmpty());
		}
	}

	/**
	 * Cached fixture ids, null until workflow() or specimens() first run; they are filled once per
	 * JVM and reused by every later test.
	 */
	static String workflowId;
	static String[] specimenIds;

	/** The admin of the test organization (unlocked, whatever job 2 did to it). */
	static User admin() throws Exception {
		org();
		DaoContext.update("UPDATE MG_GRUSER SET STATUS = 'ENABLED', FAILEDATTEMPTS = 0 WHERE USERNAME = 'dan@dao.org'");
		final UserDAO users = bean("userDAO");
		return tx(() -> users.getUser("dan@dao.org"));
	}

	/** Two specimens S1, S2 of the test organization, each with a "Tissue Type" attribute (job 5). */
	static synchronized String[] specimens() throws Exception {
		// Saves the attribute first, then each specimen before linking the attribute value to it,
		// all in one transaction. The cached ids let later calls reuse S1 and S2 rather than
		// create more.
		if (specimenIds == null) {
			final User a = admin();
			final AttributeDAO attrs = bean("attributeDAO");
			final SpecimenDAO specs = bean("specimenDAO");
			specimenIds = tx(() -> {
				AttributeMaster am = new AttributeMaster();
				am.setName("Tissue Type");
				am.setType("TEXT");
				am.setStatus("PUBLISHED");
				am.setDisplayOrder(1);
				attrs.saveUpdateAttribute(am, a.getId()); // the second argument is the acting user's id
				String[] r = new String[2];
				for (int i = 0; i < 2; i++) {
					Specimen s = new Specimen();
					s.setName("S" + (i + 1));
					s.setStatus("ACTIVE");
					s.setDemoSpecimen(false);
					specs.saveUpdateSpecimen(s, a.getId());
					SpecimenAttribute sa = new SpecimenAttribute();
					sa.setAttribute(am);
					sa.setSpecimen(s);
					// The values differ per specimen, Blood for S1 and Liver for S2, so each
					// specimen gets its own attribute row.
					sa.setValue(i == 0 ? "Blood" : "Liver");
					specs.linkToSpecimen(sa, s);
					r[i] = s.getId();
				}
				return r;
			});
		}
		return specimenIds;
	}

	/** A workflow of the test organization over the shipped relations and application types (job 7). */
	static synchronized String workflow() throws Exception {
		// The shipped sample relations and application types of the version are loaded first,
		// outside any tx. Each workflow then looks up the SINGLE relation and the DNA type by
		// name, so they must exist. Two workflows are saved, and the id of the first is cached;
		// job 7 expects the second to be unused.
		if (workflowId == null) {
			final User a = admin();
			final VerDataLoader loader = bean("verDataLoader");
			final VersionDAO versions = bean("versionDAO");
			final WorkflowDAO workflows = bean("workflowDAO");
			final WorkflowSampleRelationDAO relations = bean("workflowSampleRelationDAO");
			final WorkflowApplicationTypeDAO types = bean("workflowApplicationTypeDAO");
			final Version ir44 = tx(() -> versions.getVersionByName("IR44"));
			// These loader calls run outside tx, so they depend on the loader's own transaction
			// handling.
			loader.loadWorkflowSampleRelation(ir44);
			loader.loadWorkflowApplicationType(ir44);
			workflowId = tx(() -> {
				String first = null;
				for (String name : new String[] { "Germline One", "Germline Two" }) {
					GRWorkflow w = new GRWorkflow();
					w.setName(name);
					w.setDescription(name);
					w.setStatus("SAVED");
					w.setApplicationType("DNA");
					w.setFactoryProvided(false);
					w.setAppVersion(versions.getVersionByName("IR44"));
					w.setWorkflowSampleRelation(relations.getWorkflowSampleRelationByRelation("SINGLE", ir44));
					w.setWorkflowApplicationType(types.getWorkflowApplicationTypeByApplicationType("DNA", ir44));
					workflows.saveWorkflow(w, a.getId());
					// Keeps the first saved id; the second workflow is only reached later by name.
					first = first == null ? w.getId() : first;
				}
				return first;
			});
		}
		return workflowId;
	}

	/**
	 * Reads back the fixture specimens and their attribute through the specimen and attribute
	 * DAOs.
	 */
	@Test
	public void job05_specimensAndAttributes() throws Exception {
		final String[] ids = specimens();
		final SpecimenDAO specs = bean("specimenDAO");
		final AttributeDAO attrs = bean("attributeDAO");
		tx(() -> {
			Specimen s1 = specs.getSpecimenByNameForOrganization("S1", orgId);
			assertEquals(ids[0], s1.getId());
			// Exactly 2 holds because name order runs job05 before job12 adds two more specimens
			// to this organization.
			assertEquals(2, specs.getSpecimensByOrg(orgId).size());
			AttributeMaster am = attrs.getAttributeByNameForOrganization("Tissue Type", orgId);
			// both specimens carry the attribute
			assertEquals(2, attrs.getSpecimensByAttribute(new HashSet<AttributeMaster>(Collections.singleton(am))).size());
			assertEquals("S2", specs.getSpecimenById(ids[1]).getName());
			// by name within the folder that holds both specimens, no organization given
			Folder folder = specs.getById(Folder.class, s1.getFolderId());
			assertEquals(ids[0], specs.getEntityByName(Specimen.class, "S1", "name", null, null, false, Collections.singleton(folder)).getId());
			// the attribute is used by the specimens of this organization (MG_INFORMATION_VW)
			assertTrue(attrs.isAttributeUsed(am.getId(), orgId));
			try {
				specs.getSpecimenByNameForOrganization("S9", orgId);
				fail();
			} catch (GREntityNotFoundException e) {
				// expected
			}
			// the attribute search by a parameter map
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("name", "Tissue Type");
			// Equality with a one-element list means exactly one attribute in the database matches
			// the name.
			assertEquals(Collections.singletonList(am), attrs.getSearchResult(p));
			// the readsets' promo and sequencing run type each go under their own key
			SpecimenReadset r = new SpecimenReadset();
			r.setPromo("P1");
			r.setSequencingRuntype("WGS");
			Specimen s = new Specimen();
			s.setReadsetLI(Collections.singleton(r));
			Map<String, String> meta = specs.getReadsetsAttribute(new HashMap<String, String>(), s);
			assertEquals("P1", meta.get("promo"));
			assertEquals("WGS", meta.get("Sequencing Run Type"));
			return null;
		});
	}

	/**
	 * Saves two uploaders and two uploaded files for the test organization. It then looks them up
	 * by organization, tracking number, name and id.
	 */
	@Test
	public void job05b_uploadersAndUploadedFiles() throws Exception {
		final String org = org();
		final IRUploaderDAO uploaders = bean("irUploaderDAO");
		final UploadedFileInfoDAO files = bean("uploadedFileInfoDAO");
		final UserGroupDAO groups = bean("userGroupDAO");
		tx(() -> {
			for (String n : new String[] { "trk-1", "trk-2" }) {
				IRUploader u = new IRUploader();
				u.setOrganizationId(org);
				u.setSessionTrackingNumber(n);
				uploaders.saveOrUpdateIRUploader(u);
				UploadedFileInfo f = new UploadedFileInfo();
				f.setFileName(n + ".bam");
				f.setOrganization(groups.getGroupById(org));
				files.saveOrUpdate(f);
			}
			return null;
		});
		tx(() -> {
			assertEquals(2, uploaders.getIRUploaderByOrganizationId(org).size());
			assertEquals(org, uploaders.getIRUploaderBySessionTrackingNo("trk-2").getOrganizationId());
			assertEquals("trk-1.bam", files.getByName("trk-1.bam", org).getFileName());
			// The file is looked up by name first to get its generated id, then fetched again by
			// that id.
			assertEquals("trk-2.bam", files.getByID(files.getByName("trk-2.bam", org).getId()).getFileName());
			assertEquals(2, files.getAllUploadedFilesForOrg(org).size());
			try {
				// An unknown tracking number must throw GREntityNotFoundException, not return
				// null.
				uploaders.getIRUploaderBySessionTrackingNo("trk-9");
				fail();
			} catch (GREntityNotFoundException e) {
				// expected
			}
			return null;
		});
	}

	/**
	 * Uses the container over S1 and S2 to check its analyses, relations, module statuses,
	 * analysed samples, distribution flag, and the disk size of an analysis folder.
	 */
	@Test
	public void job06_analysesAndFolderSize() throws Exception {
		final String[] sids = specimens();
		final String cid = container();
		final ContainerDAO containers = bean("containerDAO");
		final AnalysisDAO analyses = bean("analysisDAO");
		final List<Analysis> all = tx(() -> containers.getAllAnalyses(cid));
		// One analysis per specimen of the container; the lookup by S1 further down expects
		// exactly one for S1.
		assertEquals(2, all.size());
		final SpecimenRelationDAO relations = bean("specimenRelationDAO");
		final ModuleStatusDAO modules = bean("moduleStatusDAO");
		tx(() -> {
			assertEquals(2, relations.getSimpleRelationByContainerId(cid).size());
			// module progress of an analysis
			Analysis an = analyses.getAnalysisById(all.get(0).getId());
			for (String name : new String[] { "mapping", "variantCaller" }) {
				ModuleStatus m = new ModuleStatus();
				m.setModuleName(name);
				m.setStatus("RUNNING");
				m.setProgress(50);
				// Two module statuses are saved on the first analysis, so the module status DAO
				// must list 2 for it.
				analyses.saveModuleStatus(an, m);
			}
			return null;
		});
		assertEquals(2, tx(() -> modules.getModuleStatusForAnalysis(all.get(0).getId())).size());
		// the analysed samples of the container (view IR40_VARIENT_ANALYSIS_SPECIMEN_VW), and its distribution flag
		final VariantAnalysisSpecimenDAO analysed = bean("variantAnalysisSpecimenDAO");
		final ContainerDistributeDAO distribute = bean("containerDistributeDAO");
		final Map<String, Object> byContainer = new HashMap<String, Object>();
		byContainer.put("containerId", cid);
		assertEquals(2, tx(() -> analysed.getVarientAnalysisSpecimen(byContainer, "any")).size());
		tx(() -> {
			ContainerDistribute d = new ContainerDistribute();
			d.setContainerId(cid);
			// Marking the container as distributed makes the query for true return exactly its id
			// and the query for false return nothing.
			d.setDistribute(true);
			distribute.saveOrUpdateContainerDistribute(d);
			return null;
		});
		assertEquals(Collections.singleton(cid), tx(() -> distribute.getContainerDistribute(true)));
		assertTrue(tx(() -> distribute.getContainerDistribute(false)).isEmpty());
		tx(() -> {
			assertEquals("Pair Run", containers.getContainerById(cid).getName());
			assertEquals(2, containers.getAllSpecimens(cid).size());
			assertEquals(1, analyses.getAnalysisForSpecimen(sids[0]).size());
			return null;
		});
		// the analysis folder under lifescope.projects/<org>/<user> counts towards the size of its specimen
		Analysis first = all.get(0).getName().startsWith("S1") ? all.get(0) : all.get(1);
		// The folder is the file path up to the last occurrence of the analysis name, plus the
		// name. For path /p/S1x/f and name S1x this gives /p/S1x. A 1000-byte file placed there
		// must make the specimen's size exactly 1000.
		File out = new File(first.getFilePath().substring(0, first.getFilePath().lastIndexOf(first.getName())) + first.getName(), "x.vcf");
		org.apache.commons.io.FileUtils.writeByteArrayToFile(out, new byte[1000]);
		assertEquals(1000.0, tx(() -> containers.getAnalysisDirSize(sids[0])), 0.0);
		try {
			// An unknown id may surface as either exception type, so both are caught.
			tx(() -> containers.getContainerById("nope"));
			fail();
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			// expected
		}
	}

	/**
	 * Checks workflow lookups and the shipped resources of the version, CNV baseline types and QC
	 * protocols, after the loader has loaded the protocols.
	 */
	@Test
	public void job07_workflowsAndShippedResources() throws Exception {
		final String wid = workflow();
		// Called so that the container uses the first workflow, which the usage checks below need.
		container();
		final WorkflowDAO workflows = bean("workflowDAO");
		final VersionDAO versions = bean("versionDAO");
		final CNVBaselineTypeDAO cnv = bean("cnvBaselineTypeDAO");
		final QCProtocolDAO qc = bean("qcProtocolDAO");
		final VerDataLoader loader = bean("verDataLoader");
		final Version ir44 = tx(() -> versions.getVersionByName("IR44"));
		loader.loadQCProtocols(ir44);
		tx(() -> {
			assertEquals(wid, workflows.getWorkflowByName("Germline One", ir44, false).getId());
			// admin() runs inside the open transaction. Its JDBC reset uses a separate connection,
			// and its own tx joins this transaction under the template's default propagation.
			assertEquals(2, workflows.getWorkflowList(new HashMap<String, Object>(), admin().getId()).size());
			assertEquals("AMPLISEQ", cnv.getCNVBaselineTypeByName("AMPLISEQ", ir44).getName());
			// The expected count is read from the table, and the unfiltered list must have the
			// same size.
			assertEquals(value("SELECT COUNT(*) FROM IR40_QCPROTOCOL"), String.valueOf(qc.getTotalQCProtocolCounts()));
			assertEquals(qc.getTotalQCProtocolCounts(), qc.getQCProtocolList(new HashMap<String, Object>()).size());
			// this overload answers an unknown name with null
			assertEquals(null, workflows.getWorkflowByName("No Such Workflow", ir44, false));
			// "Pair Run" uses Germline One; nothing uses Germline Two
			assertTrue(workflows.isWorkflowUsed(wid, orgId));
			assertFalse(workflows.isWorkflowUsed(workflows.getWorkflowByName("Germline Two", ir44, false).getId(), orgId));
			return null;
		});
	}

	/**
	 * Id of the container built by container(), cached for the rest of the JVM.
	 */
	static String containerId;

	/** The container "Pair Run" over S1 and S2 (job 6). */
	static synchronized String container() throws Exception {
		// Builds the fixtures it needs first, then creates the container while acting as the test
		// admin, so the audit revision records an actor. The security context is cleared
		// afterwards so that later code does not inherit the actor.
		if (containerId == null) {
			final String[] sids = specimens();
			final String wid = workflow();
			admin();
			final ContainerDAO containers = bean("containerDAO");
			final WorkflowDAO workflows = bean("workflowDAO");
			final SpecimenDAO specs = bean("specimenDAO");
			final UserDAO users = bean("userDAO");
			actAs("dan@dao.org");
			containerId = tx(() -> {
				User a = users.getUser("dan@dao.org");
				List<Specimen> list = new ArrayList<Specimen>();
				for (String id : sids) {
					list.add(specs.getSpecimenById(id));
				}
				return containers.createSimpleContainer("Pair Run", workflows.getWorkflowById(wid), list,
						Arrays.asList("SELF", "SELF"), "SINGLE", list.get(0), a).getId();
			});
			org.springframework.security.core.context.SecurityContextHolder.clearContext();
		}
		return containerId;
	}

	/** The acting user the audit listener records: a JAAS authentication in the security context. */
	static void actAs(String userName) throws Exception {
		javax.security.auth.login.Configuration none = new javax.security.auth.login.Configuration() {
			@Override
			public javax.security.auth.login.AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				return new javax.security.auth.login.AppConfigurationEntry[0];
			}
		};
		javax.security.auth.login.LoginContext lc = new javax.security.auth.login.LoginContext("ngs",
				new javax.security.auth.Subject(), null, none);
		org.springframework.security.core.context.SecurityContextHolder.getContext().setAuthentication(
				new org.springframework.security.authentication.jaas.JaasAuthenticationToken(userName, "x",
						new ArrayList<org.springframework.security.core.GrantedAuthority>(), lc));
	}

	/**
	 * Saves two reference assemblies in one call and makes the first workflow use the second
	 * assembly. It then checks lookup by name and usage within the organization.
	 */
	@Test
	public void job07b_referenceAssemblies() throws Exception {
		final String wid = workflow();
		final String adminId = admin().getId();
		final ReferenceAssemblyDAO assemblies = bean("referenceAssemblyDAO");
		final WorkflowDAO workflows = bean("workflowDAO");
		final VersionDAO versions = bean("versionDAO");
		final String[] ids = tx(() -> {
			Version ir44 = versions.getVersionByName("IR44");
			List<ReferenceAssembly> list = new ArrayList<ReferenceAssembly>();
			for (String name : new String[] { "hg19", "GRCh38" }) {
				ReferenceAssembly ra = new ReferenceAssembly();
				ra.setName(name);
				ra.setSpecies("Homo sapiens");
				ra.setStatus("PUBLISHED");
				// Only hg19 is marked factory provided; the lookup below passes false and expects
				// hg19's id.
				ra.setFactoryProvided(name.equals("hg19"));
				ra.setAnnotationsetVersion(1);
				ra.setAppVersion(ir44);
				list.add(ra);
			}
			assemblies.saveReferenceAssembly(list, adminId);
			// the second workflow uses GRCh38
			workflows.getWorkflowById(wid).setReferenceAssembly(list.get(1));
			return new String[] { list.get(0).getId(), list.get(1).getId() };
		});
		tx(() -> {
			// hg19 is always the latest factory revision of the latest version
			assertEquals(ids[0], assemblies.getReferenceAssemblyByName("hg19", versions.getVersionByName("IR44"), false).getId());
			assertTrue(assemblies.isReferenceAssemblyUsed(ids[1], orgId));
			assertFalse(assemblies.isReferenceAssemblyUsed(ids[0], orgId));
			return null;
		});
	}

	/**
	 * Makes specimen, readset and container changes while acting as the test admin, then reads the
	 * specimen and container histories. Finally, a revision by another user that changes both
	 * specimens must appear in the history by user.
	 */
	@Test
	public void job08_auditTrail() throws Exception {
		final String[] sids = specimens();
		final String cid = container();
		final String adminId = admin().getId();
		final SpecimenDAO specs = bean("specimenDAO");
		final ContainerDAO containers = bean("containerDAO");
		final SpecimenAuditDataManager specimenAudit = bean("specimenAuditDataManager");
		final ContainerAuditDataManager containerAudit = bean("containerAuditDataManager");
		actAs("dan@dao.org");
		try {
			// Each step is its own transaction, so each becomes its own audit revision.
			tx(() -> {
				Specimen s = specs.getSpecimenById(sids[1]);
				s.setName("S2 renamed");
				specs.saveUpdateSpecimen(s, adminId);
				return null;
			});
			// a readset without chip data, added, then moved to another path with a change of its specimen
			tx(() -> {
				SpecimenReadset r = new SpecimenReadset();
				r.setSpecimen(specs.getSpecimenById(sids[1]));
				r.setFileName("s2.bam");
				r.setFilePath("/data/s2.bam");
				specs.saveOrUpdate(r);
				return null;
			});
			tx(() -> {
				// The readset is found by file name through HQL. Its path change and the
				// description change of its specimen are saved in one transaction.
				SpecimenReadset r = specs.<SpecimenReadset>findByNamedParam("from SpecimenReadset where fileName = :f", "f", "s2.bam").get(0);
				r.setFilePath("/data/moved/s2.bam");
				r.getSpecimen().setDescription("moved");
				specs.saveUpdateSpecimen(r.getSpecimen(), adminId);
				return null;
			});
			// RUNNING and then SUCCESSFUL, each in its own transaction, give the container trail
			// two changes, from PENDING to RUNNING and from RUNNING to SUCCESSFUL.
			for (final String status : new String[] { "RUNNING", "SUCCESSFUL" }) {
				tx(() -> {
					Container c = containers.getContainerById(cid);
					c.setStatus(status);
					containers.saveOrUpdate(c);
					return null;
				});
			}
		} finally {
			org.springframework.security.core.context.SecurityContextHolder.clearContext();
		}
		List<SpecimenAuditTrail> sTrail = tx(() -> specimenAudit.getSpecimenHistory(sids[1]));
		SpecimenAuditTrail rename = null;
		// The rename line is found by its old value, since the trail order is not fixed.
		for (SpecimenAuditTrail t : sTrail) {
			if ("S2".equals(t.getOldValue())) {
				rename = t;
			}
		}
		assertNotNull(String.valueOf(sTrail), rename);
		assertEquals("S2 renamed", rename.getNewValue());
		assertEquals("dan@dao.org", rename.getUserLoginId());
		boolean moved = false;
		for (SpecimenAuditTrail t : sTrail) {
			moved |= "/data/s2.bam".equals(t.getOldValue()) && "/data/moved/s2.bam".equals(t.getNewValue());
		}
		assertTrue(String.valueOf(sTrail), moved);
		// the analysis launched on S2 between its revisions is listed once, at the revision that recorded it
		List<String> launched = new ArrayList<String>();
		for (SpecimenAuditTrail t : sTrail) {
			if (t.getContainerName() != null) {
				launched.add(t.getContainerName() + "@" + t.getRevisionNumber());
			}
		}
		// The expected revision number is read from the specimen relation audit table, so the test
		// needs no fixed revision numbers.
		assertEquals(Collections.singletonList("Pair Run@" + value("SELECT REV FROM IR40_SPECIMENRELATION_AUD WHERE SPECIMENID = ?", sids[1])), launched);
		List<ContainerAuditTrail> cTrail = tx(() -> containerAudit.getContainerHistory(cid));
		List<String> changes = new ArrayList<String>();
		for (ContainerAuditTrail t : cTrail) {
			if (t.getOldValue() != null) {
				// Lines without an old value are skipped; each change is written as old>new@login
				// id.
				changes.add(t.getOldValue() + ">" + t.getNewValue() + "@" + t.getUserLoginId());
			}
		}
		assertTrue(changes.toString(), changes.contains("PENDING>RUNNING@dan@dao.org"));
		assertTrue(changes.toString(), changes.contains("RUNNING>SUCCESSFUL@dan@dao.org"));
		try {
			tx(() -> containerAudit.getContainerHistory(null));
			fail();
		} catch (Exception e) {
			// a null id is refused
		}
		// one revision of another user that changes both specimens: the history by user keeps both
		final AuditDataManager<Specimen> audit = bean("auditDataManager");
		// The actor name need not belong to a user in the database; the listener records whatever
		// name the security context holds.
		actAs("eve@dao.org");
		try {
			tx(() -> {
				for (String id : sids) {
					Specimen s = specs.getSpecimenById(id);
					s.setDescription("checked");
					specs.saveUpdateSpecimen(s, adminId);
				}
				return null;
			});
		} finally {
			org.springframework.security.core.context.SecurityContextHolder.clearContext();
		}
		List<String> names = new ArrayList<String>();
		// Only the values of the returned map are used. Sorting the names makes the check
		// independent of map order.
		for (AuditData<Specimen> d : tx(() -> audit.getEntityHistory(Specimen.class, "eve@dao.org")).values()) {
			names.add(d.getEntity().getName());
		}
		Collections.sort(names);
		assertEquals(Arrays.asList("S1", "S2 renamed"), names);
	}

	/**
	 * Imports a VCF with one variant into the variant store, under the name the store uses for S1.
	 * It then records an audited comment on that variant and reads the comment back as an audit
	 * trail line.
	 */
	@Test
	public void job08b_variomeAudit() throws Exception {
		final String[] sids = specimens();
		final VariomeAuditDAO variomeAudit = bean("variomeAuditDAO");
		// a variome of specimen S1 in 006's store ("s" + specimen id + "_" + analysis), audited, with a comment added
		File vcf = new File(DaoContext.root, "s1.vcf");
		org.apache.commons.io.FileUtils.writeStringToFile(vcf, "##fileformat=VCFv4.1\n"
				+ "##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype\">\n"
				+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\tS1\n"
				+ "chr7\t55249071\t.\tC\tT\t50\tPASS\t.\tGT\t0/1\n", "UTF-8");
		String name = "s" + sids[0] + "_a1";
		// Imports through the variant store's command-line entry point, with the file path and the
		// store name as arguments.
		com.taldetec.ngs.decisionsupport.dse.main(new String[] { "import", vcf.getPath(), name });
		Variome v = Variome.getVariome(name);
		// Audit is turned on before the save, so the comment change is recorded.
		v.setAuditOn(true);
		Variant first = v.iterator().next();
		com.mongodb.BasicDBList cmt = new com.mongodb.BasicDBList();
		// The comment packs a login id, a date and a text, separated by %. The trail's new value
		// holds only the text part, "checked".
		cmt.add("dan@dao.org%2021-06-01%checked");
		first.put("cmt", cmt);
		v.save(first);
		List<ContainerAuditTrail> trail = tx(() -> variomeAudit.getVariomeHistory(v));
		ContainerAuditTrail comment = null;
		for (ContainerAuditTrail t : trail) {
			if ("cmt".equals(t.getColumnName())) {
				comment = t;
			}
		}
		assertNotNull(String.valueOf(trail), comment);
		assertEquals("checked", comment.getNewValue());
		assertEquals("S1", comment.getSpecimenName());
		// The locus name is built from the VCF row's chromosome and position.
		assertEquals("Chr7:55249071", comment.getLocusName());
		// no variome, no history
		assertTrue(tx(() -> variomeAudit.getVariomeHistory(null)).isEmpty());
	}

	/**
	 * Gives each fixture specimen a readset, a creation time and a source, then checks the yearly
	 * sample counts per organization.
	 */
	@Test
	public void job09b_sampleCounts() throws Exception {
		final String[] sids = specimens();
		// a readset for each specimen, S1 uploaded in 2020, S2 made in the application in 2021
		String[][] rows = { { sids[0], "2020-04-01 10:00:00", "IRUPLOADER" }, { sids[1], "2021-04-01 10:00:00", "IRAPPLICATION" } };
		for (String[] r : rows) {
			// INSERT IGNORE lets this statement repeat without failing on an existing readset id.
			DaoContext.update("INSERT IGNORE INTO MG_SPECIMENREADSETS (READSETID, SPECIMENID, FILEPATH, CHIPTYPE) VALUES (?, ?, ?, ?)",
					"rs-" + r[0], r[0], "/data/" + r[0] + ".bam", "ION_318_CHIP");
			// The creation time decides the year, and the source decides the counter: IRUPLOADER
			// counts as uploaded, IRAPPLICATION as made in the application.
			DaoContext.update("UPDATE MG_SPECIMEN SET CREATEDON = ?, SOURCE = ? WHERE SPECIMENID = ?", r[1], r[2], r[0]);
		}
		final SampleCountReportDAO samples = bean("sampleCountReportDAO");
		Map<String, Object> p = new HashMap<String, Object>();
		p.put(AdminReport.PERIOD.getValue(), AdminReport.PERIOD_YEARLY.getValue());
		p.put(AdminReport.RANGE_YEAR.getValue(), Arrays.asList(2020, 2021));
		p.put(AdminReport.GROUP_BY.getValue(), AdminReport.GROUP_BY_ORGANIZATION.getValue());
		List<String> years = new ArrayList<String>();
		for (SampleCountReport r : samples.getSampleCountReport(p)) {
			years.add(r.getOrganizationName() + ":" + r.getCreatedYear() + ":" + r.getTotalSampleCount() + ":" + r.getIrUploaderSampleCount() + ":" + r.getIrApplicationSampleCount());
		}
		// Each row reads organization:year:total:uploader:application. The earlier year has one
		// uploaded specimen, giving 1:1:0; the later year has one application specimen, giving
		// 1:0:1.
		assertEquals(Arrays.asList("Dao Labs:2020:1:1:0", "Dao Labs:2021:1:0:1"), years);
		// with no year range every year is counted
		p.remove(AdminReport.RANGE_YEAR.getValue());
		years.clear();
		for (SampleCountReport r : samples.getSampleCountReport(p)) {
			years.add(r.getOrganizationName() + ":" + r.getCreatedYear() + ":" + r.getTotalSampleCount() + ":" + r.getIrUploaderSampleCount() + ":" + r.getIrApplicationSampleCount());
		}
		// Without a range, rows for other years may also appear, so only containment is checked.
		assertTrue(years.toString(), years.containsAll(Arrays.asList("Dao Labs:2020:1:1:0", "Dao Labs:2021:1:0:1")));
	}

	/**
	 * Checks the latest-version provider, the version insert of InitialDataUpdater, the JDBC
	 * upgrader, and the error once no version is active.
	 */
	@Test
	public void job10_versionsAndUpgrades() throws Exception {
		final LatestVersionProvider latest = bean("latestVersionProvider");
		final InitialDataUpdater updater = bean("initialDataUpdater");
		final UpgraderDAO upgrader = bean("upgraderDAO");
		assertEquals("IR44", tx(() -> latest.getLatestVersion()).getVersionName());
		final VersionDAO versions = bean("versionDAO");
		// the active versions of the product line
		assertEquals("IR44", tx(() -> versions.getActiveVersionForIR12()).get(0).getVersionName());
		// isValidVersion is expected false before a newer active version is inserted, and true
		// after.
		assertFalse(tx(() -> updater.isValidVersion()));
		// a newer ACTIVE version from the initial data becomes the latest; the same file again changes nothing
		final InitialMGData data = new InitialMGData();
		Version v = new Version();
		v.setVersionName("IR46");
		v.setStatus("ACTIVE");
		v.setVersionOrder(46);
		data.setVersions(new ArrayList<Version>(Collections.singletonList(v)));
		// Inserting the same data twice returns the same version and leaves one IR46 row.
		assertEquals("IR46", tx(() -> updater.insertVersionData(data)).getVersionName());
		assertEquals("IR46", tx(() -> updater.insertVersionData(data)).getVersionName());
		assertEquals("1", value("SELECT COUNT(*) FROM MG_VERSION WHERE VERSIONNAME = 'IR46'"));
		assertTrue(tx(() -> updater.isValidVersion()));
		v.setStatus("INACTIVE");
		// With the same version marked INACTIVE, the insert returns IR44 as the latest version
		// again.
		assertEquals("IR44", tx(() -> updater.insertVersionData(data)).getVersionName());
		// the JDBC upgrader: INSERT IGNORE rows, twice
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 7; i <= 8; i++) {
			Map<String, String> row = new java.util.LinkedHashMap<String, String>();
			// Fixed ids make the second insert a duplicate that INSERT IGNORE skips, so the query
			// still finds exactly one row per name.
			row.put("VERSIONID", "00000000000000000000000000000u4" + i);
			row.put("VERSIONNAME", "IR4" + i);
			row.put("STATUS", "INACTIVE");
			row.put("VERSIONORDER", "4" + i);
			rows.add(row);
		}
		upgrader.insert(rows, "MG_VERSION");
		upgrader.insert(rows, "MG_VERSION");
		// getList returns what the row mapper gives for each row, here the name strings, in the
		// query's order.
		List<Object> names = upgrader.getList("SELECT VERSIONNAME FROM MG_VERSION WHERE VERSIONNAME IN ('IR47', 'IR48') ORDER BY 1",
				(rs, i) -> rs.getString(1), Version.class);
		assertEquals(Arrays.asList("IR47", "IR48"), names);
		// the provider keeps the first version it found; the DAO it asks throws once no version is ACTIVE
		try {
			DaoContext.update("UPDATE MG_VERSION SET STATUS = 'INACTIVE' WHERE VERSIONNAME = 'IR44'");
			assertEquals("IR44", tx(() -> latest.getLatestVersion()).getVersionName());
			tx(() -> versions.getLatestActiveVersion());
			fail();
		} catch (GREntityNotFoundException e) {
			assertEquals("No active version available", e.getMessage());
		} finally {
			// IR44 is restored in finally, so later tests still find an active version.
			DaoContext.update("UPDATE MG_VERSION SET STATUS = 'ACTIVE' WHERE VERSIONNAME = 'IR44'");
		}
	}

	/**
	 * Id of the second organization's admin, cached after otherAdmin() first runs.
	 */
	static String otherAdminId;

	/** A second organization "Other Labs" with its admin olga@other.org; returns the admin's id. */
	static synchronized String otherAdmin() throws Exception {
		// Unlike org(), this skips validateMap. The admin id is read in a second transaction,
		// after the creation has committed.
		if (otherAdminId == null) {
			final VerOrganizationUtil util = bean("verOrganizationUtil");
			final UserDAO users = bean("userDAO");
			final Map<String, String> m = new HashMap<String, String>();
			m.put("org.name", "Other Labs");
			m.put("org.address", "3 Main St");
			m.put("org.admin.first.name", "Olga");
			m.put("org.admin.last.name", "Other");
			m.put("org.admin.email", "olga@other.org");
			m.put("org.admin.password", "secret3");
			tx(() -> util.createOrgWithAdmin(m));
			otherAdminId = tx(() -> users.getUser("olga@other.org").getId());
		}
		return otherAdminId;
	}

	/**
	 * Covers folders and access: the admin's default folder, specimen access for both admins
	 * before and after sharing, the folder access map, entity flags, and the criteria queries for
	 * a collaboration space.
	 */
	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void job04_foldersAndAccessControl() throws Exception {
		final String[] sids = specimens();
		final String wid = workflow();
		final String other = otherAdmin();
		final UserDAO users = bean("userDAO");
		final FolderDAO folders = bean("folderDAO");
		final AccessControlManager<BaseEntity> acm = bean("folderMappingDAO");
		final FolderAccessMap map = bean("folderAccessMap");
		final ConsoleEntityFlagDAO flags = bean("consoleEntityFlagDAO");
		final VersionEntityFlagDAO versionFlags = bean("versionEntityFlagDAO");
		final String folderId = tx(() -> {
			User a = users.getUser("dan@dao.org");
			Folder d = folders.getDefaultFolderForUser("dan@dao.org");
			assertEquals(a.getDefaultFolder().getId(), d.getId());
			assertTrue(folders.getAccessibleFoldersForUser(a).contains(d));
			// Two specimens hold because name order runs this before job12 adds more; the raw
			// Class casts fit the BaseEntity type of the manager.
			assertEquals(2, acm.getEntitiesForUser(a.getId(), (Class) Specimen.class).size());
			assertTrue(acm.hasAccess((Class) Specimen.class, a.getId(), sids[0]));
			// the admin of the other organization sees nothing of it
			assertFalse(acm.hasAccess((Class) Specimen.class, other, sids[0]));
			assertEquals(0, acm.getEntitiesForUser(other, (Class) Specimen.class).size());
			return d.getId();
		});
		// until the folder is shared with that admin
		tx(() -> {
			// The folder is shared by the other admin's user name; the access check right after
			// must now succeed for that admin.
			folders.shareMyFolderWithUser(folderId, "olga@other.org");
			return null;
		});
		assertTrue(tx(() -> acm.hasAccess((Class) Specimen.class, other, sids[0])));
		tx(() -> {
			// The map is populated for the user before its folder ids are read.
			map.populateMapForUser(other);
			return null;
		});
		assertTrue(map.getUserFolderIds(other).contains(folderId));
		// flags on console (sample) and versioned (workflow) entities
		final String adminId = admin().getId();
		tx(() -> {
			// A flag is attached to S1 and to the workflow; only S1 must read as flagged, and only
			// this workflow id must be listed.
			flags.attachFlagToConsoleEntity(Specimen.class, sids[0], adminId);
			versionFlags.attachFlagToVersionEntity(GRWorkflow.class, wid, adminId);
			return null;
		});
		assertTrue(tx(() -> flags.isConsoleEntityFlagged(Specimen.class, sids[0])));
		assertFalse(tx(() -> flags.isConsoleEntityFlagged(Specimen.class, sids[1])));
		assertEquals(Collections.singleton(wid), tx(() -> versionFlags.getAllAttachedFlaggedVersionEntity(GRWorkflow.class)));
		tx(() -> {
			flags.detachFlagFromConsoleEntity(Specimen.class, sids[0], adminId);
			return null;
		});
		assertFalse(tx(() -> flags.isConsoleEntityFlagged(Specimen.class, sids[0])));
		try {
			tx(() -> folders.getFolder("nope"));
			fail();
		} catch (GRDatabaseException e) {
			assertTrue(e.getCause() instanceof GREntityNotFoundException);
		}
		// a collaboration space that gives the admin no folder: the criteria overloads find and count nothing
		final String collab = "00000000000000000000000000000c01";
		// Inserted over JDBC with INSERT IGNORE, so a repeated run does not fail on the existing
		// id.
		DaoContext.update("INSERT IGNORE INTO MG_USERGROUP (USERGROUPID, USERGROUPNAME, GROUPTYPE, ISORGANIZATION) VALUES (?, ?, ?, ?)",
				collab, "Dao Collab", "COLLABORATION", false);
		tx(() -> {
			// Both a criteria array and null are tried, and each must give 0 entities and a count
			// of 0.
			for (Criterion[] crs : new Criterion[][] { { Restrictions.isNotNull("name") }, null }) {
				assertEquals(0, acm.getEntitiesForUser(adminId, new HashMap<String, Object>(), (Class) Specimen.class, crs, collab).size());
				assertEquals(0, acm.getEntityCountForUser(adminId, new HashMap<String, Object>(), (Class) Specimen.class, crs, collab));
			}
			return null;
		});
	}

	/**
	 * Covers the credentials, credit transactions and payment preferences of the test
	 * organization.
	 */
	@Test
	public void job11_credentialsCreditsAndPayment() throws Exception {
		final String cid = container();
		final String adminId = admin().getId();
		final LTCredentialDAO creds = bean("ltCredentialDAO");
		final LTCreditTransactionDAO credits = bean("ltCreditTransactionDAO");
		final ContainerLTCreditDAO containerCredits = bean("containerLTCreditDAO");
		final PaymentPreferenceDAO payments = bean("paymentPreferenceDAO");
		final UserGroupDAO groups = bean("userGroupDAO");
		final ContainerDAO containers = bean("containerDAO");
		// a second credential retires the first
		for (final String name : new String[] { "lt-one", "lt-two" }) {
			tx(() -> {
				LTCredential c = new LTCredential();
				c.setOrganizationId(orgId);
				c.setLtUserName(name);
				// The password is stored encrypted with EncryptDecryptUtil, while exists() below
				// is given the plain password.
				c.setLtPassword(EncryptDecryptUtil.encryptString("pw-" + name));
				c.setCreatedBy(adminId);
				c.setCreatedOn(new java.util.Date());
				creds.saveLTCredential(c);
				return null;
			});
		}
		assertEquals("lt-two", tx(() -> creds.getLTCredentialForOrganization(orgId)).getLtUserName());
		assertEquals("DELETED", value("SELECT STATUS FROM MG_LTCREDENTIAL WHERE LTUSERNAME = 'lt-one'"));
		assertTrue(tx(() -> creds.exists("lt-two", "pw-lt-two", orgId)));
		// a wrong password, or the retired credential, is not accepted
		assertFalse(tx(() -> creds.exists("lt-two", "wrong", orgId)));
		assertFalse(tx(() -> creds.exists("lt-one", "pw-lt-one", orgId)));
		// a credit transaction on the current credential, spent by the analysis
		final String txId = tx(() -> {
			LTCreditTransaction t = new LTCreditTransaction();
			t.setOrganization(groups.getGroupById(orgId));
			t.setLtUserName("lt-two");
			// The transaction is saved with the organization's current credential and the admin's
			// id, then linked to the container as a DEBIT.
			credits.saveTransaction(t, creds.getLTCredentialForOrganization(orgId), adminId);
			ContainerLTCredit cc = new ContainerLTCredit();
			cc.setContainer(containers.getContainerById(cid));
			cc.setLtCreditTransaction(t);
			cc.setType("DEBIT");
			containerCredits.saveContainerLTCredit(cc);
			return t.getId();
		});
		assertEquals(1, tx(() -> credits.getAllTransactiosForOrg(orgId)).size());
		assertEquals(txId, tx(() -> containerCredits.getContainerLTCreditByLtCreditTransId(txId)).getLtCreditTransaction().getId());
		for (final String po : new String[] { "PO-1", "PO-2" }) {
			tx(() -> {
				PaymentPreference p = new PaymentPreference();
				p.setOrganization(groups.getGroupById(orgId));
				p.setDefaultPurchaseOrder(po);
				p.setCreatedBy(adminId);
				p.setCreatedOn(new java.util.Date());
				payments.savePaymentPreference(p);
				return null;
			});
		}
		// Of the two preferences saved, the later one is returned for the organization.
		assertEquals("PO-2", tx(() -> payments.getPaymentPreferenceForOrganization(orgId)).getDefaultPurchaseOrder());
		try {
			// An unknown transaction id may surface as either exception type.
			tx(() -> credits.getTransactionById("nope"));
			fail();
		} catch (GRDatabaseException | GREntityNotFoundException e) {
			// expected
		}
	}

	/**
	 * Sets creation times so that the admins, organizations and analysis fall into two different
	 * years. It then checks the yearly user, organization and analysis reports, the saved report
	 * criteria, and the error for a range of the wrong type.
	 */
	@Test
	public void job09_adminReports() throws Exception {
		final String cid = container();
		otherAdmin();
		// the two organizations and their admins were created in two periods, the analysis in the second
		DaoContext.update("UPDATE MG_GRUSER SET CREATEDON = '2020-03-05 10:00:00' WHERE USERNAME = 'dan@dao.org'");
		DaoContext.update("UPDATE MG_GRUSER SET CREATEDON = '2021-06-01 10:00:00' WHERE USERNAME = 'olga@other.org'");
		DaoContext.update("UPDATE MG_USERGROUP SET CREATEDON = '2020-03-05 10:00:00' WHERE USERGROUPNAME = 'Dao Labs'");
		DaoContext.update("UPDATE MG_USERGROUP SET CREATEDON = '2021-06-01 10:00:00' WHERE USERGROUPNAME = 'Other Labs'");
		DaoContext.update("UPDATE IR40_CONTAINER SET CREATEDON = '2021-06-02 10:00:00' WHERE CONTAINERID = ?", cid);
		final UserCountReportDAO userCounts = bean("userCountReportDAO");
		final OrgCountReportDAO orgCounts = bean("orgCountReportDAO");
		final AdminAnalysisReportDAO analysisReports = bean("adminAnalysisReportDAO");
		final Map<String, Object> p = new HashMap<String, Object>();
		p.put(AdminReport.PERIOD.getValue(), AdminReport.PERIOD_YEARLY.getValue());
		p.put(AdminReport.RANGE_YEAR.getValue(), Arrays.asList(2020, 2021));
		p.put(AdminReport.CRITERIA_TERRITORY.getValue(), Arrays.asList("00000000000000000000000000000g01"));
		List<String> users = new ArrayList<String>();
		for (UserCountReport r : userCounts.getUserCountReport(p)) {
			users.add(r.getPeriod() + ":" + r.getUsersCreated());
		}
		// One user per year: the test admin in the earlier year, the second admin in the later
		// year.
		assertEquals(Arrays.asList("2020:1", "2021:1"), users);
		// without a territory or organization criterion the counts are still one row per period
		final Map<String, Object> any = new HashMap<String, Object>(p);
		any.remove(AdminReport.CRITERIA_TERRITORY.getValue());
		users.clear();
		for (UserCountReport r : userCounts.getUserCountReport(any)) {
			users.add(r.getPeriod() + ":" + r.getUsersCreated());
		}
		assertEquals(Arrays.asList("2020:1", "2021:1"), users);
		List<String> orgs = new ArrayList<String>();
		for (OrgCountReport r : orgCounts.getOrgCountReport(p)) {
			orgs.add(r.getPeriod() + ":" + r.getOrgsCreated());
		}
		assertEquals(Arrays.asList("2020:1", "2021:1"), orgs);
		orgs.clear();
		for (OrgCountReport r : orgCounts.getOrgCountReport(any)) {
			orgs.add(r.getPeriod() + ":" + r.getOrgsCreated());
		}
		assertEquals(Arrays.asList("2020:1", "2021:1"), orgs);
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd");
		// The month range holds the container's creation time, so both of its analyses are
		// returned; the first row belongs to the test organization.
		List<AdminAnalysisDetailedReport> rows = tx(() -> analysisReports.getDetailedAnalysisReport(f.parse("2021-06-01"), f.parse("2021-06-30")));
		assertEquals(2, rows.size());
		assertEquals("Dao Labs", rows.get(0).getOrganization());
		assertTrue(tx(() -> analysisReports.getDetailedAnalysisReport(f.parse("2019-01-01"), f.parse("2019-12-31"))).isEmpty());
		// the analysis counts per year and territory, with no year range
		final AdminAnalysisCountReportDAO analysisCounts = bean("adminAnalysisCountReportDAO");
		Map<String, Object> a = new HashMap<String, Object>();
		a.put(AdminReport.PERIOD.getValue(), AdminReport.PERIOD_YEARLY.getValue());
		a.put(AdminReport.GROUP_BY.getValue(), AdminReport.GROUP_BY_TERRITORY.getValue());
		List<String> analyses = new ArrayList<String>();
		for (AdminAnalysisCountReport r : analysisCounts.getAdminAnalysisCountReport(a)) {
			analyses.add(r.getCreatedYear() + ":" + r.getTerritoryName() + ":" + r.getTotalCount());
		}
		// Only containment is checked, since other rows may appear; the analysis counted is the
		// container's, under the Unassigned territory.
		assertTrue(analyses.toString(), analyses.contains("2021:Unassigned:1"));
		// the saved report criteria, by name
		final AdminReportCriteriaDAO criteria = bean("adminReportCriteriaDAO");
		tx(() -> {
			for (String n : new String[] { "Yearly users", "Monthly samples" }) {
				AdminReportCriteria c = new AdminReportCriteria();
				c.setName(n);
				// Saved with only a name, so that both lookups below, all criteria and by name,
				// have rows to find.
				criteria.saveOrUpdate(c);
			}
			return null;
		});
		assertEquals(2, tx(() -> criteria.getReportCriteria()).size());
		assertEquals("Yearly users", tx(() -> criteria.getReportCriteriaByName("Yearly users")).getName());
		try {
			tx(() -> criteria.getReportCriteriaByName("Daily nothing"));
			fail();
		} catch (GREntityNotFoundException e) {
			// expected
		}
		// a range value of the wrong type is refused as a database error
		p.put(AdminReport.RANGE_YEAR.getValue(), "2020");
		try {
			// Called outside tx; the GRDatabaseException must carry the ClassCastException as its
			// cause.
			userCounts.getUserCountReport(p);
			fail();
		} catch (GRDatabaseException e) {
			assertTrue(e.getCause() instanceof ClassCastException);
		}
	}

	/** Two more specimens of the test organization, "Biopsy Left" and "Biopsy Right" (job 12). */
	static String[] biopsies() throws Exception {
		// Not cached: each call saves two new specimens, so only job 12 calls it.
		final String adminId = admin().getId();
		final SpecimenDAO specs = bean("specimenDAO");
		return tx(() -> {
			String[] r = new String[2];
			int i = 0;
			for (String name : new String[] { "Biopsy Left", "Biopsy Right" }) {
				Specimen s = new Specimen();
				s.setName(name);
				s.setStatus("ACTIVE");
				s.setDemoSpecimen(false);
				specs.saveUpdateSpecimen(s, adminId);
				r[i++] = s.getId();
			}
			return r;
		});
	}

	/** Keyword search on the ngram "name" field, sorted by name, then counted; the caller's index configuration decides where the work went. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static void assertBiopsiesFound() throws Exception {
		final String adminId = admin().getId();
		final SearchUtil search = bean("searchUtil");
		final String[] fields = { "name" };
		List<String> names = tx(() -> {
			List<String> r = new ArrayList<String>();
			for (Object o : search.getSearchResults(Specimen.class, "Biopsy", null, null, null, fields, adminId,
					new IRSortField("name", "DESC"))) {
				r.add(((Specimen) o).getName());
			}
			return r;
		});
		// DESC on name puts Biopsy Right before Biopsy Left.
		assertEquals(Arrays.asList("Biopsy Right", "Biopsy Left"), names);
		// any part of the name matches; a word no name contains matches nothing
		assertEquals(1, (int) tx(() -> search.getSearchResultCount(Specimen.class, "psy ri", null, fields, adminId)));
		assertEquals(0, tx(() -> search.getSearchResults(Specimen.class, "zzz", null, null, null, fields, adminId)).size());
	}

	@Test
	@SuppressWarnings("rawtypes")
	public void job12_searchAndReindex() throws Exception {
		final String[] ids = biopsies();
		assertBiopsiesFound();
		// re-indexing rebuilds the specimen index from the rows; the search still finds them
		final SearchUtil search = bean("searchUtil");
		tx(() -> {
			// The index is rebuilt inside a transaction, and the same search is repeated
			// afterwards to show that the rebuilt index gives the same results.
			search.performIndxing(Specimen.class);
			return null;
		});
		assertBiopsiesFound();
		// the rows of the given ids
		assertEquals(2, tx(() -> search.getListByIds(Specimen.class, Arrays.asList(ids))).size());
	}
}
