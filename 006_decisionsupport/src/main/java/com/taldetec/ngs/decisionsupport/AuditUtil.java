package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.WriteConcern;

import org.apache.log4j.Logger;

/*
 * This class records an audit log of all operations performed on a Variome
 * (a mongodb database as described in Variome) identified by variome name. For
 * audit purposes, a Variome database is really a collection of Variant documents
 * (database). Hence the audit logs of all operations performed on a Variome can be 
 * obtained right after the database instance has been created.
 * 
 * All auditable events are logged to a single mongodb collection (see AuditObject). 
 * 
 * The context or "instance" in which an event occurred is described by the variome name.
 */

public class AuditUtil {
    /**
     * Set once in the static block. If that setup fails, only an error is logged and this stays
     * null, so every method that uses it throws NullPointerException.
     */
    private static DBCollection dbCollection = null;
    private final static String AUDIT_LOG_NAME = "audit";
    private final static Logger logger = Logger.getLogger(AuditUtil.class);

    /**
     * A list of auditable events
     */
    public enum Ops {
        INSERT, UPDATE, DELETE, RESTORE, SET_PERSISTENT_FILTER
    }

    static {
        try {
            dbCollection = DBUtil.getDBCollection("Variome", AUDIT_LOG_NAME);
            // Makes find return AuditObject instances, which the casts in this class and in
            // AuditObjectIterator depend on.
            dbCollection.setObjectClass(AuditObject.class);
        }
        catch (Exception e) {
            logger.error(dseResource.EXCEPTION_2005, e);
        }
    }
    
    /**
     * Get latest audit event for a Variome
     * @param variome Variome instance
     * @return the latest AuditObject, or null if there is none
     */
    public static AuditObject getLastEvent (Variome variome) {
    	AuditObject auditObj = null;

        if (variome != null) {
	    	String tableName = variome.getDBTable().getName();
	    	DBObject filter = new BasicDBObject(AuditObject.KEY_VARIOME, tableName);
            // _id holds the event timestamp, so sorting _id descending puts the newest event
            // first.
            DBObject sortBy = new BasicDBObject(AuditObject.KEY_ID, -1);	// reverse chronological order
            DBCursor cursor = dbCollection.find(filter).sort(sortBy).limit(1);

            if (cursor != null && cursor.hasNext()) {
            	auditObj = (AuditObject) cursor.next();
            }

            // Closed whether or not a document was found.
            cursor.close();
        }

        return auditObj;
    }
    
    /**
     * Iterate over the audit objects in a Variome object
     * 
     * @param variome Variome instance
     * @return AuditObject iterator
     */
    public static AuditObjectIterator auditObjectIterator(Variome variome) {
        
        // Returns null for a null variome. The caller owns the cursor and should close the
        // iterator.
        AuditObjectIterator iterator = null;
        
        if (variome != null) {
            String tableName = variome.getDBTable().getName();
            DBObject filter = new BasicDBObject(AuditObject.KEY_VARIOME, tableName);
            DBCursor cursor = dbCollection.find(filter);
            iterator = new AuditObjectIterator(cursor);
        }
        
        return iterator;
    }

    /**
     * Log an audit event
     * 
     * @param auditObj
     */
    public static void log(AuditObject auditObj) {
        if (auditObj != null) {
            // save inserts, or replaces by _id. WriteConcern.SAFE waits for the server to
            // acknowledge, so write errors surface as exceptions.
            dbCollection.save(auditObj, WriteConcern.SAFE);    // make sure the audit log objects are synced
        }
    }

    /**
     * Log an audit event
     * 
     * @param variome (not null)
     * @param variant (not null)
     * @param op    auditable operation
     */
    public static void log(Variome variome, Variant variant, Ops op, long timestamp) {
        // Only DELETE, INSERT, RESTORE and SET_PERSISTENT_FILTER are logged here; any other op
        // does nothing. UPDATE goes through the overload with before and after states.
        if (op == Ops.DELETE) {
        	AuditObject auditObj = new AuditObject(variome, variant, op, timestamp);
            log(auditObj);
        }
        else if (op == Ops.INSERT) {
        	AuditObject auditObj = new AuditObject(variome, variant, op, timestamp);
            log(auditObj);
        }
        else if (op == Ops.RESTORE) {
        	AuditObject auditObj = new AuditObject(variome, variant, op, timestamp);
            log(auditObj);
        }
        else if (op == Ops.SET_PERSISTENT_FILTER) {
            // The variant argument is dropped, making this a global event for the variome.
            AuditObject auditObj = new AuditObject(variome, null /* no variant obj */, op, timestamp);
            log(auditObj);
        }
    }

    /**
     * Log an audit event for an occurrence of an operation
     * 
     * @param variome (not null)
     * @param variant (not null)
     * @param op auditable operation
     * @param oldObj (for UPDATE ops only)
     * @param newObj (for UPDATE ops only)
     */
    public static void log(Variome variome, Variant variant, Ops op, Variant oldObj, Variant newObj, long timestamp) {
        // Any op other than UPDATE is silently ignored.
        if (op == Ops.UPDATE) {
        	AuditObject auditObj = new AuditObject(variome, variant, op, oldObj, newObj, timestamp);
            log(auditObj);
        }
    }

    /**
     * Remove all audit log events for a Variome (in a table, just a
     * collection of documents)
     * 
     * @param variome (not null)
     */
    public static void emptyAuditLog(Variome variome) {
        if (variome != null) {
            AuditObjectIterator iterator = auditObjectIterator(variome);
            
            if (iterator != null) {
                while (iterator.hasNext()) {
                    // Each document is removed by using itself as the query, one at a time while
                    // iterating.
                    dbCollection.remove(iterator.next(), WriteConcern.SAFE); // make sure these are deleted and synced
                }
            }
        }
    }
    
    /**
     * Drop the audit collection. This will permanently remove all the audit log
     * objects in the database.
     */
    public static void emptyAuditLog() {
        // This drops the whole collection, clearing events for every variome, not just one.
        dbCollection.drop();
    }
    
    /**
     * Get the size of the audit log. This is a count of the number of audit log
     * objects currently stored in the database.
     * 
     * @return Long count of audit events
     */
    public static long getAuditEventCount() {
        return dbCollection.count();
    }
    
    /**
     * Get the size of the audit log for a particular Variome database
     * 
     * @param variome instance
     * @return Long count of audit events
     */
    public static long getAuditEventCount(Variome variome) {
        long count = 0;
        
        if (variome != null) {
            String tableName = variome.getDBTable().getName();
            DBObject filter = new BasicDBObject(AuditObject.KEY_VARIOME, tableName);
            // Counts only documents whose variome field equals this table name.
            count = dbCollection.count(filter);
        }
        
        return count;
    }
}
