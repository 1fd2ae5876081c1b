package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * The payment settings of an organization.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_PAYMENTPREFERENCE_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_PAYMENTPREFERENCE")
@DynamicUpdate(value = true)
public class PaymentPreference implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private UserGroup organization;
	private String defaultPurchaseOrder;
	private String status;
	private String createdBy;
	private Date createdOn;
	private String updatedBy;
	private Date updatedOn;

	public PaymentPreference() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "PAYMENTPREFERENCEID", unique = true, nullable = false)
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
	 * @return the organization
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "ORGANIZATIONID")
	public UserGroup getOrganization() {
		return organization;
	}

	/**
	 * @param organization the organization to set
	 */
	public void setOrganization(UserGroup organization) {
		this.organization = organization;
	}

	/**
	 * @return the defaultPurchaseOrder
	 */
	@Column(name = "DEFAULTPURCHASEORDER")
	public String getDefaultPurchaseOrder() {
		return defaultPurchaseOrder;
	}

	/**
	 * @param defaultPurchaseOrder the defaultPurchaseOrder to set
	 */
	public void setDefaultPurchaseOrder(String defaultPurchaseOrder) {
		this.defaultPurchaseOrder = defaultPurchaseOrder;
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
