/*
 * Downloads one byte range of a stored file into the output its Finisher supplies. It fetches the
 * range from storage and copies it through a fixed buffer. On any exception it tries again, up to
 * three attempts in all, opening a fresh output each time. Whatever happens, finish is called once
 * at the end with the outcome, and the Finisher, not this class, closes the output.
 */
package com.taldetec.ngs.ezstorage.s3;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PartDownloader implements Runnable {
    
    private static Log log = LogFactory.getLog(PartDownloader.class); 
    
    private static final int DEFAULT_BUFFER_SIZE = 2048;
    private SharedData sharedData;

    private int index;

    /**
     * Attempts left; set to 0 on success to leave the loop.
     */
    private int attempts = 3;

    private int bufferSize = DEFAULT_BUFFER_SIZE;

    private Finisher finisher;



    public PartDownloader(int i, SharedData data, Finisher finisher) {
        sharedData = data;
        index = i;
        this.finisher = finisher;
    }

    @Override
    public void run() {
        File file = sharedData.getFile();
        long start = sharedData.getStart(index);
        long end = sharedData.getEnd(index);
        InputStream input = null;
        OutputStream output = null;
        byte[] buffer = new byte[bufferSize];
        boolean ok = false;
        String errorMessage = "";
        try {
            while (attempts > 0) {
                try {
                    FileObject fileObject = sharedData.getStorage().openFile(file, start, end);
                    input = fileObject.getInputStream();
                    // A retry replaces the previous attempt's output, and the new one from the
                    // finisher rewrites the part file from the start.
                    if (output != null) {
                        try {
                            output.close();
                        } catch (Exception closeEx) {
                        }
                    }
                    output = finisher.getOutputStream(sharedData.getTempFile(index), fileObject.getContentMD5());
                    int n = -1;
                    while ((n = input.read(buffer)) > 0) {
                        output.write(buffer, 0, n);
                    }
                    // Output is left open on success so the finisher can keep writing to it and
                    // close it.
                    attempts = 0;
                    ok = true;
                } catch (Exception ex) {
                    attempts--;
                    if (attempts == 0) {
                        ok = false;
                        log.error("Unable to download part", ex);
                        errorMessage = ex.getMessage();
                    }
                } finally {
                    if (input != null) {
                        try {
                            input.close();
                        } catch (Exception closeEx) {
                        }
                        input = null;
                    }
                }
            }
        } catch (Throwable ex) {
            errorMessage = ex.getMessage();
        } finally {
            // Runs even after an Error, so the finisher always closes the stream and records the
            // result.
            finisher.finish(sharedData, ok, errorMessage);
        }
    }
}
