/*
 * Supplies the stream a part download writes to, and handles the outcome when that part ends.
 */
package com.taldetec.ngs.ezstorage.s3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public interface Finisher {

    public void finish(SharedData sharedData, boolean success, String errorMessage);

    public OutputStream getOutputStream(File tempFile, String contentMD5) throws FileNotFoundException;

}
