/*
 * A File whose type, modification time and size come from values given at construction instead of
 * from the file system.
 */
package com.taldetec.ngs.ezstorage.s3;

import java.io.File;

public class VirtualFile extends File {

    private static final long serialVersionUID = -3695842172066767270L;
    
    private long lastModified;
    private boolean file;
    private long size;

    public VirtualFile(String pathname, boolean isFile, long lastModified, long size) {
        super(pathname);
        this.lastModified = lastModified;
        this.file = isFile;
        this.size = size;
    }
    
    public long lastModified() {
        return lastModified;
    }
    
    /**
     * Only updates the stored value, never the disk. Negative times are rejected, and success is
     * always reported.
     */
    public boolean setLastModified(long time) {
        if (time < 0) {
            throw new IllegalArgumentException("Negative time");
        }
        lastModified = time;
        return true;
    }
    
    /**
     * This constructor leaves size at 0.
     */
    public VirtualFile(String parent, String child, boolean isFile, long lastModified) {
        super(parent, child);
        this.lastModified = lastModified;
        this.file = isFile;
    }
    
    public File getParentFile() {
        File parent = super.getParentFile();
        if (parent != null) {
            // The plain parent File reads the real file system, which gives 0 for a missing path,
            // and then this file's own time is used instead. The parent's length is taken from
            // disk the same way.
            long parentModified = parent.lastModified();
            long mod = parentModified == 0 ? lastModified : parentModified;
            return new VirtualFile(parent.getPath(), false, mod, parent.length());
        }
        return null;
    }

    @Override
    public boolean isFile() {
        return file;
    }
    
    public boolean isDirectory() {
        return !file;
    }
    
    public long length() {
        return size;
    }

}
