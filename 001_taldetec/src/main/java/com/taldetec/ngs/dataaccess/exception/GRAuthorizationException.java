package com.taldetec.ngs.dataaccess.exception;

/**
 * The GRAuthorizationException is a custom exception thrown by DAO layer during authorization
 * 
 * 
 *
 */
public class GRAuthorizationException extends Exception {

    private static final long serialVersionUID = 2262568290756932873L;

    /**
     * A fixed message is used when no message is supplied.
     */
    public GRAuthorizationException() {
        super("You are not authorized to make this operation");
    }

    public GRAuthorizationException(Throwable t) {
        super("You are not authorized to make this operation", t);
    }

    public GRAuthorizationException(String msg, Throwable t) {
        super(msg, t);
    }
}
