package com.taldetec.ngs.decisionsupport.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for bed file
 *
 */
public class BedFileParser {
	/**
	 * Read in an input file and parse out into a list of BedRecords.
	 * 
	 * @param inputFileName   path of the BED file to read

	 * @throws IOException
	 */
	public static List<BedRecord> parse(String inputFileName) throws IOException {
		List<BedRecord> list = new ArrayList<BedRecord>();
		File inputFile = new File(inputFileName);

		// Check if file is null or non-extant
		if (null == inputFile || !inputFile.exists()) {
			// A missing file gives an empty list, not an exception. Callers cannot tell it apart
			// from a file with no usable records.
			return list;
		}

		// Open file
		BufferedReader breader = new BufferedReader(new FileReader(inputFile));
		String thisline = "";

		// Write statements to console for tracking
		System.out.println("Reading BED file: " + inputFileName);
		String bedheader = "";

		// Intialize counters
		int count = 0;
		int count_valid = 0;

		// Parse through all lines and parse out BED information
		while ((thisline = breader.readLine()) != null) {
			// Grab lines in the header
			if (thisline.startsWith("track") || thisline.startsWith("url")) {
				bedheader = bedheader + thisline + "\n";
			} else {
				// Parse out record
				BedRecord thisrecord = new BedRecord(thisline);
				count++;
				// Invalid records are reported on stderr and left out of the returned list. Valid
				// ones keep file order.
				if (!thisrecord.invalid) {
					count_valid++;
					list.add(thisrecord);
				} else {
					System.err.println("Warning: Unable to left align hotspot BED record " + thisline + " due to missing or invalid information");
				}
			}
		}
		// Close file
		breader.close();
		return list;
	}
}
