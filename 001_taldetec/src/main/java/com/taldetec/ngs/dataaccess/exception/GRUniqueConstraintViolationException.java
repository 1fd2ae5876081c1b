/*
 * GRDatabaseException subtype returned by HibernateExceptionConverter for unique-constraint SQL
 * states. The default and cause-only forms use the code string DM.4001 as the message, and
 * errorCode stays DATABASE_EXCEPTION.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * GRUniqueConstraintViolationException used to define database unique constraint violation exception
 * 
 * 
 *
 */
public class GRUniqueConstraintViolationException extends GRDatabaseException {

    private static final long serialVersionUID = 1L;

    public GRUniqueConstraintViolationException() {
        super("DM.4001");
    }

    public GRUniqueConstraintViolationException(Throwable t) {
        super("DM.4001", t);
    }

    public GRUniqueConstraintViolationException(String msg) {
        super(msg);
    }
}
