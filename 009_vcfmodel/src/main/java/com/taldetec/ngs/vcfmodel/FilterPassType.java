/*
 * Three outcomes for a record's filter: passed, failed, or unknown when the value is missing.
 */
package com.taldetec.ngs.vcfmodel;

public enum FilterPassType{
    PASS,
    FAIL,
    UNKNOWN
}
