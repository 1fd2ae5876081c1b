/*
 * Loads PasswordSetting entities, either directly by id or by the id of the user group they belong
 * to. The user-group lookup runs an HQL query with a named parameter, logs when it starts and
 * ends, and passes any failure through convert.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.PasswordSettingDAO;
import com.taldetec.ngs.mgc.entities.PasswordSetting;

import org.apache.log4j.Logger;

public class PasswordSettingDAOImpl extends GenericDAOImpl implements PasswordSettingDAO {
	private static final long serialVersionUID = 1L;
	private static Logger log = Logger.getLogger(PasswordSettingDAOImpl.class);

	@Override
	public PasswordSetting getPasswordSetting(String psId) throws GRDatabaseException, GREntityNotFoundException {
		return getById(PasswordSetting.class, psId);
	}

	@Override
	public PasswordSetting getPasswordSettingByUserGroupId(String userGroupId) throws GRDatabaseException {
		log.info("Entering getPasswordSettingByUserGroupId");

		PasswordSetting passwordSetting = null;
		// Filters on the id of the associated usrGroup and binds the given value to the
		// :userGroupId parameter.
		String query = "FROM PasswordSetting WHERE usrGroup.id = :userGroupId";
		try {
			passwordSetting = (PasswordSetting) findUniqueByNamedParam(query, "userGroupId", userGroupId);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw convert(e);
		}

		log.info("Exiting getPasswordSettingByUserGroupId");

		return passwordSetting;
	}
}
