/*
 * Semicolon-separated ID column, either built empty and missing or parsed from text.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;

public class RecordID extends MissableKeyArray {
    public RecordID(){
        this.SEPARATOR=";";
        this.keys=new String[0];
        this.missing=true;
    }
    public RecordID(String data) throws VCFParseException{
        this.SEPARATOR=";";
        super.parseData(data);
    }
}
