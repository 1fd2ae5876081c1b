/*
 * Fixed set of variant categories, from SNV and INDEL to fusions.
 */
package com.taldetec.ngs.decisionsupport;

public enum VariantType {
    SNV, INDEL, MNV, REF,NOCALL,CNV,LONGDEL,FUSION,EXPR_CONTROL,ASSAYS_5P_3P,RNA_HOTSPOT,GENE_EXPRESSION
}
