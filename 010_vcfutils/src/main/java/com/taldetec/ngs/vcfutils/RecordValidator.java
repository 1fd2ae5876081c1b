package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.Record;

import org.apache.log4j.Logger;

public class RecordValidator {
	private static RecordValidator uniqueInstance;

	private static Logger logger = Logger.getLogger(RecordValidator.class);

	private RecordValidator() {
	}

	/**
	 * Creates the single instance on first call. validate is static, so callers do not need the
	 * instance.
	 */
	public static RecordValidator getInstance() {
		if (uniqueInstance == null) {
			synchronized (RecordValidator.class) {
				if (uniqueInstance == null) {
					uniqueInstance = new RecordValidator();
				}
			}
		}
		return uniqueInstance;
	}

	/**
	 * Checks that CHROM, ID and REF are not empty, POS is not negative and ALT, QUAL, FILTER and INFO are not null
	 */
	synchronized static boolean validate(Record r) {
		// Checks run in field order and stop at the first failure. Only an empty CHROM is logged;
		// the other checks return false silently.
		if (r.getCHROM() == null || r.getCHROM().equals("")) {
			logger.warn("CHROM failed validation for record " + r);
			return false;
		}

		// POS 0 passes; only negative positions fail.
		if (r.getPOS() < 0)
			return false;

		// ID is checked through its string form, so an ID that prints as empty fails.
		if (r.getID() == null || r.getID().toString().isEmpty())
			return false;

		if (r.getREF() == null || r.getREF().equals(""))
			return false;

		if (r.getALT() == null)
			return false;
		if (r.getQUAL() == null)
			return false;
		if (r.getFILTER() == null)
			return false;
		if (r.getINFO() == null)
			return false;

		return true;
	}

	public static boolean validate(Record r, MetaInfo mi) {
		// TODO Check if: fields are in the header
		return true;
	}
}
