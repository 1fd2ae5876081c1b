/*
 * Holds the application's error codes as five-digit numeric strings: a few plain String constants
 * in the 300xx block, then one nested enum per service area whose constants each carry a code.
 * Callers choose an entry by enum type and constant name and read its code through getValue, which
 * returns the string passed to the private constructor. The leading digits group codes by area,
 * for example 310xx for users and 316xx for analyses. Across the whole class each code string
 * appears once, so a code found in a log or response leads back to exactly one entry. Nothing here
 * changes after the class and its enums are initialized, so there is no call order to respect.
 */
package com.taldetec.ngs.common;

/**
 * Declared abstract with only static members, so it is used as a namespace through the class name,
 * e.g. EConstant.GenericCodeExcpetion.FATAL_ERROR, and is not built with new. The plain String
 * constants below are compile-time constants, so Java inlines them into the classes that use them;
 * editing one takes effect in a caller only once that caller is recompiled.
 */
public abstract class EConstant {
	
	
	//Test Error Code
	public static final String TEST_ERROR_CODE = "30001";
	
	//Empty Input Stream
	public static final String EMPTY_INPUTSTREAM_ERROR = "30002";

	//Destination null error
	public static final String DESTINATION_NULL_ERROR = "30003";
	
	//File get by ID error
	public static final String FILE_GET_BY_ID_ERROR = "30004";
	
	//File save error
	public static final String FILE_SAVE_ERROR = "30005";
	
	// Read error. 
	public static final String READ_ERROR = "30006";
	
	//Insufficient space error
	public static final String SPACE_INSUFFICIENT_ERROR = "30007";
	
	//File name blank
	public static final String FILE_NAME_NOT_PRESENT = "30008";
	
	//Bed file extension invalid
	public static final String BEDFILE_EXTENSION_INVALID = "30009";
	
	//Tsv file extension invalid
	public static final String TSVFILE_EXTENSION_INVALID = "30010";
	
	//Search text length validation error code
	public static final String SEARCHTEXT_LENGTH_VALIDATION_ERROR_CODE = "30011";
	
	//IOException
	public static final String IOEXCEPTION_ERROR_CODE = "30012";

	//Invalid Search Query Exception error code
	public static final String INVALID_SEARCH_QUERY_EXCEPTION_ERROR_CODE = "30013";
	
	//File Not Found Error
	public static final String FILE_NOT_FOUND_ERROR_CODE ="30014";
	
	
	//SearchText should not be null
	public static final String SEARCHTEXT_NULL = "30016";
	
	//User not permitted to search data
	public static final String ACCESS_DENIED_TO_SEARCH_DATA = "30017";
	
	//Server property not found error
	public static final String SERVER_PROPERTY_NOT_FOUND = "30019";
		
	//Latest version not found exception
	public static final String LATEST_VERSION_NOT_FOUND_EXCEPTION = "30022";
	
	//Version not found Exception
	public static final String VERSION_NOT_FOUND_EXCEPTION = "30023";
	
	//Version Is Empty  Exception
	public static final String VERSION_IS_EMPTY_EXCEPTION = "30024";
	
	/******************** Generic Exception types **************************/
	
	public static enum GenericCodeExcpetion{
		/**
		 * Generic codes use the 301xx block, starting at 30101, apart from the 300xx String
		 * constants above. So IOEXCEPTION here ("30107") and IOEXCEPTION_ERROR_CODE ("30012") are
		 * two different strings, and a caller matching one will not match the other.
		 */
		GRDATABASE_EXCEPTION("30101"),
		GRUNIQUE_CONSTRAINT_VIOLATION_EXCEPTION("30102"),
		FATAL_ERROR("30103"),
		ILLEGAL_THREAD_STATE_EXCEPTION("30104"),
		GRENTITY_NOTFOUND("30105"),
		HIBERNATE_EXCEPTION("30106"),
		IOEXCEPTION("30107"),
		/**
		 * Codes inside an enum are not consecutive: 30107 is followed by 30109 here. The next free
		 * code therefore cannot be worked out from the number of entries; check the values already
		 * in use, in every enum, before adding one.
		 */
		URISYNTAXEXCEPTION("30109"),
		E1_WEBSERVICE_FATAL_ERROR("30111"),
		DECISION_SUPPORT_SYSTEM_ERROR("30112"),
		ACCESS_DENIED("30113"),
		UNKNOWN_ERROR("30114"),
		ILLEGAL_PARAMS("30116"),
		// ClassNotFoundException
		CLASS_NOT_FOUND("30117"), 
		
		// E1 Not Enabled
		E1_NOT_ENABLED("30118"), 
		
		// E1 LT Account Not Linked
		E1_ACCOUNT_IS_NOT_LINKED("30119"), 
		
		
		/**
		 * The semicolon closes the constant list, so a new entry goes before it, with a comma
		 * added after this one, and passes its code string to the constructor below.
		 */
		INVALID_ACCESS_ENTITY("30120");
		
		
		
		/**
		 * Final and set only by the constructor, so each constant keeps the code it was declared
		 * with; this is the string getValue hands back.
		 */
		private final String value;

