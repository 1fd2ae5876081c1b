package com.taldetec.ngs.mgc.report.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;

/**
 * Read-only rows of the view MG_ADMIN_ANALYSIS_REPORT_VW (created by the data access part): one row per analysed sample.
 */
@Entity
@Immutable
@Subselect("select * from MG_ADMIN_ANALYSIS_REPORT_VW")
@NamedQueries({ @NamedQuery(name = "findAdminAnalysisDetailedReport", query = "from AdminAnalysisDetailedReport where createdDate between :startDate and :endDate") })
@DynamicUpdate(value = true)
public class AdminAnalysisDetailedReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private AdminAnalysisDetailedReportViewPK id;
	private Date createdDate;
	private String territoryId;
	private String territory;
	private String organizationId;
	private String organization;
	private String deviceId;
	private String chipId;
	private Boolean internalOrg;
	private String status;
	private String stage;

	public AdminAnalysisDetailedReport() {
	}

	/**
	 * @return the id
	 */
	@EmbeddedId
	public AdminAnalysisDetailedReportViewPK getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(AdminAnalysisDetailedReportViewPK id) {
		this.id = id;
	}

	/**
	 * @return the createdDate
	 */
	@Column(name = "DATE")
	public Date getCreatedDate() {
		return createdDate;
	}

	/**
	 * @param createdDate the createdDate to set
	 */
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/**
	 * @return the territoryId
	 */
	@Column(name = "TERRITORYID")
	public String getTerritoryId() {
		return territoryId;
	}

	/**
	 * @param territoryId the territoryId to set
	 */
	public void setTerritoryId(String territoryId) {
		this.territoryId = territoryId;
	}

	/**
	 * @return the territory
	 */
	@Column(name = "TERRITORY")
	public String getTerritory() {
		return territory;
	}

	/**
	 * @param territory the territory to set
	 */
	public void setTerritory(String territory) {
		this.territory = territory;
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
	 * @return the organization
	 */
	@Column(name = "ORGANIZATION")
	public String getOrganization() {
		return organization;
	}

	/**
	 * @param organization the organization to set
	 */
	public void setOrganization(String organization) {
		this.organization = organization;
	}

	/**
	 * @return the deviceId
	 */
	@Column(name = "DEVICEID")
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @return the chipId
	 */
	@Column(name = "CHIPID")
	public String getChipId() {
		return chipId;
	}

	/**
	 * @param chipId the chipId to set
	 */
	public void setChipId(String chipId) {
		this.chipId = chipId;
	}

	/**
	 * @return the internalOrg
	 */
	@Column(name = "INTERNALORG")
	public Boolean getInternalOrg() {
		return internalOrg;
	}

	/**
	 * @param internalOrg the internalOrg to set
	 */
	public void setInternalOrg(Boolean internalOrg) {
		this.internalOrg = internalOrg;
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
	 * @return the stage
	 */
	@Column(name = "STAGE")
	public String getStage() {
		return stage;
	}

	/**
	 * @param stage the stage to set
	 */
	public void setStage(String stage) {
		this.stage = stage;
	}
}
