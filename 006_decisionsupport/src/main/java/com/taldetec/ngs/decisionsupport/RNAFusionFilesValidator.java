/*
 * Checks that a fusion reference FASTA file and its BED file are usable together, throwing an
 * Exception with a readable message at the first problem found. validate rejects null or empty
 * paths, then missing or unreadable files, and only then passes both File objects to
 * validateContent. validateContent collects BED names (first column after the track header) into a
 * map and FASTA header names into a list. It then requires each FASTA name to be in the map and
 * the two record counts to be equal.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

public class RNAFusionFilesValidator {
	
	/**
	 * Checks run in a fixed order (null, empty, exists, readable), FASTA before BED at each stage,
	 * so the message names the first failing condition.
	 */
	public static void validate(String fusionsFastaFilePath, String fusionsBedFilePath) throws Exception
	{
		if (fusionsFastaFilePath == null)
			throw new Exception("Fusions Reference Fasta file is NULL");
		if (fusionsFastaFilePath.isEmpty())
			throw new Exception("Fusions Reference Fasta file not provided");

		if (fusionsBedFilePath == null)
			throw new Exception("Fusions Designed BED file is NULL");
		if (fusionsBedFilePath.isEmpty())
			throw new Exception("Fusions Designed BED file not provided");
		
		File fusionsFastaFile = new File(fusionsFastaFilePath);
		File fusionsBedFile = new File(fusionsBedFilePath);
		
		if (!fusionsFastaFile.exists())	
			throw new Exception("Fusions Reference Fasta file does not exist at " + fusionsFastaFilePath);
		
		if (!fusionsBedFile.exists())	
			throw new Exception("Fusions Designed BED file does not exist at " + fusionsBedFilePath);
		
		if (!fusionsFastaFile.canRead())
			throw new Exception("Cannot read Fusions Fasta file at " + fusionsFastaFilePath);
		if (!fusionsBedFile.canRead())
			throw new Exception("Cannot read Fusions BED file at " + fusionsBedFilePath);
		
		validateContent(fusionsFastaFile, fusionsBedFile);
	}

	private static void validateContent(File fastaFile, File bedFile) throws Exception 
	{
		// Both readers are try-with-resources, so they close even when a validation Exception is
		// thrown partway through.
		try (BufferedReader bedReader = new BufferedReader(new FileReader(bedFile));
			BufferedReader fastaReader = new BufferedReader(new FileReader(fastaFile)))
		{
		
		String fastaRecord; String bedRecord;
		ArrayList<String> fastaRecords = new ArrayList<String> ();
		HashMap<String, Integer> bedRecords = new HashMap<String, Integer>();
		
		int numFastaRecords, numBedRecords;
		numFastaRecords = numBedRecords = 0;
		bedRecord = bedReader.readLine();
		
		// The first BED line must be a header starting with "track"; a file whose records begin on
		// line one fails here.
		if (bedRecord == null || bedRecord.isEmpty())
			throw new Exception("Invalid BED File : No BED Records");
		if (!bedRecord.startsWith("track"))
			throw new Exception("Invalid BED File : Missing Header line");
		bedRecord = bedReader.readLine(); // Read First record.
		
		// Reading stops at the first blank line or end of file, so records after a blank line are
		// neither stored nor counted.
		while (bedRecord != null && !bedRecord.isEmpty())
		{
			if (!bedRecord.contains("\t"))
				throw new Exception("Invalid BED File : Bed file should be Tab delimited");
			String tokens[] = bedRecord.split("\t");
			// Only the name column is kept, so a repeated name adds one key but is counted twice:
			// two records named F1 give one key and a count of 2.
			bedRecords.put(tokens[0], 1);
			numBedRecords++;
			bedRecord = bedReader.readLine();
		}
		
		fastaRecord = fastaReader.readLine();
		if (fastaRecord == null || fastaRecord.isEmpty())
			throw new Exception("Invalid Fasta File : No Fasta Records");
		// Only lines starting with '>' are stored, without the '>'; sequence lines are skipped,
		// and a blank line ends reading here too.
		while (fastaRecord != null && !fastaRecord.isEmpty())
		{
			if (fastaRecord.startsWith(">"))
			{
				fastaRecords.add(fastaRecord.substring(1));
				numFastaRecords++;
			}
			fastaRecord = fastaReader.readLine();
		}
		
		for (String fastaLine: fastaRecords)
		{
			// The whole header text must equal a BED name, so a header such as "F1 extra" does not
			// match a BED name F1.
			if (!bedRecords.containsKey(fastaLine))
				throw new Exception("Invalid Files : " + fastaLine + " present in Fasta file but missing in BED file");
		}
		// Example: FASTA headers F1, F2 and BED names F1, F2, F3 pass the name check but fail here
		// with 2 against 3.
		if (numFastaRecords != numBedRecords)
			throw new Exception("Invalid Files  number of records in Fasta : " + numFastaRecords + " number of records in BED : " + numBedRecords);
		}
	}
}
