/*
 * Finds alleles whose counts differ between a group of case variomes and a group of control
 * variomes. Each group is reduced by computeAlleleCountsInGroup to one Variant per locus holding
 * per-allele counts. computeSignificantVariants then matches each case locus to a control locus,
 * tests every case allele with a 2x2 table, and keeps loci with at least one allele at or below
 * the cutoff, annotated with p-values and frequencies and sorted on "sigpv". makeOutputFile writes
 * that result as tab-separated rows, and the setters only affect runs made after them.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SignificanceOfVariants {
    private static final Logger logger = Logger.getLogger(SignificanceOfVariants.class);
    private static int PLOIDY = 2;

    private boolean excludeDbsnpHits = false;
    private boolean excludeSynonymousVariants = true;
    private double pvalueCutoff=0.05;
    private boolean treatPerfectAssociationAsZeroPvalue=true;
    private List<Variome> caseVariomes;
    private List<Variome> controlVariomes;
    private StatisticalTest statTest;
    
    /**
     * Sums allele copies over the variants at one locus, skipping null entries. A genotype with
     * one distinct allele counts as homozygous and adds PLOIDY, otherwise each listed allele adds
     * 1; for genotypes [A] and [A,G] the result is A=3, G=1.
     */
    private Map<String,Integer> computeAlleleCountsAtLocus(Variant[] variants ) {
        Map<String,Integer> alleleCounts= new HashMap<String,Integer>();
        for( Variant v : variants ) {
            if(v==null) {
                continue;
            }
            for(String allele: v.getGenoTypeAlleles()) {
                Integer old = alleleCounts.get(allele);
                if(old == null) old = 0;
                if(v.getGenoTypeAlleles().size() == 1) {
                    alleleCounts.put(allele, old + PLOIDY);
                }
                else {
                    alleleCounts.put(allele, old+1);
                }
            }

        }

        return alleleCounts;
    }
    
    /**
     * The first non-null variant at each locus is copied into a new Variant with only its id, ref
     * allele and the locus counts, and the break keeps it to one entry per locus; loci whose
     * entries are all null add nothing.
     */
    private List<Variant> computeAlleleCountsInGroup(List<Variome> group) throws Exception {
        
        List<Variant> variants = new ArrayList<Variant>();
        Iterator<Variant[]> setAreaIterator = Variome.getSetAreas(group, null, null);
        while (setAreaIterator.hasNext()) {
            Variant[] locusVariants = setAreaIterator.next();
            Map<String,Integer> alleleCounts = computeAlleleCountsAtLocus(locusVariants);
            for( Variant v : locusVariants ) {
                if( v==null ) {
                    continue;
                }
                Variant newv = new Variant();
                //TODO: does this make sense for ID? If we are looking across groups, then ID is meaningless
                newv.put("_id", v.getID());
                newv.put("r", v.getRefAllele());
                newv.put("all_cnts",alleleCounts);
                variants.add(newv);
                break;
            }           
        }    
        
        return variants;
    }

    /**
     * Linear scan returning the first variant with compareTo equal to 0, or null when the control
     * group has no such locus; called once per case locus, so cost grows with case loci times
     * control loci.
     */
    private Variant findVariantInGroup(List<Variant> group, Variant searchVariant ) {
        for( Variant v : group ) {
            if( v.compareTo(searchVariant) == 0){
                return v;
            }
        }
        
        return null;
    }
    
    /**
     * Shortcut for perfect association: if the case count reaches at least the number of case
     * samples and no control carries the allele, 0 is returned without running the test, e.g. 10
     * cases, count 10, control 0. setTreatPerfectAssociationAsZeroPvalue(false) turns this off.
     */
    private double computePValue(int[][] contingencyTable) throws Exception {
        //if it's a perfect association, p-value is 0
        if(treatPerfectAssociationAsZeroPvalue && contingencyTable[0][0] >= caseVariomes.size() && contingencyTable[0][1] == 0){
            return 0;
        }
        else {
            return statTest.runTest(contingencyTable);
        }
    }
    
    public SignificanceOfVariants(List<Variome> cases, List<Variome> controls){
        caseVariomes=cases;
        controlVariomes=controls;
        // The test is sized by the total allele copies in both groups, e.g. 50 cases and 50
        // controls give 200.
        int totalAlleleSize=caseVariomes.size()*PLOIDY+controlVariomes.size()*PLOIDY;
        statTest = new StatisticalTest(totalAlleleSize);
    }
    
    
    
    public SignificanceOfVariants(File cases, File controls) throws Exception {
        caseVariomes=StatUtil.makeVariomeGroup(cases.getAbsolutePath());
        controlVariomes=StatUtil.makeVariomeGroup(controls.getAbsolutePath());
        int totalAlleleSize=caseVariomes.size()*PLOIDY+controlVariomes.size()*PLOIDY;
        statTest = new StatisticalTest(totalAlleleSize);
    }
    
    public void setStatisticalTest(StatisticalTest.TestType t) {
        // Changes the test held in statTest, so it applies to every later
        // computeSignificantVariants call.
        statTest.setTest(t);
    }
    
    public boolean isTreatPerfectAssociationAsZeroPvalue(){
        return treatPerfectAssociationAsZeroPvalue;
    }
    public void setTreatPerfectAssociationAsZeroPvalue(boolean b){
        treatPerfectAssociationAsZeroPvalue=b;
    }
    
    public void setFilter(boolean excludeDbsnpHits, boolean excludeSynonymousVariants) {        
        this.excludeDbsnpHits=excludeDbsnpHits;
        this.excludeSynonymousVariants=excludeSynonymousVariants;
    }
    
    public void setPvalueCutoff(double cutoff) {
        this.pvalueCutoff=cutoff;
    }
    
    public List<Variant> computeSignificantVariants() throws Exception {
        //loop over cases for now (most cases also in control?)
        List<Variant> significantVariants = new ArrayList<Variant>();
        
        List<Variant> caseVariants = computeAlleleCountsInGroup(caseVariomes);
        logger.info("caseVariants size=" + caseVariants.size());
        List<Variant> controlVariants = computeAlleleCountsInGroup(controlVariomes);
        logger.info("controlVariants size=" + controlVariants.size());
        
        logger.info("Starting significance testing of case variants");
        for( Variant caseV: caseVariants ) {
            Variant controlV = findVariantInGroup(controlVariants, caseV);
            // The map stored under "all_cnts" by computeAlleleCountsInGroup, shared by all entries
            // of the group's loci.
            Map<String,Integer> caseAlleleCounts = (Map<String,Integer>)caseV.get("all_cnts");
            Map<String,Integer> controlAlleleCounts=null;
            if(controlV!=null) {
                controlAlleleCounts = (Map<String,Integer>)controlV.get("all_cnts");
            }
            Map<String, Double> allelePvalues = new HashMap<String, Double>();
            double minAllelePvalue = 1;
            // Only alleles seen in cases are tested; an allele present only in controls never gets
            // a p-value.
            for( String allele : caseAlleleCounts.keySet() ) {
                int[][] contingencyTable = new int[2][2];
                // Row 0 holds copies carrying the allele and row 1 the remaining copies; column 0
                // is cases, column 1 controls.
                contingencyTable[0][0] = caseAlleleCounts.get(allele);//caseCount
                //assuming CNV in sample is 2x and all cases have the same sample size
                contingencyTable[1][0]=caseVariomes.size()*PLOIDY - contingencyTable[0][0]; 
                
                // A missing control locus or an allele absent from controls both give a control
                // count of 0.
                if(controlAlleleCounts!=null && controlAlleleCounts.get(allele)!=null) {
                    contingencyTable[0][1] = controlAlleleCounts.get(allele);//conCount
                }
                else {
                    contingencyTable[0][1] =0;//conCount
                }
                // Example: 8 controls with a count of 1 leave 15 other copies.
                contingencyTable[1][1]=controlVariomes.size()*PLOIDY - contingencyTable[0][1];
                double pvalue = computePValue(contingencyTable);
                // The cutoff is inclusive; alleles above it are dropped and cannot lower
                // minAllelePvalue, which starts at 1.
                if(pvalue<=pvalueCutoff) {
                    allelePvalues.put(allele, pvalue);
                    if (pvalue< minAllelePvalue){
                        minAllelePvalue = pvalue;
                    }
                }
            }
            
            //only add variants that are significant
            if (!allelePvalues.isEmpty()){
                caseV.put("all_pval", allelePvalues);
                caseV.put("sigpv", minAllelePvalue);
                // Frequencies divide by group size times PLOIDY; control frequencies are only
                // added when the locus was found in controls.
                caseV.put("all_case_freq", computeAlleleFreq(caseAlleleCounts, caseVariomes.size()));
                if (controlAlleleCounts != null){
                    caseV.put("all_con_freq", computeAlleleFreq(controlAlleleCounts, controlVariomes.size()));
                }
                significantVariants.add(caseV);
            }
        }

        logger.info("Sorting significant variants by pvalue");
        // Orders by the smallest allele p-value of each locus.
        StatUtil.sortOnKey(significantVariants, "sigpv");
        return significantVariants;
    }

    /**
     * Writes one line per variant: locus, ref allele, case frequencies, control frequencies and
     * allele p-values, each map in its toString form and a missing map as an empty field.
     */
    public void makeOutputFile( List<Variant> sigVariants, File out) throws Exception {
        FileWriter writer = new FileWriter(out);
        BufferedWriter bw = new BufferedWriter(writer);

        for( Variant v : sigVariants ) {
            Map<String,Double> caseFreq = getCaseAlleleFreq(v);
            Map<String,Double> controlFreq = getControlAlleleFreq(v);
            Map<String,Double> pvalues = getAllelePValues(v);
            bw.write(v.getLocus() + "\t" + v.getRefAllele() + "\t" + (caseFreq == null ? "" : caseFreq.toString()) + "\t" +
                    (controlFreq == null ? "" : controlFreq.toString()) + "\t" + (pvalues == null ? "" : pvalues.toString()) +"\n");
        }//end row
        bw.close();
    }

    private Map<String,Double> computeAlleleFreq(Map<String,Integer> alleleCounts, int sampleSize) {
        Map<String,Double> freq = new HashMap<String,Double>();
        for( String allele : alleleCounts.keySet() ){
            // Example: a count of 3 in 10 samples gives 3 / 20 = 0.15.
            freq.put(allele, new Double ((double) alleleCounts.get(allele) / (sampleSize * PLOIDY)));
        }
        return freq;
    }

    public String getCountInCases(Variant v) {
        return v.getValueOf("case_crd");
    }

    public String getCountInControls(Variant v) {
        return v.getValueOf("con_crd");
    }

    public Map<String,Double> getCaseAlleleFreq(Variant v) {
        return (Map<String,Double>)v.get("all_case_freq");
    }
    
    public Map<String,Double> getControlAlleleFreq(Variant v) {
        return (Map<String,Double>)v.get("all_con_freq");
    }

    public Map<String,Double> getAllelePValues(Variant v) {
        return (Map<String,Double>)v.get("all_pval");
    }

    /**
     * "sigpv" holds the smallest allele p-value stored by computeSignificantVariants, returned
     * through getValueOf as a string.
     */
    public String getNominalPValue(Variant v) {
        return v.getValueOf("sigpv");
    }

    public String getCorrectedPValue(Variant v) {
        return v.getValueOf("corr_sigpv");
    }
}
