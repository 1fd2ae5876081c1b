package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.NotAudited;

/**
 * A run of a workflow on samples, with the status of each of its modules.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_ANALYSIS_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_ANALYSIS")
@DynamicUpdate(value = true)
public class Analysis extends BaseEntity implements Versionable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String status;
	private String filePath;
	private String workflow;
	private String currentUser;
	private String labDir;
	private Set<String> mappedSpecimenIds = new LinkedHashSet<String>();
	private Integer overallProgress;
	private String pid;
	private Date completedOn;
	private Date savedOn;
	private String primaryMedGen;
	private String secondaryMedGen;
	private Set<ModuleStatus> moduleStatuses = new LinkedHashSet<ModuleStatus>();
	private Version appVersion;

	public Analysis() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ANALYSISID", unique = true, nullable = false)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the status
	 */
	@Column(name = "STATUS")
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the filePath
	 */
	@Column(name = "FILEPATH", columnDefinition = "TEXT")
	public String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the workflow
	 */
	@Column(name = "WORKFLOWID")
	public String getWorkflow() {
		return workflow;
	}

	/**
	 * @param workflow the workflow to set
	 */
	public void setWorkflow(String workflow) {
		this.workflow = workflow;
	}

	/**
	 * @return the currentUser
	 */
	@Column(name = "CURRENTUSER")
	public String getCurrentUser() {
		return currentUser;
	}

	/**
	 * @param currentUser the currentUser to set
	 */
	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	/**
	 * @return the labDir
	 */
	@Column(name = "LABDIR", columnDefinition = "TEXT")
	public String getLabDir() {
		return labDir;
	}

	/**
	 * @param labDir the labDir to set
	 */
	public void setLabDir(String labDir) {
		this.labDir = labDir;
	}

	/**
	 * @return the mappedSpecimenIds
	 */
	@ElementCollection(fetch = FetchType.LAZY)
	@CollectionTable(name = "IR40_ANALYSISSPECIMEN", joinColumns = @JoinColumn(name = "ANALYSISID"))
	@Column(name = "SPECIMENID")
	public Set<String> getMappedSpecimenIds() {
		return mappedSpecimenIds;
	}

	/**
	 * @param mappedSpecimenIds the mappedSpecimenIds to set
	 */
	public void setMappedSpecimenIds(Set<String> mappedSpecimenIds) {
		this.mappedSpecimenIds = mappedSpecimenIds;
	}

	/**
	 * @return the overallProgress
	 */
	@Column(name = "OVERALLPROGRESS")
	public Integer getOverallProgress() {
		return overallProgress;
	}

	/**
	 * @param overallProgress the overallProgress to set
	 */
	public void setOverallProgress(Integer overallProgress) {
		this.overallProgress = overallProgress;
	}

	/**
	 * @return the pid
	 */
	@Column(name = "PID")
	public String getPid() {
		return pid;
	}

	/**
	 * @param pid the pid to set
	 */
	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * @return the completedOn
	 */
	@Column(name = "COMPLETEDON")
	public Date getCompletedOn() {
		return completedOn;
	}

	/**
	 * @param completedOn the completedOn to set
	 */
	public void setCompletedOn(Date completedOn) {
		this.completedOn = completedOn;
	}

	/**
	 * @return the savedOn
	 */
	@Column(name = "SAVEDON")
	public Date getSavedOn() {
		return savedOn;
	}

	/**
	 * @param savedOn the savedOn to set
	 */
	public void setSavedOn(Date savedOn) {
		this.savedOn = savedOn;
	}

	/**
	 * @return the primaryMedGen
	 */
	@Column(name = "PRIMARYMEDGEN")
	public String getPrimaryMedGen() {
		return primaryMedGen;
	}

	/**
	 * @param primaryMedGen the primaryMedGen to set
	 */
	public void setPrimaryMedGen(String primaryMedGen) {
		this.primaryMedGen = primaryMedGen;
	}

	/**
	 * @return the secondaryMedGen
	 */
	@Column(name = "SECONDARYMEDGEN")
	public String getSecondaryMedGen() {
		return secondaryMedGen;
	}

	/**
	 * @param secondaryMedGen the secondaryMedGen to set
	 */
	public void setSecondaryMedGen(String secondaryMedGen) {
		this.secondaryMedGen = secondaryMedGen;
	}

	/**
	 * @return the moduleStatuses
	 */
	@OneToMany(mappedBy = "analysis", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	public Set<ModuleStatus> getModuleStatuses() {
		return moduleStatuses;
	}

	/**
	 * @param moduleStatuses the moduleStatuses to set
	 */
	public void setModuleStatuses(Set<ModuleStatus> moduleStatuses) {
		this.moduleStatuses = moduleStatuses;
	}

	/**
	 * @return the appVersion
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VERSIONID", nullable = true)
	@NotAudited
	@Override
	public Version getAppVersion() {
		return appVersion;
	}

	/**
	 * @param appVersion the appVersion to set
	 */
	@Override
	public void setAppVersion(Version appVersion) {
		this.appVersion = appVersion;
	}
}
