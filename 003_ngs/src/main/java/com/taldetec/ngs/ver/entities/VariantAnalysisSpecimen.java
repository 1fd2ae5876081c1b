package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;

/**
 * Read-only rows of the view IR40_VARIENT_ANALYSIS_SPECIMEN_VW (created by the data access part, not by hbm2ddl):
 * one row per analysed sample of a variant analysis.
 */
@Entity(name = "VarientAnalysisSpecimen")
@Immutable
@Subselect("select * from IR40_VARIENT_ANALYSIS_SPECIMEN_VW")
@DynamicUpdate(value = true)
public class VariantAnalysisSpecimen implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String analysisId;
	private String containerId;
	private String sampleId;
	private String organizationId;
	private String archivedStatus;
	private String folderId;
	private String primeryReportRoleUser;
	private String secondaryReportRoleUser;

	public VariantAnalysisSpecimen() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ID")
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
	 * @return the analysisId
	 */
	@Column(name = "ANALYSISID")
	public String getAnalysisId() {
		return analysisId;
	}

	/**
	 * @param analysisId the analysisId to set
	 */
	public void setAnalysisId(String analysisId) {
		this.analysisId = analysisId;
	}

	/**
	 * @return the containerId
	 */
	@Column(name = "CONTAINERID")
	public String getContainerId() {
		return containerId;
	}

	/**
	 * @param containerId the containerId to set
	 */
	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

	/**
	 * @return the sampleId
	 */
	@Column(name = "SPECIMENID")
	public String getSampleId() {
		return sampleId;
	}

	/**
	 * @param sampleId the sampleId to set
	 */
	public void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}

	/**
	 * @return the organizationId
	 */
	@Column(name = "ORGANIZATIONID")
	public String getOrganizationId() {
		return organizationId;
	}

	/**
	 * @param organizationId the organizationId to set
	 */
	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	/**
	 * @return the archivedStatus
	 */
	@Column(name = "ARCHIVEDSTATUS")
	public String getArchivedStatus() {
		return archivedStatus;
	}

	/**
	 * @param archivedStatus the archivedStatus to set
	 */
	public void setArchivedStatus(String archivedStatus) {
		this.archivedStatus = archivedStatus;
	}

	/**
	 * @return the folderId
	 */
	@Column(name = "FOLDERID")
	public String getFolderId() {
		return folderId;
	}

	/**
	 * @param folderId the folderId to set
	 */
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	/**
	 * @return the primeryReportRoleUser
	 */
	@Column(name = "PRIMARYREPORTROLEUSER")
	public String getPrimeryReportRoleUser() {
		return primeryReportRoleUser;
	}

	/**
	 * @param primeryReportRoleUser the primeryReportRoleUser to set
	 */
	public void setPrimeryReportRoleUser(String primeryReportRoleUser) {
		this.primeryReportRoleUser = primeryReportRoleUser;
	}

	/**
	 * @return the secondaryReportRoleUser
	 */
	@Column(name = "SECONDARYREPORTROLEUSER")
	public String getSecondaryReportRoleUser() {
		return secondaryReportRoleUser;
	}

	/**
	 * @param secondaryReportRoleUser the secondaryReportRoleUser to set
	 */
	public void setSecondaryReportRoleUser(String secondaryReportRoleUser) {
		this.secondaryReportRoleUser = secondaryReportRoleUser;
	}
}
