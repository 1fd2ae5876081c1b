/*
 * Receiver for variants as they are read in, with single and batch adds, info-format attachment,
 * header and meta-information handling, and duplicate rejection. NULL is a do-nothing
 * implementation whose header and meta-information methods return null.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.mongodb.BasicDBObject;

import java.util.List;
import java.util.Set;

public interface VariantCollector
{
	public static final VariantCollector NULL = new VariantCollector()
	{
		public BasicDBObject getExistingHeader(Set<String> header) {return null;}
		public void add(Variant thisVariant) {}
		public void setVariantInfoFormat(String infoFormat, Variant v) {}
		public void add(List<Variant> list) {}
		public void save(BasicDBObject meta, String metaGTFKey) {}
		public BasicDBObject loadMetaInfo(MetaInfo metaInfo, String metaGTFKey) { return null;}
		// Returns the given list untouched, without adding currentVariant.
		public List<Variant> rejectDuplicates(Variant currentVariant, Variant lastVariant, List<Variant> variantList, int maxListSize) {	return variantList; }
	};
	
	public BasicDBObject getExistingHeader(Set<String> header);
	public void add(Variant thisVariant);
	public void setVariantInfoFormat(String infoFormat, Variant v);
	public void add(List<Variant> list);
	public void save(BasicDBObject meta, String metaGTFKey);
	public BasicDBObject loadMetaInfo(MetaInfo metaInfo, String metaGTFKey) throws Exception;
	/**
	 * Implementations return the list the caller should keep using, and VariantCatcher returns a
	 * new list once maxListSize is reached.
	 */
	public List<Variant> rejectDuplicates(Variant currentVariant, Variant lastVariant, List<Variant> variantList, final int maxListSize);
}
