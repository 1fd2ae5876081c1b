package com.taldetec.ngs.dataaccess.exception;

/**
 * DatabaseConnectionException represents a connection problem while connecting to a database
 * 
 * 
 */
public class DatabaseConnectionException extends GRDatabaseException {
    
    /**
     * Inherits the default DATABASE_EXCEPTION error code because no constructor here sets one.
     */
    private static final long serialVersionUID = 8552509652138611432L;
    
    /**
     * Instantiate a new DatabaseConnectionException with a message and root cause
     * 
     * @param message message explaining the exception
     * @param t the exception that caused this exception to be thrown
     */
    public DatabaseConnectionException(String message, Throwable t) {
        super(message, t);
    }
}