		/**
		 * Java runs an enum constructor only while the constants above are being created. It
		 * therefore runs once per constant, e.g. once with "30101" for GRDATABASE_EXCEPTION, and
		 * no other code can create further entries.
		 */
		private GenericCodeExcpetion(String value) {
			this.value = value;
		}

		/**
		 * Returns the stored code unchanged. The result is a String, so comparing it with a code
		 * read from elsewhere, such as a parsed response, needs equals rather than ==.
		 */
		public String getValue() {
			return this.value;
		}
	}
	
	/******************** User Code Exception Types **************************/
	public static enum UserErrorCodeExcpetion{
		/**
		 * User codes occupy the 310xx block, from 31001 up to 31035, and follow the same field,
		 * constructor and getter pattern as GenericCodeExcpetion.
		 */
		USER_NOTFOUND("31001"),
		USER_NAME_NULL("31002"),
		USER_FIRST_NAME_NULL("31003"),
		USER_EMAIL_NULL("31004"),
		USER_EMAIL_INVALID("31005"),
		USER_CREATE_ERROR("31006"),
		/**
		 * Although this sits in the user block with 31007, its code is separate from
		 * AuthenticationServiceException.NULL_AUTHENTICATION_TOKEN ("36501") further down. A
		 * handler that covers authentication failures has to test both values.
		 */
		GRAUTHENTICATION_EXCEPTION("31007"),
		USER_LAST_NAME_NULL("31008"),
		USER_FIRST_NAME_LESS_THAN_MIN("31009"),
		USER_LAST_NAME_LESS_THAN_MIN("31010"),
		USER_EMAIL_ALREADY_EXISTS("31011"),
		USER_SOLE_OWNER_OF_COLLABRATION("31012"),
		USER_FIRST_NAME_MORE_THAN_MAX("31013"),
		USER_LAST_NAME_MORE_THAN_MAX("31014"),
		USER_ROLE_NOT_FOUND("31016"),
		USER_CANNOT_EDIT("31018"),
		USER_CANNOT_DELETE("31019"),
		USER_NOT_IN_PENDING_STATE("31020"),
		USER_TEMPLATE_FILE_NOT_FOUND("31021"),
		NULL_BATCH_USER_FILE_OBJECT("31024"),
		NULL_BATCH_USER_IMPORT_DATA("31025"),
		USER_ALREADY_IN_ENABLED_STATE("31026"),
		CANNOT_DISABLE_DISABLED_USER("31028"),
		USER_FIRST_NAME_INVALID("31029"),
		USER_LAST_NAME_INVALID("31030"),
		INVALID_USER_STATE("31031"),
		/**
		 * This entry ("31032") and USER_EMAIL_ALREADY_EXISTS ("31011") are distinct codes with
		 * close names. A check for one of them does not catch the other.
		 */
		EMAIL_ALREADY_IN_USE("31032"),
		INVALID_USERDATA("31033"),
		USER_ROLES_EMPTY("31034"),
		INVALID_PHONE_NUMBER("31035");
		
		/**
		 * Same storage pattern as the generic enum: one final code string per constant, fixed by
		 * the constructor.
		 */
		private final String value;

		private UserErrorCodeExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/******************** UserGroup Code Exception Types **************************/
	public static enum UserGroupErrorCodeExcpetion{
		
		USERGROUPNOTFOUND_ERROR_CODE("30401"),
		/**
		 * An entry with this name also exists in OrganizationErrorCodeExcpetion, with "37001". If
		 * both enums are statically imported, the bare name ORGANIZATION_NAME_NULL no longer
		 * compiles as an unqualified reference, so qualify it with the enum type.
		 */
		ORGANIZATION_NAME_NULL("30402"),
		FOLDER_CREATION_ERROR("30403");
		private final String value;

		private UserGroupErrorCodeExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	

	/******************** SpecimenRelation Exception Types **************************/
	
	public static enum SpecimenRelationExceptions{
		/**
		 * The single relation code "31251" sits in the 312xx specimen block, above the highest
		 * specimen code used (31226), so the two enums do not collide.
		 */
		SPECIMENRELATION_NOTFOUND_ERROR_CODE("31251");

		private final String value;

		private SpecimenRelationExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/******************** Specimen Exception Types **************************/
	
