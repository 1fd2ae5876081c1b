package com.taldetec.ngs.mgc.report.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;

/**
 * Read-only rows of the view MG_IR_UPLOADER_COUNT_VW (created by the data access part): one row per upload.
 */
@Entity
@Immutable
@Subselect("select * from MG_IR_UPLOADER_COUNT_VW")
@NamedQueries({ @NamedQuery(name = "findIRUploaderDetailedReport", query = "from IRUploaderDetailedReport where date between :startDate and :endDate") })
@DynamicUpdate(value = true)
public class IRUploaderDetailedReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Date date;
	private String territoryId;
	private String organizationId;
	private String chipType;
	private String uploadStatus;
	private Boolean internalOrganization;

	public IRUploaderDetailedReport() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "IRUPLOADERID")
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
	 * @return the date
	 */
	@Column(name = "DATE")
	public Date getDate() {
		return date;
	}

	/**
	 * @param date the date to set
	 */
	public void setDate(Date date) {
		this.date = date;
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
	 * @return the chipType
	 */
	@Column(name = "CHIPTYPE")
	public String getChipType() {
		return chipType;
	}

	/**
	 * @param chipType the chipType to set
	 */
	public void setChipType(String chipType) {
		this.chipType = chipType;
	}

	/**
	 * @return the uploadStatus
	 */
	@Column(name = "UPLOADSTATUS")
	public String getUploadStatus() {
		return uploadStatus;
	}

	/**
	 * @param uploadStatus the uploadStatus to set
	 */
	public void setUploadStatus(String uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	/**
	 * @return the internalOrganization
	 */
	@Column(name = "INTERNALORG")
	public Boolean getInternalOrganization() {
		return internalOrganization;
	}

	/**
	 * @param internalOrganization the internalOrganization to set
	 */
	public void setInternalOrganization(Boolean internalOrganization) {
		this.internalOrganization = internalOrganization;
	}
}
