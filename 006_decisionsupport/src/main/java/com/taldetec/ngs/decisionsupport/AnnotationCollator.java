package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * ! This is a Collator class for collating annotations by Allele, Transcript,
 * Gene, source etc
 * 
 * !The clients of Annotation Collator can get the annotations collated by
 * either one of the above categories
 * 
 */
public class AnnotationCollator {
    /**
     * Every collate method reads from this variant's annotation map and builds new AnnotationMaps.
     * Matched feature objects are added by reference, and some methods rewrite their "o" field in
     * place.
     */
    private Variant variant;
    private Logger logger = Logger.getLogger(AnnotationCollator.class);

    public AnnotationCollator(Variant v) {
        this.variant = v;
    }

    /**
     * ! gets the functional annotations of a gene model for an allele.
     * 
     * @param geneModel
     *            a source gene model with which to collate the alleles
     * @param allele
     *            an observed allele to which an information map is sought
     * @return List of DBObjects representing the annotation.
     */
    private List<DBObject> getFunctionalAnnotationsForAllele(String geneModel, String allele) {
        // Returns one flattened feature per peptide change whose observed allele equals allele. An
        // absent gene model, or one with no transcripts, gives an empty list. allele must not be
        // null.
        List<DBObject> features = new ArrayList<DBObject>();
        GenomicAnnotation gia = variant.getTypedAnnotation(geneModel, GenomicAnnotation.class);
        if (gia != null && gia.getTranscripts() != null) {
            for (TranscriptAnnotation t : gia.getTranscripts()) {
                List<PeptideChange> lpc = t.getPeptideChanges();
                if (lpc != null) {
                    for (PeptideChange pc : lpc) {
                        if (allele.equals(pc.getObsAllele())) {
                            DBObject feature = new BasicDBObject();
                            // The peptide change map goes in first, so the transcript keys t, g,
                            // lc and e overwrite any same-named keys it carries.
                            feature.putAll(pc.toMap());
                            feature.put("t", t.getTranscriptId());
                            feature.put("g", t.getGeneId());
                            feature.put("lc", t.getLocusClassification());
                            feature.put("e", t.getExon());
                            features.add(feature);
                        }
                    }
                }
            }
        }
        return features;
    }

    /**
     * ! gets the transcript annotations of a gene model that have no peptide
     * changes.
     * 
     * @param geneModel
     *            a source gene model
     * @return List of DBObjects representing the annotation.
     */
    private List<DBObject> getFunctionalAnnotationsForLocus(String geneModel) {
        // A transcript with a null or empty peptide change list is returned as the transcript
        // object itself, not a copy.
        List<DBObject> features = new ArrayList<DBObject>();
        GenomicAnnotation gia = variant.getTypedAnnotation(geneModel, GenomicAnnotation.class);
        if (gia != null && gia.getTranscripts() != null) {
            for (TranscriptAnnotation t : gia.getTranscripts()) {
                List<PeptideChange> lpc = t.getPeptideChanges();
                if (lpc == null || lpc.isEmpty()) {
                    // locus annotations won't have peptide changes
                    features.add(t);
                }
            }
        }
        return features;
    }

    /**
     * ! gets the transcript annotations of a gene model that have no peptide
     * changes.
     * 
     * @param geneModel
     *            a source gene model
     * @return List of DBObjects representing the annotation.
     */
    private List<DBObject> getFunctionalAnnotationsForOverlap(String geneModel) {
        // Uses the same selection rule as getFunctionalAnnotationsForLocus; collateByOverlap is
        // its caller.
        List<DBObject> features = new ArrayList<DBObject>();
        GenomicAnnotation gia = variant.getTypedAnnotation(geneModel, GenomicAnnotation.class);
        if (gia != null && gia.getTranscripts() != null) {
            for (TranscriptAnnotation t : gia.getTranscripts()) {
                List<PeptideChange> lpc = t.getPeptideChanges();
                if (lpc == null || lpc.isEmpty()) {
                    // overlap annotations won't have peptide changes
                    features.add(t);
                }
            }
        }
        return features;
    }

