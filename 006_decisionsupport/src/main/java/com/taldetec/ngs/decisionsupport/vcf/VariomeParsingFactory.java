/*
 * Adapts the RecordFactory hooks to variome data: createRecord casts its argument to Variant and
 * createHeader to Variome, then each delegates to one of the two abstract parse methods a subclass
 * supplies; an argument of another type fails with ClassCastException.
 */
package com.taldetec.ngs.decisionsupport.vcf;

import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfutils.RecordFactory;

public abstract class VariomeParsingFactory extends RecordFactory {

	protected abstract Record parseVariant(Variant v) throws Exception;
	protected abstract MetaInfo parseMetaFromVariome(Variome variome) throws Exception;
	
	protected Record createRecord(Object obj) throws Exception {
		Record r = parseVariant((Variant)obj);
		return r;
	}

	protected MetaInfo createHeader(Object obj) throws Exception {
		MetaInfo mi = parseMetaFromVariome((Variome) obj);
		return mi;
	}
	
	/**
	 * The isImport flag is ignored; both overloads build the same header.
	 */
	protected MetaInfo createHeader(Object obj, boolean isImport) throws Exception {
		MetaInfo mi = parseMetaFromVariome((Variome) obj);
		return mi;
	}
}
