/*
 * Holds the application's shared fixed values: string literals, length limits and nested enums
 * that pair each constant with a stored or displayed string. A few enums add static lookups that
 * turn an incoming string back into a constant or a display text. Two static methods load a
 * properties file and cache it, keyed by path, in a map the caller supplies.
 * IRFileFolderNames.getValue reads this class's private static map and falls back to the enum's
 * literal. Apart from that cache, the members share no state and need no call order.
 */
package com.taldetec.ngs.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Declared abstract, so it cannot be instantiated with new, though it can still be subclassed;
 * every member is static and is reached through the class name.
 */
public abstract class Constants {

	// File Types.
	public static final String FILE_TYPE_RAW_BAM = "_rawlib.bam";
	//size of cloud and local orgnization
	public static final String DEFAULT_ORG_QUOTA_CLOUD_BYTES = "107374182400";
	public static final String DEFAULT_ORG_QUOTA_LOCAL_BYTES = "21990232555520";
	
	/**
	 * This is a charset name of the form taken by URLEncoder.encode(String, String) and
	 * Charset.forName.
	 */
	public static final String UTF_8_URL_CHAR_ENCODER = "UTF-8";

	// tagged Places Entity Names
	public static final String FOLDER_ENTITY = "Folder";
	public static final String USERGROUP_ENTITY = "UserGroup";
	public static final String USER_ENTITY = "User";
	public static final String ROLE_ENTITY = "Role";

	public static final String PERMISSION_ENTITY = "Permission";
	
	public static final String DEFAULT_TERRITORY = "Unassigned";
	public static final String CORRECTIVE_ACTION_KEY = "CA";	

	// user permission
	public static final String CREATE_USER_PERMISSION = "Create User";

	// user role
	public static final String SU_ROLE = "LT ADMIN";
	public static final String ADMIN_ROLE = "ADMINISTRATOR";
	public static final String LAB_DIR = "LAB DIRECTOR";
	public static final String LAB_TECH = "LAB TECHNICIAN";
	public static final String MED_GEN = "MEDICAL GENETICIST";
	public static final String SALES_ROLE = "LT SALES";
	/**
	 * This is the fallback result of VariantType.getEntityVariantType and
	 * WorkflowTemplateMapping.getWorkflowName. It has the same text as
	 * IRFileStatus.INVALID.getValue().
	 */
	public static final String INVALID = "INVALID";
	
	public static final String ANNOTATION_SET_DEFAULT_SPECIES = "human";
	/**
	 * This holds the same text as MG_REPORTTYPE, so a plain string comparison cannot tell the two
	 * apart.
	 */
	public static final String MG_TABLE_VERSION_PREFIX = "MG";
	// Default My Variants database
	public static final String DEFAULT_MY_VARIANT_NAME = "MyVariants";
	public static final String DEFAULT_MY_VARIANT_DESCRIPTIVE_NAME = "My Variants";
	public static final String DEFAULT_MY_VARIANT_VERSION = "1";		
	// Separators for variant analysis ids and comments.
	public static final String VARIANT_ANALYSIS_ID_SEPARATOR = "$";
	public static final String VARIANT_COMMENTS_ID_SEPARATOR = "#";
	public static final String VARIANT_COMMENTS_INFO_SEPARATOR = "%";

	/**
	 * "All" is also the value of APPLICATION_TYPE_ALL and ReferenceAssemblyNames.ALL, so these
	 * cannot be distinguished by text alone.
	 */
	public static final String VARIOME_CHR_ALL = "All";
	public static final String VARIOME_CHR_CONSTANT = "chr";

	public static final String AMPLISEQ_PLAN_VERSION = "3.6";

	public static final String VARIANT_FINDING = "Variant Finding";
	
	/**
	 * The two values are distinct, 0 and 1, so the tumor and normal entries never share a slot;
	 * keep them different if either changes.
	 */
	public static final int TUMOR_BITSET = 0;
	public static final int NORMAL_BITSET = 1;

    public static final String SUUSER_FIRST_NAME = "IR";
    public static final String SUUSER_LAST_NAME = "Admin";

    public static final String FATHER_KEY = "father";
    public static final String MOTHER_KEY = "mother";

    public static final String NORMAL_KEY = "normal";

    public static final String CONTROL_KEY = "control";

    public static final String CNV_FINDING = "CNV Finding";
    public static final String CNV_PARAMETER_KEY = "cnv.somatic";

    /**
     * Both names hold the identical panel text.
     */
    public static final String TARGET_REGION_NAME = "Ion AmpliSeq OCP";
    public static final String FUSION_PANEL_NAME = "Ion AmpliSeq OCP";

    /**
     * This is a boxed Integer. Comparing two boxed values with == only behaves like numeric
     * equality inside Integer's cached range, which covers 1.
     */
    public static final Integer INITIAL_REVISION_NUMBER = 1;

    public static final String CURRENCY_CODE = "USD";

    /**
     * (double) 0 is 0.0, autoboxed to a Double; comparing it against a primitive double unboxes
     * it.
     */
    public static final Double MIN_REQ_STORAGE_SPACE = (double) 0;

    public static final String INSTRUMENT_PGM = "PGM";
    public static final String INSTRUMENT_PGM_PROTON = "PGM/Proton";

    public static final String LIBRARY_TYPE_FRAGMENT = "Fragment";

    public static final String ATTRIBUTE_LIBRARY = "Library Preparation Method";

    /**
     * The organization-type names are upper-case, while the folder-style names below them are
     * lower-case; keep each form as written.
     */
    public static final String ORG = "ORGANIZATION";
    public static final String TERRITORY = "TERRITORY";
    public static final String COLLABORATION = "COLLABORATION";
    public static final String COLLABORATION_DATA = "data";
    public static final String ORGANIZATION_DEMODATA = "demodata";
    public static final String ORGANIZATION_REFERENCE = "defaultreference";

    public static final String ANALYSIS_OUTPUT_FOLDER = "outputs";

    public static final String MG_REPORTTYPE = "MG";

    public static final String QC_REPORTTYPE = "QC";

    public static final String APPLICATION_TYPE_ALL = "All";
    
    // Internal business user group
    public static final String LT_GR_BIZ = "TaldeTec Ion Torrent Business";
    /**
     * This holds the same text as LT_GR_BIZ. DEMODATA_DEFAULT_PATH uses the same words with
     * underscores in place of spaces.
     */
    public static final String LT_GR_BIZ_GRP = "TaldeTec Ion Torrent Business";

    public static final String DEFAULT_ENCRYPTION_PASSWORD = "ENCRYPTION_PASSWORD_PLACEHOLDER";

    /**
     * These are maximum character counts. Most are 256; the attribute description allows 65000.
     */
    public static final int FILTERCHAIN_NAME_MAX_LENGTH = 256;
    
    public static final int USER_FIRST_NAME_MAX_LENGTH = 256;
    public static final int USER_LAST_NAME_MAX_LENGTH = 256;
    public static final int ATTRIBUTE_NAME_MAX_LENGTH = 256;
    public static final int ATTRIBUTE_DESCRIPTION_MAX_LENGTH = 65000;
    public static final int NAME_MAX_LENGTH_VALIDATION = 256;

