package com.taldetec.ngs.dataaccess.audit;

/**
 * AuditTrail class is one line of an entity's history as shown to a user: the revision data
 * plus the changed column, its old and new value, a readable description and the user id.
 */
public class AuditTrail<T> extends AuditData<T> {

    private String userId;

    private String details;

    private String columnName;

    private String oldValue;

    private String newValue;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getOldValue() {
        return oldValue;
    }

    public void setOldValue(String oldValue) {
        this.oldValue = oldValue;
    }

    public String getNewValue() {
        return newValue;
    }

    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }
}
