/*
 * Runs one GATK tool, LeftAlignAndTrimVariants, as a separate java process. Each output line of
 * the tool is logged as it arrives, and the last one is kept for the error message. A nonzero exit
 * status becomes an Exception.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Runs GATK tools from a given GenomeAnalysisTK jar.
 */
public class runGATK {
	private static final Logger logger = Logger.getLogger(runGATK.class);

	/**
	 * Left-aligns the indels of inVcf into outVcf with GATK's LeftAlignAndTrimVariants.
	 */
	public static void LEFT_ALIGN(String gatkJar, String inVcf, String outVcf) throws Exception {
		String[] cmd = { "java", "-jar", gatkJar, "-T", "LeftAlignAndTrimVariants", "--variant", inVcf, "-o", outVcf };
		logger.info("Executing: " + Arrays.toString(cmd));
		// Merging stderr into stdout lets one loop drain everything, so the child cannot stall on
		// a full, unread pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line, lastMessage = "";
		while ((line = in.readLine()) != null) {
			lastMessage = line;
			logger.info(line);
		}
		if (p.waitFor() != 0) throw new Exception("GATK left align failed on " + inVcf + ": " + lastMessage);
	}
}
