package com.taldetec.ngs.decisionsupport;

/**
 * The enumeration of variome types.
 */
public enum VariomeType {
	/**
	 * toString and valueOf use these names, so renaming a constant changes its text form.
	 */
	Unknown,Aneuploidy,Germline, Somatic, GeneticDisease, GeneticDiseaseControl
}
