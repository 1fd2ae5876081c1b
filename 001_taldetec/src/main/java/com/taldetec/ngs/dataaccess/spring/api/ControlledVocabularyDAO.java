/*
 * Lookups and maintenance for controlled vocabularies scoped by organization, following the same
 * pattern as AttributeDAO. It adds published and unpublished listings, relationship vocabularies,
 * and removal of vocabulary details by id.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

public interface ControlledVocabularyDAO extends GenericDAO{
	
	/**
	 * This will return controlled vocabulary by Name
	 * @param vocabularyName
	 * @param organizationId
	 * @param isPublished
	 * @return controlled vocabulary
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ControlledVocabulary getControlledVocabularyByName(String vocabularyName, String organizationId, boolean isPublished) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Declares only GRDatabaseException, unlike the filtered count overload, which can also throw
	 * GREntityNotFoundException.
	 */
	int getTotalContolledVocabularyCounts(String orgId) throws GRDatabaseException;
	/**
	 * Returns only the relationship vocabularies of the organization.
	 */
	List<ControlledVocabulary> getRelationshipControlledVocabulary(String organizationId) throws GRDatabaseException;
	/**
	 * Together with getPublishedVocabularies, it splits the organization's vocabularies by publish
	 * state.
	 */
	List<ControlledVocabulary> getUnpublishedVocabularies(String organizationId) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * The published half of that split.
	 */
	List<ControlledVocabulary> getPublishedVocabularies(String organizationId) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Single lookup by id.
	 */
	ControlledVocabulary getControlledVocabularyById(String vocabularyId) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Pairs with getTotalContolledVocabularyCounts(filters, orgId) for paged results.
	 */
	List<ControlledVocabulary> getControlledVocabularies(Map<String, Object> filters,String orgId) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Same filters and organization as getControlledVocabularies, so it returns the total behind
	 * one page.
	 */
	int getTotalContolledVocabularyCounts(Map<String, Object> filters, String orgId) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * isPublished is varargs and may be left out, whereas getControlledVocabularyByName requires
	 * it.
	 */
	ControlledVocabulary getControlledVocabularyByNameForOrganization(String vocabularyName, String organizationId, boolean... isPublished) throws GREntityNotFoundException, GRDatabaseException;
	/**
	 * Declares the reflection exceptions, as isAttributeUsed does.
	 */
	boolean isControlledVocabUsed(String controlledVocabularyId, String organizationId) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, GRDatabaseException, GREntityNotFoundException;
	/**
	 * Collaborator ids are varargs here, but unlike AttributeDAO, the organization-aware publish
	 * method has a different name: publishControlledVocabulary.
	 */
	void publishVocabulary(ControlledVocabulary vocabularyToPublish, String... collabId) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException;
	/**
	 * Takes no collaborator ids.
	 */
	void unpublishVocabulary(ControlledVocabulary vocabularyToPublish) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException;
	/**
	 * Single-entity save scoped by organization id.
	 */
	void saveControlledVocabulary(ControlledVocabulary controlledVocabulary, String organizationId) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;
	/**
	 * List form of the save for one organization.
	 */
	void saveControlledVocabulary(List<ControlledVocabulary> controlledVocabularies, String organizationId) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;
	/**
	 * Works on detail ids rather than vocabulary entities.
	 */
	void removeVocabularyDetails(List<String> vocabDetailIds) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;
	/**
	 * Single-id form of removeVocabularyDetails.
	 */
	void removeVocabularyDetail(String vocabDetailId) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;
	/**
	 * The only publish method here that declares CannotPublishEntityException; it takes the
	 * organization id and the publishFromAPI flag.
	 */
	void publishControlledVocabulary(ControlledVocabulary vocabularyToCheck, String organizationId, boolean publishFromAPI, String... collabIds) throws CannotPublishEntityException, GRDatabaseException, GREntityNotFoundException;
	/**
	 * Declares GRAuthorizationException in addition to the lookup exceptions.
	 */
	void markAsFactoryProvided(String controlledVocabularyId, String orgId) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException; 
}
