package com.taldetec.ngs.decisionsupport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * EnrichmentAnalysis runs an enrichment analysis of the annotation terms among a list of 
 * case samples compared to control samples. The annotation terms may be any of the 
 * following:
 * 1. Genes
 * 2. Gene ontology (GO) terms
 * 3. External annotations
 * 4. Relevant genes from the Variant knowledge-base
 * Prevalence of the attribute are computed in the case and the control samples and plugged, 
 * along with the sampling, into a 2x2 contingency table. A statistical test is run on the table and the 
 * p-value and the frequency of the term in the two populations is reported
 */
public class EnrichmentAnalysis {
	private static final Logger logger = Logger.getLogger(EnrichmentAnalysis.class);
	
	/**
	 * Types of attributes that can be enriched 
	 *
	 */
	public enum EnrichmentAttribute {
		GENE,
		GENESET,
		GENE_ONTOLOGY,
		VKB,
		GENEPANEL
	}
	
	/**
	 * Exclude variants reported in dbSNP
	 */
	private boolean excludeDbsnpHits = false;
	/**
	 * Do not use synonymous variants
	 */
	private boolean excludeSynonymousVariants = true;
	/**
	 * P-value cutoff for reporting terms
	 */
	private double  pvalueCutoff = 0.05;
	/**
	 * If a term is perfectly associated with affecteds, set the computation value to zero 
	 * instead of the actual p-value which can be a low value
	 */
	private boolean treatPerfectAssociationAsZeroPvalue = true;
	
	/**
	 * Constructs a filter to filter variants at the given attribute value
	 * @param attr
	 * @param attrValue
	 * @return
	 * @throws Exception
	 */
	private Filter makeFilter(EnrichmentAttribute attr, String attrValue) throws Exception {
		Filter filter = new Filter();
		// Each criterion is ANDed into this root by FilterBuilder.addToExpressionTree, and the
		// returned tree replaces root every time, so every call must be reassigned.
		Expression root = new LogicalExpression("root", true);
		if(attr == EnrichmentAttribute.GENE)
		{
			SimpleExpression se = new SimpleExpression("gene", false);
			se.setEnabled(true);
			se.key = "g";
			se.src = "genes";
			se.type = ValueType.DICTIONARY;
			List<String> value = new ArrayList<String>();
			value.add(attrValue);
			se.value = value;
			se.op = SimpleExpression.SimpleOperation.IN;
			root = FilterBuilder.addToExpressionTree(root, se, LogicalExpression.LogicalOperation.AND);
			//Set this as the gene model expression
			((LogicalExpression) root).setGeneModel(true);
			root.setName("genes");
			root.setEnabled(true);			
			if(excludeSynonymousVariants)
			{
				se = new SimpleExpression("coding", false);
				se.setEnabled(true);
				se.key = "pc.f";
				se.src = "genes";
				se.type = ValueType.DICTIONARY;
				List<String> value2 = new ArrayList<String>();
				// The allowed classes are every FunctionalClassification except synonymous, so the
				// IN test keeps only non-synonymous hits.
				for (FunctionalClassification func: FunctionalClassification.values()) {
					if(func != FunctionalClassification.synonymous)
						value2.add(func.toString()); 
				}
				se.value = value2;
				se.op = SimpleExpression.SimpleOperation.IN;
				root = FilterBuilder.addToExpressionTree(root, se, LogicalExpression.LogicalOperation.AND);
				
				root.setEnabled(true);
			}
		} else if(attr == EnrichmentAttribute.GENE_ONTOLOGY) {
			SimpleExpression se = new SimpleExpression("go", false);
			se.setEnabled(true);
			se.key = "goid";
			se.src = "go";
			se.type = ValueType.ONTOLOGY;
			List<String> value = new ArrayList<String>();
			value.add(attrValue);
			se.value = value;
			se.op = SimpleExpression.SimpleOperation.IN;
			root = FilterBuilder.addToExpressionTree(root, se, LogicalExpression.LogicalOperation.AND);
			root.setEnabled(true);
		} else {
			// GENESET, VKB and GENEPANEL all land here: attrValue is used as an annotation source
			// name, and a variant matches when that source has any entry for it.
			SimpleExpression se = new SimpleExpression("annot", false);
			se.setEnabled(true);
			se.key = null;
			se.src = attrValue;
			se.value = true;
			se.op = SimpleExpression.SimpleOperation.EXISTS;
			root = FilterBuilder.addToExpressionTree(root, se, LogicalExpression.LogicalOperation.AND);
			root.setEnabled(true);
		}
		
		// The dbSNP criterion applies to every attribute type and keeps only variants whose dbSNP
		// flag is OFF.
		if(excludeDbsnpHits)
		{
			SimpleExpression se = new SimpleExpression("dbsnp", false);
			se.setEnabled(true);
			se.src = "dbsnp";
			se.key = "i";
			se.value = ToggleState.OFF;
			se.op = SimpleExpression.SimpleOperation.EQ;
			se.type = ValueType.VARIANTDB;
			root = FilterBuilder.addToExpressionTree(root, se, LogicalExpression.LogicalOperation.AND);
			root.setEnabled(true);
		}
		filter.setExpression(root);
		return filter;
	}

