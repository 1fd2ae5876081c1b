/*
 * Declares reads of saved admin report criteria: all of them, those matching a parameter map, or
 * one chosen by id or by name.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.AdminReportCriteria;
import java.util.List;
import java.util.Map;

/**
 * Methods of AdminReportCriteriaDAOImpl.
 */
public interface AdminReportCriteriaDAO extends GenericDAO {

	List<AdminReportCriteria> getReportCriteria() throws GRDatabaseException;

	List<AdminReportCriteria> getReportCriteria(Map<String, Object> parameters) throws GRDatabaseException;

	AdminReportCriteria getReportCriteriaById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * An unknown name throws GREntityNotFoundException; the service test checks this with a name
	 * it never saved.
	 */
	AdminReportCriteria getReportCriteriaByName(String name) throws GRDatabaseException, GREntityNotFoundException;
}
