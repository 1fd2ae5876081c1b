/*
 * Carries one detail row of a sample count report: identifying strings for the sample, device and
 * chip, plus three nullable analysis counts. Every member is a plain getter or setter except
 * getTotalAnalysisCount, which derives the total from the three counts on each call and stores it
 * back in totalAnalysisCount. There is no setter for the total, so changing the three counts is
 * the only way to change it.
 */
package com.taldetec.ngs.mgc.report.entities;

import java.util.Date;

public class SampleCountDetailReport {

   
    private Date createdDate; 
    private String   territoryName ;
    private String   organizationName; 
    private String   sampleId ; 
    private String   sampleName ; 
    private String   source ; 
    private String   status ; 
    private String   readsetFilePath; 
    private String   barcodeId ; 
    private String   deviceId ; 
    private String   chipId ; 
    private String   chipType; 
    /**
     * isCollab is a String, not a boolean, and is passed through unchanged.
     */
    private String   isCollab ; 
    private Integer analysisCount40;
    private Integer analysisCount42;
    private Integer analysisCount44;
    /**
     * Each getTotalAnalysisCount call overwrites totalAnalysisCount, so any earlier value is
     * discarded.
     */
    private Integer totalAnalysisCount;
    private boolean internalOrg;

	public Integer getAnalysisCount44() {
		return analysisCount44;
	}

	public void setAnalysisCount44(Integer analysisCount44) {
		this.analysisCount44 = analysisCount44;
	}

	public Integer getAnalysisCount40() {
		return analysisCount40;
	}

	public void setAnalysisCount40(Integer analysisCount40) {
		this.analysisCount40 = analysisCount40;
	}

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public String getTerritoryName() {
		return territoryName;
	}

	public void setTerritoryName(String territoryName) {
		this.territoryName = territoryName;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public void setOrganizationName(String organizationName) {
		this.organizationName = organizationName;
	}

	public String getSampleId() {
		return sampleId;
	}

	public void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReadsetFilePath() {
		return readsetFilePath;
	}

	public void setReadsetFilePath(String readsetFilePath) {
		this.readsetFilePath = readsetFilePath;
	}

	public String getBarcodeId() {
		return barcodeId;
	}

	public void setBarcodeId(String barcodeId) {
		this.barcodeId = barcodeId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getChipId() {
		return chipId;
	}

	public void setChipId(String chipId) {
		this.chipId = chipId;
	}

	public String getChipType() {
		return chipType;
	}

	public void setChipType(String chipType) {
		this.chipType = chipType;
	}

	public String getIsCollab() {
		return isCollab;
	}

	public void setIsCollab(String isCollab) {
		this.isCollab = isCollab;
	}

	public Integer getAnalysisCount42() {
		return analysisCount42;
	}

	public void setAnalysisCount42(Integer analysisCount42) {
		this.analysisCount42 = analysisCount42;
	}

	public Integer getTotalAnalysisCount() {
		// A null count is treated as 0, so an unset row totals 0 instead of failing. For example,
		// with analysisCount40 at 3, analysisCount42 null and analysisCount44 at 2, the total is 3
		// + 0 + 2 = 5.
		int   anaC42 =(analysisCount42 != null)?  analysisCount42.intValue() : 0;
		int   anaC40 =  ( analysisCount40 != null)?   analysisCount40.intValue() : 0;
		int   anaC44 =   (analysisCount44 != null)?  analysisCount44.intValue() : 0;
		
		// The sum uses int arithmetic and wraps around if it exceeds Integer.MAX_VALUE. The result
		// is autoboxed when it is assigned to the Integer field.
		totalAnalysisCount = anaC42 + anaC40 + anaC44;
		return totalAnalysisCount;
	}

	public boolean isInternalOrg() {
		return internalOrg;
	}

	public void setInternalOrg(boolean internalOrg) {
		this.internalOrg = internalOrg;
	}

	
}
