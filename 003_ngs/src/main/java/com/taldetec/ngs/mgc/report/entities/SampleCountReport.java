/*
 * Carries one row of a sample count report as a mutable bean; each field has a plain getter and
 * setter, and nothing is derived or checked. The sample counts and the four chip credit fields are
 * boxed Integers that read null when unset. internalOrg is a primitive boolean that reads false
 * until set.
 */
package com.taldetec.ngs.mgc.report.entities;

import java.util.Date;

public class SampleCountReport {

   
    /**
     * createdDate is stored separately from createdMonth, createdMonthName and createdYear, and
     * setting one does not change the others.
     */
    private Date createdDate;
    private Integer createdMonth;
    private String createdMonthName;
    private Integer createdYear;
    private String territoryName;
    private String organizationName;
    private Integer irUploaderSampleCount;
    private Integer irApplicationSampleCount;
    /**
     * totalSampleCount is stored as given and is not summed from irUploaderSampleCount and
     * irApplicationSampleCount, unlike the total in SampleCountDetailReport, so callers must set
     * it themselves.
     */
    private Integer totalSampleCount;
    /**
     * Each chip credit field is independent, and no field holds their sum.
     */
    private Integer ion314ChipCreditDeducted;
    private Integer ion316ChipCreditDeducted;
    private Integer ion318ChipCreditDeducted;
    private Integer ionProtonIChipCreditDeducted;
    private boolean internalOrg;

	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	public Integer getCreatedMonth() {
		return createdMonth;
	}

	public void setCreatedMonth(Integer createdMonth) {
		this.createdMonth = createdMonth;
	}

	public String getCreatedMonthName() {
		return createdMonthName;
	}

	public void setCreatedMonthName(String createdMonthName) {
		this.createdMonthName = createdMonthName;
	}

	public Integer getCreatedYear() {
		return createdYear;
	}

	public void setCreatedYear(Integer createdYear) {
		this.createdYear = createdYear;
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

	public Integer getIrUploaderSampleCount() {
		return irUploaderSampleCount;
	}

	public void setIrUploaderSampleCount(Integer irUploaderSampleCount) {
		this.irUploaderSampleCount = irUploaderSampleCount;
	}

	public Integer getIrApplicationSampleCount() {
		return irApplicationSampleCount;
	}

	public void setIrApplicationSampleCount(Integer irApplicationSampleCount) {
		this.irApplicationSampleCount = irApplicationSampleCount;
	}

	public Integer getTotalSampleCount() {
		return totalSampleCount;
	}

	public void setTotalSampleCount(Integer totalSampleCount) {
		this.totalSampleCount = totalSampleCount;
	}

	public Integer getIon314ChipCreditDeducted() {
		return ion314ChipCreditDeducted;
	}

	public void setIon314ChipCreditDeducted(Integer ion314ChipCreditDeducted) {
		this.ion314ChipCreditDeducted = ion314ChipCreditDeducted;
	}

	public Integer getIon316ChipCreditDeducted() {
		return ion316ChipCreditDeducted;
	}

	public void setIon316ChipCreditDeducted(Integer ion316ChipCreditDeducted) {
		this.ion316ChipCreditDeducted = ion316ChipCreditDeducted;
	}

	public Integer getIon318ChipCreditDeducted() {
		return ion318ChipCreditDeducted;
	}

	public void setIon318ChipCreditDeducted(Integer ion318ChipCreditDeducted) {
		this.ion318ChipCreditDeducted = ion318ChipCreditDeducted;
	}

	public Integer getIonProtonIChipCreditDeducted() {
		return ionProtonIChipCreditDeducted;
	}

	public void setIonProtonIChipCreditDeducted(Integer ionProtonIChipCreditDeducted) {
		this.ionProtonIChipCreditDeducted = ionProtonIChipCreditDeducted;
	}

	public boolean isInternalOrg() {
		return internalOrg;
	}

	public void setInternalOrg(boolean internalOrg) {
		this.internalOrg = internalOrg;
	}

	

}
