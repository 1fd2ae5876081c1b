/*
 * Keeps a "locator" collection in the Variome database. Each document's _id is a variome id, "loc"
 * holds its location string, and "la" holds its last access time in milliseconds. Setters read the
 * record, create one holding only the _id if absent, change one field and save. Because location
 * and access time share one document, each setter keeps the other's field. A location counts as
 * online unless it starts with the S3 or FILE prefix. bootstrapTable fills the table from the
 * database's existing collections, and main offers bootstrap and locate.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class VariomeLocator {
	private final DBCollection dbTable;
	private static final String ACCESS_TIME_FIELD = "la";
	private static final String ID_FIELD = "_id";
	private static final String LOC_FIELD = "loc";
	private static final String VARIOME_LOCATOR = "locator";
	private static final String VARIOME_DB = "Variome";

	private final static Logger logger = Logger.getLogger(VariomeLocator.class);

	public VariomeLocator() throws Exception {
		// Uses DBUtil's default connection; the other constructor targets a given address.
		dbTable = DBUtil.getDBCollection(VARIOME_DB, VARIOME_LOCATOR);
	}

	public VariomeLocator(String address) throws Exception {
		dbTable = DBUtil.getDBCollection(address, VARIOME_DB, VARIOME_LOCATOR);
	}

	public DBObject getVariomeRecord(String variomeId) {
		BasicDBObject query = new BasicDBObject();
		query.put(ID_FIELD, variomeId);
		return dbTable.findOne(query);
	}

	public String getVariomeLocation(String variomeId) {
		DBObject variomeRecord = getVariomeRecord(variomeId);
		if (variomeRecord != null) {
			return (String) variomeRecord.get(LOC_FIELD);
		}
		return null;
	}

	/**
	 * Reads the whole collection into an id-to-location map; a record without "loc" maps to null.
	 */
	public Map<String, String> getVariomeLocations() {
		DBCursor cursor = dbTable.find();
		Map<String, String> variomeLocations = new HashMap<String, String>();
		while (cursor.hasNext()) {
			BasicDBObject obj = (BasicDBObject) cursor.next();
			String id = (String) obj.get(ID_FIELD);
			String loc = (String) obj.get(LOC_FIELD);
			variomeLocations.put(id, loc);			
		}
		return variomeLocations;
	}

	public void removeVariomeLocation(String variomeId) {
		DBObject variomeRecord = getVariomeRecord(variomeId);
		if (variomeRecord == null)
			return;
		// Removes the whole record, so the access time is lost along with the location.
		dbTable.remove(variomeRecord);
	}

	public void setVariomeLocation(String variomeId, String location) {
		DBObject variomeRecord = getVariomeRecord(variomeId);
		if (variomeRecord == null) {
			variomeRecord = new BasicDBObject();
			variomeRecord.put(ID_FIELD, variomeId);
		}
		variomeRecord.put(LOC_FIELD, location);
		// save inserts a new document or replaces the one with the same _id.
		dbTable.save(variomeRecord);
	}

	public boolean isVariomeOnline(String variomeId) {
		String loc = getVariomeLocation(variomeId);
		// Any location without these prefixes counts as online, such as a server name written by
		// bootstrapTable.
		return !loc.startsWith(LocationPrefix.S3.name)
				&& !loc.startsWith(LocationPrefix.FILE.name);
	}

	/**
	 * Returns 0 when the record has no "la" value, otherwise the milliseconds since the epoch
	 * stored by setLastAccessTime.
	 */
	public long getLastAccessTime(String variomeId) {
		long time = 0;
		DBObject variomeRecord = getVariomeRecord(variomeId);
		Long editedTime = (Long) variomeRecord.get(ACCESS_TIME_FIELD);
		if (editedTime != null) {
			time = editedTime;
		}
		return time;
	}

	public void setLastAccessTime(String variomeId) {
		DBObject variomeRecord = getVariomeRecord(variomeId);
		if (variomeRecord == null) {
			variomeRecord = new BasicDBObject();
			variomeRecord.put(ID_FIELD, variomeId);
		}
		long time = new Date().getTime();
		variomeRecord.put(ACCESS_TIME_FIELD, time);
		dbTable.save(variomeRecord);
	}
	
	/**
	 * Treats every collection except the locator itself as a variome id. Each gets the server
	 * DBUtil reports for it as its location, and its access time is set to now. Rerunning
	 * overwrites both fields.
	 */
	public void bootstrapTable() throws Exception {
		logger.info("Bootstrapping locator table");
		Set<String> variomeIds = DBUtil.getDBCollections(VARIOME_DB);
		for (String varId : variomeIds) {
			if (!varId.equals(VARIOME_LOCATOR)) {
				String server = DBUtil.getServerForCollection(VARIOME_DB, varId);
				setVariomeLocation(varId, server);
				setLastAccessTime(varId);
				logger.info("Set location " + server + " for variome " + varId);
			}
		}
		logger.info("Done bootstrapping locator table");
	}

	/**
	 * No arguments prints usage, and locate needs an id. An unknown id prints "Location: null"
	 * because string concatenation renders null that way.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.out.println("Usage: VariomeLocator bootstrap|locate [options]");
			return;
		}
		if (args[0].equals("bootstrap")) {
			VariomeLocator vl = new VariomeLocator();
			vl.bootstrapTable();
		}
		else if (args[0].equals("locate")) {
			if (args.length < 2) {
				System.out.println("Usage: VariomeLocator locate [variomeId]");
				return;
			}

			VariomeLocator vl = new VariomeLocator();
			System.out.println("Location: "+vl.getVariomeLocation(args[1]));

		}

	}
}