    /**
     * ! collates normalized alleles to their respective genomic annotations
     * that refer to a host of sources databases
     * 
     * @return a map of these annotations keyed off of the Allele representing
     *         those annotation
     */
    public Map<String, AnnotationMap> collateByAllele() {
        // Keyed by observed allele string. Every allele gets an entry even when no source matched.
        // Two alleles with the same obs string leave only the later one's map.
        Map<String, AnnotationMap> hash = new HashMap<String, AnnotationMap>();
        // get all alleles
        List<Allele> alleleList = variant.getNormalizedObservedAlleles();
        // get a list of annotation Maps
        AnnotationMap amap = variant.getAnnotationMap();
        // for each allele get a map information across sources
        List<DBObject> newFeatures = null;
        for (Allele allele : alleleList) {
            String obs = allele.getObs();
            // get a new AnnotationMap per allele
            AnnotationMap filteredAMap = new AnnotationMap();
            for (String sourceName : amap.getSourceNames()) {
                Annotation newAnnotation = new Annotation();
                // check first if this is an annotation source that does
                // Allele collation
                if (FilterKey.isFunctionalAnnotationKey(FilterKey.makeAnnotationKey(sourceName)))
                    newFeatures = this.getFunctionalAnnotationsForAllele(sourceName, obs);
                else {
                    newFeatures = new ArrayList<DBObject>();
                    Annotation sourceAnnot = amap.getSourceAnnotation(sourceName);
                    if (sourceAnnot != null) {
                        List<DBObject> features = sourceAnnot.getFeatures();
                        // iterate over all features to get those having
                        // an allele level attribute set
                        if (features != null) {
                            for (DBObject feat : features) {
                                // The cast assumes "h" holds a String; any other type throws
                                // ClassCastException.
                                String hit = (String) feat.get("h");
                                if (hit != null && hit.equals(Annotation.HitType.allele.toString())) {
                                    // collate this annotation to this allele
                                    String obsFeat = SemanticAnnotationUtil.stripUnwantedChars(feat.get("o").toString());
                                    if (obsFeat.equals(obs)) {
                                        // This writes into the source feature object itself, so
                                        // later readers of that feature see the stripped value.
                                        feat.put("o", obs);  // set this feature level obs allele to the stripped one
                                        newFeatures.add(feat);
                                    }
                                }
                            }
                        }
                    }
                }
                // A source with no match is left out, so getSourceNames on the result lists only
                // sources that matched.
                if (newFeatures.size() > 0) {
                    // add the features to this alleles new annotation map
                    newAnnotation.setFeatures(newFeatures);
                    filteredAMap.setSourceAnnotation(sourceName, newAnnotation);
                }
            }
            // add the allele filtered AnnotationMap to this hash
            hash.put(obs, filteredAMap);
        }
        return hash;
    }

    /**
     * Collects features whose "h" is locus from non-functional sources. "o" is optional at this
     * level; when present it is stripped in place.
     */
    public AnnotationMap collateByLocus() {
        AnnotationMap amap = variant.getAnnotationMap();
        AnnotationMap filteredAMap = new AnnotationMap();
        List<DBObject> newFeatures;
        for (String sourceName : amap.getSourceNames()) {
            Annotation newAnnotation = new Annotation();
            // functional annotation sources are not collated by locus
            newFeatures = new ArrayList<DBObject>();
            if (!FilterKey.isFunctionalAnnotationKey(FilterKey.makeAnnotationKey(sourceName))) {
                Annotation sourceAnnot = amap.getSourceAnnotation(sourceName);
                if (sourceAnnot != null) {
                    List<DBObject> features = sourceAnnot.getFeatures();
                    // iterate over all features to get those having
                    // a locus level attribute set
                    if (features != null) {
                        for (DBObject feat : features) {
                            String hit = (String) feat.get("h");
                            if (hit != null && hit.equals(Annotation.HitType.locus.toString())) {
                            	Object obs = feat.get("o");
                            	
                            	if (obs != null) {
	                            	feat.put("o", SemanticAnnotationUtil.stripUnwantedChars(obs.toString()));
                            	}
                            	
                                newFeatures.add(feat);
                            }
                        }
                    }
                }
            }
            if (newFeatures.size() > 0) {
                // add the features to the new annotation map
                newAnnotation.setFeatures(newFeatures);
                filteredAMap.setSourceAnnotation(sourceName, newAnnotation);
            }
        }
        return filteredAMap;
    }

