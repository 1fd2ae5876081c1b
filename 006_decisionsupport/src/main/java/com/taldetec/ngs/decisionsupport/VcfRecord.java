/*
 * Holds one VCF data line: chromosome, position, ID, REF, ALT, an amplicon ID and a numeric
 * temp_id. parse reads a tab-separated line and derives chr_int as a numeric sort key; toString
 * writes a VCF line back out with QUAL and FILTER as "." and the amplicon ID, temp_id and original
 * values in INFO, matching getVcfHeader. Equality and hashing use temp_id alone.
 */
package com.taldetec.ngs.decisionsupport;

public class VcfRecord {
	
	String chr;
	/**
	 * Numeric chromosome key for sorting: 1-22 as is, X 23, Y 24, M 25, and 0 for anything that
	 * does not parse.
	 */
	int chr_int;
	int start;
	String id;
	String amp_id;
	String ref;
	String alt;
	int temp_id;

	public String getChr() {
		return chr;
	}

	public void setChr(String chr) {
		this.chr = chr;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAmp_id() {
		return amp_id;
	}

	public void setAmp_id(String amp_id) {
		this.amp_id = amp_id;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public int getTemp_id() {
		return temp_id;
	}

	public void setTemp_id(int temp_id) {
		this.temp_id = temp_id;
	}

	public int getChr_int() {
		return chr_int;
	}

	public void setChr_int(int chr_int) {
		this.chr_int = chr_int;
	}

	public VcfRecord(String chr, int chr_int, int start, String id,
			String amp_id, String ref, String alt, int temp_id) {

		this.chr = chr;
		this.chr_int = chr_int;
		this.start = start;
		this.id = id;
		this.amp_id = amp_id;
		this.ref = ref;
		this.alt = alt;
		this.temp_id = temp_id;
		
	}
	
	public String toString() {
		
		return chr + "\t" + start + "\t" + id + "\t" + ref + "\t" + alt + "\t" 
				+ "." + "\t" +  "." + "\t" + "AMPID=" + amp_id + ";" + "TEMP_ID=" + 
				temp_id + ";" + "OPOS=" + start + ";" + "OID=" + id
				+ ";" + "OREF=" + ref + ";" + "OALT=" + alt ;
				
	}
	
	public static String getVcfHeader() {
		return "##fileformat=VCFv4.1\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO";
	}
	
	/**
	 * Two records with the same temp_id are equal whatever their positions or alleles, in line
	 * with hashCode.
	 */
	public boolean equals(Object o) {
		if ( this.temp_id 
				== ((VcfRecord) o).getTemp_id() ) {
			return true;
		}
		else
			return false;
	}
	
	public int hashCode() {
		return temp_id;
	}
	
	public static VcfRecord parse(String line) {
		
		VcfRecord vr;
		String data[] = line.split("\t");
		
		String chr = data[0];
		String chr_temp = chr;
		// Example: chrX becomes 23 and chr7 becomes 7; chrUn leaves Un, which fails to parse, so
		// chr_int falls back to 0.
		chr_temp = chr_temp.replace("chr", "");
		chr_temp = chr_temp.replace("X", "23");
		chr_temp = chr_temp.replace("Y", "24");
		chr_temp = chr_temp.replace("M", "25");
		int chr_int;
		
		try
		{
			chr_int = Integer.parseInt(chr_temp);
		}
		catch(Exception e)
		{
			chr_int = 0;
		}
		
		int start = Integer.parseInt(data[1]);
		String cosmic_id = data[2];
		String ref = data[3];
		String alt = data[4];
		
		// INFO is the eighth column, so a line with fewer fields throws; AMPID defaults to NA and
		// TEMP_ID to 0 when absent, and each value is the text after the first equals sign.
		String[] info = data[7].split(";");
		String amp_id = "NA";
		int temp_id = 0;
		
		for ( String infoField : info) {
			if ( infoField.startsWith("AMPID") )
				amp_id = infoField.split("=")[1];
			else if ( infoField.startsWith("TEMP_ID") )
				temp_id = Integer.parseInt(infoField.split("=")[1]);
		}
		
		vr = new VcfRecord(chr, chr_int, start, cosmic_id, amp_id, ref, 
				alt, temp_id);
		
		return vr;
		
	}
	
}
