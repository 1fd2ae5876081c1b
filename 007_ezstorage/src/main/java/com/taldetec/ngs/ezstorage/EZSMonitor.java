package com.taldetec.ngs.ezstorage;

/**
 * Follows a transfer started by EasyStorage in the background.
 */
public interface EZSMonitor {

    /** Blocks until the transfer and its follow-up work have finished. */
    public void waitForCompletion() throws InterruptedException;

    public boolean isDone();

    public void start();

    /** The transfer state by the names of the SDK's Transfer.TransferState, e.g. "Completed". */
    public String getState();
}
