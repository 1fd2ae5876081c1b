/*
 * Maps variant attribute keys to how their values are compared across samples. A static table,
 * filled once at class load, backs the single lookup method, and nothing adds to it afterwards.
 * Every entry in the table maps to PerSample. A listed key therefore yields PerSample, a null or
 * empty key yields AnySample, and any other key yields null.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.HashMap;
import java.util.Map;

public class VariantKeyApplicabilityInSampleComparison {
	/**
	 * No entry in the table maps to AllSamples, and AnySample appears only as the default for a
	 * null or empty key.
	 */
	public enum SampleComparisonType {
		AnySample,		// when any sample contains this value, show it
		AllSamples,		// when all samples contain this value, show it
		PerSample		// show per sample value (e.g. DP, AO, FAO)
	}
	
	
	/**
	 * This is a plain HashMap filled only in the static block. Lookups are exact and
	 * case-sensitive, so "AD" and "ad" are different keys.
	 */
	private static Map<String, SampleComparisonType> variantKeys;
	static {
		variantKeys = new HashMap<String, SampleComparisonType>();

		// attributes


		variantKeys.put("c", SampleComparisonType.PerSample);

		variantKeys.put("ep", SampleComparisonType.PerSample);
		variantKeys.put("id", SampleComparisonType.PerSample);
		variantKeys.put("p", SampleComparisonType.PerSample);


		// Allele observations
		variantKeys.put("AMQVF", SampleComparisonType.PerSample);
		variantKeys.put("AMQV", SampleComparisonType.PerSample);
		variantKeys.put("ABQV", SampleComparisonType.PerSample);

		variantKeys.put("ADF", SampleComparisonType.PerSample);
		variantKeys.put("AD", SampleComparisonType.PerSample);

		variantKeys.put("AFREQ", SampleComparisonType.PerSample);

		variantKeys.put("ASTF", SampleComparisonType.PerSample);
		variantKeys.put("AST", SampleComparisonType.PerSample);

		variantKeys.put("FAO", SampleComparisonType.PerSample);
		variantKeys.put("FSAF", SampleComparisonType.PerSample);
		variantKeys.put("AO", SampleComparisonType.PerSample);
		variantKeys.put("FSAR", SampleComparisonType.PerSample);


		// Single-letter keys match only themselves: "a" does not match "AD" or "AO", and "f" does
		// not match "freq".
		variantKeys.put("a", SampleComparisonType.PerSample);
		variantKeys.put("bskey", SampleComparisonType.PerSample);


		variantKeys.put("clsf", SampleComparisonType.PerSample);

		// CN and CONFIDENCE are the attribute keys the CNV gene report reads per variant, and both
		// are per sample here.
		variantKeys.put("CN", SampleComparisonType.PerSample);
		variantKeys.put("END", SampleComparisonType.PerSample);
		variantKeys.put("iscn", SampleComparisonType.PerSample);
		variantKeys.put("csa", SampleComparisonType.PerSample);
		variantKeys.put("CI", SampleComparisonType.PerSample);
		variantKeys.put("CONFIDENCE", SampleComparisonType.PerSample);

		variantKeys.put("DP", SampleComparisonType.PerSample);



		variantKeys.put("cy", SampleComparisonType.PerSample);
		variantKeys.put("dbsnp", SampleComparisonType.PerSample);
		variantKeys.put("opf", SampleComparisonType.PerSample);
		variantKeys.put("FDP", SampleComparisonType.PerSample);
		variantKeys.put("fl", SampleComparisonType.PerSample);
		variantKeys.put("freq", SampleComparisonType.PerSample);
		variantKeys.put("f", SampleComparisonType.PerSample);


		//-- fusions
		variantKeys.put("FN3BP", SampleComparisonType.PerSample);     		// 728,
		variantKeys.put("FN3GENE", SampleComparisonType.PerSample);   		// PML,
		variantKeys.put("FN5BP", SampleComparisonType.PerSample);     		// 417,
		variantKeys.put("FN5GENE", SampleComparisonType.PerSample);   		// RARA

		variantKeys.put("FUSION_ALT_1", SampleComparisonType.PerSample);	// REVERSE,
		variantKeys.put("FUSION_ALT_2", SampleComparisonType.PerSample);	// FORWARD


		variantKeys.put("ANNOTATION", SampleComparisonType.PerSample);

		variantKeys.put("FNEXON1", SampleComparisonType.PerSample);   		// 6,
		variantKeys.put("FNEXON2", SampleComparisonType.PerSample);   		// 3,
		variantKeys.put("EXON_NUM", SampleComparisonType.PerSample);  		// 0

		variantKeys.put("GENE_NAME", SampleComparisonType.PerSample);

		variantKeys.put("FUSION_GENE_PAIR", SampleComparisonType.PerSample);
				
		// This key is a literal brace pattern, stored and matched as written, so getApplicability
		// finds it only when passed exactly this string.
		variantKeys.put("{0}({1}) - {2}({3})", SampleComparisonType.PerSample);

		variantKeys.put("fusiondet", SampleComparisonType.PerSample);

		variantKeys.put("READ_COUNT", SampleComparisonType.PerSample);

		variantKeys.put("FUSION_REF_2", SampleComparisonType.PerSample);
		//--



		variantKeys.put("GTA", SampleComparisonType.PerSample);
		variantKeys.put("GT", SampleComparisonType.PerSample);
		variantKeys.put("GL", SampleComparisonType.PerSample);
		variantKeys.put("GQ", SampleComparisonType.PerSample);


		variantKeys.put("gfr", SampleComparisonType.PerSample);
		variantKeys.put("ha", SampleComparisonType.PerSample);
		variantKeys.put("hgvsdna", SampleComparisonType.PerSample);
		variantKeys.put("hgvsprot", SampleComparisonType.PerSample);
		variantKeys.put("HS", SampleComparisonType.PerSample);
		variantKeys.put("ifr", SampleComparisonType.PerSample);


		variantKeys.put("LEN", SampleComparisonType.PerSample);

		variantKeys.put("links", SampleComparisonType.PerSample);
		variantKeys.put("li", SampleComparisonType.PerSample);
		variantKeys.put("locus", SampleComparisonType.PerSample);

		variantKeys.put("MARKER3PPOS", SampleComparisonType.PerSample);

		variantKeys.put("M1", SampleComparisonType.PerSample);
		variantKeys.put("M2", SampleComparisonType.PerSample);


		// Normalized fields
		variantKeys.put("NAMQV", SampleComparisonType.PerSample);
		// Normalized keys are entries separate from their unprefixed counterparts, so NAD and AD
		// each need their own line to yield PerSample.
		variantKeys.put("NABQV", SampleComparisonType.PerSample);

		variantKeys.put("NADF", SampleComparisonType.PerSample);
		variantKeys.put("NAD", SampleComparisonType.PerSample);

		variantKeys.put("NAST", SampleComparisonType.PerSample);

		variantKeys.put("NFAO", SampleComparisonType.PerSample);
		variantKeys.put("NFSAF", SampleComparisonType.PerSample);
		variantKeys.put("NFSAR", SampleComparisonType.PerSample);

		variantKeys.put("NDP", SampleComparisonType.PerSample);
		variantKeys.put("NFDP", SampleComparisonType.PerSample);
		variantKeys.put("NGTA", SampleComparisonType.PerSample);
		variantKeys.put("NGT", SampleComparisonType.PerSample);
		variantKeys.put("NGL", SampleComparisonType.PerSample);
		variantKeys.put("NGQ", SampleComparisonType.PerSample);


		variantKeys.put("NFRO", SampleComparisonType.PerSample);

		variantKeys.put("NFSRF", SampleComparisonType.PerSample);
		variantKeys.put("NFSRR", SampleComparisonType.PerSample);

		variantKeys.put("NLEN", SampleComparisonType.PerSample);


		// Current variome
		variantKeys.put("o", SampleComparisonType.PerSample);
		variantKeys.put("OALT", SampleComparisonType.PerSample);
		variantKeys.put("OID", SampleComparisonType.PerSample);
		variantKeys.put("OMAPALT", SampleComparisonType.PerSample);
		variantKeys.put("OPOS", SampleComparisonType.PerSample);
		variantKeys.put("OREF", SampleComparisonType.PerSample);


		variantKeys.put("PL", SampleComparisonType.PerSample);

		variantKeys.put("PRECISION", SampleComparisonType.PerSample);


		variantKeys.put("u", SampleComparisonType.PerSample);


		// Reference observations
		variantKeys.put("FRO", SampleComparisonType.PerSample);
		variantKeys.put("FSRF", SampleComparisonType.PerSample);

		variantKeys.put("r", SampleComparisonType.PerSample);
		variantKeys.put("RO", SampleComparisonType.PerSample);

		variantKeys.put("FSRR", SampleComparisonType.PerSample);


		variantKeys.put("rel", SampleComparisonType.PerSample);



		variantKeys.put("SCOV", SampleComparisonType.PerSample);
		variantKeys.put("ssa", SampleComparisonType.PerSample);
		variantKeys.put("sas", SampleComparisonType.PerSample);
		variantKeys.put("somnc", SampleComparisonType.PerSample);
		variantKeys.put("st", SampleComparisonType.PerSample);

		variantKeys.put("SVTYPE", SampleComparisonType.PerSample);

		variantKeys.put("t", SampleComparisonType.PerSample);

		variantKeys.put("ucsc", SampleComparisonType.PerSample);

		variantKeys.put("cmt", SampleComparisonType.PerSample);

		// Each put replaces any earlier value for the same key, so a key's type is set by the last
		// line that lists it. Adding a key with a type other than PerSample is the only way a
		// lookup could yield AllSamples.
		variantKeys.put("varType", SampleComparisonType.PerSample);

		variantKeys.put("VFT", SampleComparisonType.PerSample);
		variantKeys.put("VI", SampleComparisonType.PerSample);



		variantKeys.put("z", SampleComparisonType.PerSample);


	}
	
	
	
	
	
	/**
	 * Lookup examples: "AD" gives PerSample, "" gives AnySample, and "XYZ" gives null. Callers
	 * that switch on or dereference the result must handle null.
	 */
	public static SampleComparisonType getApplicability(String key) {
		SampleComparisonType type =  SampleComparisonType.AnySample;
		
		// Only null and the empty string take the AnySample default; a blank key such as " " is
		// looked up and returns null.
		if (key != null && !key.isEmpty()) {
			type = variantKeys.get(key);
		}
		
		return type;
	}

}
