/*
 * Protein-level annotation stored as a Mongo document whose features are matched to a variant by
 * transcript ID, with version suffixes stripped before comparing. variantToQuery finds candidate
 * documents, isHit accepts all of them, and filterFeatures narrows each feature's transcript field
 * to the shared ID.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

public class ProteinAnnotation extends Annotation {

    public ProteinAnnotation() {
    }

    /**
     * Copies every key of o into this annotation.
     */
    public ProteinAnnotation(DBObject o) {
        this.putAll(o);
    }

    public String getProteinId() {
        return  (String) get("pid");
    }

    @Override
    public DBObject variantToQuery(Variant v) {
        DBObject query = null;
        if (v.getTranscripts() != null) {
        	query = new BasicDBObject();
        	List<String> transcriptswithoutVersions = new ArrayList<String>();
        	for(String transcripts : v.getTranscripts()){
        		if (transcripts.contains(".")) {
            		String t = transcripts.split("\\.")[0];
            		transcriptswithoutVersions.add(t);
            		continue;
        		}
        		transcriptswithoutVersions.add(transcripts);
        	}
        	query.put("f.t", new BasicDBObject("$in", transcriptswithoutVersions));
        }
        return query;
    }
    
    @Override
    public boolean isHit(Variant v) {
    	return true;
    }

    @Override
    public ProteinAnnotation filterFeatures(Variant v, HitType hitType) {
        // Each feature is tagged as a transcript hit, and its "t" is narrowed to the first variant
        // transcript, without version, that AnnotationCollator.containsId finds in it; with no
        // match "t" keeps its full value.
        for(DBObject f : getFeatures()) {
            f.put("h", HitType.transcript.toString());
            String transcripts = DBUtil.formatObject(f.get("t"));
            String commonTranscript = null;
            
            for(String t : v.getTranscripts()){
            	String idWithoutVersion = null;
            	if(t.contains(".")){
            		idWithoutVersion = t.split("\\.")[0];
                	
                	if (AnnotationCollator.containsId(transcripts, idWithoutVersion)) {
                		commonTranscript = idWithoutVersion;
                		break;
                	}
            	} else {
            		if(AnnotationCollator.containsId(transcripts, t)) {
            			commonTranscript = t;
                		break;
            		}
            	}
            }

            if(commonTranscript != null) {
            	f.put("t", commonTranscript);
            }
        }
        return this;
    }
}
