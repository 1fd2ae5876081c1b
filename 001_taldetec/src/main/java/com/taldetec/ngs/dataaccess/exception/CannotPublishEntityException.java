/*
 * Plain checked exception with no state of its own; its four constructors pass the message and
 * cause, in each combination, straight to Exception.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * CannotPublishEntityException class
 *
 */
public class CannotPublishEntityException extends Exception {

    private static final long serialVersionUID = 1852125241349753515L;

    public CannotPublishEntityException() {
        super();
    }

    public CannotPublishEntityException(String message, Throwable cause) {
        super(message, cause);
    }

    public CannotPublishEntityException(String message) {
        super(message);
    }

    public CannotPublishEntityException(Throwable cause) {
        super(cause);
    }
}
