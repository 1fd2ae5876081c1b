/*
 * Keeps one transcript's annotation as a MongoDB document under short keys: "g" gene, "t"
 * transcript, "lc" locus class, "pc" peptide changes, "e" exon, "st" strand and "p" position, read
 * and written through typed accessors. getPeptideChanges sorts the stored peptide changes into
 * missense-first order and writes that list back, so reading it changes the document.
 * getWorstAffectedTranscript scans a variant's refgene and then ensgene annotations for the
 * transcript with the highest-ordinal functional classification. getMostProcessedFunctionalForm
 * turns that choice into an HGVS protein string, or falls back to a ref>genotype string.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TranscriptAnnotation extends BasicDBObject {
	public static final String LOCUS_CLASS = "lc";
	public static final String PEPTIDE_CHANGE = "pc";
	public static final String EXON = "e";
	public static final String STRAND = "st";

	public TranscriptAnnotation(String geneId, String transcriptId) {
		put("g", geneId);
		// With a null transcript id the "t" key is left out, so getTranscriptId returns null.
		if(transcriptId!=null)
			put("t", transcriptId);
	}

	public TranscriptAnnotation(DBObject o) {
		putAll(o);
	}

	public String getTranscriptId() {
		return (String) get("t");
	}

	public String getGeneId() {
		return (String) get("g");
	}

	public LocusClassification getLocusClassification() {
		// The value is stored as the enum constant name, so valueOf throws
		// IllegalArgumentException for a stored string that names no constant. A missing field
		// gives unknown.
		if (get(LOCUS_CLASS) != null) {
			return LocusClassification.valueOf(
					LocusClassification.class,
					get(LOCUS_CLASS).toString());
		}
		return LocusClassification.valueOf(LocusClassification.class,LocusClassification.unknown.toString());
	}

	public int getPos() {
		return Locus.getPos(this);
	}

	public void setLocusClassification(LocusClassification lc) {
		put(LOCUS_CLASS, lc.toString());
	}

	public void setPeptideChanges(List<PeptideChange> peptideChanges) {
		put(PEPTIDE_CHANGE, peptideChanges);
	}
	
	public void setPos(int pos) {
		put("p", pos);
	}
	
	public void setHgncId(String hgncId) {
		put("hid",hgncId);
	}
	
	public void setBp(String bp) {
		put("bp",bp);
	}

	public List<PeptideChange> getPeptideChanges() {
		final List<PeptideChange> peptides = new ArrayList<PeptideChange>();
		final List<PeptideChange> missense = new ArrayList<PeptideChange>();
		final List<PeptideChange> synonymous = new ArrayList<PeptideChange>();
		final List<PeptideChange> refallele = new ArrayList<PeptideChange>();
		@SuppressWarnings("unchecked")
		List<DBObject> dbl = (List<DBObject>) get(PEPTIDE_CHANGE);
		if (dbl != null) {
			for (DBObject o : dbl) {
				boolean found = false;
				
				//Check for reference allele
				if(o.get("r").toString().equals(o.get("o").toString()) || o.get("o").toString().equals("."))
				{
					refallele.add(new PeptideChange(o));
					found = true;
				}
				else if (o.containsField("f")) {
					
					@SuppressWarnings("unchecked")
					List<String> funcs = (List<String>) o.get("f");
					
					if (funcs != null && !funcs.isEmpty()) {
						if (funcs.contains(FunctionalClassification.missense.toString())) {
							missense.add(new PeptideChange(o));
							found = true;
						} 
						else if (funcs.contains(FunctionalClassification.synonymous.toString())) {
							synonymous.add(new PeptideChange(o));
							found = true;
						}
					}
				}
				// Entries with no "f" list, an empty one, or neither missense nor synonymous fall
				// into the unclassified group.
				if(!found)
					peptides.add(new PeptideChange(o));
			}
			// moving stray peptides which are not classified as refalleles, missense or synonymous behind the missense ones
			missense.addAll(peptides);
			missense.addAll(synonymous);
		}
		// With nothing but reference entries, or no stored list, the reference list is stored and
		// returned. It may be empty, so this method never returns null and can create an empty
		// "pc" field.
		if(missense.isEmpty()) {
			this.setPeptideChanges(refallele);
			return refallele;
		} else {
			this.setPeptideChanges(missense);
			return missense;
		}
	}

	@Deprecated
	public void setRNAAlleles(List<RNAAllele> alleles) {
	}

	@Deprecated
	public List<RNAAllele> getRNAAlleles() {
		return null;
	}

	public void setExon(int exon) {
		put(EXON, new Integer(exon));
	}

	public int getExon() {
		Integer exon = (Integer) get(EXON);
		if (exon != null) {
			return exon.intValue();
		} else {
			// -1 means no exon was stored.
			return -1;
		}
	}

	public Boolean isFromNegativeStrand() {
		// Returns null when the strand was never set. Unboxing that into a boolean throws a
		// NullPointerException.
		return (Boolean) get(STRAND);
	}

	public void setFromNegativeStrand(boolean b) {
		put(STRAND, Boolean.valueOf(b));
	}


	/**
	 * Only a strictly higher ordinal replaces the current choice, so on ties the earlier
	 * transcript wins, with refgene before ensgene. When no classification ranks above unknown,
	 * the first transcript seen is returned. The result is null only when neither gene model has
	 * transcripts.
	 */
	public static TranscriptAnnotation getWorstAffectedTranscript(Variant v) {
		TranscriptAnnotation worstTranscript = null;
		FunctionalClassification worstClassification = FunctionalClassification.unknown;

		for (String geneModel : new String[] { "refgene", "ensgene" }) {
			GenomicAnnotation gia = v.getTypedAnnotation(geneModel,GenomicAnnotation.class);
			if (gia != null && gia.getTranscripts() != null) {
				for (TranscriptAnnotation t : gia.getTranscripts()) {
					if (worstTranscript == null) {
						worstTranscript = t;
					}
					// Each call to getPeptideChanges rewrites the "pc" field, and since it never
					// returns null this check always passes.
					if (t.getPeptideChanges() != null) {
						for (PeptideChange pc : t.getPeptideChanges()) {
							List<FunctionalClassification> funcClasses = pc.getFunctionalClassifications();
							for (FunctionalClassification fc : funcClasses) {
								if (fc.ordinal() > worstClassification.ordinal()) {
									worstClassification = fc;
									worstTranscript = t;
								}
							}
						}
					}
				}
			}
		}
		return worstTranscript;
	}
	
	/**
	 * Returns "" for CNVs and long deletions. When the genotype alleles join to "./." it returns
	 * "NC". Otherwise, without a usable peptide change, it returns reference>genotype, e.g. ref
	 * "A" with alleles [A, T] gives "A>A/T".
	 */
	public static String getMostProcessedFunctionalForm(Variant v) {
		if(v.isCNV()) {
			return "";
		}
		
		if(v.isLongDel()) {
			return "";
		}
		
		TranscriptAnnotation worst = getWorstAffectedTranscript(v);
		if (worst == null) {
			String gt = StringUtils.join(v.getGenoTypeAlleles(),"/");
			if(gt.equals("./.")) {
				return "NC";
			} else {
				return v.getRefAllele()+">"+gt;
			}
		} else {
			List<PeptideChange> pcl = worst.getPeptideChanges();
			if(pcl==null || pcl.isEmpty()) {
				String gt = StringUtils.join(v.getGenoTypeAlleles(),"/");
				if(gt.equals("./.")) {
					return "NC";
				}
				return v.getRefAllele()+">"+gt;
			} else {
				// After the reordering, the first entry is the first missense change if there is
				// one, and otherwise the first reference-allele entry.
				return HGVSUtil.toHGVSProtein(v, worst, pcl.get(0));
			}
		}
	}

	public void setVariantLinkValue(String id) {
		put("value", id);
	}
	
	public void setURL(String url) {
		put("link", url);
	}
}
