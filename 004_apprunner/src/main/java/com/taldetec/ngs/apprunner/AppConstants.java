/*
 * Gathers shared constants: integer result codes, string keys such as the analysis, sample, user
 * and workflow fields that other code uses to name values, and the file name app.consumed.
 */
package com.taldetec.ngs.apprunner;

public class AppConstants 
{
	/**
	 * Result codes are plain ints with zero for success; the three values are distinct, so callers
	 * can compare them with ==.
	 */
	public static final int SUCCESSFUL=0;
	public static final int FAILURE=1;
	public static final int NO_ACTION_TAKEN = 2;

	public static final String SAMPLE_IDS = "sampleIds";
	public static final String ANALYSIS_ID = "analysisId";
	public static final String REFERENCE_NAME = "referenceName";
	public static final String SAMPLE_NAMES = "sampleNames";
	public static final String WORKFLOW_NAME = "workflowName";
	public static final String ANALYSIS_NAME = "analysisName";
	public static final String SAMPLE_RELATIONS = "sampleRelations";
	public static final String USER_NAME = "userName";
	public static final String USER_ID = "userId";
	public static final String USER_ADDRESS = "userAddress";
	public static final String USER_ORGANIZATION = "userOrganization";
	public static final String AUTH_TOKEN = "authToken";
	public static final String VARIOMES = "variomes";
	public static final String CONSUMED_FILE = "app.consumed";
	// Is this a workflow with e-commerce
	public static final String E_COMMERCE_ENABLED="eCommerceEnabled";
	// Is this a workflow with cancer flow
	public static final String CANCER_TYPE="cancerType";
}
