package com.taldetec.ngs.vcfutils;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.Record;

import org.apache.log4j.Logger;

/**
 * Abstract class for header and record factories that parse VCF files into in-memory model objects for manipulation
 */
public abstract class RecordFactory {
	static Logger logger = Logger.getLogger(RecordFactory.class);

	public HeaderFactory hf;

	abstract protected Record createRecord(Object value) throws Exception;

	abstract protected MetaInfo createHeader(Object value) throws Exception;

	abstract protected MetaInfo createHeader(Object value, boolean isImport) throws Exception;

	/**
	 * getMi and setMi delegate to hf, so hf must be set before either is called.
	 */
	public MetaInfo getMi() {
		return hf.getMi();
	}

	public void setMi(MetaInfo mi) {
		hf.setMi(mi);
	}

	public HeaderFactory getHf() {
		return hf;
	}

	public void setHf(HeaderFactory hf) {
		this.hf = hf;
	}

	/**
	 * Calls createRecord and validate for the generated object
	 */
	public Record generateRecord(Object value) throws Exception {
		// Every generated record goes through RecordValidator.validate. A failing record raises an
		// exception carrying its text instead of being returned.
		Record r = createRecord(value);
		boolean validated = RecordValidator.validate(r);

		if (validated) {
			return r;
		} else
			throw new Exception("Invalid Record found in VCF : " + r.toString());
	}

	/**
	 * Calls createHeader for the given value
	 */
	public MetaInfo generateMetaInfo(Object value) throws Exception {
		// Headers are not validated here, only records.
		MetaInfo mi = this.createHeader(value);
		return mi;
	}

	public MetaInfo generateMetaInfo(Object value, boolean isImport) throws Exception {
		MetaInfo mi = this.createHeader(value, isImport);
		return mi;

	}

}
