package com.taldetec.ngs.vcfmodel.util;

/**
 * An exception thrown when a VCF header parse fails.
 * 
 */
public class VCFHeaderParseException extends RuntimeException {

	/**
	 * Unchecked, so callers are not forced to catch it.
	 */
	public VCFHeaderParseException() {
		super(vmeResource.EXCEPTION_2011);
	}

	/**
	 * The message is the shared resource text, then a newline, then the detail.
	 */
	public VCFHeaderParseException(String err) {
		super(vmeResource.EXCEPTION_2011 + "\n" + err);
	}
}
