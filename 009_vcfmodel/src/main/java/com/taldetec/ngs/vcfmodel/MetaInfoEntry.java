/*
 * Represents one meta-information line as a type together with either a parsed values array or the
 * raw line text in allEntry. toString rebuilds the header line from the values for the structured
 * types and falls back to allEntry for every other type. MetaInfoEntryType.getText supplies the
 * "##key" prefix.
 */
package com.taldetec.ngs.vcfmodel;

import java.util.Arrays;

//this is different from MetaInfoEntryType.
//this is real entry of MetaInfo data line.
public class MetaInfoEntry {

    /**
     * Constructor of a empty MetaInfoEntry
     */
    public MetaInfoEntry() {
        // With a null type, toString returns an empty string.
        this.type = null;
        this.allEntry = null;
        this.values = null;
    }

    /**
     * Constructor of a MetaInfoEntry with MetaInfoEntryType
     * and String[] value.
     */
    public MetaInfoEntry(MetaInfoEntryType type, String[] values) {
        this.type = type;
        this.allEntry = null;
        this.values = values;
    }
    
    public MetaInfoEntryType getType() {
        return type;
    }

    public void setType(MetaInfoEntryType t) {
        this.type = t;
    }

    public String getAllEntry() {
        return allEntry;
    }

    public void setAllEntry(String str) {
        this.allEntry = str;
    }

    public String[] getValues() {
        return values;
    }

    public void setValues(String[] VAlues) {
        this.values = VAlues;
    }
    
    @Override
    public String toString() {
        String rs = "";
        if(type == null) {
            return rs;
        }
        
        if(type == MetaInfoEntryType.ION_REPORTER_EXPORT_VERSION){
        	// Both version types print a single "key=value" pair built from values[0].
        	rs += type.getText() + "=" + values[0];
        } else if(type == MetaInfoEntryType.OVAT_VERSION) {
        	rs += type.getText() + "=" + values[0];
        } else if(type == MetaInfoEntryType.INFO || type == MetaInfoEntryType.FORMAT) {
            rs += type.getText() + "=<"; 
            rs += "ID=" + values[0] + ",";
            rs += "Number=" + values[1] + ",";
            rs += "Type=" + values[2] + ",";
            rs += "Description=" + values[3] + ">";
        } else if(type == MetaInfoEntryType.CONTIG) {
            // Changes the stored array in place, so "1" stays "chr1" afterwards; any ID that
            // already contains "chr" anywhere is left unchanged.
            if(!values[0].contains("chr")) {
                values[0] = "chr" + values[0];
            }
            // Two values add a length field, and one value gives the ID alone; any other count
            // produces an empty string.
            if(values.length == 2) {
                rs += type.getText() + "=<"; 
                rs += "ID=" + values[0] + ",";
                rs += "length=" + values[1] + ">";                
            }
            else if(values.length == 1) {
                rs += type.getText() + "=<"; 
                rs += "ID=" + values[0] + ">";               
            }            
        } else if(type == MetaInfoEntryType.FILTER) {
            rs += type.getText() + "=<"; 
            rs += "ID=" + values[0] + ",";
            rs += "Description=" + values[1] + ">";  
        } else if(type == MetaInfoEntryType.SAMPLE_GENDER) {
            rs += type.getText() + "=";
            rs += values[0];
        } else if(type == MetaInfoEntryType.DISEASE_TYPE) {
            rs += type.getText() + "=";
            rs += values[0];
        } else if(type == MetaInfoEntryType.CELLULARITY_PERCENT) {
        	//do nothing
        } else if(type == MetaInfoEntryType.FILEUTCTIME) {
        	rs += type.getText() + "=";
        	rs += values[0];
        } else if(type == MetaInfoEntryType.ANNOTATION_SOURCES) {
        	// Arrays.toString brackets the list and separates items with a comma and a space:
        	// {"a","b"} gives ##annotationSources=[a, b].
        	rs += type.getText() + "=" + Arrays.toString(values);
        } else {
            // Covers FILEFORMAT, FILEDATE, SOURCE, REFERENCE, header lines, QC, OTHER and the
            // remaining types; a null allEntry is written as the text "null" by string
            // concatenation.
            rs += allEntry;
        }
        
        return rs;
    }    
    
    private MetaInfoEntryType type;
    private String allEntry;
    private String[] values;
}
