/*
 * Holds a VCF column as an array of keys split on SEPARATOR, leaving detection of the missing
 * marker to MissableField. A missing column parses to an empty array and prints through the
 * superclass. addKey clears the missing flag, so a column parsed from "." prints its keys once one
 * is added.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.Utils;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;

/**
 * A VCF column of keys joined by a separator that each subclass sets ("," ";" or ":").
 */
public abstract class MissableKeyArray extends MissableField {
    protected String[] keys;
    /**
     * Used both as the String.split regex and as the join delimiter, so subclasses must set it
     * before parsing or printing.
     */
    protected String SEPARATOR;

    public String[] getKeys() {
        return keys;
    }

    public void setKeys(String[] keys) {
        this.keys = keys;
    }

    public String getSeparator() {
        return SEPARATOR;
    }

    public void parseData(String data) throws VCFParseException {
        super.parseMissing(data);
        splitKeys(data);
    }

    public void parseAltAlleleData(String data) throws VCFParseException {
        super.parseMissingAltAllele(data);
        splitKeys(data);
    }

    private void splitKeys(String data) {
        if (this.isMissing()) {
            this.keys = new String[0];
        } else {
            // Splitting runs only for non-missing data, so a missing value never yields a
            // one-element array.
            this.keys = data.split(SEPARATOR);
            Utils.trimArray(this.keys);
        }
    }

    /**
     * Linear scan that returns the first exact, case-sensitive match, or -1.
     */
    public int getIndexOf(String key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies into an array one longer, so each add costs a full copy; keys must already be set, as
     * after parsing.
     */
    public void addKey(String key) {
        String[] newKeys = new String[keys.length + 1];
        System.arraycopy(keys, 0, newKeys, 0, keys.length);
        newKeys[keys.length] = key;
        this.keys = newKeys;
        this.missing = false;
    }

    public void setValueOf(int index, String value) {
        this.keys[index] = value;
    }

    @Override
    public String toString() {
        if (this.isMissing()) {
            return super.toString();
        }
        return String.join(SEPARATOR, keys);
    }
}
