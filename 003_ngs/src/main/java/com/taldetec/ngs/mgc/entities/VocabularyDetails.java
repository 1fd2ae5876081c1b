package com.taldetec.ngs.mgc.entities;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlAccessOrder;
import javax.xml.bind.annotation.XmlAccessorOrder;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlIDREF;
import javax.xml.bind.annotation.XmlType;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * Represents the ControlledVocabularyDetail entity has added detail info to
 * ControlledVocabulary entity
 * 
 */

@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_VOCABULARYDETAILS_VOCABDETAILID_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_VOCABULARYDETAILS")
@XmlAccessorOrder(XmlAccessOrder.ALPHABETICAL)
@XmlType(propOrder = { "id", "fieldValue", "fieldType", "fieldOrder",
		"controlledVocabulary" })
@DynamicUpdate(value = true)

public class VocabularyDetails implements Comparable<VocabularyDetails> {

	// Id, value, type and order are written as XML attributes in the propOrder sequence. The
	// vocabulary is written as its XML ID reference rather than nested.
	private String id;
	// Required, because VOCABID is NOT NULL. In XML it appears only as the referenced vocabulary's
	// ID.
	private ControlledVocabulary controlledVocabulary;
	private String fieldValue;
	private String fieldType;
	private Integer fieldOrder;

	/**
	 * Default constructor
	 */
	public VocabularyDetails() {
		super();
	}

	/**
	 * @param controlledVocabulary
	 * @param fieldValue
	 * @param fieldType
	 * @param fieldOrder
	 */
	public VocabularyDetails(ControlledVocabulary controlledVocabulary, String fieldValue, String fieldType,
			Integer fieldOrder) {
		super();
		this.controlledVocabulary = controlledVocabulary;
		this.fieldValue = fieldValue;
		this.fieldType = fieldType;
		this.fieldOrder = fieldOrder;
	}

	/**
	 * Returns object's identifier
	 * 
	 * @return ID
	 */
	@Id
	@Column(name = "VOCABDETAILID", nullable = false, unique = true)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@XmlAttribute(name = "id")
	public String getId() {
		return id;
	}

	/**
	 * Sets ID for the object
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns fieldValue of object
	 * 
	 * @return the fieldValue
	 */
	@Column(name = "FIELDVALUE")
	@XmlAttribute(name = "fieldValue")
	public String getFieldValue() {
		return fieldValue;
	}

	/**
	 * Sets fieldValue
	 * 
	 * @param fieldValue
	 *            the fieldValue to set
	 */
	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	/**
	 * Returns fieldType of object
	 * 
	 * @return the fieldType
	 */
	@Column(name = "FIELDTYPE")
	@XmlAttribute(name = "fieldType")
	public String getFieldType() {
		return fieldType;
	}

	/**
	 * Sets fieldType
	 * 
	 * @param fieldType
	 *            the fieldType to set
	 */
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Returns fieldOrder in the list of vocabualary field
	 * 
	 * @return the fieldOrder
	 */
	@Column(name = "FIELDORDER")
	@XmlAttribute(name = "fieldOrder")
	public Integer getFieldOrder() {
		return fieldOrder;
	}

	/**
	 * Sets fieldOrder in the list of fields
	 * 
	 * @param fieldOrder
	 *            the fieldOrder to set
	 */
	public void setFieldOrder(Integer fieldOrder) {
		this.fieldOrder = fieldOrder;
	}

	/**
	 * Returns vocabulary field to which it belongs
	 * 
	 * @return the controlledVocabulary
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "VOCABID", nullable = false)
	@XmlIDREF
	@XmlAttribute
	public ControlledVocabulary getControlledVocabulary() {
		return controlledVocabulary;
	}

	/**
	 * Sets vocabulary field to which it belongs
	 * 
	 * @param controlledVocabulary
	 *            the controlledVocabulary to set
	 */
	public void setControlledVocabulary(ControlledVocabulary controlledVocabulary) {
		this.controlledVocabulary = controlledVocabulary;
	}

	// Not consistent with equals, which is object identity here, so two distinct details with the
	// same fieldOrder compare as 0.
	@Override
	public int compareTo(VocabularyDetails o) {
		
		// Orders ascending by fieldOrder; for example, 2 against 5 gives -1. Equal orders,
		// including both null, give 0, so a TreeSet keeps only one of them. If only one side is
		// null, unboxing throws NullPointerException.
		if(Objects.equals(fieldOrder, o.fieldOrder)){
			return 0;
		}
		else if(fieldOrder > o.fieldOrder){
			return 1;
		}
		else return -1;
	}
}
