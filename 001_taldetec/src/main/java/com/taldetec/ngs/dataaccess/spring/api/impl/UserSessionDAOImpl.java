/*
 * Reads and deletes UserSession records through HQL on the current Hibernate session from
 * GenericDAOImpl. Sessions are looked up by primary key or by HTTP session id, and deleted either
 * by owning user or by HTTP session id. Each delete rejects a null id before querying. It wraps
 * any failure in building or running the query in GRDatabaseException. The HTTP session lookup
 * reports a missing row as GREntityNotFoundException.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserSessionDAO;
import com.taldetec.ngs.mgc.entities.UserSession;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.springframework.dao.support.DataAccessUtils;

/**
 * DAO implementation for user sessions.
 */
public class  UserSessionDAOImpl extends GenericDAOImpl implements UserSessionDAO
{
	private static Log log = LogFactory.getLog(UserSessionDAOImpl.class);

	@Override
	public UserSession getUserSessionById(String userSessionId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(UserSession.class, userSessionId);
	}

	@Override
	public UserSession getUserSessionByHttpSessionId(String httpSessionId) throws GRDatabaseException, GREntityNotFoundException {
		final String queryStr = "FROM UserSession WHERE httpSessionId = :httpSessionId";
		Query query = getCurrentSession().createQuery(queryStr);
		query.setParameter("httpSessionId", httpSessionId);
		// DataAccessUtils.uniqueResult returns null for an empty list and throws
		// IncorrectResultSizeDataAccessException when more than one distinct session has this id,
		// so duplicates surface as that Spring exception rather than GREntityNotFoundException.
		UserSession userSession = (UserSession) DataAccessUtils.uniqueResult(query.list());
		if (userSession == null) {
			throw new GREntityNotFoundException("UserSession not found for httpSessionId = " + httpSessionId);
		}
		return userSession;
	}

	@Override
	public <T> List<T> getList(Class<T> entityClass, Map<String, Object> parameters, Criterion... criterion) throws HibernateException {
		return null;
	}

	@Override
	public <T> int getCount(Class<T> entityClass, Map<String, Object> parameters, Criterion... criterion) throws GRDatabaseException, HibernateException {
		return 0;
	}

	@Override
	public <T> T getEntityByNameForFolders(String queryString, String name, Set<String> folderIds, Class<T> t) throws GRDatabaseException {
		return null;
	}

  @Override
	public void deleteUsersAllSession(String userId) throws GRDatabaseException {
	  log.info("Entering deleteUsersAllSession for user id " + userId);

	  // Validate.notNull throws NullPointerException before the try block, so a null user id is
	  // not wrapped in GRDatabaseException.
	  Validate.notNull(userId, "User id cannot be null");

		try {
      // The path user.id follows the session's user association, so all sessions of that user go
      // in one bulk statement.
      String deleteQuery = "DELETE FROM UserSession WHERE user.id = :userId";

      Query query = getCurrentSession().createQuery(deleteQuery);
      query.setParameter("userId", userId);

      // The affected row count is discarded, so a user with no sessions is not an error.
      query.executeUpdate();

    } catch (Exception e) {
      // Any exception, including HibernateException, is rethrown as the checked
      // GRDatabaseException with the original kept as its cause.
      throw new GRDatabaseException(e.getMessage(), e);
    }

		
		log.info("Exiting deleteUsersAllSession");
	}
	
  @Override
  public void deleteUserSession(String httpSessionId) throws GRDatabaseException {
    log.info("Entering deleteUserSession for http session id " + httpSessionId);

    Validate.notNull(httpSessionId, "http session id cannot be null");

    try {
      String deleteQuery = "DELETE FROM UserSession WHERE httpSessionId = :httpSessionId";
      Query query = getCurrentSession().createQuery(deleteQuery);
      query.setParameter("httpSessionId", httpSessionId);
      // An id that matches no row deletes nothing and still completes normally.
      query.executeUpdate();

    } catch (Exception e) {
      throw new GRDatabaseException(e.getMessage(), e);
    }
    log.info("Exiting deleteUserSession");
  }
}
