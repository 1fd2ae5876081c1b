/*
 * Parses a separated list of key or key=value items into parallel keys and values arrays, where
 * index i of one matches index i of the other. Keys and the separator come from MissableKeyArray.
 * updateInfo and addInfo grow both arrays together, and toString joins the items back into one
 * string.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.Utils;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;

import java.util.ArrayList;

public abstract class MissableKeyValueArray extends MissableKeyArray{
    protected String[] values;
    protected static final String VALUE_SEPARATOR = "=";
    public MissableKeyValueArray(){
    
    }
    @Override
    public void parseData(String data) throws VCFParseException{
        super.parseMissing(data);
        if(!this.isMissing()){
            String[] fields = data.split(SEPARATOR);
            Utils.trimArray(fields);
            ArrayList<String> keyslist = new ArrayList<String>();
            ArrayList<String> valueslist = new ArrayList<String>();
            for(String s:fields){
                // Splits at the first "=" only, so "A=b=c" gives key "A" and value "b=c". An item
                // without "=" is a flag and stores a null value.
                int index = s.indexOf(MissableKeyValueArray.VALUE_SEPARATOR);  
                if(index>-1){
                    keyslist.add(s.substring(0,index).trim());
                    valueslist.add(s.substring(index+1).trim());
                }else{
                    keyslist.add(s);
                    valueslist.add(null);
                }
            }
            this.keys = new String[keyslist.size()];
            this.values = new String[valueslist.size()];
            
            for( int i=0;i<keyslist.size();i++){
                this.keys[i] = keyslist.get(i);
                this.values[i] = valueslist.get(i);
            }
        }else{
            this.keys = new String[0];
            values = new String[0];
        }    
    }
    
    public String[] getValues() {
        return values;
    }
    
    /**
     * Returns the value at the first matching key. It returns "" when the key is absent and null
     * for a flag key.
     */
    public String getValueOf(String key) {
    	for(int i = 0; i < getKeys().length; i ++) {
    		if(getKeys()[i].equals(key)) {
    			return getValues()[i];
    		}
    	}
    	return "";
    }

    public void setValues(String[] VALUES) {
        this.values = VALUES;
    }
    
    /**
     * Overwrites the value when the key is found and its index is within values; otherwise it
     * appends the key and value as a new pair.
     */
    public void updateInfo(String key, String value) throws Exception{
        int index = this.getIndexOf(key);
        if(index > -1 && index < this.values.length){
             this.values[index] = value;
        }else{
            this.addInfo(key, value);
        }
    }
    
    public void addInfo(String key, String value) throws Exception{
        this.addKey(key);
        this.addValue(value);
    }    
    
    /**
     * Copies the values into an array one element longer and puts the new value at the end.
     */
    public void addValue(String value) throws VCFParseException{
        String[] newValues = new String[this.values.length+1];
        for(int i =0; i<this.values.length; i++){
            newValues[i] = this.values[i];
        }
        newValues[newValues.length-1] = value;
        this.values = newValues;
    }
    
    @Override
    public String toString(){        
        String r = "";
        if(this.isMissing()){
            r = super.toString();
        }else{
            for(int i=0;i<keys.length;i++){
                r += keys[i];
                // A null or empty value prints the key alone, which is how flags are written back.
                if(values!=null && values[i] != null && !values[i].equals("") ){
                    r += MissableKeyValueArray.VALUE_SEPARATOR + values[i];
                }
                r += SEPARATOR;
            }
            // Cuts off the last character, which is the separator appended after the final item.
            r = r.substring(0, r.length()-1);
        }
        return r;
    }   
}
