/*
 * Lookups and maintenance for attribute masters scoped by organization, on top of GenericDAO.
 * Callers can read attributes by name, id or filters, count them, check whether one is in use,
 * publish or unpublish them, save them one at a time or in a list, and maintain a display order.
 * List and count methods with matching parameters are meant to be used together.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.Specimen;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AttributeDAO extends GenericDAO{
	
	/**
	 * This will return attribute by Name
	 * @param attributeName
	 * @param organizationId
	 * @param isPublished
	 * @return attribute
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	AttributeMaster getAttributeByName(String attributeName, String organizationId, boolean isPublished) throws GREntityNotFoundException, GRDatabaseException;
	/**
	 * Maps a set of attributes to the set of specimens linked to them.
	 */
	Set<Specimen> getSpecimensByAttribute(Set<AttributeMaster> attributeSet) throws GRDatabaseException;
	/**
	 * Filters only, with no organization id, unlike getAttributes.
	 */
	List<AttributeMaster> getSearchResult(Map<String, Object> filters) throws GRDatabaseException;
	/**
	 * Pairs with getTotalAttributeCounts(filters, orgId) for paged results.
	 */
	List<AttributeMaster> getAttributes(Map<String, Object> filters,String orgId) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Same filters and organization as getAttributes, so it returns the total behind one page.
	 */
	int getTotalAttributeCounts(Map<String, Object> filters, String orgId) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Counts every attribute in the organization, without any filters.
	 */
	int getTotalAttributeCounts(String organizationId) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * Single lookup by id; the name-based lookups are above and below.
	 */
	AttributeMaster getAttributeById(String id) throws GRDatabaseException, GREntityNotFoundException;
	/**
	 * isPublished is varargs, so callers may leave it out, whereas getAttributeByName requires it.
	 */
	AttributeMaster getAttributeByNameForOrganization(String attributeName, String organizationId, boolean... isPublished) throws GREntityNotFoundException, GRDatabaseException;    
	/**
	 * Declares the reflection exceptions, so callers must handle IllegalAccessException and
	 * InvocationTargetException as well as the database ones.
	 */
	boolean isAttributeUsed(String attributeMasterId, String organizationId) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, GRDatabaseException, GREntityNotFoundException;
	/**
	 * Takes no organization, so the order it returns does not depend on an organization argument.
	 */
	int getDisplayOrder();
	/**
	 * List form of getAttributeByNameForOrganization, with the same optional isPublished.
	 */
	List<AttributeMaster> getAttributesByNameForOrganization(List<String> attributeNames, String organizationId, boolean... isPublished) throws GREntityNotFoundException, GRDatabaseException;
	/**
	 * Returns names, not entities, for the given candidate names in the organization.
	 */
	Set<String> getNameFromDB(List<String> attributeNames, String organizationId) throws GRDatabaseException;
	/**
	 * Overloads getAttributes with a List instead of a Map, so a call passing null as the first
	 * argument is ambiguous and does not compile.
	 */
	Set<AttributeMaster> getAttributes(List<String> attributeNames, String organizationId) throws GRDatabaseException;
	/**
	 * Collaborator ids are varargs; the other publishAttribute overload needs an organization id
	 * and a boolean as well.
	 */
	void publishAttribute(AttributeMaster attributeToPublish, String... collabIds) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException;
	/**
	 * Takes no collaborator ids, unlike publishAttribute.
	 */
	void unpublishAttribute(AttributeMaster attributeToPublish) throws GRDatabaseException, GREntityNotFoundException, GRUniqueConstraintViolationException;
	/**
	 * Single-entity save; the list overload below takes the same organization id.
	 */
	void saveUpdateAttribute(AttributeMaster attribute, String organizationId) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;
	/**
	 * List form of saveUpdateAttribute for the same organization.
	 */
	void saveUpdateAttribute(List<AttributeMaster> attribute, String organizationId) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;
	/**
	 * This overload declares CannotPublishEntityException, so only callers that pass
	 * organizationId and publishFromAPI must handle it.
	 */
	void publishAttribute(AttributeMaster attributeToPublish, String organizationId, boolean publishFromAPI, String... collabIds) throws GRDatabaseException, GRUniqueConstraintViolationException, CannotPublishEntityException, GREntityNotFoundException;
	/**
	 * Pairs with getDisplayOrder; it takes no arguments.
	 */
	void updateDisplayOrder() throws GRDatabaseException;
	/**
	 * Declares GRAuthorizationException in addition to the lookup exceptions.
	 */
	void markAsFactoryProvided(String attributeId, String orgId) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException; 
}
