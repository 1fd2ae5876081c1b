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
 * The set and relation a sample was uploaded with.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_SPECIMENUPLOADERDETAIL_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_SPECIMENUPLOADERDETAIL")
@DynamicUpdate(value = true)
public class SpecimenUploaderDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String setId;
	private String relation;
	private Specimen specimen;

	public SpecimenUploaderDetail() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "SPECIMENUPLOADERDETAILID", unique = true, nullable = false)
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
	 * @return the setId
	 */
	@Column(name = "SETID")
	public String getSetId() {
		return setId;
	}

	/**
	 * @param setId the setId to set
	 */
	public void setSetId(String setId) {
		this.setId = setId;
	}

	/**
	 * @return the relation
	 */
	@Column(name = "RELATION")
	public String getRelation() {
		return relation;
	}

	/**
	 * @param relation the relation to set
	 */
	public void setRelation(String relation) {
		this.relation = relation;
	}

	/**
	 * @return the specimen
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SPECIMENID")
	public Specimen getSpecimen() {
		return specimen;
	}

	/**
	 * @param specimen the specimen to set
	 */
	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}
}
