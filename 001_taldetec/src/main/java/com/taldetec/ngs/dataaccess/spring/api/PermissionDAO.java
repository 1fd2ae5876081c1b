/*
 * Declares Permission lookups by Role, name and id on top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.Permission;
import com.taldetec.ngs.mgc.entities.Role;

import java.util.Set;

public interface PermissionDAO extends GenericDAO {
    /**
     * Returns a set for a role and declares no GREntityNotFoundException, unlike the name and id
     * lookups.
     */
    Set<Permission> getPermissions(Role role) throws GRDatabaseException;

    Permission getPermissionByName(String name) throws GRDatabaseException, GREntityNotFoundException;

    Permission getPermissionById(String id) throws GRDatabaseException, GREntityNotFoundException;

}
