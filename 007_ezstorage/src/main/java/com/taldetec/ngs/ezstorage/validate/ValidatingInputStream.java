package com.taldetec.ngs.ezstorage.validate;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapping InputStream to insert validation code in the read flow.
 * Every time we read a newline, in addition to passing bytes along
 * we validate the line and throw an exception if a line fails validation
 */
public class ValidatingInputStream extends InputStream {

    private InputStream stream;
    private StringBuilder builder = new StringBuilder();
    private Validator validator;

    public ValidatingInputStream(InputStream inputStream, Validator validator) {
        this.stream = inputStream;
        this.validator = validator;
    }


    /**
     * Only the single-byte read is overridden; InputStream's default bulk reads call this method,
     * so every byte passes through it.
     */
    @Override
    public int read() throws IOException {

        int inputByte = this.stream.read();
        // A line is validated when its newline is read or the stream ends.
        // Carriage returns are skipped and never become part of the line.
        if (inputByte >= 0 && inputByte != '\r') {
            if ((char)inputByte == '\n') {
                validator.validate(builder.toString());
                builder.delete(0, builder.length());
            }
            // Any other character is part of the current line
            else {
                // Each byte becomes one char, so a multibyte character arrives as several chars.
                builder.append((char) inputByte);
            }
        }
        // A final line without a trailing newline is validated at end of stream.
        if (inputByte < 0 && builder.length() > 0) {
            validator.validate(builder.toString());
            builder.delete(0, builder.length());
        }
        return inputByte;
    }

    @Override
    public void close() throws IOException {
        this.validator.close();
        this.stream.close();
    }
}
