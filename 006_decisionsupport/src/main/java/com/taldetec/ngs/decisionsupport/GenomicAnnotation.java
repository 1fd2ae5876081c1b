/*
 * Represents an annotation tied to a genomic interval, storing chromosome, start "p" and end "ep"
 * in its ID object through the Locus helpers. Its feature list holds transcripts, which
 * getTranscripts converts to typed objects and stores back. regionToQuery builds a database query
 * for intervals overlapping a region, and isHit applies the same overlap test in memory to a
 * single variant.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

public class GenomicAnnotation extends Annotation {

    public GenomicAnnotation(final String chromosome, final int startPos, final int endPos) {
        Locus.setChr(getID(), chromosome);
        getID().put("p", startPos);
        getID().put("ep", endPos);
    }

    public GenomicAnnotation() {
    }

    public GenomicAnnotation(final DBObject o) {
        super(o);
    }

    public String getChromosome() {
        return Locus.getChr(getID());
    }

    public int getStartPos() {
        return Locus.getPos(getID());
    }

    public int getEndPos() {
        return Locus.getEndPos(getID());
    }

    /**
     * Matches only elements that are already TranscriptAnnotation objects, so raw features become
     * searchable only after getTranscripts has wrapped them; returns null when nothing matches.
     */
    public TranscriptAnnotation getTranscript(final String geneId, final String transcriptId) {
        final List<DBObject> lt = getFeatures();
        if (lt != null) {
            for (final DBObject d: lt) {
                if (d instanceof TranscriptAnnotation) {
                    final TranscriptAnnotation t = (TranscriptAnnotation)d;
                    if (t.getGeneId().equals(geneId) && t.getTranscriptId() != null && t.getTranscriptId().equals(transcriptId)) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Wraps every raw feature and writes the typed list back as the features; with no features it
     * returns an empty list and stores nothing.
     */
    public List<TranscriptAnnotation> getTranscripts() {
        final List<DBObject> lf = getFeatures();
        final List<TranscriptAnnotation> lt = new ArrayList<TranscriptAnnotation>();
        if (lf != null) {
            for (final DBObject d: lf) {
                final TranscriptAnnotation t = new TranscriptAnnotation(d);
                lt.add(t);
            }
            setTranscripts(lt);
        }
        return lt;
    }

    public void setTranscripts(final List<TranscriptAnnotation> lt) {
        setFeatures(lt);
    }

    @Override
    public DBObject variantToQuery(final Variant v) {
        return regionToQuery(v.getChromosome(), v.getPos(), v.getEndPos());
    }

    @Override
    public DBObject regionToQuery(final String chr, final int startPos, final int endPos) {
        final DBObject query = new BasicDBObject();
        Locus.setChr(query, "_id.c", chr);
        final DBObject sub1 = new BasicDBObject("$gte", startPos);
        query.put("_id.ep", sub1);
        final DBObject sub2 = new BasicDBObject("$lte", endPos);
        query.put("_id.p", sub2);
        return query;
    }

    @Override
    public boolean isHit(final Variant v) {
        // This is the same inclusive overlap test, so a variant at 200-200 hits an annotation
        // spanning 100-200.
        if (getChromosome().equals(v.getChromosome()) &&
                getStartPos() <= v.getEndPos() && getEndPos() >= v.getPos()) {
            return true;
        }
        return false;
    }

}
