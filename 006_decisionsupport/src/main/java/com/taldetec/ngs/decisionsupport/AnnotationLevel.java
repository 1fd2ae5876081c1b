package com.taldetec.ngs.decisionsupport;

/**
 * ! represents a list of levels at which annotations are associated with their
 * parent
 * 
 * 
 */
public enum AnnotationLevel {
    /**
     * Declaration order fixes each constant's ordinal value.
     */
    unknown, locus, variant, gene, rna, aminoacid, transcript, protein, geneset
}
