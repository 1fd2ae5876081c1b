/*
 * Reads and maintains each organization's LT login credential as LTCredential rows, where status
 * DELETED marks a soft-deleted row. getLTCredentialForOrganization picks the newest non-deleted
 * row that has both a user name and a password. It marks every other non-deleted row of that
 * organization DELETED as it scans, so this read also writes. saveLTCredential calls that lookup
 * first, soft-deletes the row it returns, and inserts the new credential as ENABLED only when the
 * new one has a user name and a password. The two exists checks query by the encrypted password,
 * then check each returned row again in Java.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.LTCredentialDAO;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.util.EncryptDecryptUtil;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * LTCredentialDAOImpl class implements LTCredentialDAO interface by extending GenericDAOImpl
 * 
 * 
 */
public class LTCredentialDAOImpl extends GenericDAOImpl implements LTCredentialDAO {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(LTCredentialDAOImpl.class);

	/**
	 * This method returns LTCredential based on Id. No access to org is required
	 * 
	 * 
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	public LTCredential getLTCredentialById(String id) throws GREntityNotFoundException, GRDatabaseException {
		Validate.notNull(id);
		return getById(LTCredential.class, id);
	}

	/**
	 * This method returns valid LTCredential for organization
	 * 
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	public LTCredential getLTCredentialForOrganization(String organizationId) throws GREntityNotFoundException,
			GRDatabaseException {
		Validate.notNull(organizationId);

		LTCredential result = null;
		try {

			// The newest-first order set below makes the first complete row met in the loop the
			// newest one, so that row is kept and all older ones are disabled.
			Criteria crit = getCurrentSession().createCriteria(LTCredential.class);
			crit.add(Restrictions.eq("organizationId", organizationId));
			crit.add(Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue()));
			crit.addOrder(Order.desc("createdOn"));
			// LinkedHashSet keeps the createdOn order from the query and drops any entity returned
			// more than once.
			Set<LTCredential> credents = new LinkedHashSet<LTCredential>(crit.list());
			// Flips to true at the first row whose user name and password are both non-blank after
			// trimming. Every later row is then soft-deleted, whatever it holds. Example, rows
			// newest first: A with a blank password, B complete, C complete; A is deleted as
			// incomplete, B becomes the result, and C is deleted as extra.
			boolean disable = false;
			if (credents != null && !credents.isEmpty()) {
				for (LTCredential ltCreds : credents) {
					if (!disable) {
						if (null != ltCreds.getLtUserName() && !"".equals(ltCreds.getLtUserName().trim())
								&& null != ltCreds.getLtPassword() && !"".equals(ltCreds.getLtPassword().trim())) {
							disable = true;
							logger.info("Setting result with ltUname :" + ltCreds.getLtUserName());
							result = ltCreds;
						} else {
							// disable any additional credentials if
                            // ltuser name or passwd is not set
							ltCreds.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
							// The status change is saved inside this lookup, so a caller that only
							// reads still changes stored rows.
							saveOrUpdate(ltCreds);
						}
					} else { // disable any additional credentials
						ltCreds.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
						saveOrUpdate(ltCreds);
					}
				}
			}

			// Also reached when rows existed but every one was incomplete and has just been
			// soft-deleted.
			if (result == null) {
				throw new GREntityNotFoundException(LTCredential.class.getSimpleName(), organizationId);
			}

			return result;
		} catch (HibernateException e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

	}

	/*
	 * Returns true if LTUser Name is found. Else returns false.
	 */
	@Override
	public boolean exists(String ltUserName, String password, String organizationId) throws GRDatabaseException {

		Validate.notNull(ltUserName);
		Validate.notNull(password);
		Validate.notNull(organizationId);
		// strip off the quotes
		ltUserName = ltUserName.replaceAll("\"", "");
		password = password.replaceAll("\"", "");
		Criteria crit = getCurrentSession().createCriteria(LTCredential.class);
		crit.add(Restrictions.eq("ltUserName", ltUserName));
		// The stored password is compared in encrypted form, so the given password is encrypted
		// before it goes into the query.
		crit.add(Restrictions.eq("ltPassword", EncryptDecryptUtil.encryptString(password)));
		crit.add(Restrictions.eq("organizationId", organizationId));
		crit.add(Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue()));
		try {
			Set<LTCredential> ltCredentials = new LinkedHashSet<LTCredential>(crit.list());

			if (ltCredentials != null && !ltCredentials.isEmpty()) {
				for (LTCredential ltCredential : ltCredentials) {
					// re-check each returned record in java: user name ignoring case,
					// decrypted password and organization
					if (ltCredential.getLtUserName().equalsIgnoreCase(ltUserName)) {
						if (EncryptDecryptUtil.decryptString(ltCredential.getLtPassword()).equals(password)) {
							if (ltCredential.getOrganizationId().equals(organizationId)) {
								return true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
		// Reached when no returned row passes all three checks.
		return false;
	}

	/**
	 * Works like exists but without the organization filter, so it returns true if any
	 * organization has a non-deleted row that matches.
	 */
	@Override
	public boolean existsAcrossOrganizations(String ltUserName, String password) throws GRDatabaseException {
		Validate.notNull(ltUserName);
		Validate.notNull(password);
		// strip off the quotes
		ltUserName = ltUserName.replaceAll("\"", "");
		password = password.replaceAll("\"", "");
		Criteria crit = getCurrentSession().createCriteria(LTCredential.class);
		crit.add(Restrictions.eq("ltUserName", ltUserName));
		crit.add(Restrictions.eq("ltPassword", EncryptDecryptUtil.encryptString(password)));
		crit.add(Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue()));
		try {
			Set<LTCredential> ltCredentials = new LinkedHashSet<LTCredential>(crit.list());

			if (ltCredentials != null && !ltCredentials.isEmpty()) {
				for (LTCredential ltCredential : ltCredentials) {
					// re-check each returned record in java: user name ignoring case
					// and decrypted password
					if (ltCredential.getLtUserName().equalsIgnoreCase(ltUserName)) {
						if (EncryptDecryptUtil.decryptString(ltCredential.getLtPassword()).equals(password)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
		return false;
	}

	/**
	 * 
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 */
	@Override
	public void saveLTCredential(LTCredential ltCredential) throws GRDatabaseException,
			GRUniqueConstraintViolationException {
		Validate.notNull(ltCredential);
		LTCredential oldCred = null;

		try {
			// This lookup may itself soft-delete older or incomplete rows for the organization
			// before the new credential is handled.
			oldCred = getLTCredentialForOrganization(ltCredential.getOrganizationId());
		} catch (GREntityNotFoundException e) {
			// A missing credential is normal here and means nothing needs replacing, so it is only
			// logged.
			logger.info(e.getMessage());
		}

		// Unlike the lookup, this check does not trim, so a user name made only of spaces counts
		// as set.
		if (ltCredential.getLtUserName() != null && ltCredential.getLtPassword() != null
				&& !ltCredential.getLtUserName().isEmpty() && !ltCredential.getLtPassword().isEmpty()) {
			if (oldCred != null) {
				oldCred.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				// The creator of the new credential is recorded as the one who retired the old
				// one.
				oldCred.setUpdatedBy(ltCredential.getCreatedBy());
				oldCred.setUpdatedOn(new Date());
				update(oldCred);
				ltCredential.setUpdatedBy(oldCred.getUpdatedBy());
				ltCredential.setUpdatedOn(new Date());
				// The replacement keeps the original creation date and creator, so these survive
				// repeated replacements.
				ltCredential.setCreatedOn(oldCred.getCreatedOn());
				ltCredential.setCreatedBy(oldCred.getCreatedBy());
			}

			ltCredential.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
			create(ltCredential);
		} else {
			// A credential without both user name and password only retires the current one, so
			// saving it clears the organization's credential.
			if (oldCred != null) {
				oldCred.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				oldCred.setUpdatedBy(ltCredential.getCreatedBy());
				oldCred.setUpdatedOn(new Date());
				update(oldCred);
			}

		}

	}
}
