/*
 * Models the VCF ALT column as comma-separated alleles; the default instance is missing with no
 * alleles.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic model of VCF Alternate Allele field.
 * 
 */
public class RecordAltAlleles extends MissableKeyArray {
	public RecordAltAlleles() {
		SEPARATOR = ",";
		keys = new String[0];
		missing = true;
	}

	public RecordAltAlleles(String data) throws VCFParseException {
		SEPARATOR = ",";
		parseAltAlleleData(data);
	}

	public List<String> getAlleleList() {
		// The list is a new copy, so changing it does not change the alleles.
		List<String> alleles = new ArrayList<String>();
		for (String allele : keys) {
			alleles.add(allele);
		}
		return alleles;
	}
}
