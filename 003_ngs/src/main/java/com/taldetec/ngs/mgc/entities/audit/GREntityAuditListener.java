/*
 * Hibernate Envers calls newRevision for each new revision entity; this casts it to GRRevEntity
 * and sets one fixed actor string.
 */
package com.taldetec.ngs.mgc.entities.audit;

import org.hibernate.envers.RevisionListener;

public class GREntityAuditListener implements RevisionListener {

    public GREntityAuditListener() {
    }

    @Override
    public void newRevision(Object revisionEntity) {

        GRRevEntity auditEntity = (GRRevEntity) revisionEntity;
        auditEntity.setActor("actor@placeholder.example");

    }
}
