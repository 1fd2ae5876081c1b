/*
 * Rewrites BED records' coordinates and alleles from VCF records sharing their temp ID, all within
 * the constructor. It reads the BED file, keeping track, url and browser lines as a header, then
 * the VCF data lines, matches each BED record by a linear scan of the VCF set, and writes the
 * header, tabs turned into spaces, followed by every BED record in BedRecordComparator order. BED
 * records with no match are written unchanged.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

public class VcfToBed {

	public VcfToBed(String inputBedFileName, String inputVcfFileName, String outputBedFileName) throws IOException {

		// Resets BedRecord's static count before any record is built from this file.
		BedRecord.setCount(0);
		try (BufferedReader bedReader = new BufferedReader(new FileReader(new File(
				inputBedFileName)));
		BufferedReader vcfReader = new BufferedReader(new FileReader(new File(
				inputVcfFileName)));
		BufferedWriter writer1 = new BufferedWriter(new FileWriter(new File(
				outputBedFileName)))) {
		
		String line = "";
		TreeSet<BedRecord> bedRecords = new TreeSet<BedRecord>(new BedRecordComparator());
		TreeSet<BedRecord> finalBedRecords = new TreeSet<BedRecord>(new BedRecordComparator());
		TreeSet<VcfRecord> vcfRecords = new TreeSet<VcfRecord>(new VcfRecordComparator());
		
		String bedHeader = "";
		int count = 0;

		// read bed file
		while ((line = bedReader.readLine()) != null) {			
		
			if ( line.startsWith("track") || line.startsWith("url") || line.startsWith("browser") ) {
				
				bedHeader = bedHeader + line;
				bedHeader = bedHeader + "\n";
			}
			else {
				
				BedRecord record = new BedRecord(line);
				
				// Lines that BedRecord marks invalid are dropped.
				if ( record.valid_bed ) {
					
					count++;
					bedRecords.add(record);
				}
				
			}
		}
		
		//read vcf file
		line = ""; count = 0;
		while ( (line = vcfReader.readLine()) != null ) {
			
			if ( line.startsWith("#") ) {
				continue;
			}
			else {
			
				vcfRecords.add(VcfRecord.parse(line));
				count++;
			}
				
		}
		
		//update each bed record from the vcf record with the same temp id
		Iterator<BedRecord> bedIt = bedRecords.iterator();
		while ( bedIt.hasNext()) {
			
			BedRecord bed = bedIt.next();
			
			Iterator<VcfRecord> vcfIt = vcfRecords.iterator();
			boolean found = false;

			while ( vcfIt.hasNext() ) {

				VcfRecord vcf = vcfIt.next();
				
				// The first VCF record, in chromosome, position and temp_id order, with the same
				// temp ID wins; later ones are ignored.
				if ( ! (bed.getTempID() == vcf.getTemp_id()) ) {
					continue;
				}
				else {
					
					// The old anchor is kept so a substitution can restore it below.
					String anchor = bed.getAnchor();
					// Indels: VCF POS is the padding base, so start stays at POS and that base is
					// stripped; e.g. POS 100, REF AT, ALT A gives start 100, end 101, ref T, empty
					// obs and anchor A.
					bed.setStart(vcf.getStart());
					bed.setEnd(bed.start + vcf.getRef().length() - 1);
					bed.setRefAllele(vcf.getRef().substring(1));
					bed.setObsAllele(vcf.getAlt().substring(1));
					bed.setAnchor(vcf.getAlt().substring(0,1));
					// substitutions carry no anchor base: whole alleles, 0-based start, as BedRecord read them
					if (vcf.getRef().length() == vcf.getAlt().length()) {
						bed.setStart(vcf.getStart() - 1);
						bed.setEnd(vcf.getStart() - 1 + vcf.getRef().length());
						bed.setRefAllele(vcf.getRef());
						bed.setObsAllele(vcf.getAlt());
						bed.setAnchor(anchor);
					}
					
					finalBedRecords.add(bed);
					found = true;
					break;
					
				}
		
				
			}
				
			if ( !found ) {
				finalBedRecords.add(bed);
			}

		}
		
			
		count = 0;
		bedHeader = bedHeader.replace("\t", " ");
		writer1.write(bedHeader);
		Iterator<BedRecord> bedIt2 = finalBedRecords.iterator();
		while (bedIt2.hasNext()) {
			BedRecord bed = bedIt2.next();
			writer1.write(bed + "\n");
			count++;
		}
		
		bedReader.close();
		vcfReader.close();
		writer1.close();
		}

	}

}
