/*
 * Checks whether a variant's reference allele matches the reference sequence at its position,
 * reading bases through one FastaStreamer opened in the constructor and reused on every call.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.File;

import org.apache.log4j.Logger;

public class RefAlleleValidator {
	private File refFile;
	FastaStreamer referenceSequence = null;
	private Logger logger = Logger.getLogger(RefAlleleValidator.class);

	public RefAlleleValidator(File refFilename) throws Exception{
		refFile = refFilename;
		referenceSequence = new FastaStreamer(refFile.getPath());
	}
	
	/**
	 * The range is inclusive: a variant at 100 with allele "ACG" reads bases 100 to 102. Case is
	 * ignored, and a null allele returns false without reading the reference.
	 */
	public boolean validateRefAllele(Variant variant) throws Exception
	{
		String chr = variant.getChromosome();
		int variantChr = Locus.chrStringToInt(chr);
		int variantStartPos = variant.getPos();
		if (variant.getRefAllele() == null) return false;
		int variantRefAlleleLength = variant.getRefAllele().length();
		int variantEndPos = variantStartPos + variantRefAlleleLength - 1;
		String fastabase = referenceSequence.getSubseq(variantChr, variantStartPos, variantEndPos);
		if (!variant.getRefAllele().equalsIgnoreCase(fastabase)) {

			return false;
		}
		return true;
		
	}
}
