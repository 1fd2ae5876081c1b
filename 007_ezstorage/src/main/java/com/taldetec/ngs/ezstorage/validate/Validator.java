package com.taldetec.ngs.ezstorage.validate;

/**
 * Implementing this interface allows the contents of a stream to be validated line by line.
 */
public  interface Validator {

    /**
     * Perform validation on a String representing one line of the inputstream. Line terminating charaters have
     * been stripped.
     * @param line the input to be used for validation.
     * @throws InvalidContentException If the result of the validation indicates otherwise.
     */
    public void validate(String line) throws InvalidContentException;
    /**
     * Called when the wrapping ValidatingInputStream is closed, before its underlying stream is
     * closed.
     */
    public void close();

}
