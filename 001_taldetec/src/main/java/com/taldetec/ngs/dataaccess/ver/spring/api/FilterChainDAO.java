package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.FilterChain;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

/**
 * Data access for FilterChain entities, which the method names call analysis filters. Save and
 * delete operations beyond these come from GenericDAO.
 */
public interface FilterChainDAO extends GenericDAO {

	/**
	 * The only list method here that declares no checked exceptions. The organization overload
	 * below declares GRDatabaseException and GREntityNotFoundException, so switching to it needs
	 * new handling.
	 */
	List<FilterChain> getAnalysisFilterList(Map<String, Object> filterCriteria);

	/**
	 * Single and list saves declare the same exceptions and both take the userId of the caller.
	 */
	void saveAnalysisFilter(FilterChain filterChain, String userId)
			throws GRUniqueConstraintViolationException, GRDatabaseException;

	void saveAnalysisFilter(List<FilterChain> filterChains, String userId)
			throws GRUniqueConstraintViolationException, GRDatabaseException;

	/**
	 * Name lookup with no organization. The version and the published flag are both part of the
	 * match.
	 */
	FilterChain getAnalysisFilterByName(String filterName, Version version,
			boolean published) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Declares GREntityNotFoundException for an id with no match.
	 */
	FilterChain getAnalysisFilterById(String id) throws GRDatabaseException, GREntityNotFoundException;

	/*This return count of all filters created for all organizations*/
	int getTotalAnalysisFilterCounts() throws GRDatabaseException;

	/**
	 * Organization-scoped list; takes the same filterCriteria map as the unscoped overload.
	 */
	List<FilterChain> getAnalysisFilterList(Map<String, Object> filterCriteria,
			String organization) throws GRDatabaseException, GREntityNotFoundException;

	/*This return published list of filters created for all organizations*/
	List<FilterChain> getPublishedAnalysisFilters() throws GRDatabaseException;

	/*This return unpublished list of filters created for all organizations*/
	List<FilterChain> getUnpublishedAnalysisFilters() throws GRDatabaseException;

	/**
	 * Organization-scoped overloads also declare GREntityNotFoundException, which the unscoped
	 * published and unpublished lists do not.
	 */
	List<FilterChain> getPublishedAnalysisFilters(String organization) throws GRDatabaseException, GREntityNotFoundException;

	List<FilterChain> getUnpublishedAnalysisFilters(String organization) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Takes the same filterCriteria and organization pair as the organization-scoped
	 * getAnalysisFilterList, so a count can go with that list.
	 */
	int getTotalCount(Map<String, Object> filterCriteria, String organization) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Organization-scoped counterpart of the name lookup; it declares the same two exceptions in
	 * the other order.
	 */
	FilterChain getAnalysisFilterByName(String filterName, String organization, Version version,
			boolean published) throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * userIds is varargs, so a call with no ids compiles. Unlike the four-argument publish below,
	 * this overload declares no CannotPublishEntityException or GREntityNotFoundException.
	 */
	void publishAnalysisFilter(FilterChain filterChain, String... userIds)
			throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * Callers must handle GRUniqueConstraintViolationException here as well as on publish.
	 */
	void unpublishAnalysisFilter(FilterChain filterChain)
			throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * @param filterChain
	 * @param userId
	 *            : userId to be used for auditing a current user
	 * @param doAssociate
	 *            : Whether or not to associate the filterChain with the entities
	 *            it is associated with
	 * @param organizations
	 *            : Contains information about the organizations to which
	 *            filterChain should be made visible
	 * @throws GRDatabaseException
	 * @throws GRUniqueConstraintViolationException
	 * @throws CannotPublishEntityException
	 * @throws GREntityNotFoundException 
	 */
	void publishAnalysisFilter(FilterChain filterChain, String userId, boolean doAssociate, String...organizations) 
			throws GRDatabaseException, GRUniqueConstraintViolationException, CannotPublishEntityException, GREntityNotFoundException;
	
	/**
	 * Retrieves list of filters which are either owned or saved by given user.
	 * @param filterCriteria
	 * @param organization
	 * @param userId
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	List<FilterChain> getNonSecOpAnalysisFilterList(
			Map<String, Object> filterCriteria, String organization, String userId)
			throws GRDatabaseException, GREntityNotFoundException;
	
	/**
	 * Return count of filters owned or saved by given user
	 * @param filterCriteria
	 * @param organization
	 * @param userId
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	int getNonSecOpFiltersCount(Map<String, Object> filterCriteria,
			String organization, String userId) throws GRDatabaseException,
			GREntityNotFoundException;
	
	/**
	 * Return total count of filters which are either owned or saved by given user and matches the search criteria
	 * @param searchParam
	 * @param filterCriteria
	 * @param organization
	 * @param userId
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */

	int searchNonSecOpFiltersCount(String searchParam,
			Map<String, Object> filterCriteria, String organization, String userId) throws GRDatabaseException,
			GREntityNotFoundException;
	
	/**
	 * Finds filters which are saved or owned by user and matches search criteria and returns specified number of rows based on filterCriteria
	 * @param searchParam
	 * @param filterCriteria
	 * @param organization
	 * @param userId
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	List<FilterChain> searchNonSecOpAnalysisFilterList(String searchParam,
			Map<String, Object> filterCriteria, String organization, String userId) throws GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Searching only for non-secrOps filters, to retrieve a specified filter
	 * chain based on type.
	 * 
	 * @param filterName
	 * @param filterType
	 * @param organization
	 * @param version
	 * @param published
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	FilterChain getAnalysisFilterByNameAndTypeForOrganization(String filterName,
			String filterType, String organization, Version version, boolean published)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Determines whether a filter chain is used in a Project
	 * @param filterId
	 * @param organization
	 * @return
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws GRDatabaseException 
	 * @throws GREntityNotFoundException 
	 */
	boolean isFilterUsed(String filterId, String organization) throws IllegalArgumentException,
			IllegalAccessException, InvocationTargetException, GRDatabaseException, GREntityNotFoundException;

	/**
	 * Determines whether the given filter chain is used.
	 * 
	 * @param filterId
	 * @param organization
	 * @return
	 */

	boolean isAnalysisFilterUsed(String filterId, String organization);

	/**
	 * Retrieves filterChain given the name, organization and version.
	 * 
	 * @param name
	 * @param organization
	 * @param version
	 * @param publishedMode
	 * @return FilterChain
	 */
	FilterChain getAnalysisFilterByNameForOrganization(String name,
			String organization, Version version, boolean... publishedMode)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Retrieves filterChain based on the filterChainName, version and the organisation of the current user.
	 * 
	 * @param filterName
	 * @param userOrganization
	 * @param filterVersion
	 * @param publishedMode
	 * @return filterChain
	 */
	FilterChain getAnalysisFilterByNameForUserOrganization(String filterName,
			String userOrganization, Version filterVersion, boolean publishedMode)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Factory-shipped creation takes no userId, unlike saveAnalysisFilter, and also declares
	 * GREntityNotFoundException.
	 */
	void createFactoryShippedFilterChain(FilterChain filterChain)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;

	/**
	 * Takes only the filter id, with no organization, unlike isFilterUsed and
	 * isAnalysisFilterUsed.
	 */
	boolean isFilterChainAssociateWithWorkflow(String filterId) throws GRDatabaseException, GREntityNotFoundException;
}
