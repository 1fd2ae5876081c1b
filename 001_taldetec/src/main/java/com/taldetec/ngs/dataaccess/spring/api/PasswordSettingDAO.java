/*
 * Declares PasswordSetting lookups by organization id and by user group id on top of GenericDAO.
 * Only the organization lookup declares GREntityNotFoundException.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.PasswordSetting;

public interface PasswordSettingDAO extends GenericDAO {

    PasswordSetting getPasswordSetting(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    PasswordSetting getPasswordSettingByUserGroupId(String userGroupId) throws GRDatabaseException;
}
