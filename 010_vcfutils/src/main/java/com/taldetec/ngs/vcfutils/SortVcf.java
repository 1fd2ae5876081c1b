/*
 * Sorts one VCF file by reading all of its records into a TreeSet ordered by contig rank, then
 * writing the input header followed by the records in that order. Contig ranks come from the
 * file's contig header lines, and the default RecordComparator is used when there are none. The
 * whole file is held in memory. The nested try blocks close the writer and then the reader even
 * when sorting fails, and the summary is logged only on success.
 */
package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfoEntry;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.RecordComparator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class SortVcf {

	BufferedVcfFile vcf1;

	BufferedWriter writer;
	
	/**
	 * Because this is a TreeSet, only one of several records the comparator ranks equal is kept,
	 * so totalRecordsWritten can be lower than totalRecordsFile1.
	 */
	TreeSet<Record> sortBuffer;
	
	Record record1;

	private Logger logger = Logger.getLogger(SortVcf.class);

	int totalRecordsFile1 = 0;
	int totalRecordsWritten = 0;
	
	// hash used for contig sorting. if vcf file header contains contigs then these are prioritized otherwise hg19 order is used
	private HashMap<String, Integer> contigs;

	public static void sort(File input, File output) throws Exception {
		new SortVcf(input, output);
	}

	private SortVcf(File input1, File output) throws Exception {
		logger.info("Starting VcfSort()");
		long startTime = new Date().getTime();
		vcf1 = new BufferedVcfFile(input1);
		try {
			writer = new BufferedWriter(new FileWriter(output));
			try {
				initHeaderOrder();
				
				writeHeader();
				sort();
			} finally {
				writer.close();
			}
		} finally {
			vcf1.close();
		}

		printSummary();
		logger.info("End VcfSort()");
		logger.info("Elapsed time is " + (new Date().getTime() - startTime) + " milliseconds.");

	}
	
	private void initHeaderOrder() throws Exception {
		//determine if vcf file header has contigs. if so use these to prioritize sorting
		if (vcf1.getHeader().getContigs() == null || vcf1.getHeader().getContigs().size()==0) {
			logger.info("No contig header found. Sorting according to hg19 order. For other contigs order is lexicographical.");
			logger.info("Please add contigs to vcf header for correct results");
			contigs = null;
		} else {
			logger.info("At least one contig header is found. Sorting according to contig order");
			contigs = new HashMap<String, Integer>();
			int index = 1;
			// Ranks start at 1 in header order, keyed by each entry's first value, and a repeated
			// key keeps its last rank.
			for (MetaInfoEntry mi : vcf1.getHeader().getContigs()) {
				contigs.put(mi.getValues()[0], index++);
			}
		}
		
		if (contigs == null) {
			sortBuffer = new TreeSet<Record>(new RecordComparator());
		} else {
			sortBuffer = new TreeSet<Record>(new RecordComparator(contigs));
		}
	}
	
	private void printSummary() throws Exception {
		logger.info("VcfSort stats: ");
		logger.info("Number of records in input file: " + totalRecordsFile1);
		logger.info("Number of records written to sorted file: " + totalRecordsWritten);
	}

	private void writeHeader() throws Exception {
		writer.write(vcf1.getHeader().toString());
	}

	private void sort() throws Exception {
		
		while (vcf1.hasNext()) {
			Record r = vcf1.readNext();
			// A null read is skipped and not counted.
			if (r!=null) { 
				sortBuffer.add(r);
				totalRecordsFile1++;
			}
		}
		// Output is written only once, after the whole input is buffered.
		writeBuffer();
	}
	
	private void writeBuffer() throws IOException {
		Iterator<Record> it = sortBuffer.iterator();
		while (it.hasNext()) {
			Record r = it.next();
			writer.write(r.toString() + "\n");
			totalRecordsWritten++;
		}
		sortBuffer.clear();
	}

}
