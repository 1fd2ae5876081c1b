package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;

/**
 * Record INFO field object
 */
public class RecordInfo extends MissableKeyValueArray {

	/**
	 * Default Constructor
	 */
	public RecordInfo() {

		// Assigned here because this constructor never calls parseData, so no separator would be
		// set otherwise.
		SEPARATOR = ";";
		keys = new String[0];
		values = new String[0];
		missing = true;
	}

	/**
	 * Parse String data
	 * 
	 * @param data
	 *            INFO String
	 * @throws VCFParseException
	 */
	public RecordInfo(String data) throws VCFParseException {

		// Assigned before parseData so the INFO separator is in place when parsing runs.
		SEPARATOR = ";";
		super.parseData(data);
	}

	// public attribute getters

	/**
	 * Get specific format for the VCF INFO field includes all keys.
	 * 
	 * @return String of keys separated by ';'
	 */
	public String getInfoFormat() {

		String tmo0 = "";
		for (String tmp : getKeys()) {
			tmo0 = tmo0 + tmp + this.getSeparator();
		}
		// trim last separator
		if (tmo0.length() > 0) {
			tmo0 = tmo0.substring(0, tmo0.length() - 1);
		}
		return tmo0;
	}

	/**
	 * Split out VCF keys from format string.
	 * @param infoFormat the format string to obtain keys from.
	 * 
	 * @return String[] of keys found
	 */
	public String[] getInfoKeysFromFormat(String infoFormat) {

		if (infoFormat == null || infoFormat.equals("")) {
			return new String[0];
		}
		// A null or empty format gives an empty array rather than one empty key.
		return infoFormat.split(this.getSeparator());
		
	}
}
