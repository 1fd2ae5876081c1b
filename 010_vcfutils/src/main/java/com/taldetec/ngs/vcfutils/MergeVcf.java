/*
 * Merges two VCF files into one position-sorted output, keeping only one call where a record from
 * each file overlaps the other. The private constructor does all the work in order: it opens both
 * inputs and the output, builds the record ordering from the first file's contig header, writes
 * the second file's header, makes one merge pass, closes everything and logs counts. During the
 * pass, record1 and record2 hold the next unconsumed record of each file, and mergeBuffer collects
 * ordered records until it is written out in batches. The static window and favor settings are
 * shared by every merge in the JVM.
 */
package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfoEntry;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.RecordComparator;
import com.taldetec.ngs.vcfutils.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class MergeVcf {

	public static final String VERSION = "0.2";
	/**
	 * Write to file after buffer size reaches limit
	 */
	protected static int BUFFER_LIMIT = 100;

	/**
	 * Write all records close to current position
	 */
	protected static int BUFFER_CLOSE_DISTANCE = 100;

	/**
	 * Passed to Utils.overlap as the window when deciding whether a record from each file overlap.
	 */
	protected static int WINDOW_OVERLAP = 3;

	/**
	 * Added to an indel's QUAL in scoreFilter, so larger values make indels win more overlap
	 * decisions and negative values make SNPs win more.
	 */
	protected static int INDEL_FAVOR = 90;

	private BufferedVcfFile vcf1;
	private BufferedVcfFile vcf2;
	private BufferedWriter writer;
	/**
	 * Ordered by the comparator chosen in initHeaderOrder. Because this is a TreeSet, a record the
	 * comparator ranks equal to one already held is not added, so it is never written and counts
	 * as filtered.
	 */
	private TreeSet<Record> mergeBuffer;
	private Record record1;
	private Record record2;
	
	private Logger logger = Logger.getLogger(MergeVcf.class);

	private int totalRecordsFile1 = 0;
	private int totalRecordsFile2 = 0;
	private int totalRecordsWritten = 0;
	
	// hash used for contig sorting. if vcf file header contains contigs then these are prioritized otherwise hg19 order is used
	private HashMap<String, Integer> contigs;


	public static void merge(File file1, File file2, File outputFile) throws Exception {
		new MergeVcf(file1, file2, outputFile);
	}

	/**
	 * Both values are written to the static fields and stay in effect for later calls of either
	 * merge overload.
	 */
	public static void merge(File file1, File file2, File outputFile, int window, int favor) throws Exception {
		WINDOW_OVERLAP = window;
		INDEL_FAVOR = favor;
		new MergeVcf(file1, file2, outputFile);
	}

	private MergeVcf(File input1, File input2, File output) throws Exception {
		long startTime = new Date().getTime();
		logger.info("Vcf merge version " + VERSION);
		logger.info("Search window: " + WINDOW_OVERLAP);
		logger.info("Indel favor: " + INDEL_FAVOR);

		initFiles(input1, input2, output);
		try {
			initHeaderOrder();
			writeHeader();
			mergeSort();
		} finally {
			closeFiles();
		}
		printSummary();
		logger.info("End VcfMerge()");
		logger.info("Elapsed time is " + (new Date().getTime() - startTime) + " milliseconds.");

	}

	private void initFiles(File input1, File input2, File output) throws Exception {
		vcf1 = new BufferedVcfFile(input1);
		vcf2 = new BufferedVcfFile(input2);
		writer = new BufferedWriter(new FileWriter(output));
		logger.info("Output: " + output.getAbsolutePath());
	}

	/**
	 * Ranks contigs 1, 2, 3 and so on in the order of the first file's contig header lines, keyed
	 * by each entry's first value, and a repeated key keeps its last rank. With no contig lines,
	 * the no-argument RecordComparator is used. The order comes from file 1 even though
	 * writeHeader copies file 2's header.
	 */
	private void initHeaderOrder() throws Exception {
		// determine if vcf file header has contigs. if so use these to prioritize sorting
		if (vcf1.getHeader().getContigs() == null || vcf1.getHeader().getContigs().size()==0) {
			logger.info("No contig header found. Sorting according to hg19 order. For other contigs order is lexicographical.");
			logger.info("Please add contigs to vcf header for correct results");
			contigs = null;
		} else {
			logger.info("At least one contig header is found. Sorting according to contig order");
			contigs = new HashMap<String, Integer>();
			int index = 1;
			for (MetaInfoEntry mi : vcf1.getHeader().getContigs()) {
				contigs.put(mi.getValues()[0], index++);
			}
		}

		if (contigs == null) {
			mergeBuffer = new TreeSet<Record>(new RecordComparator());
		} else {
			mergeBuffer = new TreeSet<Record>(new RecordComparator(contigs));
		}
	}

	private void writeHeader() throws Exception {
		writer.write(vcf2.getHeader().toString());
	}

	/**
	 * Merge sort input files until completion in one pass
	 */
	private void mergeSort() throws Exception {
		record1 = null;
		record2 = null;

		// Loops until both files are exhausted and no record is pending. Each pass fills empty
		// slots, moves at most two records into the buffer or drops one, and then flushes if the
		// buffer is full.
		while (vcf1.hasNext() || vcf2.hasNext() || record1 != null || record2 != null) {
			readMore();
			addToBuffer();
			pushBuffer();
		}
		writeBuffer();
	}

	/**
	 * Read from files if required
	 */
	private void readMore() throws Exception {
		// Only empty slots are refilled, so a record that stayed pending is compared again on the
		// next pass; it stays pending when it sorted later or won an overlap.
		if (record1 == null) {
			record1 = vcf1.readNext();
			if (record1 != null) {
				totalRecordsFile1++;
			}
		}
		if (record2 == null) {
			record2 = vcf2.readNext();
			if (record2 != null) {
				totalRecordsFile2++;
			}
		}
	}

	/**
	 * Compare records from both files and add to buffer
	 */
	private void addToBuffer() throws Exception {

		if (record1 == null) {
			mergeBuffer.add(record2);
			record2 = null;
			return;
		} else if (record2 == null) {
			mergeBuffer.add(record1);
			record1 = null;
			return;
		}

		// On overlap only the losing record is dropped. The winner stays pending and is compared
		// with the other file's next record, so one record can remove several overlapping records
		// in turn.
		if (Utils.overlap(record1, record2, WINDOW_OVERLAP)) {
			Record keptRecord = filter(record1, record2);

			logger.info("======================================");
			logger.info("Overlapping call filtered: ");
			logger.info("First record:\t" + record1);
			logger.info("Second record:\t" + record2);
			logger.info("Kept record:\t" + keptRecord);
			logger.info("======================================");

			if (keptRecord.equals(record1)) {
				record2 = null;
				return;
			} else if (keptRecord.equals(record2)) {
				record1 = null;
				return;
			} else {
				System.err.println("This is not supposed to happen");
				record2 = null;
				return;
			}
		} else if (mergeBuffer.comparator().compare(record1, record2) < 0) {
			mergeBuffer.add(record1);
			record1 = null;
		} else if (mergeBuffer.comparator().compare(record1, record2) == 0) {
			mergeBuffer.add(record1);
			mergeBuffer.add(record2);
			record1 = null;
			record2 = null;
		} else {
			mergeBuffer.add(record2);
			record2 = null;
		}

	}

	/**
	 * Called when two records overlap. One of the two overlapping records is filtered according to scoring considerations
	 */
	private Record filter(Record r1, Record r2) throws Exception {
		// r1 always comes from the first file and r2 from the second. The genotype rules apply
		// only when r1 is not an indel and r2 is; every other pairing goes straight to
		// scoreFilter. For example, if r1 is a hom-alt or het SNP and r2 is a no-call indel, a
		// non-hotspot SNP loses to the indel outright, while a hotspot SNP is scored.
		if (r1.isIndel()) {
			if (r2.isIndel()) {
				return scoreFilter(r1, r2);
			} else {
				return scoreFilter(r1, r2);
			}
		} else { // r1 is SNP
			if (r2.isIndel()) {
				if (r1.isRefCall()) {
					if (r2.isRefCall()) { return r1; }
					else if (r2.isNoCall()) { return r2; }
					else return r2; // keep indel which is hom alt or het
				} else if (r1.isNoCall()) {
					if (r2.isRefCall()) return r1; // keep burried SNP
					else if (r2.isNoCall()) {
						return r1;
					} else return r2; // keep indel
				} else { // SNP is hom alt or het
					if (r2.isRefCall()) return r1; // keep SNP
					else if (r2.isNoCall()) {
						if (r1.isHotspot()) return scoreFilter(r1, r2);
						else return r2;
					} else { // indel is hom alt or het
						return scoreFilter(r1, r2);
					}
				}
			} else { // both are snps
				return scoreFilter(r1, r2); 
			}

		}
	}

	/**
	 * Decides which records to keep based on simple scoring system
	 */
	private Record scoreFilter(Record r1, Record r2) throws Exception {
		double qual1 = r1.getQUAL().getQualDefaultToZero();
		double qual2 = r2.getQUAL().getQualDefaultToZero();
		
		// The score is QUAL, plus 20 for a hotspot, plus INDEL_FAVOR for an indel, and a tie keeps
		// r2. With the default favor of 90, a hotspot SNP with QUAL 50 scores 70 and an indel with
		// QUAL 0 scores 90, so the indel is kept.
		if (r1.isHotspot()) qual1 += 20;
		if (r2.isHotspot()) qual2 += 20;

		if (r1.isIndel()) qual1 += INDEL_FAVOR;
		if (r2.isIndel()) qual2 += INDEL_FAVOR;

		if (qual1>qual2) return r1;
		else return r2;
	}

	/**
	 * Push buffer to file if size reaches predefined limit
	 */
	private void pushBuffer() throws Exception {
		// Before a full batch is written, fillClosePositions pulls in pending records near the
		// buffer's end so they are ordered and checked for overlap together with the batch.
		if (mergeBuffer.size() >= BUFFER_LIMIT) {
			fillClosePositions();
			writeBuffer();
		}
	}

	/**
	 * Add remaining overlapping buffer positions
	 */
	private void fillClosePositions() throws Exception {
		Record last = mergeBuffer.last();
		
		readMore();
		// Keeps consuming while either pending record is on the last buffered record's chromosome
		// and Utils.isClose reports it within BUFFER_CLOSE_DISTANCE. last is refreshed each time
		// because the buffer grows.
		while ((record1 != null && Utils.isSameChrom(last, record1) && Utils.isClose(last, record1, BUFFER_CLOSE_DISTANCE))
				|| (record2 != null && Utils.isSameChrom(last, record2) && Utils.isClose(last, record2, BUFFER_CLOSE_DISTANCE))) {
			addToBuffer();
			readMore();
			last = mergeBuffer.last();
		}
	}

	private void writeBuffer() throws IOException {
		Iterator<Record> it = mergeBuffer.iterator();
		while (it.hasNext()) {
			Record r = it.next();
			writer.write(r.toString() + "\n");
			totalRecordsWritten++;
		}
		mergeBuffer.clear();
	}

	private void closeFiles() throws IOException {
		vcf1.close();
		vcf2.close();
		writer.close();
	}

	private void printSummary() throws Exception {
		logger.info("VcfMerge stats: ");
		logger.info("Number of records in file 1: " + totalRecordsFile1);
		logger.info("Number of records in file 2: " + totalRecordsFile2);
		logger.info("Number of records in the two files: " + (totalRecordsFile1 + totalRecordsFile2));
		logger.info("Number of records written to merged file: " + totalRecordsWritten);
		// Computed as records read minus records written, so it includes records dropped on
		// overlap and any the buffer collapsed as equal.
		logger.info("Number of records filtered: " + (totalRecordsFile1 + totalRecordsFile2 - totalRecordsWritten));
	}

	@SuppressWarnings("unused")
	private void printBuffer() {
		System.out.println("Buffer size: " + mergeBuffer.size());
		Iterator<Record> it = mergeBuffer.iterator();
		while (it.hasNext()) {
			Record r = it.next();

			System.out.println(r.getCHROM() + "\t" + r.getPOS() + "\t" + r.getREF() + "\t" + r.getALT() + "\t" + r.getGENOTYPES()[0].getValueOf("GT"));
		}
		System.out.println();
	}

}
