/*
 * Declares Role lookups by name, id and id set, a filtered count and a permission assignment, on
 * top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.Permission;
import com.taldetec.ngs.mgc.entities.Role;

import java.util.Map;
import java.util.Set;

public interface RoleDAO extends GenericDAO {

    Role getRole(String roleName) throws GRDatabaseException, GREntityNotFoundException;

    Role getRoleById(String id) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes a set of ids and returns a set of roles, and declares GREntityNotFoundException.
     */
    Set<Role> getRoles(Set<String> roleIds) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Returns an int count for the given parameter map.
     */
    int getTotalCount(Map<String, Object> params) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Replaces or assigns the role's permissions from the given set, and declares
     * GRUniqueConstraintViolationException.
     */
    void setRolePermissions(Role role, Set<Permission> permissions) throws GRDatabaseException, GRUniqueConstraintViolationException;

}
