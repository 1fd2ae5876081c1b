package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.util.VCFHeaderParseException;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;

/**
 * Abstract reader factory class that returns variant model objects from VCF file lines.
 * 
 * Uses HeaderFactory to generate MetaInfo.
 */

public abstract class ReaderFactory extends RecordFactory {

	
	/**
	 * Return a parsed line from VCF file to a Record object. Should be overridden by specialized extending classes.
	 */
	abstract protected Record parseLine(String value) throws VCFParseException;

	/**
	 * Parsing is delegated to the subclass's parseLine.
	 */
	@Override
	protected Record createRecord(Object value) throws VCFParseException {

		// The value must be a String line, or the cast fails.
		Record r = parseLine((String) value);
		return r;
	}

	@Override
	protected MetaInfo createHeader(Object value) throws VCFHeaderParseException {
		// The one-argument form always parses with isImport set to true.
		MetaInfo mi = getHf().parseMetaInfo((String) value,true);
		return mi;
	}
	
	@Override
	protected MetaInfo createHeader(Object value, boolean isImport) throws VCFHeaderParseException {
		MetaInfo mi = getHf().parseMetaInfo((String) value, isImport);
		return mi;
	}

}
