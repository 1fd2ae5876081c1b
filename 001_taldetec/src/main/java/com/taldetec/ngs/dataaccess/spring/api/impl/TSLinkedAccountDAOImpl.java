/*
 * Looks up TSLinkedAccount entities through GenericDAOImpl. Each of the three list finders builds
 * a one-entry map from a property name (createdby, name or url) to its argument and hands it to
 * getList, and the id lookup delegates to getById.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.TSLinkedAccountDAO;
import com.taldetec.ngs.mgc.entities.TSLinkedAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class TSLinkedAccountDAOImpl extends GenericDAOImpl implements TSLinkedAccountDAO {

	@Override
	public List<TSLinkedAccount> getTSLinkedAccountsByUserId(String userID) throws GRDatabaseException {
		// The key names the property being filtered; a null argument is not rejected here and goes
		// into the map as is.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("createdby", userID);
		Validate.notNull(params, "parameters map is null");
		return getList(TSLinkedAccount.class, params);		
	}

	@Override
	public List<TSLinkedAccount> getTSLinkedAccountsByName(String name) throws GRDatabaseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", name);
		Validate.notNull(params, "parameters map is null");
		return getList(TSLinkedAccount.class, params);		
	}

	@Override
	public List<TSLinkedAccount> getTSLinkedAccountsByURL(String url) throws GRDatabaseException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("url", url);
		Validate.notNull(params, "parameters map is null");
		return getList(TSLinkedAccount.class, params);		
	}
	

	@Override
	public TSLinkedAccount getTSLinkedAccountById(String TSLinkedAccountId) throws GRDatabaseException, GREntityNotFoundException {
		// Unlike the list finders, this lookup rejects a null id before any query runs.
		Validate.notNull(TSLinkedAccountId, "TSLinkedAccountId is null");
		return getById(TSLinkedAccount.class, TSLinkedAccountId);		
	}
	

}
