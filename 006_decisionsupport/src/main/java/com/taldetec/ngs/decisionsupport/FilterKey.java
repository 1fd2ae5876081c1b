/*
 * Describes one filterable field. An "a."-prefixed key is split into an annotation source and a
 * subkey; any other key is stored whole. The config text "canonical, default, operator,
 * description" is parsed into a canonical range, a default range, a SimpleOperation and a
 * description, and toValueString writes the same layout back. Static helpers build and split
 * "a.<src>.<key>" names and rewrite a query into an $elemMatch on the source's annotation array.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.SimpleExpression.SimpleOperation;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class FilterKey {
	
	/**
	 * Second dot part of an annotation key; null for keys without the "a." prefix.
	 */
	private String src;
	/**
	 * Everything after the source, dots kept; the whole key when there is no source.
	 */
	private String key;
	/**
	 * "*" for any value, a two-element [start, end] list, or null when the config gave neither.
	 */
	private Object canonicalRange;
	/**
	 * A single value or a two-element list, parsed from the field after the canonical range.
	 */
	private Object defaultRange;
	private ValueType type; // either dict or int, or float
	private SimpleOperation op;
	private String desc;
	
	public FilterKey(String fullkey) {
		// A non-annotation key such as "qual" keeps the whole text as key and a null source.
		this.key = getSrcKey(fullkey);
		this.src = getSrcName(fullkey);
	}
	
	public FilterKey(String fullkey, String data) {
		this.key = getSrcKey(fullkey);
		this.src = getSrcName(fullkey);
		parseData(data);
	}
	
	public String getKeyName() {
		return key;
	}
	
	public void setKeyName(String name) {
		key = name;
	}
	
	public String getSrcName() {
		return src;
	}
	
	public String getFullKeyName() {
		// Without a source the plain key is the full name; otherwise "a.<src>.<key>" is rebuilt.
		if(src == null || src.isEmpty()) {
			return key;
		}else {
			return makeAnnotationKey(src, key);
		}
	}
	
	public Object getCanonicalRange() {
		// Lists are returned as shallow copies, so callers cannot alter the stored range.
		if(canonicalRange instanceof List) { // here, range can be either point or interval
			return new ArrayList((List)canonicalRange);
		}else {
			return canonicalRange;
		}
	}
	
	public void setCanonicalRange(Object range) {
		canonicalRange = range;
	}
	
	public Object getDefaultRange() {
		if(defaultRange instanceof List) { // here, range can be either point or interval
			return new ArrayList((List)defaultRange);
		}else {
			return defaultRange;
		}
	}
	
	public void setDefaultRange(Object range) {
		defaultRange = range;
	}
	
	public SimpleOperation getOp() {
		return op;
	}
	
	public void setOp(SimpleOperation op) {
		this.op = op;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	private ValueType getRangeType(Object range) {
		// Integer values give INTEGER, Double or Float give FLOAT, and a list is typed by its
		// first element. Anything else, including "*" and an empty list, is DICTIONARY.
		ValueType type = ValueType.DICTIONARY;
		if(range != null) {
			if(range instanceof Integer) {
				type = ValueType.INTEGER;
			}else if(range instanceof Double || range instanceof Float) {
				type = ValueType.FLOAT;
			}else if(range instanceof List) {	
				List list = (List)range;
				if(list.size() > 0) {
					if(list.get(0) instanceof Integer) {
						type = ValueType.INTEGER;
					}else if(list.get(0) instanceof Double || list.get(0) instanceof Float) {
						type = ValueType.FLOAT;
					}
				}
			}
		}
		
		return type;
	}
	
	public ValueType getValueType() {
		// An explicit type wins, then the canonical range, then the default. With canonical "*"
		// and default 5 the result is DICTIONARY, because the default is never consulted.
		ValueType type = ValueType.DICTIONARY;
		if(this.type != null) {
			type = this.type;
		}else if(canonicalRange != null) {
			type = getRangeType(canonicalRange);
		}else if(defaultRange != null) {
			type = getRangeType(defaultRange);
		}
		return type;
	}
	
	public void setValueType(ValueType type) {
		this.type = type;
	}
	
	private SimpleOperation parseOp(String opstr) {
		// Writes the op field as well as returning it.
		op = null;
		
		if(opstr != null) {
			opstr = opstr.trim();
			if(!opstr.isEmpty()) {
				for(SimpleOperation sop : SimpleOperation.values()) {
					// No break, so when several constant names are prefixes of the text the one
					// declared last wins.
					if(opstr.startsWith(sop.toString())) {
						op = sop;
					}
				}
			}
		}
		
		return op;
	}
	
	private Object getObject(String number) {
		// The text "null" in any case becomes a real null. Otherwise integer parsing is tried
		// first, then double, and the trimmed text is kept as a String: "10" gives Integer 10,
		// "0.5" gives Double 0.5.
		if(number.equalsIgnoreCase("null")) {
			return null;
		}
		
		Object object = null;
		
		if(number != null) {
			number = number.trim();
			
			try {
				int integer = Integer.parseInt(number);
				object = integer;
			}catch(NumberFormatException e) {
				try {
					double d = Double.parseDouble(number);
					object = d;
				}catch(NumberFormatException e2) {
					object = number;
				}
			}
		}
		
		return object;
	}
	
	private List parseRange(String start, String end) {
		List range = new ArrayList();
		
		// Returns an empty list when either bound is missing or blank; otherwise exactly two
		// values, with any "[" and "]" stripped.
		if(start != null && end != null) {
			start = start.trim();
			end = end.trim();
			
			if(!start.isEmpty() && !end.isEmpty()) {
				if(start.startsWith("[")) {
					start = start.substring(1);
				}
				
				range.add(getObject(start));
				
				if(end.endsWith("]")) {
					end = end.substring(0, end.length()-1);
				}
				range.add(getObject(end));
			}
		}
		
		return range;
	}
	
	private void parseDefaultRange(String[] data, int startIndex) {
		// startIndex must point past the canonical range. The array is trimmed and stripped in
		// place.
		if(data != null && data.length > 0 && startIndex > 0 && startIndex < data.length) {
			data[startIndex] = data[startIndex].trim();
			if(data[startIndex].startsWith("[")) { // is array, default is interval
				// An interval needs its two bound parts plus at least one later part; otherwise
				// defaultRange stays unset.
				if(data.length >= startIndex+3) {
					data[startIndex] = data[startIndex].substring(1);
					data[startIndex+1] = data[startIndex+1].trim();
					if(data[startIndex+1].endsWith("]")) {
						data[startIndex+1] = data[startIndex+1].substring(0, data[startIndex+1].length()-1);
					}
					defaultRange = parseRange(data[startIndex], data[startIndex+1]);
				}
			}else { // default is point
				defaultRange = getObject(data[startIndex]);
			}
		}
	}
	
	private void parseData(String data) {
		if(data != null && !data.isEmpty()) {
			// "[0, 100], [10, 50], <op>, Depth" splits into six parts. The last is the
			// description, the one before it the operator, parts 0 and 1 give canonical [0, 100],
			// and parts 2 and 3 give default [10, 50].
			String[] values = data.trim().split(",");
			
			int length = values.length;
			desc = values[length-1].trim();
			if(length > 1) {
				op = parseOp(values[length-2]);
				values[0] = values[0].trim();
				// An interval canonical range is read only with at least five parts. With fewer,
				// both ranges stay null.
				if(values[0].startsWith("[") && length >= 5) { // canonical range is interval
					canonicalRange = parseRange(values[0], values[1]);
					parseDefaultRange(values, 2);
				}else if(values[0].equals("*")) {
					canonicalRange = "*";
					parseDefaultRange(values, 1);
				}
			}
		}
	}
	
	public String toValueString() {
		StringBuilder builder = new StringBuilder();
		
		// Lists print as "[0, 100]", so a key with canonical [0, 100], default 5, no operator and
		// description Depth gives "[0, 100], 5, null, Depth"; a missing canonical range prints
		// "*".
		if( !key.startsWith("NAME_")) { // NAME_ entries carry only a description
			if(canonicalRange != null) {
				builder.append(canonicalRange.toString());
			}else {
				builder.append("*");
			}
			builder.append(",").append(" ");
			
			if(defaultRange != null) {
				builder.append(defaultRange.toString());
			}else {
				builder.append("null");
			}
			builder.append(",").append(" ");
			
			if(op != null) {
				builder.append(op.toString());
			}else {
				builder.append("null");
			}
			builder.append(",").append(" ");
		}
		
		if(desc != null) {
			builder.append(desc);
		}
		
		return builder.toString();
	}
	
	public static boolean isAnnotationKey(String key) {
		return key.startsWith("a.");
	}
	
	public static boolean isFunctionalAnnotationKey(String key) {
		return key.startsWith("a.refgene") || key.startsWith("a.ensgene");
	}
	
	/**
	 * Make depth-1 key
	 */
	public static String makeAnnotationKey(String srcName) {
		return "a." + srcName;
	}
	
	public static String makeAnnotationKey(String srcName, String srcKey) {
		// ("refgene", "g") gives "a.refgene.g"; a null or empty subkey gives "a.refgene".
		if(srcKey == null || srcKey.isEmpty()) {
			return makeAnnotationKey(srcName);
		}else {
			return "a." + srcName + "." + srcKey;
		}
	}
	
	public static String getSrcName(String key) {
		String name = null;
		if(isAnnotationKey(key)) {
			// "a.refgene.g" gives "refgene"; keys without the prefix give null.
			name = key.split("\\.")[1];
		}
		return name;
	}
	
	public static String getSrcKey(String key) {
		String skey = key;
		if(isAnnotationKey(key)) {
			// Limit 3 keeps later dots: "a.src.x.y" gives "x.y", "a.src" gives "", and keys
			// without the prefix are returned unchanged.
			String[] parts = key.split("\\.", 3);
			skey = parts.length > 2 ? parts[2] : "";
		}
		return skey;
	}
	
	public static BasicDBObject makeAtomicQuery(DBObject query, String srcName) {
		// {"a.refgene.g": v} becomes {"a.refgene": {"$elemMatch": {"g": v}}}, so all conditions
		// must hold within one array element.
		return new BasicDBObject(FilterKey.makeAnnotationKey(srcName), 
						new BasicDBObject("$elemMatch", makeAtomicQueryP(query, srcName)));
	}
	
	private static DBObject makeAtomicQueryP(DBObject query, String srcName) {
		DBObject newQuery = new BasicDBObject();
		
		Set<String> keys = query.keySet();
		for(String key : keys) {
			Object newRHS = null;
			if(query.get(key) instanceof DBObject) {
				newRHS = makeAtomicQueryP((DBObject)query.get(key), srcName);
			}else {
				newRHS = query.get(key);
			}
			
			// Nested DBObject values are rewritten the same way; other values are copied as they
			// are. Every occurrence of "a.<src>." in a key is removed.
			newQuery.put(key.replace("a." + srcName + ".", ""), newRHS);
		}
		
		return newQuery;
	}
}
