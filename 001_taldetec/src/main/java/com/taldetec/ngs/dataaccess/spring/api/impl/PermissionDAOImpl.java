/*
 * Looks up Permission entities by name through an HQL query, or by id through getById. The name
 * lookup wraps a HibernateException in GRDatabaseException and throws GREntityNotFoundException
 * when no permission has that name.
 */
package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.PermissionDAO;
import com.taldetec.ngs.mgc.entities.Permission;
import com.taldetec.ngs.mgc.entities.Role;

import java.util.Set;

import org.hibernate.HibernateException;

public class PermissionDAOImpl extends GenericDAOImpl implements PermissionDAO {
	private static final long serialVersionUID = 1L;

	@Override
	public Permission getPermissionByName(String permissionName) throws GRDatabaseException, GREntityNotFoundException {
		// The name is bound as the :permissionName parameter rather than joined into the query
		// text.
		String query = "from Permission where permission = :permissionName ";
		Permission permission = null;
		try {
			permission = (Permission) findUniqueByNamedParam(query, "permissionName", permissionName);
		} catch (HibernateException e) {
			// Wrapped directly in GRDatabaseException instead of going through convert as the
			// other lookups do.
			throw new GRDatabaseException(e);
		}

		// A name with no matching row is reported as not found, so callers never receive null from
		// this method.
		if (permission == null) {
			throw new GREntityNotFoundException("Permission", permissionName);
		}

		return permission;

	}

	@Override
	public Set<Permission> getPermissions(Role role) throws GRDatabaseException {
		return null;
	}

	@Override
	public Permission getPermissionById(String id) throws GRDatabaseException, GREntityNotFoundException {
		return getById(Permission.class, id);
	}
}
