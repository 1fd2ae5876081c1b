/*
 * Declares LTCreditTransaction queries by organization, user and LT user name, a lookup by id, and
 * a save, on top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.LTCredential;
import com.taldetec.ngs.mgc.entities.LTCreditTransaction;

import java.util.Set;

public interface LTCreditTransactionDAO extends GenericDAO {
	
	/**
	 * The three set queries declare only GRDatabaseException, while the id lookup below also
	 * declares GREntityNotFoundException.
	 */
	public Set<LTCreditTransaction> getAllTransactiosForOrg(String orgId)  throws GRDatabaseException;
	
	public Set<LTCreditTransaction> getAllTransactionsForUser(String userId) throws GRDatabaseException;
	
	public Set<LTCreditTransaction> getAllTransactionsForLTUser(String ltUsername) throws GRDatabaseException;
	
	public LTCreditTransaction getTransactionById(String id) throws GRDatabaseException, GREntityNotFoundException;
	
	/**
	 * Takes the LTCredential and an organization id along with the transaction to save, and
	 * declares GREntityNotFoundException.
	 */
	public void saveTransaction(LTCreditTransaction ltCreditTransaction, LTCredential ltCredential, String orgId) throws GRDatabaseException, GREntityNotFoundException;
}
