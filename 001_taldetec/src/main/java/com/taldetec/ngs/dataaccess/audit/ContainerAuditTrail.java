/*
 * Extends the generic audit trail for containers with a recipient user, a checked-out flag, and
 * specimen and locus names, and sorts entries newest first by revision date.
 */
package com.taldetec.ngs.dataaccess.audit;

import com.taldetec.ngs.ver.entities.Container;

import java.util.Date;

/**
 * ContainerAuditTrail class is the audit trail for containers
 *
 */
public class ContainerAuditTrail extends AuditTrail<Container> implements Comparable<ContainerAuditTrail> {

    public String sentToUser;
    
    private Boolean checkedOut;
    
    public String specimenName;
    
    public String locusName;

    public String getSentToUser() {
        return sentToUser;
    }

    public void setSentToUser(String sentToUser) {
        this.sentToUser = sentToUser;
    }
    
    public Boolean getCheckedOut() {
		return checkedOut;
	}

	public void setCheckedOut(Boolean checkedOut) {
		this.checkedOut = checkedOut;
	}

    public String getSpecimenName() {
		return specimenName;
	}

	public void setSpecimenName(String specimenName) {
		this.specimenName = specimenName;
	}

	public String getLocusName() {
		return locusName;
	}

	public void setLocusName(String locusName) {
		this.locusName = locusName;
	}

	@Override
    public int compareTo(ContainerAuditTrail o) {
        Date other = o.getRevisionDate();
        // Compares other against this, which reverses the natural order: if this is at 1000 ms and
        // other is at 2000 ms, the result is positive, so this sorts after the newer entry. Both
        // revision dates must be non-null.
        return new Long(other.getTime()).compareTo(new Long(this.getRevisionDate().getTime()));
    }

}
