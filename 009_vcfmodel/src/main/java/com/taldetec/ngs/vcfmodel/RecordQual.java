/*
 * Models the VCF QUAL column as a double with a missing flag. Text that cannot be parsed as a
 * number is treated as missing rather than rejected.
 */
package com.taldetec.ngs.vcfmodel;

import com.taldetec.ngs.vcfmodel.util.VCFParseException;
import com.taldetec.ngs.vcfmodel.util.vmeResource;

/**
 * Basic model of VCF record quality field.
 * 
 */
public class RecordQual extends MissableField {
	private double QUAL;

	public RecordQual() {
		missing = true;
	}

	public RecordQual(String data) throws VCFParseException {
		super.parseMissing(data);
		if (!this.isMissing()) {
			try {
				// Any parse failure here marks the field missing instead of throwing.
				QUAL = Double.parseDouble(data);
			} catch (Exception e) {
				missing = true;
			}
		}
	}

	public RecordQual(double qual) {
		QUAL = qual;
		this.missing = false;
	}

	/**
	 * Throws when missing; getQualDefaultToZero returns 0 instead, so callers choose which
	 * behaviour they need.
	 */
	public double getQual() throws VCFParseException {
		if (!isMissing()) {
			return QUAL;
		} else {
			throw new VCFParseException(vmeResource.EXCEPTION_2012);
		}
	}

	public double getQualDefaultToZero() throws VCFParseException {
		if (!isMissing()) {
			return QUAL;
		} else {
			return 0;
		}
	}

	public void setQual(double qual) {
		QUAL = qual;
		this.missing = false;

	}

	@Override
	public String toString() {
		if (isMissing()) {
			// Missing quality is printed by the superclass.
			return super.toString();
		} else {
			return QUAL + "";
		}
	}
}
