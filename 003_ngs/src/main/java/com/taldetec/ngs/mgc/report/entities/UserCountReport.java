/*
 * Pairs a period label string with an int count of users created, which reads 0 until set.
 */
package com.taldetec.ngs.mgc.report.entities;

public class UserCountReport {    
    private String period;
    private int usersCreated; 

	public String getPeriod() {
		return period;
	}


	public void setPeriod(String period) {
		this.period = period;
	}

	public int getUsersCreated() {
		return usersCreated;
	}

	public void setUsersCreated(int usersCreated) {
		this.usersCreated = usersCreated;
	}

}