	/**
	 * Returns the number of variants in the variome at the given value of attribute   
	 * @param v
	 * @param attr
	 * @param value
	 * @return
	 * @throws Exception 
	 */
	private int getVariantCount(Variome v, EnrichmentAttribute attr, String value) throws Exception {
		// A new filter is built for every variome and term pair.
		return (int) v.getVariantCount(makeFilter(attr, value));
	}
	
	/**
	 * Computes the 2x2 contingency table for this attribute value
	 * @param attr
	 * @param value
	 * @return
	 * @throws Exception 
	 */
	private int[][] computeContingencyTable(EnrichmentAttribute attr, String value) throws Exception {
		// Row 0 counts samples carrying the term and row 1 those without it; column 0 is cases and
		// column 1 is controls. For example, 7 carriers among 10 cases gives [0][0]=7 and
		// [1][0]=3.
		int[][] contingencyTable = new int[2][2];
		//Compute how many cases have any variants at the attribute value
		contingencyTable[0][0] = getCardinalityOfAttribute(caseVariomes, attr, value);
		contingencyTable[1][0] = caseVariomes.size() - contingencyTable[0][0];
		//Compute how many controls have any variants
		contingencyTable[0][1] = getCardinalityOfAttribute(controlVariomes, attr, value);
		contingencyTable[1][1] = controlVariomes.size() - contingencyTable[0][1];
		
		return contingencyTable;
	}
	
	/**
	 * Returns how many variomes have non-zero variant counts at the attribute 
	 * @param group
	 * @param annotName
	 * @param annotValue
	 * @return
	 * @throws Exception 
	 */
	private int getCardinalityOfAttribute(List<Variome> group, EnrichmentAttribute annotName, String annotValue) throws Exception
	{
		// A variome counts once, however many variants it has at the term.
		int n=0;
		for(Variome v : group)
		{
			int c = getVariantCount(v, annotName, annotValue);
			if(c > 0)
				n++;
		}
		return n;
	}
	
	/**
	 * Gets all the genes in the case variome
	 * @return
	 */
	private Set<String> getAllGenes() {
		// Genes are gathered over every gene model of each case variome only, so a gene seen only
		// in controls is never tested.
		Set<String> genes = new HashSet<String>();
		for(Variome v : caseVariomes)
		{
			List<Object> variomeGenes = new ArrayList<Object>();
			List<String> gmlist = v.getGeneModels();
			for(int i=0; i<gmlist.size(); i++)
			{
				variomeGenes.addAll(v.getDistinctValues(FilterKey.makeAnnotationKey(gmlist.get(i), "g")));
			}
			for(Object o : variomeGenes)
				genes.add((String) o);
		}
		return genes;
	}
	
	/**
	 * GO ids come from the case variomes only.
	 */
	private Set<String> getAllGeneOntologyTerms() {
		Set<String> terms = new HashSet<String>();
		for(Variome v : caseVariomes)
		{
			for(Object o : v.getDistinctValues(FilterKey.makeAnnotationKey("go", "goid")))
				terms.add((String) o);
		}
		return terms;
	}

	/**
	 * Computes the p-value for the given contigency table
	 * @param contingencyTable
	 * @return
	 * @throws Exception
	 */
	private double computePValue(int[][] contingencyTable) throws Exception {
		if(treatPerfectAssociationAsZeroPvalue)
		{
			// This is a perfect association: every case carries the term and no control does. With
			// 5 cases and 5 controls, [[5,0],[0,5]] returns 0.0 without running the test.
			if(contingencyTable[0][0] == caseVariomes.size() && contingencyTable[0][1] == 0)
				return 0.0;
		}
		return statTest.runTest(contingencyTable);
	}
	
	/**
	 * Type of statistical test used
	 */
	private StatisticalTest statTest;

