/*
 * Classification levels, in order from unclassified to pathogenic. VariantClassificationUtil maps
 * user labels onto them by position, starting one past unclassified.
 */
package com.taldetec.ngs.decisionsupport;

public enum VariantClassification
{
	unclassified,
	unknown,
	benign,
	suspected_benign,
	suspected_pathogenic,
	pathogenic
}
