package com.taldetec.ngs.ver.entities.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The metadata of one sample of an analysis: workflow, reference, annotation sources and attributes.
 */
public class SampleMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sampleId;
	private String sampleName;
	private String analysisId;
	private String analysisName;
	private String relationshipType;
	private String workflowId;
	private String workflowName;
	private String referenceId;
	private String referenceName;
	private String annotationSources;
	private Map<String, String> sampleAttributes = new HashMap<String, String>();

	public SampleMetadata() {
	}

	/**
	 * @return the sampleId
	 */
	public String getSampleId() {
		return sampleId;
	}

	/**
	 * @param sampleId the sampleId to set
	 */
	public void setSampleId(String sampleId) {
		this.sampleId = sampleId;
	}

	/**
	 * @return the sampleName
	 */
	public String getSampleName() {
		return sampleName;
	}

	/**
	 * @param sampleName the sampleName to set
	 */
	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	/**
	 * @return the analysisId
	 */
	public String getAnalysisId() {
		return analysisId;
	}

	/**
	 * @param analysisId the analysisId to set
	 */
	public void setAnalysisId(String analysisId) {
		this.analysisId = analysisId;
	}

	/**
	 * @return the analysisName
	 */
	public String getAnalysisName() {
		return analysisName;
	}

	/**
	 * @param analysisName the analysisName to set
	 */
	public void setAnalysisName(String analysisName) {
		this.analysisName = analysisName;
	}

	/**
	 * @return the relationshipType
	 */
	public String getRelationshipType() {
		return relationshipType;
	}

	/**
	 * @param relationshipType the relationshipType to set
	 */
	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	/**
	 * @return the workflowId
	 */
	public String getWorkflowId() {
		return workflowId;
	}

	/**
	 * @param workflowId the workflowId to set
	 */
	public void setWorkflowId(String workflowId) {
		this.workflowId = workflowId;
	}

	/**
	 * @return the workflowName
	 */
	public String getWorkflowName() {
		return workflowName;
	}

	/**
	 * @param workflowName the workflowName to set
	 */
	public void setWorkflowName(String workflowName) {
		this.workflowName = workflowName;
	}

	/**
	 * @return the referenceId
	 */
	public String getReferenceId() {
		return referenceId;
	}

	/**
	 * @param referenceId the referenceId to set
	 */
	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	/**
	 * @return the referenceName
	 */
	public String getReferenceName() {
		return referenceName;
	}

	/**
	 * @param referenceName the referenceName to set
	 */
	public void setReferenceName(String referenceName) {
		this.referenceName = referenceName;
	}

	/**
	 * @return the annotationSources
	 */
	public String getAnnotationSources() {
		return annotationSources;
	}

	/**
	 * @param annotationSources the annotationSources to set
	 */
	public void setAnnotationSources(String annotationSources) {
		this.annotationSources = annotationSources;
	}

	/**
	 * @return the sampleAttributes
	 */
	public Map<String, String> getSampleAttributes() {
		return sampleAttributes;
	}

	/**
	 * @param sampleAttributes the sampleAttributes to set
	 */
	public void setSampleAttributes(Map<String, String> sampleAttributes) {
		this.sampleAttributes = sampleAttributes;
	}
}