	public static enum SpecimenServiceExceptions{
		/**
		 * Specimen codes run from 31201 to 31226 in the 312xx block; several numbers in between,
		 * such as 31204 and 31209, appear in no entry.
		 */
		SPECIMENNOTFOUND_ERROR_CODE("31201"),
		SPECIMEN_NAME_NULL("31202"),
		SPECIMEN_FILE_IN_USE_BY_RUNNING_ANALYSISD("31203"),
		SPECIMEN_FILE_NULL("31205"),
		SPECIMEN_NAME_INVALID("31206"),
		SPECIMEN_NAME_ALREADY_EXISTS("31207"),
		INVALID_SPECIMEN_FILE("31208"),
		SPECIMEN_ATTRIBUTEMASTER_NOTFOUND("31210"),
		SPECIMEN_ATTRIBUTEID_REQUIRED("31211"),
		VCF_VALIDATION_FAILURE("31212"),
		MULTIPLE_TYPES_OF_FILES("31213"),
		BATCH_SPECIMEN_FILE_NOT_EXIST("31214"),
		SPECIMEN_STATUS_LOCKED("31215"),
		UPLOADED_SPECIMEN_CSV_FILE_NOT_FOUND("31216"),
		UPLOADED_SPECIMEN_CSV_FILE_NOT_VALID("31217"),
		/**
		 * FATAL_ERROR is also declared in GenericCodeExcpetion ("30103"),
		 * TSLinkedAccountErrorCodeException ("40005") and AmpliseqServiceException ("35001"). Each
		 * carries its own code, so which constant a caller names decides the string returned.
		 */
		FATAL_ERROR("31221"),
		INVALID_BATCH_SPECIMEN_FILE_PATH("31222"),
		SPECIMEN_STATUS_LOCKED_ERROR("31223"),
		SPECIMEN_STATUS_PENDING_ERROR("31224"),
		SPECIMEN_FILE_IN_USE_BY_COMPLETED_ANALYSIS("31225"),

		/**
		 * The last specimen entry ends with the semicolon. The blank line above does not affect
		 * ordinal() or values(), which follow declaration order only.
		 */
		SPECIMEN_FILE_EXTENSION_NOT_VALID("31226");
		private final String value;

		private SpecimenServiceExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/******************** Analysis Exception Types **************************/
	
	public static enum AnalysisSpecificException{
		/**
		 * Analysis codes use the 316xx block, from 31601 to 31660, the largest set in this class.
		 */
		ANALYSIS_NOTFOUND("31601"),
		RESULT_BUNDLE_ERROR("31603"),
		ANALYSIS_ACCESS_DENIED_ERROR("31604"),
		VARIOME_NULL_ERROR("31605"),
		STATUS_FOR_ANALYSIS_DELETION("31607"),
		ANALYSIS_CHECKEDOUT_BY_ANOTHER_USER("31608"),
		ANALYSIS_NAME_NULL("31609"),
		ANALYSIS_WITH_GIVEN_NAME_ALREADY_EXISTS("31610"),
		INVALID_BAM_FILE("31611"),
		INVALID_ANALYSIS_NAME("31612"),
		NO_WORKFLOW_SELECTED("31614"),
		NO_SPECIMENS_SELECTED("31615"),
		/**
		 * The same name in SpecimenServiceExceptions carries "31212", while here it is "31616". A
		 * VCF validation failure therefore reports a different code depending on which enum the
		 * caller takes it from.
		 */
		VCF_VALIDATION_FAILURE("31616"),
		INVALID_NUMBER_OF_SAMPLES("31618"),
		INVALID_SAMPLE_RELATIONS("31619"),
		ANALYSIS_LOCKED("31620"),
		ANALYSIS_MAX_LENGTH("31621"),
		ANALYSIS_NONCOMPLETED("31622"),
		VARIOME_NOT_FOUND("31623"),
		ANALYSIS_OUTPUT_DIR_NOT_FOUND("31624"),
		CNVBASELINE_NOT_FOUND("31625"),
		PLUGIN_NOT_ACTIVATED("31626"),
		PLUGIN_NOTFOUND("31628"),
		PLUGIN_STATUS_INVALID("31629"),
		INVALID_STAGE("31630"),
		PLUGIN_LINKOUT_HTML_NOT_FOUND("31631"),
		PLUGIN_LINKOUT_NOT_FOUND("31632"),
		INVALID_STAGE_AND_CHECKOUT_TRUE("31633"),
		ANALYSIS_SPECIMEN_NOT_FOUND("31634"),
		ANNOTATION_CLASSIFICATION_IS_NULL("31635"),
		ANALYSIS_NOT_IN_RUNNING_STATE("31636"),
		ERROR_WHILE_ABORTING_ANALYSIS("31637"),
		INSUFFICIENT_SPACE_FOR_SHARE("31638"),
		ANALYSIS_ALREADY_SHARED("31639"),
		PRIMARY_ANALYSIS_NOT_FOUND("31640"),
		NO_REPORT_FOUND("31641"),
		CONTAINER_NOT_FOUND_REPORT("31642"),
		FINAL_REPORT_PDF_GENERATION_EXCEPTION("31643"),
		PLUGIN_IS_POST_ANALYSIS_EXCEPTION("31644"),
		SELF_SHARING_OF_ANALYSIS_NOT_ALLOWED("31646"),
		INVALID_CONTAINER_STAGE_FOR_CURRENT_OPERATION("31648"),
		ORIGINAL_ANALYSIS_DELETED("31649"),
		ORIGINAL_ANALYSIS_UNSHARED("31650"),
		PLUGIN_NOT_FOUND_FOR_BATCH_ANALYSIS("31651"),
		INVALID_VERSION_REFERENCE_FILE("31653"),
		INCOMPATIBLE_PLUGIN("31654"),
		TUMOR_CELLULARITY_ATTRIBUTE_MANDATORY("31655"),
		CANCER_TYPE_ATTRIBUTE_MANDATORY("31656"),
		EASY_STORAGE_EXCEPTION("31657"),
		ANALYSIS_ALREADY_SHARED_WITH_SAME_USER("31658"),
		INVALID_SEARCH("31659"),
		INVALID_VCF_FILE("31660");

