/*
 * Maps one row of MG_UPLOADEDFILEINFO: a file name linked to an organization, which is a UserGroup
 * row joined through ORGANIZATIONID. Hibernate sets the id with its uuid generator on persist, and
 * DynamicUpdate makes updates write only the changed columns.
 */
package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;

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
 * A file uploaded for an organization.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_UPLOADEDFILEINFO_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_UPLOADEDFILEINFO")
@DynamicUpdate(value = true)
public class UploadedFileInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the entity is persisted, when Hibernate calls setId with a generated string.
	 */
	private String id;
	private String fileName;
	/**
	 * Loaded lazily, so reading anything but its id after the session closes fails.
	 */
	private UserGroup organization;

	/**
	 * JPA needs this no-argument constructor to build instances when loading rows.
	 */
	public UploadedFileInfo() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "UPLOADEDFILEINFOID", unique = true, nullable = false)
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
	 * @return the fileName
	 */
	@Column(name = "FILENAME")
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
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
		// The new value is written to ORGANIZATIONID on the next flush, and null clears the link.
		this.organization = organization;
	}
}
