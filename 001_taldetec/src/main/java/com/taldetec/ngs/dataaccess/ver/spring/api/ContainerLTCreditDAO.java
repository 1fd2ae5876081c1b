/*
 * Declares data access for ContainerLTCredit records on top of GenericDAO: saving a record,
 * fetching one record by id or by transaction id, and listing records by a filter map or by
 * container id, with an overload that also takes a user id.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.ContainerLTCredit;

import java.util.List;
import java.util.Map;

public interface ContainerLTCreditDAO extends GenericDAO {

	public void saveContainerLTCredit(ContainerLTCredit containerLTCredit)
			throws GRDatabaseException;

	public ContainerLTCredit getContainerLTCreditById(String id)
			throws GRDatabaseException, GREntityNotFoundException;

	public List<ContainerLTCredit> getContainerLTCreditList(
			Map<String, Object> filterCriteria) throws GRDatabaseException;

	public List<ContainerLTCredit> getContainerLTCreditByContainerId(
			String containerId)
			throws GRDatabaseException;

	/**
	 * The single-record lookups declare GREntityNotFoundException, while the list lookups declare
	 * only GRDatabaseException.
	 */
	public ContainerLTCredit getContainerLTCreditByLtCreditTransId(
			String ltCreditTransId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This overload of the container lookup also takes a userId.
	 */
	public List<ContainerLTCredit> getContainerLTCreditByContainerId(
			String containerId, String userId)
			throws GRDatabaseException;
}
