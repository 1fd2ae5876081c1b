/*
 * Export formats for a variome: JSON, full or simple TSV, and VCF.
 */
package com.taldetec.ngs.decisionsupport;

public enum VariomeExportType {	
	 VARIOME_EXPORT_JSON,VARIOME_EXPORT_TSV_FULL,VARIOME_EXPORT_TSV_SIMPLE,VARIOME_EXPORT_VCF
}
