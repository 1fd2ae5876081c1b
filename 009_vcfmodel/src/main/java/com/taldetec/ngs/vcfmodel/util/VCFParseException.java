package com.taldetec.ngs.vcfmodel.util;

/**
 * Basic exception to be thrown when a VCF Parsing exceptions occur.
 * 
 */
public class VCFParseException extends RuntimeException {

	/**
	 * Unchecked, so methods that declare it do not force callers to handle it.
	 */
	public VCFParseException() {
		super(vmeResource.EXCEPTION_2009);
	}

	public VCFParseException(String err) {
		super(vmeResource.EXCEPTION_2009 + "\n" + err);
	}

	public VCFParseException(String err, Exception e) {
		super(vmeResource.EXCEPTION_2009 + "\n" + err, e);
	}
}