    /**
     * ! collates an AnnotationMap with overlap (exon) annotations
     * 
     * @return AnnotationMap
     */
    public AnnotationMap collateByOverlap() {
        AnnotationMap amap = variant.getAnnotationMap();
        AnnotationMap filteredAMap = new AnnotationMap();
        List<DBObject> newFeatures;
        for (String sourceName : amap.getSourceNames()) {
            Annotation newAnnotation = new Annotation();
            // check first if this is a functional annotation source
            newFeatures = new ArrayList<DBObject>();
            if (FilterKey.isFunctionalAnnotationKey(FilterKey.makeAnnotationKey(sourceName))) {
                newFeatures = this.getFunctionalAnnotationsForOverlap(sourceName);
            }
            else {
                Annotation sourceAnnot = amap.getSourceAnnotation(sourceName);
                if (sourceAnnot != null) {
                    List<DBObject> features = sourceAnnot.getFeatures();
                    // iterate over all features to get those having
                    // an overlap level attribute set
                    if (features != null) {
                        for (DBObject feat : features) {
                            String hit = (String) feat.get("h");
                            if (hit != null && hit.equals(Annotation.HitType.overlap.toString())) {
                            	Object obs = feat.get("o");
                            	
                            	if (obs != null) {
	                            	feat.put("o", SemanticAnnotationUtil.stripUnwantedChars(obs.toString()));
                            	}
                            	
                                newFeatures.add(feat);
                            }
                        }
                    }
                }
            }
            if (newFeatures.size() > 0) {
                // add the features to the new annotation map
                newAnnotation.setFeatures(newFeatures);
                filteredAMap.setSourceAnnotation(sourceName, newAnnotation);
            }
        }
        return filteredAMap;
    }

    /**
     * ! collates a set of transcripts to the overall associated source
     * annotations
     * 
     * @return a map of these annotations keyed off of the transcript id
     */
    public Map<String, AnnotationMap> collateByTranscript() {
        // A transcript with no matches still gets an empty map. Functional sources are not treated
        // specially here; they match only if their features carry "h" = transcript.
        Map<String, AnnotationMap> hash = new HashMap<String, AnnotationMap>();
        // get all transcripts
        List<String> transcriptList = variant.getTranscripts();
        // get a list of annotation Maps
        AnnotationMap amap = variant.getAnnotationMap();
        // for each transcript get a map information across sources
        List<DBObject> newFeatures = null;
        for (String tid : transcriptList) {
            // get a new AnnotationMap per transcript
            AnnotationMap filteredAMap = new AnnotationMap();
            for (String sourceName : amap.getSourceNames()) {
                Annotation newAnnotation = new Annotation();
                newFeatures = new ArrayList<DBObject>();
                Annotation sourceAnnot = amap.getSourceAnnotation(sourceName);
                if (sourceAnnot != null) {
                    List<DBObject> features = sourceAnnot.getFeatures();
                    // iterate over all features to get those having
                    // a transcript level attribute set
                    if (features != null) {
                        for (DBObject feat : features) {
                            String hit = (String) feat.get("h");
                            if (hit != null && hit.equals(Annotation.HitType.transcript.toString()) && feat.get("t") != null) {
                                // collate this annotation to this transcript
                                String annotTranscripts = feat.get("t").toString();
                                // This is a whole-id test on the string form of "t". Example: tid
                                // "NM_1" matches a "t" of "NM_1", but not "NM_12".
                                if (containsId(annotTranscripts, tid)) {
                                    newFeatures.add(feat);
                                }
                            }
                        }
                    }
                }
                if (newFeatures.size() > 0) {
                    // add the features to this transcripts new annotation map
                    newAnnotation.setFeatures(newFeatures);
                    filteredAMap.setSourceAnnotation(sourceName, newAnnotation);
                }
            }
            // add the transcript filtered AnnotationMap to this hash
            hash.put(tid, filteredAMap);
        }
        return hash;
    }

