package com.taldetec.ngs.decisionsupport;

public class BedToVcfRunner {
	
	// The input arguments are expected to be:
	// args[0] = inputFileName
	// args[1] = outputFileName
	// args[2] = gatk path
	public static void main(String[] args) throws Exception
	{
		// A wrong argument count ends the run with a usage message and a non-zero exit status.
		if (args.length != 3) {
			System.err.println("Usage: BedToVcfRunner <inputFileName> <outputFileName> <gatkPath>");
			System.exit(1);
		}
		
		String inputFileName = args[0];
		String outputFileName = args[1];
		String gatkPath = args[2];
		
		// Keeps the output from overwriting the input.
		if (inputFileName.equals(outputFileName)) outputFileName=outputFileName + ".left.bed";
		
		// The steps are BED to VCF, left-align with GATK, then back to BED; intermediate files sit
		// beside the input.
		String tempVcf = inputFileName+".vcf.temp";
		String leftVcf = inputFileName+".left.vcf";
		
		new BedToVcf(inputFileName,tempVcf);
		runGATK.LEFT_ALIGN(gatkPath,tempVcf,leftVcf);
		new VcfToBed(inputFileName,leftVcf,outputFileName);
	}
}
