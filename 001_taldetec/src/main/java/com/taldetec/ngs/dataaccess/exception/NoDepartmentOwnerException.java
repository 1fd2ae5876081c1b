/*
 * Checked exception whose no-argument and cause-only constructors default the message to a
 * no-owner-in-hierarchy text, while the other two take a message from the caller.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * NoDepartmentOwnerException class...
 *
 */
public class NoDepartmentOwnerException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoDepartmentOwnerException() {
        super("No Owner remaining in the hierarchy.");
    }

    public NoDepartmentOwnerException(String msg) {
        super(msg);
    }

    public NoDepartmentOwnerException(Throwable t) {
        super("No Owner remaining in the hierarchy.", t);
    }

    public NoDepartmentOwnerException(String msg, Throwable t) {
        super(msg, t);
    }
}
