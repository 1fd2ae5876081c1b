/*
 * Pairs each variant field with its string key, held in the name field. Some keys differ from the
 * constant names: OBSERVED_ALLELE, REF_ALLELE and DNA_POSITION use the normalized keys, and the
 * ORIGINAL_ constants use the orig keys.
 */
package com.taldetec.ngs.decisionsupport;

enum VariantFields
{
	ALLELE_COVERAGE("allele_coverage"), 
	CHROMOSOME("chr"),
	CODING("coding"), 
	CODON("codon"),
	CONFIDENCE("confidence"), 
	COVERAGE("coverage"), 
	EXON("exon"), 
	FUNCTION("function"), 
	FUSION_PRESENCE("fusion_presence"), 
	GDS_CATEGORY("gds_category"), 
	GENE("gene"), 
	GENOTYPE("genotype"), 
	GRANTHAM("grantham"), 
	ISCN("iscn"), 
	LENGTH("length"),
	LOCUS("locus"), 
	LOCATION("location"), 
	MAF("maf"), 
	NORMAL_ALLELE_COVERAGE("normal_allele_coverage"), 
	NORMAL_COVERAGE("normal_coverage"), 
	NORMAL_GENOTYPE("normal_genotype"), 
	OBSERVED_ALLELE("normalizedAlt"), 
	GT_TYPE("gt"),
	REF_ALLELE("normalizedRef"),
	DNA_POSITION("normalizedPos"),
	POLYPHEN("polyphen"),
	POSITION("pos"), 
	PRECISION("precision"), 
	PROTEIN("protein"), 
	PVALUE("pvalue"), 
	REFERENCE("ref"),
	SIFT("sift"), 
	TRANSCRIPT("transcript"), 
	TYPE("type"),
    ORIGINAL_ALT_ALLELE("origAlt"),
    ORIGINAL_REF_ALLELE("origRef"),
    ORIGINAL_DNA_POSITION("origPos"),;
	
	/**
	 * Separate from Enum.name(), which returns the constant name such as "CHROMOSOME" and not the
	 * key "chr".
	 */
	public final String name;
		
	private VariantFields(String name)
	{
		this.name= name;
	}
}
