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

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	static String orgId;

	/** An organization with its admin made by VerOrganizationUtil, as OrganizationUtil does; returns the org id. */
	static synchronized String org() throws Exception {
		if (orgId == null) {
			final VerOrganizationUtil util = bean("verOrganizationUtil");
			final Map<String, String> m = new HashMap<String, String>();
			m.put("org.name", "Dao Labs");
			m.put("org.address", "2 Main St");
			m.put("org.admin.first.name", "Dan");
			m.put("org.admin.last.name", "Ode");
			m.put("org.admin.email", "dan@dao.org");
			m.put("org.admin.password", "secret1");
			tx(() -> {
				util.validateMap(m);
				return null;
			});
			orgId = tx(() -> util.createOrgWithAdmin(m));
		}
		return orgId;
	}

	@Test
	public void job01_genericQueries() throws Exception {
		final VersionDAO dao = bean("versionDAO");
		final String[] ids = tx(() -> {
			String[] r = new String[2];
			for (int i = 0; i < 2; i++) {
				Version v = new Version();
				v.setVersionName("IR5" + i);
				v.setStatus("INACTIVE");
				v.setVersionOrder(50 + i);
				dao.saveOrUpdate(v);
				r[i] = v.getId();
			}
			return r;
		});
		// a detached copy of a row already in the session: saveOrUpdate merges it
		tx(() -> {
			dao.getById(Version.class, ids[1]);
			Version copy = new Version();
			copy.setId(ids[1]);
			copy.setVersionName("IR51b");
			copy.setStatus("INACTIVE");
			copy.setVersionOrder(51);
			dao.saveOrUpdate(copy);
			return null;
		});
		assertEquals("IR51b", value("SELECT VERSIONNAME FROM MG_VERSION WHERE VERSIONID = ?", ids[1]));
		tx(() -> {
			Map<String, Object> p = new HashMap<String, Object>();
			p.put("status", "INACTIVE");
			p.put("sortedBy", "versionOrder");
			p.put("sortingType", "DESC");
			List<Version> all = dao.getList(Version.class, p);
			assertEquals(Arrays.asList("IR51b", "IR50"), Arrays.asList(all.get(0).getVersionName(), all.get(1).getVersionName()));
			p = new HashMap<String, Object>();
			p.put("status", "INACTIVE");
			p.put("sortedBy", "versionOrder");
			p.put("sortingType", "ASC");
			p.put("pageSize", 1);
			p.put("pageNumber", 1);
			assertEquals("IR51b", dao.getList(Version.class, p).get(0).getVersionName());
			p = new HashMap<String, Object>();
			p.put("-status", "INACTIVE");
			assertEquals(1, dao.getCount(Version.class, p));
			assertEquals(2, dao.getCount(Version.class, new HashMap<String, Object>(), Restrictions.like("versionName", "IR5%")));
			assertEquals("IR50", dao.getEntityByName(Version.class, "IR50", "versionName").getVersionName());
			List<Version> byName = dao.findByNamedParam("from Version where versionOrder > :o", "o", 49);
			assertEquals(2, byName.size());
			// an unknown id: not found, passed on as a database exception that carries it
			try {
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
			tx(() -> users.login("dan@dao.org", "secret1"));
			fail();
		} catch (GRDatabaseException e) {
			assertEquals(GRDatabaseException.ErrorCode.EULA_NOT_ACCEPPTED_EXCEPTION, e.getErrorCode());
		}
		tx(() -> {
			User u = users.getUser("dan@dao.org");
			u.setEulaAcceptedBuildId(com.taldetec.ngs.mgc.util.VersionConstant.getBuildId());
			users.updateUser(u);
			return null;
		});
		assertEquals("dan@dao.org", tx(() -> users.login("dan@dao.org", "secret1")).getUserName());
		assertEquals("dan@dao.org", tx(() -> users.authenticateUser(token)).getUserName());
		// password reset, then the old password no longer logs in
		tx(() -> {
			users.changeUserPassword("dan@dao.org", new com.taldetec.ngs.dataaccess.spring.util.PasswordUtils().encrypt("secret2"));
			return null;
		});
		assertEquals("dan@dao.org", tx(() -> users.login("dan@dao.org", "secret2")).getUserName());
		// user.login.attempts=3; a wrong password counts twice (in getUser(name, password) and again in login):
		// the first try is refused, the second reaches 3 failures and locks the user
		try {
			tx(() -> users.login("dan@dao.org", "wrong"));
			fail();
		} catch (GRAuthenticationException e) {
			assertEquals("2", value("SELECT FAILEDATTEMPTS FROM MG_GRUSER WHERE USERNAME = 'dan@dao.org'"));
		}
		try {
			tx(() -> users.login("dan@dao.org", "wrong"));
			fail();
		} catch (GRUserLockedException e) {
			// expected
		}
		assertEquals("LOCKED", value("SELECT STATUS FROM MG_GRUSER WHERE USERNAME = 'dan@dao.org'"));
		try {
			tx(() -> users.login("dan@dao.org", "secret2"));
			fail();
		} catch (GRDatabaseException e) {
			assertTrue(e.getCause() instanceof GRUserLockedException);
		}
		try {
			tx(() -> users.authenticateUser("no-such-token"));
			fail();
		} catch (GRAuthenticationException e) {
			assertEquals("Invalid Token", e.getMessage());
		}
	}

	@Test
	public void job03_groupsOrganizationsAndPreferences() throws Exception {
		final String org = org();
		final UserGroupDAO groups = bean("userGroupDAO");
		final SystemPreferenceDAO prefs = bean("systemPreferenceDAO");
		final UserDAO users = bean("userDAO");
		tx(() -> {
			UserGroup g = groups.getUserGroup("Dao Labs");
			assertEquals(org, g.getId());
			assertEquals("Unassigned", groups.getParentGroup(g).getGroupName());
			User admin = users.getUser("dan@dao.org");
			assertEquals(org, groups.getOrganizationGroupForUser(admin.getId()).getId());
			assertTrue(groups.isOwnerExist(org));
			assertEquals(2, groups.getGroupByType("ORGANIZATION").size());
			assertFalse(prefs.isStrictEnforced(org));
			assertEquals(org, prefs.getUserGroupSystemPreference(org).getOrganizationId());
			assertEquals("suuser", groups.getSuperUser().getUserName());
			return null;
		});
		// a second organization of the same name is refused by the validation
		final VerOrganizationUtil util = bean("verOrganizationUtil");
		final Map<String, String> m = new HashMap<String, String>();
		m.put("org.name", "Dao Labs");
		m.put("org.admin.email", "x@dao.org");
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
}
