/*
 * RNA-level annotation whose _id holds chromosome, position "p" and transcript "t". Lookup takes
 * two steps: variantToQuery fetches candidates in a three-base window ending at the variant
 * position, then isHit keeps only those at the exact chromosome and position. Peptide changes are
 * parsed out of the features on request and passed back as the feature list.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

public class RNAAnnotation extends Annotation {

    public RNAAnnotation(String chr, int pos, String transcriptId) {
        Locus.setChr(getID(), chr);
        getID().put("p", pos);
        getID().put("t", transcriptId);
    }

    public RNAAnnotation() {
    }

    public RNAAnnotation(DBObject dbo) {
        super(dbo);
    }

    public String getChromosome() {
        return Locus.getChr(getID());
    }
    
    public int getPos() {
        return Locus.getPos(getID());
    }

    @Override
    public DBObject variantToQuery(Variant v) {
        DBObject query = new BasicDBObject();                
        Locus.setChr(query, "_id.c", v.getChromosome());
        // The window is pos-2 to pos inclusive, so a variant at 1000 matches stored positions 998,
        // 999 and 1000.
        BasicDBObject rangeQuery = new BasicDBObject("$gte", v.getPos() - 2);
        rangeQuery.put("$lte", v.getPos());
        query.put("_id.p", rangeQuery);
        // With no transcripts, the query matches any transcript in the window.
        if(!v.getTranscripts().isEmpty()) {
            query.put("_id.t", new BasicDBObject("$in", v.getTranscripts()));
        }
        return query;
    }

    /**
     * Uses the same three-base window, but restricted to one given transcript.
     */
    public DBObject transcriptLocationToQuery(String chr, int pos, String transcript) {
        DBObject query = new BasicDBObject();
        Locus.setChr(query, "_id.c", chr);
        BasicDBObject rangeQuery = new BasicDBObject("$gte", pos - 2);
        rangeQuery.put("$lte", pos);
        query.put("_id.p", rangeQuery);
        query.put("_id.t", transcript);
        return query;
    }
    
    @Override
    // in the case of rnaseq, chromosome and position alone is sufficient for match
    public boolean isHit(Variant v) {
    	if (v.getChromosome().equals(getChromosome()) && v.getPos() == getPos()) {
    		return true;
    	}
    	return false;
    }

    @Override
    public RNAAnnotation filterFeatures(Variant sampleVariant, HitType hitType) {
        // Every feature is tagged as a transcript hit; none is removed.
        for(DBObject f : getFeatures()) {
            f.put("h", HitType.transcript.toString());
        }
        return this;
    }

    /**
     * Deprecated: the setter does nothing and the getter returns null.
     */
    @Deprecated
    public void setRNAAlleles(List<RNAAllele> lr) {
    }
    
    @Deprecated
    public List<RNAAllele> getRNAAlleles() {
        return null;
    }
    
    /**
     * Each feature may yield several peptide changes. The collected list is then handed to
     * setFeatures through setPeptideChanges, replacing the current features.
     */
    public List<PeptideChange> getPeptideChanges() {
    	List<PeptideChange> peptideChanges = new ArrayList<>();
    	List<DBObject> features = getFeatures();
    	if(features != null) {
	    	for (DBObject f: features) {
	    		peptideChanges.addAll(PeptideChange.parseScores(f));
			}
    	}
    	
    	this.setPeptideChanges(peptideChanges);
        return peptideChanges;
    }

	public void setPeptideChanges(List<PeptideChange> lr) {
		 setFeatures(lr);
	}

}
