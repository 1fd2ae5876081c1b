/*
 * Maps a sequencing analysis workflow to the IR40_WORKFLOW table, with Hibernate Search indexing
 * and Envers auditing, where related entities are not audited themselves. The mapping annotations
 * sit on the getters, so Hibernate reads and writes through them, and the defaults that
 * getWorkflowVersion and getDeleteEntityTagId supply are what gets stored. Two setters keep
 * derived columns in step: setName refreshes name_search, and setStatus copies the id into the
 * delete tag when the status becomes deleted. The workflow parameters are kept as a JSON string in
 * workflowParam and exposed as a Workflow object through a transient getter and a matching setter.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.util.GsonUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.log4j.Logger;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.Store;

@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_GR_WORKFLOW_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_WORKFLOW")
@Indexed(index = "IR40_WORKFLOW")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(true)
public class GRWorkflow extends BaseEntity implements DeletedEntityMarker, Serializable, Versionable {
	private static final Logger logger = Logger.getLogger(GRWorkflow.class);
	private static final long serialVersionUID = 3747763244827896262L;
	/**
	 * Revision reported by getWorkflowVersion while workflowVersion is null.
	 */
	public static Integer INITIAL_WORKFLOW_REVISION_NUMBER = 0;

	private String id;
	private String description;
	private String status;
	private byte[] workflow;
	private Boolean groupVariantsBySpecimenName;
	private Boolean groupDuplicatesByLibType;
	private Boolean factoryProvided;
	private String libraryType;
	private String applicationType;
	private String instrumentType;
	private ReferenceAssembly referenceAssembly;
	private QCProtocol qcProtocol;
	private ReportTemplate reportTemplate;
	private Boolean template;
	private String name;
	private Boolean processMultipleSamples;
	private Boolean processMultipleReadsets;
	private Integer sampleCount;
	private String rootWorkflowId;
	private GRWorkflowApplicationType workflowApplicationType;
	private GRWorkflowSampleRelation workflowSampleRelation;
	private Set<String> plugins;
	private FilterChain filterChain;
	private Set<ReferenceFile> referenceFiles;
	private String varientDetectionType;

	private Set<WorkflowPrimerSequence> workflowPrimerSeqence;

	private Container cnvBaseline;

	private Integer workflowVersion;

	private String name_search;

	private Version appVersion;

	private String workflowParam;

	/**
	 * Holds the id that setStatus copies in on deletion, or a value set directly;
	 * getDeleteEntityTagId reads it back as "0" while it is null.
	 */
	private String deleteEntityTagId;

	/**
	 * Leaves referenceFiles null, while every other constructor starts it as an empty set; plugins
	 * and workflowPrimerSeqence stay null in all constructors.
	 */
	public GRWorkflow() {
	}

	@Deprecated
	public GRWorkflow(String name, String description, Integer qcProtocolId, String status, Integer reportTemplateId,
			Boolean groupVariantsBySpecimenName, Boolean groupDuplicatesByLibraryType, boolean factoryProvided,
			String version, String libraryType, String applicationType, String instrumentType) {
		super();
		this.name = name;
		this.description = description;
		this.status = status;
		this.groupVariantsBySpecimenName = groupVariantsBySpecimenName;
		this.groupDuplicatesByLibType = groupDuplicatesByLibraryType;
		this.factoryProvided = factoryProvided;
		this.libraryType = libraryType;
		this.applicationType = applicationType;
		this.instrumentType = instrumentType;
		this.referenceFiles = new HashSet<ReferenceFile>();
	}

	@Deprecated
	public GRWorkflow(String name, String description, String status, Boolean groupVariantsBySpecimenName,
			Boolean groupDuplicatesByLibraryType, boolean factoryProvided, String libraryType, String applicationType,
			String instrumentType) {
		super();
		this.name = name;
		this.description = description;
		this.status = status;
		this.groupVariantsBySpecimenName = groupVariantsBySpecimenName;
		this.groupDuplicatesByLibType = groupDuplicatesByLibraryType;
		this.factoryProvided = factoryProvided;
		this.libraryType = libraryType;
		this.applicationType = applicationType;
		this.instrumentType = instrumentType;
		this.referenceFiles = new HashSet<ReferenceFile>();
	}

	/**
	 * Sets createdOn and createdBy, inherited from BaseEntity, directly; description, the type
	 * strings and every association stay null.
	 */
	public GRWorkflow(String name, String status, Boolean groupVariantsBySpecimenName,
			Boolean groupDuplicatesByLibraryType, boolean factoryProvided, Date createdOn, String createdBy) {
		super();
		this.name = name;
		this.status = status;
		this.groupVariantsBySpecimenName = groupVariantsBySpecimenName;
		this.groupDuplicatesByLibType = groupDuplicatesByLibraryType;
		this.factoryProvided = factoryProvided;
		this.createdOn = createdOn;
		this.createdBy = createdBy;
		this.referenceFiles = new HashSet<ReferenceFile>();
	}

	/**
	 * Hibernate's "uuid" generator supplies the id when the entity is saved, and the same value
	 * serves as the Hibernate Search document id.
	 */
	@Id
	@Column(name = "WORKFLOWID", nullable = false, unique = true)
	@DocumentId
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Mapped as a TEXT column, so long descriptions are not cut to a default varchar length.
	 */
	@Column(name = "DESCRIPTION", columnDefinition = "TEXT", unique = false, nullable = true)
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "STATUS", unique = false, nullable = true)
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
		// The comparison ignores case, so "Deleted" and "DELETED" both set the tag. The tag copies
		// id as it is at this moment: on an unsaved instance id is null, so the tag stays null and
		// reads as "0". Setting a non-deleted status later does not clear it.
		if (Constants.GenericPublishStatus.DELETED.getValue().equalsIgnoreCase(status))
			deleteEntityTagId = this.id;
	}

	/**
	 * Raw bytes stored in the WORKFLOW column and left out of Envers revisions, so audit history
	 * does not record changes to this content.
	 */
	@Column(name = "WORKFLOW", unique = false, nullable = true)
	@NotAudited
	public byte[] getWorkflow() {
		return workflow;
	}

	public void setWorkflow(byte[] workflow) {
		this.workflow = workflow;
	}

	/**
	 * Returns the stored Boolean, which can be null, unlike isFactoryProvided.
	 */
	@Column(name = "GROUPVARIANTSBYSPECIMENNAME", unique = false, nullable = true)
	public Boolean isGroupVariantsBySpecimenName() {
		return this.groupVariantsBySpecimenName;
	}

	public void setGroupVariantsBySpecimenName(Boolean groupVariantsBySpecimenName) {
		this.groupVariantsBySpecimenName = groupVariantsBySpecimenName;
	}

	@Column(name = "GROUPDUPLICATESBYLIBRARYTYPE", unique = false, nullable = true)
	public Boolean isGroupDuplicatesByLibType() {
		return this.groupDuplicatesByLibType;
	}

	public void setGroupDuplicatesByLibType(Boolean groupDuplicatesByLibType) {
		this.groupDuplicatesByLibType = groupDuplicatesByLibType;
	}

	/**
	 * Reads the Boolean field as false if it was never set, as after the no-arg constructor.
	 */
	@Column(name = "FACTORYPROVIDED", unique = false, nullable = true)
	public boolean isFactoryProvided() {
		return Boolean.TRUE.equals(this.factoryProvided);
	}

	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	@Column(name = "LIBTYPE", unique = false, nullable = true)
	public String getLibraryType() {
		return libraryType;
	}

	public void setLibraryType(String libraryType) {
		this.libraryType = libraryType;
	}

	@Column(name = "APPLICATIONTYPE", unique = false, nullable = true)
	public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	/**
	 * Lazy association: the assembly is loaded on first access, which needs an open Hibernate
	 * session, as do the other lazy links below.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "REFERENCEASSEMBLYID")
	public ReferenceAssembly getReferenceAssembly() {
		return referenceAssembly;
	}

	public void setReferenceAssembly(ReferenceAssembly referenceAssembly) {
		this.referenceAssembly = referenceAssembly;
	}

	/**
	 * One-to-one through the QCPID column, with no cascade, so the protocol must be saved
	 * separately.
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "QCPID")
	public QCProtocol getQcProtocol() {
		return qcProtocol;
	}

	public void setQcProtocol(QCProtocol qcProtocol) {
		this.qcProtocol = qcProtocol;
	}

	@Column(name = "INSTRUMENTTYPE", unique = false, nullable = true)
	public String getInstrumentType() {
		return instrumentType;
	}

	public void setInstrumentType(String instrumentType) {
		this.instrumentType = instrumentType;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "REPORTTEMPLATEID")
	public ReportTemplate getReportTemplate() {
		return reportTemplate;
	}

	public void setReportTemplate(ReportTemplate reportTemplate) {
		this.reportTemplate = reportTemplate;
	}

	@Override
	public String toString() {
		// Omits the byte content, plugins, reference files and workflowParam, and prints
		// workflowVersion under the label "version".
		return "GRWorkflow [id=" + id + ", name=" + name + ", description=" + description + ", status=" + status
				+ ", groupVariantsBySpecimenName=" + groupVariantsBySpecimenName + ", groupDuplicatesByLibType="
				+ groupDuplicatesByLibType + ", factoryProvided=" + factoryProvided + ", version=" + workflowVersion
				+ ", libraryType=" + libraryType + ", applicationType=" + applicationType + ", referenceAssembly="
				+ referenceAssembly + ", qcProtocol=" + qcProtocol + "]";
	}

	@Override
	public int hashCode() {
		// Folds only id, name and the organizationId inherited from BaseEntity, the same fields
		// equals compares, so equal workflows hash alike. With all three null the result is
		// ((1*31+0)*31+0)*31+0 = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((organizationId == null) ? 0 : organizationId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GRWorkflow other = (GRWorkflow) obj;
		// Null fields match null fields, so two unsaved workflows with null ids are equal when
		// their names and organizations match.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (organizationId == null) {
			if (other.organizationId != null)
				return false;
		} else if (!organizationId.equals(other.organizationId))
			return false;
		return true;
	}

	/**
	 * Returns the stored Boolean, which may be null.
	 */
	@Column(name = "ISTEMPLATE")
	public Boolean isTemplate() {
		return template;
	}

	public void setTemplate(Boolean template) {
		this.template = template;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Derives the indexed search column from the new name through
		// VersionConstant.replaceSpaces, so the two never drift when set through this method.
		name_search = VersionConstant.replaceSpaces(name);
	}

	@Column(name = "PROCESSMULTIPLESAMPLES")
	public Boolean isProcessMultipleSamples() {
		return processMultipleSamples;
	}

	public void setProcessMultipleSamples(Boolean processMultipleSamples) {
		this.processMultipleSamples = processMultipleSamples;
	}

	@Column(name = "PROCESSMULTIPLEREADSETS")
	public Boolean isProcessMultipleReadsets() {
		return processMultipleReadsets;
	}

	public void setProcessMultipleReadsets(Boolean processMultipleReadsets) {
		this.processMultipleReadsets = processMultipleReadsets;
	}

	@Column(name = "SAMPLECOUNT")
	public Integer getSampleCount() {
		return sampleCount;
	}

	public void setSampleCount(Integer sampleCount) {
		this.sampleCount = sampleCount;
	}

	/**
	 * Stored as a plain id string, not a mapped association, so Hibernate neither checks nor loads
	 * the referenced workflow.
	 */
	@Column(name = "ROOTWORKFLOWID")
	public String getRootWorkflowId() {
		return rootWorkflowId;
	}

	public void setRootWorkflowId(String rootWorkflowId) {
		this.rootWorkflowId = rootWorkflowId;
	}

	/**
	 * Cascades only DETACH: detaching this workflow also detaches the application type, while
	 * saves and deletes never reach it.
	 */
	@ManyToOne(fetch = FetchType.LAZY, cascade = { CascadeType.DETACH })
	@JoinColumn(name = "APPLICATIONTYPEID")
	public GRWorkflowApplicationType getWorkflowApplicationType() {
		return workflowApplicationType;
	}

	public void setWorkflowApplicationType(GRWorkflowApplicationType workflowApplicationType) {
		this.workflowApplicationType = workflowApplicationType;
	}

	@ManyToOne(fetch = FetchType.LAZY, cascade = { CascadeType.DETACH })
	@JoinColumn(name = "RELATIONSHIPID")
	public GRWorkflowSampleRelation getWorkflowSampleRelation() {
		return workflowSampleRelation;
	}

	public void setWorkflowSampleRelation(GRWorkflowSampleRelation workflowSampleRelation) {
		this.workflowSampleRelation = workflowSampleRelation;
	}

	/**
	 * Plugin names are stored one row per name in IR40_WORKFLOWPLUGIN and loaded eagerly with the
	 * workflow. Being a Set, duplicate names collapse into one entry. Not audited.
	 */
	@ElementCollection(targetClass = String.class, fetch = FetchType.EAGER)
	@JoinTable(name = "IR40_WORKFLOWPLUGIN", joinColumns = @JoinColumn(name = "WORKFLOWID"))
	@Column(name = "PLUGINNAME")
	@NotAudited
	public Set<String> getPlugins() {
		return plugins;
	}

	public void setPlugins(Set<String> plugins) {
		this.plugins = plugins;
	}

	@ManyToOne(fetch = FetchType.LAZY, cascade = { CascadeType.DETACH })
	@JoinColumn(name = "FILTERCHAINID")
	public FilterChain getFilterChain() {
		return filterChain;
	}

	public void setFilterChain(FilterChain filterChain) {
		this.filterChain = filterChain;
	}

	/**
	 * Many-to-many through IR40_WORKFLOWREFERENCEFILE with no cascade, so the reference files must
	 * already be saved; the link rows are not audited.
	 */
	@ManyToMany(targetEntity = ReferenceFile.class, fetch = FetchType.LAZY)
	@JoinTable(name = "IR40_WORKFLOWREFERENCEFILE", joinColumns = @JoinColumn(name = "WORKFLOWID"), inverseJoinColumns = @JoinColumn(name = "REFERENCEFILEID"))
	@NotAudited
	public Set<ReferenceFile> getReferenceFiles() {
		return referenceFiles;
	}

	public void setReferenceFiles(Set<ReferenceFile> referenceFiles) {
		this.referenceFiles = referenceFiles;
	}

	/**
	 * Indexed under the search field "name" with the ngram analyzer, so partial-name queries
	 * match. Store.NO keeps the value out of the index, so hits must be loaded from the database
	 * to show it.
	 */
	@Field(name = "name", store = Store.NO)
	@Analyzer(definition = "ngram")
	@Column(name = "NAME_SEARCH")
	@NotAudited
	public String getName_search() {
		return name_search;
	}

	/**
	 * Hibernate still calls this when loading rows because access goes through properties; a later
	 * setName overwrites whatever is set here.
	 */
	@Deprecated
	public void setName_search(String name_search) {
		this.name_search = name_search;
	}

	@Column(name = "VARIANTDETECTIONTYPE")
	public String getVarientDetectionType() {
		return varientDetectionType;
	}

	public void setVarientDetectionType(String varientDetectionType) {
		this.varientDetectionType = varientDetectionType;
	}

	/**
	 * Inverse side: WorkflowPrimerSequence.workflow owns the foreign key, so adding to this set
	 * without setting that field stores no link. CascadeType.ALL carries persist, merge and remove
	 * down to the sequences.
	 */
	@OneToMany(fetch = FetchType.LAZY, cascade = { CascadeType.ALL }, mappedBy = "workflow")
	public Set<WorkflowPrimerSequence> getWorkflowPrimerSeqence() {
		return workflowPrimerSeqence;
	}

	public void setWorkflowPrimerSeqence(Set<WorkflowPrimerSequence> workflowPrimerSeqence) {
		this.workflowPrimerSeqence = workflowPrimerSeqence;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CNVBASELINEID")
	public Container getCnvBaseline() {
		return cnvBaseline;
	}

	public void setCnvBaseline(Container cnvBaseline) {
		this.cnvBaseline = cnvBaseline;
	}

	@Column(name = "WORKFLOWVERSION")
	public Integer getWorkflowVersion() {
		// Reports 0 while unset. Because Hibernate reads through this getter, a null version is
		// saved as 0.
		return (workflowVersion == null ? INITIAL_WORKFLOW_REVISION_NUMBER : workflowVersion);
	}

	public void setWorkflowVersion(Integer workflowVersion) {
		this.workflowVersion = workflowVersion;
	}

	/**
	 * Implements Versionable. The application version link is nullable and kept out of audit rows.
	 */
	@Override
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VERSIONID", nullable = true)
	@NotAudited
	public Version getAppVersion() {
		return appVersion;
	}

	@Override
	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}

	@Column(name = "WORKFLOWPARAM")
	@NotAudited
	public String getWorkflowParam() {
		return workflowParam;
	}

	public void setWorkflowParam(String workflowParam) {
		this.workflowParam = workflowParam;
	}

	@Transient
	public Workflow getEntitiesWorkflowObject() {
		Workflow workflowObj = null;
		if (workflowParam != null && !workflowParam.trim().isEmpty()) {
			workflowObj = GsonUtil.getObjectFromJSONString(workflowParam.trim(), Workflow.class);
		} else {
			logger.info(
					"Conversion from JSON string to workflow object not done. workflowParam field found to be null/empty. Returning null");
		}
		return workflowObj;
	}

	public void setEntitiesWorkflowObject(Workflow workflow) {
		// A null argument leaves workflowParam unchanged rather than clearing it; only
		// setWorkflowParam(null) clears it.
		if (workflow != null) {
			workflowParam = GsonUtil.getJSONString(workflow);
		} else {
			logger.info(
					"Conversion from workflow object to JSON string not done. Input workflow object found to be null");
		}
	}

	@Override
	@NotAudited
	@Column(name = "DELETEENTITYTAG")
	public String getDeleteEntityTagId() {
		// Returns "0" while no tag is set. Through property access, rows that were never deleted
		// therefore store "0" rather than null.
		return (deleteEntityTagId == null ? "0" : deleteEntityTagId);
	}

	@Override
	public void setDeleteEntityTagId(String deleteEntityTagId) {

		this.deleteEntityTagId = deleteEntityTagId;
	}
}