	/**
	 * Enrichment analysis will be run between the cases and controls given
	 * @param cases list of variomes from positive cases
	 * @param controls list of variomes from control samples
	 */
	public EnrichmentAnalysis(List<Variome> cases, List<Variome> controls) {
		this.caseVariomes = cases;
		this.controlVariomes = controls;
		// The test is sized by the total number of samples in both groups.
		this.statTest = new StatisticalTest(caseVariomes.size() + controlVariomes.size());
	}
	
	/**
	 * Case and control samples will be loaded from the text files
	 * @param caseFile
	 * @param controlFile
	 */
	public EnrichmentAnalysis(File caseFile, File controlFile) throws Exception {
		caseVariomes = StatUtil.makeVariomeGroup(caseFile.getAbsolutePath());
		controlVariomes = StatUtil.makeVariomeGroup(controlFile.getAbsolutePath());
		statTest = new StatisticalTest(caseVariomes.size() + controlVariomes.size());
	}
	
	/**
	 * Both constructors set these lists; they are held as given.
	 */
	private List<Variome> caseVariomes, controlVariomes;
	
	/**
	 * Select the statistical test to run
	 * @param testType type of test to run
	 */
	public void setStatisticalTest(StatisticalTest.TestType testType)
	{
		statTest.setTest(testType);
	}
	
	/**
	 * Specify the variant filter to use when running the analysis
	 * @param excludeDbsnpHits if true will only include variants that have never been reported in dbSNP database
	 * @param excludeSynonymousVariants if true only non-synonymous variants will be used 
	 */
	public void setFilter(boolean excludeDbsnpHits, boolean excludeSynonymousVariants)
	{
		this.excludeDbsnpHits = excludeDbsnpHits;
		this.excludeSynonymousVariants = excludeSynonymousVariants;
	}
	
	/**
	 * Set the cutoff value of p-value 
	 * @param cutoff
	 */
	public void setPvalueCutoff(double cutoff)
	{
		this.pvalueCutoff = cutoff;
	}

	public boolean isTreatPerfectAssociationAsZeroPvalue() {
		return treatPerfectAssociationAsZeroPvalue;
	}

	public void setTreatPerfectAssociationAsZeroPvalue(
			boolean treatPerfectAssociationAsZeroPvalue) {
		this.treatPerfectAssociationAsZeroPvalue = treatPerfectAssociationAsZeroPvalue;
	}

	/**
	 * Computes the enriched terms, sorted by p-value
	 * @param attr type of attribute to enrich
	 * @param attributeValues set of values to treat attritbute type as. may be null, in which case 
	 * all of them are gathered from the case variomes
	 * @throws Exception
	 */
	public List<Map<String,Object>> computeEnrichment(EnrichmentAttribute attr, Set<String> attributeValues) throws Exception {
		//Terms that are enriched with p-values ascending
		List<Map<String,Object>> enrichedTerms = new ArrayList<Map<String,Object>>();
		//Without gene and ontology list
		if(attributeValues == null)
		{
			// Values are gathered automatically only for GENE and GENE_ONTOLOGY; any other type
			// with null values throws.
			if(attr == EnrichmentAttribute.GENE)
			{
				attributeValues = getAllGenes();
				logger.info("Gathered gene list. Total=" + attributeValues.size());
			}
			else if(attr == EnrichmentAttribute.GENE_ONTOLOGY)
			{
				attributeValues = getAllGeneOntologyTerms();
				logger.info("Gathered gene ontology terms. Total=" + attributeValues.size());
			} else
				throw new Exception("Attribute values cannot be null for type " + attr.toString());
		}
		logger.info("Starting enrichment of terms");
		for(String value : attributeValues)
		{
			int[][] contingencyTable = computeContingencyTable(attr, value);
			double pvalue = computePValue(contingencyTable);
			// The cutoff is inclusive, so a p-value equal to it is reported.
			if(pvalue <= pvalueCutoff)
			{
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("term", value);
				map.put("sigpv", pvalue);
				// Frequency is carriers over group size, so 7 of 10 cases gives 0.7. An empty
				// group gives NaN (0.0/0).
				double caseFreq = ((double) contingencyTable[0][0]) / caseVariomes.size();
				double controlFreq = ((double) contingencyTable[0][1]) / controlVariomes.size(); 
				map.put("term_case_freq", caseFreq); 
				map.put("term_con_freq", controlFreq);
				enrichedTerms.add(map);				
			}
		}
		logger.info("Sorting enriched terms by pvalue");
		// Terms are collected unordered, since the values come from a set, and are ordered only by
		// this sort on "sigpv".
		StatUtil.sortOnKey(enrichedTerms, "sigpv");
		return enrichedTerms;
	}
}
