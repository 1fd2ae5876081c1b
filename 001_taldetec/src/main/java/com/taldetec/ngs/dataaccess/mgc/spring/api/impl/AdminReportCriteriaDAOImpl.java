/*
 * Reads admin report criteria records through the lookups inherited from GenericDAOImpl: all of
 * them, those matching a parameter map, one by id, or one by its name property. Each method with
 * an argument first checks it with Validate.notNull, which throws NullPointerException before any
 * lookup runs, then passes AdminReportCriteria.class to the inherited call.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.AdminReportCriteriaDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.mgc.entities.AdminReportCriteria;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;

public class AdminReportCriteriaDAOImpl extends GenericDAOImpl implements AdminReportCriteriaDAO {

	private static final long serialVersionUID = 1L;

	@Override
	public List<AdminReportCriteria> getReportCriteria() throws GRDatabaseException {
		// An empty map is passed, so this form takes the same getList path as the filtered
		// overload, just with no filters.
		Map<String, Object> parameters = new HashMap<String, Object>();
		return this.getList(AdminReportCriteria.class, parameters);
	}

	@Override
	public List<AdminReportCriteria> getReportCriteria(Map<String, Object> parameters) throws GRDatabaseException {
		Validate.notNull(parameters, "parameters map is null");
		return this.getList(AdminReportCriteria.class, parameters);
	}

	@Override
	public AdminReportCriteria getReportCriteriaById(String id) throws GRDatabaseException, GREntityNotFoundException {

		Validate.notNull(id, "id is null");
		return this.getById(AdminReportCriteria.class, id);
	}

	@Override
	public AdminReportCriteria getReportCriteriaByName(String name) throws GRDatabaseException, GREntityNotFoundException {

		Validate.notNull(name, "name is null");
		// The last argument names the entity property that is compared with name.
		return this.getEntityByName(AdminReportCriteria.class, name, "name");
	}

}
