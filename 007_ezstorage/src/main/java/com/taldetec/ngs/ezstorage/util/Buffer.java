/*
 * Pairs a fixed-capacity byte array with a caller-maintained count of valid bytes.
 */
package com.taldetec.ngs.ezstorage.util;

/**
 * Simple byte[] wrapper class.
 */
public class Buffer {
    private byte[] bytes;
    /**
     * Valid-byte count, starting at zero; setLength stores it unchecked, so callers keep it
     * between 0 and size.
     */
    private int length;
    private int size;

    public Buffer(int size) {
        bytes = new byte[size];
        this.size = size;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public int getSize() {
        return size;
    }

}
