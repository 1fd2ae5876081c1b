/*
 * Base class for VCF fields that may be missing. Subclasses call parseMissing or
 * parseMissingAltAllele before parsing, and then check isMissing.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;
import com.taldetec.ngs.vcfmodel.util.vmeResource;

import java.text.MessageFormat;

public abstract class  MissableField {
    protected boolean missing;
    protected static final String MISSING_CHAR = ".";
    public MissableField(){
    
    }
    public void parseMissing(String data) throws VCFParseException{
        // Null, blank or "." (including " . " once trimmed) all count as missing.
        if(data==null || data.trim().equals("") || data.trim().equals(MissableField.MISSING_CHAR)){
            this.missing = true;
        }else{
            this.missing = false;
        }
    }
    
    /**
     * Unlike parseMissing, blank or null input is an error here; only "." marks the allele as
     * missing.
     */
    public void parseMissingAltAllele(String data) throws VCFParseException{
        if(data==null || data.trim().equals("")){
            throw new VCFParseException(MessageFormat.format(vmeResource.EXCEPTION_2015, ""));            
        }else if (data.trim().equals(MissableField.MISSING_CHAR)){
            this.missing = true;
        }else{
            this.missing = false;
        }
    }
    
    public boolean isMissing(){
        return this.missing;
    }
   
    public void setMissing(boolean miss) {
    	this.missing = miss;
    }
    
    @Override
    public String toString (){
        // Prints the missing marker; subclasses call this when their field is missing.
        return ".";
    }
}
