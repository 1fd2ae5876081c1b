/*
 * Left-aligns a VCF by running the GATK jar found under the build root, and returns the output
 * name, which is the input name plus ".left.vcf".
 */
package com.taldetec.ngs.decisionsupport;

public class LeftAlignVCF {

	public String process(String outputtempVCFFileName) throws Exception {
		String FinalizedleftAlignedVCFFile = outputtempVCFFileName + ".left.vcf";
		
		//call GATK to do the left align procedure
		runGATK.LEFT_ALIGN(Config.getBuildRoot() + "/lib/java/gatk/GenomeAnalysisTK.jar", outputtempVCFFileName, FinalizedleftAlignedVCFFile);

		return FinalizedleftAlignedVCFFile;
	}
}
