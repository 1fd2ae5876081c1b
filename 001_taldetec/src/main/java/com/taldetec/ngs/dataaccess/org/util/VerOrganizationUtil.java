/*
 * Organization-creation contract that OrganizationUtil.main drives in this order: validateMap,
 * then createOrgWithAdmin, then createInitialDataForOrganization with the id that
 * createOrgWithAdmin returned.
 */
package com.taldetec.ngs.dataaccess.org.util;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;

import java.util.Map;

public interface VerOrganizationUtil {
	/**
	 * Its String result is the organization id that main passes on to
	 * createInitialDataForOrganization.
	 */
	String createOrgWithAdmin(Map<String, String> map) throws ValidationException, GRDatabaseException, GREntityNotFoundException;

	void createInitialDataForOrganization(String orgId) throws GREntityNotFoundException, GRDatabaseException, Exception;

	void validateMap(Map<String, String> map) throws ValidationException, GRDatabaseException, GREntityNotFoundException;
}
