/*
 * Maps the outputs of one analysis under a base directory into a two-level map: the outer key
 * names a kind of output (mapped BAMs, variants, IGV variants, copy-number data, long deletions)
 * and the inner map goes from sample role (self, tumor, normal, sample, control, proband, father,
 * mother, rna) to a path. The constructor probes fixed paths below the base directory and keeps
 * only those present on disk. Whether the somatic-variants folder or the sample merged.vcf exists
 * decides which role single-sample outputs are filed under. Unmapped BAM entries come from
 * analysisSamples.json and are added only by a later addUnmappedBamFiles call.
 */
package com.taldetec.ngs.apprunner;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AnalysisFiles {

    /**
     * Each path below starts with a slash and is joined to the base directory by plain string
     * concatenation, e.g. base /runs/a1 gives /runs/a1/outputs/TmapMergeActorTumor-00.
     */
    public static final String TUMOR_TMAP_MERGE_DIR        = "/outputs/TmapMergeActorTumor-00";
    public static final String CONTEXT_FILE                = "context.json";
	public static final String NORMAL_TMAP_MERGE_DIR       = "/outputs/TmapMergeActorNormal-00";
    public static final String SAMPLE_TMAP_MERGE_DIR       = "/outputs/TmapMergeActorSample-00";
    public static final String CONTROL_TMAP_MERGE_DIR      = "/outputs/TmapMergeActorControl-00";
    public static final String SELF_TMAP_MERGE_DIR         = "/outputs/TmapMergeActor-00";
    public static final String PROBAND_TMAP_MERGE_DIR      = "/outputs/TmapMergeActorProband-00";
    public static final String FATHER_TMAP_MERGE_DIR       = "/outputs/TmapMergeActorFather-00";
    public static final String MOTHER_TMAP_MERGE_DIR       = "/outputs/TmapMergeActorMother-00";
    public static final String SELF_CNV_DIR                = "/outputs/CnvActor-00";
    /**
     * The per-role IGV, annotated and merged VCF paths follow one pattern: the role is appended to
     * the annotator folder name, with no suffix for the single-sample case.
     */
    public static final String SELF_ANNOTATED_IGV_VARIANTS_FILE  = "/outputs/AnnotatorActor-00/igv.vcf";
    public static final String PROBAND_ANNOTATED_IGV_VARIANTS_FILE  = "/outputs/AnnotatorActorProband-00/igv.vcf";
    public static final String FATHER_ANNOTATED_IGV_VARIANTS_FILE  = "/outputs/AnnotatorActorFather-00/igv.vcf";
    public static final String MOTHER_ANNOTATED_IGV_VARIANTS_FILE  = "/outputs/AnnotatorActorMother-00/igv.vcf";
    public static final String SAMPLE_ANNOTATED_IGV_VARIANTS_FILE  = "/outputs/AnnotatorActorSample-00/igv.vcf";
    public static final String CONTROL_ANNOTATED_IGV_VARIANTS_FILE  = "/outputs/AnnotatorActorControl-00/igv.vcf";
    public static final String SELF_ANNOTATED_VARIANTS_FILE  = "/outputs/AnnotatorActor-00/annotated_variants.vcf";
    public static final String PROBAND_ANNOTATED_VARIANTS_FILE  = "/outputs/AnnotatorActorProband-00/annotated_variants.vcf";
    public static final String FATHER_ANNOTATED_VARIANTS_FILE  = "/outputs/AnnotatorActorFather-00/annotated_variants.vcf";
    public static final String MOTHER_ANNOTATED_VARIANTS_FILE  = "/outputs/AnnotatorActorMother-00/annotated_variants.vcf";
    public static final String SAMPLE_ANNOTATED_VARIANTS_FILE  = "/outputs/AnnotatorActorSample-00/annotated_variants.vcf";
    public static final String CONTROL_ANNOTATED_VARIANTS_FILE  = "/outputs/AnnotatorActorControl-00/annotated_variants.vcf";
    public static final String SELF_VARIANTS_FILE  = "/outputs/AnnotatorActor-00/merged.vcf";
    public static final String PROBAND_VARIANTS_FILE  = "/outputs/AnnotatorActorProband-00/merged.vcf";
    public static final String FATHER_VARIANTS_FILE  = "/outputs/AnnotatorActorFather-00/merged.vcf";
    public static final String MOTHER_VARIANTS_FILE  = "/outputs/AnnotatorActorMother-00/merged.vcf";
    /**
     * Besides naming a file, this path is probed by the constructor to detect a sample/control
     * analysis when no somatic-variants folder exists.
     */
    public static final String SAMPLE_VARIANTS_FILE  = "/outputs/AnnotatorActorSample-00/merged.vcf";
    public static final String CONTROL_VARIANTS_FILE  = "/outputs/AnnotatorActorControl-00/merged.vcf";
    
    /**
     * Keys of the outer map returned by getFiles; each names a kind of output.
     */
    public static final String MAPPED_BAM_KEY              = "mapped-bam";
    public static final String UNMAPPED_BAM_KEY            = "unmapped-bam";
	public static final String VARIANTS_KEY                = "variants";
    public static final String IGV_VARIANTS_KEY            = "igvVariants";
	public static final String CNV_VARIANTS_KEY            = "copy-number-variants";
    public static final String LONGDEL_VARIANTS_KEY            = "LongDeletion";
    public static final String LONGDEL_COVERAGE_KEY            = "LongDeletionCoverage";
    public static final String CNV_COVERAGE_KEY            = "copy-number-coverage";
    public static final String CNV_COVERAGE_DIFFERENCE_KEY = "copy-number-coverage-difference";
    public static final String CNV_SEGMENTS_KEY            = "copy-number-segments";
    /**
     * Role keys of the inner maps; single-sample outputs are filed under self, tumor or sample
     * depending on the analysis layout.
     */
    public static final String MOTHER_KEY                  = "mother";
    public static final String FATHER_KEY                  = "father";
    public static final String PROBAND_KEY                 = "proband";
    public static final String SELF_KEY                    = "self";
    public static final String CONTROL_KEY                 = "control";
    public static final String SAMPLE_KEY                  = "sample";
    public static final String TUMOR_KEY                   = "tumor";
    public static final String NORMAL_KEY                  = "normal";
    /**
     * SAMPLE_VCF_KEY has the same text as VARIANTS_KEY, so the two are interchangeable as map
     * keys.
     */
    public static final String SAMPLE_VCF_KEY              = "variants";
    public static final String SAMPLE_SEG_KEY              = "segments";
    public static final String CONTROL_COV_KEY             = "control-coverage";
    public static final String SAMPLE_COV_KEY              = "coverage";
    public static final String FUSIONS_BAM_FILE_KEY        = "rna";
    public static final String SELF_CNV_VCF_FILE           = "/outputs/CnvActor-00/CN_Segments.vcf";
    public static final String SELF_LONGDEL_VCF_FILE           = "/outputs/LongDeletionsActor-00/LongDeletions.merged.vcf";
    public static final String SELF_CNV_SEG_FILE           = "/outputs/CnvActor-00/CN_Segments.seg";
    public static final String CONTROL_CNV_COVERAGE_FILE   = "/outputs/CnvActor-00/controlCoverage.seg";
    public static final String SELF_CNV_TEST_COVERAGE_FILE = "/outputs/CnvActor-00/testCoverage.seg";
	public static final String SOMATIC_VARIANTS_DIR        = "/outputs/SomaticVariantActor-00";
	public static final String CNV_COVERAGE_DIFFERENCE_FILE= "/outputs/CnvActor-00/diffCoverage.seg";
	/**
	 * Unlike the others, this directory path ends in a slash; the constructor lists it to find the
	 * fusions BAM.
	 */
	public static final String FUSIONS_BAM_DIR             = "/outputs/RNACountsActor-00/";   
	public static final String FUSIONS_IGV_FILE            = "/outputs/RNACountsActor-00/IGV.bed";

    /**
     * Outer map from output kind to inner map. The inner maps built by the constructor hold
     * role-to-path strings, while the unmapped-bam entry holds whatever values
     * analysisSamples.json gives.
     */
    private final Map<String, Object> _files = new HashMap<String, Object>();
    private static Logger logger = Logger.getLogger(AnalysisFiles.class);

    public AnalysisFiles(String baseDir) {
    	
    	// If there is an RNACountsActor directory
    	File RNACountsActorDir = new File(baseDir + FUSIONS_BAM_DIR);
    	// Stays null when the RNA counts folder is missing or holds no matching file; putIfExists
    	// then skips the rna entry.
    	String FUSIONS_BAM_FILE = null;
    	if (RNACountsActorDir.exists())
    	{
    		// Find the file with a name that ends in fusions.bam
    		File[] files = RNACountsActorDir.listFiles(new FileFilter() 
    		{
    			@Override
    			public boolean accept(File file) 
    			{
    				if (file.getName().endsWith("fusions.bam"))
    				{
    					return true;
    				}
    				return false;
    			}
    		});
    		// Only the first match is kept; File.listFiles returns no guaranteed order, so when
    		// several files match, which one is taken depends on the file system.
    		if (files.length > 0 && files[0] != null)
    		{
    			// Retrieve the name from the first file found
    			FUSIONS_BAM_FILE = files[0].getAbsolutePath();
    		}
    		
    	}
    	
        // For mapped BAMs each role is mapped to its merge folder rather than to a single file,
        // except rna, which holds the absolute path of the fusions BAM.
        Map<String, String> m = new HashMap<String, String>();
        putIfExists(m, TUMOR_KEY,  baseDir + TUMOR_TMAP_MERGE_DIR);
		putIfExists(m, NORMAL_KEY, baseDir + NORMAL_TMAP_MERGE_DIR);
        putIfExists(m, SAMPLE_KEY,  baseDir + SAMPLE_TMAP_MERGE_DIR);
        putIfExists(m, CONTROL_KEY, baseDir + CONTROL_TMAP_MERGE_DIR);
        putIfExists(m, SELF_KEY, baseDir + SELF_TMAP_MERGE_DIR);
        putIfExists(m, PROBAND_KEY, baseDir + PROBAND_TMAP_MERGE_DIR);
        putIfExists(m, FATHER_KEY, baseDir + FATHER_TMAP_MERGE_DIR);
        putIfExists(m, MOTHER_KEY, baseDir + MOTHER_TMAP_MERGE_DIR);
        putIfExists(m, FUSIONS_BAM_FILE_KEY, FUSIONS_BAM_FILE);
        _files.put(MAPPED_BAM_KEY, m);
        m = new HashMap<String, String>();
        // A somatic-variants folder marks a tumor/normal analysis, so the single annotator output
        // is filed under tumor instead of self.
        if (new File(baseDir + SOMATIC_VARIANTS_DIR).exists()){
        	putIfExists(m, TUMOR_KEY, baseDir + SELF_ANNOTATED_VARIANTS_FILE);
        }
        else{
        	putIfExists(m, SELF_KEY, baseDir + SELF_ANNOTATED_VARIANTS_FILE);
        }
        // Family and sample/control annotator outputs are checked in every layout; each is added
        // only if its file exists.
        putIfExists(m, PROBAND_KEY, baseDir + PROBAND_ANNOTATED_VARIANTS_FILE);
        putIfExists(m, FATHER_KEY, baseDir + FATHER_ANNOTATED_VARIANTS_FILE);
        putIfExists(m, MOTHER_KEY, baseDir + MOTHER_ANNOTATED_VARIANTS_FILE);
        putIfExists(m, SAMPLE_KEY, baseDir + SAMPLE_ANNOTATED_VARIANTS_FILE);
        putIfExists(m, CONTROL_KEY, baseDir + CONTROL_ANNOTATED_VARIANTS_FILE);
        _files.put(VARIANTS_KEY, m);
        m = new HashMap<String, String>();
        if (new File(baseDir + SOMATIC_VARIANTS_DIR).exists()){
        	putIfExists(m, TUMOR_KEY, baseDir + SELF_ANNOTATED_IGV_VARIANTS_FILE);
        }
        else{
        	putIfExists(m, SELF_KEY, baseDir + SELF_ANNOTATED_IGV_VARIANTS_FILE);
        }
        putIfExists(m, PROBAND_KEY, baseDir + PROBAND_ANNOTATED_IGV_VARIANTS_FILE);
        putIfExists(m, FATHER_KEY, baseDir + FATHER_ANNOTATED_IGV_VARIANTS_FILE);
        putIfExists(m, MOTHER_KEY, baseDir + MOTHER_ANNOTATED_IGV_VARIANTS_FILE);
        putIfExists(m, SAMPLE_KEY, baseDir + SAMPLE_ANNOTATED_IGV_VARIANTS_FILE);
        putIfExists(m, CONTROL_KEY, baseDir + CONTROL_ANNOTATED_IGV_VARIANTS_FILE);
        _files.put(IGV_VARIANTS_KEY, m);
        m = new HashMap<String, String>();
    	// Three-way layout choice shared by the copy-number maps: the somatic folder is checked
    	// first, then the sample merged.vcf, otherwise self is used. E.g. with no somatic folder
    	// but /base/outputs/AnnotatorActorSample-00/merged.vcf present, CN_Segments.vcf is stored
    	// under sample.
    	if (new File(baseDir + SOMATIC_VARIANTS_DIR).exists()){
        	putIfExists(m, TUMOR_KEY, baseDir + SELF_CNV_VCF_FILE);
        }
        else if ((new File(baseDir + SAMPLE_VARIANTS_FILE)).exists()){
        	putIfExists(m, SAMPLE_KEY, baseDir + SELF_CNV_VCF_FILE);
        }
        else{
        	putIfExists(m, SELF_KEY, baseDir + SELF_CNV_VCF_FILE);
        }
        _files.put(CNV_VARIANTS_KEY, m);
        m = new HashMap<String, String>();
        // Long-deletion outputs are only ever filed under self.
        putIfExists(m, SELF_KEY, baseDir + SELF_LONGDEL_VCF_FILE);
        _files.put(LONGDEL_VARIANTS_KEY, m);
        m = new HashMap<String, String>();
        putIfExists(m, SELF_KEY, baseDir + "/outputs/LongDeletionsActor-00/testCoverage.seg");
        _files.put(LONGDEL_COVERAGE_KEY, m);
        m = new HashMap<String, String>();
        if (new File(baseDir + SOMATIC_VARIANTS_DIR).exists()){
        	putIfExists(m, TUMOR_KEY, baseDir + SELF_CNV_SEG_FILE);
        }
        else if ((new File(baseDir + SAMPLE_VARIANTS_FILE)).exists()){
        	putIfExists(m, SAMPLE_KEY, baseDir + SELF_CNV_SEG_FILE);
        }
        else{
        	putIfExists(m, SELF_KEY, baseDir + SELF_CNV_SEG_FILE);
        }
        _files.put(CNV_SEGMENTS_KEY, m);
        m = new HashMap<String, String>();        
        // Paired layouts get two coverage entries, with test coverage under tumor or sample and
        // the control coverage under normal or control; the single-sample layout gets only the
        // test coverage.
        if (new File(baseDir + SOMATIC_VARIANTS_DIR).exists()) {
        	putIfExists(m, TUMOR_KEY, baseDir + SELF_CNV_TEST_COVERAGE_FILE);
        	putIfExists(m, NORMAL_KEY, baseDir + CONTROL_CNV_COVERAGE_FILE);
        }
        else if ((new File(baseDir + SAMPLE_VARIANTS_FILE)).exists()){
        	putIfExists(m, SAMPLE_KEY, baseDir + SELF_CNV_TEST_COVERAGE_FILE);
        	putIfExists(m, CONTROL_KEY, baseDir + CONTROL_CNV_COVERAGE_FILE);
        }
        else{
        	putIfExists(m, SELF_KEY, baseDir + SELF_CNV_TEST_COVERAGE_FILE);
        }
        _files.put(CNV_COVERAGE_KEY, m);
        m = new HashMap<String, String>();
        if (new File(baseDir + SOMATIC_VARIANTS_DIR).exists()){
        	putIfExists(m, TUMOR_KEY, baseDir + CNV_COVERAGE_DIFFERENCE_FILE);
        }
        else if ((new File(baseDir + SAMPLE_VARIANTS_FILE)).exists()){
        	putIfExists(m, SAMPLE_KEY, baseDir + CNV_COVERAGE_DIFFERENCE_FILE);
        }
        else{
        	putIfExists(m, SELF_KEY, baseDir + CNV_COVERAGE_DIFFERENCE_FILE);
        }
        _files.put(CNV_COVERAGE_DIFFERENCE_KEY, m);
    }

    /**
     * Adds the entry only when the path is non-null, not blank and exists on disk, so a missing
     * output leaves no key rather than a null value; an existing key is overwritten.
     */
    private void putIfExists(Map<String, String> map, String key, String file) {
        if (null != file && !file.trim().isEmpty()) {
            if (new File(file).exists()) {
                map.put(key, file);
            }
        }
    }

    /**
     * Returns the internal map itself, so changes made by callers are seen by this object.
     */
    public Map<String, Object> getFiles() {
        return _files;
    }

    /**
     * Unchecked cast of the stored inner map. Returns null for a type the constructor never
     * filled; for unmapped-bam the values are whatever JSON objects were read, despite the String
     * type.
     */
    public Map<String, String> getFilesOfType(String type) {
        return (Map<String, String>) _files.get(type);
    }

    /**
     * Builds role-to-input-file entries from analysisSamples.json in baseDir. Returns null when no
     * mapped BAM was found, and an empty map when the JSON file is absent or its inputFiles and
     * relations lists are missing or differ in length. Relations none and proband, in any letter
     * case, become self, and a repeated relation keeps the last file. E.g. relations [Proband,
     * Father] with inputFiles [a, b] give {self: a, father: b}.
     */
    public Map<String, Object> getUnmappedBamFiles(String baseDir) {

        // No unmapped bam support if none of the mapped bams was produced
        Map<String, String> mapped = getFilesOfType(MAPPED_BAM_KEY);
        if (mapped == null || mapped.isEmpty())
            return null;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            File asjson = new File(baseDir + File.separator + "analysisSamples.json");
            if (asjson.exists()) {
                Map<String, Object> asdata = JSONUtil.readMapFromFile(asjson);
                List<Object> files = (List<Object>) asdata.get("inputFiles");
                List<String> relations = (List<String>) asdata.get("relations");
                if (files != null && relations != null && files.size() == relations.size()) {
                    for (int i = 0; i < relations.size(); i++) {
                        String rel = relations.get(i);
                        if (rel.equalsIgnoreCase("none") || rel.equalsIgnoreCase("proband"))
                            rel = SELF_KEY;
                        map.put(rel, files.get(i));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading or walking the lists is logged, and the entries added
            // before it are still returned.
            logger.error("Cannot read analysisSamples.json");
            logger.error(e);
        }
        return map;
    }

    /**
     * Stores the unmapped BAM map under unmapped-bam only when it is non-empty, so getFilesOfType
     * for that key stays null otherwise; it relies on the mapped-bam map the constructor built.
     */
    public void addUnmappedBamFiles(String baseDir) {
        Map<String, Object> map = getUnmappedBamFiles(baseDir);
        if (map == null || map.isEmpty())
            return;
        _files.put(UNMAPPED_BAM_KEY, map);
    }
}
