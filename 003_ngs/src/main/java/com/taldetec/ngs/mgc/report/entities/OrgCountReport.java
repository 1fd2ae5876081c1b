/*
 * Pairs a period label string with an int count of organizations created; the count reads 0 until
 * set.
 */
package com.taldetec.ngs.mgc.report.entities;

public class OrgCountReport {

   
    private String period;

    private int orgsCreated;

	public String getPeriod() {
		return period;
	}


	public void setPeriod(String period) {
		this.period = period;
	}

	public int getOrgsCreated() {
		return orgsCreated;
	}

	public void setOrgsCreated(int orgsCreated) {
		this.orgsCreated = orgsCreated;
	}

   
}
