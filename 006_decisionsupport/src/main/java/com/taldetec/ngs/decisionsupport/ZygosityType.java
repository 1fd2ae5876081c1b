package com.taldetec.ngs.decisionsupport;

/**
 * The enumeration of variant zygosity types. For now, they are Homozygous and
 * Heterozygous.
 * 
 * 
 */
public enum ZygosityType {
	Homozygous, Heterozygous
}
