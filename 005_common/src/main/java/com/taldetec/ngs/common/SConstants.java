/*
 * Holds string constants and small string-backed enums shared across the service layer: role
 * names, classification and variant keys, QC module names and output folders, and regex patterns.
 * The class is abstract and has only static members, so callers read its fields directly instead
 * of creating an instance. Literal String fields are compile-time constants, while the
 * relationship keys are computed from the Constants enums when this class initializes. Each nested
 * enum pairs its constant with a string that getValue() returns.
 */
package com.taldetec.ngs.common;

/**
 * This is a Constants utility that will live in services and be available to all
 * employees of the service layer.
 */
public abstract class SConstants {
	
	public static final String ANALYSIS = "Analysis";
	public static final String INTERPRETRESULTS = "Interpret Results";
	public static final String COMMA = ",";
	public static final String SUGGEST_TO_FILTER_IN = "suggestToFilterIn";
	public static final String LAB_DIR = "LAB DIRECTOR";
	public static final String SOMATIC_CLASSIFICATION = "somatic";
	public static final String CUSTOM_CLASSIFICATION = "custom";
	public static final String RNA_CLASSIFICATION = "Fusions";
	public static final String OCP_CLASSIFICATION = "ocp";
	public static final String VARIANT_TYPE_KEY = "t";
	public static final String VARIANT_ID_KEY = "VI";
	
	public static final String CYTOBAND_KEY = "iscn";
	public static final String GTA_KEY = "GTA";
	public static final String DETECTION_KEY = "fusiondet";
    public static final String FUSION_TYPE ="FUSION";
    public static final String MARKERRATIO = "MARKERRATIO";
	
	/*
	 * The following constants are translated models based on Constants.
	 */
	final public static String SELF_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.SELF.getValue();
	/**
	 * These initializers call getValue(), so they are not compile-time constants. Other classes
	 * therefore read them from this class at run time instead of inlining them, and they take
	 * their values from Constants.
	 */
	final public static String NONE_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.NONE.getValue();
	final public static String FATHER_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.FATHER.getValue();
	final public static String MOTHER_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.MOTHER.getValue();
	final public static String TUMOR_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.TUMOR.getValue();
	final public static String NORMAL_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.NORMAL.getValue();
	final public static String SAMPLE_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.SAMPLE.getValue();	
	final public static String CONTROL_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.CONTROL.getValue();	
	final public static String DNA_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.DNA.getValue();	
	final public static String RNA_RELATIONSHIP_KEY = Constants.SpecimenRelationshipTypes.RNA.getValue();			
	
	final public static String TRIO_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.TRIO.getValue();
	/**
	 * The field names differ from the source enum constants: DUO reads TUMOR_NORMAL, PAIRED reads
	 * SAMPLE_CONTROL and SINGLE reads SELF.
	 */
	final public static String DUO_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue();
	final public static String PAIRED_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue();
	final public static String SINGLE_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.SELF.getValue();
	final public static String MENDELIAN_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.MENDELIAN.getValue();
	final public static String DNA_RNA_FUSION_TYPE_OF_RELATION = Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue();

	final public static String LAB_TECH = "LAB TECHNICIAN";
	final public static String MED_GEN = "MEDICAL GENETICIST";
	final public static String QC_MODULE_MOTHER = "QC Module Mother";
	final public static String QC_MODULE_FATHER = "QC Module Father";
	final public static String QC_MODULE_CHILD = "QC Module Child";
	final public static String MG = "MG";
	final public static String LD = "LD";
	final public static String QC_MODULE_REPORT_FILE = "qcmodule.report.tsv";
	/**
	 * Relative path. The per-role folders below share the prefix "outputs/QcmoduleActor", differ
	 * only by the role word and all end in "-00".
	 */
	final public static String QC_MODULE_OUTPUT_FOLDER = "outputs/QcmoduleActor-00";
    public static final String QC_MODULE_TUMOR_OUTPUT_FOLDER = "outputs/QcmoduleActorTumor-00";
    public static final String QC_MODULE_NORMAL_OUTPUT_FOLDER = "outputs/QcmoduleActorNormal-00";
    public static final String QC_MODULE_PROBAND_OUTPUT_FOLDER = "outputs/QcmoduleActorProband-00";
    public static final String QC_MODULE_FATHER_OUTPUT_FOLDER = "outputs/QcmoduleActorFather-00";
    public static final String QC_MODULE_MOTHER_OUTPUT_FOLDER = "outputs/QcmoduleActorMother-00";
    public static final String QC_MODULE_SAMPLE_OUTPUT_FOLDER = "outputs/QcmoduleActorSample-00";
    public static final String QC_MODULE_CONTROL_OUTPUT_FOLDER = "outputs/QcmoduleActorControl-00";
	final public static String QC_MODULE_NAME = "QC Module";	
    public static final String QC_MODULE_TUMOR_NAME = "QC Module Tumor";
    public static final String QC_MODULE_NORMAL_NAME = "QC Module Normal";
    public static final String QC_MODULE_CONTROL_NAME = "QC Module Control";
    public static final String QC_MODULE_SAMPLE_NAME = "QC Module Sample";
    /**
     * Matches only a whole line of one or more ASCII letters. For example, "ACGT" matches, while
     * "ACG T", "ACGT1" and the empty string fail.
     */
    public static final String VALID_DATA_IN_FASTA_FILE_REGEX = "^[A-Za-z]+$";
    public static final String FASTA_HEADER_SYMBOL = ">";
    public static final String NEWLINE_CHARACTER = "\n";
    /**
     * The optional \r makes a split handle both "\n" and "\r\n" line endings, so "a\r\nb" yields
     * "a" and "b" with no trailing \r.
     */
    public static final String NEWLINE_CHARACTER_REGEX = "\\r?\\n";	
    
    public final static String EMAIL_PATTERN = "^[\\w-\\.]+@([\\w-]+\\.)+[\\w-]{2,4}$";
    
	/**
	 * getValue() returns a display label that can differ from name(), for example LOV gives
	 * "Controlled Vocabulary" and FILE gives "File Path".
	 */
	public enum ATTRIBUTETYPE{
		BOOLEAN("Boolean"),
		INTEGER ("Integer"),
		FLOAT ("Float"),
		STRING("String"),
		LOV("Controlled Vocabulary"),
		FILE("File Path");

		private String value;

        ATTRIBUTETYPE(String value){
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each constant maps to a lowercase label, for example VER_42 to "ir42".
     */
    public enum ContextNames {
        VER_40("ir40"),
        VER_42("ir42"),
        VER_44("ir44");

        private String value;

        ContextNames(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Every constant's value equals its own name, so getValue() and name() return the same string
     * here.
     */
    public enum VariomeProperties {
        CNV("CNV"),
        GDS("GDS"),
        INGENUITY("INGENUITY"),
        ONCOMINE_ANNOTATIONS("ONCOMINE_ANNOTATIONS"),
        ONCOMINE("ONCOMINE");

        private String value;

        private VariomeProperties(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }


    /**
     * Values are camelCase strings such as "valuePerSample", not the upper-case constant names.
     */
    public enum  BatchAnalysisVariantValueType {
        SINGLE_VARIOME_VALUE("singleVariomeValue"),
        VALUE_PER_SAMPLE("valuePerSample"),
        COMBINED_VARIOMES_VALUE("combinedVariomesValue");

        private String value;

        private BatchAnalysisVariantValueType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

 }
