/*
 * Wraps a cursor over audit documents as an Iterator of AuditObject by casting each document.
 * Callers close it when finished to release the cursor.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBCursor;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class AuditObjectIterator implements Iterator<AuditObject> {
    private DBCursor cursor;
    private Logger logger = Logger.getLogger("AuditObjectIterator.class");

    public AuditObjectIterator(DBCursor cursor) {
        this.cursor = cursor;
    }

    @Override
    public boolean hasNext() {
        return cursor.hasNext();
    }

    @Override
    public AuditObject next() {
        // Stays null when the cursor is exhausted, so next returns null rather than throwing.
        AuditObject auditObj = null;
        if (this.hasNext()) {
            auditObj = (AuditObject) cursor.next();
        }
        return auditObj;
    }

    public void skip(int n) {
        // The count goes to the cursor unchecked, with no positive-value guard here.
        this.cursor.skip(n);
    }

    public void batchSize(int n) {
        this.cursor.batchSize(n);
    }

    @Override
    public void remove() {
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }
}
