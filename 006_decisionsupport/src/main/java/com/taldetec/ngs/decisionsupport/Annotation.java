/*
 * A MongoDB document that holds results from one annotation source as a list of feature
 * sub-documents under key "f", with short key constants naming fields shared across sources.
 * Features are added through the addFeature variants, cut down to configured keys by
 * removeUnnecessaryKeys, merged across annotations by coalesceFeatures, and read back as text by
 * getValueOfKey, getValuesOfKey and formatTSVString. A feature can carry a hit type under "h",
 * which the readers filter on or leave out when printing. variantToQuery, regionToQuery, isHit and
 * filterFeatures are defaults returning null, null, false and this; AminoAcidAnnotation overrides
 * three of them.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@SuppressWarnings("serial")
/**
 * Base Annotation class that contains data from a specific annotation source (e.g., "COSMIC"). As new
 * annotation source are added to the platform, their annotations are extracted from Annotation via a
 * TypedAnnotation. An Annotation instance
 * must be a bean will all primitive values. Access to objects is done via typed getters and setters 
 * that will populate a DBObject with values.
 */
public class Annotation  extends BasicDBObject{
				
	/**
	 * Key under which the list of feature sub-documents is stored.
	 */
	public static final String FEATURE_KEY = "f";
		
	public static final String GENE_KEY = "g";
	
	public static final String TRANSCRIPT_KEY = "t";
	
	public static final String HGNCID_KEY = "hid";
	
	public static final String LINKS_KEY = "links";
		
	/**
	 * Per-feature key holding the hit type text that getValueOfKey filters on and formatTSVString
	 * leaves out.
	 */
	public static final String HIT_KEY = "h";
	
	public static final String GENEMODEL_KEY = "genes";
		
	public static final String ENSGENE_KEY = "ensgene";
	
	public static final String REFGENE_KEY = "refgene";

	public static final String NO_VALUE = "N/A";
	
	public static final String PROTEIN_KEY = "pid";
	
	public static final String MAF_KEY = "maf";
	
	public static final String RMA_KEY = "rma";
	
	public static final String GENETIC_DISEASE_SCREEN_KEY = "gds";
	
	public static final String GDS_CATEGORY_KEY = "cat";
		
	public static final String PHYLOP_KEY = "phylop";
	
	public static final String DBSNP_KEY = "dbsnp";
	
	public static final String COMPENDIA_KEY = "Oncomine";
	
	public static final String GMAF_KEY = "GMAF";
	
	public static final String AMAF_KEY = "AMAF";
	
	public static final String EMAF_KEY = "EMAF";
	
	public static final String FIVE_THOUSAND_EXOMES_KEY = "5000Exomes";
		
	public static final String FUSION_BP_KEY = "bp";

	public static final String VALUE_KEY = "value";
	
	public static final String FUSION_LINK_KEY = "link";

	public static enum HitType {
		overlap,
		locus,
		allele,
		transcript,		
		gene,
		genotype,
		auto
	};
	
	public Annotation(){
		super();
	}
	
	public Annotation(DBObject dbo) {
		this.putAll(dbo);
	}

	protected DBObject getID(){
		// Creates and stores an empty _id sub-document on first access, so callers can add
		// identity fields to the returned object in place.
		if (this.get("_id") == null){
			BasicDBObject id = new BasicDBObject();
			this.put("_id", id);
		}
		return (DBObject) this.get("_id");
	}
	
	public void setID(DBObject id) {
		if (id != null) this.put("_id", id);
	}

	@SuppressWarnings("unchecked")
	public List<String> getLinks() {
		return (List<String>)this.get(LINKS_KEY);
	}
	
	public void setLinks(List<String> links) {
		this.put(LINKS_KEY, links);
	}

	@SuppressWarnings("unchecked")
	public List<DBObject> getFeatures() {
		return (List<DBObject>)this.get(FEATURE_KEY);
	}
	
 	public void setFeatures(List<? extends DBObject> f){
		this.put(FEATURE_KEY, f);
	}
	
	public void addFeature(DBObject f){
		// Each addFeature variant creates the feature list when it is first needed, so an
		// annotation with no features has no "f" key at all.
		if (this.getFeatures() == null){
			this.setFeatures(new ArrayList<DBObject>());
		}
		this.getFeatures().add(f);
	}
	
	public void addFeatureFromMap(Map<String, Object> mapOfProperties){
		if (this.getFeatures() == null){
			this.setFeatures(new ArrayList<DBObject>());
		}
		BasicDBObject f = new BasicDBObject();
		f.putAll(mapOfProperties);
		this.getFeatures().add(f);
	}	

	 public void addFeature(String key, Object value){
	      if (this.getFeatures() == null){
	         this.setFeatures(new ArrayList<DBObject>());
	      }
	      DBObject o = new BasicDBObject();
	      o.put(key, value);
	      this.getFeatures().add(o);
	    }
	 
	/** 
	 * Returns a DBObject representation of this Annotation's identity (used to query the db)
	 */
	public DBObject variantToQuery(Variant v){
		return null;
	}
	
	/** 
	 * Returns a DBObject representation of this Annotation's identity (used to query the db)
	 */
	public DBObject regionToQuery(String chr, int start, int end) {
		return null;
	}
	
