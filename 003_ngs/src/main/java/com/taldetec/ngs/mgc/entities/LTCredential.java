package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * The store account credentials of an organization; the password is kept encrypted.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_LTCREDENTIAL_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_LTCREDENTIAL")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(value = true)
public class LTCredential implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String organizationId;
	private String ltUserName;
	private String ltPassword;
	private String status;
	private String createdBy;
	private Date createdOn;
	private String updatedBy;
	private Date updatedOn;

	public LTCredential() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "LTCREDENTIALID", unique = true, nullable = false)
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
	 * @return the ltUserName
	 */
	@Column(name = "LTUSERNAME")
	public String getLtUserName() {
		return ltUserName;
	}

	/**
	 * @param ltUserName the ltUserName to set
	 */
	public void setLtUserName(String ltUserName) {
		this.ltUserName = ltUserName;
	}

	/**
	 * @return the ltPassword
	 */
	@Column(name = "LTPASSWORD")
	public String getLtPassword() {
		return ltPassword;
	}

	/**
	 * @param ltPassword the ltPassword to set
	 */
	public void setLtPassword(String ltPassword) {
		this.ltPassword = ltPassword;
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
	 * @return the createdBy
	 */
	@Column(name = "CREATEDBY")
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdBy the createdBy to set
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	/**
	 * @return the createdOn
	 */
	@Column(name = "CREATEDON")
	public Date getCreatedOn() {
		return createdOn;
	}

	/**
	 * @param createdOn the createdOn to set
	 */
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	/**
	 * @return the updatedBy
	 */
	@Column(name = "UPDATEDBY")
	public String getUpdatedBy() {
		return updatedBy;
	}

	/**
	 * @param updatedBy the updatedBy to set
	 */
	public void setUpdatedBy(String updatedBy) {
		this.updatedBy = updatedBy;
	}

	/**
	 * @return the updatedOn
	 */
	@Column(name = "UPDATEDON")
	public Date getUpdatedOn() {
		return updatedOn;
	}

	/**
	 * @param updatedOn the updatedOn to set
	 */
	public void setUpdatedOn(Date updatedOn) {
		this.updatedOn = updatedOn;
	}
}
