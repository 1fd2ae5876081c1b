package com.taldetec.ngs.decisionsupport;

/**
 * ! this enumeration represents the list of possible source types the
 * annotation can be sourced from
 * 
 * 
 */
public enum AnnotationSourceType {
    /**
     * Declaration order fixes each constant's ordinal value.
     */
    DBSNP, VARIANTKB, VARIANTDB, COSMIC, OMIM, GENEMODEL, GENEPANEL, GENESET, FUNCSCORES, ONTOLOGY, LOCUS, AMINOACID, ONCOMINE, PFAM, DRUGBANK, CLINVAR, GENERIC
}