    /**
     * This is a scheme name only, with no "://" after it, so the separator must be added when
     * building a link.
     */
    public static final String LINKOUTPROTOCOL = "http";
    public static final String IRUPLOADER_JSON = "download.descriptor.json";
    public static final String DEFAULT_COUNTRY = "United States";
    public static final String DEFAULT_ANALYSISINFO_FILE_NAME = "analysis_settings.txt";
    public static final String DEMODATA_DEFAULT_PATH = "TaldeTec_Ion_Torrent_Business";
    /**
     * "4.4" is also the value of DisplayableVersionNumber.IR44.
     */
    public static final String IR_VERSION_FOR_JSON_WEBSERVICE = "4.4";

    public static final String IMPORTANT = "IMPORTANT";
    public static final String IGNORE = "IGNORE";
    public static final String NONE = "NONE";

    /**
     * These hold key names, not the settings themselves: HELP_DOC_URL holds the key "helpDocUrl",
     * not a URL.
     */
    public static final String SHOW_ALL_TRANSCRIPT_ANNOTATION = "showAllTranscriptAnnotation";
    public static final String HELP_DOC_URL = "helpDocUrl";
    public static final String MAX_NO_OF_ANALYSES_ALLOWED_FOR_VIZ = "maxNoOfAnalysesForViz";
    public static final String MAX_NO_OF_ANALYSES_ALLOWED_FOR_EXPORT = "maxNoOfAnalysesForExport";

    public static final String FUSION_PANEL_DESIGN_BED_FILE = "Designed.bed";
    public static final String FUSION_PANEL_REREFERENCE_FASTA_FILE = "Reference.fasta";
    public static final String RENAMED_FUSION_PANEL_DESIGN_BED_FILE = "Reference.bed";
    public static final String PREFERRED_TRANSCRIPT_SET = "PREFERRED_TRANSCRIPT_SET";

    /**
     * Each extension includes its leading dot. "s.vcf.gz".endsWith(FILE_TYPE_VCF) is false, so
     * compressed names need FILE_TYPE_GZ checked first. "a.gff3".endsWith(FILE_TYPE_GFF) is also
     * false, so GFF and GFF3 need separate checks.
     */
    public static final String FILE_TYPE_VCF = ".vcf";
    public static final String FILE_TYPE_GFF = ".gff";
    public static final String FILE_TYPE_GFF3 = ".gff3";
    public static final String FILE_TYPE_BAM = ".bam";
    public static final String SEC_OP_FILTER_PREFIX = "SecOp";
    public static final String FILE_TYPE_ZIP = ".zip";
    public static final String FILE_TYPE_GZ = ".gz";
    public static final String FILE_TYPE_BCF = ".bcf";
    public static final String FILE_TYPE_TSV = ".tsv";
    public static final String FILE_TYPE_BED = ".bed";
    public static final String FILE_TYPE_CSV = ".csv";
    public static final String FILE_TYPE_PNG = ".png";
    public static final String FILE_TYPE_JPG = ".jpg";
    public static final String FILE_TYPE_GIF = ".gif";
    public static final String FILE_TYPE_BMP = ".bmp";

    // paging and sorting keys
    public static final String PAGE_SIZE_PROPERTY_KEY = "pageSize";
    public static final String PAGE_NUMBER_PROPERTY_KEY = "pageNumber";
    public static final String SORTED_BY_PROPERTY_KEY = "sortedBy";
    public static final String SORTING_TYPE_PROPERTY_KEY = "sortingType";
    public static final String DESCENDING_SORTING_TYPE = "DESC";
    public static final String ASCENDING_SORTING_TYPE = "ASC";

    /**
     * Each of the three separators contains ":", so splitting on NAME_TOKEN_SEPARATOR also cuts
     * the others: "a::b".split(":") gives ["a", "", "b"]. Split on the longer separator first.
     */
    public static final String SEC_TOKEN_SEPRATOR = "::";
    public static final String EXPORT_TOKEN_SEPRATOR = ":export:";
    public static final String NAME_TOKEN_SEPARATOR = ":";

    /**
     * This text differs from QCCategory.TOTAL_NUMBER_OF_BASES ("Total Number of Bases"), and the
     * "N" is part of the literal.
     */
    public static final String TOTAL_NUMBER_OF_BASES = "Total number of bases is greater than N bp [Mbp]";
    public static final String SUUSER = "suuser";

    /**
     * "Male" and "Female" differ in case from CalledGender's "MALE" and "FEMALE", so comparing the
     * two sets needs equalsIgnoreCase.
     */
    public static final String MALE = "Male";
    public static final String FEMALE = "Female";
    public static final String GENDER = "Gender";
    public static final String UNKNOWN = "Unknown";

    // system information keys
    public static final String LOGS_EXTENSION = "logs_extension";
    public static final String TOMCAT_LOGS_DIR = "tomcat_logs_dir";
    public static final String MYSQL_LOGS_DIR = "mysql_logs_dir";
    public static final String MONGODB_LOGS_DIR = "mongoDB_logs_dir";
    public static final String SGE_LOGS_DIR = "SGE_logs_dir";
    public static final String SERVICE_API_VERSION = "service_api_version";
    public static final String DSE_VERSION = "dse_version";
    public static final String IR_SERVICE_VERSION = "IR_service_version";
    public static final String MGC_SERVICE_VERSION = "MGC_service_version";
    public static final String PIPELINE_VERSION = "Pipeline_version";
    public static final String SYSTEM_VERSION = "System_version";
    public static final String KEY_SERVICES = "key_services";
    public static final String TOMCAT = "tomcat";
    public static final String MONGODB = "mongod";
    public static final String MYSQL = "mysql";
    public static final String SGE = "sge";
    public static final String ETC_DIR_PATH = "etc_dir_path";
    public static final String STOPPED = "stopped";
    public static final String DEFAULT_SGE_LOG_FILE = "accounting";

    /**
     * Enum valueOf takes the constant name, not the role text. valueOf("SU_ROLE") works, but
     * valueOf("LT ADMIN") throws IllegalArgumentException, so turning a stored role string back
     * into a constant needs a loop over values() comparing getValue().
     */
    public enum User_Roles {
        SU_ROLE("LT ADMIN"),
        ADMIN_ROLE("ADMINISTRATOR"),
        LAB_DIR("LAB DIRECTOR"),
        LAB_TECH("LAB TECHNICIAN"),
        MED_GEN("MEDICAL GENETICIST"),
        SALES_ROLE("LT SALES");

        private String value;

