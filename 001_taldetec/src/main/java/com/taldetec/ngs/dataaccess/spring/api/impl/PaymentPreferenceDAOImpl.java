/*
 * Keeps one active PaymentPreference per organization, where status DELETED marks a soft-deleted
 * row. savePaymentPreference first finds the current non-deleted preference and soft-deletes it.
 * It inserts the new one as ENABLED only when it has a non-empty default purchase order; otherwise
 * saving just clears the preference. exists reports whether a non-deleted preference with the
 * given purchase order exists for the organization.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.PaymentPreferenceDAO;
import com.taldetec.ngs.mgc.entities.PaymentPreference;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Restrictions;
import org.springframework.dao.support.DataAccessUtils;

/**
 * PaymentPreferenceDAOImpl class implements PaymentPreferenceDAO interface by extending GenericDAOImpl
 * 
 */
public class PaymentPreferenceDAOImpl extends GenericDAOImpl implements PaymentPreferenceDAO {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(PaymentPreferenceDAOImpl.class);

	/**
	 * This method returns PaymentPreference based on Id. No access to org is required
	 * 
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	public PaymentPreference getPaymentPreferenceById(String id) throws GREntityNotFoundException, GRDatabaseException {
		Validate.notNull(id);
		return getById(PaymentPreference.class, id);
	}

	/**
	 * This method returns valid PaymentPreference for organization
	 * 
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	public PaymentPreference getPaymentPreferenceForOrganization(String organizationId)
			throws GREntityNotFoundException, GRDatabaseException {
		Validate.notNull(organizationId);

		PaymentPreference result = null;
		try {
			Criteria crit = getCurrentSession().createCriteria(PaymentPreference.class);
			// The alias lets the restriction below filter on the associated organization's id.
			crit.createAlias("organization", "organizationObj");
			crit.add(Restrictions.eq("organizationObj.id", organizationId));
			crit.add(Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue()));
			// DataAccessUtils.uniqueResult returns null for an empty list and throws
			// IncorrectResultSizeDataAccessException if more than one row is active. That is a
			// runtime exception, so the HibernateException handler below does not catch it.
			result = (PaymentPreference) DataAccessUtils.uniqueResult(crit.list());

			if (result == null) {
				throw new GREntityNotFoundException(PaymentPreference.class.getSimpleName(), organizationId);
			}

			return result;
		} catch (HibernateException e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}

	}

	/*
	 * Returns true if paymentPreferenceStr is found. Else returns false.
	 */
	@SuppressWarnings("unchecked")
    @Override
	public boolean exists(String paymentPreferenceStr, String organizationId) throws GRDatabaseException {

		Validate.notNull(paymentPreferenceStr);
		Validate.notNull(organizationId);

		Criteria crit = getCurrentSession().createCriteria(PaymentPreference.class);
		// Exact match on the default purchase order string; any non-empty result counts as
		// existing.
		crit.add(Restrictions.eq("defaultPurchaseOrder", paymentPreferenceStr));
		crit.add(Restrictions.eq("organization.id", organizationId));
		crit.createAlias("organization", "organization");
		crit.add(Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue()));
		try {
			List<PaymentPreference> paymentPreferences = crit.list();

			if (paymentPreferences == null || paymentPreferences.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw convert(e);
		}
	}

	/**
	 * 
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 */
	@Override
	public void savePaymentPreference(PaymentPreference paymentPreference) throws GRDatabaseException,
			GRUniqueConstraintViolationException {
		Validate.notNull(paymentPreference);
		PaymentPreference oldPayPre = null;
		try {
			// The preference must already carry an organization, since its id is read here without
			// a null check.
			oldPayPre = getPaymentPreferenceForOrganization(paymentPreference.getOrganization().getId());
		} catch (GREntityNotFoundException e) {
			// No current preference is normal here, so it is only logged and nothing is retired.
			logger.info(e.getMessage());
		}
		// A missing or empty purchase order turns the save into a removal of the current
		// preference.
		if (paymentPreference.getDefaultPurchaseOrder() != null
				&& !paymentPreference.getDefaultPurchaseOrder().isEmpty()) {
			if (oldPayPre != null) {
				oldPayPre.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				// The creator of the new preference is recorded as the one who retired the old
				// one.
				oldPayPre.setUpdatedBy(paymentPreference.getCreatedBy());
				oldPayPre.setUpdatedOn(new Date());
				update(oldPayPre);
				paymentPreference.setUpdatedBy(oldPayPre.getUpdatedBy());
				paymentPreference.setUpdatedOn(new Date());
				// The replacement keeps the original creation date and creator.
				paymentPreference.setCreatedOn(oldPayPre.getCreatedOn());
				paymentPreference.setCreatedBy(oldPayPre.getCreatedBy());
			}

			paymentPreference.setStatus(Constants.GenericPublishStatus.ENABLED.getValue());
			create(paymentPreference);
		} else {
			if (oldPayPre != null) {
				oldPayPre.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
				oldPayPre.setUpdatedBy(paymentPreference.getCreatedBy());
				oldPayPre.setUpdatedOn(new Date());
				update(oldPayPre);
			}

		}

	}
}
