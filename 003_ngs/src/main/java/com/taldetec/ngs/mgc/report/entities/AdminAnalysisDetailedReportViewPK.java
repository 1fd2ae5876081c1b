/*
 * Embeddable two-part key made of specimenId and containerId. The @Column annotations sit on the
 * getters and map the two values to columns SPECIMENID and CONTAINERID. The class is Serializable
 * with a fixed serialVersionUID, as JPA key classes require.
 */
package com.taldetec.ngs.mgc.report.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The primary key class for the admin analysis detailed report view.
 * 
 */
@Embeddable
public class AdminAnalysisDetailedReportViewPK implements Serializable {



	private static final long serialVersionUID = 1L;
	private String specimenId;
	private String containerId;

	public AdminAnalysisDetailedReportViewPK() {
	}
	@Column(name="SPECIMENID")
	public String getSpecimenId() {
		return this.specimenId;
	}
	public void setSpecimenId(String specimenId) {
		this.specimenId = specimenId;
	}
	@Column(name="CONTAINERID")
	public String getContainerId() {
		return this.containerId;
	}
	public void setContainerId(String containerId) {
		this.containerId = containerId;
	}

}
