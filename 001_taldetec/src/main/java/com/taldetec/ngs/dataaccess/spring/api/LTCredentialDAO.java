/*
 * Declares LTCredential lookups by organization and by id, two duplicate-code checks and a save,
 * on top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.LTCredential;

public interface LTCredentialDAO extends GenericDAO {

	public LTCredential getLTCredentialForOrganization(String organizationId) throws GREntityNotFoundException, GRDatabaseException;
	
	/**
	 * Takes an id to leave out of the check. existsAcrossOrganizations below makes the same kind
	 * of check without an organization id.
	 */
	public boolean exists(String organizationId, String code, String excludedLTCredentialId) throws GRDatabaseException;

	public LTCredential getLTCredentialById(String id) throws GREntityNotFoundException, GRDatabaseException;

	public boolean existsAcrossOrganizations(String code, String excludedLTCredentialId) throws GRDatabaseException;

	/**
	 * Declares GRUniqueConstraintViolationException, so callers handle a uniqueness failure on
	 * save.
	 */
	public void saveLTCredential(LTCredential ltCredential) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;
	

}
