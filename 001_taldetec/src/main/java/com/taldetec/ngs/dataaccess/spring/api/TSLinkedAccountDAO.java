/*
 * Declares TSLinkedAccount lookups by id, user id, name and host URL on top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.TSLinkedAccount;

import java.util.List;

public interface TSLinkedAccountDAO extends GenericDAO{
	
	public TSLinkedAccount getTSLinkedAccountById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The list lookups declare only GRDatabaseException, while the id lookup above also declares
	 * GREntityNotFoundException.
	 */
	public List<TSLinkedAccount> getTSLinkedAccountsByUserId(String userId) throws GRDatabaseException;

	public List<TSLinkedAccount> getTSLinkedAccountsByName(String name) throws GRDatabaseException;

	public List<TSLinkedAccount> getTSLinkedAccountsByURL(String hostURL) throws GRDatabaseException;


}
