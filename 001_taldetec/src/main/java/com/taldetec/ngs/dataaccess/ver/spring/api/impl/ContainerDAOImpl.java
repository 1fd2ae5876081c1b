/*
 * Stores and manages analysis containers through Hibernate. The creation methods build a container
 * from a workflow template plus specimens or existing analysis-specimen links, copy the workflow
 * settings onto it, then point SpecimenRelation and AnalysisSpecimen rows back at the saved
 * container. Other methods check containers out and in, look up reports behind access checks, walk
 * specimens that are linked through shared containers (to size archives or to prepare
 * collaboration moves), move containers and their analyses into a collaboration space, and create
 * versioned factory CNV baselines. Each save goes through saveContainer, whose populateMetaInfo
 * fills the audit, folder and organization fields first. Collaborators arrive through setters and
 * must be set before the methods that use them run.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.Constants.AnalysisStatus;
import com.taldetec.ngs.common.Constants.ContainerAnalysisType;
import com.taldetec.ngs.common.Constants.ContainerRelationshipTypes;
import com.taldetec.ngs.common.Constants.ContainerStage;
import com.taldetec.ngs.common.Constants.ContainerStatus;
import com.taldetec.ngs.common.Constants.GenericPublishStatus;
import com.taldetec.ngs.common.Constants.PeriodType;
import com.taldetec.ngs.common.Constants.SampleStatus;
import com.taldetec.ngs.common.Constants.SpecimenRelationshipTypes;
import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnalysisDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.CNVBaselineTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.FilterChainDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.mgc.dto.ArchiveCapacity;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.AnalysisReport;
import com.taldetec.ngs.ver.entities.CNVBaselineType;
import com.taldetec.ngs.ver.entities.CNVInformatics;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.ContainerPlugin;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.entities.ModuleStatus;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.taldetec.ngs.ver.entities.SpecimenRelation;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Provides implementation for {@code ContainerDAO}
 */
public class ContainerDAOImpl extends GenericDAOImpl implements ContainerDAO {

	/**
	 * Class logger for the creation, check-out, report and baseline paths; the second logger
	 * declared further down is obtained for the same class, so log4j hands back the same logger.
	 */
	private static final Logger LOGGER = Logger.getLogger(ContainerDAOImpl.class);
	/**
	 * The collaborators below are injected through the setters that follow; nothing in this class
	 * creates them, so each must be set before a method that uses it runs.
	 */
	private AnalysisDAO analysisDAO;
	private UserDAO userDAO;
	private UserGroupDAO userGroupDAO;
	/**
	 * Decides per-user and per-collaboration-space visibility of containers; the access checks and
	 * user-scoped listings in this class go through it.
	 */
	private AccessControlManager<Container> accessControl;
	private SpecimenDAO specimenDAO;
	private FilterChainDAO filterDAO;
	private WorkflowDAO workflowDAO;
	/**
	 * Supplies the application version that factory baselines are tagged with and filtered by.
	 */
	private LatestVersionProvider latestVersionProvider;
	private CNVBaselineTypeDAO cnvBaselineTypeDAO;
	private ReferenceFileDAO referenceFileDAO;
	private AttributeDAO attributeDAO;
    private static final long serialVersionUID = 1L;
	
	/**
	 * @param analysisDAO the analysisDAO to set
	 */
	public void setAnalysisDAO(AnalysisDAO analysisDAO) {
		this.analysisDAO = analysisDAO;
	}
	
	/**
	 * @param userDAO the userDAO to set
	 */
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}
	
	/**
	 * @param userGroupDAO the userGroupDAO to set
	 */
	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}
	
	/**
	 * @param accessControl the accessControl to set
	 */
	public void setAccessControl(AccessControlManager<Container> accessControl) {
		this.accessControl = accessControl;
	}
	
	/**
	 * @param specimenDAO the specimenDAO to set
	 */
	public void setSpecimenDAO(SpecimenDAO specimenDAO) {
		this.specimenDAO = specimenDAO;
	}
	
	/**
	 * @param filterDAO the filterDAO to set
	 */
	public void setFilterDAO(FilterChainDAO filterDAO) {
		this.filterDAO = filterDAO;
	}
	
	/**
	 * @param workflowDAO the workflowDAO to set
	 */
	public void setWorkflowDAO(WorkflowDAO workflowDAO) {
		this.workflowDAO = workflowDAO;
	}
	
	/**
	 * @param latestVersionProvider the latestVersionProvider to set
	 */
	public void setLatestVersionProvider(LatestVersionProvider latestVersionProvider) {
		this.latestVersionProvider = latestVersionProvider;
	}
	
	/**
	 * @param cnvBaselineTypeDAO the cnvBaselineTypeDAO to set
	 */
	public void setCnvBaselineTypeDAO(CNVBaselineTypeDAO cnvBaselineTypeDAO) {
		this.cnvBaselineTypeDAO = cnvBaselineTypeDAO;
	}
	
	/**
	 * @param referenceFileDAO the referenceFileDAO to set
	 */
	public void setReferenceFileDAO(ReferenceFileDAO referenceFileDAO) {
		this.referenceFileDAO = referenceFileDAO;
	}

	/**
	 * @param attributeDAO the attributeDAO to set
	 */
	public void setAttributeDAO(AttributeDAO attributeDAO) {
		this.attributeDAO = attributeDAO;
	}


/**
 * Same log4j logger as LOGGER, because both are obtained for this class; the listing, lookup and
 * collaboration-move paths write through this name.
 */