		/**
		 * Unlike most enums here, this field is public, so callers can read
		 * AnalysisSpecificException.X.value directly as well as through getValue. Both give the
		 * same string, and final keeps the field from being reassigned.
		 */
		public final String value;

		public String getValue() {
			return this.value;
		}

		/**
		 * Declared after the getter, which makes no difference in Java; it still runs once per
		 * constant above while the enum is initialized.
		 */
		private AnalysisSpecificException(String value) {
			this.value = value;
		}
	}
	
	/******************** BatchAnalyses Exception Types **************************/
	public static enum BatchAnalysesSpecificException{
		/**
		 * Batch analysis codes use the 318xx block. Like AnalysisSpecificException, this enum
		 * exposes its code both as a public final field and through getValue.
		 */
		NOT_SUPPORTED_ANALYSES_APPLICATION_TYPE("31801"),
		INVALID_VARIANTGROUP_TYPE("31802");
		
		public final String value;

		public String getValue() {
			return this.value;
		}

		private BatchAnalysesSpecificException(String value) {
			this.value = value;
		}
	}
	
	 /******************** FilterChain Exception Types **************************/
	
	 public static enum FilterChainException{
		/**
		 * Filter chain codes take the lower part of the 332xx block (33201 to 33213).
		 * FilterException below continues the same hundred from 33251, so new codes in either enum
		 * must stay clear of the other's range.
		 */
		FILTERCHAINNOTFOUND_ERROR_CODE("33201"),
		DELETE_FILTERCHAIN_NOT_ALLOWED("33202"),
		FILTERCHAIN_ALREADY_EXISTS("33203"),
		FILTERCHAIN_NAME_NULL("33204"),
		INVALID_FILTERCHAIN_NAME("33206"),
		FILTER_NOTFOUND("33207"),
		DUPLICATE_FILTER_NOT_ALLOWED("33208"),
		FILTERCHAIN_NAME_MORE_THAN_MAX("33209"),
		FILTERCHAIN_STATUS_LOCKED("33210"),
		FILTERCHAIN_ION_DEFAULT("33211"),
		FILTERCHAIN_ANALYSIS_RUNNING("33212"),
		FILTERCHAIN_DELETE_ERROR("33213");
		private final String value;

		private FilterChainException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/******************** Filter Exception Types **************************/
	
	 public static enum FilterException{
		/**
		 * Starts at 33251, in the upper part of the 332xx block shared with FilterChainException.
		 */
		FILTER_NOT_FOUND("33251"),
		FILTER_ID_OR_NAME_NULL("33252"),
		FILTERS_NOT_FOUND("33253"),
		FILTER_NULL("33254"),
		FILTER_FATALERROR("33255");

		 
		private final String value;

		private FilterException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/******************** WorkFlow Exception Types **************************/
		
	public static enum WorkflowException{
		// workflow
		WORKFLOW_NOTFOUND("32001"),		
		/**
		 * Workflow codes use the 320xx block. The entries for not-found fields (32002 to 32005)
		 * and those for invalid fields (32006 to 32008) are separate codes for the same field
		 * names.
		 */
		WORKFLOW_APPLICATIONTYPE_NOTFOUND("32002"),
		WORKFLOW_NAME_NOTFOUND("32003"),
		WORKFLOW_STATUS_NOTFOUND("32004"),
		WORKFLOW_GROUPINGTYPE_NOTFOUND("32005"),

		WORKFLOW_STATUS_INVALID("32006"),
		WORKFLOW_APPLICATIONTYPE_INVALID("32007"),
		WORKFLOW_GROUPINGTYPE_INVALID("32008"),
		WORKFLOW_NAME_ALREADY_EXISTS("32009"),
		WORKFLOW_TEMPLATE_NOT_FOUND("32010"),
		WORKFLOW_TARGET_REGION_NULL("32011"),
		VARIANT_DETECTION_TYPE_INVALID("32012"),
		WORKFLOW_TEMPLATE_INVALID("32013"),
		PANEL_TECHNOLOGY_NULL("32014"),
		WORKFLOW_BLOB_NULL("32015"),
		DUPLICATE_PRIMER_NOT_ALLOWED("32016"),
		ERROR_WHILE_MARKING_AS_FAVORITE("32017"),
		ERROR_WHILE_MARKING_AS_UNFAVORITE("32018"),
		
		/**
		 * Codes jump from 32018 to 32021 here, and later skip 32023, so the declaration position
		 * of an entry says nothing about its number.
		 */
		WORKFLOW_STATUS_LOCKED("32021"),
		WORKFLOW_NAME_INVALID("32022"),
		WORKFLOW_NAME_MORE_THAN_MAX("32024"),
		// Delete error
		//Unable to delete this workflow because it is associated with one or more Running  Analysis
		ANALYSIS_IN_RUNNING_STATE("32025"),
		//Error while cloning workflow
		ERROR_WHILE_COPYING("32026"),
		
