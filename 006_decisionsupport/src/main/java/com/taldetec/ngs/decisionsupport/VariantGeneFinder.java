/*
 * Finds the genes a variant touches and writes a per-gene variant report. The constructor fixes
 * the gene model and an optional gene panel once. The setters then adjust filtering. The two gene
 * queries intersect the variant span with the gene model, narrowed through the panel's amplicons
 * when a panel exists and panel filtering is on. The report instead groups variants by the gene
 * names each variant already carries, and reads neither the model nor the panel.
 */
package com.taldetec.ngs.decisionsupport;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class VariantGeneFinder{
    Variome _variome = null;
    GeneModel _geneModel = null;
    GenePanel _genePanel = null;
    
    /**
     * Null means writeReport keeps every variant; CNV also switches the report to its four-column
     * layout.
     */
    VariantType _typeFilter = null;
    /**
     * Defaults to true; false makes both gene queries ignore a loaded panel.
     */
    boolean _filterByGenePanel = true;
    
    private static Logger logger = Logger.getLogger(VariantGeneFinder.class);;
    
    public VariantGeneFinder(Variome variome,File regionsBedFile) throws Exception{
        
        _variome = variome;
        
        // Two separate passes make "refgene" win over "ensgene" wherever each sits in the source
        // list; with neither, the model stays null and every gene query returns empty.
        for (AnnotationSource s : variome.getAnnotationSources() ){
            if (s.getType() == AnnotationSourceType.GENEMODEL && s.getName().equals("refgene")){
                _geneModel = new GeneModel(s);
                break;
            }
        }
        if (_geneModel == null){
            for (AnnotationSource s : variome.getAnnotationSources() ){
                if (s.getType() == AnnotationSourceType.GENEMODEL && s.getName().equals("ensgene")){
                    _geneModel = new GeneModel(s);
                    break;
                }
            }
        }
        
        // Construction failures are swallowed, so a bad bed file leaves the panel null instead of
        // failing the constructor.
        if (regionsBedFile != null){
            try{
                _genePanel = new GenePanel(regionsBedFile);
            } catch (Exception exGP){
                //couldnt find detail. 
            }
        }
        if (_genePanel == null){
            try{
                //make sure detailed bed file exists
                File detangledRegionsBedFile = BedValidator.getUnmergedDetailBed(regionsBedFile);
                _genePanel = new GenePanel(detangledRegionsBedFile);
            } catch (Exception exGP){
                //couldnt find detail. 
            }            
        }
        
        // A null panel makes both gene queries fall back to the variant span alone.
        if (_genePanel == null){
            logger.warn("No genepanel found. Not filtering by genepanel");
        }
        else{
            logger.info("using genepanel " + _genePanel.getName());
        }

    }
    
    public void setTypeFilter(VariantType type){
        _typeFilter = type;
    }
    
    public void setFilterByGenePanel(boolean filterByGenePanel) throws Exception{
        _filterByGenePanel = filterByGenePanel;
    }
    
    public boolean geneModelHasGene(String geneName) throws Exception{
        if (_geneModel == null) return false;
        return _geneModel.hasGene(geneName);
    }
    
    public Gene geneModelGetGene(String geneName) throws Exception{
        if (_geneModel == null) return null;
        return _geneModel.getGene(geneName);
    }
    
    /**
     * With a panel, genes are collected per amplicon overlapping the variant, using the full
     * amplicon span. A gene can therefore touch the amplicon but not the variant, and a gene
     * spanning two amplicons is added once.
     */
    public List<Gene> getOverlapGenes(Variant v) throws Exception{
        List<Gene> genes = new ArrayList<Gene>();
        
        //return genes with overlap
        if (_genePanel != null && _filterByGenePanel && _geneModel != null){
            // Example: a variant at chr1:100-110 inside amplicon chr1:50-200 queries genes over
            // 50-200, while a variant that hits no amplicon returns an empty list even if a gene
            // covers it.
            for (GenomicAnnotation amplicon : _genePanel.findInRegion(v.getChromosome(),v.getPos(),v.getEndPos())){
                for (Gene g : _geneModel.getGenes(amplicon.getChromosome(), amplicon.getStartPos(), amplicon.getEndPos())){
                    // The duplicate check uses List.contains, so it depends on Gene equality and
                    // scans the list once per gene.
                    if (!genes.contains(g)) genes.add(g);
                }
            }
        }
        else if (_geneModel != null){
            // No duplicate check here; the list holds what the model returns for the variant span.
            for (Gene g : _geneModel.getGenes(v.getChromosome(),v.getPos(),v.getEndPos())){
                genes.add(g);
            }
        }
        
        return genes;
    }

    
    /**
     * With a panel, returns only genes lying wholly inside the variant span that also overlap at
     * least one amplicon. Without a panel, returns every gene lying wholly inside the variant span.
     */
    public List<Gene> getContainedGenes(Variant v) throws Exception{
        List<Gene> genes = new ArrayList<Gene>();
        
        if (_geneModel == null) return genes;
        
        //return genes entirely inside region
        if (_genePanel != null && _filterByGenePanel){
            String variantChr = v.getChromosome();
            int variantStartPos = v.getPos();
            int variantEndPos = v.getEndPos();
            
            for (Gene g : _geneModel.getGenes(variantChr, variantStartPos, variantEndPos)){
                int geneStartPos = g.getStartPos();
                int geneEndPos = g.getEndPos();
                
                // Bounds are inclusive: for a variant at 1000-5000, a gene at 1000-5000 is kept,
                // while one at 900-1500 is skipped for starting before 1000.
                if (geneStartPos < variantStartPos) continue;
                if (geneEndPos > variantEndPos) continue;
                
                // The amplicon test uses the gene's own span, so a contained gene with no amplicon
                // over it is dropped even when amplicons cover other parts of the variant.
                List<GenomicAnnotation> amplicons = _genePanel.findInRegion(variantChr, geneStartPos, geneEndPos);
                if (amplicons.size() != 0){
                    genes.add(g);
                }
            }
        }
        else{
            for (Gene g : _geneModel.getGenes(v.getChromosome(),v.getPos(),v.getEndPos())){
                if (g.getStartPos() >= v.getPos() && g.getEndPos() <= v.getEndPos()) genes.add(g);
            }
        }
        return genes;
    }
    
    public void writeReport(File f) throws Exception{
        //group variants by gene, keeping only variants of the filtered type
        Map<String,Set<Variant>> geneMap = new LinkedHashMap<String,Set<Variant>>();
        for (Variant v : _variome){
            
            if (_typeFilter != null && !v.getTypes().contains(_typeFilter)) continue;

            // Gene names come from the variant itself, so a variant carrying no genes never
            // appears in the report.
            for (String g : v.getGenes()){
                
                if (geneMap.get(g) == null){
                    geneMap.put(g, new LinkedHashSet<Variant>());
                }
                geneMap.get(g).add(v);
            }
        }
        // Creates or truncates the file; the finally block closes it even if writing a row fails.
        PrintWriter pw = new PrintWriter(f);
        try{
        
        if (_typeFilter == VariantType.CNV){
            pw.println("#Gene\tCNV-Region\tCopyNumber\tConfidence");
        }
        else{
            pw.println("#Gene\tVariant-Region");
        }
        
        for (String gene : geneMap.keySet()){
            
            StringBuffer regions = new StringBuffer("");
            StringBuffer copyNumbers = new StringBuffer("");
            StringBuffer confidences = new StringBuffer("");
            
            for (Variant v : geneMap.get(gene)){
                
                if (regions.length() != 0){
                    regions.append(",");
                }
                if (copyNumbers.length() != 0){
                    copyNumbers.append(",");
                }
                if (confidences.length() != 0){
                    confidences.append(",");
                }
                
                regions.append(v.getChromosome() + ":" + v.getPos() + "-" + v.getEndPos());
                // Outside CNV mode the last two buffers stay empty, so each row ends with two
                // empty tab-separated fields. In CNV mode, gene G with regions chr7:100-200 and
                // chr7:500-600 and CN 4 and 3 gives "G", then "chr7:100-200,chr7:500-600", then
                // "4,3", then the two confidences, tab-separated.
                if (_typeFilter == VariantType.CNV){
                    copyNumbers.append(v.getValueOf("CN"));
                    confidences.append(v.getValueOf("CONFIDENCE"));
                }
            }
            
            pw.println(gene + "\t" + regions.toString() + "\t" + copyNumbers.toString() + "\t" + confidences.toString() );
        }
        } finally {
            pw.close();
        }
    }

    /**
     * Always reports CNVs and writes to out.txt in the working directory. Exceptions are printed
     * and end the program with a non-zero exit status.
     */
    public static void main(String[] args) throws Exception{
        if(args.length < 2){
            System.out.println("Usage: variantGeneFinder variome regionsFile");
            System.exit(1);
        } 
        try{
            VariantGeneFinder vgf = new VariantGeneFinder(Variome.getVariome(args[0]),new File(args[1]));
            vgf.setTypeFilter(VariantType.CNV);
            vgf.setFilterByGenePanel(true);
            vgf.writeReport(new File("out.txt"));
            
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
            System.exit(1);
        }
    }
}
