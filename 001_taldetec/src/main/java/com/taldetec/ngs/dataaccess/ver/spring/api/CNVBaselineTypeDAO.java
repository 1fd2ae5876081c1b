/*
 * Declares lookups for CNVBaselineType entities: a list filtered by a search map plus optional
 * Hibernate Criterion restrictions, and single lookups by id or by name with a platform Version.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.CNVBaselineType;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;

public interface CNVBaselineTypeDAO extends GenericDAO {

	/**
	 * The Criterion varargs may be empty, and this method declares no checked exceptions.
	 */
	public List<CNVBaselineType> getCNVBaselineTypes(Map<String, Object> searchMap, Criterion ... criterions);

	CNVBaselineType getCNVBaselineTypeByName(String name, Version platform) throws GRDatabaseException, GREntityNotFoundException;

	CNVBaselineType getCNVBaselineTypeById(String id) throws GRDatabaseException, GREntityNotFoundException;

}
