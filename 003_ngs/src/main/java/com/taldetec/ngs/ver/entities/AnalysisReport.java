package com.taldetec.ngs.ver.entities;

import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;

/**
 * A report of an analysis (container) for one analysed sample.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "IR40_ANALYSISREPORT_SEQ", allocationSize = 1)
@Entity
@Table(name = "IR40_ANALYSISREPORT")
@DynamicUpdate(value = true)
public class AnalysisReport implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private Container container;
	private String reportType;
	private AnalysisSpecimen analysisSpecimenMapping;
	private ReportTemplate reportTemplate;

	public AnalysisReport() {
	}

	/**
	 * @return the id
	 */
	@Id
	@Column(name = "ANALYSISREPORTID", unique = true, nullable = false)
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
	 * @return the container
	 */
	@ManyToOne(fetch = FetchType.LAZY)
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
	 * @return the reportType
	 */
	@Column(name = "REPORTTYPE")
	public String getReportType() {
		return reportType;
	}

	/**
	 * @param reportType the reportType to set
	 */
	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	/**
	 * @return the analysisSpecimenMapping
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumns({ @JoinColumn(name = "ANALYSISID", referencedColumnName = "ANALYSISID"), @JoinColumn(name = "SPECIMENID", referencedColumnName = "SPECIMENID") })
	public AnalysisSpecimen getAnalysisSpecimenMapping() {
		return analysisSpecimenMapping;
	}

	/**
	 * @param analysisSpecimenMapping the analysisSpecimenMapping to set
	 */
	public void setAnalysisSpecimenMapping(AnalysisSpecimen analysisSpecimenMapping) {
		this.analysisSpecimenMapping = analysisSpecimenMapping;
	}

	/**
	 * @return the reportTemplate
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "REPORTTEMPLATEID")
	public ReportTemplate getReportTemplate() {
		return reportTemplate;
	}

	/**
	 * @param reportTemplate the reportTemplate to set
	 */
	public void setReportTemplate(ReportTemplate reportTemplate) {
		this.reportTemplate = reportTemplate;
	}
}
