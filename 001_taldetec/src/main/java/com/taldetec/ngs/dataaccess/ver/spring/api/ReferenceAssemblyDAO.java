package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

/**
 * Interface for ReferenceAssembly Operations. This Interface contains operations
 * specific to ReferenceAssembly operations like CheckClone and whether the
 * ReferenceAssembly is published or unpublished. Operations like save, delete
 * are performed in the GenericDAO interface.
 * 
 */

public interface ReferenceAssemblyDAO extends GenericDAO {

	/**
	 * Retrieves all the public versions of ReferenceAssembly entities based on
	 * the passed attributes in the filter criteria
	 * 
	 * @param filterCriteria
	 * @return
	 */
	List<ReferenceAssembly> getReferenceAssemblyList(
			Map<String, Object> filterCriteria);

	/**
	 * Retrieves a list of ReferenceAssembly entities for the user which
	 * currently logged in based on the parameters specified in the
	 * filterCriteria.
	 * 
	 * @param filterCriteria
	 *            : Map of attributes which have to be used as conditions to
	 *            filter the list
	 * @param organization
	 * @return List of ReferenceAssembly entities which matches the passed
	 *         conditions
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	List<ReferenceAssembly> getReferenceAssemblyList(
			Map<String, Object> filterCriteria, String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * This should be called for an entity which is going to get created in the
	 * database. For any other CRUD operation which dont involve a create
	 * operation use other methods like edit etc.
	 * 
	 * @param referenceAssembly
	 *            : ReferenceAssembly to be created
	 * @param userId
	 *            : The user who invoked this operation
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws GREntityNotFoundException
	 */
	void saveReferenceAssembly(ReferenceAssembly referenceAssembly,
			String userId) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException;

	/**
	 * Saves all the referenceAssemblys passed in <code> referenceAssemblys
	 * </code> in the database.
	 * 
	 * @param referenceAssemblys
	 * @param userId
	 *            : The user who invoked this operation
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws GREntityNotFoundException
	 */
	void saveReferenceAssembly(List<ReferenceAssembly> referenceAssemblys,
			String userId) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException;

	/**
	 * This method looks for the latest version of the reference assembly which
	 * matches the name and specified version.
	 * 
	 * @param referenceAssemblyName
	 * @param version
	 * @param publishedMode
	 * @return ReferenceAssembly
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	ReferenceAssembly getReferenceAssemblyByName(
			String referenceAssemblyName, Version version,
			boolean publishedMode) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Retrieves the detailed version of a ReferenceAssembly based on it's ID.
	 * 
	 * @param referenceAssemblyId
	 * @return ReferenceAssembly
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	ReferenceAssembly getReferenceAssemblyById(String referenceAssemblyId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Marks the specified referenceAssembly Published and associates the
	 * referenceAssembly with the list of userIds in userIds.
	 * 
	 * @param referenceAssembly
	 * @param userIds
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 */
	void publishReferenceAssembly(ReferenceAssembly referenceAssembly,
			String... userIds) throws GRDatabaseException,
			GRUniqueConstraintViolationException;