    /**
     * ! collates a set of genes to the overall associated source annotations.
     * 
     * @return a map of these annotations keyed off of the gene id
     */
    public Map<String, AnnotationMap> collateByGene() {
        // A gene with no matches still gets an empty map. A later duplicate gene id replaces the
        // earlier map.
        Map<String, AnnotationMap> hash = new HashMap<String, AnnotationMap>();
        // get all genes
        List<String> geneList = variant.getGenes();
        // get a list of annotation Maps
        AnnotationMap amap = variant.getAnnotationMap();
        // for each gene get a map information across sources
        List<DBObject> newFeatures = null;
        for (String gid : geneList) {
            // get a new AnnotationMap per gene
            AnnotationMap filteredAMap = new AnnotationMap();
            for (String sourceName : amap.getSourceNames()) {
                Annotation newAnnotation = new Annotation();
                newFeatures = new ArrayList<DBObject>();
                Annotation sourceAnnot = amap.getSourceAnnotation(sourceName);
                if (sourceAnnot != null) {
                    List<DBObject> features = sourceAnnot.getFeatures();
                    // iterate over all features to get those having
                    // a gene level attribute set
                    if (features != null) {
                        for (DBObject feat : features) {
                            String hit = (String) feat.get("h");
                            if (hit != null && hit.equals(Annotation.HitType.gene.toString())) {
                                // collate this annotation to this gene
                                Object gidObj = feat.get("g");
                                String getGid = gidObj != null ? gidObj.toString() : null;
                                // This is a whole-id test. Example: gid "ABC" does not match a "g"
                                // of "ABCD".
                                if (getGid != null && containsId(getGid, gid)) {
                                    newFeatures.add(feat);
                                }
                            }
                        }
                    }
                }
                if (newFeatures.size() > 0) {
                    // add the features to this genes new annotation map
                    newAnnotation.setFeatures(newFeatures);
                    filteredAMap.setSourceAnnotation(sourceName, newAnnotation);
                }
            }
            // add the gene filtered AnnotationMap to this hash
            hash.put(gid, filteredAMap);
        }
        return hash;
    }

    /**
     * Tells whether id occurs in text with no id character directly before or after it.
     */
    static boolean containsId(String text, String id) {
        int i = text.indexOf(id);
        while (i >= 0) {
            int end = i + id.length();
            boolean startOk = i == 0 || !(Character.isLetterOrDigit(text.charAt(i - 1)) || text.charAt(i - 1) == '_' || text.charAt(i - 1) == '-');
            boolean endOk = end == text.length() || !(Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || text.charAt(end) == '-');
            if (startOk && endOk) {
                return true;
            }
            i = text.indexOf(id, i + 1);
        }
        return false;
    }

    /**
     * Only a feature with no "h" key at all is taken. A feature whose "h" key is present with a
     * null value is in neither this map nor any hit-level one.
     */
    public AnnotationMap collateByNoHitLevel() {
        AnnotationMap amap = variant.getAnnotationMap();
        AnnotationMap filteredAMap = new AnnotationMap();
        List<DBObject> newFeatures;
        for (String sourceName : amap.getSourceNames()) {
            Annotation newAnnotation = new Annotation();
            newFeatures = new ArrayList<DBObject>();
            Annotation sourceAnnot = amap.getSourceAnnotation(sourceName);
            if (sourceAnnot != null) {
                List<DBObject> features = sourceAnnot.getFeatures();
                // iterate over all features to get those without
                // a level attribute set
                if (features != null) {
                    for (DBObject feat : features) {
                        if (!feat.containsField("h")) {
                            newFeatures.add(feat);
                        }
                    }
                }
                if (newFeatures.size() > 0) {
                    // add the features to the new annotation map
                    newAnnotation.setFeatures(newFeatures);
                    filteredAMap.setSourceAnnotation(sourceName, newAnnotation);
                }
            }
        }
        return filteredAMap;
    }

    /**
     * Regroups every collation by source name. Each set member is a single-source AnnotationMap.
     * This method runs all the collate methods again, including their in-place "o" rewrites.
     */
    public Map<String, Set<AnnotationMap>> collateBySources() {
        Map<String, Set<AnnotationMap>> map = new HashMap<String, Set<AnnotationMap>>();

        List<AnnotationMap> list = new ArrayList<AnnotationMap>();
        list.addAll(collateByAllele().values());
        list.add(collateByLocus());
        list.add(collateByOverlap());
        list.addAll(collateByTranscript().values());
        list.addAll(collateByGene().values());
        list.add(collateByNoHitLevel());

        for (AnnotationMap am : list) {
            Set<String> sources = am.getSourceNames();
            if (sources != null && sources.size() > 0) {
                for (String s : sources) {
                    Annotation sourceAnnot = am.getSourceAnnotation(s);
                    if (sourceAnnot != null) {
                        AnnotationMap newAnnotMap = new AnnotationMap();
                        newAnnotMap.setSourceAnnotation(s, sourceAnnot);

                        // then append to a list of annotationsmap for this
                        // source
                        Set<AnnotationMap> amlist = map.get(s);
                        if (amlist == null) {
                            // AnnotationMap has no equals or hashCode of its own, so the set
                            // compares by identity and never merges maps with identical content.
                            amlist = new HashSet<AnnotationMap>();
                        }

                        amlist.add(newAnnotMap);
                        map.put(s, amlist);
                    }
                }
            }
        }

        return map;
    }
}
