/*
 * Queries and records LTCreditTransaction rows. The three finders filter by organization id, by
 * the id of the acting user, or by LT user name. Each returns the rows as a set in query order and
 * returns null only when the query list is null. saveTransaction sets the acting user and the
 * current time, attaches the stored credential, then saves. It needs userDAO to be injected
 * through its setter before it is called.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;
import com.taldetec.ngs.mgc.entities.User;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.criterion.Restrictions;

/**
 * LTCreditTransactionDAOImpl class implements LTCreditTransactionDAO interface by extending GenericDAOImpl
 * 
 * 
 */
public class LTCreditTransactionDAOImpl extends GenericDAOImpl implements LTCreditTransactionDAO {

	private static final Logger logger = Logger.getLogger(LTCreditTransactionDAOImpl.class);
	private UserDAO userDAO;
	private UserGroupDAO userGroupDAO;
	private final static long serialVersionUID = 1L;

	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}

	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	@Override
	public Set<LTCreditTransaction> getAllTransactiosForOrg(String organizationId) throws GRDatabaseException {

		Criteria crit = getCurrentSession().createCriteria(LTCreditTransaction.class);
		// The alias is needed so the restriction can reach the id of the associated organization.
		crit.createAlias("organization", "organization");
		crit.add(Restrictions.eq("organization.id", organizationId));
		List<LTCreditTransaction> ltCredentials = null;
		try {
			ltCredentials = crit.list();
		} catch (Exception e) {
			logger.error(e, e);
			throw convert(e);
		}

		if (ltCredentials != null) {
			// LinkedHashSet keeps the order of the query while removing any entity listed twice.
			return new LinkedHashSet<LTCreditTransaction>(ltCredentials);
		}

		return null;
	}

	/**
	 * The method is to fetch all transaction performed by the user
	 * 
	 * @param userId
	 * @return Set<LTCreditTransaction> if transaction is found. Else return null
	 * @throws GRDatabaseException
	 */

	@Override
	public Set<LTCreditTransaction> getAllTransactionsForUser(String userId) throws GRDatabaseException {
		Criteria crit = getCurrentSession().createCriteria(LTCreditTransaction.class);
		// Joins the associated User so the filter works on its id rather than on the whole entity.
		crit.createAlias("transactionBy", "transactionBy");
		crit.add(Restrictions.eq("transactionBy.id", userId));

		List<LTCreditTransaction> ltCredentials = null;

		try {
			ltCredentials = crit.list();
		} catch (Exception e) {
			logger.error(e, e);
			throw convert(e);
		}

		if (ltCredentials != null) {
			return new LinkedHashSet<LTCreditTransaction>(ltCredentials);
		}
		return null;

	}

	@Override
	public Set<LTCreditTransaction> getAllTransactionsForLTUser(String ltUserName) throws GRDatabaseException {
		Criteria crit = getCurrentSession().createCriteria(LTCreditTransaction.class);
		crit.add(Restrictions.eq("ltUserName", ltUserName));
		List<LTCreditTransaction> ltCredentials = null;
		try {
			ltCredentials = crit.list();
		} catch (Exception e) {
			logger.error(e, e);
			throw convert(e);
		}

		if (ltCredentials != null) {
			return new LinkedHashSet<LTCreditTransaction>(ltCredentials);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.taldetec.ngs.dataaccess.spring.api.LTCreditTransactionDAO#getTransactionById(java.lang.String)
	 */
	@Override
    public LTCreditTransaction getTransactionById(String id) throws GRDatabaseException, GREntityNotFoundException {
	    return getById(LTCreditTransaction.class, id);
    }

	/**
	 * The method is to save transaction performed by the user
	 * 
	 * @param ltCreditTransaction
	 *            , ltCredential , userId
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	public void saveTransaction(LTCreditTransaction ltCreditTransaction, LTCredential ltCredential, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(ltCreditTransaction);
		Validate.notNull(userId);
		// The user is loaded by id, so the transaction points to a stored User rather than one
		// built from the caller's input.
		User user = userDAO.getUserById(userId);
		ltCreditTransaction.setTransactionBy(user);
		ltCreditTransaction.setTransactionDate(new Date());
		// A null credential, or one without an id, leaves the transaction's credential as it was.
		if (null != ltCredential && null != ltCredential.getId()) {
			// The credential is reloaded by id, so the association uses the instance held by the
			// session, not the object passed in.
			ltCreditTransaction.setLtCredential(getById(LTCredential.class, ltCredential.getId()));
		}
		saveOrUpdate(ltCreditTransaction);
	}
}
