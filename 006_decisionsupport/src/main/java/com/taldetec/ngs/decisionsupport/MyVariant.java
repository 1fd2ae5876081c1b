/*
 * Wraps a stored knowledge-base variant record. Its "_id" identifies the variant, and its "f" list
 * holds one feature entry per sample and analysis name ("snm", "an"), with genes, genotype "GT",
 * reference "r", classification "clsf" and comments "cmt". getDeepDetails finds matching variants
 * in a variome, annotates and saves them there, copies their per-sample data into "f" through
 * setVariantData, and saves this record to the knowledge base. removeVariome drops one entry and
 * saves, and the remaining getters read "f" back as deduplicated lists. Saving needs the knowledge
 * base, set through the constructor or setVKB.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class MyVariant extends VariantAnnotation {
	/**
	 * The knowledge base whose source stores this record. getDeepDetails returns early while it is
	 * null; removeVariome uses it without a check.
	 */
	private VariantKnowledgeBase vkb;
	private Logger logger = Logger.getLogger(MyVariant.class);

	public MyVariant() {
	}

	public MyVariant(VariantKnowledgeBase vkb) {
		this.vkb = vkb;
	}

	/**
	 * Builds a dot-notation query from each key of the variant's id and adds an "$or" on "_id.t".
	 * For an id {c:1, p:5} the result is {"_id.c":1, "_id.p":5, "$or":[{"_id.t": type}, {"_id.t":
	 * {"$exists": false}}]}. A null variant gives an empty query, which matches every document.
	 */
	@Override
	public DBObject variantToQuery(Variant v) {
		DBObject query = new BasicDBObject();
		if (v != null) {
			String idkey = "_id";
			DBObject id = v.getID();
			Set<String> keys = id.keySet();
			for (String k : keys) {
				query.put(idkey + "." + k, id.get(k));
			}
			// match the variant's type, or documents that have no type at all
			DBObject typeQuery = new BasicDBObject(idkey + "." + "t", v.get("t"));
			DBObject notExists = new BasicDBObject("$exists", false);
			DBObject missingTypeQuery = new BasicDBObject(idkey + "." + "t", notExists);
			List<DBObject> orlist = new ArrayList<DBObject>();
			orlist.add(typeQuery);
			orlist.add(missingTypeQuery);
			query.put("$or", orlist);
		}
		return query;
	}

	// t may be stored as a list or as a single string
	public Set<VariantType> getTypes() {
		// Insertion order is kept and repeated names collapse. A name that is not a VariantType
		// constant makes valueOf throw; that is logged and skipped, so a list of one known and one
		// unknown name yields a single type.
		Set<VariantType> typeSet = new LinkedHashSet<VariantType>();
		DBObject id = getID();
		Object o = id.get("t");
		if (o != null) {
			List<String> types = null;
			if (o instanceof List) {
				types = (List<String>) o;
			} else if (o instanceof String) {
				types = new ArrayList<String>();
				types.add((String) o);
			}
			if (types != null) {
				for (String s : types) {
					try {
						typeSet.add(VariantType.valueOf(s));
					} catch (Exception e) {
						logger.info("Ignoring invalid type specified: " + e.getMessage());
					}
				}
			}
		}
		return typeSet;
	}

	/**
	 * Two ids match when every key of the target's id is present in this id with an equal value,
	 * where null matches only null; keys found only in this id are not compared. Types are
	 * compared only when both sides have at least one, so a typed id still matches an untyped one.
	 * A target that is neither a Variant nor a MyVariant gives false.
	 */
	@Override
	public boolean equals(Object target) {
		boolean equals = false;
		DBObject thisId = getID();
		DBObject thatId = null;
		Set<VariantType> thisTypes = getTypes();
		Set<VariantType> thatTypes = null;
		if (target instanceof Variant) {
			Variant vtarget = (Variant) target;
			thatId = vtarget.getID();
			thatTypes = vtarget.getTypes();
		} else if (target instanceof MyVariant) {
			MyVariant mtarget = (MyVariant) target;
			thatId = mtarget.getID();
			thatTypes = mtarget.getTypes();
		}
		if ((thisId != null) && (thatId != null)) {
			equals = true;
			Set<String> keys = thatId.keySet();
			for (String k : keys) {
				if (!thisId.containsField(k)) {
					equals = false;
					break;
				}
				Object thisValue = thisId.get(k);
				Object thatValue = thatId.get(k);
				if (thisValue != null) {
					if (thatValue == null) {
						equals = false;
						break;
					} else {
						if (!thisValue.equals(thatValue)) {
							equals = false;
							break;
						}
					}
				} else {
					if (thatValue != null) {
						equals = false;
						break;
					}
				}
			}
			if (equals && (thisTypes != null && thisTypes.size() > 0) && (thatTypes != null && thatTypes.size() > 0)) {
				if (thisTypes.size() == thatTypes.size()) {
					// The sizes are equal here, so adding the other set to a copy of this one
					// grows it only if some type differs. For example, {A,B} plus {A,C} grows from
					// 2 to 3.
					Set<VariantType> temp = new TreeSet<VariantType>();
					temp.addAll(thisTypes);
					int size = temp.size();
					temp.addAll(thatTypes);
					if (temp.size() != size)
						equals = false;
				} else {
					equals = false;
				}
			}
		}
		return equals;
	}

	public void setVKB(VariantKnowledgeBase vkb) {
		this.vkb = vkb;
	}

	/**
	 * Ids without a fusion id are formatted from chromosome and positions. Chromosome "1" at 100
	 * gives "chr1:100" when the end position is -1, or "chr1:[100-200]" with end 200. Ids with a
	 * fusion id are formatted by Locus.formatLocusGeneric on a Variant filled from this record's
	 * map. A null id gives null.
	 */
	public String getLocus() {
		String locus = null;
		DBObject idrec = getID();
		if (idrec != null) {
			String vid = Locus.getId(idrec);
			if (vid == null || vid.isEmpty()) {
				String chr = "chr" + Locus.getChr(idrec);
				int pos = Locus.getPos(idrec);
				int endpos = Locus.getEndPos(idrec);
				if (endpos == -1) {
					locus = chr + ":" + pos;
				} else {
					locus = chr + ":[" + pos + "-" + endpos + "]";
				}
			} else {
				Variant v1 = new Variant();
				v1.putAll(this.toMap());
				locus = Locus.formatLocusGeneric(v1);
			}
		}
		return locus;
	}

	public String getFusionID() {
		return Locus.getId(getID());
	}

	public void setFusionID(String id) {
		Locus.setId(getID(), id);
	}

	// gene names are collected from the top level annotation, or else from the annotation of every feature
	public List<String> getGenes() throws Exception {
		// The names pass through a HashSet, so each gene appears once and the order is
		// unspecified. A present "a" field blocks the feature path even if it holds no refgene
		// list. Features without "a" add null, which the loop below skips.
		List<String> genes = new ArrayList<String>();
		List<DBObject> annotlist = new ArrayList<DBObject>();
		// if we have "a", use it
		if (this.containsField("a")) {
			annotlist.add((DBObject) this.get("a"));
		}
		// else, go through all features
		else if (this.containsField("f")) {
			List<DBObject> featurelist = (List<DBObject>) this.get("f");
			if (featurelist != null && !featurelist.isEmpty()) {
				for (DBObject feature : featurelist) {
					annotlist.add((DBObject) feature.get("a"));
				}
			}
		}
		if (!annotlist.isEmpty()) {
			Set<String> gset = new HashSet<String>();
			for (DBObject annots : annotlist) {
				if ((annots != null) && (annots.containsField("refgene"))) {
					List<DBObject> refgenes = (List<DBObject>) annots.get("refgene");
					if (refgenes != null) {
						for (DBObject dbo : refgenes) {
							if (dbo.containsField("g"))
								gset.add((String) dbo.get("g"));
						}
					}
				}
			}
			if (gset.size() > 0) {
				genes.addAll(gset);
			}
		}
		return genes;
	}

	/**
	 * Builds {"a": {"refgene": [{"g": name}, ...]}}, the shape getGenes reads. A null or empty
	 * list returns an empty object, so putAll in setVariantData then leaves the feature's "a"
	 * untouched.
	 */
	public DBObject setGenes(List<String> genes) {
		DBObject gobj = new BasicDBObject();
		if (genes != null && !genes.isEmpty()) {
			List<DBObject> genelist = new ArrayList<DBObject>();
			for (int i = 0; i < genes.size(); i++) {
				genelist.add(new BasicDBObject("g", genes.get(i)));
			}
			DBObject refgene = new BasicDBObject("refgene", genelist);
			gobj.put("a", refgene);
		}
		return gobj;
	}

	/**
	 * A missing or empty "lb" reads as IMPORTANT. Any other string must name a labelType constant,
	 * or valueOf throws.
	 */
	public VariantKnowledgeBase.labelType getLabel() {
		String label = (String) this.get("lb");
		if (label == null || label.isEmpty())
			label = VariantKnowledgeBase.labelType.IMPORTANT.toString();
		return VariantKnowledgeBase.labelType.valueOf(label);
	}

	/*
	 * Keeps one feature entry per sample and analysis, holding the genes, genotype, reference allele,
	 * classification and comments of the given variant.
	 */
	public void setVariantData(Variant v, String sampleName, String analysisName) {
		if (v == null || v.isEmpty())
			return;
		if (!this.containsField("f"))
			this.put("f", new ArrayList<DBObject>());
		DBObject local = null;
		List<DBObject> flist = (List<DBObject>) this.get("f");
		for (DBObject dbo : flist) {
			String aid = (String)dbo.get("an");
			// Names match when both are null or the strings are equal, so entries lacking a sample
			// or analysis name can be found and updated too.
			if (aid == analysisName || ((aid != null) && (analysisName != null) && (aid.equals(analysisName)))) {
				// found analysis name, look for sample name
				String sid = (String)dbo.get("snm");
				if (sid == sampleName || ((sid != null) && (sampleName != null) && (sid.equals(sampleName)))) {
					// found analysis name plus sample name
					local = dbo;
					break;
				}
			}
		}
		if (local == null) {
			local = new BasicDBObject();
			if (sampleName != null && !sampleName.isEmpty())
				local.put("snm", sampleName);
			if (analysisName != null && !analysisName.isEmpty())
				local.put("an", analysisName);
		} else {
			// The found entry is removed here and re-added at the end below, so each update moves
			// that entry to the last position of "f".
			flist.remove(local);
		}
		DBObject gobj = setGenes(v.getGenes());
		local.putAll(gobj);
		// GT, r and clsf are overwritten only when the variant supplies them, so older values
		// survive otherwise. Comments, by contrast, are removed when the variant has none.
		String gt = v.getFriendlyGenoTypeAlleles();
		if (gt != null && !gt.isEmpty())
			local.put("GT", gt);
		String ref = v.getRefAllele();
		if (ref != null && !ref.isEmpty())
			local.put("r", ref);
		// local variant annotation attributes
		if (v.containsField("clsf")) {
			VariantClassification clsf = v.getClassification();
			if (clsf != null)
				local.put("clsf", clsf.toString());
		}
		List<String> cmt = v.getCommentArray();
		if (cmt != null && !cmt.isEmpty())
			local.put("cmt", cmt);
		else
			local.removeField("cmt");
		// An entry left with no keys is not stored. If the list is then empty, "f" is dropped from
		// the record rather than kept as an empty list.
		if (local.keySet().size() > 0) {
			flist.add(local);
			this.put("f", flist);
		} else {
			if (flist.isEmpty())
				this.removeField("f");
		}
	}

	/**
	 * Each feature yields "analysis,sample", with a blank side where a name is missing, e.g. "A,"
	 * for analysis A without a sample. The length check skips features with neither name, whose
	 * text would be just ",". Duplicates are kept.
	 */
	public List<String> getVariomeNames() {
		List<String> list = new ArrayList<String>();
		if (this.containsField("f")) {
			List<DBObject> featurelist = (List<DBObject>) this.get("f");
			if (featurelist != null && !featurelist.isEmpty()) {
				for (DBObject feature : featurelist) {
					String sampleName = (String) feature.get("snm");
					String analysisName = (String) feature.get("an");
					StringBuilder builder = new StringBuilder();
					if (analysisName != null && !analysisName.isEmpty())
						builder.append(analysisName);
					builder.append(",");
					if (sampleName != null && !sampleName.isEmpty())
						builder.append(sampleName);
					if (builder.length() > 1) {
						list.add(builder.toString());
					}
				}
			}
		}
		return list;
	}

	/**
	 * A missing analysis name becomes "NA", so every feature contributes an entry. Sample S1 with
	 * no analysis and classification c1 gives "S1,NA,c1", and a feature with no names gives "NA".
	 * The Set merges repeats and has no order.
	 */
	public Set<String> getMyVariantExpandDetails() {
		Set<String> expandDetails = new HashSet<String>();
		if (this.containsField("f")) {
			List<DBObject> featurelist = (List<DBObject>) this.get("f");
			if (featurelist != null && !featurelist.isEmpty()) {
				for (DBObject feature : featurelist) {
					String sampleName = (String) feature.get("snm");
					String analysisName = (String) feature.get("an");
					if(null == analysisName || analysisName.isEmpty()){
						analysisName = "NA";
					}
					String clsf = (String) feature.get("clsf");
					StringBuilder builder = new StringBuilder();
					if (sampleName != null && !sampleName.isEmpty())
						builder.append(sampleName);					
					if (analysisName != null && !analysisName.isEmpty()){
						if(builder.length() > 0){
							builder.append(",");
						}
						builder.append(analysisName);
					}
					if (clsf != null && !clsf.isEmpty()){ //Classification
						if(builder.length() > 1){
							builder.append(",");
						}
						builder.append(clsf);
					}
					if (builder.length() > 1) {
						expandDetails.add(builder.toString());
					}
				}
			}
		}
		return expandDetails;
	}

	/**
	 * Distinct non-empty "GT" values, in feature order.
	 */
	public List<String> getGenoTypes() {
		List<String> list = new ArrayList<String>();
		if (this.containsField("f")) {
			List<DBObject> featurelist = (List<DBObject>) this.get("f");
			if (featurelist != null && !featurelist.isEmpty()) {
				for (DBObject feature : featurelist) {
					String gt = (String) feature.get("GT");
					if (gt != null && !gt.isEmpty() && !list.contains(gt)) {
						list.add(gt);
					}
				}
			}
		}
		return list;
	}

	// get all refs
	// refs are only collected for typed variants that are neither CNV nor long deletions
	public List<String> getRefs() {
		List<String> list = new ArrayList<String>();
		Set<VariantType> types = getTypes();
		// A record whose id has no type, or whose types include CNV or LONGDEL, returns an empty
		// list.
		if (!(types.isEmpty() || types.contains(VariantType.CNV) || types.contains(VariantType.LONGDEL))) {
			if (this.containsField("f")) {
				List<DBObject> featurelist = (List<DBObject>) this.get("f");
				if (featurelist != null && !featurelist.isEmpty()) {
					for (DBObject feature : featurelist) {
						String ref = (String) feature.get("r");
						if (ref != null && !ref.isEmpty() && !list.contains(ref)) {
							list.add(ref);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * A feature without "clsf" counts as unclassified, and a record with no features returns
	 * [unclassified], so the list is never empty.
	 */
	public List<String> getClassifications() {
		List<String> clsflist = new ArrayList<String>();
		if (this.containsField("f")) {
			List<DBObject> featurelist = (List<DBObject>) this.get("f");
			if (featurelist != null && !featurelist.isEmpty()) {
				for (DBObject feature : featurelist) {
					String clsf = (String) feature.get("clsf");
					if (clsf == null || clsf.isEmpty())
						clsf = VariantClassification.unclassified.toString();
					if (!clsflist.contains(clsf))
						clsflist.add(clsf);
				}
			}
		}
		if (clsflist.size() == 0)
			clsflist.add(VariantClassification.unclassified.name());
		return clsflist;
	}

	/**
	 * Sets the classification on every feature whose sample and analysis names both match, where a
	 * null name matches only null. Unlike setVariantData it never adds a feature and never saves
	 * the record; a null classification or a missing "f" changes nothing.
	 */
	public void setClassification(String sampleName, String analysisName, VariantClassification clsf) {
		// if there are no features, do nothing
		if (!this.containsField("f"))
			return;
		if (clsf == null)
			return;
		List<DBObject> featurelist = (List<DBObject>) this.get("f");
		if (featurelist != null && !featurelist.isEmpty()) {
			for (DBObject feature : featurelist) {
				boolean snmatch = false, anmatch = false;
				String sn = (String) feature.get("snm");
				if ((sn == null && sn == sampleName) || (sn != null && sn.equals(sampleName))) {
					snmatch = true;
				}
				String an = (String) feature.get("an");
				if ((an == null && an == analysisName) || (an != null && an.equals(analysisName))) {
					anmatch = true;
				}
				if (snmatch && anmatch) {
					feature.put("clsf", clsf.toString());
				}
			}
		}
	}

	// top level comments might be given as string or list of string
	// feature comments might be a string or a list of '%'-separated strings
	public List<String> getCmts() {
		List<String> list = new ArrayList<String>();
		if (this.containsField("cmt")) {
			Object cmtobj = this.get("cmt");
			if (cmtobj instanceof String) {
				list.add((String) cmtobj);
			} else if (cmtobj instanceof List) {
				list.addAll((List<String>) cmtobj);
			}
		}
		// loop through features
		if (this.containsField("f")) {
			List<DBObject> featurelist = (List<DBObject>) this.get("f");
			if (featurelist != null && !featurelist.isEmpty()) {
				for (DBObject feature : featurelist) {
					Object cmtobj = feature.get("cmt");
					if (cmtobj != null) {
						if (cmtobj instanceof String) {
							String temp = ((String) cmtobj).trim();
							if (!temp.isEmpty() && !list.contains(temp)) {
								list.add(temp);
							}
						} else if (cmtobj instanceof List) {
							List<String> cmts = (List<String>) cmtobj;
							if (!cmts.isEmpty()) {
								for (int i = 0; i < cmts.size(); i++) {
									// with six '%'-separated parts, only the last part is the comment text
									if (cmts.get(i).contains("%")){
										// A limit of 6 gives at most six parts, so
										// "a%b%c%d%e%note" yields "note" while "a%b" has two parts
										// and is kept whole. Any '%' after the fifth stays inside
										// the comment text.
										String[] splits = cmts.get(i).split("%",6);
										if (splits.length == 6){
											String temp = splits[5].replace("\n", " ");
											if (!list.contains(temp))
												list.add(temp);
										} else {
											String temp = cmts.get(i).replace("\n", " ");
											if (!list.contains(temp))
												list.add(temp);
										}
									} else {										
										String temp = cmts.get(i).replace("\n", " ");
										if (!list.contains(temp))
											list.add(temp);
									}
								}
							}
						}
					}
				}
			}
		}
		// Top-level comments were added without replacing line breaks, so this pass makes every
		// entry single-line.
		for (int i = 0; i < list.size(); i++) {
			list.set(i, list.get(i).replaceAll("\n", " "));
		}
		return list;
	}
	// raw feature comments grouped by analysis name; features without one are grouped under "NA"
	public Map<String,List<String>> getRawCmts() {
		Map<String,List<String>> comments = new HashMap<String,List<String>>();
		if (this.containsField("f")) {
			List<DBObject> featurelist = (List<DBObject>) this.get("f");
			if (featurelist != null && !featurelist.isEmpty()) {
				for (DBObject feature : featurelist) {
					List<String> list = new ArrayList<String>();
					String analysisName = (String) feature.get("an");
					Object cmtobj = feature.get("cmt");
					if (cmtobj != null) {
						if (cmtobj instanceof String) {
							String temp = ((String) cmtobj).trim();
							if (!temp.isEmpty() && !list.contains(temp)) {
								list.add(temp);
							}
						} else if (cmtobj instanceof List) {
							List<String> cmts = (List<String>) cmtobj;
							if (!cmts.isEmpty()) {
								for (int i = 0; i < cmts.size(); i++) {
									if (!list.contains(cmts.get(i))) {
										list.add(cmts.get(i));
									}
								}
							}
						}
					}
					// Comments stay raw, with no splitting or line-break replacement, and
					// duplicates across features are kept. When an analysis name repeats, the
					// newer feature's comments go before the earlier ones; under "NA" they are
					// appended after.
					if(null != analysisName){
						if(!comments.containsKey(analysisName) || null == comments.get(analysisName)){
							comments.put(analysisName, list);
						} else {
							list.addAll(comments.get(analysisName));
							comments.put(analysisName, list);
						}
					} else {
						if(!comments.containsKey("NA")){
							comments.put("NA", list);
						} else { 
							List<String> commentList = comments.get("NA");
							commentList.addAll(list);
							comments.put("NA", commentList);
						}
					}
				}
			}
		}
		return comments;
	}

	/**
	 * True when a feature carries this variome's sample name and analysis name, with the user
	 * analysis name preferred over the analysis name. If either name is missing, the result is
	 * false.
	 */
	public boolean isFlagged(Variome v) {
		boolean flagged = false;
		if (v != null) {
			String sampleName = v.getName();
			String analysisName = v.getUserAnalysisName();
			if (analysisName == null || analysisName.isEmpty()) {
				analysisName = v.getAnalysisName();
			}
			if (sampleName != null && !sampleName.isEmpty() && analysisName != null && !analysisName.isEmpty()) {
				List<DBObject> features = this.getFeatures();
				if (features != null && !features.isEmpty()) {
					for (DBObject dbo : features) {
						if (sampleName.equals(dbo.get("snm")) && analysisName.equals(dbo.get("an"))) {
							flagged = true;
							break;
						}
					}
				}
			}
		}
		return flagged;
	}

	/**
	 * Runs the single-variome version for each entry in order; the first exception stops the loop.
	 */
	public void getDeepDetails(List<Variome> vlist) throws Exception {
		if (vlist != null) {
			for (Variome v : vlist) {
				getDeepDetails(v);
			}
		}
	}

	public void getDeepDetails(Variome v) throws Exception {
		if (v == null || vkb == null)
			return;
		String vkbname = vkb.getSrc().getTableName();
		v.addAnnotationSource(vkbname);
		String sampleName = v.getName();
		String analysisName = v.getUserAnalysisName();
		if (analysisName == null || analysisName.isEmpty())
			analysisName = v.getAnalysisName();
		// A record without a label is given IMPORTANT before it is copied into each matched
		// variant's annotation.
		if (!this.containsField("lb")) {
			this.put("lb", VariantKnowledgeBase.labelType.IMPORTANT.toString());
		}
		// query on the id without its type; the type is matched through a filter instead
		DBObject idrec = new BasicDBObject();
		idrec.putAll(this.getID());
		Object types = idrec.get("t");
		if (types != null) {
			idrec.removeField("t");
		}
		Variant v1 = new Variant();
		v1.put("_id", idrec);
		Filter f = null;
		if (types != null) {
			SimpleExpression simple = new SimpleExpression();
			simple.setKey("t");
			simple.setOp(SimpleExpression.SimpleOperation.EQ);
			simple.setValue(types);
			f = new Filter();
			f.setExpression(simple);
		}
		// Each candidate from the search is rechecked with equals on id and types before anything
		// is changed.
		Iterator<Variant> viterator = v.find(v1, f);
		while (viterator.hasNext()) {
			Variant vv = viterator.next();
			if (this.equals(vv)) {
				VariantAnnotation va = new VariantAnnotation();
				va.addFeature("lb", this.get("lb"));
				vv.addAnnotation(vkb.getSrc().getTableName(), va);
				// The variant is saved in the variome first, then setVariantData copies its data
				// here and this record is saved. Each matched variant therefore causes one
				// knowledge-base write.
				v.save(vv);
				setVariantData(vv, sampleName, analysisName);
				vkb.getSrc().save(this);
			}
		}
	}

	/**
	 * Both names must be non-empty. Only the first feature with that sample and analysis name is
	 * removed, and the record is saved only when something was removed.
	 */
	public void removeVariome(String sampleName, String analysisName) throws Exception {
		if ((sampleName == null || sampleName.isEmpty()) || (analysisName == null || analysisName.isEmpty()))
			return;
		if (this.containsField("f")) {
			List<DBObject> features = (List<DBObject>) this.get("f");
			if (features.isEmpty())
				return;
			DBObject found = null;
			for (DBObject dbo : features) {
				if (sampleName.equals(dbo.get("snm")) && analysisName.equals(dbo.get("an"))) {
					found = dbo;
					break;
				}
			}
			if (found != null) {
				features.remove(found);
				this.put("f", features);
				vkb.getSrc().save(this);
			}
		}
	}
}
