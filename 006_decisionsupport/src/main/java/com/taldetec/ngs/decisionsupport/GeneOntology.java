package com.taldetec.ngs.decisionsupport;

/**
 * Relations of the gene ontology.
 */
public class GeneOntology {
	public static final OntologyRelation IS_A_RELATION = new OntologyRelation(OntologyEntity.COLUMN_IS_A);
}
