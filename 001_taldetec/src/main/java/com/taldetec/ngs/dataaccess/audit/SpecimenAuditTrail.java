/*
 * Extends the generic specimen audit line with three fields that a specimen change can carry
 * besides one column: a container, a relationship and an attribute.
 */
package com.taldetec.ngs.dataaccess.audit;

import com.taldetec.ngs.mgc.entities.Specimen;

/**
 * SpecimenAuditTrail class is the audit trail for specimens
 *
 */
public class SpecimenAuditTrail extends AuditTrail<Specimen> {

    /**
     * Set on lines that record a container using the specimen; the service test collects exactly
     * one such line per analysis launched on it.
     */
    private String containerName;

    private String relationShip;

    private String attributeName;

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }
}
