package com.taldetec.ngs.decisionsupport;

import java.util.List;

/* Methods to get CNV related InfoField(s) 
 */
public class CNV {

	// Returns CONFIDENCE if present, otherwise formats the two "percentile:value" entries of CI
	public static String  getConfidence(Variant v) {
		// prefer CONFIDENCE over CI
		
		 Object c = v.get("CONFIDENCE");
		 String parsedValueConf5[] = null;
		 String parsedValueConf95[] = null;
		 if(c != null) {return c.toString();}
		 // CONFIDENCE is not available
		 Object ci = v.get("CI");
		 if(ci == null){ return  "";}
		 List<String> ciL = null;
		 // CI counts only when it is a List of exactly two entries; anything else yields "".
		 if(ci instanceof List){	
		 ciL = (List<String>) v.get("CI");
		 if(ciL.size() != 2){ return "";}
		 if(ciL.get(0).contains(":")) { parsedValueConf5 = ciL.get(0).split(":"); } // 5:0.Min value of the range
		 if(ciL.get(1).contains(":")) { parsedValueConf95 = ciL.get(1).split(":"); } // 95:0.3
		 }
		 // Example: CI ["0.05:0.1234", "0.95:0.3"] gives "5%:0.12, 95%:0.3". Non-numeric parts
		 // throw NumberFormatException.
		 if (parsedValueConf5 != null && parsedValueConf95 != null && parsedValueConf5.length == 2 && parsedValueConf95.length == 2){
		 float fkey5 = Float.parseFloat(parsedValueConf5[0])*100;   // 5
		 float fkey95 = Float.parseFloat(parsedValueConf95[0])*100; // 95
	                 String key5 = Float.toString(fkey5);
		 String key95 = Float.toString(fkey95);
		 double fval5 = Double.parseDouble((parsedValueConf5[1]));
		 // round value to two decimal point
	                 double dval5= (double) Math.round(fval5*100)/100;

	         float fval95 = Float.parseFloat(parsedValueConf95[1]);
	         double dval95 = Math.round(fval95*100.0)/100.0;
	         
	                 String val5 = Double.toString(dval5);
	         String val95 = Double.toString(dval95);
		 // Dropping the last two characters assumes the percentile prints as a whole number such
		 // as "95.0".
		 return key5.subSequence(0, key5.length()-2)+"%:"+val5+", "+key95.subSequence(0, key95.length()-2)+"%:"+val95;
		}
		return "";
	}

	/**
	 * Returns "" whenever CI is present, even if PRECISION is also set.
	 */
	public static String getCnvPrecision(Variant v) {
		// empty when CI is present, otherwise PRECISION
		Object c = v.get("CI");
		 if(c != null) { return "";}
	
		 Object p = v.get("PRECISION");
		 if(p == null) { return "";}
		 return p.toString();
	}
	
	/**
	 * Absent CN gives "", an Integer is returned as is, a Double is rounded to two decimals (2.456
	 * gives 2.46), and any other type gives null.
	 */
	public static String getCnvPloidy(Variant v)
	{
		Object ci = v.get("CN");
		if (ci == null) return "";
		if(ci instanceof Integer) return v.get("CN").toString();
		//round off to two decimal point
		if (ci instanceof Double) {
			Double val = (Double) v.get("CN");
			Double rval= (double) Math.round(val*100)/100;
		return rval.toString();
		}
		return null;
		
	}
}
