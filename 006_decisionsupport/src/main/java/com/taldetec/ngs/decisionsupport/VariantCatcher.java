/*
 * Collects variants into a list supplied by the caller and mutated in place. The header and
 * meta-information methods do nothing or return null, so only add, setVariantInfoFormat and
 * rejectDuplicates have any effect.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.mongodb.BasicDBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class VariantCatcher implements VariantCollector
{
	private List<Variant> list;
	
	public VariantCatcher(List<Variant> list)
	{
		this.list=list;
	}
	
	public BasicDBObject getExistingHeader(Set<String> header){ return null;}

	public void add(Variant thisVariant) {
		list.add(thisVariant);
	}

	public void setVariantInfoFormat(String infoFormat, Variant v) {
		v.setInfoFormat(infoFormat);
	}

	public void add(List<Variant> variantList) {
		list.addAll(variantList);
	}

	public void save(BasicDBObject meta, String metaGTFKey) {
	}

	public BasicDBObject loadMetaInfo(MetaInfo metaInfo, String metaGTFKey) throws Exception {
		return null;
	}

	/**
	 * Appends currentVariant unless compareTo reports it equal to lastVariant. Once the list holds
	 * exactly maxListSize entries a new empty list is returned, so the caller must keep appending
	 * to the returned list, not the argument.
	 */
	public List<Variant> rejectDuplicates(Variant currentVariant, Variant lastVariant, List<Variant> variantList, final int maxListSize) 
	{
		if (currentVariant.compareTo(lastVariant) != 0) {
			variantList.add(currentVariant);
			lastVariant = currentVariant;
		} 
		if (variantList.size() == maxListSize) 
		{
			variantList=new ArrayList<Variant>();
		}
		return variantList;
	}
}
