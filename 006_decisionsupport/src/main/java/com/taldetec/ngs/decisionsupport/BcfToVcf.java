/*
 * Converts a BCF file to VCF by writing a one-line script, next to the destination file, that runs
 * bcftools view and redirects its output into that file. It then runs the script from that
 * directory and waits for it to finish. All work happens in the private constructor, which is
 * reached only through convert.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Converts a BCF file to VCF by writing and running the script runBCFtoVCF.sh
 * in the directory of the destination file.
 * 
 * */
public class BcfToVcf {
	private Logger logger = Logger.getLogger(BcfToVcf.class);
	public static void convert (String src, File dest) throws Exception{
		 new BcfToVcf(src,dest);
	}
	private BcfToVcf(String srcBCFPath,File destVcfFile) throws Exception{
		
		String directory = destVcfFile.getParent(); 
		File shellFile = new File(directory,"runBCFtoVCF.sh");
		BufferedWriter writer = new BufferedWriter(new FileWriter(shellFile));
		String bioscoperoot=Config.getBuildRoot();
		String cmd = bioscoperoot + File.separator + "bin" + File.separator + "bcftools view " + 
				shellQuote(srcBCFPath) +
				">" +
				shellQuote(destVcfFile.toString());
		logger.info("Command formed :"+cmd);
		writer.write(cmd);
		writer.close();
		shellFile.setExecutable(true);
		logger.info("Executing bcftovcf script: " + cmd);
		try {
			// The script is started by relative path with the destination's directory as working
			// directory, so it must already be written and executable. Any failure here, including
			// the non-zero-exit exception just below, is logged and rethrown as an exception built
			// from EXCEPTION_2047.
			Process p = Runtime.getRuntime().exec(new String[]{"./runBCFtoVCF.sh"}, null, new File(directory));
			p.waitFor();
			if (p.exitValue()>0){
				logger.error("Script returned exitcode " + p.exitValue());
				logger.info("BCFtoVCF returned exit code higher than 0.");
				throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2046,srcBCFPath));
			}
			logger.info("BCFtoVCF completed");
		} catch(Exception e) {
			logger.error("Error in BCFtoVCF",e);
			throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2047,srcBCFPath));
		}
	}

	/**
	 * Single quotes make the shell take the value literally; an embedded quote closes, escapes and
	 * reopens, so a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
