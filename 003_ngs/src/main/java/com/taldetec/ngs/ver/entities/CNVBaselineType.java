package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.mgc.entities.Version;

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
import org.hibernate.envers.NotAudited;

/**
 * A type of CNV baseline (lookup by name).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_CNVBASELINETYPE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_CNVBASELINETYPE")
@DynamicUpdate(value = true)
public class CNVBaselineType implements Versionable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String comments;
	private Version appVersion;

	public CNVBaselineType() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "CNVBASELINETYPEID", unique = true, nullable = false)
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
	 * @return the description
	 */
	@Column(name = "DESCRIPTION", columnDefinition = "TEXT")
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the comments
	 */
	@Column(name = "COMMENTS", columnDefinition = "TEXT")
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments the comments to set
	 */
	public void setComments(String comments) {
		this.comments = comments;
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
