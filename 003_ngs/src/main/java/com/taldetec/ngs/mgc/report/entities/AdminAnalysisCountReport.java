/*
 * Carries one row of an admin analysis count report as a mutable bean. Every field has a plain
 * getter and setter, and no method computes, validates or cross-checks a value. The counts and
 * credit are boxed Integers, so an unset one reads back as null rather than zero, and callers
 * adding them must check for that. internalOrg is a primitive boolean and reads false until set.
 */
package com.taldetec.ngs.mgc.report.entities;

import java.util.Date;

public class AdminAnalysisCountReport {

  
    /**
     * createdDate and the separate createdMonth, createdMonthName and createdYear fields are set
     * independently. Setting the date does not update the others, so whoever fills the row must
     * keep them consistent.
     */
    private Date createdDate;
    private Integer createdMonth;
    private String createdMonthName;
    private Integer createdYear;
    private String territoryName;
    private String organizationName;
    private String deviceId;
    private String chipId;
    private Integer sampleCount;
    private Integer passedCount;
    private Integer failedCount;
    private Integer publishedCount;
    /**
     * totalCount is stored as supplied and is not derived from sampleCount, passedCount,
     * failedCount or publishedCount, so a caller that changes one of those must set the total
     * again itself.
     */
    private Integer totalCount;
    private Integer iruploaderCount;
    private Integer irApplicationCount;
    private Integer credit;
    /**
     * name holds an Integer, so getName and setName pass a number and have no link to
     * organizationName.
     */
    private Integer name;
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
	public Integer getSampleCount() {
		return sampleCount;
	}
	public void setSampleCount(Integer sampleCount) {
		this.sampleCount = sampleCount;
	}
	public Integer getPassedCount() {
		return passedCount;
	}
	public void setPassedCount(Integer passedCount) {
		this.passedCount = passedCount;
	}
	public Integer getFailedCount() {
		return failedCount;
	}
	public void setFailedCount(Integer failedCount) {
		this.failedCount = failedCount;
	}
	public Integer getPublishedCount() {
		return publishedCount;
	}
	public void setPublishedCount(Integer publishedCount) {
		this.publishedCount = publishedCount;
	}
	public Integer getTotalCount() {
		return totalCount;
	}
	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}
	public Integer getIruploaderCount() {
		return iruploaderCount;
	}
	public void setIruploaderCount(Integer iruploaderCount) {
		this.iruploaderCount = iruploaderCount;
	}
	public Integer getIrApplicationCount() {
		return irApplicationCount;
	}
	public void setIrApplicationCount(Integer irApplicationCount) {
		this.irApplicationCount = irApplicationCount;
	}
	public Integer getCredit() {
		return credit;
	}
	public void setCredit(Integer credit) {
		this.credit = credit;
	}
	public Integer getName() {
		return name;
	}
	public void setName(Integer name) {
		this.name = name;
	}
	public boolean isInternalOrg() {
		return internalOrg;
	}
	public void setInternalOrg(boolean internalOrg) {
		this.internalOrg = internalOrg;
	}
}
