package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.ReportTemplate;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

/**
 * Data access for ReportTemplate. Its publish, unpublish and unscoped list methods declare fewer
 * exceptions than the same methods on the sibling DAOs.
 */
public interface ReportTemplateDAO extends GenericDAO {

	/**
	 * The unscoped list declares no checked exceptions; the organization overload declares two.
	 */
	List<ReportTemplate> getReportTemplateList(
			Map<String, Object> filterCriteria);

	/**
	 * Single and list saves declare the same exceptions. Neither declares
	 * GREntityNotFoundException, unlike saveQCProtocol.
	 */
	void saveReportTemplate(ReportTemplate reportTemplate, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException;

	void saveReportTemplate(List<ReportTemplate> reportTemplates, String userId)
			throws GRDatabaseException, GRUniqueConstraintViolationException;

	/**
	 * Per the organization overload's contract, publishedMode true matches published entities and
	 * false matches unpublished ones.
	 */
	ReportTemplate getReportTemplateByName(String reportTemplateName,
			Version version, boolean publishedMode) throws GRDatabaseException,
			GREntityNotFoundException;

	ReportTemplate getReportTemplateById(String reportTemplateId)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Counts without criteria or organization; use getTotalCount for a filtered count.
	 */
	int getTotalReportTemplateCounts() throws GRDatabaseException;

	/**
	 * Takes no organization and declares no checked exceptions; the organization overloads below
	 * declare two.
	 */
	List<ReportTemplate> getPublishedReportTemplates();

	List<ReportTemplate> getUnpublishedReportTemplates();

	/**
	 * Declares only GRDatabaseException. The publish methods of the other DAOs here also declare
	 * GRUniqueConstraintViolationException.
	 */
	void publishReportTemplate(ReportTemplate reportTemplate, String... userIds)
			throws GRDatabaseException;

	/**
	 * Declares only GRDatabaseException, like the varargs publish above.
	 */
	void unpublishReportTemplate(ReportTemplate reportTemplate)
			throws GRDatabaseException;

	List<ReportTemplate> getReportTemplateList(
			Map<String, Object> filterCriteria, String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Takes the same filterCriteria and organization pair as the organization-scoped
	 * getReportTemplateList.
	 */
	int getTotalCount(Map<String, Object> filterCriteria, String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	List<ReportTemplate> getPublishedReportTemplates(String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	List<ReportTemplate> getUnpublishedReportTemplates(String organization)
			throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Retrieves a reportTemplate based on the name, version and the organization
	 * whether it's published or not.
	 * 
	 * @param reportTemplateName
	 * @param organization
	 * @param version
	 * @param publishedMode: True will search for published, False for unpublished
	 * entities
	 * @return ReportTemplate
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ReportTemplate getReportTemplateByName(String reportTemplateName,
			String organization, Version version, boolean publishedMode)
			throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * 
	 * @param reportTemplate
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
	void publishReportTemplate(ReportTemplate reportTemplate, String userId,
			boolean doAssociate, String... organizations)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			CannotPublishEntityException, GREntityNotFoundException;

	/**
	 * Retrieves a specified project specific reportTemplate based on it's name
	 * in an organisation.
	 * 
	 * @param reportTemplateName
	 * @param organization
	 * @param version
	 * @param publishedMode
	 * @return ReportTemplate
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	ReportTemplate getReportTemplateByNameForOrganization(
			String reportTemplateName, String organization, Version version,
			boolean... publishedMode) throws GREntityNotFoundException,
			GRDatabaseException;

	/**
	 * Determines whether a report template is used in a Project
	 * 
	 * @param reportTemplateName
	 * @param organization
	 * @return boolean
	 * @throws InvocationTargetException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws GREntityNotFoundException 
	 * @throws GRDatabaseException 
	 */
	boolean isReportTemplateUsed(String reportTemplateName, String organization)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, GRDatabaseException, GREntityNotFoundException;

	/**
	 * Marks the specified reportTemplate as factory provided.
	 * 
	 * @param reportTemplateId
	 * @param organizationName
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException 
	 * @throws GRAuthorizationException 
	 */
	void markAsFactoryProvided(String reportTemplateId,
			String organizationName) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException;

	/**
	 * Delete by id is declared on this DAO itself. It declares
	 * GRUniqueConstraintViolationException as well as GREntityNotFoundException.
	 */
	void deleteReportTemplate(String reportTemplateId)
			throws GRUniqueConstraintViolationException, GRDatabaseException,
			GREntityNotFoundException;

	/**
	 * Factory-shipped creation takes no userId, unlike saveReportTemplate.
	 */
	void createFactoryShippedReportTemplate(ReportTemplate reportTemplate)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException;

	/**
	 * Takes only the template id, with no organization, unlike isReportTemplateUsed.
	 */
	boolean isReportTemplateAssociateWithWorkflow(String id)
			throws GRDatabaseException, GREntityNotFoundException;

}
