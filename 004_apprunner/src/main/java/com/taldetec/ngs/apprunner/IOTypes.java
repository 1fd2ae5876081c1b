package com.taldetec.ngs.apprunner;

/**
 * Defines currently known data types
 */

public class IOTypes {
	// output type for apps
	public static final String LINKOUT = "linkout";

	// input and output type
	public static final String UNMAPPED_BAM = "unmapped-bam";
	/**
	 * These values must match the built-in types added in AppRunner.listTypes.
	 */
	public static final String MAPPED_BAM = "mapped-bam";
	public static final String VARIANTS = "variants";
}
