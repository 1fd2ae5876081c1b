/*
 * Holds the state that all part downloads of one file share: each part's inclusive byte range and
 * destination file, the storage to read from, and the outcome. Part 0's destination is the target
 * file itself, and each other part gets a random .tmp name in the temporary directory. Any worker
 * thread records a failure through setFailed, and a digest mismatch also marks that one retry is
 * wanted.
 */
package com.taldetec.ngs.ezstorage.s3;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class SharedData {

    private int numParts;
    private File file;
    private long[] starts;
    private long[] ends;
    private long chunksize;
    private S3Storage storage;
    private File[] tempFiles;
    /**
     * Starts true and flips to false only on failure, except when shouldRetry resets it.
     */
    private AtomicBoolean success = new AtomicBoolean(true);
    private String errorMessage;
    private boolean needRetry;

    public SharedData(int numParts, File file, long length, File tempDir, S3Storage storage) {
        this.numParts = numParts;
        this.file = file;
        this.storage = storage;
        starts = new long[numParts];
        ends = new long[numParts];
        tempFiles = new File[numParts];

        // Ranges are split evenly, and the first length mod numParts parts are one byte longer.
        // Example: length 10 with 3 parts gives chunksize 3, mod 1, and ranges 0-3, 4-6, 7-9.
        chunksize = new Double(Math.floor(length / numParts)).longValue();
        long mod = length - numParts * chunksize;
        long start = 0;
        long end = 0;
        for (int i=0; i<numParts; i++) {
            long chunk = chunksize + (mod-- > 0 ? 1 : 0);
            starts[i] = start;
            // end is inclusive, so a chunk of c bytes ends at start + c - 1.
            end += (chunk-1);
            ends[i] = end;
            start = end + 1;
            end = start;
            if (i == 0) {
                tempFiles[i] = file;
            } else {
                tempFiles[i] = new File(tempDir, UUID.randomUUID().toString().replace("-", "") + ".tmp");
            }
        }
    }

    public int getNumParts() {
        return numParts;
    }

    public void setNumParts(int numParts) {
        this.numParts = numParts;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public long getStart(int index) {
        return starts[index];
    }

    public long getEnd(int index) {
        return ends[index];
    }

    public S3Storage getStorage() {
        return storage;
    }

    public File getTempFile(int index) {
        return tempFiles[index];
    }

    public void notifyCompletion(boolean success, String errorMessage) {
        if (!success) {
            setFailed(errorMessage);
        }
    }

    public void setFailed(String errorMessage) {
        this.success.set(false);
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return this.success.get();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Resets success for the next round only when a retry is returned. Returns true at most once per
     * download, and only after a digest mismatch.
     */
    public boolean shouldRetry(boolean haveRetried) {
        if (needRetry && !haveRetried) {
            success.set(true);
        }
        return needRetry && !haveRetried;
    }

    /**
     * The flag is never cleared, so shouldRetry relies on haveRetried to allow only one retry.
     */
    public void setNeedRetry(String msg) {
        this.needRetry = true;
        this.errorMessage = msg;
        setFailed(msg);
    }

}
