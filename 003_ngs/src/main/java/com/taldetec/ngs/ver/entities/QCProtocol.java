package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.entities.BaseEntity;
import com.taldetec.ngs.mgc.entities.Version;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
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

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.OrderBy;
import org.hibernate.envers.NotAudited;

/**
 * A set of QC metrics with thresholds that a workflow checks.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_QCPROTOCOL_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_QCPROTOCOL")
@DynamicUpdate(value = true)
public class QCProtocol extends BaseEntity implements Versionable, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String description;
	private String status;
	private String instrumentType;
	private String applicationType;
	private Boolean factoryProvided;
	private Set<QCProtocolMetric> qcMetrics = new LinkedHashSet<QCProtocolMetric>();
	private Version appVersion;

	public QCProtocol() {
	}

	public QCProtocol(String name, String description, String status, String instrumentType,
			String applicationType, boolean factoryProvided) {
		this.name = name;
		this.description = description;
		this.status = status;
		this.instrumentType = instrumentType;
		this.applicationType = applicationType;
		this.factoryProvided = factoryProvided;
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "QCPID", unique = true, nullable = false)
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
	 * @return the factoryProvided
	 */
	@Column(name = "FACTORYPROVIDED")
	public Boolean isFactoryProvided() {
		return factoryProvided;
	}

	/**
	 * @param factoryProvided the factoryProvided to set
	 */
	public void setFactoryProvided(Boolean factoryProvided) {
		this.factoryProvided = factoryProvided;
	}

	/**
	 * @return the qcMetrics
	 */
	@OneToMany(mappedBy = "qcProtocol", cascade = CascadeType.ALL, fetch = FetchType.LAZY)
	@OrderBy(clause = "id asc")
	public Set<QCProtocolMetric> getQcMetrics() {
		return qcMetrics;
	}

	/**
	 * @param qcMetrics the qcMetrics to set
	 */
	public void setQcMetrics(Set<QCProtocolMetric> qcMetrics) {
		this.qcMetrics = qcMetrics;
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