		/**
		 * The blank lines between entries are layout only; each constant still needs its trailing
		 * comma except the last, which ends with the semicolon.
		 */
		INVALID_CNVBASELINE("32027"),
		
		INVALID_MODULES("32028");

		private final String value;

		private WorkflowException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	
		
		
	}

	/******************** Attribute Exception Types **************************/
	
	public static enum AttributeException {
		// Attributes
		ATTRIBUTE_NOTFOUND("31401"),
		/**
		 * Attribute codes use the 314xx block, starting with ATTRIBUTE_NOTFOUND at "31401".
		 */
		ION_DEFAULT("31402"),
		ATTRIBUTE_NAME_NULL("31403"),
		INVALID_ATTRIBUTE_NAME("31405"),
		ATTRIBUTE_NAME_MORE_THAN_MAX("31406"),
		ATTRIBUTE_ALREADY_EXISTS("31407"),
		ATTRIBUTE_TYPE_NULL("31409"),
		ATRRIBUTE_STATUS_LOCKED("31410"),
		CONTROLLED_VOCAB_ATLEAST_ONE_OPTION("31411"),
		ATTRIBUTE_VALUEGARBLED_NULL("31412"),
		INVALID_ATTRIBUTE_VALUE("31413"),
		DUPLICATE_CONTROLLEDVOCUBLARYTERM("31414"),
		CONTROLLEDVOCUBLARYTERM_ALREADY_EXISTS("31415"),
		ATTRIBUTE_DESCRIPTION_MORE_THAN_MAX("31416");

		private final String value;

		private AttributeException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	 /******************** Annotaion Set Exception Types **************************/
	
	public static enum AnnotationSetExceptions{
		/**
		 * Annotation set and annotation source codes share one enum and the 322xx block (32201 to
		 * 32225), so the constant name, not the number range, tells the two subjects apart.
		 */
		ANNOTATIONSET_NOTFOUND("32201"),
		ANNOTATIONSOURCE_NOTFOUND("32202"),
		REFERENCEFILE_NOTFOUND("32203"),
		ANNOTATIONSET_NAME_EMPTY("32204"),
		ANNOTATIONSET_EMPTY_ANNOTATIONSOURCE_SET("32205"),
		ANNOTATIONSOURCE_NAME_EMPTY("32206"),
		ANNOTATIONSOURCE_VERSION_EMPTY("32207"),
		ANNOTATIONSOURCE_INVALID_FILE("32209"),
		ANNOTATIONSET_INVALID_NAME("32210"),
		ANNOTATIONSOURCE_INVALID_NAME("32211"),
		ANNOTATIONSET_NAME_ALREADY_EXISTS("32212"),
		ANNOTATIONSOURCE_NAME_ALREADY_EXISTS("32213"),
		ANNOTATIONSET_CAN_NOT_DELETE_FACTORY_PROVIDED("32214"),
		ANNOTATIONSET_CAN_NOT_DELETE_INVALID_STATUS("32215"),
		ANNOTATIONSET_CAN_NOT_DELETE_ANALYSIS_RUNNING("32216"),
		ANNOTATIONSET_CAN_NOT_LOCK_ALREADY_LOCKED("32217"),
		ANNOTATIONSET_CAN_NOT_LOCK_FACTORY_PROVIDED("32218"),
		ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_LOCKED("32219"),
		ANNOTATIONSET_CAN_NOT_EDIT_IT_IS_FACTORY_PROVIDED("32220"),
		INVALID_VERSION_ANNOTATION_SOURCE("32221"),
		INVALID_PREFERED_TRANSCRIPT_FILE("32222"),
		INCOMPATIBLE_ANNOTATION_SOURCE("32223"),
		INVALID_ANNOTATION_SOURCE_TABLE_NAME("32224"),
		ANNOTATION_SET_DELETE_ERROR("32225");

		private final String value;

		private AnnotationSetExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/******************** organization Code Exception Types **************************/
	public static enum OrganizationErrorCodeExcpetion{
		ORGANIZATION_NAME_NULL("37001"),
		ORGANIZATION_NAME_LESS_THAN_MIN("37002"),
		ORGANIZATION_NAME_MORE_THAN_MAX("37003"),
		/**
		 * Declared before 37004 and 37005 although its code is "37006". ordinal() and values()
		 * follow declaration order, so code that ranks entries by ordinal does not get them in
		 * numeric code order.
		 */
		ORGANIZATION_NAME_INVALID("37006"),
		ORGANIZATION_ADDRESS_NULL("37004"),
		ORGANIZATION_ADDRESS_LESS_THAN_MIN("37005");

		

		private final String value;

		private OrganizationErrorCodeExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/******************** Post Analysis Plugin Exception Types **************************/
	public static enum PostAnalysisPluginException {
		/**
		 * Post-analysis plugin codes use the 347xx block. They are separate from
		 * AnalysisSpecificException.PLUGIN_NOTFOUND ("31628") and PLUGIN_NOT_ACTIVATED ("31626").
		 */
		ERROR_WHILE_GETTING_POAST_ANALYSIS_PLUGIN_NOTFOUND("34701"),
		POST_ACTIVATE_PLUGIN_NOT_ACTIVATED("34702");

