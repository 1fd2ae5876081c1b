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
 * A QC metric with its allowed range and default threshold.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_QCMETRIC_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_QCMETRIC")
@DynamicUpdate(value = true)
public class QCMetric implements Versionable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String category;
	private String applicationType;
	private String instrumentType;
	private String operator;
	private String qcFilterType;
	private Integer maximumRange;
	private Integer minimumRange;
	private Integer order;
	private Double xThresholdDefault;
	private Version appVersion;

	public QCMetric() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "QCMETRICID", unique = true, nullable = false)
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
	 * @return the category
	 */
	@Column(name = "CATEGORY")
	public String getCategory() {
		return category;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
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
	 * @return the instrumentType
	 */
	@Column(name = "INSTRUMENTTYPE")
	public String getInstrumentType() {
		return instrumentType;
	}

	/**
	 * @param instrumentType the instrumentType to set
	 */
	public void setInstrumentType(String instrumentType) {
		this.instrumentType = instrumentType;
	}

	/**
	 * @return the operator
	 */
	@Column(name = "OPERATOR")
	public String getOperator() {
		return operator;
	}

	/**
	 * @param operator the operator to set
	 */
	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * @return the qcFilterType
	 */
	@Column(name = "QCFILTERTYPE")
	public String getQcFilterType() {
		return qcFilterType;
	}

	/**
	 * @param qcFilterType the qcFilterType to set
	 */
	public void setQcFilterType(String qcFilterType) {
		this.qcFilterType = qcFilterType;
	}

	/**
	 * @return the maximumRange
	 */
	@Column(name = "MAXIMUMRANGE")
	public Integer getMaximumRange() {
		return maximumRange;
	}

	/**
	 * @param maximumRange the maximumRange to set
	 */
	public void setMaximumRange(Integer maximumRange) {
		this.maximumRange = maximumRange;
	}

	/**
	 * @return the minimumRange
	 */
	@Column(name = "MINIMUMRANGE")
	public Integer getMinimumRange() {
		return minimumRange;
	}

	/**
	 * @param minimumRange the minimumRange to set
	 */
	public void setMinimumRange(Integer minimumRange) {
		this.minimumRange = minimumRange;
	}

	/**
	 * @return the order
	 */
	@Column(name = "METRICORDER")
	public Integer getOrder() {
		return order;
	}

	/**
	 * @param order the order to set
	 */
	public void setOrder(Integer order) {
		this.order = order;
	}

	/**
	 * @return the xThresholdDefault
	 */
	@Column(name = "XTHRESHOLDDEFAULT")
	public Double getXThresholdDefault() {
		return xThresholdDefault;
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

	/**
	 * @param xThresholdDefault the default threshold to set
	 */
	public void setxThresholdDefault(double xThresholdDefault) {
		this.xThresholdDefault = xThresholdDefault;
	}

	@Deprecated
	public void setXThresholdDefault(Double xThresholdDefault) {
		this.xThresholdDefault = xThresholdDefault;
	}
}
