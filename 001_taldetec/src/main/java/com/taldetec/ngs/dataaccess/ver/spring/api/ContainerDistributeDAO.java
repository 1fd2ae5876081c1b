/*
 * Declares access to ContainerDistribute entities: a filtered list with optional Hibernate
 * Criterion restrictions, a lookup by id, a save-or-update, and a set of strings selected by a
 * deleted flag.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.ContainerDistribute;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Criterion;

/**
 * The Interface ContainerDistributeDAO.
 */
public interface ContainerDistributeDAO extends GenericDAO {

	List<ContainerDistribute> getContainerDistributes(Map<String, Object> searchMap, Criterion ... criterions) throws GRDatabaseException;

	ContainerDistribute getContainerDistributeById(String id) throws GRDatabaseException, GREntityNotFoundException;

	void saveOrUpdateContainerDistribute(ContainerDistribute containerDistribute) throws GRDatabaseException;

	/**
	 * The flag is a boxed Boolean, so null is an accepted argument, and the method declares no
	 * checked exceptions.
	 */
	Set<String> getContainerDistribute(Boolean deleted);

}
