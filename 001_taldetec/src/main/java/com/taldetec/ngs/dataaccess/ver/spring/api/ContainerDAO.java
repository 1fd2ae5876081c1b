/*
 * Declares the persistence contract for Container entities and the analyses, specimens, reports,
 * modules, plugins and filter chains attached to them. Containers are built from Specimen or
 * AnalysisSpecimen lists and saved with a creating User. They can be checked out with a reason and
 * checked in again, shared, moved between collaboration spaces and marked archived. Several
 * methods take trailing String varargs ids that callers may omit. Failures are reported through
 * checked GR exceptions and CollaborationException; HibernateException also appears on several
 * signatures, but since it is unchecked that listing only documents it.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.dto.ArchiveCapacity;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.AnalysisReport;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ModuleStatus;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

public interface ContainerDAO extends GenericDAO {

	/**
	 * Returns a Container and takes the creating User; the ids varargs may be empty.
	 */
	public Container saveContainer(Container container, User createdBy, String ... ids) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;

	List<Container> getContainers(Map<String, Object> searchMap) throws GRDatabaseException;

	Container getContainerById(String id) throws GRDatabaseException, GREntityNotFoundException;

	public int getTotalContainerCount(Map<String, Object> searchMap, String organization) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Deprecated, so javac warns on use; it takes plain Specimen lists, whereas
	 * createContainerOfAnalysisSpecimens below takes AnalysisSpecimen mappings plus plugins, a
	 * CNVInformatics sampleType and an organization.
	 */
	@Deprecated
	Container createSimpleContainer(String modelName, GRWorkflow workflow,
			List<Specimen> specimenList, List<String> productArtifactIds, String containerType, Specimen primarySpecimen, User user) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;

	Container createContainerOfAnalysisSpecimens(String modelName, GRWorkflow workflow, List<AnalysisSpecimen> analysisSpecimens,
			List<String>productArtifactIds, String containerType, Specimen primarySpecimen, Set<ContainerPlugin> containerPlug, User user, CNVInformatics sampleType, String organization, String ... ids) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;

	/**
	 * Groups ModuleStatus collections under String keys in a Map for one container id.
	 */
	Map<String, Collection<ModuleStatus>> getAllModules(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	public List<Analysis> getAllAnalyses(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	List<String> getAllSpecimens(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Check-out takes a reason string while checkInContainer below does not; both accept optional
	 * ids.
	 */
	void checkOutContainer(Container container, User user, String reason, String ... ids) throws GRDatabaseException, GREntityNotFoundException;

	public void checkInContainer(Container container, User user, String ... ids) throws GRDatabaseException, GREntityNotFoundException;

	void shareContainer(String containerId, String userName) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Declares no exceptions and returns a boolean computed from one User and a list of Users.
	 */
	boolean shareUnshareWithSameUser(User user, List<User> users);

	/**
	 * HibernateException is unchecked, so callers are not forced to handle it even though it is
	 * declared.
	 */
	AnalysisReport getContainerReport(String containerId, String organization) throws HibernateException, GRDatabaseException, GREntityNotFoundException;

	List<Container> getContainerList(Map<String, Object> searchMap, String organization) throws GRDatabaseException, GREntityNotFoundException;

	AnalysisSpecimen getAnalysisSpecimen(String entityId, String organization) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Each of getAllAttachedReports and getAttachedReportsByType has a form without and a form
	 * with an organization, and the organization forms drop the other exceptions. The two-String
	 * forms of the two methods differ in meaning: getAttachedReportsByType(containerId, type)
	 * takes a type second, while getAllAttachedReports(containerId, organization) takes an
	 * organization second.
	 */
	public Set<AnalysisReport> getAllAttachedReports(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	Set<AnalysisReport> getAttachedReportsByType(String containerId, String type) throws HibernateException, GRDatabaseException;

	public Set<AnalysisReport> getAllAttachedReports(String containerId, String organization) throws GRDatabaseException;

	Set<AnalysisReport> getAttachedReportsByType(String containerId, String type, String organization) throws GRDatabaseException;

	Set<AnalysisReport> getAttachedReports(String containerId, String organization) throws GRDatabaseException;

	/**
	 * Returns a boxed Integer, which callers unboxing to int should guard against null.
	 */
	Integer getAnalysisReportCount(String organization, Date startDate, Date endDate) throws GRDatabaseException;

	/**
	 * Returns a Set for a specimen id, while the analysis-id lookup below returns a List.
	 */
	Set<Container> getContainerUsingSpecimenId(String specimenId) throws HibernateException, GRDatabaseException;

	List<Container> getContainerUsingAnalysisId(String analysisId) throws HibernateException, GRDatabaseException;

	List<String> getAnalyzedSpecimens(String containerId, String organization) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * The parameter named string carries the container name; because it sits next to organization
	 * and both are Strings, swapping them still compiles.
	 */
	Container getContainerByName(String string, String organization, Version version, boolean activeOnly) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Declares no checked exceptions, unlike the other count methods in this interface.
	 */
	Integer getAnalysisContainerCount(String organization);

	/**
	 * Overloaded on a single container id or an array of container names, and both forms take a
	 * set of root sample ids.
	 */
	Set<String> getRecursiveSpecimensIdsForArchival(String containerId, Set<String> rootSampleIdsSet) throws HibernateException, GRDatabaseException;

	Set<String> getRecursiveSpecimensIdsForArchival(String[] containerNames, Set<String> rootSampleIdsSet) throws HibernateException, GRDatabaseException;

	/**
	 * Of the four getAnalysisDirSize overloads, the two that take a root specimen id set return
	 * ArchiveCapacity and the others return a double. A String argument selects the organization
	 * form and a String[] selects the container-names form.
	 */
	double getAnalysisDirSize(String organization) throws GRDatabaseException;

	ArchiveCapacity getAnalysisDirSize(String[] containerNames, Set<String> rootSpecimenIdSep) throws HibernateException, GRDatabaseException;

	double getAnalysisDirSize(String[] containerNames) throws HibernateException, GRDatabaseException;

	ArchiveCapacity getAnalysisDirSize(String organization, Set<String> rootSpecimenIdsSep) throws GRDatabaseException;

	/**
	 * Mirrors createContainerOfAnalysisSpecimens but takes a SpecimenRelation in place of product
	 * artifact ids, plugins, sample type and organization.
	 */
	Container createMendelianContainerOfAnalysisSpecimens(String modelName, GRWorkflow workflow, List<AnalysisSpecimen> analysisSpecimens,
				SpecimenRelation specimenRelation, String containerType, Specimen primarySpecimen, User user, String ... ids) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;

	Set<String> getPublishedContainers(String organization) throws HibernateException, GRDatabaseException;

	/**
	 * Takes organizationId then organization, both Strings, so the compiler cannot catch them
	 * being passed in the wrong order.
	 */
	int getContainerCount(String organizationId, String organization, String containerType) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * orgId is a varargs, so callers may pass none and the implementation then sees an empty
	 * array.
	 */
	void resetContainerToCheckedinState(String id, String ... orgId) throws GRDatabaseException;

	/**
	 * These move-to-collaboration lookups mirror the archival ones, by id or by names, and add
	 * CollaborationException.
	 */
	Set<String> getRecursiveSpecimensIdsMoveToCollab(String containerId, Set<String> rootSampleIdsSet) throws HibernateException, GRDatabaseException, CollaborationException;

	Set<String> getRecursiveSpecimensIdsMoveToCollab(String[] containerNames, Set<String> rootSpecimenIdsSet) throws HibernateException, GRDatabaseException, CollaborationException;

	/**
	 * Returns a list of String-to-String maps for a single container id.
	 */
	List<Map<String, String>> getRecursiveSpecimensDetailsForMoveToCollab(String containerId) throws HibernateException, GRDatabaseException, GREntityNotFoundException, CollaborationException;

	/**
	 * getContainers has three overloads, taking a Map, a Set of ids or an organization String; a
	 * bare null argument is therefore ambiguous and will not compile without a cast.
	 */
	Set<Container> getContainers(Set<String> containerIds) throws GRDatabaseException;

	/**
	 * sourceSpace and targetSpace are both Strings, so their order is not checked by the compiler.
	 */
	void moveContainersToCollabSpace(Set<String> containerIds, String sourceSpace, String targetSpace) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Declares plain Exception, so callers must catch or declare Exception.
	 */
	List<Variome> getVariomes(Set<String> variomeIds) throws Exception;

	/**
	 * Declares no checked exceptions; type comes before containerId.
	 */
	int getContainerTypeCount(String type, String containerId);

	void updateContainerArchivedStatus(Set<String> ids, String organization) throws GRDatabaseException;

	void resetContianerModules(String id) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * specimenStatus is an array, so several statuses can be passed in one call.
	 */
	Set<String> getSpecimensIdsForContainerStatus(String organization, String[] specimenStatus) throws HibernateException, GRDatabaseException;

	/**
	 * Takes container, baseline and organization ids plus a plugin type, all as Strings, so
	 * argument order is not checked by the compiler.
	 */
	void attachPluginToContainer(String containerId, String baselineId, String organization, String containerPluginType) throws GRDatabaseException, GREntityNotFoundException;

	void deleteAndDetachCNVBaselineContainer(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	Analysis getPrimaryAnalysis(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	String getPrimaryAnalysisOutputDirectory(String containerId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Takes a Container object rather than an id, returns a Set and declares no checked
	 * exceptions, unlike getAllAnalyses(String), which returns a List.
	 */
	Set<Analysis> getAllAnalysis(Container container);

	/**
	 * The three isAnalysisRunning methods answer for a single id, for an id with a status and
	 * organization, or for a list of ids with a status and organization.
	 */
	boolean isAnalysisRunningOnEntity(String id, String status, String organization) throws HibernateException, GRDatabaseException;

	boolean isAnalysisRunning(String id) throws HibernateException, GRDatabaseException;

	boolean isAnalysisRunningOnEntities(List<String> analyisIdList, String status, String organization) throws HibernateException, GRDatabaseException;

	List<Container> getContainers(String organization) throws HibernateException, GRDatabaseException;

	void detachedFilterChainFromContainer(String containerId) throws GRDatabaseException;

	/**
	 * Receives both a file name with an int size and a File object, and declares uniqueness and
	 * not-found failures besides database ones.
	 */
	Container createFactoryShippedCNVBaseLine(String organization, String fileName, int size, String baselineName, String baselineType, File file, String type) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;

	boolean isBaselineAssociateWithWorkflow(String baselineId) throws GRDatabaseException, GREntityNotFoundException;

	/**
	 * Takes the replacement FilterChain together with an id and declares only GRDatabaseException.
	 */
	void replaceFactoryProvidedFilterChain(String id, FilterChain filterChain) throws GRDatabaseException;
}
