package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ReferenceFile;

import java.util.List;
import java.util.Map;

/**
 * Data access for ReferenceFile. Unlike the sibling DAOs it has four factory-shipped creators, one
 * per region kind, instead of one.
 */
public interface ReferenceFileDAO extends GenericDAO {

	/**
	 * The unscoped list declares no checked exceptions; the organization overload declares two.
	 */
	List<ReferenceFile> getReferenceFileList(Map<String, Object> filterCriteria);

	ReferenceFile getReferenceFileById(String referenceFileId)
			throws GRDatabaseException, GREntityNotFoundException;

	void unpublishReferenceFile(ReferenceFile referenceFile)
			throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * userIds is varargs, so a call with no ids compiles. This overload declares no
	 * CannotPublishEntityException, unlike the four-argument publish.
	 */
	void publishReferenceFile(ReferenceFile referenceFile, String... userIds)
			throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * Saves a single file only; there is no list overload on this interface.
	 */
	void saveReferenceFile(ReferenceFile referenceFile, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException;

	ReferenceFile getReferenceFileByName(String name, String organization,
			Version version) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Takes the same filterCriteria and organization pair as the organization-scoped
	 * getReferenceFileList.
	 */
	int getTotalCount(Map<String, Object> filterCriteria, String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	List<ReferenceFile> getReferenceFileList(Map<String, Object> filterCriteria,
			String organization) throws GRDatabaseException,
			GREntityNotFoundException;

	List<ReferenceFile> getPublishedReferenceFiles(String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	List<ReferenceFile> getUnpublishedReferenceFiles(String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * 
	 * @param referenceFile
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
	void publishReferenceFile(ReferenceFile referenceFile, String userId,
			boolean doAssociate, String... organizations)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			CannotPublishEntityException, GREntityNotFoundException;

	/**
	 * Retrieves a specified project specific referenceFile based on it's name
	 * in an organisation.
	 * 
	 * @param referenceFileName
	 * @param organization
	 * @param version
	 * @return ReferenceFile
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ReferenceFile getReferenceFileByNameForOrganization(
			String referenceFileName, String organization, Version version)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Marks an existing referenceFile as factory provided.
	 * 
	 * @param referenceFileId
	 * @param organizationName
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException 
	 * @throws GRAuthorizationException 
	 */
	void markAsFactoryProvided(String referenceFileId,
			String organizationName) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException;

	/**
	 * Takes the version twice, once as a String and once as a Version, plus isPublished. It
	 * returns a list, so more than one match is allowed.
	 */
	List<ReferenceFile> getReferenceFiles(String referenceFileName,
			String organization, String version, boolean isPublished,
			Version referenceFileVersion) throws GRDatabaseException,
			GREntityNotFoundException;
	
	/**
	 * Determines whether this entity is associated with any of the protocol workflows.
	 * If it is associated, then this entity cannot be marked as a factory shipped entity
	 * @param id
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException 
	 */
	boolean isReferenceFileAssociateWithWorkflow(String id)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The four factory-shipped creators all take a ReferenceFile. The argument type does not tell
	 * them apart, so the caller must pick the method that matches the file's region kind.
	 */
	void createFactoryShippedGenomicRegion(ReferenceFile referenceFile)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException;

	void createFactoryShippedTargetRegion(ReferenceFile referenceFile)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException;

	void createFactoryShippedHotSpotRegion(ReferenceFile referenceFile)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException;

	void createFactoryShippedFusionRegion(ReferenceFile referenceFile)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException;
}
