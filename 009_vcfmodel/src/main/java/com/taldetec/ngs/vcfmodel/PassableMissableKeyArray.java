/*
 * Adds a pass flag to the missable key array. Parsing sets the flag only when the raw text is
 * exactly PASS, then hands the text to the base parser. The flag then decides both the three-state
 * result and the text form.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;

public abstract class PassableMissableKeyArray extends MissableKeyArray { 
    protected boolean pass;
    protected static String PASS_STRING="PASS";
    @Override
    public void parseData(String data) throws VCFParseException{
        if(data.equals(PASS_STRING)) pass=true;
        else pass=false;        
        super.parseData(data);
    }
    public FilterPassType getPassType() {
        // Missing is checked first, so a missing value reports UNKNOWN even when the pass flag is
        // set.
        if (isMissing()) {
            return FilterPassType.UNKNOWN;
        } else if (doesPass()) {
            return FilterPassType.PASS;
        } else {
            return FilterPassType.FAIL;
        }
    }

    public boolean doesPass() {
        return pass;
    }
    public void setPass(boolean PASs){
        this.pass=PASs;
    }
    @Override
    public String toString(){
        if(doesPass()) return "PASS";
        else return super.toString();
    }
}
