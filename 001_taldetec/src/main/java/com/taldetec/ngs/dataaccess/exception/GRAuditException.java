/*
 * Plain checked exception with no state of its own; each of its four constructors forwards the
 * given message, cause, both or neither to Exception.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * GRAuditException is a general audit exception
 * 
 * 
 *
 */
public class GRAuditException extends Exception {

    private static final long serialVersionUID = 3581166177013953473L;
    
    public GRAuditException() {
        super();
    }
    
    public GRAuditException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public GRAuditException(String message) {
        super(message);
    }
    
    public GRAuditException(Throwable cause) {
        super(cause);
    }
}
