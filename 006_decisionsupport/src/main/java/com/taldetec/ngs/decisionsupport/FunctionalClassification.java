/*
 * Lists the functional classification values, from refAllele and unknown through synonymous,
 * missense and frameshift kinds.
 */
package com.taldetec.ngs.decisionsupport;

public enum FunctionalClassification {
	refAllele,
	unknown,
	synonymous,
	missense,
	nonframeshiftInsertion,
	nonframeshiftDeletion,
	nonframeshiftBlockSubstitution,
	nonsense,
	stoploss,
	frameshiftInsertion,
	frameshiftDeletion,
	frameshiftBlockSubstitution,
}
