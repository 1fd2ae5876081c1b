/*
 * Plain checked exception that adds no fields; its four constructors hand the message and cause,
 * in any combination, directly to Exception.
 */
package com.taldetec.ngs.dataaccess.exception;

/*
 * GRPasswordExpireException class...
 *
 */
public class GRPasswordExpireException extends Exception {

    private static final long serialVersionUID = -3177570917003682182L;

    public GRPasswordExpireException() {
        super();
    }

    public GRPasswordExpireException(String message, Throwable cause) {
        super(message, cause);
    }

    public GRPasswordExpireException(String message) {
        super(message);
    }

    public GRPasswordExpireException(Throwable cause) {
        super(cause);
    }
}
