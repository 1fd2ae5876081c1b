/*
 * Colon-separated genotype format keys. Built without text, the object starts empty and missing.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;

public class RecordGenotypeFormat extends MissableKeyArray {
    public RecordGenotypeFormat()
    {
        this.SEPARATOR=":";
        this.keys=new String[0];
        this.missing=true;
    }
    public RecordGenotypeFormat(String data) throws VCFParseException{
        this.SEPARATOR=":";
        this.parseData(data);
    }
    
}
