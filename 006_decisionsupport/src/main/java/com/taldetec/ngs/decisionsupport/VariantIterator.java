/*
 * Adapts a MongoDB cursor to Iterator<Variant> and caps server-side query time at 30 minutes. The
 * skip and batchSize helpers pass straight to the cursor, and toArray or close releases it.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class VariantIterator implements Iterator<Variant> {

	private DBCursor cursor;
	
	private Logger logger = Logger.getLogger("VariantIterator.class");;
	
	public VariantIterator(DBCursor cursor){
		this.cursor = cursor.maxTime( 30 , TimeUnit.MINUTES );
	}
	
	@Override
	public boolean hasNext() {
		return cursor.hasNext();
	}

	@Override
	public Variant next() {
		Variant variant = null;
		// When the cursor is exhausted, next returns null instead of throwing; the cast assumes
		// the cursor yields Variant objects.
		if (this.hasNext()){
			variant = (Variant) cursor.next();
		}
		return variant;
	}
		
	public void skip(int n){
		this.cursor.skip(n);
	}
		
	public void batchSize(int n){
		this.cursor.batchSize(n);
	}

	@Override
	public void remove() {
	    //do nothing
	}
	
	public int count(){
		return cursor.count();
	}
	
	public List<DBObject> toArray() {
        if(cursor != null){
        	// Drains the cursor and then closes it, so the iterator is spent afterwards.
        	List<DBObject> array = cursor.toArray();
        	cursor.close();
        	return array;
        }
        return null;
    }
	
	public void close() {
        if(cursor != null){
        	cursor.close();
        }
    }

	public DBObject explain() {
		DBObject dbo = null;
		if(cursor != null){
        	dbo = cursor.explain();
        }
        return dbo;
	}
}