static private Logger log = Logger.getLogger(ContainerDAOImpl.class);

	/**
	 * Validates the container and user, fills the audit, folder and organization fields through
	 * populateMetaInfo, then persists with saveOrUpdate, so the same call inserts a new container
	 * or updates an existing one. It returns the passed instance, which carries its generated id
	 * after the save; Hibernate failures surface as GRDatabaseException.
	 */
	@Override
	public Container saveContainer(Container container, User user,
			String... collabspaceid) throws GRUniqueConstraintViolationException,
			GRDatabaseException, GREntityNotFoundException {
		EntityUtils.validateMultiple(container, user);
		try {
			// Only a non-empty array selects the collaboration-space form; a null or zero-length
			// array falls back to the user's own folder and organization.
			if (collabspaceid != null && collabspaceid.length != 0) {
				populateMetaInfo(container, user, collabspaceid);
			} else {
				populateMetaInfo(container, user);
			}
			saveOrUpdate(container);
			return container;
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}

	/**
	 * Matches containers by property values through getList, with no access filtering; the map
	 * keys are property paths, as in the baseline lookup in createFactoryShippedCNVBaseLine.
	 */
	@Override
	public List<Container> getContainers(Map<String, Object> params)
			throws GRDatabaseException {
		log.info("Entering getContainer");
		List<Container> container = null;
		try {
			container = getList(Container.class, params);
		} catch (HibernateException e) {
			log.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		}
		log.info("Exiting getContainer");
		return container;
	}
	
	/**
	 * Matches on the custom filter chain only; containers that carry the chain only as their
	 * workflow filter chain are not returned.
	 */
	@Override
	public List<Container> getContainers(String filterChainId) {
		Validate.notNull(filterChainId, "Filter Chain Id is null" );
		Map<String, Object> paraMap = new HashMap<String, Object>();
		paraMap.put("customFilterChain.id", filterChainId);
		return getList(Container.class, paraMap);
	}
	
	/**
	 * Clears the custom filter chain on each container that uses it and leaves the workflow filter
	 * chain copy in place, so the chain can be removed without containers still referring to it as
	 * their custom chain.
	 */
	@Override
	public void detachedFilterChainFromContainer(String filterChainId) throws GRDatabaseException {
		Validate.notNull(filterChainId, "Filter Chain Id is null" );
		List<Container> containers = getContainers(filterChainId);
		if (containers != null && !containers.isEmpty()) {
			for (Container container : containers) {
				container.setCustomFilterChain(null);
				saveOrUpdate(container);
			}
		}
	}

	/**
	 * User-scoped listing: which containers are visible is decided entirely by the access-control
	 * manager, and propertyMap narrows the result further.
	 */
	@Override
	public List<Container> getContainerList(Map<String, Object> propertyMap, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		return accessControl.getEntitiesForUser(userId, propertyMap, Container.class);
	}

	/**
	 * Unlike plain getById, a missing id is reported as GREntityNotFoundException with the entity
	 * label CONTAINER, so this method does not return null.
	 */
	@Override
	public Container getContainerById(String id) throws GRDatabaseException, GREntityNotFoundException {
		Container container = null;
		try {
			container = getById(Container.class, id);
		}
		catch(HibernateException e) {
			log.error(e.getMessage(), e);
			throw new GRDatabaseException(e);
		}
		if(container == null) {
			throw new GREntityNotFoundException("CONTAINER", id);
		}
		return container;
	}

	/**
	 * Count counterpart of getContainerList, delegated to the access-control manager with the same
	 * user and property filters.
	 */
	@Override
	public int getTotalContainerCount(Map<String, Object> params, String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		return accessControl.getEntityCountForUser(userId, params, Container.class);
	}

	/**
	 * Builds a container from scratch: one new analysis per specimen, the container with settings
	 * copied from the workflow, one SpecimenRelation per specimen, and finally the links between
	 * each new analysis and its specimen. The analyses are saved and flushed first, because the
	 * link rows are later loaded by their composite key and pointed at the container. Specimens
	 * and relations are paired by list position.
	 */
	@Override
	public Container createSimpleContainer(String name, GRWorkflow workflow,
			List<Specimen> specimens, List<String> relations, String containerRelationType,
			Specimen primarySpecimen, User user) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException {
		// Checks specimens, relations, primarySpecimen and user for null; name and
		// containerRelationType are not checked here, and a blank name is replaced by a generated
		// one further down.
		EntityUtils.validateMultiple(specimens, relations, relations, specimens, primarySpecimen, user);
		Validate.isTrue(!specimens.isEmpty(), "Specimen list is empty!");
		// Relation i describes specimen i, so both lists must have the same length; for example,
		// specimens [S1, S2] go with relations [SELF, NONE].
		Validate.isTrue(specimens.size() == relations.size(), "Specimen list size doesn't match the relation list size");
		
		// The analysis output base is the projects-root property from the server configuration
		// file, then the organization name with spaces turned into underscores, then the user
		// name; for example, root /data/projects, group Lab One and user user1 give
		// /data/projects/Lab_One/user1.
		String orgId = user.getOrganizationId();
		UserGroup organization = userGroupDAO.getGroupById(orgId);
		Properties prop = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		String rootData = prop.getProperty("lifescope.projects");
		String analysisFilePath = rootData + File.separator + organization.getGroupName().replaceAll(" ", "_") + File.separator + user.getUserName();
		
		// The counter is 1-based and follows list order, so specimens S1 then S2 yield analyses
		// S1_analysis_1 and S2_analysis_2.
		int specimenIndex = 1;
		StringBuilder sn = new StringBuilder();
		List<Analysis> saveAnalysisList = new ArrayList<Analysis>();
		for(Specimen specimen : specimens) {
			sn.append("_" + specimen.getName());
			Set<String> mappedSpecimen =new HashSet<String>();
			Set<Analysis> mappedAnalysis =new HashSet<Analysis>();
			mappedSpecimen.add(specimen.getId());
			Analysis analysis = new Analysis();
			mappedAnalysis.add(analysis);
			analysis.setName(String.format("%s_analysis_%d", specimen.getName(), specimenIndex));
			analysis.setWorkflow(workflow.getId());
			// Each analysis gets its own output directory: the base path, then the analysis name
			// plus a millisecond timestamp, then outputs, e.g.
			// /data/projects/Lab_One/user1/S1_analysis_1_<millis>/outputs. The timestamp keeps
			// repeated runs on the same specimen name apart.
			analysis.setFilePath(analysisFilePath + File.separator + analysis.getName() + "_" + new Date().getTime() + File.separator + "outputs");
			analysis.setCurrentUser(user.getId());
			// Exactly one specimen id is mapped per analysis; the linking loop below reads it back
			// with iterator().next().
			analysis.setMappedSpecimenIds(mappedSpecimen);
			analysis.setOverallProgress(0);
			analysis.setStatus(ContainerStatus.NOT_STARTED.getValue());
			saveAnalysisList.add(analysis);
			specimenIndex++;
		}
		
		// The batch is saved and flushed before the container exists, so the analysis rows are in
		// the database when their specimen links are looked up by key after the container save.
		analysisDAO.saveAnalysis(saveAnalysisList, user.getId());
		analysisDAO.flush();
		
		Container container = new Container();
		container.setPrimarySpecimen(primarySpecimen.getId());
		container.setRelationshipType(containerRelationType);
		// A null or whitespace-only name is replaced by the primary specimen name plus a random
		// UUID, e.g. S1_<uuid>.
		if(name != null && !name.trim().isEmpty()) {
			container.setName(name);
		}
		else {
			container.setName(String.format("%s_%s", primarySpecimen.getName(), UUID.randomUUID().toString()));
		}
		container.setWorkflow(workflow);
		container.setStatus(ContainerStatus.NOT_STARTED.getValue());
		container.setStage(Constants.AnalysisStage.QUEUED.getValue());
		// A workflow with any status other than LOCKED marks the container as running on an
		// unpublished workflow; for a LOCKED workflow the flag keeps the entity default.
		if(!GenericPublishStatus.LOCKED.getValue().equals(workflow.getStatus())) {
			container.setWorkflowUnpublished(true);
		}
		
		// The workflow filter chain is stored twice, once as the workflow copy and once as the
		// editable custom chain; detachedFilterChainFromContainer and
		// replaceFactoryProvidedFilterChain later change only the custom chain.
		FilterChain filterChain = workflow.getFilterChain();
		if(filterChain != null) {
			container.setWorkflowFilterChain(filterChain);
			container.setCustomFilterChain(filterChain);
		}
		
		ReportTemplate reportTemplate = workflow.getReportTemplate();
		if(reportTemplate != null) {
			container.setReportTemplate(reportTemplate);
		}
		
		ReferenceAssembly referenceAssembly = workflow.getReferenceAssembly();
		if(referenceAssembly != null) {
			container.setReferenceAssembly(referenceAssembly);
		}
		
		// The workflow's reference files are copied into a new set so the container does not hold
		// the workflow's own collection instance; the copy is empty rather than null when the
		// workflow has none.
		Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>(workflow.getReferenceFiles());
		if(referenceFiles != null && !referenceFiles.isEmpty()) {
			container.setReferenceFiles(referenceFiles);
		}
		
		String varientDetectionType = workflow.getVarientDetectionType();
		if(varientDetectionType != null) {
			container.setVarientDetectionType(varientDetectionType);
		}
		
		String workflowTemplateName = workflow.getName();
		if(workflowTemplateName != null) {
			container.setWorkflowTemplateName(workflowTemplateName);
		}
		
		GRWorkflowApplicationType workflowApplicationType = workflow.getWorkflowApplicationType();
		if(workflowApplicationType != null) {
			container.setWorkflowApplicationType(workflowApplicationType);
		}
		
		GRWorkflowSampleRelation workflowSampleRelation = workflow.getWorkflowSampleRelation();
		if(workflowSampleRelation != null) {
			container.setWorkflowSampleRelation(workflowSampleRelation);
		}
		
		String applicationType = workflow.getApplicationType();
		if(applicationType != null) {
			container.setApplicationType(applicationType);
		}
		
		// Only the set is copied. The primer sequence objects are the workflow's own, and each has
		// its container reference reassigned to the new container before the set is attached.
		Set<WorkflowPrimerSequence> workflowPrimerSeqence = new HashSet<WorkflowPrimerSequence>(workflow.getWorkflowPrimerSeqence());
		if(workflowPrimerSeqence != null && !workflowPrimerSeqence.isEmpty()) {
			for(WorkflowPrimerSequence workflowPrimerSequence : workflowPrimerSeqence ) {
				workflowPrimerSequence.setContainer(container);
			}
			container.setWorkflowPrimerSeqence(workflowPrimerSeqence);
		}
		
		Container cnvBaseline = workflow.getCnvBaseline();
		if(cnvBaseline != null) {
			container.setCnvBaseline(cnvBaseline);
		}
		
		// Saved without a collaboration id, so populateMetaInfo places the container in the user's
		// default folder and in the user's organization, or in the fixed business group for an
		// admin user.
		saveContainer(container, user);
		
		int cnt = 0;
		for(Specimen specimen : specimens) {
			// Relations are matched to specimens by position; a TUMOR or SELF relation marks that
			// specimen as the proband of the container.
			SpecimenRelation spr = new SpecimenRelation(specimen.getId(), relations.get(cnt));
			if(relations.get(cnt).equals(SpecimenRelationshipTypes.TUMOR.getValue()) || relations.get(cnt).equals(SpecimenRelationshipTypes.SELF.getValue())) {
				spr.setProband(true);
			}
			spr.setContainer(container);
			saveOrUpdate(spr);
			cnt++;
		}
		
		int index = 0;
		Set<AnalysisSpecimen> analysisSpecimenList = new HashSet<AnalysisSpecimen>();
		// Each analysis maps one specimen, so the composite key (analysis, specimen id) identifies
		// its link row; the link is then pointed at the container and collected.
		for(Analysis analysis : saveAnalysisList) {
			String specimenId = analysis.getMappedSpecimenIds().iterator().next();
			AnalysisSpecimenPK asPK = new AnalysisSpecimenPK(analysis , specimenId);
			// This lookup depends on the analysis save above having stored a link row for each
			// mapped specimen id.
			AnalysisSpecimen as = getById(AnalysisSpecimen.class, asPK);
			as.setContainer(container);
			saveOrUpdate(as);
			analysisSpecimenList.add(as);
			index++;
		}
		// The in-memory collection is set so the returned container already lists its links
		// without a reload.
		container.setAnalysisSpecimens(analysisSpecimenList);
		
		LOGGER.debug(String.format("Container [%s] saved with id [%s]", container.getName(), container.getId()));
		return container;
	}

	/**
	 * Points the relation, and depth-first every descendant in its child tree, at the container,
	 * so a whole tree of relations belongs to one container. The children must form a tree for the
	 * recursion to end.
	 */
	private void setContainerRef(SpecimenRelation spr, Container container){
		spr.setContainer(container);
		Set<SpecimenRelation> childs =  spr.getChildSpecimenRelation(); 
		if(childs != null && !childs.isEmpty()){
			for(SpecimenRelation child : childs){
				setContainerRef(child, container);
			}
		}
		return;
	}
	
	/**
	 * Creates a container over existing analysis-specimen links and one relation tree. Unlike the
	 * other creators, it takes only the workflow reference, the status, the stage and the
	 * unpublished flag, not the workflow's filter chain, report template or reference data. The
	 * container is saved before the relation tree and the links are attached to it.
	 */
	@Override
	public Container createMendelianContainerOfAnalysisSpecimens(String name,
			GRWorkflow workflow, List<AnalysisSpecimen> analysisSpecimens,
			SpecimenRelation specimenRelation, String containerRelationType,
			Specimen specimen, User user, String... collabspaceid)
			throws GRUniqueConstraintViolationException, GRDatabaseException,
			GREntityNotFoundException {
		// specimenRelation is the root of a tree here; name may be null and then gets a generated
		// value.
		EntityUtils.validateMultiple(analysisSpecimens, specimenRelation,
				containerRelationType, workflow, specimen, user);
		Validate.isTrue(!analysisSpecimens.isEmpty(),
				"AnalysisSpecimen list is empty!");
		Container container = new Container();
		container.setAnalysisSpecimens(EntityUtils.asSet(analysisSpecimens));
		container.setPrimarySpecimen(specimen.getId());
		container.setRelationshipType(containerRelationType);
		if (name != null && !name.trim().isEmpty()) {
			container.setName(name);
		} else {
			container.setName(String.format("%s_%s", specimen.getName(),
					UUID.randomUUID().toString()));
		}
		container.setWorkflow(workflow);
		container.setStatus(ContainerStatus.NOT_STARTED.getValue());
		container.setStage(ContainerStage.ANALYZE_SAMPLE.getValue());
		// The unpublished flag is set explicitly both ways: true for any status other than LOCKED
		// and false for LOCKED.
		if (!GenericPublishStatus.LOCKED.getValue().equals(
				workflow.getStatus())) {
			container.setWorkflowUnpublished((true));
		}else{
			container.setWorkflowUnpublished((false));
		}
		
		// To check if call is coming from collabstion add or move.
		if(collabspaceid != null && collabspaceid.length >= 1){
			// A collaboration id places the container in that space's default folder and
			// organization; without one it goes to the user's default folder.
			saveContainer(container, user, collabspaceid);
		} else {
			saveContainer(container, user);
		}

		int cnt = 0;
		// Relations are attached only after the container is saved, so their container reference
		// points at a persisted entity.
		setContainerRef(specimenRelation, container);
		saveOrUpdate(specimenRelation);
		
		int index = 0;
		// Each existing link is re-pointed at the new container; because a link holds a single
		// container reference, a link that belonged to another container moves to this one.
		for (AnalysisSpecimen as : analysisSpecimens) {
			as.setContainer(container);
			saveOrUpdate(as);
			index++;
		}

		LOGGER.debug(String.format("Container [%s] saved with id [%s]",
				container.getName(), container.getId()));
		return container;
	}

	/**
	 * Main creator for analyses over existing analysis-specimen links. It attaches plugins; copies
	 * the workflow's version, filter chain, report template, reference data and primer sequences;
	 * decides the analysis type; and saves through populateMetaInfo. It then writes one
	 * SpecimenRelation per link and points each link at the container. Passing CNV informatics
	 * turns the container into a CNV baseline, and createFactoryShippedCNVBaseLine builds factory
	 * baselines through this method.
	 */
	@Override
	public Container createContainerOfAnalysisSpecimens(String name,
			GRWorkflow workflow, List<AnalysisSpecimen> analysisSpecimens,
			List<String> relations, String containerRelationType,
			Specimen specimen,Set<ContainerPlugin> containerPlugins,User user,CNVInformatics informatics, String description, String... collabspaceid)
			throws GRUniqueConstraintViolationException, GRDatabaseException,
			GREntityNotFoundException {
		EntityUtils.validateMultiple(analysisSpecimens, relations,
				containerRelationType, workflow, specimen, user);
		Validate.isTrue(!analysisSpecimens.isEmpty(),
				"AnalysisSpecimen list is empty!");
		// Relation i belongs to link i, so both lists must have the same length.
		Validate.isTrue(
				analysisSpecimens.size() == relations.size(),
				"AnalysisSpecimen list size doesn't match the relation list size");

		Container container = new Container();
		container.setAnalysisSpecimens(EntityUtils.asSet(analysisSpecimens));
		container.setPrimarySpecimen(specimen.getId());
		container.setRelationshipType(containerRelationType);

		// Plugins are pointed back at the container before the set is attached, so both sides of
		// the association agree when saved.
		if(containerPlugins != null && !containerPlugins.isEmpty()){
			for(ContainerPlugin containerPlugin : containerPlugins){
				containerPlugin.setContainer(container);
			}
			container.setContainerPlugins(containerPlugins);
		}
		if (name != null && !name.trim().isEmpty()) {
			container.setName(name);
		} else {
			container.setName(String.format("%s_%s", specimen.getName(),
					UUID.randomUUID().toString()));
		}
		container.setWorkflow(workflow);
		// The app version comes from the workflow; createFactoryShippedCNVBaseLine overwrites it
		// afterwards with the latest version.
		container.setAppVersion(workflow.getAppVersion());	
		container.setDescription(description);
		container.setStatus(ContainerStatus.NOT_STARTED.getValue());
		container.setStage(ContainerStage.ANALYZE_SAMPLE.getValue());
		if (!GenericPublishStatus.LOCKED.getValue().equals(
				workflow.getStatus())) {
			container.setWorkflowUnpublished((true));
		}else{
			container.setWorkflowUnpublished((false));
		}
		
		FilterChain filterChain = workflow.getFilterChain();
		if(filterChain != null) {
			// Same two-slot filter chain copy as in createSimpleContainer: the workflow chain and
			// the editable custom chain start out identical.
			container.setWorkflowFilterChain(filterChain);
			container.setCustomFilterChain(filterChain);
		}
		
		ReportTemplate reportTemplate = workflow.getReportTemplate();
		if(reportTemplate != null) {
			container.setReportTemplate(reportTemplate);
		}
		
		ReferenceAssembly referenceAssembly = workflow.getReferenceAssembly();
		if(referenceAssembly != null) {
			container.setReferenceAssembly(referenceAssembly);
		}
		
		// Copied set, empty when the workflow has no reference files;
		// createFactoryShippedCNVBaseLine later adds to this container-owned set.
		Set<ReferenceFile> referenceFiles = new HashSet<ReferenceFile>(workflow.getReferenceFiles());
		if(referenceFiles != null && !referenceFiles.isEmpty()) {
			container.setReferenceFiles(referenceFiles);
		}
		
		String varientDetectionType = workflow.getVarientDetectionType();
		if(varientDetectionType != null) {
			container.setVarientDetectionType(varientDetectionType);
		}
		
		String workflowTemplateName = workflow.getName();
		if(workflowTemplateName != null) {
			container.setWorkflowTemplateName(workflowTemplateName);
		}
		
		GRWorkflowApplicationType workflowApplicationType = workflow.getWorkflowApplicationType();
		if(workflowApplicationType != null) {
			container.setWorkflowApplicationType(workflowApplicationType);
		}
		
		GRWorkflowSampleRelation workflowSampleRelation = workflow.getWorkflowSampleRelation();
		if(workflowSampleRelation != null) {
			container.setWorkflowSampleRelation(workflowSampleRelation);
		}
		
		String applicationType = workflow.getApplicationType();
		if(applicationType != null) {
			container.setApplicationType(applicationType);
		}
		
		Set<WorkflowPrimerSequence> workflowPrimerSeqence = new HashSet<WorkflowPrimerSequence>(workflow.getWorkflowPrimerSeqence());
		if(workflowPrimerSeqence != null && !workflowPrimerSeqence.isEmpty()) {
			for(WorkflowPrimerSequence workflowPrimerSequence : workflowPrimerSeqence ) {
				workflowPrimerSequence.setContainer(container);
			}
			container.setWorkflowPrimerSeqence(workflowPrimerSeqence);
		}
				
		Container cnvBaseline = workflow.getCnvBaseline();
		if(cnvBaseline != null) {
			container.setCnvBaseline(cnvBaseline);
		}
		
		// Defaults to a regular analysis; non-null informatics below switches the type to CNV
		// baseline and links the informatics back to the container.
		container.setAnalysisType(ContainerAnalysisType.ANALYSIS.getValue());
		
		if(null != informatics){
			informatics.setContainer(container);
			container.setCnvInformatics(informatics);
			container.setAnalysisType(ContainerAnalysisType.CNV_BASELINE.getValue());
		}
		
		// To check if call is coming from collabstion add or move.
		if(collabspaceid != null && collabspaceid.length >= 1){
			saveContainer(container, user, collabspaceid);
		} else {
			// An admin user creating a CNV baseline outside a collaboration gets a finished demo
			// baseline owned by the fixed business group, with status COMPLETED instead of
			// NOT_STARTED. createdOn, folderId and organizationId are already filled, so
			// populateMetaInfo keeps all of them as set here.
			if (userDAO.isLTAdminUser(user) && null != informatics) {
				UserGroup bizGroup = userGroupDAO
						.getUserGroup("TaldeTec Ion Torrent Business");
				container.setCreatedBy(user.getId());
				container.setCreatedOn(new Date());
				container.setUpdatedBy(user.getId());
				container.setUpdatedOn(new Date());
				container.setFolderId(bizGroup.getDefaultFolder().getId());
				container.setOrganizationId(bizGroup.getId());
				container.setOwnedOrganizationId(bizGroup.getId());
				container.setStatus(ContainerStatus.COMPLETED.getValue());
				container.setDemoContainer(true);
			}
			saveContainer(container, user);
		}
		

		// One relation per link, built in list order with relations.get(cnt); this path sets no
		// proband flag.
		int cnt = 0;
		for (AnalysisSpecimen as : analysisSpecimens) {
			String specimenId = as.getAnalysisSpecimenId().getSpecimenId();
			SpecimenRelation specimenRelation = new SpecimenRelation();
			specimenRelation.setSpecimenId(specimenId);
			specimenRelation.setContainer(container);
			specimenRelation.setRelationType(relations.get(cnt));
			saveOrUpdate(specimenRelation);
			cnt++;
		}
		
		
		int index = 0;
		// Links are attached after the relations, each re-pointed at this container.
		for (AnalysisSpecimen as : analysisSpecimens) {
			as.setContainer(container);
			saveOrUpdate(as);
			index++;
		}

		LOGGER.debug(String.format("Container [%s] saved with id [%s]",
				container.getName(), container.getId()));
		return container;
	}

	/**
	 * Maps each linked analysis id to its module statuses; initialize is called on each collection
	 * before it is stored. Several links to the same analysis produce the same key, so the map
	 * holds one entry per analysis.
	 */
	@Override
	public Map<String, Collection<ModuleStatus>> getAllModules(String containerId)
			throws GRDatabaseException, GREntityNotFoundException {
		EntityUtils.validateMultiple(containerId);
		Container container = getById(Container.class, containerId);

		Map<String, Collection<ModuleStatus>> moduleMap = new HashMap<String, Collection<ModuleStatus>>();
		for (AnalysisSpecimen as : container.getAnalysisSpecimens()) {
			Analysis analysis = as.getAnalysisSpecimenId().getAnalysis();
			initialize(analysis.getModuleStatuses());
			moduleMap.put(analysis.getId(), analysis.getModuleStatuses());
		}
		return moduleMap;
	}

	/**
	 * One entry per link, so an analysis linked to two specimens appears twice; getAllAnalysis
	 * further down returns a de-duplicated set instead.
	 */
	@Override
	public List<Analysis> getAllAnalyses(String containerId)
			throws GRDatabaseException, GREntityNotFoundException {
		EntityUtils.validateMultiple(containerId);
		Container container = getById(Container.class, containerId);

		List<Analysis> analyses = new ArrayList<Analysis>();
		for (AnalysisSpecimen as : container.getAnalysisSpecimens()) {
			analyses.add(as.getAnalysisSpecimenId().getAnalysis());
		}
		return analyses;
	}

	/**
	 * Specimen ids in the iteration order of the container's link set; a specimen linked through
	 * two analyses appears twice.
	 */
	@Override
	public List<String> getAllSpecimens(String containerId)
			throws GRDatabaseException, GREntityNotFoundException {
		EntityUtils.validateMultiple(containerId);
		Container container = getById(Container.class, containerId);
		List<String> specimens = new ArrayList<String>();
		for (AnalysisSpecimen as : container.getAnalysisSpecimens()) {
			specimens.add(as.getAnalysisSpecimenId().getSpecimenId());
		}
		return specimens;
	}

	/**
	 * Fills the audit, folder and organization fields before a save and keeps values that are
	 * already set. createdOn and updatedOn are stamped together only on the first save. The
	 * creator, updater and folder are set only while folderId is empty. Organization and owned
	 * organization are set together only while organizationId is blank. A collaboration id
	 * overrides the folder with the space's default folder, even for an existing container.
	 */
	private void populateMetaInfo(Container container, User user,
			String... collabspaceid) throws GRDatabaseException, GREntityNotFoundException {

		String organizationId = null;
		UserGroup collabSpace = null;
		if (collabspaceid != null && collabspaceid.length > 0) {
			// Populate collab space meta Info
			organizationId = collabspaceid[0];
			// The first varargs entry is the collaboration space group id; further entries are
			// ignored.
			collabSpace = userGroupDAO.getGroupById(organizationId);
		}
		
		if (null == container.getCreatedOn()) {
			 Date date = Calendar.getInstance().getTime();
			 container.setCreatedOn(date);
			 container.setUpdatedOn(date);
		}

		if (null == container.getFolderId()) {
			container.setCreatedBy(user.getId());
			container.setUpdatedBy(user.getId());
			// The user's default folder is required even when a collaboration space supplies the
			// folder.
			Validate.notNull(user.getDefaultFolder(),
					"Default folder is not set for the given user");
			if (collabSpace == null) {
				container.setFolderId(user.getDefaultFolder().getId());
			} else {
				container.setFolderId(collabSpace.getDefaultFolder().getId());
			}
		}

		// Set the organization ID and ownedOrganizationId to the collab space if given,
		// to the TaldeTec Biz group if the user is an LT admin,
		// otherwise to the user's primary group
		UserGroup ug =null;
		// Second folder pass: with a collaboration space the folder is replaced unconditionally,
		// so a container coming from a personal folder ends up in the space's default folder;
		// without one, an empty folder gets the user's default.
		if (collabSpace == null) {
			if (null == container.getFolderId()) {
				container.setFolderId(user.getDefaultFolder().getId());
			}
		} else {
			container.setFolderId(collabSpace.getDefaultFolder().getId());
		}
		// Order of precedence when no organization is set: the collaboration space, then the fixed
		// business group for admin users, then the user's own organization. The owned organization
		// is set to the same value.
		if (container.getOrganizationId() == null
				|| container.getOrganizationId().trim().equals("")) {
			if (collabSpace == null) {
				if (userDAO.isLTAdminUser(user)) {
					ug = userGroupDAO
							.getUserGroup("TaldeTec Ion Torrent Business");
					container.setOrganizationId(ug.getId());
					container.setOwnedOrganizationId(ug.getId());
				} else {
					container.setOrganizationId(user.getOrganizationId());
					container.setOwnedOrganizationId(user.getOrganizationId());
				}
			} else {
				container.setOrganizationId(collabSpace.getId());
				container.setOwnedOrganizationId(collabSpace.getId());
			}
		}
	}

	/**
	 * Marks the container as checked out by one user after re-reading its state and checking
	 * access. refresh reloads the row, so a check-out made in another session is seen; a null
	 * checkedOut flag counts as not checked out. Any existing check-out, including one by the same
	 * user, is refused with GRDatabaseException naming the holder. The optional stage replaces the
	 * container's stage only when non-null.
	 */
	@Override
	public void checkOutContainer(Container container, User checkingOutUser, String stage, String... collabId)
			throws GRDatabaseException, GREntityNotFoundException {
		LOGGER.info("Start checkOutContainer");
		EntityUtils.validateMultiple(container, checkingOutUser);
		refresh(container);
		
		boolean checkedOut = container.getCheckedOut() != null ? container.getCheckedOut() : false;
		if (checkedOut) {
			LOGGER.error("Cannot check-out analysis as it is already checked-out");
			throw new GRDatabaseException(String.format(
			"Cannot check-out analysis [%s] as it is already checked-out by user [%s]",
			container.getName(), userDAO.getUserById(container.getCheckedOutBy()).getUserName()));
		}

		// With a collaboration id, access is judged against that space; otherwise the plain
		// per-user access rule applies.
		if (collabId != null && collabId.length > 0) {
			if (!accessControl.hasCollabEntityAccess(Container.class,
					checkingOutUser.getId(), container.getId(), collabId[0])) {
				throw new GRDatabaseException(String.format(
						"Cannot check-out analysis [%s] because access is denied", container.getName()));
			}
		} else {

			if (!accessControl.hasAccess(Container.class,
					checkingOutUser.getId(), container.getId())) {
				LOGGER.error("Cannot check-out analysis because access is denied");
				throw new GRDatabaseException(String.format(
						"Cannot check-out analysis [%s] because access is denied", container.getName()));
			}
		}
		LOGGER.info("Checking out container "+container.getName() + " to user :" + checkingOutUser.getUserName());
		if(null!=stage){
			LOGGER.info("Setting stage :"+ stage);
			container.setStage(stage);
		}	
		container.setCheckedOut(true);
		container.setCheckedOutBy(checkingOutUser.getId());
		container.setUpdatedBy(checkingOutUser.getId());
		
		LOGGER.debug(String.format("Checking out container [%s] to user [%s]", container.getName(), 
				checkingOutUser.getUserName()));
		
		saveOrUpdate(container);
		
		LOGGER.info("Finished checkOutContainer");
	}

	/**
	 * Reverses checkOutContainer. A container that is not checked out returns at once, before any
	 * access check. Otherwise the caller needs access and must be the user who checked it out. The
	 * check-out and any pending check-in request (requester and request date) are cleared
	 * together.
	 */
	@Override
	public void checkInContainer(Container container, User checkingInUser, String... collabId)
			throws GRDatabaseException, GREntityNotFoundException {
		EntityUtils.validateMultiple(container, checkingInUser);
		refresh(container);
		boolean checkedOut = container.getCheckedOut() != null ? container.getCheckedOut() : false;
		if (!checkedOut) {
			return;
		}

		if (collabId != null && collabId.length > 0) {
			if (!accessControl.hasCollabEntityAccess(Container.class, checkingInUser.getId(), container.getId(), collabId[0])) {
				throw new GRDatabaseException(String.format(
						"Cannot check-in analysis [%s] because access is denied", container.getName()));
			}
		} else {
			if (!accessControl.hasAccess(Container.class, checkingInUser.getId(), container.getId())) {
				throw new GRDatabaseException(String.format(
						"Cannot check-in analysis [%s] because access is denied", container.getName()));
			}
		}

		// Only the holder may check in; for example, a container checked out by user A and checked
		// in by user B is refused, with both names in the message.
		if (!checkingInUser.getId().equals(container.getCheckedOutBy())) {
			throw new GRDatabaseException(String.format(
					"Analysis [%s] cannot be checked-in by [%s] because it was checked-out by [%s]", container.getName(),
					checkingInUser.getUserName(), userDAO.getUserById(container.getCheckedOutBy()).getUserName()));
		}
		
		container.setCheckedOut(false);
		container.setCheckedOutBy(null);
		container.setUpdatedBy(checkingInUser.getId());
		container.setRequestedForCheckedIn(false);
		container.setRequestedBy(null);
		container.setRequestedCheckedinOn(null);
		
		LOGGER.debug(String.format("Checking in container [%s] by user [%s]", container.getName(), checkingInUser.getUserName()));
		
		saveOrUpdate(container);
	}

	/**
	 * Moves the container to the given folder; a missing container raises
	 * GREntityNotFoundException from getContainerById.
	 */
	@Override
	public void shareContainer(String containerId, String folderId)
			throws GRDatabaseException, GREntityNotFoundException {
		EntityUtils.validateMultiple(containerId, folderId);
		Container container = getContainerById(containerId);
		container.setFolderId(folderId);
		saveOrUpdate(container);
	}

	/**
	 * True only when the list holds exactly one user and that user has the same id as the acting
	 * user. A null, empty or multi-user list gives false, even if it contains the acting user.
	 */
	@Override
	public boolean shareUnshareWithSameUser(User sharingUnshareUser,
			List<User> usersToShareUnshareWith) {
		boolean sameUser = false;
		if (null != usersToShareUnshareWith
				&& usersToShareUnshareWith.size() > 0
				&& usersToShareUnshareWith.size() == 1) {
			for (User user : usersToShareUnshareWith) {
				if (user.getId().equals(sharingUnshareUser.getId())) {
					sameUser = true;
				}
			}
		}
		return sameUser;
	}

	/**
	 * Looks up the single report of one type for a container. Parameter names and values are
	 * paired by array position, so each name gets its matching value regardless of the order in
	 * the query text. No match raises GREntityNotFoundException.
	 */
	@Override
	public AnalysisReport getContainerReport(String containerId,
			String reportType) throws HibernateException, GRDatabaseException,
			GREntityNotFoundException {
		EntityUtils.validateMultiple(containerId, reportType);

		String query = "FROM AnalysisReport WHERE container.id = :containerId AND reportType = :reportType";
		String[] param = { "reportType", "containerId" };
		Object[] value = { reportType, containerId };
		AnalysisReport anaReport = (AnalysisReport) findUniqueByNamedParam(query, param, value);
		if (anaReport == null) {
			throw new GREntityNotFoundException("Entity not found for report type "
					+ reportType + " and container id " + containerId);
		}

		return anaReport;
	}

	/**
	 * Builds the composite key from the analysis, which getAnalysisById resolves first, and the
	 * specimen id. The result is whatever getById finds for that key; there is no not-found check
	 * here.
	 */
	@Override
	public AnalysisSpecimen getAnalysisSpecimen(String analysisId,
			String sampleId) throws GRDatabaseException, GREntityNotFoundException {
		AnalysisSpecimen analysisSpecimen = null;
		AnalysisSpecimenPK anaSpPK = new AnalysisSpecimenPK(analysisDAO.getAnalysisById(analysisId),
				sampleId);
		analysisSpecimen = getById(AnalysisSpecimen.class, anaSpPK);
		return analysisSpecimen;
	}

	/**
	 * Returns the container's mapped reports after initialize is called on the collection, or an
	 * empty set when the mapping is null; an unknown container id raises
	 * GREntityNotFoundException.
	 */
	@Override
	public Set<AnalysisReport> getAllAttachedReports(String containerId)
			throws GRDatabaseException, GREntityNotFoundException {
		EntityUtils.validateMultiple(containerId);
		Container container = getContainerById(containerId);

		Set<AnalysisReport> mappedReports = null;
		Validate.notNull(container,
				String.format("No container mapping found for {containerId:%s}", containerId));
		initialize(container.getMappedReports());
		mappedReports = container.getMappedReports();

		return mappedReports != null ? mappedReports : new HashSet<AnalysisReport>();
	}

	/**
	 * Query-based counterpart that filters by report type; only containerId is validated, and the
	 * result is copied into a new HashSet.
	 */
	@Override
	public Set<AnalysisReport> getAttachedReportsByType(String containerId,
			String reportType) throws HibernateException, GRDatabaseException {

		EntityUtils.validateMultiple(containerId);
		String queryString = "from AnalysisReport where container.id=:containerId and reportType=:reportType";
		String params[] = { "containerId", "reportType" };
		Object values[] = { containerId, reportType };
		List<AnalysisReport> reports = findByNamedParam(queryString, params, values);
		Set<AnalysisReport> fetchedReports = new HashSet<AnalysisReport>();
		for (AnalysisReport ar : reports) {
			fetchedReports.add(ar);
		}
		
		return fetchedReports;
	}

	/**
	 * Finds containers through SpecimenRelation rows, so only containers where the specimen has a
	 * relation entry are returned; the set removes repeats.
	 */
	@Override
	public Set<Container> getContainerUsingSpecimenId(String specimenId)
			throws HibernateException, GRDatabaseException {
		EntityUtils.validateMultiple(specimenId);
		String queryString = "from SpecimenRelation where specimenId=:specimenId";
		String params[] = { "specimenId" };
		Object values[] = { specimenId };
		List<SpecimenRelation> containerSpecimenRelations = findByNamedParam(queryString, params, values);
		Set<Container> containers = new HashSet<Container>();
		for (SpecimenRelation containerSpecimenRelation : containerSpecimenRelations) {
			containers.add(containerSpecimenRelation.getContainer());
		}
		
		
		return containers;
	}

	/**
	 * Access-guarded wrapper: a user without access gets GRDatabaseException, and a missing
	 * container is logged and also converted to GRDatabaseException.
	 */
	@Override
	public Set<AnalysisReport> getAllAttachedReports(String containerId, String userId)
			throws GRDatabaseException {
		Set<AnalysisReport> reports = null;

		try {
			boolean hasAccess = hasAccess(containerId, userId);

			if (!hasAccess) {
				throw new GRDatabaseException("Cannot fetch reports because the given user " +
				"does not have access to the passed analysis");
			}

			reports = getAllAttachedReports(containerId);
		}
		catch (GRDatabaseException e) {
			LOGGER.error("Exception while trying to getAllAttachedReports", e);
			throw e;
		}
		catch (GREntityNotFoundException e) {
			LOGGER.error("Exception while trying to getAllAttachedReports", e);
			throw new GRDatabaseException(e);
		}

		return reports;
	}

	/**
	 * Same guard as above, around the per-type report query.
	 */
	@Override
	public Set<AnalysisReport> getAttachedReportsByType(String containerId,
			String type, String userId) throws GRDatabaseException {
		Set<AnalysisReport> reports = null;

		try {
			boolean hasAccess = hasAccess(containerId, userId);

			if (!hasAccess) {
				throw new GRDatabaseException("Cannot fetch reports because the given user " +
				"does not have access to the passed analysis");
			}

			reports = getAttachedReportsByType(containerId, type);
		}
		catch (GRDatabaseException e) {
			LOGGER.error("Exception while trying to getAllAttachedReports", e);
			throw e;
		}
		catch (GREntityNotFoundException e) {
			LOGGER.error("Exception while trying to getAllAttachedReports", e);
			throw new GRDatabaseException(e);
		}

		return reports;
	}

	/**
	 * Loads the container first, so an unknown id raises GREntityNotFoundException instead of
	 * yielding false.
	 */
	private boolean hasAccess(String containerId, String userId)
	throws GRDatabaseException, GREntityNotFoundException {
		Container container = getContainerById(containerId);
		return accessControl.hasAccess(Container.class, userId, container.getId());
	}

	/**
	 * Like getAllAttachedReports(containerId, userId), but returns a fresh set, so callers can
	 * modify the result without touching the container's mapped collection.
	 */
	@Override
	public Set<AnalysisReport> getAttachedReports(String containerId, String userId)
			throws GRDatabaseException {
		Set<AnalysisReport> reports = new HashSet<AnalysisReport>();

		try {
			boolean hasAccess = hasAccess(containerId, userId);

			if (!hasAccess) {
				throw new GRDatabaseException("Cannot fetch reports because the given user " +
				"does not have access to the passed analysis");
			}

			reports.addAll(getAllAttachedReports(containerId));
		}
		catch (GRDatabaseException e) {
			LOGGER.error("Exception while trying to getAllAttachedReports", e);
			throw e;
		}
		catch (GREntityNotFoundException e) {
			LOGGER.error("Exception while trying to getAllAttachedReports", e);
			throw new GRDatabaseException(e);
		}

		return reports;
	}

	/**
	 * Counts the reports attached to the organization's containers. startDate filters on createdOn
	 * strictly after it, and endDate on analysisCompletedDate strictly before it; a null bound is
	 * left out. Each container's reports are fetched with the container's creator as the acting
	 * user, so access is checked for the creator, and a denial aborts the whole count with
	 * GRDatabaseException.
	 */
	@Override
	public Integer getAnalysisReportCount(final String organizationId,
			final Date startDate, final Date endDate) throws GRDatabaseException {

		EntityUtils.validateMultiple(organizationId);
		List<Criterion> criteria = new ArrayList<Criterion>();
		if (startDate != null) {
			criteria.add(Restrictions.gt("createdOn", startDate));
		}

		if (endDate != null) {
			criteria.add(Restrictions.lt("analysisCompletedDate", endDate));
		}

		int count = 0;
		try {
			// Sized array for toArray; with no bounds, the access-control call receives an empty
			// criteria array.
			Criterion[] criteriaArr = new Criterion[criteria.size()];
			List<Container> containers = accessControl.getEntitiesForUserGroup(
					organizationId, Container.class, criteria.toArray(criteriaArr));

			List<AnalysisReport> reports = new ArrayList<AnalysisReport>();
			for (Container container : containers) {
				reports.addAll(getAttachedReports(container.getId(), container.getCreatedBy()));
			}

			count = reports.size();
		}
		catch (GRDatabaseException e) {
			LOGGER.error("Exception while trying to getAnalysisReportCount", e);
			throw e;
		}
		catch (GREntityNotFoundException e) {
			LOGGER.error("Exception while trying to getAnalysisReportCount", e);
			throw new GRDatabaseException(e);
		}

		return count;
	}

	/**
	 * Scans the container's links for the given analysis and returns the specimen ids it covers;
	 * links with a null key are skipped, and no match gives an empty list.
	 */
	@Override
	public List<String> getAnalyzedSpecimens(String analysisId, String containerId)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(analysisId, "Analysis Id is null");
		Validate.notNull(containerId, "Container Id is null");
		Container container = getContainerById(containerId);
		Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
		List<String> mappedAnalysisSpecimens = new ArrayList<String>();
		if (null != analysisSpecimens) {
			for (AnalysisSpecimen mappedAnalyssisSpecimen : analysisSpecimens) {
				AnalysisSpecimenPK analysisSpecimenPK = mappedAnalyssisSpecimen.getAnalysisSpecimenId();
				if (null != analysisSpecimenPK) {
					Analysis mappedAnalysis = analysisSpecimenPK.getAnalysis();
					if (analysisId.equals(mappedAnalysis.getId())) {
						String specimen = analysisSpecimenPK.getSpecimenId();
						mappedAnalysisSpecimens.add(specimen);
					}
				}
			}
		}
		return mappedAnalysisSpecimens;
	}

	/**
	 * HQL join from the container through its links to the analysis; DISTINCT keeps one row per
	 * container when the analysis covers several specimens in it.
	 */
	@Override
	public List<Container> getContainerUsingAnalysisId(String analysisId)
			throws HibernateException, GRDatabaseException {
		EntityUtils.validateMultiple(analysisId);
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("SELECT DISTINCT c FROM Container c, AnalysisSpecimen asp, Analysis ana ");
		queryBuilder.append("WHERE c.id = asp.container.id AND asp.analysisSpecimenId.analysis.id = ana.id ");
		queryBuilder.append("AND ana.id=:analysisId");
		String queryString = queryBuilder.toString();
		String params[] = { "analysisId" };
		Object values[] = { analysisId };
		List<Container> containers = findByNamedParam(queryString, params, values);
		return containers;
	}

	/**
	 * Looks up a container visible to the user by name and app version, excluding DELETED ones; a
	 * null result becomes GREntityNotFoundException. Not-found and database exceptions pass
	 * through unchanged, and any other exception is wrapped in GRDatabaseException.
	 */
	@Override
	public Container getContainerByName(String name, String userId, Version appVersion, boolean isFactoryProvided)
	throws GRDatabaseException, GREntityNotFoundException {
		Container container = null;
		try {
			container = accessControl.getEntityByName(userId, "name", name,
					Container.class, appVersion, isFactoryProvided, new String[]{GenericPublishStatus.DELETED.getValue()});
			if (container == null) {
				throw new GREntityNotFoundException(Container.class.getSimpleName(), name);
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			if (e instanceof GREntityNotFoundException) {
				throw (GREntityNotFoundException) e;
			}
			if (e instanceof GRDatabaseException) {
				throw (GRDatabaseException) e;
			}
			throw new GRDatabaseException(e);
		}

		return container;
	}

	/**
	 * Row count of the links that mention the specimen, so a container that links the specimen
	 * through two analyses counts twice. The criteria list runs twice, once for the emptiness
	 * check and once to read the count.
	 */
	@Override
	public Integer getAnalysisContainerCount(String specimenId) {
		Criteria criteria = getCurrentSession().createCriteria(AnalysisSpecimen.class);
		criteria.add(Restrictions.eq("analysisSpecimenId.specimenId", specimenId));
		criteria.setProjection(Projections.rowCount());

		if (criteria.list().isEmpty()) {
			return new Integer(0);
		}
		
		return ((Long) criteria.list().get(0)).intValue();
	}

	/**
	 * Deprecated sum of the single-specimen sizes. Each specimen is walked with its own fresh set,
	 * so files shared by overlapping sample graphs are added once per starting specimen.
	 */
	@Override
	@Deprecated
	public double getAnalysisDirSize(String[] specimenIds)
			throws HibernateException, GRDatabaseException {
		Validate.notNull(specimenIds, "SpecimenId is null");
		double size = 0;
		for(int i =0 ; i< specimenIds.length;i++){
			String specimenId = specimenIds[i];
			size +=  getAnalysisDirSize(specimenId);
		}
			
		return size;
	}

	/**
	 * Shares one fileNames set across all specimens, so a readset file already counted for an
	 * earlier specimen is skipped; two specimens sharing /data/a.bam add its size once. Analysis
	 * directories are not tracked in the set and are added per specimen.
	 */
	@Override
	public ArchiveCapacity getAnalysisDirSize(String[] specimenIds, Set<String> fileNames)
			throws HibernateException, GRDatabaseException {
		
		Validate.notNull(specimenIds, "SpecimenId is null");
		Validate.notNull(fileNames, "fileNames is null");
		double size = 0;
		Set<String> fileNamesColl = new HashSet<String>();
		for (int i = 0; i < specimenIds.length; i++) {
			String specimenId = specimenIds[i];
			
			ArchiveCapacity archiveCapacity = getAnalysisDirSize(specimenId, fileNames);
			size += archiveCapacity.getArchiveSize();
			fileNamesColl.addAll(archiveCapacity.getFileNames());
		}
		
		ArchiveCapacity archiveCapacity = new ArchiveCapacity(size, fileNamesColl);
		return archiveCapacity;
	}
	
	/**
	 * Deprecated total size of everything tied to a specimen: the specimen graph from
	 * getRecursiveSpecimensIdsForArchival, the analysis directories that a named query finds over
	 * that graph, and the readset files of those specimens. Only paths that exist on disk are
	 * counted. The id set holds at least the starting id, so neither IN list is empty.
	 */
	@Override
	@Deprecated
	public double getAnalysisDirSize(String specimeneId) throws GRDatabaseException {
		
		Validate.notNull(specimeneId, "SpecimenId is null");
		
		Set<String> containerNameSets = new HashSet<String>();
		Set<String> sampleIdsSet = getRecursiveSpecimensIdsForArchival(specimeneId,containerNameSets);
		String queryString = "findRecursiveContainerNameForArchival";
		Query query = getCurrentSession().getNamedQuery(queryString);
		query.setParameterList("specimenIdsInString", sampleIdsSet);
		List<AnalysisSpecimen> analysisSpecimens = query.list();
		double size = 0;
		if (analysisSpecimens!=null && !analysisSpecimens.isEmpty()){
			for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
				Analysis analysis = analysisSpecimen.getAnalysisSpecimenId().getAnalysis();
				String filePath = getFilePath(analysis);
				if(null!=filePath){
					File dir = new File(filePath);
					if (dir.exists())
						size += EntityUtils.getDirSize(dir);
				}
			}
		}
		
		Criteria criteria = getCurrentSession().createCriteria(SpecimenReadset.class);
		criteria.add(Restrictions.in("specimen.id", sampleIdsSet));
		List<SpecimenReadset> readsets = criteria.list();
		if(readsets != null && !readsets.isEmpty()) {
			for(SpecimenReadset specimenReadset : readsets) {
				String filePath = specimenReadset.getFilePath();
				if(filePath != null) {
					File file = new File(filePath);
					if(file.exists()) {
						size += EntityUtils.getDirSize(file);
					}
				}
			}
		}
		
		return size;
	}
	
	
	/**
	 * Same walk as the deprecated variant, but it records each readset path in fileNames and skips
	 * paths already there; the caller's set is updated in place and returned inside the
	 * ArchiveCapacity.
	 */
	@Override
	public ArchiveCapacity getAnalysisDirSize(String specimeneId, Set<String> fileNames) throws GRDatabaseException {
		
		Validate.notNull(specimeneId, "SpecimenId is null");
		Validate.notNull(fileNames, "fileNames is null");
		
		Set<String> containerNameSets = new HashSet<String>();
		Set<String> sampleIdsSet = getRecursiveSpecimensIdsForArchival(specimeneId,containerNameSets);
		String queryString = "findRecursiveContainerNameForArchival";
		Query query = getCurrentSession().getNamedQuery(queryString);
		query.setParameterList("specimenIdsInString", sampleIdsSet);
		List<AnalysisSpecimen> analysisSpecimens = query.list();
		double size = 0;
		if (analysisSpecimens!=null && !analysisSpecimens.isEmpty()){
			for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
				Analysis analysis = analysisSpecimen.getAnalysisSpecimenId().getAnalysis();
				String filePath = getFilePath(analysis);
				if(null!=filePath){
					File dir = new File(filePath);
					if (dir.exists())
						size += EntityUtils.getDirSize(dir);
				}
			}
		}
		
		Criteria criteria = getCurrentSession().createCriteria(SpecimenReadset.class);
		criteria.add(Restrictions.in("specimen.id", sampleIdsSet));
		List<SpecimenReadset> readsets = criteria.list();
		if(readsets != null && !readsets.isEmpty()) {
			for(SpecimenReadset specimenReadset : readsets) {
				String filePath = specimenReadset.getFilePath();
				if(filePath != null && !fileNames.contains(filePath)) {
					fileNames.add(filePath);
					File file = new File(filePath);
					if(file.exists()) {
						size += EntityUtils.getDirSize(file);
					}
				}
			}
		}
		
		ArchiveCapacity archiveCapacity = new ArchiveCapacity(size, fileNames);
		return archiveCapacity;
	}
	
	/**
	 * Derives the analysis root directory by cutting the stored path at the last occurrence of the
	 * analysis name and appending the name again; /p/org/u/A1_<millis>/outputs with name A1 gives
	 * /p/org/u/A1. When the name does not occur in the path, the name is appended directly, so
	 * /p/out with A1 gives /p/outA1.
	 */
	private String getFilePath(Analysis analysis) {
		String filePath = null != analysis.getFilePath() ? analysis.getFilePath()
				: null;
		if (null != filePath && filePath.contains(analysis.getName()))
			filePath = filePath.substring(0, filePath.lastIndexOf(analysis.getName()));
		return filePath+analysis.getName();
	}
	
	/**
	 * Collects every specimen id reachable from specimenId through containers: for each container
	 * found via SpecimenRelation, the specimens of all its links are visited recursively. The id
	 * is added before its containers are read, which stops revisits. RUNNING containers are not
	 * crossed: with S1 in completed C1 together with S2, and S2 in running C2 together with S3,
	 * the result is {S1, S2}.
	 */
	@Override
	public Set<String> getRecursiveSpecimensIdsForArchival(
			String specimenId, Set<String> sets) throws HibernateException,
			GRDatabaseException {
		
		Validate.notNull(specimenId, "SpecimenId is null");
		Validate.notNull(sets, "Set is null");

		sets.add(specimenId);
		Set<Container> containers = getContainerUsingSpecimenId(specimenId);
		if (containers != null && !containers.isEmpty()) {
			for (Container container : containers) {
			if (!container.getStatus().equalsIgnoreCase(ContainerStatus.RUNNING.getValue())) {
				Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
				if (analysisSpecimens != null && !analysisSpecimens.isEmpty()) {
					for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
						String sampleId = analysisSpecimen.getAnalysisSpecimenId().getSpecimenId();
						if (!sets.contains(sampleId)) {
							getRecursiveSpecimensIdsForArchival(sampleId, sets);
						}				
					}
				}
			}
		}
	}
	
	
		return sets;
	}
	
	/**
	 * Walks each starting id into the same set, so ids already found from an earlier start are not
	 * recursed into again; the passed set is filled in place and returned.
	 */
	@Override
	public Set<String> getRecursiveSpecimensIdsForArchival(String[] specimenIds,
			Set<String> sets) throws HibernateException, GRDatabaseException {
		Validate.notNull(specimenIds, "SpecimenId is null");
		Validate.notEmpty(specimenIds, "SpecimenId is null");
		Validate.notNull(sets, "Set is null");

		
		for(int i = 0 ; i< specimenIds.length;i++){
			String specimenId = specimenIds[i];
			sets.addAll(getRecursiveSpecimensIdsForArchival(specimenId, sets));
		}
		return sets;
	}
	
	/**
	 * Returns the ids of specimens linked to containers whose status is in the given array,
	 * excluding CNV baseline containers, and then keeps only specimens whose status is not
	 * DELETED. folderIds is a space-separated list: "f1 f2" limits the search to those two
	 * folders, and null or empty means all folders. An empty first result skips the second query
	 * and yields an empty set.
	 */
	@Override
	public Set<String> getSpecimensIdsForContainerStatus(String folderIds,
			String[] status) throws HibernateException, GRDatabaseException {
		Criteria criteria = getCurrentSession().createCriteria(AnalysisSpecimen.class);
		criteria = criteria.createAlias("container", "containerObj");
		criteria.add(Restrictions.in("containerObj.status", status));
		criteria.add(Restrictions.ne("containerObj.analysisType", ContainerAnalysisType.CNV_BASELINE.getValue()));
		String[] folderIdArr = null;
		if(folderIds != null && !folderIds.isEmpty()){
			folderIdArr = folderIds.split(" ");
			criteria.add(Restrictions.in("containerObj.folderId", folderIdArr ));
		}
		
		ProjectionList proList = Projections.projectionList();
		proList.add(Projections.property("analysisSpecimenId.specimenId"));
		criteria.setProjection(proList);
		List<String> list1 = criteria.list();
		if (null != list1 && !list1.isEmpty()) {
			criteria = getCurrentSession().createCriteria(Specimen.class);
			criteria.add(Restrictions.ne("status", SampleStatus.DELETED.toString()));
			criteria.add(Restrictions.in("id", list1));
			proList = Projections.projectionList();
			proList.add(Projections.property("id"));
			criteria.setProjection(proList);
			list1 = criteria.list();
		}
		return new HashSet<String>(list1);
	}
	
	/**
	 * Ids of the organization's containers whose stage is REPORT_PUBLISHED.
	 */
	@Override
	public Set<String> getPublishedContainers(String organizationId)
			throws HibernateException, GRDatabaseException {
		Set<String> sets = new HashSet<String>();
		String queryString = "from Container where stage=:stage and organizationId = :orgId";
		List<Container> containers = findByNamedParam(queryString, new String[]{"stage" , "orgId"},
				new String[]{ContainerStage.REPORT_PUBLISHED.getValue(), organizationId});
		if(containers != null && !containers.isEmpty()){
			for (Container container : containers){
				sets.add(container.getId());
			}
		}
		return sets;
	}

	/**
	 * Counts the containers of the acting user's organization that have the given status and an
	 * archived status of NONE or RESTORED. periodType, compared case-insensitively, adds a
	 * createdOn window for today, this week, this month or this year; any other value adds no time
	 * filter.
	 */
	@Override
	public int getContainerCount(String status,String userId, String periodType)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(status, "status is null");
		Validate.notNull(userId,"userId is null");
		Validate.notNull(periodType,	"periodType is null");
		User user = userDAO.getUserById(userId);
		String orgId = user.getOrganizationId();
		Criteria criteria = getCurrentSession().createCriteria(Container.class);
		criteria.add(Restrictions.eq("organizationId", orgId));
		criteria.add(Restrictions.eq("status", status));
		Criterion noneStatus = Restrictions.eq("archivedStatus", Constants.SampleStatus.NONE.toString());
		Criterion restoredStatus = Restrictions.eq("archivedStatus", Constants.SampleStatus.RESTORED.toString());
		criteria.add(Restrictions.or(noneStatus, restoredStatus));	
		criteria.setProjection(Projections.rowCount());
		if (periodType.equalsIgnoreCase(PeriodType.DAILY.getValue())) {
			criteria.add(Restrictions.between("createdOn",
					EntityUtils.getTodaysStartTime(),
					EntityUtils.getTodaysEndTime()));
		} else if (periodType.equalsIgnoreCase(PeriodType.WEEKLY.getValue())) {
			criteria.add(Restrictions.between("createdOn",
					EntityUtils.getFirstDayOfWeek(),
					EntityUtils.getLastDayOfWeek()));
		} else if (periodType.equalsIgnoreCase(PeriodType.MONTHLY
				.getValue())) {
			criteria.add(Restrictions.between("createdOn",
					EntityUtils.getFirstDayOfMonth(),
					EntityUtils.getLastDayOfMonth()));
		} else if (periodType.equalsIgnoreCase(PeriodType.YEARLY.getValue())) {
			criteria.add(Restrictions.between("createdOn",
					EntityUtils.getFirstDayOfYear(),
					EntityUtils.getLastDayOfYear()));
		}	
		@SuppressWarnings("rawtypes")
		List counts = criteria.list();
		// A row-count projection yields one row, read here as a Number.
		int count = ((Number) counts.get(0)).intValue();		
		return count;
	}

	
	
	
	/**
	 * Function to check sample is archived or not.
	 * 
	 * @param specimenId the specimen id
	 * @throws GRDatabaseException , GREntityNotFoundException
	 */
	private boolean isSampleArchived(String specimenId)
			throws GRDatabaseException, GREntityNotFoundException {
		// A specimen counts as archived unless its status is NONE or RESTORED, compared
		// case-insensitively.
		Validate.notNull(specimenId, "Specimen Id of Days is null");
		boolean isSampleArchived = true;
		Specimen specimen = specimenDAO.getById(Specimen.class, specimenId);
		if (specimen.getStatus().equalsIgnoreCase(SampleStatus.NONE.toString())||
			specimen.getStatus().equalsIgnoreCase(SampleStatus.RESTORED.toString())) {
			isSampleArchived = false;
		}
		return isSampleArchived;
	}
	
	/**
	 * Releases each container checked out by the user whose report has not been published,
	 * optionally only within the given collaboration organizations, and resets each to the review
	 * stage.
	 */
	@Override
	public void resetContainerToCheckedinState(String userId,
			String... collabrationIds) throws GRDatabaseException {
		Validate.notNull(userId, "userId is null");
		Criteria criteria = getCurrentSession().createCriteria(Container.class);
		if(collabrationIds != null && collabrationIds.length > 0) {
			criteria.add(Restrictions.in("organizationId", collabrationIds));
		}
		criteria.add(Restrictions.eq("checkedOutBy", userId));
		criteria.add(Restrictions.isNull("reportPublishedDate"));
		List<Container> containers = criteria.list();
		if(containers != null && !containers.isEmpty()) {
			for(Container container : containers) {
				saveOrUpdate(resetContainerToCheckedinState(container));
			}
		}
	}

	/**
	 * Clears the check-out, the role assignments, the saved and sent dates, the second opinion and
	 * the pushback, and moves the stage back to REVIEW_VARIANTS. checkedOut becomes null, which
	 * the check-out and check-in methods read as not checked out.
	 */
	private Container resetContainerToCheckedinState(Container container) {
		container.setCheckedOut(null);
		container.setStage(ContainerStage.REVIEW_VARIANTS.getValue());
		container.setAnalyzeRoleUser(null);
		container.setPrimaryReportRoleUser(null);
		container.setSecondaryReportRoleUser(null);
		container.setReportSavedDate(null);
		container.setReportPublishedDate(null);
		container.setCheckedOutBy(null);
		container.setResultSavedDate(null);
		container.setAnalysisSentDate(null);
		container.setSecondOpinion(null);
		container.setPushback(null);
		return container;
	}
	/**
	 * Function to list all specimens recursively for move to collab along
	 * with it's self giving SpecimenIds, and return the list contain
	 * specimenIds after processing.
	 * 
	 * @param specimeneId
	 * @throws HibernateException , GRDatabaseException ,CollaborationException
	 */
	@Override
	public Set<String> getRecursiveSpecimensIdsMoveToCollab(String specimeneId,
			Set<String> sets) throws HibernateException, GRDatabaseException,
			CollaborationException {

		// Unlike the archival walk, every container reached must be COMPLETED or FAILED; any other
		// status aborts with CollaborationException and leaves the ids gathered so far in the
		// caller's set.
		Validate.notNull(specimeneId, "SpecimenId is null");
		Validate.notNull(sets, "Set is null");

		sets.add(specimeneId);
		Set<Container> containers = getContainerUsingSpecimenId(specimeneId);
		if (containers != null && !containers.isEmpty()) {
			for (Container container : containers) {
				if (container.getStatus().equalsIgnoreCase(ContainerStatus.COMPLETED.getValue()) ||
						container.getStatus().equalsIgnoreCase(ContainerStatus.FAILED.getValue())) {
					Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
					if (analysisSpecimens != null && !analysisSpecimens.isEmpty()) {
						for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
							String sampleId = analysisSpecimen.getAnalysisSpecimenId().getSpecimenId();
							if (!sets.contains(sampleId)) {
								getRecursiveSpecimensIdsMoveToCollab(sampleId, sets);
							}
						}
					}
				} else {
					throw new CollaborationException(String.format("Container is in "
							+ container.getStatus() + " on one of the related sample."));
				}
			}
		}
		return sets;
	}

	@Override
	public Set<String> getRecursiveSpecimensIdsMoveToCollab(String[] specimeneIds,
			Set<String> sets) throws HibernateException, GRDatabaseException,
			CollaborationException {
		Validate.notNull(specimeneIds, "SpecimenIds is null");
		Validate.notEmpty(specimeneIds);
		Validate.notNull(sets, "Set is null");

		// Each id is walked into the shared set; one blocked container stops the whole batch.
		for (int i = 0; i < specimeneIds.length; i++) {
			String specimenId = specimeneIds[i];
			sets.addAll(getRecursiveSpecimensIdsMoveToCollab(specimenId, sets));
		}
		return sets;
	}

	/**
	 * Function to get Containers for given specimenIds.
	 * 
	 * @param specimeneIds
	 * @throws GRDatabaseException
	 */
	@SuppressWarnings("unchecked")
	public List<Container> getContainersForGivenSamples(
			Set<String> specimeneIds) throws GRDatabaseException {

		// Distinct containers with a link to any of the ids; an empty set is rejected before the
		// IN query.
		Validate.notNull(specimeneIds);
		Validate.notEmpty(specimeneIds);

		Query query = getCurrentSession()
				.createQuery(  "SELECT DISTINCT c FROM Container c, AnalysisSpecimen asp "
						+"WHERE c.id = asp.container.id AND asp.analysisSpecimenId.specimenId IN (:specimenIds)");
		query.setParameterList("specimenIds", specimeneIds);
		return query.list();
	}

	/**
	 * Function to get specimen and container names combined with user name who
	 * created.
	 * 
	 * @param specimeneId
	 * @throws HibernateException,GRDatabaseException,CollaborationException
	 */
	@Override
	public List<Map<String, String>> getRecursiveSpecimensDetailsForMoveToCollab(
			String specimeneId) throws HibernateException, GRDatabaseException, GREntityNotFoundException, CollaborationException {

		// Alternates two closures until they agree: the readset-based walk from specimenDAO and
		// the container-based walk in this class, each seeded with the other's latest result. The
		// loop ends once both sets are non-empty, have the same size and every id of the readset
		// walk is in the container-walk set, which makes the two sets equal. A blocked container
		// raises CollaborationException from the container walk.
		Set<String> specimenSet = new LinkedHashSet<String>();
		Set<String> containerSpecimenSet = new LinkedHashSet<String>();
		List<Map<String, String>> details = new ArrayList<Map<String, String>>();
		
		String[] specimenIds = { specimeneId };
		boolean stopIteration = false;
		while(!stopIteration) {
			specimenSet = specimenDAO.getRecursiveSpecimensIdsWRTReadsetCollabMove(specimenIds, specimenSet);
			specimenIds = specimenSet.toArray(new String[0]);
			containerSpecimenSet = getRecursiveSpecimensIdsMoveToCollab(specimenIds, containerSpecimenSet);
			specimenIds = containerSpecimenSet.toArray(new String[0]);
			if (!specimenSet.isEmpty() && !containerSpecimenSet.isEmpty()) {
				if (specimenSet.size() == containerSpecimenSet.size()) {
					for(String id : specimenSet) {
						if (containerSpecimenSet.contains(id)) {
							stopIteration = true;
						} else {
							stopIteration = false;
							break;
						}
					}
				}
			}
		}
		// The result list holds two maps in this order, specimens then containers, each mapping an
		// id to name:creator full name, e.g. S1 to Sample1:<creator full name>.
		Set<String> sets = new LinkedHashSet<String>(specimenSet);

		if (sets != null && !sets.isEmpty()) {
			Map<String, String> specimenDetails = new LinkedHashMap<String, String>();
			Map<String, String> containerDetails = new LinkedHashMap<String, String>();
			List<Specimen> specimens = specimenDAO.getSpecimens(sets);
			if (specimens != null && !specimens.isEmpty()) {
				for (Specimen sp : specimens) {
					specimenDetails.put(sp.getId(), sp.getName() + ":" + sp.getCreatedByUserFullName());
				}
			}
			details.add(specimenDetails);

			List<Container> containers = getContainersForGivenSamples(sets);
			if (containers != null && !containers.isEmpty()) {
				for (Container container : containers) {
					containerDetails.put(container.getId(), container.getName() + ":" + container.getCreatedByUserFullName());
				}
			}
			details.add(containerDetails);		
		}

		return details;
	}

	/**
	 * Function to get Containers.
	 * 
	 * @param containerIds
	 * @throws GRDatabaseException
	 */
	@Override
	public Set<Container> getContainers(Set<String> containerIds) throws GRDatabaseException {
		// Rejects null or empty input; the IN query result keeps query order, and any exception is
		// wrapped in GRDatabaseException.
		Validate.notNull(containerIds);
		Validate.notEmpty(containerIds);
		Set<Container> containers = null;
		try {
			Criteria crit = getCurrentSession().createCriteria(Container.class);
			crit.add(Restrictions.in("id", containerIds));
			containers = new LinkedHashSet<Container>(crit.list());
			return containers;
		} catch(Exception e) {
			throw new GRDatabaseException(e);
		}
	}

	/**
	 * Function to move the containers to collab according to the containerIds.
	 * 
	 * @param containerIds,collabSpaceId,outputFolderCollabPath
	 * @throws GRDatabaseException
	 */
	@Override
	public void moveContainersToCollabSpace(Set<String> containerIds,
			String collabSpaceId, String outputFolderCollabPath) throws GRDatabaseException, GREntityNotFoundException {
		// For each container, the current organization is read before organizationId is
		// overwritten, because its name marks the part of each analysis path to keep. The
		// container then gets the space's folder and organization, is reset if its report is
		// unpublished, has its analyses moved, and gets a millisecond suffix on its name, so C1
		// becomes C1_<millis>. ownedOrganizationId is not changed here.
		Validate.notNull(containerIds);
		Validate.notNull(collabSpaceId);
		Validate.notEmpty(containerIds);

		UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId);
		UserGroup organization = null;
		Set<Container> containers = getContainers(containerIds);
		if (containers != null && !containers.isEmpty()) {
			for (Container container : containers) {
				try {
					organization = userGroupDAO.getGroupById(container.getOrganizationId());
				} catch (GREntityNotFoundException e) {
					log.error(e, e);
					throw e;
				}
				container.setFolderId(collabSpace.getDefaultFolder().getId());
				container.setOrganizationId(collabSpaceId);
				if (container.getReportPublishedDate() == null) {
					container = resetContainerToCheckedinState(container);
				}
				moveAnalysisInCollab(container, collabSpace, organization.getGroupName().replaceAll(" ", "_"), outputFolderCollabPath);
				container.setName(container.getName() + "_" + new Date().getTime());
				saveOrUpdate(container);
			}
		}
	}

	/**
	 * Function to move the analysis also to move to collab according to the container.
	 * 
	 * @param container,collabSpace,orgName,outputFolderCollabPath
	 * @throws GRDatabaseException
	 */
	private void moveAnalysisInCollab(Container container,
			UserGroup collabSpace, String orgName, String outputFolderCollabPath) throws GRDatabaseException {
         
		// Moves each linked analysis that is not already in the space. The new path is
		// outputFolderCollabPath plus everything after the first occurrence of orgName and one
		// separator: /data/projects/Lab_One/user1/A1/outputs with orgName Lab_One and
		// collaboration path /data/collab/X gives /data/collab/X/user1/A1/outputs. An analysis
		// shared by several links is moved once, because later passes already see the space's id.
		Set<AnalysisSpecimen> asps = container.getAnalysisSpecimens();
		if (asps != null && !asps.isEmpty()) {
			for (AnalysisSpecimen asp : asps) {
				Analysis ana = asp.getAnalysisSpecimenId().getAnalysis();
				if (!ana.getOrganizationId().equals(collabSpace.getId())) {
					ana.setFolderId(collabSpace.getDefaultFolder().getId());
					ana.setOrganizationId(collabSpace.getId());
					if (outputFolderCollabPath != null) {
						String oldPath = ana.getFilePath();
						String newOPPath = outputFolderCollabPath + File.separator + oldPath.substring(oldPath.indexOf(orgName) + orgName.length() + 1, oldPath.length());
						ana.setFilePath(newOPPath);
					}
					try {
						// The variome's applied filters are cleared when the analysis moves; a
						// failure here is logged and the move continues.
						Variome variome = Variome.getVariome(asp.getAnalysisSpecimenId().getSpecimenId(), ana.getId());
						if (null != variome)
							variome.setAppliedFilters(null);
					} catch(Exception e) {
						log.error("Failed to dissolve filter association of analysis contaner with exception ", e);
					}
					saveOrUpdate(ana);
					
				}
			}
		}
	}

	/**
	 * Function to get variomes to give folderIds.
	 * 
	 * @param folderIds
	 * @throws Exception
	 */
	@Override
	public List<Variome> getVariomes(Set<String> folderIds) throws Exception { 
		// Builds one Variome per link of the containers in the given folders, from the specimen id
		// and the analysis id; when nothing matches, the result is null rather than an empty list.
		Validate.notNull(folderIds);
		List<Variome> variomes = null;
		Query query = getCurrentSession().createQuery("SELECT DISTINCT asp FROM AnalysisSpecimen asp, Container c WHERE asp.container.id = c.id AND c.folderId IN (:folderIds)");
		query.setParameterList("folderIds", folderIds);
		List<AnalysisSpecimen> asps = query.list();
		if (asps != null && !asps.isEmpty()) {
			variomes = new ArrayList<Variome>();
			for (AnalysisSpecimen asp : asps) {
				AnalysisSpecimenPK aspk = asp.getAnalysisSpecimenId();
				Variome variome = new Variome(aspk.getSpecimenId(), aspk.getAnalysis().getId());
				variomes.add(variome);
			}
		}
		return variomes;
	}

	/**
	 * Counts containers of the given type whose parentContainerId is containerId; uniqueResult
	 * runs the count query twice, and a null result leaves the count at zero.
	 */
	@Override
	public int getContainerTypeCount(final String type, final String containerId) {
		log.info("Entering getContainerTypeCount");
		Validate.notNull(type, "Container Type is Null.");
		Validate.notNull(containerId, "Container Id is Null.");
		int count =0;
		
		Criteria criteria  = getCurrentSession().createCriteria(Container.class);
		criteria.add(Restrictions.eq("type", type));
		criteria.add(Restrictions.eq("parentContainerId", containerId));
		ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.rowCount());

        criteria.setProjection(projectionList);
        if(criteria.uniqueResult() != null){
        	Object obj = criteria.uniqueResult();
        	if (obj != null) {
				count = ((Long)obj).intValue();
			}
        }       
		log.info("Exiting getContainerTypeCount");
		return count;
	}

	/**
	 * Sets the archived status on each container linked to any of the specimens; the join over
	 * links can return the same container more than once, and it is then updated again with the
	 * same value.
	 */
	@Override
	public void updateContainerArchivedStatus(Set<String> specimenIds,
			String archivedStatus) throws GRDatabaseException {
		Validate.notNull(specimenIds, "SpecimenIds is Null.");
		Validate.notEmpty(specimenIds, "SpecimenIds is Empty.");
		Validate.notNull(archivedStatus, "Archived Status is Null.");
		
		Criteria criteria  = getCurrentSession().createCriteria(Container.class);
		criteria.createAlias("analysisSpecimens", "analysisSpecimenObj");
		criteria.add(Restrictions.in("analysisSpecimenObj.analysisSpecimenId.specimenId", specimenIds));
		List<Container> containers = criteria.list();
		if(containers != null && !containers.isEmpty()) {
			for(Container container : containers) {
				container.setArchivedStatus(archivedStatus);
				saveOrUpdate(container);
			}
		}
	}
	
	/**
	 * Resets the process and module statuses of all analyses of the container.
	 * 
	 * @param containerId
	 * @throws GRDatabaseException
	 */
	@Override
	public void resetContianerModules(String containerId) throws GRDatabaseException, GREntityNotFoundException {
		// Prepares the analyses for a rerun: the process id is cleared, the status becomes
		// STARTED, and each module status returns to not started with zero progress and no times.
		// Only the analyses are passed to saveOrUpdate.
		Validate.notNull(containerId);
		List<Analysis> anaLis = getAllAnalyses(containerId);
		if(anaLis != null && !anaLis.isEmpty()) {
			for(Analysis ana : anaLis) {
				ana.setPid(null);
				ana.setStatus(Constants.AnalysisStatus.STARTED.getValue());
				Set<ModuleStatus> mStatuses = ana.getModuleStatuses();
				if(mStatuses != null && !mStatuses.isEmpty()) {
					for(ModuleStatus mStatus : mStatuses) {
						mStatus.setCpuTimeused(null);
						mStatus.setEndTime(null);
						mStatus.setProgress(0);
						mStatus.setStartTime(null);
						mStatus.setStatus("not started");
					}
				}
				saveOrUpdate(ana);
			}
		}
	}
	
	/**
	 * Attaches a plugin once per pluginId, compared case-insensitively; an existing match returns
	 * without changes. The plugin is saved first, then added to the container's own set, and the
	 * container is saved.
	 */
	@Override
	public void attachPluginToContainer(String containerId, String pluginName, String pluginId,String  selectionType)
			throws GRDatabaseException, GREntityNotFoundException {
		EntityUtils.validateMultiple(containerId, pluginName);
		Container container = getContainerById(containerId);
		Set<ContainerPlugin> containerPluginSet = container.getContainerPlugins();
		for(ContainerPlugin containerPlugin : containerPluginSet){
			if(containerPlugin.getPluginId().equalsIgnoreCase(pluginId)) {
				return;
			}
		}
		Validate.notNull(container, String.format("No analysis specimen mapping found for {containerId:%s}", containerId));
		Set<ContainerPlugin> containerPlugins = container.getContainerPlugins();
		ContainerPlugin containerPlugin = new ContainerPlugin();
		containerPlugin.setContainer(container);
		containerPlugin.setPluginName(pluginName);
		containerPlugin.setPluginId(pluginId);
		containerPlugin.setSelectionType(selectionType);
		saveOrUpdate(containerPlugin);
		containerPlugins.add(containerPlugin);
		container.setContainerPlugins(containerPlugins);
		saveOrUpdate(container);
		LOGGER.info(String.format("Plugin : (%s) is now attached with {containerId:%s}", pluginName, containerId));
	}

	/**
	 * Marks the baseline container DELETED, then has workflowDAO detach it from workflows so they
	 * stop referencing it.
	 */
	@Override
	public void deleteAndDetachCNVBaselineContainer(
			String cnvBaselineContainerId) throws GRDatabaseException,
			GREntityNotFoundException {
		Validate.notNull(cnvBaselineContainerId, "cnvBaselineContainerId is null");
		Container cnvBaselineContainer = getById(Container.class, cnvBaselineContainerId);
		cnvBaselineContainer.setStatus(ContainerStatus.DELETED.getValue());
		saveOrUpdate(cnvBaselineContainer);
		
		workflowDAO.detachedCNVBaselineFromWorkflow(cnvBaselineContainer.getId());
	}

	/**
	 * Returns the analysis of the first link whose specimen is the container's primary specimen,
	 * or null when none matches. When several analyses exist for that specimen, the set's
	 * iteration order decides which one is returned.
	 */
	@Override
	public Analysis getPrimaryAnalysis(String containerId)
			throws GRDatabaseException, GREntityNotFoundException {

		Validate.notNull(containerId,"containerId is null");

		Analysis primaryAnalysis = null;
		Container container = getContainerById(containerId);
		String specimenId = container.getPrimarySpecimen();
		
		Set<AnalysisSpecimen> asps = container.getAnalysisSpecimens();
		if (asps != null && !asps.isEmpty()) {
			for (AnalysisSpecimen asp : asps) {
				AnalysisSpecimenPK aspk = asp.getAnalysisSpecimenId();
				if(aspk != null && aspk.getSpecimenId() != null && aspk.getSpecimenId().equals(specimenId)) {
					primaryAnalysis = aspk.getAnalysis();
					break;
				}
			}
		}
		
		return primaryAnalysis;
	}

	/**
	 * Output path of the primary analysis as stored; the container must have a link for its
	 * primary specimen.
	 */
	@Override
	public String getPrimaryAnalysisOutputDirectory(String containerId)
			throws GRDatabaseException, GREntityNotFoundException {

		Validate.notNull(containerId, "containerId is null");
		Analysis primaryAnalysis = getPrimaryAnalysis(containerId);
		String anaDirectory = primaryAnalysis.getFilePath();
		
		return anaDirectory;
	}

	/**
	 * Collects the distinct analysis ids from the container's links and loads them with one IN
	 * query; a container without links gives an empty set and runs no query.
	 */
	@Override
	public Set<Analysis> getAllAnalysis(Container container) {

		Validate.notNull(container);
		Set<Analysis> analyses = new HashSet<Analysis>();
		LOGGER.info("start getAllAnalysis");
		Criteria criteria = getCurrentSession().createCriteria(Analysis.class);
		Set<AnalysisSpecimen> analysisSpecimens = container.getAnalysisSpecimens();
		if (null != analysisSpecimens && !analysisSpecimens.isEmpty()) {
			Set<String> analysisIds = new HashSet<String>();
			for (AnalysisSpecimen analysisSpecimen : analysisSpecimens) {
				AnalysisSpecimenPK analysisSpecimenPK = analysisSpecimen.getAnalysisSpecimenId();
				if (null != analysisSpecimenPK) {
					 analysisIds.add(analysisSpecimenPK.getAnalysis().getId());
				}
			}
			if (!analysisIds.isEmpty()) {
				criteria.add(Restrictions.in("id", analysisIds));
				analyses.addAll(criteria.list());
			}
		}
		LOGGER.info("start getAllAnalysis");
		return analyses;
	}

	/**
	 * True when any NOT_STARTED or RUNNING container references the entity. columnName is the
	 * association path on Container and columnKey the property on it compared with id, e.g.
	 * workflow and id; both must be mapped names, or the criteria fails.
	 */
	@Override
	public boolean isAnalysisRunningOnEntity(String id, final String columnName,
			final String columnKey) throws HibernateException, GRDatabaseException {
		Validate.notNull(id, "GRWorkFlowId is Null.");
		int count =0;
		
		Criteria criteria  = getCurrentSession().createCriteria(Container.class);
		criteria.createAlias(columnName, "aliasObj");
		Criterion criterion1 = Restrictions.eq("aliasObj."+columnKey,
				id);
		Criterion criterion2 = Restrictions.in("status",
				new Object[] { ContainerStatus.NOT_STARTED.getValue(), ContainerStatus.RUNNING.getValue() });
		criteria.add(Restrictions.and(criterion1, criterion2));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.rowCount());

        criteria.setProjection(projectionList);
        if(criteria.uniqueResult() != null){
        	Object obj = criteria.uniqueResult();
        	if (obj != null) {
				count = ((Long)obj).intValue();
			}
        }
        if(count ==0) {
        	return false;
        } else {
        	return true;
        }
	}
	
	
	/**
	 * Same check for several entity ids in one IN query; an empty list is rejected.
	 */
	@Override
	public boolean isAnalysisRunningOnEntities(List<String> ids, final String columnName,
			final String columnKey) throws HibernateException, GRDatabaseException {
		Validate.notNull(ids, "GRWorkFlowId is Null.");
		Validate.notEmpty(ids,"GRWorkFlowId is Empty.");
		int count =0;
		
		Criteria criteria  = getCurrentSession().createCriteria(Container.class);
		criteria.createAlias(columnName, "aliasObj");
		Criterion criterion1 = Restrictions.in("aliasObj."+columnKey,
				ids);
		Criterion criterion2 = Restrictions.in("status",
				new Object[] { ContainerStatus.NOT_STARTED.getValue(), ContainerStatus.RUNNING.getValue() });
		criteria.add(Restrictions.and(criterion1, criterion2));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.rowCount());

        criteria.setProjection(projectionList);
        if(criteria.uniqueResult() != null){
        	Object obj = criteria.uniqueResult();
        	if (obj != null) {
				count = ((Long)obj).intValue();
			}
        }
        if(count ==0) {
        	return false;
        } else {
        	return true;
        }
	}
	
	/**
	 * True when the organization has any NOT_STARTED or RUNNING container.
	 */
	@Override
	public boolean isAnalysisRunning(String organizationId) throws HibernateException, GRDatabaseException {
		Validate.notNull(organizationId, "organizationId is Null.");
		int count =0;
		
		Criteria criteria  = getCurrentSession().createCriteria(Container.class);
		Criterion criterion1 = Restrictions.eq("organizationId",
				organizationId);
		Criterion criterion2 = Restrictions.in("status",
				new Object[] { ContainerStatus.NOT_STARTED.getValue(), ContainerStatus.RUNNING.getValue() });
		criteria.add(Restrictions.and(criterion1, criterion2));
        ProjectionList projectionList = Projections.projectionList();
        projectionList.add(Projections.rowCount());

        criteria.setProjection(projectionList);
        if(criteria.uniqueResult() != null){
        	Object obj = criteria.uniqueResult();
        	if (obj != null) {
				count = ((Long)obj).intValue();
			}
        }
        if(count ==0) {
        	return false;
        } else {
        	return true;
        }
	}

	/**
	 * Creates or versions a factory CNV baseline owned by a user looked up by a fixed login name
	 * and by the fixed business group. It reuses or creates sampleCount samples, one completed
	 * analysis shared by all of them, and the links between them, then builds the container
	 * through createContainerOfAnalysisSpecimens with CNV informatics. Existing completed
	 * baselines with the same name, type, creator and latest version are marked deleted first and
	 * detached from workflows at the end. The new baseline takes their highest cnvVersion plus one
	 * and their earliest creation date.
	 */
	@Override
	public Container createFactoryShippedCNVBaseLine(String workflowName, String baselineName,
			int sampleCount, String baseLineType, String outputDir, File projectPath, String refFileName)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		
		Validate.notNull(workflowName,"workflowName is null.");
		Validate.notNull(baselineName,"baselineName is null.");
		Validate.notNull(baseLineType,"baseLineType is null.");
		Validate.notNull(outputDir,"outputDir is null.");
		Validate.notNull(projectPath,"projectPath is null.");
		
		LOGGER.info("Inside createFactoryShippedCNVBaseLine for " + baselineName + ", baseLineType = " + baseLineType);
		User suuser = userDAO.getUser("suuser");
		UserGroup ltBizGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
		Version appVersion = latestVersionProvider.getLatestVersion();
		String adjustedBaseLineType = baseLineType;
		CNVBaselineType cnvBaselineType = cnvBaselineTypeDAO.getCNVBaselineTypeByName(adjustedBaseLineType , appVersion);
		CNVInformatics cnvInformatics = new CNVInformatics();
		cnvInformatics.setCnvBaselineType(cnvBaselineType);
		
		// The baseline workflow is looked up by a fixed template name for the latest app version.
		GRWorkflow grWorkflow = workflowDAO.getWorkflowByName("Baseline Creation Template", appVersion, true);
		List<Specimen> specimens = createBaseLineSamples(sampleCount, baseLineType,suuser,ltBizGroup,projectPath);	
		String analysisName = baseLineType+" Ion Default "+UUID.randomUUID().toString();
		Analysis analysis = createBaseLineAnalysis(analysisName, outputDir, suuser,ltBizGroup,grWorkflow);
		List<AnalysisSpecimen> analysisSpecimens = createBaseLineAnaSpecimens(specimens,analysis);
		List<String> relations = getRelations(specimens.size());
		// sampleCount must be at least 1, because the first sample becomes the primary specimen.
		Specimen primarySpecimen = specimens.get(0);
		/* check for existing baselines and mark them as deleted */
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("name", baselineName);
		params.put("status", ContainerStatus.COMPLETED.getValue());
		params.put("analysisType", ContainerAnalysisType.CNV_BASELINE.getValue());
		params.put("createdBy", suuser.getId());
		params.put("appVersion.id", latestVersionProvider.getLatestVersion().getId());
		// The version stays 0 when no old baseline exists; otherwise it becomes the highest old
		// cnvVersion plus one, so old versions 1 and 3 give 4.
		int version = 0;
		List<String> detachableEntityIds = new ArrayList<String>();
		List<Container> oldCNVBaselines = getContainers(params);
		Date createdDate = new Date();
		if (oldCNVBaselines != null && !oldCNVBaselines.isEmpty()) {
			for (Container oldCNVBaseline : oldCNVBaselines) {
				if (version < oldCNVBaseline.getCnvVersion()) {
					version = oldCNVBaseline.getCnvVersion();
				}
				
				/* keep the earliest createdOn date of the existing completed baselines */
				if (createdDate.after(oldCNVBaseline.getCreatedOn())) {
					createdDate = oldCNVBaseline.getCreatedOn();
				}				
				
				// Old baselines are marked DELETED and flushed one by one; their ids are kept so
				// workflows can be detached once the replacement exists.
				oldCNVBaseline.setStatus(GenericPublishStatus.DELETED.getValue());
				oldCNVBaseline.setUpdatedOn(new Date());
				oldCNVBaseline.setUpdatedBy(suuser.getId());
				saveOrUpdate(oldCNVBaseline);
				flush();
				detachableEntityIds.add(oldCNVBaseline.getId());
				LOGGER.info("Marking as deleted " + oldCNVBaseline.getName() + " of version : " + oldCNVBaseline.getCnvVersion());
			}
			version++;
		}
		
		// Passing informatics makes this a CNV baseline. The null plugin set and null description
		// are accepted, and the trailing null leaves the collaboration array null, so the
		// container is saved outside any collaboration space.
		Container container = createContainerOfAnalysisSpecimens(baselineName, grWorkflow, 
				analysisSpecimens, relations, ContainerRelationshipTypes.MULTI.getValue(), 
				primarySpecimen ,null, suuser, cnvInformatics, null);
		
		// An optional reference file is added to the container's copied set of workflow reference
		// files.
		if (refFileName != null && !refFileName.trim().isEmpty()) {
			container.getReferenceFiles().add(referenceFileDAO.getReferenceFileByName(refFileName, suuser.getId(), appVersion));
		}		
		container.setAppVersion(appVersion);
		container.setProgress(100);
		container.setCnvVersion(version);
		container.setCreatedOn(createdDate);
		container.setUpdatedOn(new Date());
		container.setUpdatedBy(suuser.getId());
		
		// Workflows that still point at the replaced baselines are detached only after the new
		// container is created.
		if (!detachableEntityIds.isEmpty()) {
			for (String detachableEntityId : detachableEntityIds) {
				workflowDAO.detachedCNVBaselineFromWorkflow(detachableEntityId);
			}
		}
		return container;
	}

	/**
	 * Returns sampleCount samples named from the baseline type and an index from 0 to n-1. A
	 * non-deleted sample of the same name visible to the fixed user is reused; otherwise a new one
	 * is created. An exception from the lookup is treated as no existing sample.
	 */
	private List<Specimen> createBaseLineSamples(int sampleCount,
			String baseLineType, User suuser, UserGroup ltBizGroup, File projectPath) throws GREntityNotFoundException, GRDatabaseException {
		
		List<Specimen> specimens = new ArrayList<Specimen>();
		for(int i = 0; i < sampleCount ; i++){	
			String sampleName = baseLineType+" Ion Default "+i;
			Specimen specimen =null;
			try{
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("name", sampleName);
				params.put("-status", GenericPublishStatus.DELETED.getValue());
				
				List<Specimen> specimenList = specimenDAO.getSpecimens(params, suuser.getId());
				if(specimenList != null && !specimenList.isEmpty()) {
					specimen = specimenList.get(0);
				}	
				LOGGER.info(String.format("%s specimen already existing, so using that sample for creation of baseline",sampleName));
				}
				catch(Exception e){
					LOGGER.info(String.format("%s specimen not existing, creating new sample for baseline creation",sampleName));
				}
			
			// A new sample gets one readset whose file sits under projectPath/<business group name
			// with underscores>/data, one Gender attribute with the value Male, published status,
			// and ownership by the business group in the fixed user's default folder.
			if (specimen == null) {
				String desc = sampleName+", is used to create Ion Default Baseline for "+baseLineType+" type of baseline, and cannot be used to launch other analysis";
				Set<SpecimenReadset> readsetLI = new HashSet<SpecimenReadset>();
				specimen = new Specimen(new Date(),null,"1",sampleName,desc,readsetLI);
				String fileName = baseLineType+" Ion Default"+i+".bam";
				File downLoadPath = new File(projectPath, ltBizGroup.getGroupName().replaceAll(" ", "_") + File.separator + "data");
				SpecimenReadset readset = new SpecimenReadset(fileName,downLoadPath.getAbsolutePath(),specimen, "Demo");
				readsetLI.add(readset);
				Set<SpecimenAttribute> attributeLI = new HashSet<SpecimenAttribute>();
				AttributeMaster attribute = attributeDAO.getAttributeByNameForOrganization("Gender",ltBizGroup.getId());
				SpecimenAttribute specimenAttribute = new SpecimenAttribute(attribute,specimen,"Male");
				attributeLI.add(specimenAttribute);
				specimen.setAttributeLI(attributeLI);
				specimen.setOrganizationId(ltBizGroup.getId());
				specimen.setCreatedBy(suuser.getId());
				specimen.setCreatedOn(new Date());
				specimen.setUpdatedBy(suuser.getId());
				specimen.setUpdatedOn(new Date());
				specimen.setFolderId(suuser.getDefaultFolder().getId());
				specimen.setSource(Constants.SpecimenSource.IRAPPLICATION.getValue());
				specimen.setBulkUpload(false);
				specimen.setStatus(Constants.GenericPublishStatus.PUBLISHED.getValue());
				specimenDAO.saveOrUpdate(specimen);
			}
			specimens.add(specimen);
		}
		return specimens;
	}
	
	/**
	 * n copies of the NONE relation, one per baseline sample, which satisfies the size check in
	 * createContainerOfAnalysisSpecimens.
	 */
	private List<String> getRelations(int count){
		List<String> relations = new ArrayList<String>();
		for(int i = 0 ; i < count ;i++){
			relations.add(SpecimenRelationshipTypes.NONE.getValue());
		}
		return relations;
	}
	
	/**
	 * Creates one analysis already COMPLETED at 100 percent, pointing at outputPath and owned by
	 * the business group; all baseline samples share it.
	 */
	private Analysis createBaseLineAnalysis(String analysisName,String outputPath,User suuser,UserGroup ltBizGroup, GRWorkflow grWorkflow) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException{
		
	Analysis analysis = new Analysis();
		analysis.setFilePath(outputPath);
		analysis.setCompletedOn(new Date());
		analysis.setCreatedBy(suuser.getId());
		analysis.setFolderId(ltBizGroup.getDefaultFolder().getId());
		analysis.setOrganizationId(ltBizGroup.getId());
		analysis.setOwnedOrganizationId(ltBizGroup.getId());
		analysis.setName(analysisName);
		analysis.setWorkflow(grWorkflow.getId());
		analysis.setOverallProgress(100);
		analysis.setStatus(AnalysisStatus.COMPLETED.getValue());
		analysisDAO.saveAnalysis(analysis, suuser.getId());
		return analysis;
	}

	/**
	 * Builds unsaved link objects keyed by (analysis, specimen id), one per specimen;
	 * createContainerOfAnalysisSpecimens saves them when it attaches them. Null or empty input
	 * gives an empty list.
	 */
	private List<AnalysisSpecimen> createBaseLineAnaSpecimens(List<Specimen> specimens,
			Analysis analysis) {
		List<AnalysisSpecimen> analysisSpecimens = new ArrayList<AnalysisSpecimen>();
		if (specimens != null && !specimens.isEmpty() && analysis != null) {
			for (Specimen sp : specimens) {
				AnalysisSpecimen analysisSpecimen = new AnalysisSpecimen();
				AnalysisSpecimenPK analysisSpecimenPK = new AnalysisSpecimenPK();
				analysisSpecimenPK.setAnalysis(analysis);
				analysisSpecimenPK.setSpecimenId(sp.getId());
				analysisSpecimen.setAnalysisSpecimenId(analysisSpecimenPK);
				analysisSpecimens.add(analysisSpecimen);
			}
		}
		return analysisSpecimens;
	}

	/**
	 * Counts workflows that match the baseline id together with a '-status' entry paired with
	 * DELETED, the same filter shape used for samples in createBaseLineSamples; any match returns
	 * true.
	 */
	@Override
	public boolean isBaselineAssociateWithWorkflow(String baselineId)
			throws GRDatabaseException, GREntityNotFoundException {
		boolean flag = false;
		Validate.notNull(baselineId,"CNVBaseline Id is null");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("-status", GenericPublishStatus.DELETED.getValue());
		params.put("cnvBaseline.id", baselineId);
		int count = getCount(GRWorkflow.class, params);
		return count > 0;
	}

	/**
	 * Swaps the custom filter chain on each container that uses the old one and leaves the
	 * workflow filter chain copy as it is. A null newFilterChain is not rejected and clears the
	 * custom chain, as detachedFilterChainFromContainer does.
	 */
	@Override
	public void replaceFactoryProvidedFilterChain(String oldFilterChainId,
			FilterChain newFilterChain) throws GRDatabaseException {
		
		Validate.notNull(oldFilterChainId,"Filter Chain Id is null");
		List<Container> containers = getContainers(oldFilterChainId);
		if (containers != null && !containers.isEmpty()) {
			for (Container container : containers) {
				container.setCustomFilterChain(newFilterChain);
				saveOrUpdate(container);
			}
		}		
	}
}
