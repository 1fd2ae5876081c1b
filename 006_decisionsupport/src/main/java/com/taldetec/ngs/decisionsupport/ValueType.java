/*
 * Names the kinds of value: float, integer, dictionary, variant database and ontology.
 */
package com.taldetec.ngs.decisionsupport;

public enum ValueType {
	FLOAT,
	INTEGER,
	DICTIONARY,
	VARIANTDB,
	ONTOLOGY,
}
