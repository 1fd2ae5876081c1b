package com.taldetec.ngs.mgc.entities;

import com.taldetec.ngs.entities.BaseEntity;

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
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * The definition of a sample attribute; an LOV attribute takes its values from a ControlledVocabulary.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_ATTRIBUTEMASTER_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_ATTRIBUTEMASTER")
@XmlRootElement(name = "attribute")
@DynamicUpdate(value = true)
public class AttributeMaster extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	private String status;
	private Boolean factoryProvided;
	private Integer displayOrder;
	private ControlledVocabulary controlledVocab;

	public AttributeMaster() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ATTRIBUTEID", unique = true, nullable = false)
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
	 * @return the type
	 */
	@Column(name = "TYPE")
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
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
	 * @return the factoryProvided
	 */
	@Column(name = "FACTORYPROVIDED")
	public Boolean getFactoryProvided() {
		return factoryProvided;
	}

	/**
	 * @param factoryProvided the factoryProvided to set
	 */
	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	/**
	 * @return the displayOrder
	 */
	@Column(name = "DISPLAYORDER")
	public Integer getDisplayOrder() {
		return displayOrder;
	}

	/**
	 * @param displayOrder the displayOrder to set
	 */
	public void setDisplayOrder(Integer displayOrder) {
		this.displayOrder = displayOrder;
	}

	/**
	 * @return the controlledVocab
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VOCABID")
	@XmlIDREF
	public ControlledVocabulary getControlledVocab() {
		return controlledVocab;
	}

	/**
	 * @param controlledVocab the controlledVocab to set
	 */
	public void setControlledVocab(ControlledVocabulary controlledVocab) {
		this.controlledVocab = controlledVocab;
	}
}