        User_Roles(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The values differ from the constant names, for example HOTSPOT_BED maps to "HotSpot", so
     * persisted text and name() are not interchangeable.
     */
    public enum ReferenceFileType {
        GENOMIC_REFERENCE("Genomic Reference"),
        BED("Bed"),
        HOTSPOT_BED("HotSpot"),
        FUSION_PANEL("Fusion Panel");

        private String value;

        ReferenceFileType(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Every constant's value equals its name, so name() and getValue() give the same text; that
     * stops holding once any value is changed.
     */
    public enum GenericPublishStatus {
        PUBLISHED("PUBLISHED"),
        UNPUBLISHED("UNPUBLISHED"),
        DISABLED("DISABLED"),
        ENABLED("ENABLED"),
        LOCKED("LOCKED"),
        DISSOLVED("DISSOLVED"),
        DELETED("DELETED"),
        PENDING("PENDING"),
        REJECTED("REJECTED");

        private String value;

        GenericPublishStatus(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * NOTSTARTED stores "NOT STARTED" with a space. valueOf(getValue()) round-trips for the other
     * four constants but throws IllegalArgumentException for this one.
     */
    public enum AnalysisStatus {
        NOTSTARTED("NOT STARTED"),
        STARTED("STARTED"),
        FAILED("FAILED"),
        STOPPED("STOPPED"),
        COMPLETED("COMPLETED");

        private String value;

        AnalysisStatus(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * REVIEWVARIANTS stores "REVIEW_VARIANT_REPORT", not its own name.
     */
    public enum AnalysisStage {
        QUEUED("ANALYSIS QUEUED"),
        ANALYZED("ANALYZED"),
        REVIEWVARIANTS("REVIEW_VARIANT_REPORT");

        private String value;

        AnalysisStage(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Declaration order matters: getStageNumber returns the ordinal, so inserting or reordering
     * constants shifts every later stage number.
     */
    public enum ContainerStage {
        ANALYZE_SAMPLE("Analysis"),
        REVIEW_VARIANTS("Review Variants"),
        SEND_FOR_REPORT_GENERATION("Send for Report Generation"),
        FILTER_VARIANTS("Filter Variants"),
        CLASSIFY_VARIANTS("Classify Variants"),
        GENERATE_REPORT("Generate Report"),
        PUBLISH_REPORT("Publish Report"),
        REPORT_PUBLISHED("Report Published"),
        REJECTED("Rejected");

        private String value;

        ContainerStage(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans all constants and compares descriptions with case-sensitive equals. It returns the
         * ordinal of the match, or -1 for no match or null. For example, "Filter Variants" gives 3
         * and "filter variants" gives -1. The loop never breaks, but the values are distinct, so
         * at most one constant matches.
         */
        public static int getStageNumber(String stageDesc) {
            int oridinalVal = -1;

            for (ContainerStage stage : ContainerStage.values()) {
                if (stage.getValue().equals(stageDesc)) {
                    oridinalVal = stage.ordinal();
                }
            }
            return oridinalVal;
        }
    }

    /**
     * Names and values diverge (COMPLETED is "SUCCESSFUL", PAUSED is "ABORTED", NOT_STARTED is
     * "PENDING"), and later values are mixed-case ("Stopping"). Code that reads stored text back
     * must therefore match on getValue(), not on name().
     */
    public enum ContainerStatus {
        NOT_STARTED("PENDING"),
        RUNNING("RUNNING"),
        COMPLETED("SUCCESSFUL"),
        FAILED("FAILED"),
        PAUSED("ABORTED"),
        STOPPING("Stopping"),
        RESUMING("Restarting"),
        DELETED("Deleted");

        private String value;

        ContainerStatus(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    public enum IRUploaderStatus {
        STARTED("Started"),
        COMPLETED("Completed"),
        FAILED("Failed");

        private String value;

        IRUploaderStatus(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SecondOpinionStatus {
        SENT_FOR_SECOND_OPINION("Sent for Second Opinion"),
        SECOND_OPINION_COMPLETE("Second Opinion Complete"),
        SECOND_OPINION_RECALLED("Second Opinion Recalled");

        private String value;

        SecondOpinionStatus(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }

    }

    public enum ModuleStatus {
        COMPLETED("COMPLETED");

        private String value;

        ModuleStatus(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * setValue is public, and enum constants are single instances for the whole JVM, so calling it
     * changes the value every caller sees. TARGETED_RESEQUENCING and AMPLISEQ_GDS share "Targeted
     * Resequencing", so a search by value through values() returns the first of them,
     * TARGETED_RESEQUENCING.
     */
    public enum WorkflowApplicationType {

        TARGETED_RESEQUENCING("Targeted Resequencing"),
        GENOMIC_RESEQUENCING("Genomic Resequencing"),
        ANNOTATION("Annotation"),
        LOW_FREQUENCY_RESEQUENCING("Low Frequency Resequencing"),
        AMPLICON_SEQUENCING("Amplicon Sequencing"),
        AMPLICON_LOW_FREQUENCY_SEQUENCING("Amplicon Low Frequency Sequencing"),
        TUMOR_NORMAL_SEQUENCING("Tumor Normal Sequencing"),
        GENETIC_DISEASE_SCREENER_RESEQUENCEING("Genetic Disease Screening"),
        AMPLISEQ_GDS("Targeted Resequencing"),
        PAIRED_SAMPLE_RESEQUENCING("Paired Sample Ampliseq Sequencing"),
        ANEUPLOIDY_RESEQUENCING("Low-Coverage Whole Genome Sequencing"),
        CNV_BASELINE("CNV Baseline"),
        METAGENOMICS("Metagenomics"),
        ONCOMINE_DNA_RNA_FUSION("Oncomine_DNA_RNA_Fusion"), 
        ONCOMINE_RNA_FUSION("Oncomine_RNA_Fusion");

        private String value;

        /**
         * The constructor goes through setValue, so the field is set the same way at creation and
         * on later changes.
         */
        WorkflowApplicationType(String value) {
            this.setValue(value);
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }
    
    /* 
     * These are the Application Types by which Application can be searched while unzipping
     * These are different from Application Types which are displayed by Workflow Screens
     */    
    public enum GRWorkflowApplicationTypes {
    	
    	/**
    	 * Each value equals its constant name, so valueOf(value) maps a stored string back to its
    	 * constant. setValue is public here too and changes the value globally.
    	 */
    	DNA("DNA"),
        METAGENOMICS("METAGENOMICS"),
        ANNOTATE_VARIANTS("ANNOTATE_VARIANTS"),
        ANEUPLOIDY("ANEUPLOIDY"),
        CNV_BASELINE("CNV_BASELINE"),
        DNA_RNA("DNA_RNA"),
	    RNA("RNA");
	
	    private String value;
	
	    GRWorkflowApplicationTypes(String value) {
	    		this.setValue(value);
	    }		
	    					
	    public String getValue() {
	    		return value;
	    }
	
	    public void setValue(String value) {
	            this.value = value;
	    }
    }

    /**
     * Values match constant names, but the public setValue can make them diverge for every caller.
     */
    public enum WorkflowUserOperations {
        CREATE("CREATE"),
        EDIT("EDIT"),
        COPY("COPY"),
        EDIT_AFTER_COPY("EDIT_AFTER_COPY");

        private String value;

        WorkflowUserOperations(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * The display texts differ from the constant names, so stored text must be matched through
     * getValue().
     */
    public enum QCStatus {
        QC_NA("QC Not Applicable"),
        QC_NOTSTARTED("QC Not Started"),
        QC_PASSED("QC Passed"),
        QC_FAILED("QC Failed");

        private String value;

        QCStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum FilterType {
        INTERPRETATION_FILTER("Interpretation Filter");


        private String value;

        FilterType(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The constant names are lower-camel ("mgtemplate"), and valueOf is case-sensitive, so
     * valueOf("MGTEMPLATE") throws IllegalArgumentException.
     */
    public enum ReportTemplate {
        mgtemplate("Interpret Report Template"),
        qctemplate("QC Report Template"),
        defaultFinalReportTemplate("Default Final Report Template");

        private String value;

        ReportTemplate(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Period, grouping and filter-criteria values share one enum and use different casings
     * ("Daily", "GroupByOrg", "ORGANIZATIONID"). PeriodType holds the upper-case forms such as
     * "DAILY", so the two enums' period texts do not compare equal.
     */
    public enum AdminReport {

        PERIOD("Period"),
        PERIOD_DAILY("Daily"),
        PERIOD_MONTHLY("Monthly"),
        PERIOD_YEARLY("Yearly"),

        //conditional grouping   
        GROUP_BY("GroupBy"),
        //territory organization deviceid chipid
        GROUP_BY_TERRITORY("GroupByTerritory"),
        GROUP_BY_ORGANIZATION("GroupByOrg"),
        GROUP_BY_DEVICEID("GroupByDeviceId"),
        GROUP_BY_CHIPID("GroupByChipId"),

        //filterable conditional criteria

        CRITERIA_TERRITORY("TERRITORYID"),
        CRITERIA_ORGANIZATION("ORGANIZATIONID"),
        CRITERIA_DEVICEID("DEVICEID"),
        CRITERIA_CHIPID("CHIPID"),
        RANGE_DATE("DATE"),
        RANGE_MONTH("MONTH"),
        RANGE_YEAR("YEAR"),

        //for chip upload report
        CRITERIA_CHIP_TYPE("CHIPTYPE"),
        //for active organizations report
        ORGANIZATION_TYPE_FILTER_CRITERIA("INTERNALORG"),
        GROUP_BY_CHIP_TYPE("GroupByChipType");


        private String value;

        AdminReport(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * This enum stores no text, so name() is the string form. "Perfect" is mixed-case, so
     * valueOf("PERFECT") throws IllegalArgumentException.
     */
    public enum QCFilterType {
        AQ30, AQ20, ALL,Perfect;
    }


    public enum QCMetricOperator{
        G,GE,L,LE,E;
    }

    /**
     * These descriptions are separate from the top-level TOTAL_NUMBER_OF_BASES string and do not
     * equal it.
     */
    public enum QCCategory {
        TOTAL_NUMBER_OF_BASES("Total Number of Bases"),
        MEAN_LENGTH("Mean Length of filtered reads within Target Region"),
        PERCENTAGE_OF_LIBRARY_COVERED("Coverage within Target Region"),
        MEAN_COVERAGE_DEPTH("Mean Coverage Depth");

        private String value;

        QCCategory(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The key styles are mixed: some values are spaced words ("File Path"), others camelCase
     * ("chipId"), and each must be used exactly as written.
     */
    public enum SampleMetaDataKeys {
        FILEPATH("File Path"),
        BARCODE("Barcode"),
        CHIPID("chipId"),
        CHIPTYPE("chipType"),
        DEVICEID("deviceId"),
        QCFILEPATH("qcFilePath"),
        LIBRARYPREPERATIONMETHOD("libraryPreprationMethod"),
        PROMO("promo"),
        STATUS("status"),
        ORGANIZATIONNAME("Organization Name"),
        IMPORTED_BY("Imported By");

        private String value;

        SampleMetaDataKeys(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Every value except "MENDELIAN" also appears in WorkflowSampleRelation, but often under a
     * different constant name (SELF here is "SINGLE", SAMPLE_CONTROL is "PAIRED"). Converting
     * between the two enums must go by value, not by name.
     */
    public enum ContainerRelationshipTypes {
        SELF("SINGLE"),
        TUMOR_NORMAL("PAIRED_TUMOR_NORMAL"),
        TRIO("TRIO"),
        SAMPLE_CONTROL("PAIRED"),
        MULTI("MULTI"),
        MENDELIAN("MENDELIAN"), 
        DNA_RNA_FUSIONS("DNA_RNA"),
        SINGLE_RNA_FUSION("SINGLE_RNA_FUSION");

        private String value;

        ContainerRelationshipTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * SELF stores "PROBAND". NONE has the same text as Constants.NONE.
     */
    public enum SpecimenRelationshipTypes {
        SELF("PROBAND"),
        TUMOR("TUMOR"),
        NORMAL("NORMAL"),
        FATHER("FATHER"),
        MOTHER("MOTHER"),
        CHILD("CHILD"),
        SAMPLE("SAMPLE"),
        CONTROL("CONTROL"),
        DNA("DNA"),
        RNA("RNA"),
        NONE("NONE");

        private String value;

        SpecimenRelationshipTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * There is no value field; name() is the only string form.
     */
    public enum SampleStatus {
        NONE,
        ARCHIVED,
        RESTORED,
        BULK_UPLOADING,
        BULK_UPLOAD_COMPLETE,
        PENDING,
        PUBLISHED,
        LOCKED,
        DELETED;
    }

    /**
     * VersionNumber and DisplayableVersionNumber use identical constant names, so
     * DisplayableVersionNumber.valueOf(v.name()).getValue() turns IR42 into "4.2" and IRMGC into
     * "MGC".
     */
    public enum VersionNumber {
        IRMGC("IRMGC"),
        IR40("IR40"),
        IR42("IR42"),
        IR44("IR44");

        private String value;

        VersionNumber(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public enum DisplayableVersionNumber {
        IRMGC("MGC"),
        IR40("4.0"),
        IR42("4.2"),
        IR44("4.4");

        private String value;

        DisplayableVersionNumber(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public enum VersionStatus {
        ACTIVE("ACTIVE"),
        INACTIVE("INACTIVE");

        private String value;

        VersionStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum CreditTransactionType {
        DEDUCTION("DEDUCTION");

        private String value;

        CreditTransactionType(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    public enum CreditPoolName {
        ION_314_CHIP("Ion 314 Chip"),
        ION_316_CHIP("Ion 316 Chip"),
        ION_318_CHIP("Ion 318 Chip"),
        ION_PROTON_I_CHIP("Ion Proton I Chip");

        private String value;

        CreditPoolName(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * These are upper-case period names, distinct from AdminReport's title-case "Daily", "Monthly"
     * and "Yearly".
     */
    public enum PeriodType {
        DAILY("DAILY"),
        WEEKLY("WEEKLY"),
        MONTHLY("MONTHLY"),
        YEARLY("YEARLY");

        private String value;

        PeriodType(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    public enum SpecimenSource {
        IRUPLOADER("IRUPLOADER"),
        IRAPPLICATION("IRAPPLICATION");

        private String value;

        SpecimenSource(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * Keys mix camelCase and dotted forms ("appVersion.id", "sample.upload.directory"). GENDER's
     * value "Gender" equals Constants.GENDER.
     */
    public enum SampleMetaFileKeys {
        SET_ID("setId"),
        WORKFLOW_NAME("workflowName"),
        RELATION("relation"),
        RELATION_ROLE("relationRole"),
        SAMPLE_UPLOAD_DIRECTORY("sample.upload.directory"),
        BULK_UPLOAD("bulkUpload"),
        GENDER("Gender"),
        CELLULARITY_PCT("cellularityPct"),
        CANCER_TYPE("cancerType"),
        NUCLEOTIDE_TYPE("nucleotideType"),
        APPLICATION_VERSION_ID("appVersion.id"),
        ION_DEFAULT_WORKFLOW("ionDefaultWorkflow");

        private String value;

        SampleMetaFileKeys(String value) {this.value = value;}

        public String getValue() {return value;}
    }

    /**
     * Many constant names here recur in SpecimenMetaDataKeys, but not all do: CHIPBARCODE versus
     * CHIP_BARCODE, TEMPLATING_KIT_NAME versus TEMPLATE_KIT_NAME, SEQUENCE_KIT_NAME versus
     * SEQUENCING_KIT. A cross lookup by name() through valueOf throws IllegalArgumentException for
     * those.
     */
    public enum ReadsetMetaFileKeys {

        FILE_PATH("File.Path"),
        CHIP_TYPE("Chip.Type"),
        CHIP_ID("Chip.ID"),
        DEVICE_ID("Device.ID"),
        SEQUENCING_RUN_TYPE("Sequencing.Run.Type"),
        LIBRARY_PREPARATION_METHOD("Library.Preparation.Method"),
        INSTRUMENT_QC_FILE_PATH("Instrument.QC.File.Path"),
        BARCODE("Barcode"),
        PROMO("Promo"),
        IR_UPLOADER_SESSIONTRACKING_NUMBER("SessionTrackingNo"),
        FORMAT("Format"),
        IR_UPLOADER_VERSION("IR.Uploader.Version"),
        TORRENT_SUITE_VERSION("Torrent.Suite.Version"),
        ION_REPORTER_VERSION("Ion.Reporter.Version"),
        RUN_ID("runid"),
        RUN_NAME("run_name"),
        RUN_FLOWS("run_flows"),
        RUN_DATE("run_date"),
        FLOW_ORDER("flowOrder"),
        ANALYSIS_DATE("analysis_date"),
        CHIPBARCODE("chipBarcode"),
        INSTRUMENT("instrument"),
        RESULTS_NAME("results_name"),
        NOTES("notes"),
        USERNAME("username"),
        CONTROL_SEQUENCE_KIT_NAME("controlSequencekitname"),
        RUNMODE("runMode"), 
        SAMPLE_PREP_KIT_NAME("samplePrepKitName"),
        REVERSE_PRIMER("reverse_primer"),
        PLAN_NAME("planName"),
        LIBRARY_KIT_NAME("librarykitname"),
        SEQUENCE_KIT_NAME("sequencekitname"),
        REGION_FILE("regionfile"),
        BED_FILE("bedfile"),
        TEMPLATING_KIT_NAME("templatingKitName"),
        RUN_TYPE("runType"),
        THREE_PRIME_ADAPTER("threePrimeAdapter"),
        PROJECT_NAME("Project.Name");
	    				
	    private String value;

	    ReadsetMetaFileKeys(String value) {
	        this.value = value;
	    }

	    public String getValue() {
	        return value;
	    }

    }

    public enum ContainerAnalysisType {
        CNV_BASELINE("CNV_BASELINE"),
        ANALYSIS("ANALYSIS");

        private String value;

        ContainerAnalysisType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * This has the same value set as ContainerRelationshipTypes minus "MENDELIAN".
     */
    public enum WorkflowSampleRelation {
        SINGLE("SINGLE"),
        PAIRED("PAIRED"),
        PAIRED_TUMOR_NORMAL("PAIRED_TUMOR_NORMAL"),
        TRIO("TRIO"),
        MULTI("MULTI"),
        DNA_RNA_FUSIONS("DNA_RNA"),
        SINGLE_RNA_FUSION("SINGLE_RNA_FUSION");

        private String value;

        WorkflowSampleRelation(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum PluginSelectionType {
        LAUNCH_ANALYSIS("Launch Analysis"),
        REVIEW_VARIANT("Review Variant");

        private String value;

        PluginSelectionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The values mix folder names with file names ("variome-stats.csv", the *_statistics.txt
     * entries). getValue may return a mapped text instead of the literal.
     */
    public enum IRFileFolderNames {
        UPLOAD("upload"),
        DOWNLOAD("download"),
        VCF_UPLOADS("VCF_Uploads"),
        IRU_UPLOADS("IRU_Uploads"),
        DATA("data"),
        REFERRENCE("Reference"),
        SOURCE("Source"),
        VARIANTS("Variants"),
        FINAL_REPORT("Final_Report"),
        WORKFLOW_SETTINGS("Workflow_Settings"),
        QC("QC"),
        SECONDARY("secondary"),
        TERTIARY("tertiary"),
        MODULE_CONFIGURATION_FILES("Module_Configuration_Files"),
        ANALYSIS_SETTINGS("Analysis_Settings"),
        TS_RUN_REPORTS("TS_Run_Reports"),
        STATS_ACTOR("StatsActor"),
        ANNOTATOR_ACTOR("AnnotatorActor"),
        ANALYSIS_LOW_NO_COVERAGE_STATISTICS("analysis_low_no_coverage_statistics.txt"),
        HOTSPOT_LOW_NO_COVERAGE_STATISTICS("hotspots_low_no_coverage_statistics.txt"),
        GENES_LOW_NO_COVERAGE_STATISTICS("genes_low_no_coverage_statistics.txt"),
        AMPLICON_LOW_NO_COVERAGE_STATISTICS("amplicons_low_no_coverage_statistics.txt"),
        VARIOME_STATS("variome-stats.csv"),
        AMPLISEQ("ampliseq"),
        QC_BUNDLE("QC_Bundle"),
        QC_REPORT("QC_Report"),
        ANALYSIS_DOWNLOADS("analysis_downloads"),
        METAGENIMICACTOR_DIRECTORY("MetagenomicsActor-00"),
        TEMP("TEMP"),
        SAMPLE_AUDIT_LOG("SampleAuditLog"),
        ANALYSIS_AUDIT_LOG("AnalysisAuditLog"),
        METAGENOMICS_RESULTS("RESULTS"),
        ANNOTATION_SOURCE("AnnotationSource"),
        ANALYSIS_LOG_DIRECTORY("Log_Files"),
        UI("ui"),
        ORGANIZATION_LOGO("logo"),
        ETC("etc"),
        WORKFLOW_IMPORT("workflow-import"),
        OCP_WORKFLOW_IMPORT("ocp-workflow-import"),
        VC_JSON("vc-json");
        
        private String value;

        IRFileFolderNames(String value) {
            this.value = value;
        }

        /**
         * Looks up this enum's literal, for example "upload" for UPLOAD, in Constants' private
         * static map. If an entry exists, the method returns that entry's toString(); otherwise it
         * returns the literal unchanged. It calls get twice, so both calls read the same key.
         */
        public String getValue() {
            return properties.get(value) == null ? value : properties.get(value).toString();
        }
    }
  
    /**
     * This is the map read by IRFileFolderNames.getValue. Both fetch methods take a parameter also
     * named properties that shadows this field, so inside them only the caller-supplied map is
     * read and filled.
     */
    private static Map<String, Properties> properties = new HashMap<>();
    
    /**
     * Checks that the file exists, throwing IOException with the path if not. On a cache miss it
     * opens the file, loads it with Properties.load (which reads an InputStream as ISO-8859-1) and
     * stores the result under configPath. Later calls with the same string return the same
     * Properties instance, so changes made by one caller are seen by all. The key is the raw path
     * text, so "conf/a.properties" and "./conf/a.properties" are cached separately.
     */
    public static Properties fetchCommergentConfig(String configPath, Map<String, Properties> properties) throws IOException {
        Properties fDBSConfig = null;
        InputStream input = null;
        try {
            File inputFile = new File(configPath);
            // The existence check runs before the cache lookup, so a path already cached still
            // fails once its file is gone.
            if(!inputFile.exists()) {
                throw new IOException("Could not find " + configPath + "!!");
            }
            if(!properties.containsKey(configPath)) {
                input = new FileInputStream(inputFile);
                fDBSConfig = new Properties();
                fDBSConfig.load(input);
                properties.put(configPath, fDBSConfig);
            }
            else {
                fDBSConfig = properties.get(configPath);
            }
        }
        finally {
            // input is null on a cache hit, so only a freshly opened stream is closed. A close
            // failure becomes a RuntimeException, and an exception thrown in finally replaces any
            // exception that load had raised.
            try {
                if(input != null) {
                    input.close();
                }
            }
            catch(Exception ex) {
                throw new RuntimeException("Cannot close " + configPath + " file.", ex);
            }
        }        
        return fDBSConfig;
    }
    
    /**
     * Follows the same check, cache and load steps as fetchCommergentConfig, but reports every
     * failure unchecked. A missing file throws RuntimeException directly, and that exception
     * passes through the IOException catch because it is not an IOException.
     */
    public static Properties fetchConfig(String configPath, Map<String, Properties> properties) {
        Properties fDBSConfig = null;
        InputStream input = null;
        try {
            File inputFile = new File(configPath);
            if(!inputFile.exists()) {
                throw new RuntimeException("Could not find " + configPath + "!!");
            }
            if(!properties.containsKey(configPath)) {
                input = new FileInputStream(inputFile);
                fDBSConfig = new Properties();
                fDBSConfig.load(input);
                properties.put(configPath, fDBSConfig);
            }
            else {
                fDBSConfig = properties.get(configPath);
            }
        }
        catch(IOException ex) {
            // Open and load failures are rethrown with a message naming the path; the IOException
            // is not attached as the cause.
            throw new RuntimeException("Cannot open and load " + configPath + " file.");
        }
        finally {
            try {
                if(input != null) {
                    input.close();
                }
            }
            catch(IOException ex) {
                throw new RuntimeException("Cannot close " + configPath + " file.", ex);
            }
        }
        
        return fDBSConfig;
    }

   /**
    * Each prefix ends with a dot, so appending a name gives a dotted key: "vc.tvc." + "x" is
    * "vc.tvc.x". All three share the leading "vc.", so startsWith("vc.") matches any of them.
    */
   public static final String TORRENT_VARIANT_CALLER_PREFIX = "vc.tvc.";
   public static final String FREEBAYES_PREFIX = "vc.fb.";
   public static final String LONG_INDEL_ASSEMBLER_PREFIX = "vc.lia.";
   public static final String NEGATE_CONDITION_APPENDER = "-";
   /**
    * This is a DecimalFormat pattern allowing at most two fraction digits and dropping trailing
    * zeros: 3.14159 formats as "3.14" and 2.0 as "2".
    */
   public static final String DECIMAL_FORMAT_FOR_PLUGIN_SERVICE = "#.##";
   /**
    * "*" is a regex metacharacter, so String.split("*") throws PatternSyntaxException; compare it
    * as a literal or quote it.
    */
   public static final String INCLUDE_ALL="*";
   public static final String DRMAA_JOB_LOG_FOLDER = "__drmaa_job_log_files__";

   // labels for final report analysis info
   public static final String FINALREPORT_ANALYISISINFO_LABEL_IONREPORTVERSION = "Ion Reporter Version";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_MTDNABYAUTOSOMALDNA = "mtDNA/autosomalDNA";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_CALLEDGENDER = "Called Gender";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_REFERENCE ="Reference";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_ANNOTATIONS ="Annotations";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_WORKFLOW ="Workflow";
   /**
    * The leading space lets the prefix be appended straight after a workflow name: "X" + " r." + 3
    * gives "X r.3".
    */
   public static final String FINALREPORT_ANALYISISINFO_LABEL_WORKFLOWREVISIONNUMBER_PREFIX = " r.";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_COPYNUMBERBASELINE = "Copy Number Baseline";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_ANALYZEDON = "Analyzed On";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_LAUNCHEDON = "Launched On";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_ANALYZEDBY = "Analyzed By";
   public static final String FINALREPORT_ANALYISISINFO_LABEL_LAUNCHEDBY = "Launched By";
    public enum VariantType {
        GERMLINE_CELLS("Germline"),
        SOMATIC_CELLS("Somatic");


        private final String value;

        VariantType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Switches on the constant names as strings and returns the matching display value, so
         * "SOMATIC_CELLS" gives "Somatic". Any other text, including "Somatic" itself, gives
         * "INVALID". INVALID here resolves to the outer Constants.INVALID string because this enum
         * has no constant of that name. A switch on a null String throws NullPointerException.
         */
        public static String getEntityVariantType(String variantType) {
            switch (variantType) {
                case "GERMLINE_CELLS":
                    return GERMLINE_CELLS.getValue();
                case "SOMATIC_CELLS":
                    return SOMATIC_CELLS.getValue();
                default:
                    return INVALID;
            }
        }
  
    

    	}
    public enum WorkflowTemplateMapping {
        WHOLE_GENOME_TEMPLATE("Whole Genome Template"),
        AMPLISEQ_GERMLINE("AmpliSeq Germline Template"),
        AMPLISEQ_SOMATIC("AmpliSeq Somatic Template"),
        TARGETSEQ_GERMLINE("TargetSeq Germline Template"),
        TARGETSEQ_SOMATIC("TargetSeq Somatic Template"),
        TUMOR_NORMAL("TumorNormalTemplate"),
        PAIRED_SAMPLE("Paired Sample Template"),
        AMPLISEQ_EXOME_PAIRED_SAMPLE("AmpliSeq Exome Paired Sample Template"),
        AMPLISEQ_GDS("AmpliSeq Genetic Disease Screening Template"),
        TARGETSEQ_GDS("TargetSeq Genetic Disease Screening Template"),
        ANNOTATE_VARIANTS("Annotate Variants Template"),
        ANEUPLOIDY("Aneuploidy Template"),
        BASELINE_CREATION_TEMPLATE("Baseline Creation Template"),
        AMPLISEQ_EXOME_GDS("AmpliSeq Exome Genetic Disease Screening Template"),
        AMPLISEQ_EXOME_GERMLINE("AmpliSeq Exome Germline Template"),
        METAGENOMICS_TEMPLATE("Metagenomics Template"),
        DNA_RNA("AmpliSeq DNA with Fusions Template"),
        RNA("AmpliSeq Fusions Template");

        private final String value;

        WorkflowTemplateMapping(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    		/**
    		 * Matches short template keys exactly and case-sensitively; "Dna_Rna" gives "AmpliSeq
    		 * DNA with Fusions Template". Most keys are underscore-joined, but "AmpliSeq Exome
    		 * PairedSample" contains spaces. BASELINE_CREATION_TEMPLATE has no case, so this
    		 * method never returns its value. Unknown keys give Constants.INVALID, and null throws
    		 * NullPointerException.
    		 */
    		public static String getWorkflowName(String templateName) {
            switch (templateName) {
                case "Whole_Genome":
                    return WHOLE_GENOME_TEMPLATE.getValue();
                case "AmpliSeq_Germline":
                    return AMPLISEQ_GERMLINE.getValue();
                case "AmpliSeq_Somatic":
                    return AMPLISEQ_SOMATIC.getValue();
                case "AmpliSeq_Germline_Exome":
                    return AMPLISEQ_EXOME_GERMLINE.getValue();
                case "TargetSeq_Germline":
                    return TARGETSEQ_GERMLINE.getValue();
                case "TargetSeq_Somatic":
                    return TARGETSEQ_SOMATIC.getValue();
                case "PairedSample":
                    return PAIRED_SAMPLE.getValue();
                case "AmpliSeq Exome PairedSample":
                    return AMPLISEQ_EXOME_PAIRED_SAMPLE.getValue();
                case "TumorNormal":
                    return TUMOR_NORMAL.getValue();
                case "AmpliSeq_GDS":
                    return AMPLISEQ_GDS.getValue();
                case "TargetSeq_GDS":
                    return TARGETSEQ_GDS.getValue();
                case "Annotate_Variants":
                    return ANNOTATE_VARIANTS.getValue();
                case "Aneuploidy":
                    return ANEUPLOIDY.getValue();
                case "Metagenomics":
                    return METAGENOMICS_TEMPLATE.getValue();
                case "AmpliSeq_Exome_GDS":
                    return AMPLISEQ_EXOME_GDS.getValue();
                case "Dna_Rna":
                    return DNA_RNA.getValue();
                case "Rna":
                    return RNA.getValue();
                default:
                    return Constants.INVALID;
            }
        }
    }

    public enum ReferenceFileTechnology {
        ION_AMPLISEQ_GENEPANEL_TECHNOLOGY("Ion AmpliSeq GenePanel"),
        OTHER_AMPLICON_TECH_GENEPANEL_TECHNOLOGY("Other Amplicon Tech GenePanel"),
        ION_AMPLISEQ_EXOME_TECHNOLOGY("Ion AmpliSeq Exome"),
        OTHER_AMPLICON_TECH_EXOM_TECHNOLOGY("Other Amplicon Tech Exome"),
        ION_TARGETSEQ_TECHNOLOGY("Ion TargetSeq"),
        OTHER_HYBRIDIZATION_TECH_TECHNOLOGY("Other Hybridization Tech");

        private String value;

        ReferenceFileTechnology(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Reverses getValue: "Ion TargetSeq" gives ION_TARGETSEQ_TECHNOLOGY. The case labels
         * repeat the constructor strings, so changing a value means changing its case label as
         * well. Unmatched text returns null, and a null argument throws NullPointerException from
         * the String switch.
         */
        public static ReferenceFileTechnology getEnum(String value) {
            switch (value) {
                case "Ion AmpliSeq GenePanel":
                    return ION_AMPLISEQ_GENEPANEL_TECHNOLOGY;
                case "Other Amplicon Tech GenePanel":
                    return OTHER_AMPLICON_TECH_GENEPANEL_TECHNOLOGY;
                case "Ion AmpliSeq Exome":
                    return ION_AMPLISEQ_EXOME_TECHNOLOGY;
                case "Other Amplicon Tech Exome":
                    return OTHER_AMPLICON_TECH_EXOM_TECHNOLOGY;
                case "Ion TargetSeq":
                    return ION_TARGETSEQ_TECHNOLOGY;
                case "Other Hybridization Tech":
                    return OTHER_HYBRIDIZATION_TECH_TECHNOLOGY;
                default:
                    return null;
            }
        }
    }

    public enum MediaType {
        VCF("VCF"),
        BAM("BAM"),
        BATCH("BATCH");

            private final String value;

            MediaType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The value field is final and there is no setter, so these values cannot change after class
     * load.
     */
    public enum CNVBaselineType {
        AMPLISEQ("AMPLISEQ"),
        AMPLISEQ_EXOME("AMPLISEQ_EXOME"),
        TARGETSEQ_EXOME("TARGETSEQ_EXOME"),
        WHOLEGENOME_LOWCOVERAGE("WHOLEGENOME_LOWCOVERAGE");
        private final String value;

        CNVBaselineType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ContainerCreditTransactionType {
        PREPLUGIN("PrePlugin"),
        POSTPLUGIN("PostPlugin");
        private final String value;

        ContainerCreditTransactionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * This has the same three texts as some other status enums ("PENDING", "SUCCESSFUL",
     * "FAILED"), so stored strings alone do not show which enum wrote them.
     */
    public enum LTCreditTransactionStatus {
        PENDING("PENDING"),
        SUCCESSFUL("SUCCESSFUL"),
        FAILED("FAILED");

        private final String value;

        LTCreditTransactionStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Inside this enum the simple name INVALID refers to the constant below, which shadows the
     * outer String Constants.INVALID; both hold "INVALID".
     */
    public enum IRFileStatus {
        VALIDATING("VALIDATING"),
        VALID("VALID"),
        INVALID("INVALID");
        
        private String value;
			
		IRFileStatus(String value) {
	        this.value = value;
	    }

		public String getValue() {
	        return value;
	    }
		
    }

    /**
     * These are three-letter codes, stored in place of the constant names.
     */
    public enum AuditMode {
        ADD_MODE("ADD"),
        DEL_MODE("DEL"),
        MOD_MODE("MOD");

        private String value;

        AuditMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public enum ValidUserCSVHeaders {
        FIRST_NAME("First Name"),
        LAST_NAME("Last Name"),
        EMAIL_ID("EmailId"),
        IMPORT_ROLE("Import Role"),
        ANALYZE_ROLE("Analyze Role"),
        REPORT_ROLE("Report Role"),
        ADMINISTRATOR_ROLE("Administrator");

        private String value;

        ValidUserCSVHeaders(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Performs a linear, case-insensitive scan, so "emailid" and "first name" both give true.
         * Null gives false because equalsIgnoreCase(null) is false. No trimming is done, so "
         * First Name" with a leading space gives false.
         */
        public static boolean exists(String value) {
            ValidUserCSVHeaders[] values = values();
            for (ValidUserCSVHeaders val : values) {
                if (val.getValue().equalsIgnoreCase(value)) { return true; }
            }
            return false;
        }
        
    }
    
    public enum ValidBatchSpecimentCSVHeaders {
        SAMPLE_NAME("Sample Name"),
        FILE_PATH("File Path");

        private String value;

        ValidBatchSpecimentCSVHeaders(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Uses the same rules as ValidUserCSVHeaders.exists: "sample name" is accepted, null and
         * padded headers are not.
         */
        public static boolean exists(String value) {
            ValidBatchSpecimentCSVHeaders[] values = values();
            for (ValidBatchSpecimentCSVHeaders val : values) {
                if (val.getValue().equalsIgnoreCase(value)) { return true; }
            }
            return false;
        }
    }

    public enum VariantDBTypeFilterValues {
        IN("In"),
        NIN("Not In");

        private String value;

        VariantDBTypeFilterValues(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }

    }
   
   /**
    * These are spaced display labels. NOTES is the exception in lower-case ("notes"), so it is
    * matched exactly as written.
    */
   public enum SpecimenMetaDataKeys {
        ROLE("Role"),
        RUN_NAME("Run Name"),
        RUN_DATE("Run Date"),
        CHIP_BARCODE("Chip Barcode"),
        PROJECT_NAME("Project Name"),
        TEMPLATE_KIT_NAME("Template Kit Name"),
        SEQUENCING_KIT("Sequencing Kit"),
        FLOW_ORDER("Flow Order"),
        CHIP_TYPE("Chip Type"),
        BED_FILE("BED File"),
        SEQUENCING_RUN_TYPE("Sequencing Run Type"),
        LIBRARY_PREPARATION_METHOD("Library Preparation Method"),
        IR_UPLOADER_VERSION("IR Uploader Version"),
        TORRENT_SUITE_VERSION("Torrent Suite Version"),
        ION_REPORTER_VERSION("Ion Reporter Version"),
        RUN_ID("Run ID"),
        RUN_FLOWS("Run Flows"),
        ANALYSIS_DATE("Analysis Date"),
        INSTRUMENT("Instrument"),
        RESULTS_NAME("Results Name"),
        NOTES("notes"),
        USERNAME("Username"),
        CONTROL_SEQUENCE_KIT_NAME("Control Sequence Kit Name"),
        RUNMODE("Run Mode"),
        SAMPLE_PREP_KIT_NAME("Sample Prep Kit Name"),
        REVERSE_PRIMER("Reverse Primer"),
        PLAN_NAME("Plan Name"),
        LIBRARY_KIT_NAME("Library Kit Name"),
        REGION_FILE("Region File"),
        RUN_TYPE("Run Type"),
        THREE_PRIME_ADAPTER("Three Prime Adapter");
        private String value;

        SpecimenMetaDataKeys(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

   /**
    * The values are snake_case JSON field names and must match the incoming document's keys
    * exactly.
    */
   public enum TSJSONKeys {
       KEY_OBJECTS("objects"),
       KEY_SAMPLE("sample"),
       KEY_META("meta"),
       KEY_TOTAL_COUNT("total_count"),
       KEY_ASSAY_NAME("assay_name"),
       KEY_BASE_URL("base_url"),
       KEY_CREATED_DATE("created_date"),
       KEY_SAMPLE_FILE("sample_file"),
       KEY_SAMPLE_ID("sample_id"),
       KEY_SAMPLE_NAME("sample_name");
       private String value;

       TSJSONKeys(String val) {
           this.value = val;
       }

       public String getValue() {
           return value;
       }
   }

    public enum ReferenceAssemblyNames {
        ALL("All"),
        ANEUPLOIDY("Aneuploidy");

        private String value;

        ReferenceAssemblyNames(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * GENDER's "Gender" is the same text as Constants.GENDER and SampleMetaFileKeys.GENDER.
     */
    public enum AttributeKeyType {
        GENDER("Gender"),
        CANCER_TYPE("Cancer Type"),
        SAMPLE_TYPE("Sample Type"),
        PERCENTAGE_CELLULARITY("Percentage Cellularity");

        private String value;

        AttributeKeyType(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    // Here we are defining the values that needed to be matche with the order Type on
    // Taqman and Capillary Electrphoresis Apps.

    public enum OrderLaunchInfo {
        /**
         * The order type values are single words with no spaces and are compared exactly.
         */
        TAQ_MAN_ORDER_LAUNCH_INFO("TaqMan"),
        CAPILLARY_ELECTROPHORESIS_ORDER_LAUNCH_INFO("CapillaryElectrophoresis");


        private String value;

        OrderLaunchInfo(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }


    }

    public enum TaqManURLVariableCustomValueKey {
        /**
         * This key differs from CEURLVariableCustomValueKey's "ce.batchText" only in its prefix.
         */
        BATCH_TEXT_KEY("taqMan.batchText");


        private String value;

        TaqManURLVariableCustomValueKey(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }

    }

    public enum CEURLVariableCustomValueKey {
        BATCH_TEXT_KEY("ce.batchText");
        private String value;

        CEURLVariableCustomValueKey(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }


    }

    /**
     * setValue is public, so the gender text can change for the whole JVM. These upper-case values
     * do not equal Constants.MALE or Constants.FEMALE under equals.
     */
    public enum CalledGender {

        MALE("MALE"),
        FEMALE("FEMALE");


        private String value;


        CalledGender(String value) {
            this.setValue(value);
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * These values match Boolean.toString output, so String.valueOf(true).equals(TRUE.getValue())
     * holds.
     */
    public enum AttributeBooleanValue {
        TRUE("true"),
        FALSE("false");

        private String value;

        AttributeBooleanValue(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    public enum ConfirmationOption {
        YES("yes"),
        NO("no");

        private String value;

        ConfirmationOption(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Headers are matched as written, including the "?" in "IsIonDefault?" and the space in
     * "workflow name".
     */
    public enum BatchLaunchExpectedHeaders {
        WORKFLOW_APPLICATION_TYPE("type"),
        WORKFLOW_NAME("workflow name"),
        WORKFLOW_VERSION("version"),
        WORKFLOW_ION_DEFAULT_CHECK("IsIonDefault?"),
        SAMPLES("samples"),
        PLUGINS("plugins");

        private String value;

        BatchLaunchExpectedHeaders(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * These file names keep their capital first letter and the ".csv" extension.
     */
    public enum TSSpecimenService {
        FILE_NAME_REPORT_CSV("Report.csv"),
        FILE_NAME_SAMPLES_CSV("Samples.csv");

        private String value;

        TSSpecimenService(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }
}
