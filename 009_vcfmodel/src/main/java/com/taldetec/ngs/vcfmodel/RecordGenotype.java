/*
 * Models one sample's colon-separated genotype values, with names for those values set separately
 * through setGenotypeKeys.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;

/**
 * Basic model of a VCF genotype field.
 * 
 */
public class RecordGenotype extends MissableKeyArray {
	String[] genotypeKeys;

	public RecordGenotype() {
		SEPARATOR = ":";
		keys = new String[0];
		missing = true;
	}

	public RecordGenotype(String data) throws VCFParseException {
		SEPARATOR = ":";
		parseData(data);
	}

	public RecordGenotype(RecordGenotypeFormat format) throws VCFParseException {
		SEPARATOR = ":";
		String data = "";
		// Builds one "." per format key joined by ":", e.g. GT:DP gives ".:."; a lone GT key gives
		// "./.", and no keys give "".
		for (int i = 0; i < format.getKeys().length - 1; i++) {
			data = data + ".:";
		}
		if (format.getKeys().length > 0) {
			if (format.getKeys().length == 1) {
				if (format.getKeys()[0].equals("GT")) {
					data = data + "./.";
				} else {
					data = data + ".";
				}
			} else {
				data = data + ".";
			}
		}
		parseData(data);
	}

	public void setGenotypeKeys(String[] keys) throws Exception {

		this.missing = false;
		genotypeKeys = keys;
	}

	public String getValueOf(String key) {
		// Returns null when no keys were set and "" when the key is not among them, so callers can
		// tell the two cases apart.
		if (genotypeKeys == null) {
			return null;
		}
		for (int i = 0; i < this.genotypeKeys.length; i++) {
			if (this.genotypeKeys[i].equals(key)) {
				return getKeys()[i];
			}
		}
		return "";
	}
}
