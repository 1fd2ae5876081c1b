/*
 * Annotation source keyed by transcript and protein position. variantToQuery collects
 * "transcriptId:position" strings from every peptide change in the refgene and ensgene typed
 * annotations of a Variant, and asks for documents whose _id is in that list. Matching documents
 * are accepted whole, since isHit always returns true and filterFeatures returns the annotation
 * unchanged.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class AminoAcidAnnotation extends Annotation {
	
	public AminoAcidAnnotation() {
		super();
	}
	
	public AminoAcidAnnotation(DBObject o) {
		super();
		this.putAll(o);
	}

	public DBObject variantToQuery(Variant v) {
		DBObject query = null;
		// Returns null, meaning no query, when the variant has no transcripts; otherwise the $in
		// list can still be empty.
		if (v.getTranscripts() != null) {
			query = new BasicDBObject();
			List<String> aminoAcidChanges = new ArrayList<String>();
			for (String geneModel : new String[] {"refgene", "ensgene"}) {
				GenomicAnnotation gia = v.getTypedAnnotation(geneModel, GenomicAnnotation.class);
				if (gia != null && gia.getTranscripts() != null) {
					for (TranscriptAnnotation t : gia.getTranscripts()) {
						if (t.getPeptideChanges() != null) {
							for (PeptideChange pc : t.getPeptideChanges()) {
								aminoAcidChanges.add(t.getTranscriptId() + ":" + pc.getPos());	
							}
						}
					}
				}
			}
			query.put("_id", new BasicDBObject("$in", aminoAcidChanges));
		}
		return query;
	}

	public boolean isHit(Variant v) {
		return true;
	}

	/* TODO don't do anything now but later cache gene to chr loc map */
	public AminoAcidAnnotation filterFeatures(Variant v, HitType h) {
		return this;
	}
}
