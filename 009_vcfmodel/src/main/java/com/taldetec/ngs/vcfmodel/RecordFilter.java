/*
 * Semicolon-separated filter column. The empty constructor builds a missing filter that does not
 * pass.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;

public class RecordFilter extends PassableMissableKeyArray {
    public RecordFilter(){
        this.SEPARATOR=";";
        this.keys=new String[0];
        this.missing=true;
        this.pass=false;
    }
    public RecordFilter(String data) throws VCFParseException{
        this.SEPARATOR=";";
        // Calls the base parser directly, so this constructor never sets the pass flag and it
        // keeps its default of false.
        super.parseData(data);
    }
}
