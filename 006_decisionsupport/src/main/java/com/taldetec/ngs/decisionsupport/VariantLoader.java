/*
 * Passes variants and VCF header metadata through to a Variome when one is given. With a null
 * variome, most calls do nothing and return null or the input list unchanged. The meta record is
 * the shared state: its "vcfhead" text is read back as header lines, and it is rewritten and saved
 * by loadMetaInfo and save. Variants are batched through rejectDuplicates, which hands full
 * batches to the variome.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.MetaInfoEntry;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class VariantLoader implements VariantCollector {

	private Variome variome;

	public VariantLoader(Variome variome) {
		this.variome = variome;
	}

	/**
	 * Adds each newline-separated line of the stored "vcfhead" text to header (for example "a\nb"
	 * adds "a" and "b"). Returns the meta record itself, which may be null, or null without
	 * touching header when there is no variome.
	 */
	public BasicDBObject getExistingHeader(Set<String> header) {
		if (variome != null) {
			BasicDBObject meta = variome.getMetaRecord();
			if (meta != null && meta.get("vcfhead") != null) {
				String x = (String) meta.get("vcfhead");
				header.addAll(Arrays.asList(x.split("\n")));
			}
			return meta;
		} else
			return null;
	}

	public void add(Variant thisVariant) {
		if (variome != null) { 
			variome.add(thisVariant);
		}
	}
	
	/**
	 * With a variome, the format is registered there and the variant stores the returned index as
	 * text (index 3 becomes "3"). Without one, the raw format string is stored.
	 */
	public void setVariantInfoFormat(String infoFormat, Variant v) {
		if (variome != null) {
			Integer infoFormatIndex = variome.setVariantInfoFormat(infoFormat);
			v.setInfoFormat(infoFormatIndex.toString());			
		}
		else {
			v.setInfoFormat(infoFormat);
		}
	}

	public void add(List<Variant> variantList) {
		if (variome != null) {
			variome.add(variantList);
		}
	}

	/**
	 * Writes only when both the variome and the key are present, and meta must then be non-null.
	 */
	public void save(BasicDBObject meta, String metaGTFKey) {
		if (variome != null && metaGTFKey != null) {
			meta.put("gfr", metaGTFKey);		
			variome.getDBTable().save(meta);
		}
	}

	/**
	 * Overwrites "vcfhead" with the metaInfo text and sets "gfr" only when a key is given. Only
	 * the first annotation source's values go under "annotsrc". Throws when the variome has no
	 * meta record.
	 */
	public BasicDBObject loadMetaInfo(MetaInfo metaInfo, String metaGTFKey) throws Exception {
		if (variome != null) {
			BasicDBObject meta = variome.getMetaRecord();
			if (meta == null) {
				throw new Exception("No meta record found in variome");
			}
			meta.put("vcfhead", metaInfo.toString());
			if (metaGTFKey != null) 
				meta.put("gfr", metaGTFKey);
			List<MetaInfoEntry> annts = metaInfo.getAnnotationSources();
			if (annts != null && !annts.isEmpty()) {
				meta.put("annotsrc", annts.get(0).getValues());
			}
			variome.getDBTable().save(meta);
			return meta;
		}
		return null;
	}

	/**
	 * Appends currentVariant only when it compares unequal to lastVariant, so equal neighbours are
	 * dropped. Callers must keep the returned list, because it is a new empty list once a batch is
	 * flushed. With maxListSize 1000, the add that brings the size to 1000 flushes.
	 */
	public List<Variant> rejectDuplicates(Variant currentVariant,
			Variant lastVariant, List<Variant> variantList,
			int maxListSize) {
		if (variome != null) {
			if (currentVariant.compareTo(lastVariant) != 0) {
				variantList.add(currentVariant);
				lastVariant = currentVariant;
			}
			// flush a full batch to the variome and start a new one
			if (variantList.size() == maxListSize) {
				variome.add(variantList);
				variantList = new ArrayList<Variant>();			
			}
		}
		return variantList;
	}


}
