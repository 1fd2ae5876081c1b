package com.taldetec.ngs.common;

/** Options for Conversion. These values are passed into conversion as (possibly nulls) ConversionOptions
 * that will effect some piece of the conversion process.
 *
 */
public enum ConversionOptions {
	/** Do not populate Actions in output Object */
	IGNORE_ACTIONS_CONVERSION,
	/** Do not populate Flags in output Object */
	IGNORE_FLAGS_CONVERSION,
	/** Do not explore child Objects of Object, only get parent data. Child might have 1 value (ref is not collection) or lots of values (collection backed ref) */
	IGNORE_CHILD_ACTIONS,
	/** Do not populate User in output Object */
	IGNORE_USER_CONVERSION,
	/** Do not populate Organization in output Object */
	IGNORE_ORGANIZATION_CONVERSION,
	/** Do not populate Specimen in output Object */
	IGNORE_SPECIMEN_CONVERSION,
	/** Do not populate SpecimenAttribute in output Object */
	IGNORE_SPECIMEN_ATTRIBUTE_CONVERSION,
	/** Do not populate SpecimenFiles in output Object */
	IGNORE_SPECIMEN_FILES_CONVERSION,
	/** Ignore any preliminary checks in updates to ensure that Results are not being processed */
	IGNORE_ANALYSIS_RUNNING_CHECK,
	/** Do not populate Normal Specimen in output Object */
	IGNORE_NORMAL_SPECIMEN,
	/** Do not populate Workflow in output Object */
	IGNORE_WORKFLOW_CONVERSION,
	/** Do not populate Workflow -> Module links in output Object */
	IGNORE_WORKFLOW_MODULE_CONVERSION,
	/** Do not populate Workflow -> ReferenceFile links in output Object */
	IGNORE_WORKFLOW_REFERENCEFILE_CONVERSION,
	/** Do not populate Workflow -> FilterPlugin links in output Object */
	IGNORE_WORKFLOW_PLUGIN_CONVERSION,
	/** Do not populate Workflow -> Primer links in output Object */
	IGNORE_WORKFLOW_PRIMER_CONVERSION,
	/** Do not populate Workflow -> Baseline links in output Object */
	IGNORE_WORKFLOW_BASELINE_CONVERSION,
	/** Do not populate AnnotationSets in output Object */
	IGNORE_ANNOTATION_SET_CONVERSION,
	/** Do not populate ReportTemplate in output Object */
	IGNORE_REPORT_TEMPLATE_CONVERSION,
	/** Do not populate FilterChain in output Object */
	IGNORE_FILTERCHAIN_CONVERSION,
	/** Do not populate Filters in output Object */
	IGNORE_FILTER_CONVERSION,
	/** Do not populate CnvBaseline in output Object */
	IGNORE_CNVBASELINE_CONVERSION,
	/** Do not populate AnalysisTemplate in output Object */
	IGNORE_ANALYSISTEMPLATE_CONVERSION,
	/** Do not populate AnalysisModule Object */
	IGNORE_ANALYSIS_MODULE_CONVERSION,
	/** Do not populate container plugin Object */
	IGNORE_CONTAINER_PLUGIN_CONVERSION,
	/** Do not populate UpdatedBy User Object */
	IGNORE_UPDATEDBY_USER_CONVERSION,
	/** Do not populate genomeFile in output Object */
	IGNORE_GENOME_FILE_CONVERSION,
	/** Do not populate annotationSource in output Object */
	IGNORE_ANNOTATION_SOURCE_CONVERSION
}
