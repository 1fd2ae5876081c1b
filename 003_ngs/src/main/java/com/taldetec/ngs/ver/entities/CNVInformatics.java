/*
 * Maps one row of IR40_CNVINFORMATICS, linking a container to a CNV baseline type through two
 * lazily loaded foreign keys. Mapping annotations sit on the getters, so Hibernate reads and
 * writes state through these accessors, and DynamicUpdate limits UPDATE statements to the columns
 * that changed.
 */
package com.taldetec.ngs.ver.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * The CNV settings of an analysis (container).
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_CNVINFORMATICS_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_CNVINFORMATICS")
@DynamicUpdate(value = true)
public class CNVInformatics implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Owning side of a one-to-one join on CONTAINERID; it is loaded lazily, so it may hold an
	 * uninitialised proxy until it is first accessed within an open session.
	 */
	private Container container;
	/**
	 * Many rows may point at the same baseline type through CNVBASELINETYPEID.
	 */
	private CNVBaselineType cnvBaselineType;

	public CNVInformatics() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "CNVINFORMATICSID", unique = true, nullable = false)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		// Null on a new instance until it is persisted, when Hibernate's uuid strategy assigns a
		// string key.
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the container
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CONTAINERID")
	public Container getContainer() {
		return container;
	}

	/**
	 * @param container the container to set
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	/**
	 * @return the cnvBaselineType
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "CNVBASELINETYPEID")
	public CNVBaselineType getCnvBaselineType() {
		return cnvBaselineType;
	}

	/**
	 * @param cnvBaselineType the cnvBaselineType to set
	 */
	public void setCnvBaselineType(CNVBaselineType cnvBaselineType) {
		this.cnvBaselineType = cnvBaselineType;
	}
}
