/*
 * Lists the region categories a locus can be classified into; unknown comes first, with ordinal
 * zero.
 */
package com.taldetec.ngs.decisionsupport;

public enum LocusClassification
{
    unknown,
    intergenic,
    intronic,
    exonic,
    utr_5,
    utr_3,
    splicesite_5,
    splicesite_3,
    upstream,
    downstream,
    exonic_nc,
    intronic_nc,
    ncRNA,
    nonCoding,
}
