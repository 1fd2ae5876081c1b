/*
 * Parses one tab-separated BED line into chromosome, start, end and optional id, flagging the
 * record invalid rather than throwing when a field is missing, negative or unparsable. toString
 * echoes the raw line for invalid records and rebuilds it from the fields otherwise; a static
 * helper reverse-complements DNA strings.
 */
package com.taldetec.ngs.decisionsupport.util;

/**
 * Implements class for 4 column BED records from traditional *.bed files.
 * 
 */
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
	public boolean isInvalid() {
		return invalid;
	}
	public void setInvalid(boolean invalid) {
		this.invalid = invalid;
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * Shared by all instances and bumped on every line-parsing construction, valid or not.
	 */
	static int count = 0;
	String line; 
	String chr;
	int chr_int;
	int start;
	int end;
	String id= null;
	boolean invalid = false;
	/**
	 * Set before the chromosome code is derived, so a record can end with both valid_bed and
	 * invalid true.
	 */
	boolean valid_bed = false;
	public BedRecord()
	{}
	public BedRecord(String line)
	{
		this.line = line;
		count++;
		String chr_temp = null;
		try {
			// A null line or a non-numeric coordinate throws and is caught below, giving an
			// invalid record.
			String[] items = line.split("\t");
			if (items.length >= 3)
			{
				this.chr = items[0];
				if (chr.length() == 0) invalid = true;
				else 
				{
					this.start = Integer.parseInt(items[1]);
					if (start < 0) invalid = true;
					else
					{		
						this.end =Integer.parseInt(items[2]);
						if (end < 0) invalid = true;
						else
						{
							// With five or more columns the id stays null and toString drops the
							// extras.
							if (items.length == 4 ) 	id = items[3];
							valid_bed = true;
							// Saving a numeric format of the chr
							chr_temp = getChr().replace("chr", "");
							// For example "chrX" becomes "X" then "23"; a name still non-numeric
							// after these replacements, such as "chr17_random", fails the parse
							// below.
							chr_temp = chr_temp.replace("X", "23");
							chr_temp = chr_temp.replace("Y", "24");
							chr_temp = chr_temp.replace("M", "25");
							try
							{
								chr_int = Integer.parseInt(chr_temp);
							}
							catch (Exception e)
							{	
								System.out.println("Undefined chromosome found in record: " + line + "Skipping record from left aligning.");
								invalid = true;
							}
						}
					}
				}
			}
			else
				invalid = true;
		} 
		catch (Exception e) {
			System.err.println("Something went wrong with BED conversion for record " + line +  " with exception " + e.getMessage());
			invalid = true;
		}
	
	}
	
	@Override
	public String toString() {
		if (invalid) {
			return line;
		}
		else if (null == id) {
			return chr + "\t" + start + "\t" + end;
		}
		else {
			return chr + "\t" + start + "\t" + end + "\t" + id;
		}
	}
	
	public static String reverse_comp(String seq)
	{
		String newseq = "";
		// Walks from the end, complementing uppercase A, C, G and T and copying other characters,
		// so "ACGN" gives "NCGT".
		for (int i=seq.length()-1; i>= 0; i--)
			switch (seq.charAt(i))
			{	
			case 'A': newseq = newseq + 'T'; break;
			case 'C': newseq = newseq + 'G'; break;
			case 'G': newseq = newseq + 'C'; break;
			case 'T': newseq = newseq + 'A'; break;
			default: newseq = newseq + seq.charAt(i); break;
			}
		return newseq;
	}
	
}
