package com.taldetec.ngs.decisionsupport;

import org.apache.log4j.Logger;

/**
 * Relation type between two entities in the ontology
 */

public class OntologyRelation {
	private String relationId;
	
	private transient Logger logger = Logger.getLogger(OntologyRelation.class);
	
	public OntologyRelation(String type) {
		// The type is the name of the entity field that holds related ids, e.g.
		// OntologyEntity.COLUMN_IS_A.
		relationId = type;
	}
	
	/**
	 * The relation type id in a relation
	 * @return relation id
	 */
	public String getType(){
		return relationId;
	}
	
	public void setType(String type){
		relationId = type;
	}
	
	/**
	 * Returns a new instance on every call.
	 */
	public static OntologyRelation getRelation(String type){
		return new OntologyRelation(type);
	}
}
