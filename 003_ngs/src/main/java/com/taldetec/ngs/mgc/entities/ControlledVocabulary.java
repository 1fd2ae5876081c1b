package com.taldetec.ngs.mgc.entities;

import com.taldetec.ngs.entities.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OrderBy;

/**
 * A named list of allowed values (VocabularyDetails), e.g. the relationship types.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_CONTROLLEDVOCABULARY_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_CONTROLLEDVOCABULARY")
@XmlRootElement(name = "controlledVocabulary")
@DynamicUpdate(value = true)
public class ControlledVocabulary extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String status;
	private Boolean factoryProvided;
	private String fieldName;
	private List<VocabularyDetails> vocabDetailsLI = new ArrayList<VocabularyDetails>();

	public ControlledVocabulary() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "VOCABID", unique = true, nullable = false)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	@XmlID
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
	 * @return the fieldName
	 */
	@Column(name = "FIELDNAME")
	public String getFieldName() {
		return fieldName;
	}

	/**
	 * @param fieldName the fieldName to set
	 */
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/**
	 * @return the vocabDetailsLI
	 */
	@OneToMany(mappedBy = "controlledVocabulary", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@OrderBy(clause = "id asc")
	public List<VocabularyDetails> getVocabDetailsLI() {
		return vocabDetailsLI;
	}

	/**
	 * @param vocabDetailsLI the vocabDetailsLI to set
	 */
	public void setVocabDetailsLI(List<VocabularyDetails> vocabDetailsLI) {
		this.vocabDetailsLI = vocabDetailsLI;
	}
}
