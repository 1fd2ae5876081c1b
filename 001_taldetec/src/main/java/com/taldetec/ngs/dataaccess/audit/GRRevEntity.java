package com.taldetec.ngs.dataaccess.audit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.envers.DefaultRevisionEntity;
import org.hibernate.envers.RevisionEntity;

/**
 * GRRevEntity class is the Envers revision entity; GREntityAuditListener fills in the actor,
 * the user who made the change.
 */
@Entity
@Table(name = "GRREVINFO")
@RevisionEntity(GREntityAuditListener.class)
public class GRRevEntity extends DefaultRevisionEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "ACTOR")
    private String actor;

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }
}
