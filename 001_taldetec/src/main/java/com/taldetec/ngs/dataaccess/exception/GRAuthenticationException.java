/*
 * Checked authentication exception that carries an ErrorCode alongside its message. Constructors
 * without an ErrorCode leave it at INVALID_TOKEN, and the no-argument and cause-only forms supply
 * a default invalid-credentials message.
 */
package com.taldetec.ngs.dataaccess.exception;

/**
 * The GRAuthenticationException is a custom exception thrown by DAO layer during authentication
 * 
 * 
 *
 */
public class GRAuthenticationException extends Exception {

    public enum ErrorCode {

        INVALID_TOKEN(2001),
        TOKEN_EXPIRED(2002),
        USER_DISABLED(2003);

        ErrorCode(int v) {
            value = v;
        }

        /**
         * Stored, but no accessor for it is declared, so callers see only the enum constant.
         */
        private int value;
    }

    private static final long serialVersionUID = -4193860889666860131L;
    private ErrorCode errorCode = ErrorCode.INVALID_TOKEN;

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public GRAuthenticationException() {
        super("Invalid credentials. Please recheck the username and password");
    }

    public GRAuthenticationException(String msg) {
        super(msg);
    }

    public GRAuthenticationException(Throwable t) {
        super("Invalid credentials. Please recheck the username and password", t);
    }

    public GRAuthenticationException(String msg, Throwable t) {
        super(msg, t);
    }

    public GRAuthenticationException(ErrorCode errorCode, String message, Throwable t) {
        super(message, t);
        this.errorCode = errorCode;
    }

    public GRAuthenticationException(ErrorCode errorCode, Throwable t) {
        // With only a cause, Exception takes its message from cause.toString().
        super(t);
        this.errorCode = errorCode;
    }

    public GRAuthenticationException(ErrorCode errorCode) {
        // The message becomes the constant's name, for example TOKEN_EXPIRED, because the enum
        // does not override toString.
        super(errorCode.toString());
        this.errorCode = errorCode;
    }
}
