package com.taldetec.ngs.dataaccess.audit;

import java.util.Date;

/**
 * AuditData class holds one audited revision of an entity: the entity state, the revision
 * number, date and type, and the login id of the user who made the change.
 */
public class AuditData<T> {

    private T entity;

    private Date revisionDate;

    private Integer revisionNumber;

    private String revisionType;

    private String userLoginId;

    public T getEntity() {
        return entity;
    }

    public void setEntity(T entity) {
        this.entity = entity;
    }

    public Date getRevisionDate() {
        return revisionDate;
    }

    public void setRevisionDate(Date revisionDate) {
        this.revisionDate = revisionDate;
    }

    public Integer getRevisionNumber() {
        return revisionNumber;
    }

    public void setRevisionNumber(Integer revisionNumber) {
        this.revisionNumber = revisionNumber;
    }

    public String getRevisionType() {
        return revisionType;
    }

    public void setRevisionType(String revisionType) {
        this.revisionType = revisionType;
    }

    public String getUserLoginId() {
        return userLoginId;
    }

    public void setUserLoginId(String userLoginId) {
        this.userLoginId = userLoginId;
    }
}