		private final String value;

		private PostAnalysisPluginException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/******************** CNVBaseLineValidationException Exception Types **************************/
	public static enum CNVBaseLineValidationException {
		/**
		 * Baseline validation codes use the 341xx block. CNVBaseLineException below uses 420xx, so
		 * a check on baseline errors must look at both ranges.
		 */
		NO_TYPE_SELECTED_EXCEPTION("34101"),
		NO_BED_FILE_SELECTED_EXCEPTION("34102"),
		MINIMUM_NUMBER_OF_SAMPLES_NOT_SELETCTED_EXCEPTION("34103"), 
		SAMPLES_NOT_MADE_OF_BAM_FILE_EXCEPTION("34104"), 
		SAMPLES_READSET_NULL_EXCEPTION("34105"),
		INVALID_SAMPLE_GENDER_EXCEPTION("34106"), 
		BASELINE_NAME_NULL_EXCEPTION("34107"),
		BASELINE_NAME_EXCEEDS_MAX_LENGTH_EXCEPTION("34108"),
		BASELINE_NAME_CONTAINS_SPECIAL_CHARS_EXCEPTION("34110"),
		BASELINE_NAME_NOT_UNIQUE_EXCEPTION("34111"),
		INVALID_BED_FILE_SELECTED_EXCEPTION("34112");

		private final String value;

		private CNVBaseLineValidationException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/********************CNVBaseLine Exception Types **************************/
	public static enum CNVBaseLineException {
		/**
		 * Baseline not-found, delete and factory-provided errors are coded from 42001, far from
		 * the 341xx validation codes above.
		 */
		CNV_BASELINE_NOT_FOUND("42001"),
		CNV_BASELINE_CAN_NOT_DELETE_FACTORY_PROVIDED("42002"),
		CNV_BASELINE_DELETE_ERROR("42003");

		private final String value;

		private CNVBaseLineException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** FileValidation Exception Types **************************/
	
	public static enum FileValidationException {
		
		/**
		 * File validation codes use the 340xx block, right below the 341xx baseline validation
		 * block.
		 */
		INVALID_FO_TAG_EXCEPTION("34001"), 
		VCF_FILE_PARSING_EXCEPTION("34002"),
		VCF_FILE_HEADER_EXCEPTION("34003"),
		FILE_LENGTH_ZERO_EXCEPTION("34004");
		
		private final String value;

		private FileValidationException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** TSLinkedAccount Exception Types **************************/
	
	public static enum TSLinkedAccountErrorCodeException{
		/**
		 * Linked-account codes use the 400xx block. GRDATABASE_EXCEPTION here is "40006", not the
		 * generic "30101", so the enum named at the throw site decides which one is reported.
		 */
		ACCOUNT_NOTFOUND("40001"),
		ACCOUNT_CANNOT_EDIT("40002"),
		ACCOUNT_CANNOT_DELETE("40003"),
		ACCOUNT_CANNOT_CREATE("40004"),
		FATAL_ERROR("40005"),
		GRDATABASE_EXCEPTION("40006"),
		CLOUD_DEPLOYMENT_EXCEPTION("40007");
		
		 
		private final String value;

		private TSLinkedAccountErrorCodeException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	
	
	/******************** TSSpecimenService Exception Types **************************************/

	public static enum TSSpecimenServiceErrorCodeException {
		/**
		 * Remote specimen service codes use the 410xx block. The HTTP and connection failures take
		 * 41001 to 41012, and the rest restart at 41020.
		 */
		HTTP_RESPONSE_FORBIDDEN_EXCEPTION_ERROR_CODE("41001"),
		HTTP_RESPONSE_NOTFOUND_EXCEPTION_ERROR_CODE("41002"),
		HTTP_RESPONSE_EXCEPTION_ERROR_CODE("41003"),
		HTTP_HOSTCONNECT_REFUSED_EXCEPTION_ERROR_CODE("41004"),
		HTTP_HOSTCONNECT_TIMEDOUT_EXCEPTION_ERROR_CODE("41005"),
		HTTP_HOSTCONNECT_EXCEPTION_ERROR_CODE("41006"),
		CONNECTTIMEOUT_EXCEPTION_ERROR_CODE("41007"),
		UNKNOWNHOST_EXCEPTION_ERROR_CODE("41008"),
		SSLPEERUNVERIFIED_EXCEPTION_ERROR_CODE("41009"),
		UNSUPPORTEDPROTOCOL_EXCEPTION_ERROR_CODE("41010"),
		CLIENTPROTOCOL_EXCEPTION_ERROR_CODE("41011"),
		MALFORMED_URL_EXCEPTION_ERROR_CODE("41012"),
		CHECKSUM_EXCEPTION_ERROR_CODE("41020"),
		ALGORITHM_NOTFOUND_ERROR_CODE("41021"),
		CONNECTIONFAIL_EXCEPTION_ERROR_CODE("41022"),
		BAM_NOT_FOUND_EXCEPTION_ERROR_CODE("41023"),
		REGISTER_SPECIMEN_EXCEPTION_ERROR_CODE("41024"),
		REGISTER_VCF_EXCEPTION_ERROR_CODE("41025");

