package com.taldetec.ngs.dataaccess.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.RoleDAO;
import com.taldetec.ngs.mgc.entities.Permission;
import com.taldetec.ngs.mgc.entities.Role;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;

public class RoleDAOImpl extends GenericDAOImpl implements RoleDAO{

	/**
	 * Used only by getTotalCount and must be injected before that call.
	 */
	private AccessControlManager folderMappingDAO ;

	private static final long serialVersionUID = 1L;

	public void setFolderMappingDAO(AccessControlManager folderMappingDAO) {
		this.folderMappingDAO = folderMappingDAO;
	}

	/**
	 * Allows for setting the permissions for a specific role
	 * <ol><b>Post Conditions</b>:
	 * <li>The role is updated with the given set of permissions</li>
	 * </ol>
	 *
	 * @param role - The role to set the permissions for
	 * @param permissions - The set of permissions to add to the role
	 *
	 * @return void
	 *
	 * @throws GRDatabaseException - If there is some kind of database issue
	 * @throws GRUniqueConstraintViolationException -
	 * 			<ol>If the update violates a unique constraint
	 * 			</ol>
	 *
	 */
	@Override
	public void setRolePermissions(Role role,Set<Permission> permissions)throws GRDatabaseException, GRUniqueConstraintViolationException{
		// The role takes the given set as passed, and update writes the role together with it.
		role.setPermissionSet(permissions);
		update(role);
	}


	/**
	 * Retrieves a role by its name
	 * <ol><b>Post Conditions</b>:
	 * <li>No changes to the database state. This operation is read only</li>
	 * </ol>
	 *
	 *
	 * @param roleName Name of the role to retrieve
	 * @return The role with the given name
	 * @throws GRDatabaseException - If there is some kind of database issue
	 * @throws GREntityNotFoundException -
	 * 			<ol>If the role is not found
	 * 			</ol>
	 * */
	@Override
	public Role getRole(String roleName)throws GRDatabaseException, GREntityNotFoundException{
		Role role = null;
		try {
			// Matches on the roleName property. A HibernateException is wrapped directly, and a
			// missing role becomes not-found.
			role = getEntityByName(Role.class, roleName, "roleName");
		} catch(HibernateException e) {
			throw new GRDatabaseException(e);
		}
		if (role == null) {
			throw new GREntityNotFoundException("Role", roleName);
		}
		return role;

	}

	@SuppressWarnings("unchecked")
	@Override
	public Set<Role> getRoles(Set<String> roleNames) throws GRDatabaseException, GREntityNotFoundException{

		// Names that match no role are simply absent from the result, with no not-found raised.
		Criterion criterion = Restrictions.in("roleName",roleNames);

		List<Role> roleLI = (List<Role>) getList(Role.class, new HashMap<String, Object>(),criterion);

		// HashSet collapses duplicate roles and does not keep the list order.
		Set<Role> roleSet =  new HashSet<Role>(roleLI);
		return roleSet;
	}

	@Override
	public Role getRoleById(String id)throws GRDatabaseException, GREntityNotFoundException {
		return getById(Role.class, id);
	}

    @Override
    public int getTotalCount(Map<String, Object> params) throws GRDatabaseException, GREntityNotFoundException {
        // With no criterions, the count is narrowed only by the entries in params.
        Criterion[] criterions = new Criterion[]{};
        return folderMappingDAO.getCount(Role.class, params, criterions);
    }
}
