package com.taldetec.ngs.decisionsupport;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A entity that is one record in a mongoDB for its ontology.
 * <p>
 * An entity is one node in an ontology network.
 */
public class OntologyEntity extends BasicDBObject {
	private transient Logger logger = Logger.getLogger(OntologyEntity.class);

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_COMMENT = "comment";
	public static final String COLUMN_IS_A = "is_a";

	/**
	 * Creates a new instance of this class defined by the specified DBObject.
	 * 
	 * @param object
	 */
	public OntologyEntity(final DBObject object) {
		putAll(object);
	}

	/**
	 * The entity id
	 * 
	 * @return entity id, e.g. GO:0010003
	 */
	public String getId() {
		return (String) get(COLUMN_ID);
	}

	/**
	 * The entity name
	 * 
	 * @return entity name
	 */
	public String getName() {
		return (String) get(COLUMN_NAME);
	}

	/**
	 * The entity comments
	 * 
	 * @return entity comments
	 */
	public String getComments() {
		return (String) get(COLUMN_COMMENT);
	}
	
	/**
	 * Get all relation ids for a given relation
	 * 
	 * @param type
	 * @return
	 */
	public Set<String> getRelationIds(String type){
		// The field may hold one id string or a list of ids. A missing field, or any other type,
		// gives an empty set.
		Set<String> relationIds = new HashSet<String>();
		Object ids = get(type);
		if (ids != null){
			 if (ids instanceof String){
				 relationIds.add((String) ids);
			 }
			 else if (ids instanceof List){
				 // List elements are cast to String; any other element type throws
				 // ClassCastException.
				 for (String id:(List<String>) ids){
					 relationIds.add(id);
				 }
			 }
			
		}
		
		return relationIds;
	}
}
