/*
 * Lists the two region kinds, PAR1 and PAR2.
 */
package com.taldetec.ngs.decisionsupport;

public enum PARRegionType {
	PAR1,
	PAR2;
}