		private final String value;

		private TSSpecimenServiceErrorCodeException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/********************* LTcredentials Exception codes ************************************/

	public static enum LtCredentialsExcpetion{

		/**
		 * Credential codes use the 348xx block, from 34801 to 34804.
		 */
		LTUSERNAME_NULL("34801"),
		LTPASSWORD_NULL("34802"),
		LTCREDENTIALS_NOTFOUND("34803"),
		LTCREDENTIALS_ALREADY_LINKED("34804");

		private final String value;

		private LtCredentialsExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}


	/******************** MetagenomicsResultService Exception Types **************************/
	public static enum MetagenomicsResultServiceExcpetion{
		/**
		 * The single metagenomics code "34901" is the only entry in the 349xx block.
		 */
		NOT_METAGENOMICS_ANALYSIS("34901");

		private final String value;

		private MetagenomicsResultServiceExcpetion(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** AmpliseqService Exception Types **************************/

	public static enum AmpliseqServiceException{
		/**
		 * The only enum whose first code ends in 00 ("35000"); the other blocks start at 01.
		 */
		INVALID_IAD_NUMBER("35000"),
		FATAL_ERROR("35001"),
		BED_VALIDATION_FAILED("35002");

		private final String value;

		private AmpliseqServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}


	/******************** TargetRegionService Exception Types**************************/
	public static enum TargetRegionServiceException{
		/**
		 * TYPE_NULL, ID_NULL, SAVE_ERROR and FILE_ALREADY_PRESENT recur in
		 * PasswordServiceException, FusionPanelServiceException and HotSpotRegionServiceException
		 * with different codes. A handler keyed on the constant name alone cannot tell these
		 * services apart; compare the code or the enum type instead.
		 */
		TYPE_NULL("35101"),
		ID_NULL("35102"),
		SAVE_ERROR("35103"),
		FILE_ALREADY_PRESENT("35105"),
		TARGET_REGION_FILE_DELETE_ERROR("35106"),
		INVALID_VERSION_TARGET_REGION_FILE("35107"),
		INVALID_VERSION_HOTSPOT_REGION_FILE("35108"),
		INVALID_VERSION_FUSION_REGION_FILE("35109"),
		INVALID_VERSION_FILTERCHAIN("35110");

		private final String value;

		private TargetRegionServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** FusionPanelService Exception Types **************************/
	public static enum FusionPanelServiceException{
		/**
		 * Fusion panel codes use the 391xx block, from 39101 to 39106.
		 */
		ID_NULL("39101"),
		ZIPFILE_CONTENTS_INVALID("39102"),
		SAVE_ERROR("39103"),
		FUSION_PANEL_FILE_DELETE_ERROR("39104"),
		FILE_ALREADY_PRESENT("39105"),
		FUSION_PANEL_FILE_INVALID_ERROR("39106");

		private final String value;

		private FusionPanelServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** NewPassword Exception Types **************************/
	public static enum NewPasswordException{

		/**
		 * New-password codes use the 361xx block, with codes going from 36104 straight to 36107.
		 * Checks on the existing password are in ChangePasswordException (364xx).
		 */
		NEWPASSWORD_NULL("36101"),
		NEWPASSWORD_EMPTY("36102"),
		NEWPASSWORD_CONTAIN_SPACES("36103"),
		PASSWORD_NOT_MATCH("36104"),
		NEWPASSWORD_LESS_THAN_MIN("36107");

		private final String value;

		private NewPasswordException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	/******************** PasswordService Exception Types **************************/

	public static enum PasswordServiceException {

		/**
		 * The only password service code, "35201", lies in the 352xx block, between the target
		 * region (351xx) and hot spot (353xx) blocks rather than beside the 361xx password codes.
		 */
		TYPE_NULL("35201");

		private final String value;

		private PasswordServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** HotSpotRegionService Exception Types **************************/

	public static enum HotSpotRegionServiceException{

		/**
		 * Hot spot region codes use the 353xx block, from 35301 to 35305.
		 */
		ID_NULL("35301"),
		SAVE_ERROR("35302"),
		FILE_ALREADY_PRESENT("35303"),
		HOTSPOT_FILE_SHOULD_BE_DELETED("35304"),
		HOTSPOT_REGION_FILE_DELETE_ERROR("35305");

		private final String value;

		private HotSpotRegionServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** UserEULA Exception Types**************************/

	public static enum UserEULAException {
		// User EULA
		EULA_FILE_NOT_FOUND("36201");

		/**
		 * Holds the one code of this enum, "36201", in the same way as the other enums.
		 */
		private final String value;

		private UserEULAException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** LoginLogoutService Exception Types **************************/

	public static enum LoginLogoutException { 
		
		/**
		 * The one code "36302" sits in the 363xx block.
		 */
		VERSION_FILE_NOT_FOUND("36302");

		private final String value;

		private LoginLogoutException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	
	
	/******************** ChangePassword Exception Types **************************/
	public static enum ChangePasswordException{

		/**
		 * Checks on the current password take 36401 to 36404. Their names mirror the first three
		 * entries of NewPasswordException, but the values differ.
		 */
		EXISTINGPASSWORD_NULL("36401"),
		EXISTINGPASSWORD_EMPTY("36402"),
		EXISTINGPASSWORD_CONTAIN_SPACES("36403"),
		EXISTINGPASSWORD_NOT_MATCH("36404");

		private final String value;

		private ChangePasswordException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** AuthenticationService Exception Types **************************/

	public static enum AuthenticationServiceException {

		/**
		 * The one authentication service code, in the 365xx block.
		 */
		NULL_AUTHENTICATION_TOKEN("36501");

		private final String value;

		private AuthenticationServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/******************** Audit Exception Types **************************/

	public static enum AuditExceptions {

		/**
		 * Audit log codes use the 367xx block: one for analyses, one for specimens.
		 */
		ANALYSIS_AUDIT_LOG_EXCEPTION("36701"),
		SPECIMEN_AUDIT_LOG_EXCEPTION("36702");

		private final String value;

		private AuditExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/***************************  FinalReportTemplateService Exceptions *************/

	public static enum FinalReportTemplateServiceExceptions {
		// Name
		FINALREPORTTEMPLATE_NAME_MORE_THAN_MAX("36801"), FINALREPORTTEMPLATE_NAME_NULL("36802"),

		/**
		 * Constants are declared two per line here, which changes neither values nor ordinals.
		 * Codes run 36801 to 36818, and 36803 is absent from the sequence.
		 */
		INVALID_FINALREPORTTEMPLATE_NAME("36804"), FINALREPORTTEMPLATE_ALREADY_EXISTS("36805"),

		//Required Section check
		HEADERSECTION_REQUIRED("36806"), SAMPLEOVERVIEWSECTION_REQUIRED("36807"),
		REPORTEDVARIANTSECTION_REQUIRED("36808"), VARIANTDETAILSECTION_REQUIRED("36809"),
		COMMENTSECTION_REQUIRED("36810"), HEADERSECTION_ORGNAME_REQUIRED("36811"),

		FINALREPORTTEMPLATE_NOTFOUND("36812"), FINALREPORTTEMPLATE_STATUS_LOCKED("36813"),

		FIANLREPORTTEMPLATE_ION_DEFAULT("36814"), FINALREPORTTEMPLATE_STATUS_LOCKED_ERROR("36815"),
		FINALREPORTTEMPLATE_STATUS_PENDING_ERROR("36816"), INVALID_VERSION_REPORT_TEMPLATE("36817"),

		FINALREPORTTEMPLATE_DELETE_ERROR("36818");

		private final String value;

		private FinalReportTemplateServiceExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			// Returns the field without this., which reads the same field as the other getters do.
			return value;
		}
	}

	/******************** CSV File Exception Types **************************/

	public static enum csvFileExceptions {

		/**
		 * The one CSV code "36901" opens the 369xx block that systemServiceExceptions continues.
		 */
		INVALID_CSV_FILE("36901");

		private final String value;

		private csvFileExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * Continues the 369xx block right after csvFileExceptions (36902 to 36904), so a new code in
	 * either enum must avoid the other's values. This enum is distinct from
	 * SystemServiceServiceException further down, which uses 380xx.
	 */
	public static enum systemServiceExceptions {

		INVALID_SYSTEM_SPECIFIED_ACTION("36902"),
		INVALID_SYSTEM_SPECIFIED_DETAILS("36903"),
		INVALID_SYSTEM_LOG_PATH("36904");
		private final String value;

		private systemServiceExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
 
	

	/******************** Variants Code Exception Types **************************/

	public static enum VariantCommentExceptions {
		/**
		 * Variant comment codes use the 366xx block, from 36601 to 36608, with 36602 absent.
		 */
		COMMENT_NULL_OR_EMPTY("36601"),
		NO_COMMENTS_FOUND("36603"),
		NO_COMMENTS_FOUND_FOR_ID("36604"), 
		NULL_OR_EMPTY_VARIANTS_ID("36605"), 
		ERROR_WHILE_GETTING_VARIANTS_INFO("36606"), 
		ILLIGAL_STATUS_PASS("36607"),
		ERROR_WHILE_SETTING_COMMENTS("36608");
		
		
		private final String value;

		private VariantCommentExceptions(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}
	

	/******************** System Service Exceptions Types **************************/
	public static enum SystemServiceServiceException{
		/**
		 * Service-stop codes use the 380xx block, apart from the 369xx codes of the similarly
		 * named systemServiceExceptions above.
		 */
		MONGOD_SERVICE_STOP_ERROR("38001"),
		SGE_SERVICE_STOP_ERROR("38002");
		
		private final String value;

		private SystemServiceServiceException(String value) {
			this.value = value;
		}

		public String getValue() {
			return this.value;
		}
	}

}