	/**
	 * Returns the form serialized by DBUtil, or null after printing the stack trace if
	 * serialization fails.
	 */
	public String toString() {
		try {
			return DBUtil.serialize(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isHit(Variant v) {
		return false;
	}
	
	/** 
	 * For hit types lower than overlap, this returns an array of features that apply to the specific type
	 * @param v
	 * @param h
	 * @return corresponding features for hit
	 */
	public Annotation filterFeatures(Variant v, HitType h) {
		return this;
	}

	public Annotation coalesceFeatures(List<Annotation> annotations) {
		// The merged annotation holds the same feature objects as the inputs. Each feature loses
		// its _id and, when its source annotation has a hit type, gets that value under "h", so
		// the inputs' features change too. Every input must have a feature list.
		Annotation coalesced = new Annotation();
		for (Annotation a : annotations) {
			for (DBObject feature : a.getFeatures()) {
				((BasicDBObject) feature).remove("_id");
				if (a.get(HIT_KEY) != null) feature.put(HIT_KEY,  a.get(HIT_KEY));
				coalesced.addFeature(feature);
			}
		}
		return coalesced;
	}

	public void removeUnnecessaryKeys(String srcName) {
		// Keeps only the feature keys listed, comma-separated, in the Config entry for the
		// lower-cased source name, plus "h"; for example, the entry "gene,score" leaves gene,
		// score and h. When there is no entry, nothing is removed.
		String configKeys = (String) Config.get(srcName.toLowerCase());
		if (configKeys != null) {
			List<String> configList = Arrays.asList(configKeys.split(","));
			for (DBObject f : getFeatures()) {
				Iterator<String> it = f.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (!key.equals(HIT_KEY)) {
						if (!configList.contains(key)) {
							it.remove();
						}
					}
				}
			}
		}
	}
	
	public static String getFriendlyKey(String key) {
		// Looks up a display name in Config for the source key from FilterKey, and falls back to
		// the source key itself.
		String srcKey = FilterKey.getSrcKey(key);
		String friendlyKey = ((String) Config.get(srcKey));
		return friendlyKey != null ? friendlyKey : srcKey;
	}
	
	public String getValueOfKey(String key, String hitType){
		// Follows a dotted path such as "hgnc.symbol" through each feature, going deeper while
		// values are maps and collecting the first non-map value as text. Features whose "h"
		// differs from a non-null hitType are skipped, and features without "h" are kept. Distinct
		// non-empty values are joined with ':' in HashSet order, so their order is unspecified; no
		// match gives an empty string.
		Set<String> values = new HashSet<String>();
		if (this.getFeatures() != null) {
			for (DBObject f : this.getFeatures()) {
				if (hitType != null) {
					String targetHit = (String)f.get(Annotation.HIT_KEY);
					if (targetHit != null && !hitType.equals(targetHit)) continue;
				}
				String[] parts = key.split("\\.");
				// Making assumption that only top level field is an array, 
				// dotted field is not
				for (String p : parts) {
					Object o = f.get(p);
					if (o == null) {
						f = null;
						break;
					}
					if (o instanceof Map) { 
						f = (DBObject)f.get(p);
						continue;
					} else {
						// A non-map value ends the walk even if parts of the path remain, so for
						// "a.b" with a plain value at "a", that value is collected.
						String value = DBUtil.formatObject(o);
						if (value != null && !value.isEmpty()) {
							values.add(value);
						}
						break;
					}
				}
			}
		}
		return StringUtils.join(values,":");
	}

	public Set<String> getValuesOfKey(String key, String prefix){
		// Works like getValueOfKey but has no hit filter and returns the set itself. It accepts a
		// leading "f." on the key and keeps only values that start with the prefix, ignoring case.
		Set<String> values = new HashSet<String>();
		if (this.getFeatures() != null) {
			String featureKey = Annotation.FEATURE_KEY + ".";
			if (key.startsWith(featureKey)) { // e.g. "f.hgnc.aliases" -> "hgnc.aliases"
				key = key.substring(featureKey.length());
			}
			boolean hasPrefix = false;
			if (prefix != null && !prefix.isEmpty()) {
				hasPrefix = true;
				prefix = prefix.toLowerCase();
			}
			for (DBObject f : this.getFeatures()) {
				String[] parts = key.split("\\.");
				// Making assumption that only top level field is an array, 
				// dotted field is not
				for (String p : parts) {
					Object o = f.get(p);
					if (o == null) {
						f = null;
						break;
					}
					if (o instanceof Map) { 
						f = (DBObject)f.get(p);
						continue;
					} else {
						String value = DBUtil.formatObject(o);
						if (!value.isEmpty()) {
							if (hasPrefix) {
								if (value.toLowerCase().startsWith(prefix)) {
									values.add(value);
								}
							} else {
								values.add(value);
							}
						}
					}
				}
			}
		}
		return values;
	}
	
	public String formatTSVString() {
		// Renders each feature as key=value pairs joined by ';', with features separated by ", ".
		// Keys "h", "r" and "o" are left out and the rest are shown under their friendly names;
		// for example, features {g:X} and {g:Y,h:allele} give "G=X, G=Y" if Config maps g to G.
		StringBuilder sb = new StringBuilder("");
		if (getFeatures() != null) {
			for (DBObject f : getFeatures()) {
				if (sb.length() > 0) sb.append(", ");
				boolean first = true;
				for (String key : f.keySet()) {
					if (key.equals(Annotation.HIT_KEY) || key.equals("r") ||
					    key.equals("o")) continue;
					if (!first) sb.append(";");
					first = false;
					sb.append(Annotation.getFriendlyKey(key));
					sb.append("=");
					sb.append(f.get(key));
				}
			}
		}
		return sb.toString();
	}
}
