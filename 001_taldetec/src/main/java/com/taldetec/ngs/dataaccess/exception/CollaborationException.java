/*
 * Plain checked exception whose constructors forward any message and cause straight to Exception,
 * adding no fields of its own.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * CollaborationException class...
 *
 */
public class CollaborationException extends Exception {

    private static final long serialVersionUID = 3581166177013953473L;

    public CollaborationException() {
        super();
    }

    public CollaborationException(String message, Throwable cause) {
        super(message, cause);
    }

    public CollaborationException(String message) {
        super(message);
    }

    public CollaborationException(Throwable cause) {
        super(cause);
    }
}
