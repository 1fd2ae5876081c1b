/*
 * GRDatabaseException subtype whose default message says a row was changed by another transaction,
 * and which exposes a fixed code string.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * EntityStateChangeException class...
 *
 */
public class EntityStateChangeException extends GRDatabaseException {

    private static final long serialVersionUID = 1L;
    /**
     * Kept apart from the inherited ErrorCode, which stays DATABASE_EXCEPTION because no
     * constructor here passes one.
     */
    private String code = "DM.4100";

    public EntityStateChangeException() {
        super("Row was updated or deleted by another transaction");
    }

    public EntityStateChangeException(String msg) {
        super(msg);
    }

    public EntityStateChangeException(Throwable t) {
        super("Row was updated or deleted by another transaction", t);
    }

    public EntityStateChangeException(String msg, Throwable t) {
        super(msg, t);
    }

    public String getCode() {
        return code;
    }
}
