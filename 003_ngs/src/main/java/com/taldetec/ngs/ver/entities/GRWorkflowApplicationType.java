/*
 * Maps one row of IR40_WORKFLOWAPPLICATIONTYPE: an application type string with free-text
 * description and comments, a many-to-many set of sample relations held in a join table, and an
 * optional application version. Annotations sit on the getters, so Hibernate fills and reads the
 * fields through these accessors, and DynamicUpdate writes only the changed columns on update.
 */
package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.NotAudited;

/**
 * An application type of workflows (lookup by applicationType).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_WORKFLOWAPPLICATIONTYPE_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_WORKFLOWAPPLICATIONTYPE")
@DynamicUpdate(value = true)
public class GRWorkflowApplicationType implements Versionable, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Left null until persist, when Hibernate's uuid strategy generates the value stored in
	 * APPLICATIONTYPEID.
	 */
	private String id;
	private String applicationType;
	private String description;
	private String comments;
	/**
	 * Starts as an empty insertion-ordered set, so a freshly constructed instance returns an empty
	 * set rather than null. On load, Hibernate replaces it through the setter with its own lazy
	 * collection. GRWorkflowSampleRelation does not override equals, so membership is decided by
	 * object identity.
	 */
	private Set<GRWorkflowSampleRelation> sampleRelations = new LinkedHashSet<GRWorkflowSampleRelation>();
	private Version appVersion;

	public GRWorkflowApplicationType() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "APPLICATIONTYPEID", unique = true, nullable = false)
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
	 * @return the applicationType
	 */
	@Column(name = "APPLICATIONTYPE")
	public String getApplicationType() {
		return applicationType;
	}

	/**
	 * @param applicationType the applicationType to set
	 */
	public void setApplicationType(String applicationType) {
		this.applicationType = applicationType;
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
	 * @return the sampleRelations
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "IR40_APPTYPESAMPLERELATION", joinColumns = @JoinColumn(name = "APPLICATIONTYPEID"), inverseJoinColumns = @JoinColumn(name = "RELATIONSHIPID"))
	public Set<GRWorkflowSampleRelation> getSampleRelations() {
		// Each entry is one row of IR40_APPTYPESAMPLERELATION pairing this APPLICATIONTYPEID with
		// a RELATIONSHIPID. Adding or removing elements inside a session changes those join rows,
		// not the relation entities themselves, since no cascade is declared.
		return sampleRelations;
	}

	/**
	 * @param sampleRelations the sampleRelations to set
	 */
	public void setSampleRelations(Set<GRWorkflowSampleRelation> sampleRelations) {
		this.sampleRelations = sampleRelations;
	}

	/**
	 * @return the appVersion
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VERSIONID", nullable = true)
	@NotAudited
	@Override
	public Version getAppVersion() {
		// Optional link through VERSIONID; NotAudited keeps this association out of Envers audit
		// records.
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
