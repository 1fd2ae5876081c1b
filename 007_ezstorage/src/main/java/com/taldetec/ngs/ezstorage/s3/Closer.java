/*
 * Writes one part of a split download into its own temporary file and, on finish, closes it and
 * reports any failure to the shared state.
 */
package com.taldetec.ngs.ezstorage.s3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class Closer implements Finisher {
    private FileOutputStream outputStream;

    @Override
    public void finish(SharedData sharedData, boolean success, String errorMessage) {
        // Closed before the worker's future completes, so the completer reads a flushed file.
        IOUtils.closeQuietly(outputStream);
        sharedData.notifyCompletion(success, errorMessage);
    }

    @Override
    public OutputStream getOutputStream(File file, String contentMD5) throws FileNotFoundException {
        outputStream = new FileOutputStream(file);
        return outputStream;
    }
}
