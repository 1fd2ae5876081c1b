package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.QCMetric;
import com.taldetec.ngs.ver.entities.QCProtocol;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

/**
 * Interface for QC Protocol Operations. This Interface contains operations
 * specific to QC Protocol operations like CheckClone and whether the QC Protocol
 * is published or unpublished. Operations like save, delete are performed in
 * the GenericDAO interface.
 * 
 */

public interface QCProtocolDAO extends GenericDAO {

	/**
	 * The unscoped list declares no checked exceptions. The organization overload below declares
	 * GRDatabaseException and GREntityNotFoundException, so moving a caller from one to the other
	 * changes what it must catch.
	 */
	List<QCProtocol> getQCProtocolList(Map<String, Object> filterCriteria);

	/**
	 * Retrieves the QCProtocols list for the user defined by the organization
	 * param based on the parameters specified in the filterCriteria.
	 * 
	 * @param filterCriteria
	 * @param organization
	 * @return List<QCProtocol>
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	List<QCProtocol> getQCProtocolList(Map<String, Object> filterCriteria,
			String organization) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Create or edit the qcProtocol with the userId specified.
	 * 
	 * @param qcProtocol
	 * @param userId
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws GREntityNotFoundException
	 */
	void saveQCProtocol(QCProtocol qcProtocol, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException;

	/**
	 * Create or edit the specified list of qcProtocols with the user specified
	 * by userId.
	 * 
	 * @param qcProtocols
	 * @param userId
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws GREntityNotFoundException
	 */
	void saveQCProtocol(List<QCProtocol> qcProtocols, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException;

	/**
	 * This method looks for the latest version of the protocol which matches
	 * the name and specified version.
	 * 
	 * @param qcProtocolName
	 * @param qcProtocolVersion
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	QCProtocol getQCProtocolByName(String qcProtocolName, Version qcProtocolVersion)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieves the detailed version of a QC Protocol based on it's ID.
	 * 
	 * @param qcProtocolId
	 * @return
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	QCProtocol getQCProtocolById(String qcProtocolId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieves the total count of QCProtocols.
	 * 
	 * @return
	 * @throws GRDatabaseException
	 */
	int getTotalQCProtocolCounts() throws GRDatabaseException;

	/**
	 * Marks the specified qcProtocol Published and associates the qcProtocol
	 * with the list of userIds in userIds.
	 * 
	 * @param qcProtocol
	 * @param userIds
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 */
	void publishQCProtocol(QCProtocol qcProtocol, String... userIds)
			throws GRDatabaseException, GRUniqueConstraintViolationException;
	
	/**
	 * Removes all the associations with this qcProtocol and marks the qcProtocol 
	 * as unpublish.
	 * @param qcProtocol
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 */
	void unpublishQCProtocol(QCProtocol qcProtocol)
			throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * Takes the same filterCriteria and organization pair as the organization-scoped
	 * getQCProtocolList, so one listing can use both. Unlike getTotalQCProtocolCounts it applies
	 * criteria and declares GREntityNotFoundException.
	 */
	int getTotalCount(Map<String, Object> filterCriteria, String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieves published qcProtocols 
	 * @param organization
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	List<QCProtocol> getPublishedQCProtocols(String organization)
			throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Retrieves unpublished qcProtocols 
	 * @param organization
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	List<QCProtocol> getUnpublishedQCProtocols(String organization)
			throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Retrieves qcProtocol by name 
	 * @param name
	 * @param organization
	 * @param version
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	QCProtocol getQCProtocolByName(String name, String organization,
			Version version) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * 
	 * @param qcProtocol
	 * @param userId: userId which for auditing purpose
	 * @param doAssociate: Should the workflows be associated to it or not
	 * @param organizations: Specify the organizations to which the entity is
	 * to be made visible
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws CannotPublishEntityException
	 * @throws GREntityNotFoundException 
	 */
	void publishQCProtocol(QCProtocol qcProtocol, String userId, boolean doAssociate, String...organizations)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			CannotPublishEntityException, GREntityNotFoundException;
	
	/**
	 * Retrieves a specified project specific qcProtocol based on it's name in an organisation.
	 * 
	 * @param name
	 * @param organization
	 * @param version
	 * @return QCProtocol
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	QCProtocol getQCProtocolByNameForOrganization(String name, String organization,
			Version version) throws GREntityNotFoundException,
			GRDatabaseException;

	/**
	 * Creates a new qcMetric
	 * @param qcMetric
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws GREntityNotFoundException 
	 */
	void saveQCMetric(QCMetric qcMetric)
			throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException;

	/**
	 * Takes the protocol id plus the organization. Besides the DAO exceptions it declares
	 * IllegalArgumentException, IllegalAccessException and InvocationTargetException. The last two
	 * are checked, so every caller must catch or rethrow them.
	 */
	boolean isQCProtocolUsed(String qcProtocolId, String organization)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, GRDatabaseException, GREntityNotFoundException;

	/**
	 * Takes the id and organization name as Strings, not entities. It declares
	 * GRAuthorizationException beside the lookup exceptions, so an authorization failure is
	 * handled separately from a missing protocol.
	 */
	void markAsFactoryProvided(String qcProtocolId, String organizationName) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException;
}
