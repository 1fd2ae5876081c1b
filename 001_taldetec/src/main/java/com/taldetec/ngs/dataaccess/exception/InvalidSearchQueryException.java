/*
 * Plain checked exception for a rejected search query; it declares no fields, and each of its four
 * constructors forwards its message and cause straight to Exception.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * InvalidSearchQueryException is a custom exception thrown when the query is bad
 * 
 * 
 *
 */
public class InvalidSearchQueryException extends Exception {

    private static final long serialVersionUID = -3177570917003682182L;

    public InvalidSearchQueryException() {
        super();
    }

    public InvalidSearchQueryException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidSearchQueryException(String message) {
        super(message);
    }

    public InvalidSearchQueryException(Throwable cause) {
        super(cause);
    }
}
