/*
 * Checked exception for a locked user. It carries a mutable string error code that starts as
 * DM.5100, and its message defaults to User Locked.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * GRUserLockedException class...
 *
 */
public class GRUserLockedException extends Exception {

    private static final long serialVersionUID = 3738699789508561332L;
    private String errorCode = "DM.5100";

    public GRUserLockedException() {
        super("User Locked");
    }

    public GRUserLockedException(String msg) {
        super(msg);
    }

    public GRUserLockedException(Throwable t) {
        super("User Locked", t);
    }

    public GRUserLockedException(String msg, Throwable t) {
        super(msg, t);
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The only way to change the code, since no constructor accepts one.
     */
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
