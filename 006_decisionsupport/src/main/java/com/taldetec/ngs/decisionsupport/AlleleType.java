/*
 * Allele categories; AlleleUtils.callType returns only the seven from REF to NOCALL.
 */
package com.taldetec.ngs.decisionsupport;

public enum AlleleType {
	REF,
	SNV,
	MNV,
	INSERTION,
	DELETION,
	BLOCK_SUBS,
	NOCALL,
	CNV,
	LONGDEL,
	FUSION;
}
