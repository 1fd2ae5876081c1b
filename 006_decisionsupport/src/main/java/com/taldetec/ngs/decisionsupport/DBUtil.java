/*
 * Static helpers for a MongoDB deployment plus general data utilities. Collection lookup,
 * existence checks and removal go through MongoServer, which supplies the connection for a given
 * collection or address. copyCollection streams one collection into another as an unordered bulk
 * insert and strips some fields on the way. The remaining methods stand alone: Jackson JSON
 * conversion with or without embedded type information, comma-joined formatting, bit-pattern
 * enumeration, numeric string checks and map containment.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.mongodb.BasicDBObject;
import com.mongodb.BulkWriteOperation;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.Mongo;

import java.io.File;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

/**
 *		
 * This class operates on one DB to orchestrate getting the connection to a server holding the DB, and then getting the
 * list of collection in that DB
 * 
 */
public class DBUtil {

	/**
	 * One generator factory serves every serialize call, but each call builds its own
	 * ObjectMapper.
	 */
	private static JsonFactory jf = new JsonFactory();
	private static final String SYSTEM_INDEXES = "system.indexes";
	private static Logger logger = Logger.getLogger(DBUtil.class);

	public static final String ID_KEY = "_id";

	public static boolean doesTableExist(String dbName, String collName) throws Exception {

		return MongoServer.doesCollectionExist(dbName, collName);
	}

	public static DBCollection getDBCollection(String dbName, String collName) throws Exception {
		Mongo m = MongoServer.getMongoForCollection(dbName, collName);
		return m.getDB(dbName).getCollection(collName);
	}

	public static DBCollection getDBCollection(String address, String dbName, String collName) throws Exception {
		Mongo m = MongoServer.getMongoForAddress(address);
		return m.getDB(dbName).getCollection(collName);
	}

	public static Set<String> getDBCollections(String dbName) throws Exception {
		return MongoServer.getAllCollectionsInDB(dbName);
	}

	public static Set<String> getDBCollections(Mongo mongo, String dbName) throws Exception {
		return MongoServer.getAllCollectionsInDB(mongo, dbName);
	}

