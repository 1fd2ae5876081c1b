/*
 * Base checked exception for database failures that pairs the message with an ErrorCode.
 * Constructors that take no ErrorCode keep DATABASE_EXCEPTION, and the no-argument and cause-only
 * forms use a generic failure message. DatabaseConnectionException, EntityStateChangeException and
 * GRUniqueConstraintViolationException are built on these constructors.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * The GRDatabaseException is a custom exception thrown by service layer in case of any database exception
 * 
 * 
 *
 */
public class GRDatabaseException extends Exception {

    /**
     * Codes are grouped by leading digit: 1xxx for database and version-file errors, 2xxx for a
     * missing entity, 4xxx for user account states, and 5xxx for organization and migration
     * states.
     */
    public enum ErrorCode {

        DATABASE_EXCEPTION(1001),
        VERSION_FILE_NOT_FOUND_EXCEPTION(1002),
        ENTITY_NOT_FOUND_EXCEPTION(2002),
        AUTHENTICATION_EXCEPTION(4001),
        PASSWORD_EXPIRED_EXCEPTION(4002),
        USER_DISABLED_EXCEPTION(4003),
        EULA_NOT_ACCEPPTED_EXCEPTION(4004),
        USER_LOCKED_EXCEPTION(4005),
        USER_DELETED_EXCEPTION(4006),
        ORGANIZATION_DISABLED_EXCEPTION(5003),
        MIGRATION_IN_PROGRESS_EXCEPTION(5004),
        ORGANIZATION_DELETED_EXCEPTION(5005);

        ErrorCode(int v) {
            value = v;
        }

        /**
         * Stored, but no accessor for it is declared here.
         */
        private int value;
    }

    private static final long serialVersionUID = 2691658835381477974L;
    private ErrorCode errorCode = ErrorCode.DATABASE_EXCEPTION;

    public GRDatabaseException() {
        super("Database operation that you are trying to perform threw an exception");
    }

    public GRDatabaseException(String msg) {
        super(msg);
    }

    public GRDatabaseException(ErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public GRDatabaseException(Throwable t) {
        super("Database operation that you are trying to perform threw an exception", t);
    }

    public GRDatabaseException(String msg, Throwable t) {
        super(msg, t);
    }

    public GRDatabaseException(ErrorCode errorCode, String message, Throwable t) {
        super(message, t);
        this.errorCode = errorCode;
    }

    public GRDatabaseException(ErrorCode errorCode, Throwable t) {
        super(t);
        this.errorCode = errorCode;
    }

    public GRDatabaseException(ErrorCode errorCode) {
        // The message is the constant's name, such as USER_LOCKED_EXCEPTION.
        super(errorCode.toString());
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
