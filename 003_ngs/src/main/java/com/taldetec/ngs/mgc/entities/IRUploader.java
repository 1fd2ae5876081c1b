package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * An upload session of the uploader client.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_IRUPLOADER_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_IRUPLOADER")
@DynamicUpdate(value = true)
public class IRUploader implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String organizationId;
	private String sessionTrackingNumber;

	public IRUploader() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "IRUPLOADERID", unique = true, nullable = false)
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
	 * @return the sessionTrackingNumber
	 */
	@Column(name = "SESSIONTRACKINGNUMBER")
	public String getSessionTrackingNumber() {
		return sessionTrackingNumber;
	}

	/**
	 * @param sessionTrackingNumber the sessionTrackingNumber to set
	 */
	public void setSessionTrackingNumber(String sessionTrackingNumber) {
		this.sessionTrackingNumber = sessionTrackingNumber;
	}
}
