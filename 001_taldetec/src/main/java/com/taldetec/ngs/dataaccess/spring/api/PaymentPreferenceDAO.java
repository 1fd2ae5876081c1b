/*
 * Declares PaymentPreference lookups by organization and by id, an existence check and a save, on
 * top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.PaymentPreference;

public interface PaymentPreferenceDAO extends GenericDAO {

	public PaymentPreference getPaymentPreferenceForOrganization(String organizationId) throws GREntityNotFoundException, GRDatabaseException;
	
	/**
	 * Takes an organization id and an id to leave out of the check. Unlike the credential check in
	 * LTCredentialDAO, it has no code argument.
	 */
	public boolean exists(String organizationId, String excludedPaymentPreferenceId) throws GRDatabaseException;

	public PaymentPreference getPaymentPreferenceById(String id) throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Declares GRUniqueConstraintViolationException alongside the database and not-found
	 * exceptions.
	 */
	public void savePaymentPreference(PaymentPreference paymentPreference) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;
	

}
