/*
 * Carries one row of an IR uploader count report as a mutable bean, with a plain getter and setter
 * for each field and no derived values. total is kept as supplied and is not summed from
 * inprogress, failed and completed, so callers must keep it in step. date is independent of month,
 * monthName and year.
 */
package com.taldetec.ngs.mgc.report.entities;

import java.util.Date;

public class IRUploaderCountReport {

  
    private Date date;
    private String territoryName;
    private String organizationName;
    private String chipType;
    private Integer total;
    private Integer inprogress;
    private Integer failed;
    private Integer completed;
    /**
     * internalOrganization is a boxed Boolean, unlike the primitive internalOrg of the other
     * report rows. It can therefore be null, and unboxing it in a condition throws
     * NullPointerException when it is unset.
     */
    private Boolean internalOrganization;
    private Integer month;
    private String monthName;
    private Integer year;

	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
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
	public String getChipType() {
		return chipType;
	}
	public void setChipType(String chipType) {
		this.chipType = chipType;
	}
	public Integer getTotal() {
		return total;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	public Integer getInprogress() {
		return inprogress;
	}
	public void setInprogress(Integer inprogress) {
		this.inprogress = inprogress;
	}
	public Integer getFailed() {
		return failed;
	}
	public void setFailed(Integer failed) {
		this.failed = failed;
	}
	public Integer getCompleted() {
		return completed;
	}
	public void setCompleted(Integer completed) {
		this.completed = completed;
	}

	public Boolean getInternalOrganization() {
		return internalOrganization;
	}
	public void setInternalOrganization(Boolean internalOrganization) {
		this.internalOrganization = internalOrganization;
	}
	public Integer getMonth() {
		return month;
	}
	public void setMonth(Integer month) {
		this.month = month;
	}
	public String getMonthName() {
		return monthName;
	}
	public void setMonthName(String monthName) {
		this.monthName = monthName;
	}
	public Integer getYear() {
		return year;
	}
	public void setYear(Integer year) {
		this.year = year;
	}

}
