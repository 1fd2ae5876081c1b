/*
 * Looks up CNVBaselineType entities by delegating to GenericDAOImpl helpers: a list filtered by a
 * parameter map plus optional Hibernate criteria, a lookup by name tied to an application version,
 * and a lookup by id.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.ver.spring.api.CNVBaselineTypeDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.CNVBaselineType;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.hibernate.criterion.Criterion;

public class CNVBaselineTypeDAOImpl extends GenericDAOImpl implements
		CNVBaselineTypeDAO {

	@Override
	public List<CNVBaselineType> getCNVBaselineTypes(
			Map<String, Object> parameters, Criterion... criterion) {
		// The varargs criterion array is forwarded as is, so callers may pass none, one or several
		// Criterion objects with the map.
		return getList(CNVBaselineType.class, parameters, criterion);
	}

	@Override
	public CNVBaselineType getCNVBaselineTypeByName(String name,
			Version appVersion) throws GRDatabaseException,
			GREntityNotFoundException {
		Validate.notNull(name, "name is null.");
		// The literal "name" is the property the value is matched against; appVersion is passed
		// through without its own null check.
		return getEntityByNameExcludingStatusCheck(CNVBaselineType.class, name,
				"name", appVersion);
	}

	@Override
	public CNVBaselineType getCNVBaselineTypeById(String id)
			throws GRDatabaseException, GREntityNotFoundException {
		// A null id fails here with NullPointerException before getById is called.
		Validate.notNull(id, "Id is null.");
		return getById(CNVBaselineType.class, id);
	}

}
