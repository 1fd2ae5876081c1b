/*
 * Parses one tab-separated hotspot BED line into fields, marking the record invalid instead of
 * throwing when the line is malformed. BedToVcf turns each valid record into a VcfRecord through
 * toVcf, and toString writes the fields back out as a BED line. A static counter gives every
 * record an increasing tempID, which comparators use to break ties. The constructor also converts
 * positions and alleles so toVcf can copy them unchanged.
 */
package com.taldetec.ngs.decisionsupport;

public class BedRecord {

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

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public String getAmpliconID() {
		return ampliconID;
	}

	public void setAmpliconID(String ampliconID) {
		this.ampliconID = ampliconID;
	}

	public String getHotSpotName() {
		return hotSpotName;
	}

	public void setHotSpotName(String hotSpotName) {
		this.hotSpotName = hotSpotName;
	}

	public String getRefAllele() {
		return refAllele;
	}

	public void setRefAllele(String refAllele) {
		this.refAllele = refAllele;
	}

	public String getObsAllele() {
		return obsAllele;
	}

	public void setObsAllele(String obsAllele) {
		this.obsAllele = obsAllele;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getStrand() {
		return strand;
	}

	public void setStrand(String strand) {
		this.strand = strand;
	}

	public boolean isInvalid() {
		return invalid;
	}

	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public static int getCount() {
		return count;
	}

	public static void setCount(int count) {
		BedRecord.count = count;
	}

	public int getTempID() {
		return tempID;
	}

	public void setTempID(int tempID) {
		this.tempID = tempID;
	}

	public boolean isValid_bed() {
		return valid_bed;
	}

	public void setValid_bed(boolean valid_bed) {
		this.valid_bed = valid_bed;
	}

	public String getLine() {
		return line;
	}

	public void setLine(String line) {
		this.line = line;
	}

	public int getChr_int() {
		return chr_int;
	}

	public void setChr_int(int chr_int) {
		this.chr_int = chr_int;
	}

	/**
	 * Shared by all instances and bumped once per construction, so tempIDs follow the order in
	 * which lines were parsed unless setCount resets it.
	 */
	static int count = 0;
	int tempID;
	String line;
	int score;
	String strand;
	String chr;
	int chr_int;
	int start;
	int end;
	String ampliconID;
	String refAllele;
	String obsAllele;
	String anchor;
	String hotSpotName;
	boolean invalid = false;
	boolean valid_bed = false;
	
	// Parses a detail bed line; 6-column lines get score 0 and strand "+"
	public 	BedRecord(String line)
	{
		this.line = line;
		this.tempID = count++;
		
		try {
			String temp[] = line.split("\t");
			// A 6-column line is widened to the 8-column layout by inserting score "0" and strand
			// "+" after the name, so the checks below only handle 8 columns.
			if (temp.length == 6) {
				String temp2[] = new String[8];
				temp2[0] = temp[0];
				temp2[1] = temp[1];
				temp2[2] = temp[2];
				temp2[3] = temp[3];
				temp2[4] = "0";
				temp2[5] = "+";
				temp2[6] = temp[4];
				temp2[7] = temp[5];
				temp = new String[8];
				for (int i=0; i<8; i++) {
					temp[i] = temp2[i];
				}
			}
			
			// Each check below returns early with invalid set, leaving later fields null or zero;
			// toVcf returns null for such records.
			if (temp.length != 8) {
				invalid = true;
				return;
			}

			chr = temp[0];
			if (chr.length() == 0) {
				invalid = true;
				return;
			}
			
			start = Integer.parseInt(temp[1]);
			if (start < 0) {
				invalid = true;
				return;
			}
			
			end = Integer.parseInt(temp[2]);
			if (end < 0) {
				invalid = true;
				return;
			}
			
			// Set once chr, start and end have parsed, so it stays true even if a later check
			// marks the record invalid.
			this.valid_bed = true;

			// replace chromosome name of x, y to numeric
			// (resulting numbers used only for relative order)
			String chr_temp = getChr().replace("chr","");
			// After "chr" is removed, chrX becomes 23 and chrY 24; a name such as chrMT becomes
			// "25T", fails to parse and marks the record invalid.
			chr_temp=chr_temp.replace("X","23");
			chr_temp=chr_temp.replace("Y","24");
			chr_temp=chr_temp.replace("M","25");
			try{
			this.chr_int = Integer.parseInt(chr_temp);
			}catch(Exception e){
				invalid=true;
				return;
			}
			hotSpotName = temp[3];
			// A "." or a non-numeric score becomes 0 and does not invalidate the record.
			if (temp[4].equals(".")) this.score = 0;
			else {
				try { this.score = Integer.parseInt(temp[4]); } catch (NumberFormatException ne) {
					this.score = 0;
				}
			}
			this.strand = temp[5];
			if (! (this.strand.equals("+") || this.strand.equals("-"))) {
				invalid = true;
				return;
			}
			
			// Keys are matched by prefix and the values are upper-cased; a repeated key overwrites
			// the earlier value, and unknown keys are ignored.
			String alleles[] = temp[6].split(";");
			for (String s : alleles) {
				if (s.startsWith("REF=")) {
					refAllele = s.replaceAll("REF=","").toUpperCase();
				}
				else if (s.startsWith("OBS=")) {
					obsAllele = s.replaceAll("OBS=","").toUpperCase();
				}
				else if (s.startsWith("ANCHOR=")) {
					anchor = s.replaceAll("ANCHOR=","").toUpperCase();
				}
			}
			if (refAllele == null || obsAllele == null || anchor == null) {
				invalid = true;
				return;
			}
			
			// For an indel the anchor base is prepended to both alleles, as VCF requires; for
			// example REF=A, OBS= and ANCHOR=G give ref GA and obs G. An empty anchor cannot do
			// this, so the record becomes invalid.
			if (refAllele.length() != obsAllele.length()) {
				if (anchor.equals("")) {
					invalid = true;
					return;
				}
				refAllele = anchor + refAllele;				
				obsAllele = anchor + obsAllele;
			}

			this.ampliconID = temp[7];
			
			// BED starts are 0-based, so a substitution's first base is at 1-based start+1. For an
			// indel the prepended anchor sits just before the region, so the unchanged start is
			// already its 1-based position.
			if (this.refAllele.length() == this.obsAllele.length()) {
				this.start++;
			}
		}
		catch (Exception e) {
			// Any other exception, such as a NumberFormatException from start or end, also ends as
			// an invalid record.
			invalid = true;
		}
	}
	
	public VcfRecord toVcf()
	{
		// Callers must handle null for invalid records; every valid strand produces the same
		// VcfRecord.
		if (this.invalid) return null;
		if (this.strand.equals("+"))
			return new VcfRecord(chr,chr_int,start,hotSpotName,ampliconID,refAllele,obsAllele,tempID);
		else if (this.strand.equals("-"))
			return new VcfRecord(chr,chr_int,start,hotSpotName,ampliconID,refAllele,obsAllele,tempID);
		else
			return new VcfRecord(chr,chr_int,start,hotSpotName,ampliconID,refAllele,obsAllele,tempID);
	}
	
		
	//------------------------------------------------------------------------------------
	// this method returns the full detail bed file line from the class data members:
	// chr, start, end, hotSpotName, score, strand,
	// REF=<refAllele>;OBS=<obsAllele>;ANCHOR=<anchor>, ampliconID
	// invalid records return the original line
	@Override
	public String toString() 
	{
		if (this.invalid) return this.line;
		return 	this.chr + "\t" +
				this.start + "\t" +
				this.end + "\t" +
				this.hotSpotName + "\t" +
				this.score + "\t" +
				this.strand + "\t" +
				"REF=" + this.refAllele + ";" + "OBS=" + this.obsAllele + ";ANCHOR=" + this.anchor + "\t" +
				this.ampliconID;
	}
	
	/**
	 * Reverses the sequence and complements only uppercase A, C, G and T, keeping every other
	 * character as it is; for example "ACGN" gives "NCGT".
	 */
	public static String reverse_comp(String seq) 
	{
		String newseq = "";
		for (int i = seq.length()-1; i >= 0; i--) {
			switch (seq.charAt(i)) {
	        case 'A':
		        newseq += 'T';
		        break;
	        case 'C':
		        newseq += 'G';
		        break;
	        case 'G':
		        newseq += 'C';
		        break;
	        case 'T':
		        newseq += 'A';
		        break;
	        default:
	        	newseq += seq.charAt(i);
	        }
		}
		return newseq;
	}
}
