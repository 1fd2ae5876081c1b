/*
 * Declares the change history of one specimen as audit trail lines. The history can be narrowed to
 * one user's login id and paged by a page number and a number of results per page.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import java.io.Serializable;
import java.util.List;

/**
 * Methods of SpecimenAuditDataManagerImpl.
 */
public interface SpecimenAuditDataManager extends GenericDAO {

	/**
	 * In this history the service test finds the rename, the change of a readset path, and one
	 * line for each analysis launched on the specimen.
	 */
	List<SpecimenAuditTrail> getSpecimenHistory(Serializable entityId) throws GRAuditException;

	List<SpecimenAuditTrail> getSpecimenHistory(Serializable entityId, String userLoginId) throws GRAuditException;

	List<SpecimenAuditTrail> getSpecimenHistory(Serializable entityId, Integer pageNumber, Integer resultsPerPage) throws GRAuditException;

	List<SpecimenAuditTrail> getSpecimenHistory(Serializable entityId, String userLoginId, Integer pageNumber, Integer resultsPerPage) throws GRAuditException;
}
