/*
 * Holds a VCF file in memory as a header MetaInfo plus an ordered list of records. The file
 * constructor parses the file at once through GenericReaderFactory. The other two constructors
 * wrap an existing header and records so that export can write them as the header's text followed
 * by one record per line.
 */
package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.Record;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class VcfFile {

	private File vcfFile;
	private ArrayList<Record> variantList;
	ReaderFactory readerFactory;
	private MetaInfo header;
	private Logger logger = Logger.getLogger(VcfFile.class);

	public VcfFile(File vcfFile) throws Exception {
		this.vcfFile = vcfFile;
		variantList = new ArrayList<Record>();
		readerFactory = new GenericReaderFactory();
		loadToArray();
	}

	/**
	 * The caller's list itself is kept, so later changes the caller makes to it show up here.
	 */
	public VcfFile(MetaInfo header, ArrayList<Record> variantList) throws Exception {
		this.header = header;
		this.variantList = variantList;		
	}

	/**
	 * Copies the set into a new list in the set's iteration order.
	 */
	public VcfFile(MetaInfo header, TreeSet<Record> variantList2) throws Exception {
		this.header = header;
		this.variantList = new ArrayList<Record>();
		Iterator<Record> it = variantList2.iterator();
		while (it.hasNext()) {
			variantList.add(it.next());
		}
	}

	public void loadToArray() throws Exception {
		logger.info("LoadVcf.loadToArray()");
		long startTime = new Date().getTime();
		BufferedReader br = new BufferedReader(new FileReader(this.vcfFile));

		String line = br.readLine();
		String header = "";

		try {

			// The header is every leading line that starts with #, each trimmed and joined by
			// newlines. The first other line ends the header and is handled by the record loop.
			// For example, lines A and B give "A\nB" once the trailing newline is dropped.
			while (line != null && line.startsWith("#")) {
				line = line.trim();
				header += line + "\n";
				line = br.readLine();
			}
			// Drops the trailing newline. If there are no leading # lines, header stays empty.
			if (!header.isEmpty()) {
				header = header.substring(0, header.length() - 1);
			}

			setHeader(this.readerFactory.generateMetaInfo(header));

			while (line != null) {
				line = line.trim();
				// Blank lines and later # lines are skipped. generateRecord throws on a record
				// that fails validation, which ends the load, and the reader is still closed by
				// the finally block.
				if (!line.isEmpty() && !line.startsWith("#")) {
					Record record = readerFactory.generateRecord(line);
					this.getVariantList().add(record);

				}

				line = br.readLine();
			}
		} finally {
			br.close();
		}
		logger.info("Elapsed time is " + (new Date().getTime() - startTime) + " milliseconds.");
	}

	public void setHeader(MetaInfo header) {
		this.header = header;
	}

	public MetaInfo getHeader() {
		return this.header;
	}

	public void printArray() {
		if (variantList != null) {
			for (Record r : variantList) {
				System.out.println(r);
			}
		}
	}

	public void setVariantList(ArrayList<Record> variantList) {
		this.variantList = variantList;
	}

	public ArrayList<Record> getVariantList() {
		return this.variantList;
	}

	public void export(String filename) throws IOException {
		export(new File(filename));
	}
	
	/**
	 * Export to a vcf file. The object must have both a header and a variant list set.
	 */
	public void export(File file) throws IOException {
		// On this path no file is created and nothing is thrown; the caller only sees a message on
		// standard error.
		if (header == null || variantList == null) {
			System.err.println("Export failed because LoadVcf is not initialized with correct constructor");
			return;
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		try {
			writer.write(header.toString());
			for (Record r : variantList) {
				writer.write(r.toString() + "\n");
			}
		} finally {
			writer.close();
		}
	}

}
