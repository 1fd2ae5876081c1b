/*
 * Turns a Variant into a VCF Record and a Variome into VCF header MetaInfo, as the concrete parser
 * behind VariomeParsingFactory. parseVariant fills the fixed columns, then builds INFO through
 * getInfo and one or two genotype columns from the FORMAT keys. Each field is read from the
 * variant's non-filterable value map first, falling back to getValueOf. parseMetaFromVariome
 * starts from the variome's original header and adds sample, disease, annotation-source,
 * cellularity and Oncomine entries.
 */
package com.taldetec.ngs.decisionsupport.vcf;

import com.taldetec.ngs.decisionsupport.GenderType;
import com.taldetec.ngs.decisionsupport.Variant;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.MetaInfoEntry;
import com.taldetec.ngs.vcfmodel.MetaInfoEntryType;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.RecordAltAlleles;
import com.taldetec.ngs.vcfmodel.RecordFilter;
import com.taldetec.ngs.vcfmodel.RecordGenotype;
import com.taldetec.ngs.vcfmodel.RecordGenotypeFormat;
import com.taldetec.ngs.vcfmodel.RecordID;
import com.taldetec.ngs.vcfmodel.RecordInfo;
import com.taldetec.ngs.vcfmodel.RecordQual;
import com.taldetec.ngs.vcfmodel.util.Utils;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;
import com.taldetec.ngs.vcfutils.HeaderFactory;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericVariomeParsingFactory extends VariomeParsingFactory {

	/**
	 * When true, a variant with no explicit VCF filter whose filter flag is set gets PASS in
	 * FILTER; the no-argument constructor leaves it false.
	 */
	boolean setFilterField = false;
	
	public GenericVariomeParsingFactory() {
		this.hf = new HeaderFactory();
	}
	
	public GenericVariomeParsingFactory(boolean setFilterField) {
		this();
		this.setFilterField = setFilterField;
	}
	
	/**
	 * Builds INFO by taking the keys from the variant's info format and pairing each with one
	 * value, so keys and values keep the same length and order.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public RecordInfo getInfo(Variant v) throws Exception {
		
		Map nameValueMap = new HashMap();
		
		Integer nfilterIndex = v.getNonFilterableInfoFieldsIndex();
		
		// The non-filterable map is consulted only when the variant reports an index for those
		// fields; otherwise the empty map sends every key to getValueOf.
		if (nfilterIndex != null) {
			nameValueMap = v.getNonFilterableInfoFieldValueMap();
		}
		
		RecordInfo ri = new RecordInfo();
		
		String infoFormat = v.getInfoFormat();
			
		String[] keys = ri.getInfoKeysFromFormat(infoFormat);
		String[] values = new String[keys.length];
			
		String key = null;
		String value = null;
			
		for (int i = 0; i < keys.length; i++) {
			
			key = keys[i];
				
			if (nameValueMap.get(key) != null) {
				value = nameValueMap.get(key).toString();
			} else {
				value = v.getValueOf(key);
				// A missing INFO value becomes an empty string, whereas missing genotype fields
				// become a dot.
				if (value == null) {
					value = "";
				}
			}
			values[i] = value;
		}
			
		ri.setKeys(keys);
		ri.setValues(values);
		
		// Missing is cleared only when at least one key exists; an empty format leaves the flag as
		// RecordInfo set it.
		if (ri.getKeys().length > 0) {
			ri.setMissing(false);
		}
		
		return ri;
						
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected Record parseVariant(Variant v) throws Exception {
		
		Record r = new Record();
		
		try {

			r.setCHROM(v.getChromosome());
			r.setPOS(v.getPos());
			
			if(v.getVcfID() != null) {
				r.setID(new RecordID(v.getVcfID()));
			} else {
				r.setID(new RecordID());
			}
			
			if (v.getRefAllele() != null) {
				r.setREF(v.getRefAllele());
			}
			
			if (v.getObservedAlleles() != null && !v.getObservedAlleles().isEmpty()) {
				r.setALT(new RecordAltAlleles(Utils.commaSeperated(v.getObservedAlleles())));
			}
			
			// -1.0 marks an absent p-value and gives an empty QUAL; any other value is converted
			// to a Phred quality by Variant.
			if (v.getPvalue() != -1.0) {
				r.setQUAL(new RecordQual(Variant.getPhredQualFromPvalue(v.getPvalue())));
			} else {
				r.setQUAL(new RecordQual());
			}
			
			// An explicit VCF filter wins; PASS is written only when setFilterField is on and the
			// variant's filter flag is true; otherwise FILTER is empty.
			if (v.getVcfFilter() != null) {
				r.setFILTER(new RecordFilter(v.getVcfFilter()));
			} else if (setFilterField && v.getFilterFlag()) {
				r.setFILTER(new RecordFilter(dseResource.PASS));
			} else {
				r.setFILTER(new RecordFilter());
			}
			
			RecordInfo ri = this.getInfo(v);
			
			r.setINFO(ri);
			
			RecordGenotypeFormat format = new RecordGenotypeFormat(v.getGenoTypeFormat());
			r.setFORMAT(format);
			
			Map nameValueMap = new HashMap();
			
			Integer nfilterIndex = v.getNonFilterableInfoFieldsIndex();
			
			if (nfilterIndex != null) {
				nameValueMap = v.getNonFilterableInfoFieldValueMap();
			}
			
			String [] gfields = format.getKeys();
			
			String genotype = "";
			String value = "";
			
			// Joins one value per FORMAT key with colons, preferring the non-filterable map; for
			// keys GT and DP with GT '0/1' and no DP value the loop yields '0/1:.:' and the trim
			// below leaves '0/1:.'.
			for(int i = 0; i < gfields.length; i++) {
				
				value = "";
				String key = gfields[i];
				
				if (nameValueMap.get(key) != null) {
					value = nameValueMap.get(key).toString();
				} else {
					value = v.getValueOf(gfields[i]);
					if (value == null) {
						value = ".";
					}
				}
				genotype += value + ":";
			}
			
			if (genotype.length() > 0) {
				genotype = genotype.substring(0, genotype.length()-1);
			}
			
			// second genotype column: values stored under the format keys prefixed with "N"
			String genotype2 = "";
			boolean normal_exists = false;
			
			// Unlike the first column, these lookups skip the non-filterable map and use
			// getValueOf alone.
			for(int i = 0; i < gfields.length; i++) {
				
				value = v.getValueOf("N"+ gfields[i]);
				
				if (value == null) {
					value = ".";
				} else {
					normal_exists = true;
				}
				
				genotype2 += value + ":";
			}
			
			if (genotype2.length() > 0) {
				genotype2 = genotype2.substring(0, genotype2.length()-1);
			}
			
			RecordGenotype[] rgs;

			// A second sample column is emitted only if at least one N-prefixed value was found;
			// otherwise the record carries just the first genotype.
			if (!normal_exists) {
				rgs = new RecordGenotype[1];
				rgs[0] = new RecordGenotype(genotype);
				r.setGENOTYPES(rgs);	
			} else {
				rgs = new RecordGenotype[2];
				rgs[0] = new RecordGenotype(genotype);
				rgs[1] = new RecordGenotype(genotype2);
				r.setGENOTYPES(rgs);
			}
			
		} catch (Exception e) {
			
			// Any failure while filling the record is printed and rethrown as VCFParseException,
			// whose message holds the variant's text and the underlying exception's description.
			e.printStackTrace();
			throw new VCFParseException(MessageFormat.format(dseResource.EXCEPTION_2008, v.toString()+"\n"+e.toString()));
		}
			
		return r;
	}

	@Override
	protected MetaInfo parseMetaFromVariome(Variome variome) throws Exception {

		// The header starts from the variome's original VCF header, parsed with the HeaderFactory
		// created in the constructor.
		MetaInfo mi = this.getHf().parseMetaInfo(variome.getOriginalVcfHeader(), false);
		MetaInfoEntry mie = null;
		
		GenderType gt = variome.getGender();
		// Each optional entry below is set only when the variome has a value; gender needs only
		// non-null, the string fields must also be non-empty.
		if(gt!=null){
			mie = new MetaInfoEntry();
			mie.setType(MetaInfoEntryType.SAMPLE_GENDER);
			mie.setValues(new String[] {gt.toString()});
			ArrayList<MetaInfoEntry> gtlist = new ArrayList<MetaInfoEntry>();
			gtlist.add(mie);
			mi.setSampleGender(gtlist);
		}
		
		String diseaseType =  variome.getDiseaseType();
		if(diseaseType !=null && !diseaseType.isEmpty()){
			mie = new MetaInfoEntry();
			mie.setType(MetaInfoEntryType.DISEASE_TYPE);
			mie.setValues(new String[] {diseaseType});
			ArrayList<MetaInfoEntry> dtlist = new ArrayList<MetaInfoEntry>();
			dtlist.add(mie);
			mi.setDiseaseType(dtlist);
		}    
		
		List<String> aslist = variome.getAllAnnotationSources();
        String prefTrans = variome.getPreferredTranscripts();
        // Preferred transcripts join the annotation source list so they appear in the
        // ANNOTATION_SOURCES entry; when the list is null they are dropped.
        if(aslist != null && prefTrans != null && !prefTrans.isEmpty()){
        	aslist.add(prefTrans);
        }
        
        if(aslist != null && !aslist.isEmpty()){
        	String[] array = aslist.toArray(new String[0]);
        	mie = new MetaInfoEntry(MetaInfoEntryType.ANNOTATION_SOURCES, array);
        	ArrayList<MetaInfoEntry> asmlist = new ArrayList<MetaInfoEntry>();
        	asmlist.add(mie);
			mi.setAnnotationSources(asmlist);
        }
        
        String percent = variome.getCellularityPercent();
		if(percent !=null && !percent.isEmpty()){
			mie = new MetaInfoEntry();
			mie.setType(MetaInfoEntryType.CELLULARITY_PERCENT);
			mie.setValues(new String[] {percent});
			ArrayList<MetaInfoEntry> dtlist = new ArrayList<MetaInfoEntry>();
			dtlist.add(mie);
			mi.setCellularityPercent(dtlist);
		}
		
        //oncomine version
        String ovatVersion = variome.getOncomineVersion();
		if(ovatVersion!=null && !ovatVersion.isEmpty()){
			mi.setOncomineVersion(ovatVersion);
		}

		// A FUNC INFO definition is added to every header: ID FUNC, Number '.', type String and a
		// quoted description.
		String[] func_block_values = {"FUNC",".","String","\"Functional Annotations\""};
		    
		mi.addFuncBlock(func_block_values);
				
		return mi;
	}
	
	/**
	 * Appends omim, cosmic and dbsnp INFO fields from the variant's annotation keys with all
	 * spaces removed, so 'rs 12' becomes 'rs12'; each is added only when non-empty, key and value
	 * together so they stay aligned.
	 */
	protected void addAnnotations(Variant v, RecordInfo ri) throws Exception {
		String omim_key = "a.omim.mim";
		String omim_display = "omim";
		String omim_value = v.getValueOfAnnotationKey(omim_key).replaceAll(" ", "");

		String cosmic_key = "a.cosmic.mid";
		String cosmic_display = "cosmic";
		String cosmic_value = v.getValueOfAnnotationKey(cosmic_key).replaceAll(" ", "");
		
		String dbsnp_key = "a.dbsnp.i";
		String dbsnp_display = "dbsnp";
		String dbsnp_value = v.getValueOfAnnotationKey(dbsnp_key).replaceAll(" ", "");
		   
		if ( omim_value != null && !omim_value.equals("")) {
			ri.addKey(omim_display);
			ri.addValue(omim_value);
		}
		
		if ( cosmic_key != null && !cosmic_value.equals("")) {
			ri.addKey(cosmic_display);
			ri.addValue(cosmic_value);
		}
		
		if ( dbsnp_key != null && !dbsnp_value.equals("")) {
			ri.addKey(dbsnp_display);
			ri.addValue(dbsnp_value);
		}
	}

}
