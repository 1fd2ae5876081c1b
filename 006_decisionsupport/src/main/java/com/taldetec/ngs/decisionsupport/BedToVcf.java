/*
 * Converts a hotspot BED file into a VCF file. Each non-header line is parsed as a BedRecord, and
 * its VcfRecord is collected in a set ordered by VcfRecordComparator. The header is written only
 * after all input has been read, followed by the records in sorted order.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.TreeSet;

public class BedToVcf {
	
	public 	BedToVcf(String inputFileName, String outputFileName) throws Exception
	{
		File inputFile = new File(inputFileName);
		File outFile = new File(outputFileName);
		BufferedReader reader = new BufferedReader(new FileReader(inputFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outFile));
		try {
		
		String line="";
		TreeSet<VcfRecord> vcfRecords = new TreeSet<VcfRecord>(new VcfRecordComparator());
		int count = 0;
		int count_valid = 0;
		boolean allowBlockSubstitutions = false;
		
		while ((line = reader.readLine()) != null )
		{
			// Header lines are skipped, but any of them can turn on the allowBlockSubstitutions
			// meta line.
			if (line.startsWith("track") || line.startsWith("url") || line.startsWith("browser")) {
				if (line.contains("allowBlockSubstitutions=true")) 
					allowBlockSubstitutions = true; 
				continue;
			}
			BedRecord record = new BedRecord(line);
			count++;
			if (record.invalid == false) {
				count_valid++;
				vcfRecords.add(record.toVcf());
			}
			else {
				// One bad line, including a blank one, stops the whole conversion; the output file
				// has already been opened and may be left empty.
				throw new Exception("Hotspot BED record NOT converted to VCF" + line + " due to missing or invalid information");
			}
		}
		
		// write out the vcf file with header information
		writer.write("##fileformat=VCFv4.1\n");
		if (allowBlockSubstitutions)
			writer.write("##allowBlockSubstitutions=true\n");
		writer.write("#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\n");
		
		for (Iterator<VcfRecord> it=vcfRecords.iterator(); it.hasNext(); )
			writer.write(it.next().toString() + "\n");
		
		} finally {
			// The nested finally closes the writer even if closing the reader throws.
			try {
				reader.close();
			} finally {
				writer.close();
			}
		}
	}

}
