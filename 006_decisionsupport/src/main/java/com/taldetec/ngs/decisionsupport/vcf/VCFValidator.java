/*
 * Checks a VCF file by handing it to LoadVcf.validate, logging the file's absolute path and the
 * error message before rethrowing any exception unchanged.
 */
package com.taldetec.ngs.decisionsupport.vcf;

import com.taldetec.ngs.decisionsupport.LoadVcf;

import java.io.File;

import org.apache.log4j.Logger;

public class VCFValidator {

    public static final Logger log = Logger.getLogger(VCFValidator.class);
    
	public static void validateVCFFile(File file) throws Exception {
		try {
			LoadVcf loadVcf = new LoadVcf();
			loadVcf.validate(file);
		} catch(Exception e) {
			log.error("Invalid VCF File : " + file.getAbsolutePath());
			log.error(e.getMessage());
			throw e;
		}
	}	
}
