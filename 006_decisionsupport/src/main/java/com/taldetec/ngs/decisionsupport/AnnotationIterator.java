/*
 * Wraps a database cursor as an Iterator of Annotation by casting each fetched document. A null
 * cursor acts as an empty sequence, and close releases the cursor once reading ends.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class AnnotationIterator implements Iterator<Annotation> {
    private DBCursor cursor;
    private AnnotationLevel level;
    private Logger logger = Logger.getLogger("AnnotationIterator.class");

    public AnnotationIterator(DBCursor cursor, AnnotationLevel l) {
        this.cursor = cursor;
        this.level = l;
    }

    @Override
    public boolean hasNext() {
        if (cursor != null)
            return cursor.hasNext();
        else
            return false;
    }

    @Override
    public Annotation next() {
        // Once the cursor is exhausted this returns null instead of throwing
        // NoSuchElementException.
        if (this.hasNext()) {
            DBObject temp = cursor.next();
            // The cast throws ClassCastException unless the cursor yields Annotation instances.
            return ((Annotation) temp);
        }
        else
            return null;
    }

    @Override
    public void remove() {
    }

    public void batchSize(int n) {
        // Zero or negative counts are ignored, leaving the cursor's setting unchanged.
        if (n > 0) {
            this.cursor.batchSize(n);
        }
    }

    public void skip(int n) {
        if (n > 0) {
            this.cursor.skip(n);
        }
    }

    public void close() {
        if (cursor != null) {
            cursor.close();
        }
    }

}
