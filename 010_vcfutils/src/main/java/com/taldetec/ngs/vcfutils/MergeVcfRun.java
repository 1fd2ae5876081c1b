/*
 * Command-line entry point for the merge, which accepts exactly 3 or 5 arguments and otherwise
 * logs the usage and exits with status 1. With 5 arguments, window and favor are parsed as
 * integers, so a non-integer throws NumberFormatException, and both are set as MergeVcf's static
 * values before merging.
 */
package com.taldetec.ngs.vcfutils;

import java.io.File;

import org.apache.log4j.Logger;

public class MergeVcfRun {
	
	private static Logger logger = Logger.getLogger(MergeVcfRun.class);

	public static void main(String[] args) throws Exception {
		if (args.length != 3 && args.length != 5) {
			logger.info("\nVcf merge version " + MergeVcf.VERSION + "\n" +
			"Usage is 3 or 5 parameters:\n" +
					"\tinput-1, input-2, output\n" +
					"\tinput-1, input-2, output, window, favor\n" +
					"\tWindow is an integer which specifies the number of bases around SNPs to look for overlap with indels. Default is " + MergeVcf.WINDOW_OVERLAP + "\n" +
					"\tFavor is the QUAL favor for indels. Default is " + MergeVcf.INDEL_FAVOR + ". Value of 100 would always choose indels. Value of -100 would always choose SNPs");
			System.exit(1);
		}

		File input1 = new File(args[0]);
		File input2 = new File(args[1]);
		File output = new File(args[2]);		
				
		if(args.length == 5) {
			int window = Integer.parseInt(args[3]);
			int favor = Integer.parseInt(args[4]);
			MergeVcf.merge(input1, input2, output, window, favor);
		} else {		
			MergeVcf.merge(input1, input2, output);
		}
	}
}