	/**
	 * Copies all the objects in collection "src" to collection "tgt" in DB "db", leaving out the "cmt" and "clsf"
	 * fields and the "MyVariants_" annotations.
	 */
	public static void copyCollection(String src, String tgt, String db) throws Exception {
		// A null argument or an empty target name makes the copy a silent no-op, while a missing
		// source collection throws.
		if (src == null || tgt == null || tgt.isEmpty() || db == null)
			return;

		if (!MongoServer.doesCollectionExist(db, src))
			throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2042, db, src));

		DBCollection srccoll = getDBCollection(db, src);
		DBCollection tgtcoll = getDBCollection(db, tgt);
		if (tgtcoll != null) {
			BulkWriteOperation bulk = tgtcoll.initializeUnorderedBulkOperation();
			// The server may run this query for up to 30 minutes before aborting it.
			DBCursor cursor = srccoll.find().maxTime(30, TimeUnit.MINUTES);
			int count = 0;
			while (cursor.hasNext()) {
				// Creates a data copy to process the data
				DBObject dbo = new BasicDBObject();
				dbo.putAll(cursor.next());
				// remove unwanted fields 
				// remove cmt
				dbo.removeField("cmt");
				// remove clsf
				dbo.removeField("clsf");
				// drop the MyVariants_ entries from the annotation section
				Object o = dbo.get("a");
				// Example: an "a" of {dbsnp: x, MyVariants_1: y} is written as {dbsnp: x};
				// documents without "a" are inserted without one.
				if (o != null) {
					DBObject annotlist = (DBObject)o;
					DBObject newAnnotList = new BasicDBObject();
					Set<String> keys = annotlist.keySet();
					for (String s : keys) {
						if (!s.startsWith("MyVariants_")) {
							newAnnotList.put(s, annotlist.get(s));
						}
					}
					dbo.put("a", newAnnotList);
				}
				// put it into bulk operation
				bulk.insert(dbo);
				count++;
			}
			cursor.close();
			// The driver refuses to execute a bulk operation that holds no requests, so an empty
			// source writes nothing.
			if (count > 0)
				bulk.execute();
		}
	}


	@SuppressWarnings("unchecked")
	public static String formatObject(Object o) {
		String joined = "";
		// Integers and doubles become their decimal text; a null input passes every check and the
		// final cast returns null.
		if (o instanceof Integer || o instanceof Double)
			return String.valueOf(o);

		if (o instanceof List<?>) {
			ArrayList<Object> aList = (ArrayList<Object>)o;
			// An empty list gives null, not an empty string.
			if (o == null || aList.isEmpty())
				return null;

			// The first element alone decides the element type; each element is appended with a
			// trailing comma and the last comma is cut, so [1.5, 2.0] gives 1.5,2.0.
			if (aList.get(0) instanceof Double) {
				List<Double> dList = (List<Double>)o;
				for (Double odb : dList)
					joined = joined + odb + ',';
				if (joined.length() > 0)
					joined = joined.substring(0, joined.length()-1);
			}
			else if (aList.get(0) instanceof Integer) {
				List<Integer> iList = (List<Integer>)o;
				for (Integer odb : iList)
					joined = joined + odb + ',';
				if (joined.length() > 0)
					joined = joined.substring(0, joined.length()-1);
			}
			else {
				List<String> sList = (List<String>)o;
				for (String odb : sList)
					joined = joined + odb + ',';
				if (joined.length() > 0)
					joined = joined.substring(0, joined.length()-1);
			}
			return joined;
		}
		else
			return (String)o;
	}

	public static String getServerForCollection(String dbName, String collName) throws Exception {
		Mongo m = MongoServer.getMongoForCollection(dbName, collName);
		String server = m.getAddress().toString();
		// Keeps the part after the first slash, so an address printed as name/ip:port gives
		// ip:port.
		if (server != null && server.contains("/"))
			server = server.split("/")[1];

		return server;
	}

	// typing info is written when serializing and used when deserializing so that value types survive the round trip
	public static String serialize(Object pojo) throws Exception {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = jf.createJsonGenerator(sw);
		ObjectMapper m = new ObjectMapper();
		m.enableDefaultTyping();
		m.writeValue(jg, pojo);
		return sw.toString();
	}

	public static String serializeNoTypes(Object pojo) throws Exception {
		StringWriter sw = new StringWriter();
		JsonGenerator jg = jf.createJsonGenerator(sw);
		ObjectMapper m = new ObjectMapper();
		m.disableDefaultTyping();
		m.writeValue(jg, pojo);
		return sw.toString();
	}

	public static Object deserialize(String s, Class<?> c) throws Exception {
		ObjectMapper m = new ObjectMapper();
		m.enableDefaultTyping();
		// Unknown JSON properties are skipped instead of failing the read, and type information
		// written by serialize is honoured.
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return m.readValue(s, c);
	}

	public static Object deserialize(File f, Class<?> c) throws Exception {
		ObjectMapper m = new ObjectMapper();
		m.enableDefaultTyping();
		m.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		return m.readValue(f, c);
	}

	public static List<Object> copyList(List<? extends Object> src) {
		// Shallow copy: the new list holds the same element references as the source.
		List<Object> dest = new ArrayList<Object>();
		for (Object o : src)
			dest.add(o);
		return dest;
	}

	/**
	 * Appends one BitSet for each sequence of length choices from 0 to range-1, range^length in
	 * all, with bit i set when choice i is nonzero. For length 2 and range 2 it adds {}, {1}, {0},
	 * {0,1} in that order; with range 3 some patterns repeat. Leaves read every stack entry from
	 * the bottom, so the stack should start empty; each push is popped again, which leaves it as
	 * it was.
	 */
	public static void buildPermutation(List<BitSet> list, Stack<BitSet> stack, int length, int range) {
		if (length > 0) {
			for (int i = 0; i < range; i++) {
				BitSet bit = new BitSet();
				if (i != 0)
					bit.set(0);
				stack.push(bit);
				buildPermutation(list, stack, length-1, range);
				stack.pop();
			}
		}
		else {
			BitSet bitset = new BitSet(stack.size());
			for (int i=0; i<stack.size(); i++) {
				if (stack.get(i).get(0))
					bitset.set(i);
			}
			list.add(bitset);
		}
	}

	public static boolean isInteger(String data) {
		boolean isInt = false;
		try {
			// Surrounding whitespace is trimmed; null, empty, blank or unparsable text gives
			// false, and so do values beyond the int range.
			if (data != null && !data.isEmpty()) {
				Integer.parseInt(data.trim());
				isInt = true;
			}
		}catch (Exception e) {}
		return isInt;
	}

	public static boolean isDouble(String data) {
		boolean isDouble = false;
		try {
			if (data != null && !data.isEmpty()) {
				// Double.parseDouble also accepts forms such as 1e3, NaN and Infinity.
				Double.parseDouble(data.trim());
				isDouble = true;
			}
		}catch (Exception e){}
		return isDouble;
	}

	/**
	 * True only when both maps are non-empty and every key of src2 is in src1 with a matching
	 * value. Values match when they are equal, when their toString forms agree (Integer 5 and
	 * String "5"), or when both are null.
	 */
	public static boolean containMaps(Map<String, Object> src1, Map<String, Object> src2) {
		boolean contains = false;
		if (src1 == null || src1.size() <= 0 || src2 == null || src2.size() <= 0)
			return contains;	

		contains = true;
		for (String key : src2.keySet()) {
			// src1 does not contain this key from src2
			if (!src1.containsKey(key)) {
				contains = false;
				break;
			}
			// compare the same key from both maps
			Object val1 = src1.get(key);
			Object val2 = src2.get(key);
			if (val1 != null && val2 != null) {
				if (!val1.equals(val2) && !val1.toString().equals(val2.toString())) {
					contains = false;
					break;
				}
			} else if (val1 == null && val2 == null)
				continue;
			else {
				contains =  false;
				break;
			}
		}
		return contains;
	}

	/**
	 * Completely remove the collection.
	 */
	public static void removeCollection(String dbName,
			String collectionName) throws Exception{
		// Does nothing when the collection does not exist.
		if (doesTableExist(dbName, collectionName)) {
			DBCollection dbc = getDBCollection(dbName, collectionName);
			dbc.drop();

			MongoServer.removeCollection(collectionName);
		}
	}

}
