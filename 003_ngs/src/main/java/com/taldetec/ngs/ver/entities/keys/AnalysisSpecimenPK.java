/*
 * Composite identifier that pairs an analysis, joined many-to-one through ANALYSISID, with a
 * specimen id held in SPECIMENID, and is embedded as the key of the analysis-specimen row.
 */
package com.taldetec.ngs.ver.entities.keys;

import com.taldetec.ngs.ver.entities.Analysis;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

@Embeddable
public class AnalysisSpecimenPK implements Serializable {
	private static final long serialVersionUID = -6481713182283490806L;
	protected Analysis analysis;
	protected String specimenId;
	
	public AnalysisSpecimenPK() {
	}
 
 	public AnalysisSpecimenPK(Analysis analysis, String specimenId) {
		this.analysis = analysis;
 		this.specimenId = specimenId;
 	}

	
	/**
	 * Because the annotations sit on the getters, Hibernate reads and writes both values through
	 * these accessors.
	 */
	@ManyToOne
	@JoinColumn(name ="ANALYSISID")
	public Analysis getAnalysis() {
		return analysis;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}

	@Column(name = "SPECIMENID")
	public String getSpecimenId() {
		return specimenId;
	}

	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}
}
