/*
 * JPA entity for IR40_SPECIMENRELATION that links a specimen id to a container and builds a tree
 * of relations through the PARENTRELATIONID column. Each row is keyed by a generated UUID string.
 * Children are loaded lazily as the rows whose PARENTRELATIONID equals this row's RELATIONSHIPID,
 * while the parent is kept only as that id string. Envers audits the row's own columns but not the
 * child set.
 */
package com.taldetec.ngs.ver.entities;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OrderBy;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * This class hold the parent/child relationships between specimens and containers 
 */
@SequenceGenerator(name="SEQ_GEN", sequenceName="IR40_SPECIMENRELATION_RELATIONSHIPID_SEQ" , allocationSize=1)
@Entity
@Table(name = "IR40_SPECIMENRELATION")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(true)
public class SpecimenRelation {


	private String id;
	private Container container;
	private String specimenId;
	private Set<SpecimenRelation> childSpecimenRelation; //child specimen relationships
	/**
	 * Holds the parent's RELATIONSHIPID as a string. The parent's child-set join writes the same
	 * PARENTRELATIONID column, so both sides must name the same parent.
	 */
	private String parentSpecimenRelation; // parent specimen relationship
	private String relationType;
	private String description;
	private Boolean proband;	
	

	public SpecimenRelation(){}
	
	/**
	 * Leaves id null so the uuid generator assigns it on save. Container, description, children,
	 * parent and proband stay null until they are set.
	 */
	public SpecimenRelation(String specimenId, String relationType){
		this.specimenId= specimenId;
		this.relationType= relationType;
	}
	
	@Id
	@Column(name = "RELATIONSHIPID", nullable = false, unique = true)
	@GeneratedValue(generator="system-uuid")
	@GenericGenerator(name="system-uuid", strategy="uuid")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "RELATIONSHIPTYPE", nullable = false)
	public String getRelationType() {
		return relationType;
	}

	public void setRelationType(String relationType) {
		this.relationType = relationType;
	}

	/**
	 * An empty cascade list means saving this relation does not save its container, so the
	 * container must already be persisted before flush.
	 */
	@ManyToOne(fetch = FetchType.LAZY, cascade = {})
	@JoinColumn(name="CONTAINERID")
	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}
	
	@JoinColumn(name="SPECIMENID")
	public String getSpecimenId() {
		return specimenId;
	}

	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}

	/**
	 * Saving or merging a relation cascades to its children, which come back ordered by id
	 * ascending when loaded. The set is null on a new instance until a caller sets it.
	 */
	@OneToMany(targetEntity = SpecimenRelation.class, fetch = FetchType.LAZY)
	@JoinColumn(name="PARENTRELATIONID", referencedColumnName = "RELATIONSHIPID")
	@Cascade({ CascadeType.SAVE_UPDATE, CascadeType.MERGE })	
	@OrderBy(clause="id asc")
	@NotAudited
	public Set<SpecimenRelation> getChildSpecimenRelation() {
		return childSpecimenRelation;
	}

	public void setChildSpecimenRelation(Set<SpecimenRelation> childSpecimenRelation) {
		this.childSpecimenRelation = childSpecimenRelation;
	}

	@Column(name = "DESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns a Boolean that is null until set. The false default is part of the column DDL and is
	 * not applied to the field in memory.
	 */
	@Column(name = "PROBAND",columnDefinition="BOOLEAN default false")	
	public Boolean isProband() {
		return proband;
	}

	public void setProband(Boolean proband) {
		this.proband = proband;
	}

	@Column(name="PARENTRELATIONID", unique=false, nullable=true)
	public String getParentSpecimenRelation() {
		return parentSpecimenRelation;
	}

	public void setParentSpecimenRelation(String parentSpecimenRelation) {
		this.parentSpecimenRelation = parentSpecimenRelation;
	}
	
}
