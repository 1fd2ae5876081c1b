/*
 * Amino-acid change record stored directly as a Mongo document under short keys: reference and
 * observed residue, SIFT, Grantham and PolyPhen scores, and a functional classification.
 * Chromosome and position are read from the document's own fields through Locus.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

public class RNAAllele extends BasicDBObject {

    private static final String REFAA = "ra";
    private static final String OBSAA = "oa";
    public static final String SIFT = "s";
    public static final String GRANTHAM = "gm";
    public static final String POLYPHEN = "y";
    private static final String FUNC = "f";

    public RNAAllele() {
    }

    public RNAAllele(String referenceAminoAcid, String observedAminoAcid) {
        put(REFAA, referenceAminoAcid);
        put(OBSAA, observedAminoAcid);
    }

    public RNAAllele (DBObject dbObject) {
    	putAll(dbObject);
    }

    /**
     * Score getters cast the stored value to Double, so they return null when the key is absent
     * and throw if another number type was stored.
     */
    public Double getSiftScore() {
        return (Double) get(SIFT);
    }

    public Double getGranthamScore() {
        return (Double) get(GRANTHAM);
    }

    public Double getPolyPhenScore() {
        return (Double) get(POLYPHEN);
    }

    public void setSiftScore(Double score) {
        put(SIFT, score);
    }

    public void setGranthamScore(Double score) {
        put(GRANTHAM, score);
    }

    public void setPolyPhenScore(Double score) {
        put(POLYPHEN, score);
    }
    
    public String getChromosome() {
        return Locus.getChr(this);
    }
    
    public int getPos() {
        return Locus.getPos(this);
    }

    public String getReferenceAminoAcid() {
        return (String) get(REFAA);
    }

    public String getObservedAminoAcid() {
        return (String) get(OBSAA);
    }
    
    public void setReferenceAminoAcid(String referenceAminoAcid) {
        put(REFAA, referenceAminoAcid);
    }

    public void setObservedAminoAcid(String observedAminoAcid) {
        put(OBSAA, observedAminoAcid);
    }

    /**
     * Stored as the enum's name string and read back by name, so it must be set before reading; an
     * absent key throws rather than returning null.
     */
    public FunctionalClassification getFunctionalClassification() {
        return (FunctionalClassification.valueOf(FunctionalClassification.class, get(FUNC).toString()));
    }

    public void setFunctionalClassification(FunctionalClassification classification) {
       put(FUNC, classification.toString());
    }

}
