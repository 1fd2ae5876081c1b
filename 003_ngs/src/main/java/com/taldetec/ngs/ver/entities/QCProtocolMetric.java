package com.taldetec.ngs.ver.entities;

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
 * A QC metric of a protocol with its threshold.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_QCPROTOCOLMETRIC_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_QCPROTOCOLMETRIC")
@DynamicUpdate(value = true)
public class QCProtocolMetric implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private QCProtocol qcProtocol;
	private QCMetric qcMetric;
	private Double threshold;
	private Double maxThreshold;

	public QCProtocolMetric() {
	}

	/**
	 * @param qcMetric the metric
	 * @param threshold its threshold in this protocol
	 * @param maxThreshold an upper threshold, or null
	 */
	public QCProtocolMetric(QCMetric qcMetric, double threshold, Double maxThreshold) {
		this.qcMetric = qcMetric;
		this.threshold = threshold;
		this.maxThreshold = maxThreshold;
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "QCPROTOCOLMETRICID", unique = true, nullable = false)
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
	 * @return the qcProtocol
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "QCPID")
	public QCProtocol getQcProtocol() {
		return qcProtocol;
	}

	/**
	 * @param qcProtocol the qcProtocol to set
	 */
	public void setQcProtocol(QCProtocol qcProtocol) {
		this.qcProtocol = qcProtocol;
	}

	/**
	 * @return the qcMetric
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "QCMETRICID")
	public QCMetric getQcMetric() {
		return qcMetric;
	}

	/**
	 * @param qcMetric the qcMetric to set
	 */
	public void setQcMetric(QCMetric qcMetric) {
		this.qcMetric = qcMetric;
	}

	/**
	 * @return the threshold
	 */
	@Column(name = "THRESHOLD")
	public Double getThreshold() {
		return threshold;
	}

	/**
	 * @param threshold the threshold to set
	 */
	public void setThreshold(Double threshold) {
		this.threshold = threshold;
	}

	/**
	 * @return the maxThreshold
	 */
	@Column(name = "MAXTHRESHOLD")
	public Double getMaxThreshold() {
		return maxThreshold;
	}

	/**
	 * @param maxThreshold the maxThreshold to set
	 */
	public void setMaxThreshold(Double maxThreshold) {
		this.maxThreshold = maxThreshold;
	}
}
