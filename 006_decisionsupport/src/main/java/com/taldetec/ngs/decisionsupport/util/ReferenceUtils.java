package com.taldetec.ngs.decisionsupport.util;

import java.io.File;
import java.io.FileNotFoundException;

import net.sf.picard.reference.IndexedFastaSequenceFile;
import net.sf.samtools.SAMSequenceDictionary;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReferenceUtils {
    private static Log log = LogFactory.getLog(ReferenceUtils.class);
	
	/**
	 * Returns the lengths of all chromosomes in a genome as a single value
	 * @param referenceFile
	 * @throws FileNotFoundException
	 * @throws IllegalArgumentException
	 * @return long integer of the length of all chromosomes in a genome as a single value
	 */
	public static long getGenomeReferenceLength(String referenceFile)
			throws FileNotFoundException, IllegalArgumentException {

		// Only a null or empty path throws. Every failure after this point returns -1, so callers
		// must check for a negative length.
		if (null == referenceFile || referenceFile.isEmpty()) {
			throw new IllegalArgumentException(
					"Reference File Path is either null or empty.");
		}
		try {
			// Needs a .fai index next to the FASTA. Without it the constructor throws and the
			// catch below returns -1.
			IndexedFastaSequenceFile indexedFastaFile = new IndexedFastaSequenceFile(new File(referenceFile));
			SAMSequenceDictionary samSequenceDictionary = indexedFastaFile.getSequenceDictionary();
			// Sum of the lengths of all sequences in the dictionary.
			return samSequenceDictionary.getReferenceLength();
		} catch (Exception e) {
			log.fatal("Failed to get Genome Reference Length .", e);
			return -1;
		}
	}

}
