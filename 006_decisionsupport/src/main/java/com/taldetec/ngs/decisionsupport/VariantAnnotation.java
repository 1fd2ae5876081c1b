/*
 * An annotation keyed by chromosome, position and an optional end position in its ID document,
 * holding its variants as stored features. For a sample variant it builds a range query on "_id.c"
 * and "_id.p", widened to the left by the configured match window. It then grades each stored
 * variant as overlap, locus, allele or genotype and keeps those at the requested level or above.
 * It also assembles comments from its variants when no stored comment exists, and treats the mere
 * presence of a hidden key as the hidden flag.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class VariantAnnotation extends Annotation {
	
	public static final String HIDDEN_FLAG = "hdn";
	
	private Logger logger=Logger.getLogger(VariantAnnotation.class);
	public VariantAnnotation(String chromosome,int position) {
		Locus.setChr(getID(),chromosome);
		this.getID().put("p",position);
	}
	public VariantAnnotation(String chromosome,int position, int endpos) {
		Locus.setChr(getID(),chromosome);
		this.getID().put("p",position);
		this.getID().put("ep",endpos);
	}

	public VariantAnnotation() {
		super();
		
	}

	public VariantAnnotation(DBObject o) {
		super(o);
	}

	public String getChromosome() {
		return Locus.getChr(this.getID());
	}

	public int getPos() {
		return Locus.getPos(this.getID());
	}

	public String getComments() {
		String comments = (String) this.get("cmt");
		// A stored "cmt" value is returned as is. Otherwise the non-empty comments of all variants
		// are joined with single spaces, e.g. ["a", "b"], [], ["c"] gives "a b c", and the result
		// is returned without being stored. When nothing is found the result stays null.
		if (comments == null || comments.isEmpty()) {	// construct comments ONLY if they are not already present in the database
			final StringBuffer buffer = new StringBuffer();
			// getVariants also writes the rebuilt variants back as features.
			final List<Variant> list = getVariants();
			int i = 0;
			if (list != null && list.size() > 0) {
				for (Variant v : list) {
					if (i > 0) {
						buffer.append(" ");
						i = 0;
					}
					final List<String> clist = v.getCommentArray();
					if (clist != null && clist.size() > 0) {
						for (String c : clist) {
							if (c != null && !c.isEmpty()) {
								if (i > 0)
									buffer.append(" ");
								buffer.append(c);
								i++;
							}
						}
					}
				}

			}
			// When the last variants added nothing, the buffer ends in the space appended on
			// moving to the next variant, so it is trimmed, e.g. ["a"], [] gives "a " and then
			// "a".
			if (i == 0 && buffer.length() > 0)
				buffer.setLength(buffer.length() - 1);
			if (buffer.length() > 0)
				comments = buffer.toString();
		}
		return comments;
	}

	public void setComments(String cmts) {
		// A null or empty value removes the field, so the next getComments call rebuilds comments
		// from the variants.
		if (cmts != null && !cmts.isEmpty())
			this.put("cmt", cmts);
		else
			this.removeField("cmt"); // empty out stored comments
	}
	
	/**
	 * Each feature is copied into a new Variant seeded with this annotation's chromosome and
	 * position, and the new list replaces the features through setVariants, so every read rewrites
	 * the stored features.
	 */
	public List<Variant> getVariants() {
		List<Variant> lv = new ArrayList<Variant>();
		List<DBObject> lf = getFeatures();
		if (lf != null)
			for (DBObject f : lf) {
				Variant r = new Variant(this.getChromosome(), this.getPos());
				r.putAll(f);
				lv.add(r);
			}
		setVariants(lv);
		return lv;
	}

	public void setVariants(List<Variant> lv) {
		setFeatures(lv);
	}
	
	public boolean getHiddenFlag() {
		boolean hidden = false;
		// Only the presence of the key counts, not its value, which is why setHiddenFlag(false)
		// removes the key instead of storing false.
		if (this.containsField(HIDDEN_FLAG)) {
			hidden = true;
		}
		return hidden;
	}
	
	public void setHiddenFlag(boolean flag) {
		if(flag)
			this.put(HIDDEN_FLAG, true);
		else if(this.containsField(HIDDEN_FLAG))
			this.removeField(HIDDEN_FLAG);
	}
	
	@Override
	public DBObject variantToQuery(Variant v) {
		// The window runs from pos minus VARIANTMATCHWINDOW up to the end position, clamped at 0.
		// E.g. pos 100, window 50 and end 105 give 50..105, so stored variants starting shortly
		// before the sample variant are found.
		int windowUpperBound = v.getEndPos();
		int windowLowerBound = v.getPos() - Config.getInt(Config.VARIANTMATCHWINDOW).intValue();
		if (windowLowerBound < 0)
			windowLowerBound = 0;
		return regionToQuery(v.getChromosome(), windowLowerBound, windowUpperBound);
	}
	
	@Override
	public DBObject regionToQuery(String chr, int startPos, int endPos) {
		DBObject query = new BasicDBObject();
		Locus.setChr(query, "_id.c", chr);
		DBObject rangeQuery = new BasicDBObject("$gte",startPos);
		rangeQuery.put("$lte",endPos);
		query.put("_id.p", rangeQuery);
		return query;
	}
	
	@Override
	public boolean isHit(Variant sampleVariant) {
		boolean isHit = false;
		for (Variant annotVariant : this.getVariants()) {
			if (sampleVariant.isOverlapping(annotVariant)) {
				isHit = true;
			}
		}
		return isHit;
	}

	@Override
	public VariantAnnotation filterFeatures(Variant sampleVariant, HitType requestedType) {
		List<Variant> filtered = new ArrayList<Variant>();
		HitType mostSpecificHitType = HitType.overlap;
		for (Variant annotVariant : this.getVariants()) 
		{
			HitType ht = characterizeHit(annotVariant,sampleVariant);
			if(ht!=null) {
				annotVariant.put("h",ht.toString());
				if (requestedType == HitType.auto) {
					// E.g. hits graded overlap and then allele turn an auto request into allele,
					// so only entries graded allele or higher pass the second loop.
					mostSpecificHitType = (ht.ordinal() >= mostSpecificHitType.ordinal() ? ht:mostSpecificHitType);
					requestedType=mostSpecificHitType;
				}
			}
		}

		for (Variant annotVariant : this.getVariants()) 
		{
			String htstr = (String) annotVariant.get("h");
			HitType ht = null;
			if(htstr!=null) {
				ht = HitType.valueOf(htstr);
			}
			if (ht != null && ht.ordinal() >= requestedType.ordinal()) {
				filtered.add(annotVariant);
			}
		}
		if(!filtered.isEmpty()) {
			VariantAnnotation a = new VariantAnnotation();
			a.setVariants(filtered);
			return a;
		}
		return null;
	}
	
	/**
	 * Grades step by step: no overlap gives null, overlap alone gives overlap, and the same
	 * chromosome and start gives locus. A stored "*" allele or any matching allele gives allele,
	 * and a matching genotype on top of an allele match gives genotype.
	 */
	private HitType characterizeHit(Variant hit, Variant sampleVariant) {
		HitType ht = null;
		
		if (sampleVariant.isOverlapping(hit)) {
			ht = HitType.overlap;
			if (hit.getChromosome().equals(sampleVariant.getChromosome()) && hit.getPos()==sampleVariant.getPos()) 
			{
				ht = HitType.locus;
				List<String> hitobs = hit.getObservedAlleles();
				if (hitobs != null && !hitobs.isEmpty() && hitobs.get(0).equals("*")) { //check for * allele
					ht = HitType.allele;
				} else {
					if (sampleVariant.anyAllelesMatch(hit)) 
					{
						ht = HitType.allele;
						if (sampleVariant.genoTypeMatch(hit)) {
							ht = HitType.genotype;
						}
					}
				}
			} 
		}
		return ht;
	}
	
}
