/*
 * Lists the three gender values: Male, Female and Unknown.
 */
package com.taldetec.ngs.decisionsupport;

public enum GenderType {
	Male,
	Female,
	Unknown,
}