	/**
	 * Removes all the associations with this referenceAssembly and marks the
	 * referenceAssembly as unpublish.
	 * 
	 * @param referenceAssembly
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 */
	void unpublishReferenceAssembly(ReferenceAssembly referenceAssembly)
			throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * Retrieves published referenceAssemblies for the organization.
	 * 
	 * @param organization
	 * @return List<ReferenceAssembly>
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	List<ReferenceAssembly> getPublishedReferenceAssemblies(String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieves unpublished referenceAssemblies for the organization.
	 * 
	 * @param organization
	 * @return List<ReferenceAssembly>
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	List<ReferenceAssembly> getUnpublishedReferenceAssemblies(String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * 
	 * @param referenceAssembly
	 * @param userId
	 *            : userId which for auditing purpose
	 * @param doAssociate
	 *            : Should the workflows be associated to it or not
	 * @param organizations
	 *            : Specify the organizations to which the entity is to be made
	 *            visible
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws CannotPublishEntityException
	 * @throws GREntityNotFoundException 
	 */
	void publishReferenceAssembly(ReferenceAssembly referenceAssembly,
			String userId, boolean doAssociate, String... organizations)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			CannotPublishEntityException, GREntityNotFoundException;

	/**
	 * Retrieves a specified project specific referenceAssembly based on it's
	 * name in an organisation.
	 * 
	 * @param referenceAssemblyName
	 * @param organization
	 * @param version
	 * @param publishedMode
	 * @return ReferenceAssembly
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ReferenceAssembly getReferenceAssemblyByNameForOrganization(
			String referenceAssemblyName, String organization,
			Version version, boolean... publishedMode)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Determines whether a reference assembly is used in a Project
	 * 
	 * @param referenceAssemblyName
	 * @param organization
	 * @return
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws GREntityNotFoundException 
	 * @throws GRDatabaseException 
	 */
	boolean isReferenceAssemblyUsed(String referenceAssemblyName, String organization)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, GRDatabaseException, GREntityNotFoundException;

	/**
	 * Marks an existing referenceAssembly as factory provided.
	 * 
	 * @param referenceAssemblyId
	 * @param organizationName
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException 
	 * @throws GRAuthorizationException 
	 */
	void markAsFactoryProvided(String referenceAssemblyId,
			String organizationName) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException;

	/**
	 * Creates and saves a new referenceAssembly in the db. Should be used only
	 * for factory provided entity and not for user created experiments
	 * 
	 * @param referenceAssembly
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws GREntityNotFoundException 
	 */
	void createFactoryShippedReferenceAssembly(
			ReferenceAssembly referenceAssembly) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException;

	/**
	 * Edit appropriate fields in referenceAssembly with the corresponding
	 * fields in the reference assembly passed in new referenceAssembly. Only
	 * the fields which can be edited be considered for the clone
	 * 
	 * @param referenceAssemblyId
	 *            : Id of the entity which is to be edited
	 * @param newChanges
	 *            : Reference assembly containing the new changes
	 * @param userId
	 *            : The user who performed this edit
	 * @return ReferenceAssembly
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	ReferenceAssembly editReferenceAssembly(String referenceAssemblyId,
			ReferenceAssembly newChanges, String userId)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Clones(create a duplicate entity with the same data) a referenceAssembly
	 * and resaves in the database with a new unique name.
	 * 
	 * @param referenceAssemblyToClone
	 *            : Reference assembly which has to be cloned
	 * @param userId
	 *            : The user who invoked this operation
	 * @return ReferenceAssembly: Newly cloned referenceAssembly which has been
	 *         saved in the db already.
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	ReferenceAssembly cloneReferenceAssembly(
			ReferenceAssembly referenceAssemblyToClone, String userId)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Similar to
	 * {@link ReferenceAssemblyDAO#cloneReferenceAssembly(ReferenceAssembly, String)}
	 * with the difference that the reference assembly is passed by its id
	 * 
	 * @param referenceAssemblyId
	 * @param userId
	 * @return ReferenceAssembly
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ReferenceAssembly cloneReferenceAssembly(String referenceAssemblyId,
			String userId) throws GREntityNotFoundException,
			GRDatabaseException;

	/**
	 * Copy a referenceAssembly and re used in the database by associating the
	 * new organization entity [organization]
	 * 
	 * @param referenceAssemblyId
	 * @param organization
	 * @param userId
	 * @return ReferenceAssembly
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ReferenceAssembly copyReferenceAssembly(String referenceAssemblyId,
			String organization, String userId) throws GREntityNotFoundException,
			GRDatabaseException;

	/**
	 * Similar to
	 * {@link ReferenceAssemblyDAO#copyReferenceAssembly(String, String, String)}
	 * with the difference that the reference assembly is being passed as an
	 * entity rather than an id.
	 * 
	 * @param referenceAssembly
	 * @param organization
	 * @param userId
	 * @return ReferenceAssembly
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ReferenceAssembly copyReferenceAssembly(
			ReferenceAssembly referenceAssembly, String organization,
			String userId) throws GREntityNotFoundException,
			GRDatabaseException;

	/**
	 * Copy clones a referenceAssembly and re used in the database by associating
	 * the new organization entity [organization]
	 * 
	 * @param referenceAssemblyId
	 * @param organization
	 * @param userId
	 * @return ReferenceAssembly
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ReferenceAssembly copyCloneReferenceAssembly(String referenceAssemblyId,
			String organization, String userId) throws GREntityNotFoundException,
			GRDatabaseException;
	
	
	/**
	 * Determines whether this entity is associated with any of the protocol workflows.
	 * If it is associated, then this entity cannot be marked as a factory shipped entity
	 * @param id
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException 
	 */
	boolean isReferenceAssemblyAssociateWithWorkflow(String id)
			throws GRDatabaseException, GREntityNotFoundException;

}
