/*
 * A Hibernate/JPA entity for the IR40_CONTAINER table that is also indexed by Hibernate Search and
 * audited by Envers. Related entities are referenced without requiring their own audit history.
 * Because the mapping annotations sit on getters, Hibernate reads and writes every column through
 * these accessors, so their side effects and null defaults apply on load and on flush too. The
 * setters for name, status and stage also keep a *_search copy of the value up to date, and only
 * those copies are exposed to the full-text index. Moving status to the deleted value records the
 * current id as the delete tag. Optimistic locking uses the OPTLOCK column.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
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

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OrderBy;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;
import org.hibernate.search.annotations.Analyzer;
import org.hibernate.search.annotations.DocumentId;
import org.hibernate.search.annotations.Field;
import org.hibernate.search.annotations.Indexed;
import org.hibernate.search.annotations.IndexedEmbedded;
import org.hibernate.search.annotations.Store;

/**
 * DynamicUpdate makes Hibernate issue UPDATE statements that list only the columns that changed,
 * rather than every mapped column.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_GR_CONTAINER_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_CONTAINER")
@Indexed(index = "IR40_CONTAINER")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(value = true)
public class Container extends BaseEntity implements DeletedEntityMarker, Serializable,  Versionable {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the fallback that getCnvVersion returns when no CNV version is stored. It is public,
	 * static and not final, so reassigning it changes that fallback for every Container in the
	 * JVM.
	 */
	public static Integer INITIAL_BASELINE_REVISION_NUMBER = 1;
	
	private String id;

	private String status;
	
	private String stage;

	private GRWorkflow workflow;

	private String relationshipType;

	private String primarySpecimen;

	private Integer progress;
	
	private Set<AnalysisSpecimen> analysisSpecimens;

	private Boolean checkedOut;

	private String checkedOutBy;

	private String analyzeRoleUser;

	private String primaryReportRoleUser;

	private String secondaryReportRoleUser;

	private String overallQCStatus;

	private String instrumentQCStatus;

	private Date reportSavedDate;

	private Date reportPublishedDate;
	
	private Date resultSavedDate;
	
	private Date analysisSentDate;

	private Date analysisCompletedDate;

	private Boolean workflowUnpublished;

	private String secondOpinion;

	private Boolean pushback;

	private String name;

	private Boolean gciPushEnabled;

	private Integer consolidatedCreditSpent;
	
	/**
	 * This is the only collection that starts as an empty LinkedHashSet, so a new Container
	 * returns a non-null set here until setMappedReports replaces it. The other collections stay
	 * null until they are set or loaded.
	 */
	private Set<AnalysisReport> mappedReports = new LinkedHashSet<>();
	
	private Integer creditRuleId;
	
	/**
	 * This holds the optimistic-lock counter from OPTLOCK, which Hibernate manages; it is not the
	 * application version held in appVersion.
	 */
	private Integer version;
	
	/**
	 * Children are linked through their PARENTCONTAINERID column, which is the same column that
	 * parentContainerId maps on each child.
	 */
	private Set<Container> childContainers;
	
	private String parentContainerId;
	
	private String pushbackBy;
	
	private String rejectedBy;
	
    private String type;
    
    private String archivedStatus;
    
    private Date checkedoutOn;
    
    private Boolean requestedForCheckedIn;
    
	private String requestedBy;

    private ReferenceAssembly referenceAssembly;

    private Date requestedCheckedinOn;

    private Boolean demoContainer;

    private Set<ContainerPlugin> containerPlugins;

    private String description;
    
    private CNVInformatics cnvInformatics;
    
    private String analysisType;
        
    private Set<ReferenceFile> referenceFiles;

    private ReportTemplate reportTemplate;

    private String applicationType;

    private String varientDetectionType;

    private String workflowTemplateName;
    
    private GRWorkflowApplicationType workflowApplicationType;
    
    private GRWorkflowSampleRelation workflowSampleRelation;
    
    private Set<WorkflowPrimerSequence> workflowPrimerSeqence;
    
    private FilterChain workflowFilterChain;

    private FilterChain customFilterChain;
    
    /**
     * This refers to another Container row through CNVBASELINEID. No cascade is declared, so the
     * baseline must already be persisted before this container references it.
     */
    private Container cnvBaseline;
    
	/**
	 * The three *_search fields are shadow copies filled by setName, setStatus and setStage. The
	 * full-text index reads these copies rather than the raw values.
	 */
	private String name_search;
	
	private String status_search;
	
	private String stage_search;
	
	private Version appVersion;

	private Integer cnvVersion;
	
	/**
	 * This is set by setStatus when the status becomes deleted. getDeleteEntityTagId reports "0"
	 * while it is null.
	 */
	private String deleteEntityTagId;

	/**
	 * The id is a Hibernate "uuid" string generated when the entity is persisted. It is also the
	 * Hibernate Search document id, and its presence on a getter is what makes the whole entity
	 * use property access.
	 */
	@Id
	@Column(name = "CONTAINERID", nullable = false, unique = true)
    @DocumentId
    @GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "NAME", columnDefinition = "TEXT")
	public String getName() {
		return name;
	}

	/**
	 * The search copy is recomputed from the new name on every call, including calls Hibernate
	 * makes when it loads a row. This keeps name and name_search from drifting apart unless
	 * setName_search is called directly.
	 */
	public void setName(String name) {
		this.name = name;
		this.name_search = VersionConstant.replaceSpaces(name);
	}

	@Column(name = "STATUS")
	public String getStatus() {
		return this.status;
	}

	/**
	 * The deleted constant is compared against status with equalsIgnoreCase, so a null status
	 * simply does not match, and any letter case of the deleted value does match. The tag takes
	 * whatever id holds at that moment, so a container that is not yet persisted gets a null tag.
	 * Changing status away from deleted afterwards leaves the tag as it is.
	 */
	public void setStatus(String status) {
		this.status=status;
		this.status_search = VersionConstant.replaceSpaces(status);
		
		if (Constants.ContainerStatus.DELETED.getValue().equalsIgnoreCase(status))
		{
			deleteEntityTagId = this.id;
		}
	}
	 
	@Column(name = "STAGE")
		 public String getStage() {
		  return stage;
		 }

		 /**
		  * This follows the same pattern as setName: every assignment also refreshes stage_search.
		  */
		 public void setStage(String stage) {
		  this.stage = stage;
		  this.stage_search = VersionConstant.replaceSpaces(stage);
		 }

	/**
	 * The index embeds the workflow's own indexed fields, following associations up to three
	 * levels deep.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "WORKFLOWID")
    @IndexedEmbedded(depth = 3)
	public GRWorkflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(GRWorkflow workflow) {
		this.workflow = workflow;
	}

	@Column(name = "RELATIONSHIPTYPE")
	public String getRelationshipType() {
		return relationshipType;
	}

	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}
	
	@Column(name = "PROGRESS")
    @NotAudited
	public Integer getProgress() {
		return progress;
	}

	public void setProgress(Integer progress) {
		this.progress = progress;
	}
	
	/**
	 * Only MERGE cascades to analysisSpecimens. Persisting or removing a container does not
	 * persist or remove its specimens, so those must be saved separately.
	 */
	@OneToMany(cascade = CascadeType.MERGE, mappedBy = "container", fetch = FetchType.LAZY)
	@NotAudited
	public Set<AnalysisSpecimen> getAnalysisSpecimens() {
		return analysisSpecimens;
	}
	
	public void setAnalysisSpecimens(Set<AnalysisSpecimen> analysisSpecimens) {
		this.analysisSpecimens = analysisSpecimens;
	}
	
	@Column(name = "PRIMARYSPECIMENID")
    @NotAudited
	public String getPrimarySpecimen() {
		return primarySpecimen;
	}

	public void setPrimarySpecimen(String primarySpecimen) {
		this.primarySpecimen = primarySpecimen;
	}

	@Column(name = "CHECKEDOUT")
	public Boolean getCheckedOut() {
		return checkedOut;
	}

	public void setCheckedOut(Boolean checkedOut) {
		this.checkedOut = checkedOut;
	}

	@Column(name = "CHECKEDOUTBY")
	public String getCheckedOutBy() {
		return checkedOutBy;
	}

	public void setCheckedOutBy(String checkedOutBy) {
		this.checkedOutBy = checkedOutBy;
	}

	@Column(name = "ANALYZEROLEUSER")
	public String getAnalyzeRoleUser() {
		return analyzeRoleUser;
	}

	public void setAnalyzeRoleUser(String analyzeRoleUser) {
		this.analyzeRoleUser = analyzeRoleUser;
	}

	@Column(name = "PRIMARYREPORTROLEUSER")
	public String getPrimaryReportRoleUser() {
		return primaryReportRoleUser;
	}

	public void setPrimaryReportRoleUser(String primaryReportRoleUser) {
		this.primaryReportRoleUser = primaryReportRoleUser;
	}

	@Column(name = "SECONDARYREPORTROLEUSER")
	public String getSecondaryReportRoleUser() {
		return secondaryReportRoleUser;
	}

	public void setSecondaryReportRoleUser(String secondaryReportRoleUser) {
		this.secondaryReportRoleUser = secondaryReportRoleUser;
	}

	@Column(name = "OVERALLQCSTATUS")
	public String getOverallQCStatus() {
		return overallQCStatus;
	}

	public void setOverallQCStatus(String overallQCStatus) {
		this.overallQCStatus = overallQCStatus;
	}

	@Column(name = "INSRUMENTQCSTATUS")
	public String getInstrumentQCStatus() {
		return instrumentQCStatus;
	}

	public void setInstrumentQCStatus(String instrumentQCStatus) {
		this.instrumentQCStatus = instrumentQCStatus;
	}

	@Column(name = "REPORTSAVEDDATE")
	public Date getReportSavedDate() {
		return reportSavedDate;
	}

	public void setReportSavedDate(Date reportSavedDate) {
		this.reportSavedDate = reportSavedDate;
	}

	@Column(name = "REPORTPUBLISHEDDATE")
	public Date getReportPublishedDate() {
		return reportPublishedDate;
	}

	public void setReportPublishedDate(Date reportPublishedDate) {
		this.reportPublishedDate = reportPublishedDate;
	}

	@Column(name = "RESULTSAVEDDATE")
	public Date getResultSavedDate() {
		return resultSavedDate;
	}

	public void setResultSavedDate(Date resultSavedDate) {
		this.resultSavedDate = resultSavedDate;
	}
	
	@Column(name = "ANALYSISSENTDATE")
	public Date getAnalysisSentDate() {
		return analysisSentDate;
	}

	public void setAnalysisSentDate(Date analysisSentDate) {
		this.analysisSentDate = analysisSentDate;
	}

	@Column(name = "WORKFLOWUNPUBLISHED")
	public Boolean isWorkflowUnpublished() {
		return workflowUnpublished;
	}

	public void setWorkflowUnpublished(Boolean workflowUnpublished) {
		this.workflowUnpublished = workflowUnpublished;
	}

	@Column(name = "SECONDOPINION")
	public String getSecondOpinion() {
		return secondOpinion;
	}

	public void setSecondOpinion(String secondOpinion) {
		this.secondOpinion = secondOpinion;
	}

	@Column(name = "PUSHBACK")
	public Boolean isPushback() {
		return pushback;
	}

	public void setPushback(Boolean pushback) {
		this.pushback = pushback;
	}

	@Column(name = "ANALYSISCOMPLETEDDATE")
	public Date getAnalysisCompletedDate() {
		return analysisCompletedDate;
	}

	public void setAnalysisCompletedDate(Date analysisCompletedDate) {
		this.analysisCompletedDate = analysisCompletedDate;
	}
	
	@Column(name = "GCIPUSHENABLED")
	public Boolean getGciPushEnabled() {
		return this.gciPushEnabled;
	}
	
	public void setGciPushEnabled(Boolean gciPushEnabled) {
		this.gciPushEnabled = gciPushEnabled;
	}
	
	@Column(name = "CONSOLIDATEDCREDITSPENT")
	public Integer getConsolidatedCreditSpent() {
		return consolidatedCreditSpent;
	}

	public void setConsolidatedCreditSpent(Integer consolidatedCreditSpent) {
		this.consolidatedCreditSpent = consolidatedCreditSpent;
	}

	/**
	 * Reports are fully owned: every operation, removal included, cascades to them. Hibernate
	 * sorts them in SQL by id when it loads the collection.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "container", fetch = FetchType.LAZY)
    @NotAudited
    @OrderBy(clause = "id asc")
	public Set<AnalysisReport> getMappedReports() {
		return mappedReports;
	}

	public void setMappedReports(Set<AnalysisReport> mappedReports) {
		this.mappedReports = mappedReports;
	}

	@Column(name = "CREDITRULEID")
	public Integer getCreditRuleId() {
		return this.creditRuleId;
	}

	public void setCreditRuleId(Integer creditRuleId) {
		this.creditRuleId = creditRuleId;
	}

	/**
	 * The annotation is fully qualified because the imported Version type names the
	 * application-version entity used by appVersion. Hibernate increments this value on each
	 * update and rejects a write made from a stale copy.
	 */
	@javax.persistence.Version
	@Column(name = "OPTLOCK")
	@NotAudited
	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
	
	
	/**
	 * This is a unidirectional one-to-many that uses a join column rather than mappedBy. Saves and
	 * merges cascade to children, but deletes do not.
	 */
	@OneToMany(targetEntity=Container.class,fetch = FetchType.LAZY)
	@JoinColumn(name="PARENTCONTAINERID", referencedColumnName="CONTAINERID")
	@Cascade({org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.MERGE})
	@OrderBy(clause = "id asc")
	@NotAudited
	public Set<Container> getChildContainers() {
		return childContainers;
	}

	public void setChildContainers(Set<Container> childContainers) {
		this.childContainers = childContainers;
	}

	@Column(name = "PARENTCONTAINERID", unique = false, nullable = true)
	public String getParentContainerId() {
		return parentContainerId;
	}

	public void setParentContainerId(String parentContainerId) {
		this.parentContainerId = parentContainerId;
	}

	@Column(name = "PUSHBACKBY")
	public String getPushbackBy() {
		return pushbackBy;
	}

	public void setPushbackBy(String pushbackBy) {
		this.pushbackBy = pushbackBy;
	}
	
	@Column(name = "REJECTEDBY")
	public String getRejectedBy() {
		return rejectedBy;
	}

	public void setRejectedBy(String rejectedBy) {
		this.rejectedBy = rejectedBy;
	}

	@Column(name = "TYPE")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * A null column is reported as the string of SampleStatus.NONE. Since Hibernate reads this
	 * getter when saving, that string, not null, is the value it sees and writes for a row whose
	 * column was null.
	 */
	@Column(name = "ARCHIVEDSTATUS")
	@NotAudited
	public String getArchivedStatus() {
		if(archivedStatus == null){
			return Constants.SampleStatus.NONE.toString();
		}else{
			return archivedStatus;	
		}
		
	}

	public void setArchivedStatus(String archivedStatus) {
		this.archivedStatus = archivedStatus;
	}

	@Column(name = "CHECKEDOUTON")
	public Date getCheckedoutOn() {
		return checkedoutOn;
	}

	public void setCheckedoutOn(Date checkedoutOn) {
		this.checkedoutOn = checkedoutOn;
	}
	
	/**
	 * A null column is treated as false, and through property access false is the value Hibernate
	 * sees for such a row.
	 */
	@Column(name = "REQUESTEDFORCHECKEDIN")
	public Boolean isRequestedForCheckedIn() {
		return requestedForCheckedIn != null ? requestedForCheckedIn: false;
	}

	public void setRequestedForCheckedIn(Boolean requestedForCheckedIn) {
		this.requestedForCheckedIn = requestedForCheckedIn;
	}

	@Column(name = "CHECKEDINREQUESTEDBY")
	public String getRequestedBy() {
		return requestedBy;
	}

	public void setRequestedBy(String requestedBy) {
		this.requestedBy = requestedBy;
	}

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="REFERENCEASSEMBLYID")
    public ReferenceAssembly getReferenceAssembly() {
        return referenceAssembly;
    }

    public void setReferenceAssembly(ReferenceAssembly referenceAssembly) {
        this.referenceAssembly = referenceAssembly;
    }

    @Column(name = "REQUESTEDCHECKEDINON")
    @NotAudited
    public Date getRequestedCheckedinOn() {
        return requestedCheckedinOn;
    }

    public void setRequestedCheckedinOn(Date requestedCheckedinOn) {
        this.requestedCheckedinOn = requestedCheckedinOn;
    }
    /**
     * A null column is treated as false here, in the same way as isRequestedForCheckedIn.
     */
    @Column(name = "DEMOCONTAINER")
    @NotAudited
	public Boolean getDemoContainer() {
		return demoContainer==null?false:demoContainer;
	}

	public void setDemoContainer(Boolean demoContainer) {
		this.demoContainer = demoContainer;
	}
	
	/**
	 * Plugins are owned by the container: all operations, removal included, cascade to them
	 * through their container property.
	 */
	@OneToMany(cascade = CascadeType.ALL, mappedBy = "container", fetch = FetchType.LAZY)
    @NotAudited
	public Set<ContainerPlugin> getContainerPlugins() {
		return containerPlugins;
	}
	
	public void setContainerPlugins(Set<ContainerPlugin> containerPlugins) {
		this.containerPlugins = containerPlugins;
	}
	
	@Column(name = "DESCRIPTION", columnDefinition = "TEXT")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * This is the inverse side of the one-to-one. CNVInformatics holds the foreign key in its
	 * container property, and every operation cascades to it.
	 */
	@OneToOne(fetch=FetchType.LAZY, mappedBy="container", cascade = CascadeType.ALL)
	@NotAudited
	public CNVInformatics getCnvInformatics() {
		return cnvInformatics;
	}

	public void setCnvInformatics(CNVInformatics cnvInformatics) {
		this.cnvInformatics = cnvInformatics;
	}
	
	@Column(name = "ANALYSISTYPE")
	public String getAnalysisType() {
		return analysisType;
	}

	public void setAnalysisType(String analysisType) {
		this.analysisType = analysisType;
	}
	
	/**
	 * Links go through the IR40_CONTAINERREFERENCEFILE join table, and the index embeds one level
	 * of each reference file's indexed fields.
	 */
	@ManyToMany(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@JoinTable(name = "IR40_CONTAINERREFERENCEFILE", joinColumns = @JoinColumn(name = "CONTAINERID"), inverseJoinColumns = @JoinColumn(name = "REFERENCEFILEID"))
	@NotAudited
    @IndexedEmbedded(depth = 1)
	public Set<ReferenceFile> getReferenceFiles() {
		return referenceFiles;
	}

	public void setReferenceFiles(Set<ReferenceFile> referenceFiles) {
		this.referenceFiles = referenceFiles;
	}
	
	@ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name="REPORTTEMPLATEID")
    @NotAudited
    public ReportTemplate getReportTemplate() {
        return reportTemplate;
    }

    public void setReportTemplate(ReportTemplate reportTemplate) {
        this.reportTemplate = reportTemplate;
    }

    @Column(name = "VARIANTDETECTIONTYPE")
    public String getVarientDetectionType() {
        return varientDetectionType;
    }

    public void setVarientDetectionType(String varientDetectionType) {
        this.varientDetectionType = varientDetectionType;
    }

    @Column(name = "WORKFLOWTEMPLATENAME")
    public String getWorkflowTemplateName() {
        return workflowTemplateName;
    }

    public void setWorkflowTemplateName(String workflowTemplateName) {
        this.workflowTemplateName = workflowTemplateName;
    }

    /**
     * Only DETACH cascades, so the application type must already exist when it is assigned here.
     */
    @ManyToOne(fetch=FetchType.LAZY , cascade = CascadeType.DETACH)
    @JoinColumn(name="APPLICATIONTYPEID")
    public GRWorkflowApplicationType getWorkflowApplicationType() {
        return workflowApplicationType;
    }

    public void setWorkflowApplicationType(GRWorkflowApplicationType applicationType) {
        this.workflowApplicationType = applicationType;
    }

    @ManyToOne(fetch=FetchType.LAZY , cascade = CascadeType.DETACH)
    @JoinColumn(name="RELATIONSHIPID")
    public GRWorkflowSampleRelation getWorkflowSampleRelation() {
        return workflowSampleRelation;
    }

    public void setWorkflowSampleRelation(GRWorkflowSampleRelation sampleRelation) {
        this.workflowSampleRelation = sampleRelation;
    }

    /**
     * Primer sequences are owned through their container property, and all operations cascade to
     * them.
     */
    @OneToMany(fetch=FetchType.LAZY, cascade = CascadeType.ALL, mappedBy="container")
    public Set<WorkflowPrimerSequence> getWorkflowPrimerSeqence() {
        return workflowPrimerSeqence;
    }

    public void setWorkflowPrimerSeqence(Set<WorkflowPrimerSequence> workflowPrimerSeqence) {
        this.workflowPrimerSeqence = workflowPrimerSeqence;
    }

    @Column(name = "APPLICATIONTYPE")
    public String getApplicationType() {
		return applicationType;
	}

	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CNVBASELINEID")
	public Container getCnvBaseline() {
		return cnvBaseline;
	}

	public void setCnvBaseline(Container cnvBaseline) {
		this.cnvBaseline = cnvBaseline;
	}

    /**
     * Both filter chains point to the FilterChain table through separate columns, and only DETACH
     * cascades to either one.
     */
    @ManyToOne(fetch=FetchType.LAZY , cascade = CascadeType.DETACH)
    @JoinColumn(name = "FILTERCHAINID")
	public FilterChain getWorkflowFilterChain() {
		return workflowFilterChain;
	}

	public void setWorkflowFilterChain(FilterChain workflowFilterChain) {
		this.workflowFilterChain = workflowFilterChain;
	}

    @ManyToOne(fetch=FetchType.LAZY , cascade = CascadeType.DETACH)
    @JoinColumn(name = "CUSTOMFILTERCHAINID")
	public FilterChain getCustomFilterChain() {
		return customFilterChain;
	}

	public void setCustomFilterChain(FilterChain customFilterChain) {
		this.customFilterChain = customFilterChain;
	}

	/**
	 * This copy is indexed under the field name "name" with the "ngram" analyzer and is not stored
	 * in the index. Queries therefore match on it, but the value cannot be read back from a hit.
	 */
	@Field(name = "name", store = Store.NO)
	@Analyzer(definition = "ngram")
	@Column(name = "NAME_SEARCH")
	@NotAudited
	public String getName_search() {
		return name_search;
	}

	/**
	 * Callers should change the name through setName, which keeps this copy in step. This setter
	 * remains because property access needs it to populate the field on load.
	 */
	@Deprecated
	public void setName_search(String name_search) {
		this.name_search = name_search;
	}

	@Field(name = "status", store = Store.NO)
	@Analyzer(definition = "ngram")
	@Column(name = "STATUS_SEARCH")
	@NotAudited
	public String getStatus_search() {
		return status_search;
	}

	@Deprecated
	public void setStatus_search(String status_search) {
		this.status_search = status_search;
	}

	@Field(name = "stage", store = Store.NO)
	@Analyzer(definition = "ngram")
	@Column(name = "STAGE_SEARCH")
	@NotAudited
	public String getStage_search() {
		return stage_search;
	}

	@Deprecated
	public void setStage_search(String stage_search) {
		this.stage_search = stage_search;
	}

	/**
	 * The hash mixes the inherited hash with name and the inherited organizationId, which is the
	 * same data that equals compares. Renaming a container while it sits in a hash-based set such
	 * as childContainers leaves it in the wrong bucket.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((organizationId == null) ? 0 : organizationId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Container other = (Container) obj;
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
	 * This is the application version entity behind VERSIONID, which may be null. It is unrelated
	 * to the optimistic-lock version.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VERSIONID", nullable = true)
	@NotAudited
	@Override
	public Version getAppVersion() {
		return appVersion;
	}

	@Override
	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}
	
	@Column(name = "CNVVERSION")
	@NotAudited
	public Integer getCnvVersion() {
		// A null column is reported as INITIAL_BASELINE_REVISION_NUMBER, which is 1 unless
		// reassigned. That is also the value Hibernate sees for such a row.
		return cnvVersion == null ? Container.INITIAL_BASELINE_REVISION_NUMBER : cnvVersion;
	}

	public void setCnvVersion(Integer cnvVersion) {
		this.cnvVersion = cnvVersion;
	}
	
	@NotAudited
	@Column(name = "DELETEENTITYTAG")
	@Override
	public String getDeleteEntityTagId(){
		// A null tag is reported as "0". Through property access, "0" is also what Hibernate sees
		// for DELETEENTITYTAG until setStatus or this setter assigns a real id.
		return deleteEntityTagId==null?"0":deleteEntityTagId;
	}
	
	@Override
	public void setDeleteEntityTagId(String deleteEntityTagId){
		this.deleteEntityTagId = deleteEntityTagId;
	}

}
