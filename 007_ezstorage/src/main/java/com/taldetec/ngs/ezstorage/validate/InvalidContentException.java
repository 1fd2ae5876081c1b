package com.taldetec.ngs.ezstorage.validate;

/**
 * Thrown by a Validator for a line it rejects. Unchecked, so that InputStream's bulk reads, which
 * swallow an IOException after the first byte, pass it on to the reader.
 */
public class InvalidContentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidContentException(String message) {
        super(message);
    }
}
