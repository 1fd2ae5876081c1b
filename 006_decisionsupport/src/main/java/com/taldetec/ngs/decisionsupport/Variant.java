package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.taldetec.ngs.decisionsupport.vcf.GenericVariomeParsingFactory;
import com.taldetec.ngs.vcfmodel.RecordGenotypeFormat;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 *
 * Generic representation of a variant
 *
 */

public class Variant extends BasicDBObject {
    /**
     * transient keeps the logger out of Java serialization. The field initializer does not run
     * again on deserialization, so a deserialized instance has a null logger.
     */
    private transient Logger logger = Logger.getLogger(Variant.class);




    /**
     * These short names are the field names stored in the document, so changing one changes what
     * is read and written.
     */
    public static final String PVALUE_KEY = "u";
    public static final String QUAL = "q";
    public static final String COVERAGE_KEY = "DP";
    public static final String EXTENDED_COVERAGE_KEY = "DP4";
    public static final String NORMAL_EXTENDED_COVERAGE_KEY = "NDP4";
    public static final String SV_KEY = "SVTYPE";
    public static final String FILTERED_COVERAGE_KEY = "FDP";
    public static final String GENOTYPE_KEY = "GT";
    public static final String GENOTYPE_QUAL_KEY = "GQ";
    public static final String GENOTYPE_LIKELIHOODS_KEY = "GL";
    public static final String PHRED_GENOTYPE_LIKELIHOODS_KEY = "PL";
    public static final String ALLELIC_DEPTH_KEY = "AD";
    public static final String ALLELIC_UNQ_START_POS_KEY = "AST";
    public static final String ALLELIC_BASE_QV_KEY = "AMQV";
    public static final String ALLELIC_BASE_QV_KEY_ALTERNATE = "ABQV";
    public static final String GTF_KEY = "gfr";
    public static final String INFO_FR_KEY = "ifr";
    public static final String LOCUS_INDEX = "li";
    public static final String TYPE = "t";
    public static final String NOCALL_REASON = "FR";
    public static final String VARIANT_TYPE = "varType";
    public static final String ANNOTATION_KEY = "a";
    public static final String LINKS_KEY = "links";
    public static final String CLASSIFICATION_KEY = "clsf";
    public static final String STRAND_KEY = "st";
    public static final String REFERENCE_ALLELE_KEY = "r";
    public static final String OBSERVED_ALLELES_KEY = "o";
    public static final String HAPLOTYPE_ID_KEY = "ha";
    public static final String RELATED_VARIANTS_KEY = "rel";
    public static final String USER_COMMENTS_KEY = "cmt";
    public static final String LOCUS_KEY="locus";
    public static final String HGVS_DNA="hgvsdna";
    public static final String HGVS_PROTEIN="hgvsprot";
    public static final String MIN_ALLELIC_DEPTH_KEY = "M1";
    public static final String MIN_ALLELIC_UNQ_START_POS_KEY = "M2";
    public static final String VCF_ID_KEY = "VI";
    public static final String VCF_FILTER_KEY="VFT";

    public static final String FAIL_REASON_KEY="FAIL_REASON";

    public static final String NORMAL_ALLELIC_DEPTH_KEY = "NAD";
    public static final String NORMAL_GENOTYPE_KEY = "NGT";
    public static final String NORMAL_COVERAGE_KEY = "NDP";
    public static final String FUNC_KEY = "f";
    public static final String NORMAL_FILTERED_COVERAGE_KEY="NFDP";
    public static final String NORMAL_GENOTYPE_QUAL_KEY = "NGQ";
    public static final String NORMAL_GENOTYPE_LIKELIHOODS_KEY = "NGL";
    public static final String NORMAL_ALLELIC_UNQ_START_POS_KEY = "NAST";
    public static final String NORMAL_ALLELIC_BASE_QV_KEY = "NAMQV";
    public static final String NORMAL_ALLELIC_BASE_QV_KEY_ALTERNATE = "NABQV";
    public static final String ALLELIC_FREQ_RATIO_KEY = "AFREQ";
    public static final String SEMANTIC_ANNOTATIONS_BY_SOURCE_KEY = "sas";
    public static final String SELECTED_SEMANTIC_ANNOTATIONS_KEY = "ssa";
    public static final String COMMENT_SELECTION_ARRAY_KEY = "csa";
    public static final String ALLELIC_DEPTH_FRIENDLY_KEY = "ADF";
    public static final String NORMAL_ALLELIC_DEPTH_FRIENDLY_KEY = "NADF";
    public static final String FILTER_FLAG = "opf";
    public static final String ALLELIC_UNQ_START_POS_FRIENDLY_KEY = "ASTF";
    public static final String ALLELIC_BASE_QV_FRIENDLY_KEY = "AMQVF";
    public static final String GENOTYPE_ALLELES = "GTA";
    public static final String NORMAL_GENOTYPE_ALLELES = "NGTA";
    public static final String ZYGOSITY_KEY = "z";
    public static final String FLAG_KEY="fl";
    public static final String SOM_NONCONF_KEY="somnc";
    public static final String[] TUMOR_NORMAL_FLAG_KEY_RANGE = { "Confident", "Non-Confident"};
    public static final String LENGTH_KEY = "LEN";
    public static final String CNPLOIDY_KEY="CN";
    public static final String PRECISION_KEY="PRECISION";
    public static final String CONFIDENCE_KEY="CONFIDENCE";
    public static final String CNV_END_KEY = "END";
    public static final String CONFIDENCE_INTERVAL_KEY = "CI";
    public static final String VARIANCE_CI5_KEY="VCN5";
    public static final String VARIANCE_CI95_KEY="VCN95";
    public static final String ALTERNATE_ALLELE_COUNT="FAO";
    public static final String NORMAL_ALTERNATE_ALLELE_COUNT="NFAO";
    public static final String REFERENCE_ALLELE_COUNT="FRO";
    public static final String ALTERNATE_ALLELE_OBSERVATIONS="AO";
    public static final String REFERENCE_ALLELE_OBSERVATIONS="RO";
    public static final String NORMAL_REFERENCE_ALLELE_COUNT="NFRO";
    public static final String ALTERNATE_ALLELE_FORWARD="FSAF";
    public static final String NORMAL_ALTERNATE_ALLELE_FORWARD="NFSAF";
    public static final String ALTERNATE_ALLELE_REVERSE="FSAR";
    public static final String NORMAL_ALTERNATE_ALLELE_REVERSE="NFSAR";
    public static final String REFERENCE_ALLELE_FORWARD="FSRF";
    public static final String NORMAL_REFERENCE_ALLELE_FORWARD="NFSRF";
    public static final String REFERENCE_ALLELE_REVERSE="FSRR";
    public static final String NORMAL_REFERENCE_ALLELE_REVERSE="NFSRR";
    public static final String ORIGINAL_HOTSPOT_ID="OID";
    public static final String ORIGINAL_HOTSPOT_REF_ALLELE="OREF";
    public static final String ORIGINAL_HOTSPOT_ALT_ALLELE="OALT";
    public static final String ORIGINAL_HOTSPOT_POSITION="OPOS";
    public static final String ORIGINAL_HOTSPOT_MAPPED_ALT_ALLELE="OMAPALT";
    public static final String DBSNP="dbsnp";
    private static final String IR_SECURITY_KEY = "irsecuritykey";
    private static final String SEPARATOR = ":";
    public static final String CYTOBAND_KEY = "cy";
    public static final String HOTSPOT_KEY = "HS";
    public static final String UCSC_COMMON_SNPS_KEY = "ucsc"; //Annotation key
    public static final String NORMALIZED_LENGTH_KEY = "NLEN";
    public static final String CNV_ISCN_KEY = "iscn";
    public static final String SELECTED_COV_KEY = "SCOV";
    public static final String MARKER_3_PRIME_POS = "MARKER3PPOS";
    public static final String FUSION_3_GENE_KEY = "FN3GENE";
    public static final String FUSION_5_GENE_KEY = "FN5GENE";
    public static final String FUSION_EXON_1 = "FNEXON1";
    public static final String FUSION_EXON_2 = "FNEXON2";
    public static final String FUSION_3_BASE_PAIR = "FN3BP";
    public static final String FUSION_5_BASE_PAIR = "FN5BP";
    public static final String FUSION_ALT_1_FIELD = "FUSION_ALT_1";
    public static final String FUSION_ALT_2_FIELD = "FUSION_ALT_2";
    public static final String FUSION_REF_2_FIELD = "FUSION_REF_2";
    public static final String FUSION_ANNOT_KEY = "ANNOTATION";
    public static final String FUSION_EXONNUM_KEY = "EXON_NUM";
    public static final String FUSION_READCOUNT_KEY = "READ_COUNT";
    public static final String FUSION_GENE_KEY = "GENE_NAME";
    public static final String FUSION_GENE_PAIR = "FUSION_GENE_PAIR";
    public static final String FUSION_GENE_PAIR_TEMPLATE = "{0}({1}) - {2}({3})";
    public static final String FUSION_PRESENCE_KEY = "fusiondet";
    public static final String NORMALIZED_FUSION_READCOUNT_KEY = "RPM";
    public static final String FREQ_KEY = "freq";
    public static final String BITSET_KEY = "bskey";
    public static final String PAR_REGION_KEY = "PAR";

    private static final boolean m_EnableStoringNonFilterableInfoFields = false;
    /**
     * The literal entries equal ZYGOSITY_KEY, CONFIDENCE_KEY, FILTERED_COVERAGE_KEY,
     * MIN_ALLELIC_DEPTH_KEY, ALLELIC_FREQ_RATIO_KEY, ALTERNATE_ALLELE_COUNT, FUSION_READCOUNT_KEY
     * and FUSION_PRESENCE_KEY. Renaming one of those constants does not update this list.
     */
    public static final List<String> m_FilterableInfoFields = Arrays.asList(HOTSPOT_KEY, UCSC_COMMON_SNPS_KEY, "z", SOM_NONCONF_KEY, "CONFIDENCE", "FDP", "M1", "AFREQ", "FAO", "READ_COUNT", "fusiondet", GENOTYPE_KEY);
    public static final String NON_FILTERABLE_INFO_FIELDS_DATA_KEY = "nfd";
    public static final String NON_FILTERABLE_INFO_FIELDS_NAMES_KEY = "nfn";
    public static final String NON_FILTERABLE_INFO_FIELDS_INDEX = "nfi";
    public static final String NON_FILTERABLE_INFO_FIELDS_DELIM = ";";
    public static final String HOMOPOLYMER_LENGTH = "HRUN";

    public List<Object> m_NonFilterableInfoFieldsValues = new ArrayList<Object>();

    public List<String> m_NonFilterableInfoFieldsNames = new ArrayList<String>();


    /**
     * Constructor
     */
    public Variant() {
    }

    public Variant(String chromosome, int position){
        Locus.setChr(getID(), chromosome);
        getID().put("p", position);
    }

    /**
     * The end position goes into _id as "ep". getEndPos reads the top-level END field, not this
     * one.
     */
    public Variant(String chromosome, int position, int endPosition){
        Locus.setChr(getID(), chromosome);
        getID().put("p", position);
        getID().put("ep", endPosition);
    }

    /**
     * Copies the top-level fields, including _id, from a stored document.
     */
    public Variant(DBObject dbObject){
        putAll(dbObject);
    }

    /**
     * Only _id is filled; no other fields are set.
     */
    public Variant(Map<String, Object> idmap){
        getID().putAll(idmap);
    }

    /**
     * Parses the "key:value__key:value" text made by getIDAsString. "c" goes through Locus.setChr;
     * every other value stays a String, so "p:100" stores "100", not 100. Pieces that do not split
     * into exactly two parts are dropped, including values that contain ":".
     */
    public Variant(String idStr){
        DBObject vid = getID();
        for (String field: idStr.split("__")) {
            String[] kv = field.split(":");
            if(kv.length==2){
                if("c".equals(kv[0]))
                    Locus.setChr(vid, kv[1]);
                else
                    vid.put(kv[0], kv[1]);
            }
        }
    }

    public Variant(String chromosome, int position, String id){
        Locus.setChr(getID(), chromosome);
        getID().put("p", position);
        getID().put("id", id);
    }

    /**
     * Only the locus in _id and the type set are compared. Two variants at the same locus with the
     * same types but different alleles are therefore equal.
     */
    public boolean equals(Object other){
        boolean result = false;
        if(other instanceof Variant){
            Variant that = (Variant) other;
            //the comparison deliberately leaves out references/alleles so that potentially related variants match
            if(Locus.equals(this.getID(), that.getID()))
                result = getTypes().equals(that.getTypes());
        }
        return result;
    }

    /**
     * Consistent with equals: only the type set is hashed.
     */
    public int hashCode(){
        return getTypes().hashCode();
    }

    /**
     * Orders by chromosome, then start, then end (descending), then id, then 3' breakpoint, then
     * 5' breakpoint. A non-Variant argument returns -1. If either chromosome is missing or is not
     * an Integer, the exception is swallowed and the result stays -1, so none of the later keys
     * are consulted.
     */
    public int compareTo(Object other){
        int result = -1;
        if(other instanceof Variant){
            Variant that = (Variant) other;

            //-----------------------------
            // Chromosome
            int thisChr, thatChr;
            try{
                thisChr = (Integer) getID().get("c");
                thatChr = (Integer) that.getID().get("c");
                if(thisChr > thatChr)
                    result = 1;
                else if(thisChr < thatChr)
                    result = -1;
                else
                    result = 0;
            } catch(Exception e){
            }

            //-----------------------------
            // Position
            if(result==0){
                int thisPos = this.getPos();
                int thatPos = that.getPos();
                if(thisPos > thatPos)
                    result = 1;
                else if(thisPos < thatPos)
                    result = -1;
            }
            if (result == 0){
                int thisEndPos = getEndPos();
                int thatEndPos = that.getEndPos();
                // End position is compared in reverse, so at the same start the longer feature
                // sorts first. At start 100, ends 105 and 102 order as 105, then 102.
                if (thisEndPos > thatEndPos)
                    result = -1;
                else if(thisEndPos < thatEndPos)
                    result = 1;
            }

            //-----------------------------
            // Variant ID
            if(result==0){
                // A variant without an id sorts before one that has an id. Two missing ids tie and
                // fall through to the breakpoint comparisons.
                String thisId = Locus.getId(this.getID());
                String thatId = Locus.getId(that.getID());
                if(thisId!=null){
                    if(thatId!=null)
                        result = thisId.compareTo(thatId);
                    else
                        result = 1;
                } else{
                    if(thatId!=null)
                        result = -1;
                }

            }
             // 3--5 base pair
            if(result==0){
                String this3BasePair = this.get3BasePair();
                String that3BasePair = that.get3BasePair();
                if(this3BasePair!=null){
                    if(that3BasePair!=null)
                        result = this3BasePair.compareTo(that3BasePair);
                    else
                        result = 1;
                } else{
                    if(that3BasePair !=null)
                        result = -1;
                }

            }


            if(result==0){
                String this5BasePair = this.get5BasePair();
                String that5BasePair = that.get5BasePair();
                if(this5BasePair!=null){
                    if(that5BasePair!=null)
                        result = this5BasePair.compareTo(that5BasePair);
                    else
                        result = 1;
                } else{
                    if(that5BasePair !=null)
                        result = -1;
                }

            }

         }
        return result;
    }

    /**
     *  Method to fetch Links from a varian object by reading from the link key
     * @return  List<String> :   The list of Links
     */
    public List<String> getLinkOuts(){
        Object links = get(LINKS_KEY);
        if (links instanceof String) {
            return Arrays.asList((String) links);
        }
        return (List<String>)links;
    }

    /**
     *  This method is due to extend BasicDBObject to conform to DB format specifications
     *  It always contains the _id key by default. We use this to define Variant by overwriting various methods.
     *
     * @return  DBObject, with the various ID values
     */
    public DBObject getID(){
        // This getter mutates the object. It inserts an empty _id on first use so callers can
        // always write into the returned object.
        if(get("_id") == null)
            put("_id", new BasicDBObject());
        return (DBObject) get("_id");
    }

    /**
     *  get the ID map from a Variant object
     *
     * @return Map<String, Object>
     */
    public Map<String, Object> getIDAsMap(){
        // Unlike getID, this does not create _id and returns null when it is absent.
        return (Map<String, Object>) get("_id");
    }

    /**
     *  get the ID key value in the form of a String
     *
     * @return String , Variant key encoed in a string
     */
    public String getIDAsString(){
        // Keys appear in _id insertion order. A null value still adds a separator, giving "____"
        // between its neighbours; the string constructor ignores the empty piece that results.
        String s = "";
        DBObject vid = getID();
        if (vid != null) {
            for(String k : vid.keySet()){
                if(!s.isEmpty()) s += "__";
                if( vid.get(k) != null ){
                    s += k + ":" + vid.get(k).toString();
                }
            }
        }
        return s;
    }

    /**
     *  Gets the Chromosome
     *
     * @return : the chromsome value
     */
    public String getChromosome(){
        return Locus.getChr(getID());
    }

    /**
     *  Gets the Position
     *
     * @return : the position value
     */
    public int getPos(){
        return Locus.getPos(getID());
    }

    /**
     * A missing index reads as 0.
     */
    public int getLocusIndex() {
        if (getID().get(LOCUS_INDEX) == null) {
            return 0;
        }
        return (Integer)getID().get(LOCUS_INDEX);
    }

    /**
     *
     * @param i int
     */
    public void setLocusIndex(int i) {
        getID().put(LOCUS_INDEX, i);
    }

    /**
     *  Gets the allele Span
     *
     * @return  the length of the allele, return 1 by default if not present
     */
    public int getSpan(){
        // A reference made of digits stands for a length, so "3" gives 3; "ACG" also gives 3. A
        // reference that starts with a digit but does not parse, such as "3A", gives 1, as does a
        // missing or empty reference.
        if(getRefAllele() != null && !getRefAllele().isEmpty()){
            // if reference allele is just a symbol for length, i.e. 3 for NOCALL of length 3
            if (!Character.isDigit(getRefAllele().charAt(0))) {
                return getRefAllele().length();
            }
            else{
                try {
                    int length = Integer.parseInt(getRefAllele());
                    return length;
                } catch (Exception e) {
                    return 1;
                }
            }
        }
        return 1;
    }

    /**
     * Is the End Position exists.
     * @return boolean : true when end position exists.
     */
    public boolean hasEndPos() {
        // Presence of the key is enough; a null END still counts.
        return this.containsField(Variant.CNV_END_KEY);
    }

    /**
     * Get the end position of a CNV or return start position + span if the END field is not defined.
     * @return int : Sum of position and span or end position if END field exists.
     */
    public int getEndPos() {
        // END wins when present. Otherwise the end is the inclusive start + span - 1: position 100
        // with ref "ACG" gives 102, and a one-base or missing reference gives the start itself. An
        // END that cannot be parsed is logged and the same fallback is used.
        Object obj = get(Variant.CNV_END_KEY);
        if (obj != null) {
            if (obj instanceof Integer) {
                return ((Integer)obj).intValue();
            }
            else {
                // try to convert the value to an integer
                try {
                    return Integer.parseInt(obj.toString());
                }
                catch(Exception e) {
                    logger.error(e.getMessage(), e);
                    // cannot parse a position, set the end position to position + span of base variant
                    return getPos() + getSpan() - 1;
                }
            }
        }
        else {
            // there is no end position for this variant set end position to position + span
            return getPos() + getSpan() - 1;
        }
    }

    /**
     * Determines if two variants overlap, includes span.
     * @param that Variant
     * @return boolean : true if the two variants overlap.
     */
    public boolean isOverlapping(Variant that) {
        //Let's not inadvertently compare two variants and inspect across chromosomes!
        if (this.getChromosome().equals(that.getChromosome())) {
            // Both intervals are closed, so 100–102 and 102–105 overlap at 102. Variants on
            // different chromosomes never overlap. This variant's chromosome must be non-null.
            int thisPos = getPos();
            int thatPos = that.getPos();
            //common position + span?
            return Math.max(thisPos, thatPos) <= Math.min(getEndPos(), that.getEndPos());
        }

        return false;
    }

    /**
     * Gets the maximum allele length across all the alternates
     */
    public long getMaxAlleleLength() {
        // CNV and LONGDEL use end minus start; for other variants the longest allele change
        // counts. For a CNV that is not also LONGDEL, the allele loop still runs and can only
        // raise the value.
        int max=0;

        if (this.getTypes().contains(VariantType.CNV)) {
            max = this.getEndPos() - this.getPos();
        }

        if (this.getTypes().contains(VariantType.LONGDEL)) {
            max = this.getEndPos() - this.getPos();
        }
        else{

            int len=0;
            for (Allele a : getNormalizedObservedAlleles()) {
                switch (a.getType()) {
                    case REF:
                        len = 0;
                        break;
                    case SNV:
                        len = 1;
                        break;
                    // The anchor base shared with the reference is not counted, so ref "A", obs
                    // "ATG" gives 2. The deletion ref "ATG", obs "A" likewise gives 2.
                    case INSERTION:
                        len = a.getObs().length()-1;;
                        break;
                    case MNV:
                    case BLOCK_SUBS:
                        len = a.getObs().length();
                        break;
                    case DELETION:
                        len =  a.getRef().length()-1;
                        break;
                    case NOCALL:
                        len =   0;
                        break;
                }

                if (len > max) {
                    max = len;
                }
            }

        }
        return max;
    }

    /**
     * Returns true if any normalized alleles (observed alleles normalized by removing
     * common prefixes to the reference allele) of this variant match those of the specified
     * Variant object and are observed; equality of two non-observations
     * does not count as a match.
     * @param that
     * @return
     */
    public boolean anyAllelesMatch(Variant that) {
        // A "." observation is never a match, even when both sides have it.
        List<Allele> thisAlleles = this.getNormalizedObservedAlleles();
        List<Allele> thatAlleles = that.getNormalizedObservedAlleles();
        if(thisAlleles != null && thatAlleles != null) {
            for(Allele thisAllele: thisAlleles) {
                for(Allele thatAllele: thatAlleles) {
                    if(thisAllele.equals(thatAllele) && !thisAllele.getObs().toString().equals("."))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if all of the genotypes match.
     * @param that
     * @return
     */
    public boolean genoTypeMatch(Variant that) {
        // A no call on either side never matches, not even another no call. Two variants that both
        // yield "" from getFriendlyGenoTypeAlleles compare equal.
        String thisGT = this.getFriendlyGenoTypeAlleles();
        String thatGT = that.getFriendlyGenoTypeAlleles();
        if(thisGT.equals("./.") || thatGT.equals("./.")) {
            return false;
        }
        return thisGT.equals(thatGT);
    }

    /**
     *  Determines the Variant Type for a given observed allele
     *
     * @param obsAllele : The observedAllele
     * @return : VariantType
     */
    public VariantType getType(String obsAllele){
        return computeType(getRefAllele(), obsAllele);
    }



    /**
     *  Determines all types contained within the observed alleles and sets those types.
     */
    public void setTypes(){
        // Symbolic cases are tested first and return early: CNV before LongDel, then the SVTYPE
        // values. The allele test matches on the list's text, so any allele containing "CNV" or
        // "LongDel" counts. The observed alleles are then replaced by the single symbolic allele.
        Set<VariantType> typeSet = new LinkedHashSet<VariantType>(); // maintains the type order as inserted
        List<String> observedAlleles = getObservedAlleles();
        if (observedAlleles != null && observedAlleles.toString().contains("CNV")){
            List<String> types = new ArrayList<String>();
            types.add(VariantType.CNV.toString());
            this.put(TYPE, types);
            //Change the Observed alleles to Symbolic Alleles
            List<String> alleleList = Arrays.asList("<CNV>");
            setObservedAlleles(alleleList);
            return;
        }
        if (observedAlleles != null && observedAlleles.toString().contains("LongDel")){
            List<String> types = new ArrayList<String>();
            types.add(VariantType.LONGDEL.toString());
            this.put(TYPE, types);
            //Change the Observed alleles to Symbolic Alleles
            List<String> alleleList = Arrays.asList("<LongDel>");
            setObservedAlleles(alleleList);
            return;
        }
        // SVTYPE-based types leave the observed alleles untouched.
        if ((this.getValueOf(SV_KEY) != null) && (this.getValueOf(SV_KEY).equals("Fusion"))){
            List<String> types = new ArrayList<String>();
            types.add(VariantType.FUSION.toString());
            this.put(TYPE, types);
            return;
        }
        if ((this.getValueOf(SV_KEY) != null) && (this.getValueOf(SV_KEY).equals("ExprControl"))){
            List<String> types = new ArrayList<String>();
            types.add(VariantType.EXPR_CONTROL.toString());
            this.put(TYPE, types);
            return;
        }
        if ((this.getValueOf(SV_KEY) != null) && (this.getValueOf(SV_KEY).equals("5p3pAssays"))){
            List<String> types = new ArrayList<String>();
            types.add(VariantType.ASSAYS_5P_3P.toString());
            this.put(TYPE, types);
            return;
        }
        //RNA Expression start
        if ((this.getValueOf(SV_KEY) != null) && (this.getValueOf(SV_KEY).equals("RNA_Hotspot"))){
            List<String> types = new ArrayList<String>();
            types.add(VariantType.RNA_HOTSPOT.toString());
            this.put(TYPE, types);
            return;
        }
        if ((this.getValueOf(SV_KEY) != null) && (this.getValueOf(SV_KEY).equals("GeneExpression"))){
            List<String> types = new ArrayList<String>();
            types.add(VariantType.GENE_EXPRESSION.toString());
            this.put(TYPE, types);
            return;
        }
        //RNA Expression end
        List<Allele> alleles = getNormalizedObservedAlleles();



        // Types are collected in allele order. Duplicates collapse, and the first occurrence fixes
        // each type's position.
        for(Allele a : alleles){
            VariantType vt = VariantType.SNV;

            switch(a.getType()){
                case NOCALL:
                    vt = VariantType.NOCALL;
                    break;
                case REF:
                    vt = VariantType.REF;
                    break;
                case SNV:
                    vt = VariantType.SNV;
                    break;
                case INSERTION:
                case DELETION:
                    vt = VariantType.INDEL;
                    break;
                case MNV:
                    vt = VariantType.MNV;
                    break;
                case BLOCK_SUBS:
                    vt = VariantType.INDEL;
                    break;
                case CNV:
                    vt = VariantType.CNV;
                case LONGDEL:
                    vt = VariantType.LONGDEL;
                    break;
                case FUSION:
                    vt = VariantType.FUSION;
                    break;
            }
            typeSet.add(vt);
        }
        //REF is only kept when it is the sole type
        if (typeSet.contains(VariantType.REF) && typeSet.size() > 1){
            typeSet.remove(VariantType.REF);
        }
        List<String> types = new ArrayList<String>();
        for (VariantType t : typeSet){
            types.add(t.toString());
        }
        this.put(TYPE, types);
    }

    /**
     *  Gets all the Types associated with the observed alleles
     *
     * @return Set<VariantType> : A set that contains all the different types associated with the observed alleles
     */
    public Set<VariantType> getTypes(){
        // Accepts either a list of names or a single name. Unknown names are logged and skipped,
        // and a missing field gives an empty set.
        Set<VariantType> typeSet = new LinkedHashSet<VariantType>(); // maintains the type order as inserted
        Object o = get(TYPE);
        List<String> types = null;
        if(o instanceof List){
            types = (List<String>) get(TYPE);
        } else if(o instanceof String){
            types = new ArrayList<String>();
            types.add(o.toString());
        }

        if(types != null){
            for(String s: types){
                try{
                    VariantType vt = VariantType.valueOf(s);
                    typeSet.add(vt);
                }catch(Exception e){
                    logger.info("Ignoring invalid type specified: " + e.getMessage());
                }
            }
        }
        return typeSet;
    }

    /**
     * Computes the variant type: compares the specified reference alleles against the
     * provided observed allele (observed - what was observed at the locus;
     * this is in contrast to the genotype which is not restricted to what was observed.)

     * @return VariantType
     */
    public static VariantType computeType(String refAllele, String obsAllele){
        // MNV is the result for a null reference and for anything that is neither an SNV nor an
        // indel. Ref "A", obs "AT" gives INDEL; ref "AC", obs "GT" gives MNV. With a non-null
        // reference, obsAllele must be non-null.
        VariantType vt = VariantType.MNV;
        if(refAllele != null){
            if(isSNV(refAllele, obsAllele))
                vt = VariantType.SNV;
            else if(isInsertion(refAllele, obsAllele) || isDeletion(refAllele, obsAllele))
                vt = VariantType.INDEL;
        }
        return vt;
    }

    /**
     * Only NOCALL and CNV records report a reason, and a lone "." means none. List entries are
     * trimmed, "." entries are dropped and the rest are comma-joined: ["a", ".", " b"] gives
     * "a,b".
     */
    public String getNoCallReason() {

        StringBuffer buffer = new StringBuffer();

        Set<VariantType> types = getTypes();
        if (types != null && (types.contains(VariantType.NOCALL) || types.contains(VariantType.CNV))) {

	    Object data = this.get(NOCALL_REASON);
            if (data != null) {
                if (data instanceof String) {
                    buffer.append((String)data);
                    if ((buffer.length() == 1 && buffer.charAt(0) == '.')) {
                        buffer.delete(0, 1);
                    }
                }
		else if (data instanceof List) {
		    for (String s : (List<String>)data) {
			s = s.trim();
			if (!s.equals(".")) {
			    if (buffer.length() > 0) {
				buffer.append(",");
			    }
			    buffer.append(s);
			}
		    }
		}

	    }
        }

        return buffer.toString();
    }

    /**
     *  Determines if the reference and sample allele contains a single nucleotide variant
     *
     * @return boolean : true if SNV, false otherwise
     */
    public static boolean isSNV(String refAllele, String altAllele){
        // Both alleles must be non-null and non-empty, since substring(1) fails on an empty
        // string. The result is true when both are one base, or when they differ at most in the
        // first base, as with "AC" against "GC".
        return refAllele.length() == 1 && altAllele.length() == 1 ||
                 refAllele.substring(1).equals(altAllele.substring(1)); // handles length 2
    }

    /**
     *  Detrmines if the observed allele is a deletion for a give reference allele
     *
     * @return boolean : true if deletion, false otherwise
     */
    public static boolean isDeletion(String refAllele, String altAllele){
        // A deletion is an insertion with the roles swapped: ref "AT", alt "A" is true.
        return isInsertion(altAllele, refAllele);
    }

    /**
     *  Determines if the observed allele is an insertion for a given reference allele
     *
     * @return : boolean , true if the altAllele is an insertion of the refAllele
     */
    public static boolean isInsertion(String refAllele, String altAllele){
        // Returns true when alt equals ref with bases inserted after at least the first base. For
        // ref "AC" and alt "ATC", the common prefix is 1 and the matched suffix is 1, and 1 + 1 >=
        // 2, so the result is true. A different first base fails at once: ref "C", alt "TC" is
        // false. Null or not-longer alternates give false.
        if (refAllele ==null || altAllele == null) {
            return false;
        }

        // Obs must be longer than ref for an insertion to exist.
        if(refAllele.length() < altAllele.length()){ // insertion
            char[] s = refAllele.toCharArray();
            char[] t = altAllele.toCharArray();
            int prefix; // Count the common prefix bases.
            for (prefix = 0; prefix < s.length; prefix++) {
                if (s[prefix] != t[prefix]) {
                    break;
                }
            }
            if(prefix < 1){ // prevents out of bounds on t[0] below
                return false;
            }
            int suffix; // Count the common suffix bases.
            // suffix counts from 1 and breaks one past the last matching tail base. For ref "A",
            // alt "AT" it breaks at 1 and becomes 0 after the decrement, and 1 + 0 >= 1 still
            // holds.
            for (suffix = 1; suffix <= s.length; suffix++) {
                if (s[s.length - suffix] != t[t.length - suffix]) {
                    break;
                }
            }
            // If the suffix and prefix overlap, roll the suffix back to keep
            // it from overlapping with the prefix.
            suffix--;
            return (prefix + suffix) >= s.length;
        }else{
            return false;
        }
    }

	    /**
     *  Determines the Zygosity for the variant (Homozygous or Heterozygous)
     *
     * @return ZygosityType : The zygosity value, null if none is found
     */
    public ZygosityType getZygosity(){
        ZygosityType zt = null;
        String ztStr = (String)this.get(ZYGOSITY_KEY);
        if(ztStr!= null && !ztStr.isEmpty()){
            if (StringUtils.isNumeric(ztStr))
                zt = ZygosityType.values()[Integer.parseInt(ztStr)];
            else
                zt = ZygosityType.valueOf(ztStr);
        }
        return zt;
    }

    /**
     *  Sets the Zygosity as Homozygous or Heterozygous
     *
     */
    public void setZygosity(){
        // Stores the enum ordinal as text. Only the listed unphased same-index pairs count as
        // homozygous. Any other non-empty genotype except "./." is stored as heterozygous, and a
        // no call leaves the key as it was.
        String gt = getGenoType();
        if( gt!=null && !gt.isEmpty() ){
            if(gt.equals("0/0") || gt.equals("1/1") || gt.equals("2/2") || gt.equals("3/3"))
                this.put(ZYGOSITY_KEY, "" +ZygosityType.Homozygous.ordinal() );
            else if( !(gt.equals("./.") || gt.isEmpty()) )
                this.put(ZYGOSITY_KEY, "" +ZygosityType.Heterozygous.ordinal() );
        }
    }
    /**
     *  Gets the associated variant classification if any
     *
     * @return  VariantClassification (unclassified if none is found)
     */
    public VariantClassification getClassification(){
        // A stored name that is not a VariantClassification constant makes valueOf throw.
        VariantClassification vc = VariantClassification.unclassified;
        String classification = (String)this.get(CLASSIFICATION_KEY);
        if(classification != null && classification.length()>0){
            vc = VariantClassification.valueOf(classification);
        }
        return vc;
    }

    /**
     *  Sets the variant classification
     *
     * @param classification
     */
    public void setClassification(VariantClassification classification){
        // unclassified is never stored; a missing field is how unclassified is represented.
        if(classification == VariantClassification.unclassified)
            this.remove(CLASSIFICATION_KEY);
        else
            this.put(CLASSIFICATION_KEY, classification.toString());
    }

    /**
     *  Gets the variant strand (+/-)
     *
     * @return  :  char , returns a '.' if no strand is set
     */
    public char getStrand(){
        String s = (String)this.get(STRAND_KEY);
        if(s != null && s.length()>0)
            return s.charAt(0);
        return '.';
    }

    /**
     *  Sets the strand value
     *
     * @param c;  char, '+' or '-'
     *
     */
    public void setStrand(char c){
        String s = Character.toString(c);
        this.put(STRAND_KEY,  s);
    }

    /**
     *  Gets the reference allele associated with the particular variant.
     *  Note this may return null if called before the associations have
     *  been pushed-down to the individual variants or when data has been set as annotations.
     *
     * @return String(null if none is found)
     */
    public String getRefAllele(){
        String s = (String)this.get(REFERENCE_ALLELE_KEY);
        return s;
    }

    /**
     *  Sets the reference allele
     *
     * @param ref  : String, the reference allele string value
     */
    public void setRefAllele(String ref){
        // The types must be set first. When CNV or LONGDEL is the only type, the reference is
        // stored as "".
        boolean flag = false;
        Set<VariantType> vtypes = this.getTypes();
        int length = vtypes.size();

        // We don't want to set Reference_Allele for CNV or Long Deletion
        // Only if the CNV/Longdel is the only type.
        if (length == 1 && (vtypes.contains(VariantType.CNV)|| vtypes.contains(VariantType.LONGDEL))){
            flag = true;
        }
        this.put(REFERENCE_ALLELE_KEY,  (flag ? "" : ref));
    }

    public List<Allele> getNormalizedObservedAlleles(){
        return AlleleUtils.getObservedAlleles(this);
    }

    public List<Allele> getAllNormalizedAlleles(boolean annotateAllAlleles) {
        if (annotateAllAlleles) {
            return AlleleUtils.getAllObservedAllelesWithoutGenotype(this);
        } else {
            return getNormalizedObservedAlleles();
        }
    }

    /**
     * The missing and single-String cases return fixed-size lists that reject add and remove. A
     * stored list is returned as is, so changes to it change the record.
     */
    public List<String> getObservedAlleles(){
        Object observedAlleles = this.get(OBSERVED_ALLELES_KEY);
        if (observedAlleles == null) {
            return Collections.emptyList();
        }
        if (observedAlleles instanceof String) {
            List<String> list = Arrays.asList((String) observedAlleles);
            return list;
        }
        return (List<String>)observedAlleles;
    }

    public void setObservedAlleles(List<String> obs){
        this.put(OBSERVED_ALLELES_KEY, obs);
    }

    public void setGenoType(String gt){
        // Same rule as setRefAllele: a lone CNV or LONGDEL type stores "" as the genotype, so
        // setTypes must run before this.
        boolean flag = false;
        Set<VariantType> vtypes = this.getTypes();
        int length = vtypes.size();

        // We Only donot set geno-type for CNV or long deletion when they exist Alone.
        if (length == 1 && (vtypes.contains(VariantType.CNV) || vtypes.contains(VariantType.LONGDEL))){
            flag = true;
        }
        this.put(GENOTYPE_KEY,  (flag ? "" : gt));
    }

    public String getGenoType(){

        Object genoTypeObject = this.get(GENOTYPE_KEY);

        if (null == genoTypeObject) {
            return null;
        }

        return String.valueOf(genoTypeObject);
    }

    public void setGenoTypeFormat(String gtf){
        this.put(GTF_KEY, gtf);
    }

    public String getGenoTypeFormat(){
        return (String)get(GTF_KEY);
    }

    public void setInfoFormat(String ifr){
        this.put(INFO_FR_KEY, ifr);
    }

    public void setFlag(String ifr){
        this.put(FLAG_KEY, ifr);
    }

    public void setLink(String link){
        this.put(LINKS_KEY, link);
    }

    public String getFlag(){
        return (String)get(FLAG_KEY);
    }

    public String getInfoFormat(){
        return (String)get(INFO_FR_KEY);
    }


    /**
     *  Formats the defined metric qualites for GVCF
     *  Sets them from existing values if not present
     */
    public void adjustForGVCF(){
        // Each derived field is written only when absent, so values read from the record always
        // win over the reconstructions below.
        if(!this.containsField(Variant.FILTERED_COVERAGE_KEY) && this.containsField(Variant.COVERAGE_KEY)){
            this.put(Variant.FILTERED_COVERAGE_KEY, get(Variant.COVERAGE_KEY));
        }
        if(!this.containsField(Variant.NORMAL_FILTERED_COVERAGE_KEY) && this.containsField(Variant.NORMAL_COVERAGE_KEY)){
            this.put(Variant.NORMAL_FILTERED_COVERAGE_KEY, get(Variant.NORMAL_COVERAGE_KEY));
        }
        if(!this.containsField(Variant.ALLELIC_DEPTH_FRIENDLY_KEY) && this.containsField(Variant.ALTERNATE_ALLELE_COUNT)){
            this.put(Variant.ALLELIC_DEPTH_FRIENDLY_KEY, get(Variant.ALTERNATE_ALLELE_COUNT));
        }
        if(!this.containsField(Variant.NORMAL_ALLELIC_DEPTH_FRIENDLY_KEY) && this.containsField(Variant.NORMAL_ALTERNATE_ALLELE_COUNT)){
            this.put(Variant.NORMAL_ALLELIC_DEPTH_FRIENDLY_KEY, get(Variant.NORMAL_ALTERNATE_ALLELE_COUNT));
        }

        // AD is built as [reference count, alternate counts...]: FRO=10 with FAO=[3,4] gives
        // [10,3,4]. When FAO is a String[], the observation counts RO/AO are used instead. When
        // FRO or FAO is missing, ignoreFAO is set so that RO/AO are tried.
        if(!this.containsField(Variant.ALLELIC_DEPTH_KEY)){
            boolean ignoreFAO = false;
            if(this.containsField(Variant.ALTERNATE_ALLELE_COUNT) && this.containsField(Variant.REFERENCE_ALLELE_COUNT)){
                ArrayList<Integer> ad = new ArrayList<Integer>();
                Object fao  = get(Variant.ALTERNATE_ALLELE_COUNT);
                if (fao instanceof String[]) {
                    for (String s : ((String[])fao)) {
                        if (s.equals(".")) {
                            ignoreFAO = true;
                            break;
                        }
                        else {
                            ignoreFAO = false;
                        }
                    }
                }
                if (!ignoreFAO) {
                    // FRO must be stored as an Integer here; setField gives Integer for a single
                    // integer value.
                    ad.add((Integer) get(Variant.REFERENCE_ALLELE_COUNT));
                    if (fao instanceof Integer) {
                        ad.add((Integer)fao);
                    }
                    else if (fao instanceof ArrayList) {
                        ad.addAll((ArrayList<Integer>)fao);
                    }
                    else if (fao instanceof String[]) {
                        for (String s : ((String[])fao)) {
                            try {
                                ad.add(Integer.parseInt(s));
                            }
                            catch(Exception e) {
                                // An FAO entry that is not a number counts as 0, so the list keeps
                                // one slot per alternate allele.
                                ad.add(0);
                            }
                        }
                    }
                    this.put(Variant.ALLELIC_DEPTH_KEY, ad);
                }
            }
            else {
                ignoreFAO = true;
            }
            if (ignoreFAO && this.containsField(Variant.REFERENCE_ALLELE_OBSERVATIONS) && this.containsField(Variant.ALTERNATE_ALLELE_OBSERVATIONS)) {
                ArrayList<Integer> ad = new ArrayList<Integer>();
                ad.add((Integer ) get(Variant.REFERENCE_ALLELE_OBSERVATIONS));
                Object ao = get(Variant.ALTERNATE_ALLELE_OBSERVATIONS);
                if (ao instanceof Integer) {
                    ad.add((Integer)ao);
                }
                else if (ao instanceof ArrayList) {
                    ad.addAll((ArrayList<Integer>)ao);
                }
                else if (ao instanceof String[]) {
                    for (String s : ((String[])ao)) {
                        try {
                            ad.add(Integer.parseInt(s));
                        }
                        catch(Exception e) {
                            // An AO entry that is not a number is only logged, so the resulting AD
                            // can be shorter than the allele list.
                            logger.error("error : " + e.getMessage());
                        }
                    }
                }
                this.put(Variant.ALLELIC_DEPTH_KEY, ad);
            }
        }
        // NAD is built the same way from NFRO and NFAO. Only Integer or ArrayList alternate counts
        // are added; any other form leaves NAD holding the reference count alone.
        if(!this.containsField(Variant.NORMAL_ALLELIC_DEPTH_KEY)){
                if(this.containsField(Variant.NORMAL_ALTERNATE_ALLELE_COUNT) && this.containsField(Variant.NORMAL_REFERENCE_ALLELE_COUNT)) {
                    ArrayList<Integer> nad = new ArrayList<Integer>();
                    nad.add((Integer) get(Variant.NORMAL_REFERENCE_ALLELE_COUNT));
                    Object nao = get(Variant.NORMAL_ALTERNATE_ALLELE_COUNT);
                    if (nao instanceof Integer) {
                        nad.add((Integer) nao);
                    } else if (nao instanceof ArrayList) {
                        nad.addAll((ArrayList<Integer>) nao);
                    }
                    this.put(Variant.NORMAL_ALLELIC_DEPTH_KEY, nad);

                }
        }
               // DP4 layout is [refFwd, refRev, alt1Fwd, alt1Rev, alt2Fwd, alt2Rev, ...]. With
               // FSRF=10, FSRR=12, FSAF=[3,4] and FSAR=[5,6], the result is [10,12,3,5,4,6].
               // Forward and reverse lists are paired only up to the shorter one.
               if(!this.containsField(Variant.EXTENDED_COVERAGE_KEY) && this.containsField(Variant.ALTERNATE_ALLELE_COUNT)){
                   String faoKey = get(Variant.ALTERNATE_ALLELE_COUNT).toString();
                   ArrayList<Integer> dp4 = new ArrayList<Integer>();
                   // Do we have FAO count in the original VCF we get ?
                   if(!faoKey.contains(".")){
                       // An FAO whose text holds no "." is taken as flow counts, so the FS* strand
                       // fields are used. Otherwise the branch below reads the SAF, SAR, SRF and
                       // SRR fields.
                       if(this.containsField(Variant.ALTERNATE_ALLELE_FORWARD) && this.containsField(Variant.ALTERNATE_ALLELE_REVERSE) &&
                           this.containsField(Variant.REFERENCE_ALLELE_FORWARD) && this.containsField(Variant.REFERENCE_ALLELE_REVERSE)){
                           Object saf  = get(Variant.ALTERNATE_ALLELE_FORWARD);
                           Object sar  = get(Variant.ALTERNATE_ALLELE_REVERSE);
                           dp4.add((Integer) get(Variant.REFERENCE_ALLELE_FORWARD));
                           dp4.add((Integer) get(Variant.REFERENCE_ALLELE_REVERSE));
                           if (saf instanceof Integer && sar instanceof Integer) {
                               dp4.add((Integer)saf);
                               dp4.add((Integer)sar);
                            }
                            else if (saf instanceof ArrayList && sar instanceof ArrayList) {
                                ArrayList<Integer> saflist = (ArrayList<Integer>)saf;
                                ArrayList<Integer> sarlist = (ArrayList<Integer>)sar;
                                for (int i = 0; i < saflist.size() && i < sarlist.size(); i++) {
                                   dp4.add(saflist.get(i));
                                   dp4.add(sarlist.get(i));
                                }
                            }
                        }

                    }
                   else{

                       if(faoKey.contains(".") && this.containsField("SAF") && this.containsField("SAR") &&
                           this.containsField("SRF") && this.containsField("SRR")){
                           Object fsaf  = get("SAF");
                           Object fsar  = get("SAR");
                           dp4 = new ArrayList<Integer>();
                           dp4.add((Integer) get("SRF"));
                           dp4.add((Integer) get("SRR"));
                           if (fsaf instanceof Integer && fsar instanceof Integer) {
                               dp4.add((Integer)fsaf);
                               dp4.add((Integer)fsar);
                           } else if (fsaf instanceof ArrayList && fsar instanceof ArrayList) {
                                ArrayList<Integer> fsaflist = (ArrayList<Integer>)fsaf;
                                ArrayList<Integer> fsarlist = (ArrayList<Integer>)fsar;
                                for (int i = 0; i < fsaflist.size() && i < fsarlist.size(); i++) {
                                   dp4.add(fsaflist.get(i));
                                   dp4.add(fsarlist.get(i));
                                }
                           }
                       }

                   }
                // DP4 is stored even when no strand fields were found, leaving an empty list.
                // getAlleleStrandCounts treats an empty list as no data.
                this.put(Variant.EXTENDED_COVERAGE_KEY, dp4);
               }
            // The normal-sample DP4 is built only when all four NFS* strand fields are present, in
            // the same layout as above.
            if(!this.containsField(Variant.NORMAL_EXTENDED_COVERAGE_KEY) && this.containsField(Variant.NORMAL_ALTERNATE_ALLELE_FORWARD) &&
                this.containsField(Variant.NORMAL_ALTERNATE_ALLELE_REVERSE) && this.containsField(Variant.NORMAL_REFERENCE_ALLELE_FORWARD) &&
                this.containsField(Variant.NORMAL_REFERENCE_ALLELE_REVERSE)){
                Object nsaf  = get(Variant.NORMAL_ALTERNATE_ALLELE_FORWARD);
                Object nsar  = get(Variant.NORMAL_ALTERNATE_ALLELE_REVERSE);
                ArrayList<Integer> ndp4 = new ArrayList<Integer>();
                ndp4.add((Integer) get(Variant.NORMAL_REFERENCE_ALLELE_FORWARD));
                ndp4.add((Integer) get(Variant.NORMAL_REFERENCE_ALLELE_REVERSE));
                if (nsaf instanceof Integer && nsar instanceof Integer) {
                    ndp4.add((Integer)nsaf);
                    ndp4.add((Integer)nsar);
                }
                else if (nsaf instanceof ArrayList && nsar instanceof ArrayList) {
                    ArrayList<Integer> saflist = (ArrayList<Integer>)nsaf;
                    ArrayList<Integer> sarlist = (ArrayList<Integer>)nsar;
                    for (int i = 0; i < saflist.size() && i < sarlist.size(); i++) {
                        ndp4.add(saflist.get(i));
                        ndp4.add(sarlist.get(i));
                    }
                }
                this.put(Variant.NORMAL_EXTENDED_COVERAGE_KEY, ndp4);
            }

    }

    /**
     * Sets field
     * Sets fields and parses values to the correct types
     *
     * @param   key The key that needs to be set
     * @param   value The value of the key that needs to be set
     */
    public void setField(String key, String value) {
        // All comma-separated parts are classified together. All integers give Integer, any
        // decimal makes the whole value Double, and any non-number makes it text. "5" is stored as
        // Integer 5, "1,2" as a List<Integer>, "1,2.5" as a List<Double> [1.0, 2.5], and "1,x" as
        // the raw String[] {"1","x"}. A part too large for int, such as "3000000000", falls
        // through to Double.
        String[] parsedValue = value.split(",");
        int type = 0; // keep track of datatype 0 = string, 1 = int, 2 = double

        //to track if error will not seem to be a number, then keep it as a string (already set default to string)
        for (int i = 0; i < parsedValue.length; i++) {
            try
            {
                Integer.parseInt(parsedValue[i]);
                // Once a part has parsed only as a double, later integer parts must not lower the
                // type back to 1.
                if (type != 2) {
                    type = 1;
                }
            }
            catch(Exception e)
            { // not a number
                try
                {
                    Double.parseDouble(parsedValue[i]);
                    type = 2;
                }
                catch(Exception e1)
                { // not a number
                    // One non-numeric part ends the scan, so the whole value stays text even when
                    // the other parts are numbers.
                    type = 0;
                    break;
                }
            }
        }

        // AD, AST and NAD are always stored as lists, so a single "7" becomes [7]. setMinMetric
        // and the AD getters cast these keys to List.
        boolean keyIsList = false;
        //just in case the value is a long list of AD, AST values, add AD, and AST as an exception
        if (key.equals(Variant.ALLELIC_DEPTH_KEY) || key.equals(Variant.ALLELIC_UNQ_START_POS_KEY) || key.equals(Variant.NORMAL_ALLELIC_DEPTH_KEY)) {
            keyIsList = true;
        }

        //if there is only one field for the value, don't store the value as a list, otherwise store as a list
        if (parsedValue.length == 1 && !keyIsList) {
            if (type == 0) { // error csae so do string
                // addNonFilterableInfoFieldValue always returns false, so every branch ends in a
                // plain put.
                if (!addNonFilterableInfoFieldValue(key, value)) {
                    this.put(key, value);
                }
            }
            else if (type == 1) {
                Integer ivalue = Integer.parseInt(value);
                if (!addNonFilterableInfoFieldValue(key, ivalue)) {
                    this.put(key, ivalue);
                }
            }
            else if (type == 2) {
                Double dvalue = Double.parseDouble(value);
                if (!addNonFilterableInfoFieldValue(key, dvalue)) {
                    this.put(key, dvalue);
                }
            }

        }
        else {
            // Multi-part text is kept as a String[], not a List. adjustForGVCF and modifyCI test
            // or cast for String[] and rely on this.
            if (type == 0) { // default to string list
                if (!addNonFilterableInfoFieldValue(key, parsedValue)) {
                    this.put(key, parsedValue);
                }
            }
            else if (type == 1) {
                ArrayList<Integer> parsedList2 = new ArrayList<Integer>();
                for (String i : parsedValue) {
                    parsedList2.add(Integer.parseInt(i));
                }
                if (!addNonFilterableInfoFieldValue(key, parsedList2)) {
                    this.put(key, parsedList2);
                }
            }
            else if (type == 2) {
                ArrayList<Double> parsedList2 = new ArrayList<Double>();
                for (String i : parsedValue) {
                    parsedList2.add(Double.parseDouble(i));
                }
                if (!addNonFilterableInfoFieldValue(key, parsedList2)) {
                    this.put(key, parsedList2);
                }
            }
        }
    }

    public void saveNonFilterableInfoFields() {

        // Nothing is written for an empty list, so the field is absent rather than empty.
        if (m_NonFilterableInfoFieldsValues.size() != 0) {
            this.put(NON_FILTERABLE_INFO_FIELDS_DATA_KEY, m_NonFilterableInfoFieldsValues);
        }
    }

    /**
     *
     * @return List<Object>
     */
    public List<Object> getNonFilterableInfoFields() {
        List<Object> nonFilterableFields =  (List<Object>)this.get(NON_FILTERABLE_INFO_FIELDS_DATA_KEY);
        return nonFilterableFields;
    }

    /**
     *
     * @param index Integer
     */
    public void setNonFilterableInfoFieldsIndex(Integer index) {
        this.put(Variant.NON_FILTERABLE_INFO_FIELDS_INDEX, index);
    }

    /**
     *
     * @return Interger
     */
    public Integer getNonFilterableInfoFieldsIndex() {
        return (Integer)this.get(Variant.NON_FILTERABLE_INFO_FIELDS_INDEX);
    }

    /**
     *
     * @return String
     */
    public String getNonFilterableInfoFieldsNames() {
        // Stored names win. Otherwise the in-memory names are joined with ";" and the trailing
        // delimiter is dropped. The result is null when neither exists.
        String names = (String)this.get(NON_FILTERABLE_INFO_FIELDS_NAMES_KEY);
        if (names != null) {
            return names;
        }
        if (m_NonFilterableInfoFieldsNames.size() != 0) {
            StringBuilder builder = new StringBuilder();

            for (String name: m_NonFilterableInfoFieldsNames) {
                builder.append(name).append(NON_FILTERABLE_INFO_FIELDS_DELIM);
            }
            builder.deleteCharAt(builder.length()-1);
            names = builder.toString();
        }
        return names;
    }

    /**
     *
     * @param names String
     */
    public void setNonFilterableInfoFieldsNames(String names) {
        this.put(Variant.NON_FILTERABLE_INFO_FIELDS_NAMES_KEY, names);
    }

    /**
     *
     * @return Map
     */
    public Map<String, Object> getNonFilterableInfoFieldValueMap() {
        // Names and data are paired by position. There must be at least as many stored names as
        // data entries, in the same order, and the data list must exist whenever names do.
        Map<String, Object> nameValueMap = new HashMap<String, Object>();

        String nonFilterableNames = getNonFilterableInfoFieldsNames();
        if (nonFilterableNames == null) {
            return nameValueMap;
        }
        String[] nonFilterableNamesArray = nonFilterableNames.split(NON_FILTERABLE_INFO_FIELDS_DELIM);
        List<Object> nonFilterableFieldsData = getNonFilterableInfoFields();
        for (int i = 0; i < nonFilterableFieldsData.size(); i++) {
            String name = nonFilterableNamesArray[i];
            Object fieldData = nonFilterableFieldsData.get(i);
            nameValueMap.put(name, fieldData);
            fieldData.getClass().getName();
        }
        return nameValueMap;
    }

    /**
     *
     * @return boolean
     */
    public boolean getNonFilterableInfoFieldEnabled() {
        return m_EnableStoringNonFilterableInfoFields;
    }

    /**
     *
     * @param name String
     * @param value Object
     */
    public boolean addNonFilterableInfoFieldValue(String name, Object value) {
        // storing of non-filterable info fields is disabled
        return false;
    }

    /**
     *  Get the annotation values for the given filter key, joined by commas.
     *
     * @param key String
     * @return String
     */
    public String getValueOfAnnotationKey(String key) {
        // Values are gathered into a set, so duplicates collapse and order is not kept. The result
        // is comma-joined and empty when nothing matches.
        String src = FilterKey.getSrcName(key);
        String srcKey = FilterKey.getSrcKey(key);
        Set<String> values = new HashSet<String>();
        if(src != null){
            if (FilterKey.isFunctionalAnnotationKey(key)) {
                //Split key by src and srcKey
                List<String> list = getFunctionalAnnotationValue(FilterKey.getSrcKey(key));
                if (list != null) {
                    values = new HashSet<String>(list);
                }
            } else {
                Annotation a = getTypedAnnotation(src, Annotation.class);
                if(a != null) {
                    if (src.equals(Variant.DBSNP) && srcKey.equals(Variant.UCSC_COMMON_SNPS_KEY)){
                        String val = a.getValueOfKey(srcKey, null);
                        if ("1".equals(val)){
                            val = "YES";
                        }
                        values.add(val);
                    }
                    else{
                        values.add(a.getValueOfKey(srcKey, null));
                    }
                }
            }
        }
        return StringUtils.join(values, ",");
    }

    /**
     *  Get the annotation values for the given filter key, each mapped to its link built from the link-out template
     *
     * @param key String
     * @param linkOut String
     * @return Map<String, String>
     * @throws Exception
     */
    public Map<String, String> getValueOfAnnotationKeyWithLinkOut(String key, String linkOut) throws Exception {
        // Builds a value-to-link map for each feature of the source, filling each brace token in
        // linkOut from that feature. The cosmic CNV case swaps in its own source key and template
        // before the lookup.
        String src = FilterKey.getSrcName(key);
        String srcKey = FilterKey.getSrcKey(key);

        if (src.equals("cosmic") && this.getTypes().contains(VariantType.CNV)){
            srcKey = "dis";
            linkOut = "http://cancer.sanger.ac.uk/cosmic/gene/analysis?ln={dis}#CNV";
        }
        Map<String, String> valueToLinkMap = new HashMap<String, String>();
        if(src != null){
            Annotation a = getTypedAnnotation(src, Annotation.class);
            if(a != null && a.getFeatures() != null) {
                for(DBObject f: a.getFeatures()){
                    if(src.equals("links")){
                        valueToLinkMap.put((String)f.get("value"), (String)f.get("link"));
                    }else{
                        Object obj = f.get(srcKey);
                        // Brackets and double quotes are removed so that list values read as plain
                        // text. An empty result is skipped.
                        String value = obj == null ? null : removeBrackets(obj.toString()).replace("\"", "").trim();
                        if(value != null && !value.isEmpty()){
                            //Filter key dbsnp.ucsc -> value set stored in db is numeric 1 -> Map that to YES
                            if (src.equals(Variant.DBSNP) && srcKey.equals(Variant.UCSC_COMMON_SNPS_KEY) && value.equals("1")){
                                value = "YES";
                            }
                            String url = linkOut;
                            // Each pass replaces every occurrence of the leftmost token. A token
                            // that cannot be resolved sets url to null, which ends the loop and
                            // maps the value to a null link. Template "q={i}" with a feature
                            // holding i=123 gives "q=123".
                            while(url != null && url.contains("{") && url.contains("}")){
                                int index1 = url.indexOf("{");
                                int index2 = url.indexOf("}");
                                String linkKey = url.substring(index1+1, index2);
                                String linkValue = null;  // initialize link value
                                // Feature fields take precedence over the special tokens, so a
                                // feature holding a "hostkey" field overrides Config.getHost().
                                // Any exception leaves linkValue null, and the token is then
                                // treated as unresolved.
                                try {
                                    // check if the key is valid for this record
                                    if (f.containsField(linkKey)) {
                                        Object tmp =  f.get(linkKey);
                                        if (tmp != null) {
                                            linkValue = tmp.toString();
                                        }
                                    }
                                    else if (linkKey.equalsIgnoreCase("hostkey")) {
                                        linkValue = Config.getHost();
                                    }
                                    else if (linkKey.equalsIgnoreCase("irsecuritykey")) {
                                        // the token is replaced with the encrypted nonce+timestamp
                                        SecurityKey sk = new SecurityKey();
                                        String message = sk.generateNonce() + "+" + sk.generateTimeStamp();
                                        linkValue = sk.encrypt(message);
                                    }
                                    else if(linkKey.equals("locus") || linkKey.equals("FDP") || linkKey.equals("ADF") || linkKey.equals("AFREQ") 
                                    		|| linkKey.equals("hgvsprot") || linkKey.equals("varType")) {
                                        // If URL format contain these tokens then get corresponding attributes of variant
                                        linkValue = this.getValueOf(linkKey);
                                        // Variant attributes lose spaces and brackets and are
                                        // URL-encoded as UTF-8 before substitution. A null
                                        // attribute throws on this line and is caught, leaving the
                                        // token unresolved.
                                        linkValue = linkValue.replace(" ", "");
                                        linkValue = linkValue.replace("[", "");
                                        linkValue = linkValue.replace("]", "");
                                        if (linkKey.equals("hgvsprot")){
                                        	// The greedy pattern keeps only the text after the
                                        	// last colon: "x:y:z" becomes "z".
                                        	linkValue = linkValue.replaceAll("^.*:", ""); // Get the subString/Abbreviation 
                                        }
                                        linkValue = URLEncoder.encode(linkValue, "UTF-8");
                                    }
                                }
                                catch(Exception e) {
                                    //Do nothing at this point; if we catch an exception, then that leads to linkvalue as null
                                }
                                if(linkValue != null && !linkValue.isEmpty()){
                                    // If linkValue is valid replace token with it.
                                    url = url.replace("{" + linkKey + "}", linkValue);
                                } else {
                                    url = null;
                                }
                            }
                            //Something went wrong in constructing the URL
                            if (url != null && (url.contains("{") || url.contains("}"))) {
                                // A lone "{" or "}" ends the loop without a pair, so such values
                                // are left out of the map.
                                continue;
                            }

                            // Values are map keys, so a repeated value keeps the link built from
                            // its last feature.
                            valueToLinkMap.put(value, url);
                        }
                    }
                }
            }
        }
        return valueToLinkMap;
    }

    /**
     * Get the stored value for the given key for the specified variant.
     *
     * @param  key  the attribute whose value you desire
     * @return the value of the attribute as a string
     */
    public String getValueOf(String key) {
        // Derived keys are computed here rather than read, so a stored field under one of these
        // names is never returned. Annotation keys are routed before the plain field lookup.
        if(key.equals(LOCUS_KEY))
            return getLocus();
        if(key.equals(HGVS_DNA))
            return HGVSUtil.toHGVSDNA(this);
        if(key.equals(HGVS_PROTEIN))
    	    return HGVSUtil.toHGVSProtein(this);
        if(key.equals(PVALUE_KEY))
            return roundPval();
        if(key.equals(ALLELIC_FREQ_RATIO_KEY))
            return friendlyAFREQkey();
        if(key.equals(ALLELIC_DEPTH_FRIENDLY_KEY) )
            return formatAlleleMetric(ALLELIC_DEPTH_KEY);
        if(key.equals(VARIANT_TYPE) )
            return getTypes().toString();
        if(key.equals(ALLELIC_BASE_QV_FRIENDLY_KEY)){
            if (this.get(Variant.ALLELIC_BASE_QV_KEY) != null) {
                return formatAlleleMetric(Variant.ALLELIC_BASE_QV_KEY);
            }else {
                return formatAlleleMetric(Variant.ALLELIC_BASE_QV_KEY_ALTERNATE);
            }
        }

        if(key.equals(ALLELIC_UNQ_START_POS_FRIENDLY_KEY) )
            return formatAlleleMetric(ALLELIC_UNQ_START_POS_KEY);
        if(key.equals(NORMAL_ALLELIC_DEPTH_FRIENDLY_KEY) )
            return formatAlleleMetric(NORMAL_ALLELIC_DEPTH_KEY);
        if(key.equals(GENOTYPE_ALLELES))
            return getFriendlyGenoTypeAlleles();
        if(key.equals(NORMAL_GENOTYPE_ALLELES))
            return getFriendlyNormalGenoTypeAlleles();
	    if(key.equals(NORMALIZED_LENGTH_KEY)){
            // Fusion, marker, expression and RNA records report an empty length.
            if (this.getTypes().contains(VariantType.FUSION)|| this.getTypes().contains(VariantType.ASSAYS_5P_3P) || this.getTypes().contains(VariantType.EXPR_CONTROL) || this.getTypes().contains(VariantType.RNA_HOTSPOT) || this.getTypes().contains(VariantType.GENE_EXPRESSION)){
                return "";
            }
            return ""+getMaxAlleleLength();
        }
	    if(key.equals(FUSION_GENE_PAIR)){
	    	// Missing parts print as "null". Genes G5 and G3 with exons 2 and 4 give "G5(2) -
	    	// G3(4)".
	    	return MessageFormat.format(FUSION_GENE_PAIR_TEMPLATE, get5Gene(), getExon1(), get3Gene(), getExon2()); 
	    }
        if(key.equals(CONFIDENCE_KEY))
            return CNV.getConfidence(this);
        if(key.equals(PRECISION_KEY))
            return CNV.getCnvPrecision(this);
        if(key.equals(CNPLOIDY_KEY))
            return CNV.getCnvPloidy(this);
        if (key.equals(FUSION_PRESENCE_KEY))
            return getFusionPresence();
        if (key.equals(SELECTED_COV_KEY))
            return getFlowOrBaseCoverage();
        if (key.equals(NORMALIZED_FUSION_READCOUNT_KEY))
            return roundRPM();
        // A missing hotspot flag reads as "0"; a stored value must be an Integer.
        if (key.equals(HOTSPOT_KEY)){
            if (this.get(key) == null) {
                return "0";
            }
            int value = ((Integer)this.get(key)).intValue();
            return String.valueOf(value);
        }
        if(key.equals(CNV_ISCN_KEY)) {
            if (isCNV() || isLongDel()) {
                return getISCNFormat();
            }   else{
            	return "";
			}
        }

        if(key.equals(REFERENCE_ALLELE_KEY)) {
            // CNV and long-deletion references are not sequence, so they read as empty.
            if (isCNV() || isLongDel()) {
                return "";
            }
            Object ref = get(key);
            if(ref == null)
                return null;
            return DBUtil.formatObject(ref);
        }
        // Return the annotations field
        if(FilterKey.isAnnotationKey(key))
            return getValueOfAnnotationKey(key);
        // Get the key value directly from the variant
        Object o = get(key);
        // A VCF ID of "." is shown blank.
        if(o == null)
            return null;

        // if it's VCF ID and their value is a "." then set it to blank
        if (key.equals(VCF_ID_KEY) && o != null && o.equals(".")) {
            o = "";
        }

        return DBUtil.formatObject(o);
    }

    /**
     * Obtain the qualitative estimate of CNV confidence
     *
     * @return STRING confidence the qualitative estimate of CNV confidence
     */
    public String getConfidence() {
        Object dbObject = get(CONFIDENCE_KEY);
        if (dbObject == null)
            return "";
        return dbObject.toString();
    }

    /**
     * -1 is the missing sentinel from getPvalue, and CNVs show no p-value. Values are clamped to
     * [0.00001, 0.99999], so they never print as 0 or 1.
     */
    private String roundPval(){
        double pval = this.getPvalue();
        if(pval == -1 ){ // if unavailable, return empty string
            return "";
        }
        if(isCNV()){
            return "";
        }
        if(pval < 0.00001)
            pval = 0.00001;
        if(pval > 0.99999)
            pval = 0.99999;

        // At most five decimals: 0.123456 prints "0.12346" and 0.5 prints "0.5".
        DecimalFormat df = new DecimalFormat("#.#####");
        String pvalString = df.format(pval).toString();
        return pvalString;
    }

    /**
     * Computes the alleles

     * @return List<String>
     */
    public List<String> getGenoTypeAlleles(){
        // Maps genotype indices to allele strings: 0 is the reference and n is observed allele
        // n-1. gt "0/2" with ref "A" and obs ["C","G"] gives ["A","G"]. "/" is split first,
        // otherwise "|"; a haploid "1" gives one allele. The result is null when there is no
        // genotype.
        List<String> genotypeAlleles = null;

        List<String> obsAlleles = this.getObservedAlleles();
        String gt = this.getGenoType();

        int countNumberofDots=0;

        // the genotype for no call is not . but ./. which breaks
        // the usage of the gt string for determining the allele that is observed
        if( gt!=null ){
            genotypeAlleles =  new ArrayList<String>();
            String[] genotypeIndices;
            if(gt.contains("/")){
                genotypeIndices = gt.split("/");
            } else{
                genotypeIndices = gt.split("\\|");
            }

            //checking no call (./.) which counts resulted in 2 dots.
            for(String dotCheckIndex: genotypeIndices){

                if(dotCheckIndex.equals(".")){

                    countNumberofDots++;

                }

            }

            // Any "." in the genotype turns the whole result into [".", "."], so "./1" reads the
            // same as "./.".
            if (countNumberofDots==0){

                for(String genotypeIndex: genotypeIndices){
                    // Each index must be numeric and within the observed list, otherwise parsing
                    // or the list lookup throws.
                    int index = Integer.parseInt(genotypeIndex);
                    if(index == 0) genotypeAlleles.add(getRefAllele());
                    else if(obsAlleles!=null) genotypeAlleles.add( obsAlleles.get(index-1) );
                    else genotypeAlleles.add(".");
                }
            }else{

                genotypeAlleles.add(".");
                genotypeAlleles.add(".");

            }



        }
        return genotypeAlleles;
    }

    /**
     * Computes the alleles

     * @return List<String>
     */
    public List<String> getNormalGenoTypeAlleles(){
        // Same mapping as getGenoTypeAlleles, applied to the normal-sample genotype NGT with the
        // same reference and observed alleles.
        List<String> genotypeAlleles = null;

        List<String> obsAlleles = this.getObservedAlleles();
        String gt = this.getNormalGenoType();

        int countNumberofDots=0;

        // the genotype for no call is not . but ./. which breaks
        // the usage of the gt string for determining the allele that is observed
        if( gt!=null ){
            genotypeAlleles =  new ArrayList<String>();
            String[] genotypeIndices;
            if(gt.contains("/")){
                genotypeIndices = gt.split("/");
            } else{
                genotypeIndices = gt.split("\\|");
            }

            //checking no call (./.) which counts resulted in 2 dots.
            for(String dotCheckIndex: genotypeIndices){

                if(dotCheckIndex.equals(".")){

                    countNumberofDots++;

                }

            }

            if (countNumberofDots==0){

                for(String genotypeIndex: genotypeIndices){
                    int index = Integer.parseInt(genotypeIndex);
                    if(index == 0) genotypeAlleles.add(getRefAllele());
                    else if(obsAlleles!=null) genotypeAlleles.add( obsAlleles.get(index-1) );
                    else genotypeAlleles.add(".");
                }
            }else{

                genotypeAlleles.add(".");
                genotypeAlleles.add(".");

            }



        }
        return genotypeAlleles;
    }

    /**
     *  Gets the observed minimum starting reads (associated with each observed allele)
     *
     * @return List<Integer>  maybe null if none is found
     */
    public List<Integer> getObsStartFreq(){
        return (List<Integer>)get(ALLELIC_UNQ_START_POS_KEY);
    }

    /**
     *  Sets the observed minimum starting frequency associated with the variant
     *
     * @param obsFreq
     */
    public void setObsStartFreq(List<Integer> obsFreq){
        put(ALLELIC_UNQ_START_POS_KEY, obsFreq);
    }

    /**
     * A single Integer is wrapped in a fixed-size list; any other form gives null.
     */
    public List<Integer> getObsMeanBaseQV(){
        if (this.get(Variant.ALLELIC_BASE_QV_KEY)!=null || this.get(Variant.ALLELIC_BASE_QV_KEY_ALTERNATE)!=null) {
            Object o = this.get(Variant.ALLELIC_BASE_QV_KEY);
            if (o == null) {
                o = this.get(Variant.ALLELIC_BASE_QV_KEY_ALTERNATE);
            }
            if (o != null) {
                if (o instanceof List<?>) {
                    return (List<Integer>) o;
                } else if (o instanceof Integer) {
                    List<Integer> abqvList = Arrays.asList((Integer)o);
                    return abqvList;
                }
            }
        }
        return null;
    }

    public void setObsMeanBaseQV(List<Integer> obsFreq){
        put(ALLELIC_BASE_QV_KEY, obsFreq);
    }

    /**
     *  Gets the Haplotype Id
     *
     * @return int , returns -1 if none is found.
     */
    public int getHaplotypeId(){
        Integer i = (Integer)get(HAPLOTYPE_ID_KEY);
        if(i!=null)
            return i;
        return -1;
    }

    /**
     *  Sets the haplotype id
     *
     * @param h : int,  haplotype id
     */
    public void setHaplotypeId(int h){
        put(HAPLOTYPE_ID_KEY, h);
    }

    /**
     *  Method to get the related Variants associated with the particular one
     *
     * @return List<Variant> :  the list of associate Variant ID list
     */
    public List<Variant> getRelatedVariants(){
        // Only chromosome and position are rebuilt from each stored id; other _id fields are not
        // carried over.
        List<DBObject> idList = (List<DBObject>)get(RELATED_VARIANTS_KEY);
        List<Variant> variantList = new ArrayList<Variant>();
        if(idList != null && !idList.isEmpty()){
            for(DBObject obj: idList){
                Variant newvariant = new Variant(Locus.getChr(obj), Locus.getPos(obj));
                variantList.add(newvariant);
            }
        }
        return variantList;
    }

    /**
     * Sets the list of related variants.
     * @param related List of Variants
     */
    public void setRelatedVariants(List<Variant> related){
        // A null or empty list leaves any earlier related list in place.
        if(related!=null && !related.isEmpty()){
            List<DBObject> idList = new ArrayList<DBObject>();
            for (Variant v1: related){
                idList.add(v1.getID());
            }
            put(RELATED_VARIANTS_KEY, idList);
        }
    }

    /**
     *  Gets the base coverage on the locus associated with the variant
     *
     * @return int
     */
    public int getCoverage(){
        // Coverage is the filtered FDP, not DP. A missing value reads as 0.
        Integer c = (Integer)get( FILTERED_COVERAGE_KEY );
        if(c!=null)
            return c;
        return 0;
    }

    /**
     *  Sets the coverage value associated with the variant
     *
     * @param coverage int
     */
    public void setCoverage(int coverage){
        put( FILTERED_COVERAGE_KEY , coverage);
    }

    public double getPvalue(){
        // -1 marks a missing p-value; roundPval relies on it.
        Double p = (Double) get(PVALUE_KEY);
        if(p!=null)
            return p;
        return -1; // -1 indicates a missing P-value
    }

    public void setPvalue(double pvalue){
        put(PVALUE_KEY, pvalue);
    }

    public void setPvalueFromPhredQual(double qual){
        double temp = getPvalueFromPhredQual(qual);
        put(PVALUE_KEY, temp);
    }

    /**
     * Phred to probability: quality 20 gives 10^-2 = 0.01.
     */
    public double getPvalueFromPhredQual(double qual){
        double pval = Math.pow(10, ((qual) / (-10.0)));
        return pval;
    }

    /**
     * Inverse of getPvalueFromPhredQual: 0.01 gives 20, and 1 gives 0.
     */
    public static double getPhredQualFromPvalue(double prob) {
        if (prob == 0.0) {
            return 100.0; // cap the quality when the probability is zero
        }
        double pval = -10 * Math.log10(prob);
        if (pval == 0.0){
            pval = 0.0; // turns -0.0 into 0.0
        }
        return pval;
    }

    public double getQual(){
        // QUAL must be stored as a Double. A missing value reads as 0.
        return containsField(Variant.QUAL) ? (Double) get(Variant.QUAL) : 0;
    }

    public void setQual(double qual){
        put(Variant.QUAL, qual);
    }

    public Map<String, Object> getAnnotations(){
        return (Map<String, Object>) get(ANNOTATION_KEY);
    }

    /**
     * Obtain annotations data as JSON.
     *
     * @return String the annotations serialized as JSON, or null if there are none
     * @throws Exception
     */
    public String getAnnotationsAsJSON() throws Exception{
        // Returns null when there are no annotations.
        if(getAnnotations() != null) {
            String  json = DBUtil.serializeNoTypes(getAnnotations());
            return json;
        }
        return null;
    }

    public AnnotationMap getAnnotationMap(){
        return new AnnotationMap(getAnnotations());
    }

    public String getAnnotationAsTSV(String hgvs, String srcName){
        StringBuilder sb = new StringBuilder("");
        Annotation a;
        try {
            a = getTypedAnnotation(srcName, Annotation.class);
            if(a != null && a.getFeatures() != null) {
                for(DBObject f: a.getFeatures()){
                    if(sb.length() > 0)
                        sb.append("\n");
                    sb.append(hgvs);
                    sb.append("\t");
                    sb.append(srcName);
                    sb.append("\t");

                    for(String key: f.keySet()){
                        sb.append(Annotation.getFriendlyKey(key));
                        sb.append("=");
                        sb.append(f.get(key).toString().replaceAll("\"","").replaceAll("\\[","").replaceAll("\\]", "").trim());
                        sb.append("\t");
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return sb.toString();
    }

    public List<String> getGenes(){
        return getFunctionalAnnotationValue("g");
    }

    public List<String> getTranscripts(){
        return getFunctionalAnnotationValue("t");
    }

    /**
     * Get a distinct set of values of an attribute from the functional annotation data.
     *
     * @param key String
     * @return List attribute from the functional annotation data.
     */
    public List<String> getFunctionalAnnotationValue(String key){
        // using a set to avoid duplicates
        Set<String> values = new HashSet<String>();
        // Both gene models are searched. Keys starting with "pc" are read from peptide changes
        // after the "pc." prefix is removed; other keys are read from the transcript. Duplicates
        // collapse and order is not kept.
        for(String geneModel:new String[]{"refgene","ensgene"}){
            GenomicAnnotation gia = getTypedAnnotation(geneModel, GenomicAnnotation.class);
            if(gia!=null && gia.getTranscripts() != null){
                for(TranscriptAnnotation t: gia.getTranscripts()){
                    if(key.startsWith("pc")) {
                        String pcKey = key.replace("pc.", "");
                        for(PeptideChange pc: t.getPeptideChanges()){
                            if(pc.get(pcKey) != null){
                                values.add(pc.get(pcKey).toString());
                            }
                        }
                    }
                    else {
                        if(t.get(key) != null)
                            values.add(t.get(key).toString());
                    }
                }
            }
        }
        // convert set to list and return it
        return new ArrayList<String>(values);
    }


    /**
     * Returns the lowest/highest/any computed impact score (across all annotation sources) for the specified field name (key).
     * only applies to SIFT, PolyPhen, and Grantham scores
     * @param key The field name of the score e.g. "s" for the SIFT score.
     * @return The lowest/highest/any computed score in the annotation data associated with the variant.
     */
    public Double getWorstFunctionalScore(String key) throws Exception {
        // -1 marks that no score has been seen yet, so scores are assumed non-negative; a negative
        // score would be treated as unset.
        Double minScore = -1D;
        Double maxScore = -1D;
        for(String geneModel:new String[]{"refgene","ensgene"}){
            GenomicAnnotation gia = getTypedAnnotation(geneModel, GenomicAnnotation.class);
            if(gia!=null && gia.getTranscripts() != null){
                for(TranscriptAnnotation t: gia.getTranscripts()){
                    if(t.getPeptideChanges() != null){
                        // iterate through peptide changes
                        for(PeptideChange pc: t.getPeptideChanges()){
                            List<Double> scores = (List<Double>) pc.get(key);
                            if(scores != null){
                                for(Double score: scores){
                                    if(minScore < 0 || score < minScore)
                                        minScore = score;
                                    if(maxScore  < 0 || score > maxScore)
                                        maxScore = score;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Max should return -1 if we didn't find any scores
        if(key.equals("gm") || key.equals("y")) // for 'max' and 'any' we need the max score (grantham and polyphen have max values)
            return maxScore;
        // this is for sift
        else if(key.equals("s")) // over here we need the min score since smaller SIFT scores indicate greater impact
            return minScore;
        // unknown score key
        else
            throw new Exception( MessageFormat.format(dseResource.EXCEPTION_2020,key));
    }

    /**
     * Get a typed list of DBObjects for a specified annotation.
     *
     * @param key The key for the annotation of interest (e.g. "gds")
     * @return A list of DBObjects representing the specified annotation
     */
    public List<DBObject> getAnnotation(String key){
        if(getAnnotations() != null){
            return (List<DBObject>) getAnnotations().get(key);
        }
        return null;
    }

    public List<String> getVariantDBs(List<AnnotationSource> asList){
        List<String> variantdbs  = new ArrayList<String>();
        for(AnnotationSource as: asList){
            if(as.getType() == AnnotationSourceType.VARIANTDB && getAnnotation(as.getName()) !=null){
                variantdbs.add(as.getName());
            }
        }
        return variantdbs;
    }

    /**
     * Retrieves a reference to the annotation object cast with the specified annotation key.
     *
     * @param key The feature key specifying the annotation (ex., "refgene")
     * @param c The concrete class type of the annotation implementation.
     * @return The annotation associated with the specified feature key.
     */
    public <T extends Annotation> T getTypedAnnotation(String key, Class<T> c){
        T value = null;
        // T needs a no-argument constructor. If instantiation fails, the error is logged and null
        // is returned, the same result as for a missing annotation.
        try{
            if(getAnnotation(key) != null) {
                List<DBObject> lf = getAnnotation(key);
                if(lf!=null){
                    value = c.newInstance(); // class must support default constructor!
                    value.setFeatures(lf);
                }
            }
        } catch (Exception e){
            logger.error("Cannot instantiate object of class " + c.getName() + ". Perhaps missing default constructor?");
        }
        return value;
    }

    /**
     * Creates a TranscriptAnnotation for this variant.  If a TranscriptAnnotation already exists
     * with the specified key, return the existing annotation.
     *
     * @param key The annotation key
     * @param geneId The gene id
     * @param transcriptId The transcript id
     * @param hgncId The HGNC id
     * @return A new TranscriptAnnotation if one did not already exist for the specified parameters; otherwise, returns the existing TranscriptAnnotation.
     */
    public TranscriptAnnotation createTranscriptAnnotation(String key, String geneId, String transcriptId, String hgncId){
        // An existing transcript with the same gene and transcript id is reused. Either way, the
        // annotation is stored again under key.
        GenomicAnnotation genomic = getTypedAnnotation(key, GenomicAnnotation.class);
        if(genomic == null)
            genomic = new GenomicAnnotation(new BasicDBObject());

        //check to see if we've already instantiated the transcript annotation
        TranscriptAnnotation t = genomic.getTranscript(geneId, transcriptId);
        if(t == null){
            t = new TranscriptAnnotation(geneId, transcriptId);
            t.setHgncId(hgncId);
            genomic.addFeature(t);
        }

        addAnnotation(key, genomic);
        return t;
    }

    public TranscriptAnnotation createFusionTranscriptAnnotation(String key, String geneId, String transcriptId, String hgncId, String exon, String breakPoint){
        GenomicAnnotation genomic = getTypedAnnotation(key, GenomicAnnotation.class);
 	    if(genomic == null)
            genomic = new GenomicAnnotation(new BasicDBObject());

        // Unlike createTranscriptAnnotation, a new feature is always added. The exon text must be
        // an integer or parseInt throws.
        TranscriptAnnotation t = new TranscriptAnnotation(geneId, null);
 	    int e = Integer.parseInt(exon);
        t.setExon(e);
        t.setBp(breakPoint);
 	    genomic.addFeature(t);
 	    addAnnotation(key, genomic);
 	    return t;
    }

    /**
     * The feature list replaces whatever was stored under name.
     */
    public void addAnnotation(String name, Annotation value){
        if(getAnnotations() == null)
            put(ANNOTATION_KEY, new BasicDBObject());
        getAnnotations().put(name, value.getFeatures());
    }

    public void removeAnnotation(String key){
        if(getAnnotations() != null)
           getAnnotations().remove(key);
    }

    /**
     * A stored list is returned itself, so editing it writes through. A single stored value is
     * wrapped in a new list.
     */
    public List<String> getCommentArray() {
        List<String> array = new ArrayList<String>();
        Object cmt = get(USER_COMMENTS_KEY);
        if(cmt != null){
            if(cmt instanceof List){
                array = (List<String>)cmt;
            }else{
                array.add(cmt.toString());
            }
        }
        return array;
    }

    /**
     * A null or empty list removes the field, so a missing field and no comments read the same.
     */
    public void setCommentArray(List<String> array) {
        if(array == null || array.isEmpty()){
            this.remove(USER_COMMENTS_KEY);
        }else{
            this.put(USER_COMMENTS_KEY, array);
        }
    }

    /**
     *  Compares the variant object to another variant object on the basis of classification with reversal (since we are sorting lowest first)
     *
     * @param that : The other variant object to be compared with
     * @return int
     */
    public int compareClassification(Variant that){
        // Orders by VariantClassification declaration order.
        int result = 1;
        VariantClassification thatC, thisC;
        thatC = that.getClassification();
        thisC = this.getClassification();
        if(thisC == null && thatC == null){
            result = 0;
        }else if(thatC == null){
            result = 1;
        }else if(thisC == null){
            result = -1;
        }else{
            result = thisC.compareTo(thatC);
        }
        return result;
    }

    public String getLocus() {
        String locus = Locus.formatLocusGeneric(this);
        return locus;
    }

    /**
     *  Get Serialized string of json
     */
    public String toString(){
        // Returns null when serialization fails, after logging.
        try {
            return DBUtil.serializeNoTypes(this);
        } catch (Exception e) {
            logger.error("Error serializing variant", e);
        }
        return null;
    }

    public String toHGVScDNA(TranscriptAnnotation ta, PeptideChange pc) {
        return HGVSUtil.toHGVScDNA(this, ta, pc);
    }

    /**
     * Writes one line per peptide change for each gene model and one line per transcript without
     * changes, then one TSV block per other annotation source.
     */
    public String toTabString(){
        // convert json -> tab delimited
        String sep = "\t";
        String hgvs = HGVSUtil.toHGVSDNA(this);
        String str = "";

        Set<String> hgvsSet = new HashSet<String>();

        str += hgvs + sep + "user" + sep + "comments=" + (getCommentArray().isEmpty() ? "" : getCommentArray()) + sep + "clsf=" + getClassification() + "\n";

        // first genomic annotations
        for(String geneModel:new String[]{"refgene","ensgene"}){
            GenomicAnnotation gia = getTypedAnnotation(geneModel, GenomicAnnotation.class);

            if(gia != null && gia.getTranscripts() != null){
                for(TranscriptAnnotation t: gia.getTranscripts()) {
                    List<PeptideChange> pcList = t.getPeptideChanges();
                    if( pcList!= null && !pcList.isEmpty() ){
                        for (PeptideChange pc : pcList) {
                            str += hgvs + sep
                                    + geneModel + sep
                                    + "allele=" + pc.getObsAllele() + sep
                                    + "gid=" + t.getGeneId() + sep
                                    + "tid=" + t.getTranscriptId() + sep;
                            str += "exon=" + t.getExon() + sep;
                            str += "cds=" + HGVSUtil.toHGVScDNA(this, t, pc) + sep;
                            str += "loc=" + t.getLocusClassification();
                            str += sep + "codon=" + (pc.getCodon() == null ? "" : pc.getCodon());
                            String h = pc.toHGVS();
                            str += sep + "prot=" + (h == null ? "" : h);
                            str += sep + "func=" + (pc.getFunctionalClassifications() == null ? "" : pc.getFunctionalClassifications());
                            str += sep + "sift=" + (pc.getSiftScores() == null ? "" : pc.getSiftScores());
                            str += sep + "polyphen=" + (pc.getPolyPhenScores() == null ? "" : pc.getPolyPhenScores());
                            str += sep + "grantham=" + (pc.getGranthamScores() == null ? "" : pc.getGranthamScores());
                            str += "\n";
                        }
                    }
                    else{
                        str += hgvs + sep
                                + geneModel + sep
                                + "gid=" + t.getGeneId() + sep
                                + "tid=" + t.getTranscriptId() + sep
                                + "loc=" + t.getLocusClassification()
                                + "\n";

                    }

                }
            }
        }

        // now the rest of the annotations
        Map<String, Object> annots = this.getAnnotations();
        if(annots != null){
            for(String k: annots.keySet()){
                if(k.equals("refgene") || k.equals("ensgene"))
                    continue;
                str += this.getAnnotationAsTSV(hgvs, k) + "\n";
            }
        }

        return str;
    }

    // legacy format
    public String toTabOld() {

        // Every list field ends each entry with ":".
        String sep = ":";
        String geneStr = "";
        String transStr = "";
        String funcStr = "";
        String aaStr = "";
        String locusStr = "";
        String scoreStr = "";
        String infoStr = "";
        String formatStr = "";

        // print recognized genomic annotations first

        // annotation describing the different formats
        try {
            GenericVariomeParsingFactory factory = new GenericVariomeParsingFactory();
            formatStr += (new RecordGenotypeFormat(this.getGenoTypeFormat())).toString();
            infoStr += factory.getInfo(this).toString();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        for(String geneModel:new String[]{"refgene","ensgene"}){
            GenomicAnnotation gia = getTypedAnnotation(geneModel, GenomicAnnotation.class);

            if(gia != null && gia.getTranscripts() != null){
                for(TranscriptAnnotation t: gia.getTranscripts()) {
                    List<PeptideChange> pcList = t.getPeptideChanges();
                    {
                        geneStr += t.getGeneId() + sep;
                        transStr += t.getTranscriptId() + sep;
                        locusStr += t.getLocusClassification() + sep;
                        if (pcList != null && !pcList.isEmpty()) {
                            for (PeptideChange pc : pcList) {
                                String h = pc.toHGVS();
                                aaStr += (h == null ? "" : h) + sep;
                                funcStr += (pc.getFunctionalClassifications() == null ? "" : pc.getFunctionalClassifications().toString()) + sep;
                                scoreStr += (pc.getSiftScores() == null ? "" : pc.getSiftScores()) + sep;
                                scoreStr += (pc.getPolyPhenScores() == null ? "" : pc.getPolyPhenScores()) + sep;
                                scoreStr += (pc.getGranthamScores() == null ? "" : pc.getGranthamScores()) + sep;
                            }
                        }
                        else{
                            // A transcript without peptide changes still adds empty slots, three
                            // for the scores, so positions stay aligned across transcripts.
                            aaStr += sep;
                            funcStr += sep;
                            scoreStr += sep + sep + sep;
                        }
                    }
                }
            }
        }

        //print the rest of annotations
        Map<String, Object> annots = this.getAnnotations();

        StringBuilder sb = new StringBuilder("");
        if(annots != null){
            sb.append(this.toVCFInfoString().replace(";", sep));
            for(String src: annots.keySet()){
                // refgene and ensgene already fill the gene columns, and dbsnp, cosmic, omim and
                // drugbank appear through toVCFInfoString.
                if( src.equals("refgene") || src.equals("ensgene") || src.equals("dbsnp") ||
                    src.equals("cosmic") || src.equals("omim") || src.equals("go") || src.equals("drugbank")
                )
                    continue;
                Annotation a = getTypedAnnotation(src, Annotation.class);
                if(a != null && a.getFeatures() != null) {
                    for(DBObject f: a.getFeatures()){

                        for(String key: f.keySet()){

                            if( key.equals("h") )
                                continue;
                            sb.append(sep);
                            sb.append(src + "." + key);
                            sb.append("=");
                            sb.append(f.get(key).toString().replaceAll("\"","").replaceAll("\\[","").replaceAll("\\]", "").trim());
                        }
                    }
                }
            }

        }

        return getChromosome() + "\t" + getPos() + "\t" + getRefAllele() + "\t" + DBUtil.formatObject(this.getGenoTypeAlleles()) + "\t" +
                infoStr + "\t" + formatStr + "\t" + geneStr + "\t" + transStr + "\t" + locusStr + "\t" + funcStr + "\t" + aaStr + "\t" + scoreStr + "\t" +
                sb.toString();
    }

    public String toVCFInfoString(){
        // Genes come first. The other sources follow in HashMap order, so their order in the
        // output is not fixed. Spaces are removed from values.
        final Map<String, String> keyMap = new HashMap<String, String>(){{ put("dbsnp","i"); put("cosmic","mid"); put("omim","mim"); put("drugbank","dbid");  }};
        String info = "";
        String genes = StringUtils.join(this.getGenes(), ",");
        if(!genes.isEmpty()){
            info += "genes=" + genes;
        }

        for(String srcName: keyMap.keySet()){
            String keyName = keyMap.get(srcName);
            String value = this.getValueOfAnnotationKey(FilterKey.makeAnnotationKey(srcName, keyName));
            if(value != null && !value.isEmpty()){
                if(!info.isEmpty()) info += ";";
                info += srcName + "=" + value.replaceAll(" ", "");
            }
        }

        return info;
    }

    /**
     * Sources already in asHeaders are left out, as are gds, refgene and ensgene. Each remaining
     * source becomes "key=value;key=value", with "h" keys and null values dropped and quotes and
     * brackets stripped. Returns null when the variant has no annotations.
     */
    public List<String> getCustomData(List<String> asHeaders, List<String> cusHeaders){
        Map<String, String> tmap = new HashMap<String, String>();
        Map<String, Object> annots = this.getAnnotations();
        String value;

        if(annots != null && !annots.isEmpty()){
            for(String src: annots.keySet()){
                if(asHeaders.contains(src))
                    continue;
                if(src.equalsIgnoreCase("gds") || src.equalsIgnoreCase("refgene") || src.equalsIgnoreCase("ensgene"))
                    continue;

                Annotation a = getTypedAnnotation(src, Annotation.class);

                if(a != null && a.getFeatures() != null) {
                    List<String> featureList = new ArrayList<String>();
                    for(DBObject f: a.getFeatures()){
                        for(String key: f.keySet()){
                            if( key.equals("h") )
                                continue;
                            if(f.get(key)==null)continue;

                            value = f.get(key).toString().replaceAll("\"","")
                                    .replaceAll("\\[","")
                                    .replaceAll("\\]", "")
                                    .replaceAll("'", "")
                                    .replaceAll("'", "")
                                    .trim();
                            featureList.add(key+ "=" +value);
                        }
                    }
                    StringBuilder featureStringBuilder = new StringBuilder();
                    String sep = ";";
                    String s;
                    for (int i=0; i< featureList.size(); i++){
                        s = featureList.get(i);
                        if (i == 0){
                            featureStringBuilder.append(s);
                        }
                        else{
                            featureStringBuilder.append(sep).append(s);
                        }
                    }
                    //Special case Handling for MyVariants
                    if (src.startsWith("VARIANTKB")){
                        // Every source whose name starts with VARIANTKB is reported under one
                        // fixed name, so with several such sources the last one in iteration order
                        // wins.
                        tmap.put("MyVariants", featureStringBuilder.toString());
                        continue;
                    }
                    tmap.put(src,featureStringBuilder.toString());

                }
            }
            List<String> tlist = new ArrayList<String>();
            String s;
            String data;

            for (int i=0; i< cusHeaders.size(); i++){//For each header
                s = cusHeaders.get(i);
                // Headers that start with the prefix checked here all look up the entry stored
                // under the bare prefix and are output under that name.
                if (s.startsWith("Oncomine ")){
                    s = "Oncomine";
                }
                data = tmap.get(s);
                if (data != null && !data.isEmpty()){
                    // Output follows cusHeaders order, one "name=[data]" per header that has data.
                    // Headers without data are skipped, so the list can be shorter than
                    // cusHeaders.
                    tlist.add(s + "=" + "[" + data + "]");

                }
            }

            return tlist;
        }
        return null;
    }

    /**
     * Map the Annotations data to the corresponding VCF names
     *
     * @return  Map<String, String> data
     */
    public Map<String, String> getVCFAnnotations(){
        Map<String, String>  info = new HashMap<String, String>();
        final Map<String, String>  keyMap = new HashMap<String, String>(){{
            put("clinvar","CLNSIG");
            put("cosmic","mid");
            put("dbsnp","i");
            put("drugbank","nm");
            put("5000Exomes", "AMAF:EMAF:GMAF" );
            put("go","goid");
            put("omim","mim");
            put("Oncomine", "type:class");
            put("pfam","acc");
            put("phylop", "sc");
            put("dgv", "acc");
            put("NamedVariants", "id");
        }};

        // set defaults
        info.put("clinvar", ".");
        info.put("cosmic", ".");
        info.put("dbsnp", ".");
        info.put("drugbank", ".");
        info.put("5000Exomes", ".");
        info.put("go", ".");
        info.put("omim", ".");
        info.put("Oncomine", ".");
        info.put("pfam", ".");
        info.put("phylop", ".");
        info.put("dgv", ".");
        info.put("NamedVariants", ".");


        // Entries holding ":" list several fields for one source; their non-empty values are
        // joined as "field=value:field=value". Single-field sources store the joined value
        // directly.
        for(String srcName: keyMap.keySet()){
            String keyNames = keyMap.get(srcName);
            String[] subs = keyNames.split(":");
            if(subs.length==1){
                String value = this.getValueOfAnnotationKey(FilterKey.makeAnnotationKey(srcName, keyNames));
                info.put(srcName, value);
            }else{
                StringBuilder buffer = new StringBuilder();
                for(String keyName: subs){
                    String value = this.getValueOfAnnotationKey(FilterKey.makeAnnotationKey(srcName, keyName));
                    if(value != null && !value.isEmpty()){
                        if(buffer.length()>0) buffer.append(":");
                        buffer.append(keyName + "=" + value);
                    }
                }
                info.put(srcName, buffer.toString());
            }
        }

        return info;
    }

    private String removeBrackets(String value){
        String newValue = value.replace("[","");
        newValue = newValue.replace("]","");
        return newValue;
    }

    public String toTabAneuploidy(List<String> asHeaders, List<String> cusHeaders){
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.getChromosome()).append("\t");
        buffer.append(this.getPos()).append("\t");
        buffer.append(this.getTypes()).append("\t");
        buffer.append(this.getISCNFormat()).append("\t");
        buffer.append(CNV.getConfidence(this)).append("\t");
        buffer.append(CNV.getCnvPrecision(this)).append("\t");

        List<String> cusdata = this.getCustomData(asHeaders, cusHeaders);
        if (cusdata != null){
            int size = cusdata.size();
            for (int i=0; i<size; i++){
                buffer.append(cusdata.get(i));
                if (i < size - 1){
                    buffer.append("\t");
                }
            }
        }
        else{
            // With no annotations, the row is padded with cusHeaders.size() - 1 tabs and a space
            // so the column count still matches the header.
            for (int i=0; i < cusHeaders.size() - 1; i++){
                buffer.append("\t");
            }
            buffer.append(" ");//Has to follow the last header
        }

        return buffer.toString();
    }

    /**
     * Stores the smallest per-allele value among the called alleles under destKey. Nothing happens
     * when the genotype or the source is missing, empty or ".". srcKey must hold a List<Integer>.
     */
    private void setMinMetric(String srcKey, String destKey){
        int min = 0;
        String gt = this.getGenoType();
        if ((gt==null || this.get(srcKey)==null) || this.get(srcKey).toString().isEmpty() || this.get(srcKey).toString().equals(".")){
            return;
        }
        // the genotype for no call is not . but ./. which breaks
        // the usage of the gt string for determining the observed allele
        if( gt!=null){
            String[] genotypeIndices;
            if(gt.contains("/")){
                genotypeIndices = gt.split("/");
            } else{
                genotypeIndices = gt.split("\\|");
            }
            int index;
            List<Integer> obsfreqlist = new ArrayList<Integer>();
            List<Integer> values = (List<Integer>)this.get(srcKey);
            // A one-element source is stored as that list itself, not as an Integer, so readers of
            // destKey may see either type.
            if (values.size() == 1){
                this.put(destKey, values);
                return;
            }
            if (values != null){
                // Values are picked by genotype index only when every numeric index fits the list;
                // otherwise they are taken in order. AD [10,5,3] with "1/2" picks [5,3] and stores
                // 3. AD [5,3] with "1/2" has index 2 out of range, so [5,3] are taken in order and
                // 3 is stored.
                boolean valuesIndexedByGT = true;
                for(String genotypeIndex: genotypeIndices){
                    try {
                        index = Integer.parseInt(genotypeIndex);
                        if (index >= values.size()){
                            valuesIndexedByGT = false;
                        }
                    }
                    catch(NumberFormatException e) {
                    }
                }
                int i = 0;
                for(String genotypeIndex: genotypeIndices){
                    try {
                        if (valuesIndexedByGT) {
                            index = Integer.parseInt(genotypeIndex);
                            obsfreqlist.add(values.get(index));
                        }
                        else {
                            obsfreqlist.add(values.get(i));
                            i++;
                        }
                    }
                    catch(NumberFormatException e) {
                    }
                }
                // Non-numeric indices are skipped. An all-"." genotype therefore collects nothing
                // and leaves destKey unchanged.
                if(obsfreqlist.size() > 0){
                    min = Collections.min(obsfreqlist);
                    this.put(destKey, min);
                }
            }
        }
    }

    /**
     * Order matters. AFREQ is computed from AD through friendlyAFREQkey before the stored AFREQ
     * field is overwritten with the alternate fractions.
     */
    public void setMinMetrics(){
        setMinMetric(Variant.ALLELIC_DEPTH_KEY, Variant.MIN_ALLELIC_DEPTH_KEY);
        setMinMetric(Variant.ALLELIC_UNQ_START_POS_KEY, Variant.MIN_ALLELIC_UNQ_START_POS_KEY);
        String afreq = this.friendlyAFREQkey();
        if (afreq != null && !afreq.isEmpty()) {
            List<Float> list = new ArrayList<Float>();
            String[] splits = afreq.split(",");
            // The first entry is the reference and is skipped: "A=0.6, T=0.4" becomes [0.4]. A
            // single entry such as "A=1.0" yields [0.0].
            if (splits.length > 1) {
                for (int i = 1; i < splits.length; i++){
                    String s = splits[i];
                    int index = s.indexOf("=");
                    if (index > 0) {
                        String tmp = s.substring(index+1).trim();
                        list.add(Float.valueOf(tmp));
                    }
                }
            }
            else {
                list.add(0.0f);
            }
            this.put("AFREQ", list);
        }
    }

    public String getVcfID() {
        return (String)get(VCF_ID_KEY);
    }

    public void setVcfID(String vcfId) {
        put(VCF_ID_KEY, vcfId);
    }


    public Integer get3PPos() {
        return (Integer)get(MARKER_3_PRIME_POS);
    }

    public void set3PPos(Integer ppos) {
        put(MARKER_3_PRIME_POS, ppos);
    }
    //Gene Fusion Start
    public String get3Gene() {
        return (String)get(FUSION_3_GENE_KEY);
    }

    public void set3Gene(String gene) {
        put(FUSION_3_GENE_KEY, gene);
    }

    public String get5Gene() {
        return (String)get(FUSION_5_GENE_KEY);
    }

    public void set5Gene(String gene) {
        put(FUSION_5_GENE_KEY, gene);
    }

    public String getExon1() {
        return (String)get(FUSION_EXON_1);
    }

    public void setExon1(String exon) {
        put(FUSION_EXON_1, exon);
    }

    public String getExon2() {
        return (String)get(FUSION_EXON_2);
    }

    public void setExon2(String exon) {
        put(FUSION_EXON_2, exon);
    }

    public String get3BasePair() {
        return (String)get(FUSION_3_BASE_PAIR);
    }

    public void set3BasePair(String bp) {
        put(FUSION_3_BASE_PAIR, bp);
    }

    public String getFusionExon() {
        return String.valueOf(get(FUSION_EXONNUM_KEY));
    }

    public void setFusionExon(String exon) {
        put(FUSION_EXONNUM_KEY, exon);
    }

    public void setFusionReadCount(String readCount) {
        put(FUSION_READCOUNT_KEY, readCount);
    }

    public void setNormalizedFusionReadCount(String readCount) {
        put(NORMALIZED_FUSION_READCOUNT_KEY, readCount);
    }

    public String getFusionGene() {
        return (String)get(FUSION_GENE_KEY);
    }

    public void setFusionGene(String gene) {
        put(FUSION_GENE_KEY, gene);
    }

    public String get5BasePair() {
        return (String)get(FUSION_5_BASE_PAIR);
    }

    public void set5BasePair(String bp) {
        put(FUSION_5_BASE_PAIR, bp);
    }

    public String getFusion1ALTfield() {
        return (String)get(FUSION_ALT_1_FIELD);
    }

    public void setFusion1ALTfield(String alt) {
        put(FUSION_ALT_1_FIELD, alt);
    }

    public String getFusion2ALTfield() {
        return (String)get(FUSION_ALT_2_FIELD);
    }

    public void setFusion2ALTfield(String alt) {
        put(FUSION_ALT_2_FIELD, alt);
    }

    public String getFusion2REFfield() {
        return (String)get(FUSION_REF_2_FIELD);
    }

    public void setFusion2REFfield(String ref) {
        put(FUSION_REF_2_FIELD, ref);
    }

    //Gene Fusion End

    public String getVcfFilter(){
    	return (String)get(VCF_FILTER_KEY);
    }

    public void setVcfFilter(String filter){
    	put(VCF_FILTER_KEY, filter);
    }

    public String getFailReason(){
        // Multiple reasons joined by "|" read as one phrase, so "a|b" becomes "a and b".
        String fr = (String)get(FAIL_REASON_KEY);
        if(fr != null && !fr.isEmpty()){
            fr = fr.replaceAll("\\|", " and ");
        }
    	return fr;
    }

    public void setFailReason(String fr){
    	put(FAIL_REASON_KEY, fr);
    }

    public void setFusionPresence(String presence) {
        put(FUSION_PRESENCE_KEY, presence);
    }

    /**
     * Determine for Fusion variants if it is present.
     * Present-Non-Targeted: novel fusion
     * Present:  VCF_FILTER = "PASS"
     * Absent:   VCF_FILTER = "FAIL" and Fail Reason is blank
     * Absent, Fail Reason:   VCF_FILTER = "FAIL" and Fail Reason has value
     * No Call:   Filter = "NOCALL" and Fail Reason is blank
     * No Call, Fail Reason:  Filter = "NOCALL" and Fail Reason has value
     *
     * @return String : the presence value, or the stored value for any other filter
     */
    public String getFusionPresence() {
        // A novel fusion wins over any filter. PASS, FAIL and NOCALL replace the stored presence;
        // any other filter, or none, returns the stored value.
        if ( isNovelFusion()) {
            return "Present-Non-Targeted";
        }
        String value = (String) this.get(FUSION_PRESENCE_KEY);
        String filter = this.getVcfFilter();

        if (null != filter && !filter.isEmpty()){
            if (filter.equals("PASS")){
                value = "Present";
            }
            else if (filter.equals("FAIL")){
                value = "Absent";
                String failReason = this.getFailReason();
                if (null != failReason && !failReason.isEmpty()){
                    value = value + ", " + failReason;
                }
            }
            else if (filter.equals("NOCALL")){
                value = "NoCall";
                String failReason = this.getFailReason();
                if (null != failReason && !failReason.isEmpty()){
                    value = value + ", " + failReason;
                }
            }
        }
        return value;
    }

    public String getNormalGenoType() {
        return (String)get(NORMAL_GENOTYPE_KEY);
    }

    public List<String> getNormalObsFreq() {
        return (List<String>)get(NORMAL_ALLELIC_DEPTH_KEY);
    }

    public void setNormalObsFreq(List<String> normalobsFreq) {
        put(NORMAL_ALLELIC_DEPTH_KEY, normalobsFreq);
    }

    public int getNormalCoverage(){
        Integer c = (Integer)get( NORMAL_COVERAGE_KEY );
        if(c!=null)
            return c;
        return 0;
    }

    public void setNormalCoverage(int coverage) {
        put(NORMAL_COVERAGE_KEY, coverage);
    }

    public void setAutoCommentFromAnnotations() throws Exception{
        SemanticAnnotationEngine engine = new SemanticAnnotationEngine();

        String path = Config.getBuildRoot()+"/server/semantic.rul";
        File ruleFile = new File(path);
        engine.loadRules(ruleFile);
        String result = engine.processRules(this);
        // The rule result goes first, ahead of the existing comments; each call adds one more
        // result.
        List<String> cmtArray = new ArrayList<String>();
        cmtArray.add(result);
        List<String> array = this.getCommentArray();
        if(array == null || array.isEmpty()) {
        } else {
            for(String comment: array){
                cmtArray.add(comment);
            }
        }

        this.setCommentArray(cmtArray);
    }
    public List<Integer> getAlleleDepth() {
        return (List<Integer>)get(ALLELIC_DEPTH_KEY);
    }

    public void setAlleleDepth(List<Integer> depths) {
        put(ALLELIC_DEPTH_KEY, depths);
    }

    public List<Integer> getNormalAlleleDepth() {
        return (List<Integer>)get(NORMAL_ALLELIC_DEPTH_KEY);
    }

    /**
     * Same labelling as friendlyADkey, applied to NAD. A single depth is labelled from the GT
     * genotype, not NGT.
     */
    public String friendlyNADkey() {
    	if(this.get(NORMAL_ALLELIC_DEPTH_KEY) == null){
    		return "";
    	}
    	List<Integer> alleleDepths = getNormalAlleleDepth();
    	if(alleleDepths.size()==1 && !this.isNoCall()){
    		return getGenoTypeAlleles().get(0)+"="+alleleDepths.get(0);
    	}
    	else{
	    	String ref = getRefAllele();
    		List<String> obs = getObservedAlleles();
    		StringBuilder builder = new StringBuilder();
            int count=0;
    		for (int alleleDepth : alleleDepths ){
    			if (count == 0){
    				builder.append(ref + "="+ alleleDepth);
    			}
        		else if( obs != null && obs.size() > count-1){
        			builder.append(", " + obs.get(count-1)+ "=" + alleleDepth);
        		}
        		count++;
        	}
	    	return builder.toString();
    	}
    }

    /**
     * Each depth is divided by the total and rounded to four decimals. AD [6,4] with ref "A" and
     * obs ["T"] gives "A=0.6, T=0.4". All-zero depths give NaN ratios.
     */
    public String friendlyAFREQkey() {
        if(this.get(ALLELIC_DEPTH_KEY) == null){
    		return "";
    	}
    	List<Integer> alleleDepths = getAlleleDepth();
    	int total = 0;
    	// isNoCall counts a missing genotype as a no call, so this branch runs only when
    	// getGenoTypeAlleles has a list to index.
    	if(alleleDepths.size()==1 && !this.isNoCall()){
    		return getGenoTypeAlleles().get(0)+"=1.0";
    	}
        for(int alleleDepth: alleleDepths){
    		total +=alleleDepth;
    	}
    	StringBuilder builder = new StringBuilder();
        if(alleleDepths.size() >= 1){
	    	String ref = getRefAllele();
    		List<String> obs = getObservedAlleles();
            int count=0;

    		// Depths beyond the observed alleles are left out of the text.
    		for (int alleleDepth : alleleDepths ){
                double ratio = ((double)alleleDepth)/total;
                ratio = Math.round (ratio*10000.0) / 10000.0;
        		if ( count == 0){
    				builder.append(ref + "="+ ratio);
    			}
    			else if( obs != null && obs.size() > count-1){
    				builder.append(", "+obs.get(count-1)+ "=" + ratio);
        		}
        		count++;
        	}
    	}
        return builder.toString();
    }

    /**
     * AD [10,5] with ref "A" and obs ["T"] gives "A=10, T=5". A single depth on a called genotype
     * gives "first genotype allele=depth".
     */
    public String friendlyADkey() {
    	if(this.get(ALLELIC_DEPTH_KEY) == null){
    		return "";
    	}
    	List<Integer> alleleDepths = getAlleleDepth();
    	if(alleleDepths.size()==1 && !this.isNoCall()){
    		return getGenoTypeAlleles().get(0)+"="+alleleDepths.get(0);
    	}
    	else{
    		String ref = getRefAllele();
    		List<String> obs = getObservedAlleles();
    		StringBuilder builder = new StringBuilder();
            int count=0;
    		for (int alleleDepth : alleleDepths){
                if(count == 0) {
                    builder.append(ref + "="+ alleleDepth);
                }
                else if(obs!=null && obs.size() > count-1){
                    builder.append(", "+obs.get(count-1) + "=" +alleleDepth);
                }
                count++;

        	}
	    	return builder.toString();
    	}
    }
    
    /**
     * Each present field adds "NAME:value; ", so a non-empty result ends with "; ". With no fields
     * the result is "".
     */
    public String getHotspotInfo() {
    	StringBuilder builder = new StringBuilder();
    	String temp = "";
    	builder.append(temp);
    	if (this.containsField(ORIGINAL_HOTSPOT_ID)) {
    		temp = this.get(ORIGINAL_HOTSPOT_ID).toString();
    		builder.append("OID:" + temp + "; ");
    	}
    	if (this.containsField(ORIGINAL_HOTSPOT_POSITION)) {
    		temp = this.get(ORIGINAL_HOTSPOT_POSITION).toString();
    		builder.append("OPOS:" + temp + "; ");
    	}
    	if (this.containsField(ORIGINAL_HOTSPOT_REF_ALLELE)) {
    		temp = this.get(ORIGINAL_HOTSPOT_REF_ALLELE).toString();
    		builder.append("OREF:" + temp + "; ");
    	}
    	if (this.containsField(ORIGINAL_HOTSPOT_ALT_ALLELE)) {
    		temp = this.get(ORIGINAL_HOTSPOT_ALT_ALLELE).toString();
    		builder.append("OALT:" + temp + "; ");
    	}
    	if (this.containsField(ORIGINAL_HOTSPOT_MAPPED_ALT_ALLELE)) {
    		temp = this.get(ORIGINAL_HOTSPOT_MAPPED_ALT_ALLELE).toString();
    		builder.append("OMAPALT:" + temp + "; ");
    	}

    	return builder.toString();
    }


    public Map<String, String> getSemanticAnnotationsBySource(){
        return (Map<String, String>)get(SEMANTIC_ANNOTATIONS_BY_SOURCE_KEY);
    }

    public void setSemanticAnnotationsBySource(Map<String, String> semanticAnnotations){
        this.put(SEMANTIC_ANNOTATIONS_BY_SOURCE_KEY, semanticAnnotations);
    }

    public Map<String, Boolean> getSelectedSemanticAnnotations(){
        return (Map<String, Boolean>)get(SELECTED_SEMANTIC_ANNOTATIONS_KEY);
    }

    public void setSelectedSemanticAnnotations(Map<String, Boolean> selected){
        this.put(SELECTED_SEMANTIC_ANNOTATIONS_KEY, selected);
    }
    
    public List<Boolean> getCommentSelectionArray(){
        return (List<Boolean>)get(COMMENT_SELECTION_ARRAY_KEY);
    }

    public void setCommentSelectionArray(List<Boolean> selectionList){
        this.put(COMMENT_SELECTION_ARRAY_KEY, selectionList);
    }

    public boolean getFilterFlag() {
        Boolean filter = (Boolean) get(FILTER_FLAG);
        if(filter != null){
            return filter.booleanValue();
        }
        // defaults to false
        return false;
    }

    public void setFilterFlag(boolean filter){
    	put(FILTER_FLAG, new Boolean(filter));
    }

    /**
     * Splits the formatted value on commas. A single value on a called genotype is labelled with
     * the first genotype allele. Several values are labelled with the reference first and then the
     * observed alleles; values beyond the observed alleles are dropped.
     */
    public String formatAlleleMetric(String key){
    	if(this.get(key) == null){
    		return "";
    	}
    	String value = getValueOf(key);
    	String[] parsedValue = value.split(",");

    	if(parsedValue.length==1 && !this.isNoCall()){
    		return getGenoTypeAlleles().get(0)+"="+parsedValue[0];
    	}
    	String ref = getRefAllele();
    	List<String> obs = getObservedAlleles();
    	StringBuilder builder = new StringBuilder();
    	int count=0;
    	for (String s : parsedValue){
    		if ( count == 0){
    			builder.append(ref  + "="+ s);
    		}
    		else if( obs != null && obs.size() > count-1){
    			builder.append(", " + obs.get(count-1)+ "=" + s);
    		}

    		count++;
    	}
    	return builder.toString();
    }

    /**
     * CNVs and missing genotypes give "". Long deletions use labels instead of alleles, and any
     * genotype other than the three listed, including phased forms, reads "Other". Other variants
     * join with "/" even when the genotype was phased: "0|1" gives "A/T".
     */
    public String getFriendlyGenoTypeAlleles(){
    	List<String> genotypeAlleles = getGenoTypeAlleles();
    	String gt = getGenoType();
    	if (isCNV() || genotypeAlleles  == null || gt == null || gt.isEmpty()) {
    		return "";
    	}
        else if (this.isLongDel()){
            if (gt.equals("0/0")) return "Ref/Ref";
            if (gt.equals("0/1")) return "Ref/Del";
            if (gt.equals("1/1")) return "Del/Del";
            return "Other";
        }
    	else {
    		return StringUtils.join(this.getGenoTypeAlleles(), "/");
    	}
    }

    /**
     * Returns "" when there is no normal genotype. Phased and unphased genotypes both join with
     * "/".
     */
    public String getFriendlyNormalGenoTypeAlleles(){
        List<String> genotypeAlleles = getNormalGenoTypeAlleles();
        if(genotypeAlleles == null){
            return "";
        }
        return StringUtils.join(this.getNormalGenoTypeAlleles(), "/");
    }

    /**
     * Get all the genetic category types associated with this variant.
     *
     * @return The list of genetic category types.
     */
    public List<GeneticCategoryType> getGeneticCategoryType() {
        // Unknown category names make valueOf throw.
        List<GeneticCategoryType> typelist = new ArrayList<GeneticCategoryType>();
        List<DBObject> gds = getAnnotation("gds");

        if (gds != null) {
            for(DBObject dbo: gds){
                if(dbo.containsField("cat")){
                    List<String> cats = (List<String>)dbo.get("cat");
                    if(cats != null && !cats.isEmpty()){
                        for(String s: cats){
                            typelist.add(GeneticCategoryType.valueOf(s));
                        }
                    }
                }
            }
        }
        return typelist;
    }

    /**
     * Set the category types for the variant.
     *
     * @param typelist The list of category types for the variant.
     */
    public void setGeneticCategoryType(List<GeneticCategoryType> typelist) {
        // An empty list stores null under "cat" rather than removing the key.
        List<String> list = null;
        if(typelist != null && !typelist.isEmpty()){
            list = new ArrayList<String>();
            for(GeneticCategoryType t: typelist){
                list.add(t.toString());
            }
        }
        put("cat", list);
    }

    /**
     * Returns true if the variant is a no call.
     *
     * @return True if variant is a no call, false otherwise
     */
    public boolean isNoCall() {
    	// A missing genotype counts as a no call; otherwise only the exact "./." does.
    	String gt = getGenoType();
        if(gt!=null){
            return gt.equals("./.");
        }
        return true; // assume no call if no genotype call exists
    }

    /**
     * Returns true if variant is present.
     *
     * @return True if variant is present, false otherwise
     */
    public boolean isPresent() {
        // Only fusion and expression-control records can be present, and only with filter PASS.
        if ((this.getTypes().contains(VariantType.FUSION) || this.getTypes().contains(VariantType.EXPR_CONTROL)) && this.getVcfFilter() != null && this.getVcfFilter().equals("PASS")){
            return true;
        }
        return false;
    }


    /**
     * Returns true if the variant is a variant allele is reference.
     * @return True if variant is a reference, false otherwise
     */
    public boolean isREF() {
    	// Only the exact unphased "0/0" counts; "0|0" does not.
    	String gt = getGenoType();
        if(gt!=null){
            return gt.equals("0/0");
        }
        return false; // assume not ref if no genotype call exists
    }

    /**
      * Returns true if the variant has a CNV type
      * @return True if CNV
      */
     public boolean isCNV() {
         return this.getTypes().contains(VariantType.CNV);
     }

     /**
     * Returns true if the variant has a Fusion type
     * @return True if Fusion
     */
    public boolean isFusion() {
        return this.getTypes().contains(VariantType.FUSION);
    }

    /**
     * Returns true if the variant has Expression type
     * @return True if Expression
     */
    public boolean isExpression() {
        return this.getTypes().contains(VariantType.EXPR_CONTROL);
    }

    public boolean isMarker() {
        return this.getTypes().contains(VariantType.ASSAYS_5P_3P);
    }

    public boolean isRNAHotspotType() {
        return this.getTypes().contains(VariantType.RNA_HOTSPOT);
    }

    public boolean isRNAGeneExpressionType() {
        return this.getTypes().contains(VariantType.GENE_EXPRESSION);
    }

    public boolean isLongDel() {
        return this.getTypes().contains(VariantType.LONGDEL);
    }

    /**
     * Returns true if the variant is a novel Fusion
     * @return True if Novel  Fusion
     */
    public boolean isNovelFusion() {
        // The flag match ignores case, finds the words anywhere in the text, and applies only to
        // FUSION types.
        if(null != this.getFlag()){
            String flag = this.getFlag().toUpperCase();
            if ((this.getTypes().contains(VariantType.FUSION)) && (flag.contains("NON-TARGETED") || flag.contains("NOVEL"))){
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     *  Returns the minor allele in the population if possible, null otherwise
     *
     * @return The minor allele in the population if it exists, null otherwise. If this state is known only from the genotype
     *          (and not from the VCF Annotation) the reference allele is given as the population minor allele.
     */

    @Deprecated
    public String getPopulationMinorAllele() {
        VariantAnnotation va = this.getTypedAnnotation("dbsnp", VariantAnnotation.class);
        if(va != null){
            for(Variant dbsnpVariant: va.getVariants()){
                if(dbsnpVariant.get("h") != null && !dbsnpVariant.get("h").equals(Annotation.HitType.overlap.toString())) {
                    if(dbsnpVariant != null && dbsnpVariant.get("rma")!=null)
                        return dbsnpVariant.getRefAllele();
                    if(dbsnpVariant.get("h").equals(Annotation.HitType.allele.toString())){
                        if(dbsnpVariant != null && dbsnpVariant.get("maf")!=null){
                            List<String> obs = dbsnpVariant.getObservedAlleles();
                            if(obs!=null)
                                return obs.get(0);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Each dbSNP record is moved to this variant's locus before its alleles are read. Overlap hits
     * and records without a hit type are skipped.
     */
    public List<Allele> getDbsnpAlleles() {
        List<Allele> dbSNPAlleles = new ArrayList<Allele>();

        VariantAnnotation va = this.getTypedAnnotation("dbsnp", VariantAnnotation.class);
        if(va != null){
            for(Variant dbsnpVariant: va.getVariants()) {
                Locus.setChr(dbsnpVariant.getID(), this.getChromosome());
                Locus.setPos(dbsnpVariant.getID(), this.getPos());
                if(dbsnpVariant.get("h") != null && !dbsnpVariant.get("h").equals(Annotation.HitType.overlap.toString())) {
                    dbSNPAlleles.addAll(AlleleUtils.getObservedAlleles(dbsnpVariant));
                }
            }
        }

        return dbSNPAlleles;
    }

    /**
     *  Returns the minor allele in the population if possible, null otherwise
     *
     * @return The minor allele in the population if it exists, null otherwise. If this state is known only from the genotype
     *          (and not from the VCF Annotation) the reference allele is given as the population minor allele.
     */
    public Allele getMinorAllele() {
        // Entries with no hit type or with an overlap hit are skipped. Each record that is used
        // gets this variant's chromosome and position, so its alleles carry this locus.
        VariantAnnotation va = this.getTypedAnnotation(Variant.DBSNP, VariantAnnotation.class);
        if(va != null){
            if(logger.isDebugEnabled()) {
                logger.debug("getPos() == "+this.getPos());
                if (this.getPos() == 89017961) {
                    logger.debug(va);
                }
            }
            String maf;
            List<Variant> variants = va.getVariants();
            boolean mafPresent = isMafPresent(variants);
            for(Variant dbsnpVariant: variants){
                if(dbsnpVariant.get("h") != null && !dbsnpVariant.get("h").equals(Annotation.HitType.overlap.toString())) {
                    Locus.setChr(dbsnpVariant.getID(), this.getChromosome());
                    Locus.setPos(dbsnpVariant.getID(), this.getPos());
                    Object obj = dbsnpVariant.get("rma");
                    Integer rma = null;
                    if( obj != null ) {
                        if (obj instanceof Integer) {
                            rma = (Integer)obj;
                        } else {
                            try {
                                rma = Integer.valueOf(obj.toString().trim());
                            } catch (NumberFormatException e) {
                                rma = null;
                            }
                        }
                    }
                    // An rma of 1, stored as an Integer or as numeric text, means the reference is
                    // the minor allele, so the reference is returned as a REF allele.
                    if( rma != null && rma.intValue() == 1) {
                        List<Allele> alleles = AlleleUtils.getObservedAlleles(dbsnpVariant);
                        if( alleles.size() > 0 ) {
                            Allele temp = alleles.get(0);
                            return new Allele(temp.getRef(), temp.getRef(), temp.getChr(), temp.getPos(), AlleleType.REF);
                        }
                    }
                    else {
                        List<Allele> alleles = null;
                        Object val = null;
                        try {
                            val = AlleleUtils.getObservedAlleles(dbsnpVariant);
                            alleles = AlleleUtils.getObservedAlleles(dbsnpVariant);
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            logger.info("pos = "+this.getPos());
                            logger.info("val = ["+val+"]");
                            throw e;
                        }
                        // A single observed allele is returned when its record has a maf, or when
                        // no record in the list has one. More than one allele returns null at
                        // once, without looking at later records.
                        if (alleles != null && alleles.size() == 1) {
                            maf = dbsnpVariant.getValueOf("maf");
                            if (maf != null && !maf.isEmpty()) {
                                return alleles.get(0);
                            }
                            else if( !mafPresent ) {
                                return alleles.get(0);
                            }

                        }
                        else {
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    private boolean isMafPresent(List<Variant> variants) {
        for(Variant dbsnpVariant : variants) {
            if( dbsnpVariant.getMinorAlleleFrequency() != null ) {
                return true;
            }
        }
        return false;
    }

    public String getMinorAlleleFrequency() {
        String maf = this.getValueOfAnnotationKey("a.dbsnp.maf");
        return maf;
    }

    /**
     *  Returns the minor allele freq in the population if possible, -1 otherwise
     *
     * @return The minor allele freq in the population if it exists, -1 otherwise. If this state is known only from the genotype
     *          (and not from the VCF Annotation) - OR - the allele is NOT the minor allele (as defined by VCF)- the AF is -1.0
     */
    public double getPopulationMinorAlleleFrequency() {
        // The first qualifying record wins. A record needs a Double maf and a non-overlap hit. An
        // rma record counts when its reference equals this one, an allele hit counts at once, and
        // a locus hit counts whether or not its type matches an observed allele. Returns -1 when
        // none qualify.
        VariantAnnotation va = this.getTypedAnnotation("dbsnp", VariantAnnotation.class);
        if(va != null){
            for(Variant dbsnpVariant: va.getVariants()){
                Double maf = (Double)dbsnpVariant.get("maf");
                if(maf != null && dbsnpVariant.get("h") != null && !dbsnpVariant.get("h").equals(Annotation.HitType.overlap.toString())) {
                    if(dbsnpVariant.get("rma")!=null && dbsnpVariant.getRefAllele().equals(this.getRefAllele()))
                        return maf;
                    if(dbsnpVariant.get("h").equals(Annotation.HitType.allele.toString())){
                        return maf;
                    }else{
                        List<String> observedAlleles = this.getObservedAlleles();
                        if(observedAlleles!=null && !observedAlleles.isEmpty()){
                            for(String observedAllele: observedAlleles){
                                if(dbsnpVariant.get("h").equals(Annotation.HitType.locus.toString()) &&
                                        dbsnpVariant.getType("o").equals(this.getType(observedAllele)))
                                    return maf;
                            }
                        }
                        if(dbsnpVariant.get("h").equals(Annotation.HitType.locus.toString()))
                            return maf;
                    }
                }
            }
        }
        return -1.0; // -1 indicates a missing Minor Allele Frequency
    }

    /**
     * Get the alleles & strands counts for all of the alleles of this variant.
     * Reference allele strand counts are represented as "ref=r1/r2" where r1 is the forward strand count and r2 is the reverse strand count.
     * The alternate allele strand counts are then listed as "allel=a1/a2" where a1 is the forward strand count and a2 is the reverse strand count.
     * Each set of allele strand counts are separated by a comma.
     * @return A list of the allele strands counts.
     */
    public String getAlleleStrandCounts() {
        // DP4 must have even length. The reference takes positions 0 and 1 and each observed
        // allele takes the next pair. [10,12,3,5] with ref "A" and obs ["T"] gives "A=10/12,
        // T=3/5". Alleles beyond the available pairs are left out.
        final StringBuilder result = new StringBuilder();

        List<Integer> dp4 = (List<Integer>)get(EXTENDED_COVERAGE_KEY);
        if(dp4 != null && !dp4.isEmpty()) {
            if( (dp4.size()%2)==0 ) {
                String ref = this.getRefAllele();
                if( ref != null && !ref.isEmpty() ) {
                    result.append(ref).append("=").append(dp4.get(0).toString()).append("/").append(dp4.get(1).toString());
                }
                List<String> obs = this.getObservedAlleles();
                if( obs != null && !obs.isEmpty() ) {
                   int i = 2;
                   for( String s : obs ) {
                       if( i <= dp4.size()-2 ) {
                            result.append(", ").append(s).append("=").append(dp4.get(i).toString()).append("/").append(dp4.get(i+1).toString());
                            i+=2;
                       }
                       else {
                          break;
                       }
                   }
                }
            }
        }
        return result.toString();
    }

   /**
     * return the cytoband of the current variant, if present.
     * @return
     */
    public String getLocusCytoband() {
        // A missing cytoband reads as "", which makes getISCNFormat empty.
        String cytoband = (String)get(CYTOBAND_KEY);
        return cytoband == null ? "" : cytoband;
    }

    /**
     * return the ploidy
     * @return double
     */
    public double getPloidy() {
       // Ploidy may be stored as Integer or Double. A missing value reads as 0, and any other type
       // fails the cast.
       Object ploidy = get(CNPLOIDY_KEY);
       if (ploidy == null) {
           return 0;
       }
       else if (ploidy instanceof Integer) {
           return (((Integer)ploidy).intValue());
       }
       else {
           return ((Double)ploidy).doubleValue();
	   }
    }

    /**
     * return the ploidy for the long deletion,
     * this is needed for ISCN since their standards do not allow CNxx=2.
     * Rather it does a calculation of ploidy by subtracting it from base ploidy,
     * which is 2 for diploid genome
     * @return int
     */
    public int getPloidyforLongDel() {
        // ISCN counts copies rather than quoting the genotype. "0/0" gives 2, "0/1" gives 1, "1/1"
        // gives 0, and any other genotype also gives 0.
        String  gt = this.getGenoType();
        Integer ploidy = 0;
        if( gt!=null && !gt.isEmpty()){
            if(gt.equals("0/0")) ploidy = 2;
            if(gt.equals("0/1")) ploidy = 1;
            if(gt.equals("1/1")) ploidy = 0;
        }
        return ploidy;
    }
    /**
     * return the International System for Human Cytogenetic Nomenclature (ISCN) format.
     * @return String
     */
    public String getISCNFormat(){
        // Format is cytoband(start-end)xploidy: cytoband "b" at 100–200 with ploidy 3 gives
        // "b(100-200)x3". Without a cytoband the result is empty.
        StringBuilder buffer = new StringBuilder();
        final String cy = getLocusCytoband();
        if (cy != null && !cy.isEmpty()) {
            buffer.append(cy);
            buffer.append("(").append(Integer.toString(this.getPos())).append("-").append(Integer.toString(this.getEndPos())).append(")");
            buffer.append("x");
            String ploidy="";
            // The double's trailing ".0" is stripped, so 3.0 prints "3" and 2.5 stays "2.5". Other
            // types leave the ploidy blank after the "x".
            if (isCNV()) {
            	// Hack: Remove trailing decimal place
                ploidy = String.valueOf(this.getPloidy()).replaceAll(".0$", "");
            }
            else if (this.isLongDel()){
                ploidy = String.valueOf(this.getPloidyforLongDel());
            }
            buffer.append(ploidy);
        }
        return buffer.toString();
    }

    public Double getFreq() {
        return (Double)get(FREQ_KEY);
    }

    public Object getMultiSampleComparisonFrequency() {
        return get(FREQ_KEY);
    }

    /**
     * Numeric values are rounded to two decimals, so 0.456 becomes 0.46. Non-numeric values are
     * stored as given, and null is ignored.
     */
    public void setFreq(Object freq) {
        if (freq != null) {
            Double db = 0.0;
            if (freq instanceof Double) {
                db = (Double)freq;
                DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
                put(FREQ_KEY, Double.valueOf(df.format(db)));
            }
            else if (DBUtil.isDouble(freq.toString())) {
                db = Double.valueOf(freq.toString());
                DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
                put(FREQ_KEY, Double.valueOf(df.format(db)));
            }
            else {
                put(FREQ_KEY, freq);
            }
        }
    }

    public BitSet getBitSetKey(){
        return (BitSet) get(BITSET_KEY);
    }

    public void setBitSetKey(BitSet bs){
        put(BITSET_KEY,bs);
    }

    public List<String> getPARRegions(){
        return (List<String>)get(PAR_REGION_KEY);
    }

    public void setPARRegions(List<String> pars) {
        put(PAR_REGION_KEY, pars);
    }

    public String getFlowOrBaseCoverage() {
        // An FAO with "." entries has no flow counts, so raw DP is used. Otherwise FDP is
        // preferred, with DP as the fallback.
        String faoKey = getValueOf(ALTERNATE_ALLELE_COUNT);
        if (faoKey != null && faoKey.toString().contains(".")) { // I'm expecting it as - "FAO":[".",".",".",".","."]
                  return getValueOf(COVERAGE_KEY);
        }
        if (this.get(FILTERED_COVERAGE_KEY) != null){
                  return getValueOf(FILTERED_COVERAGE_KEY);
        }
        else if (getValueOf(COVERAGE_KEY) != null){
                  return getValueOf(COVERAGE_KEY);
        }
        return null;
    }

    /**
     * round RPM to 5 signficant digits
     */
    public String roundRPM() {
        Object o = get(NORMALIZED_FUSION_READCOUNT_KEY);
        if (o == null) {
            return "";
        }
        String valueString = DBUtil.formatObject(o);
        String[] valueStringList = valueString.split(",");
        List<String> roundedValues = new ArrayList<String>();
        for (String str : valueStringList) {
            Double value = Double.parseDouble(str);
            // Five significant digits in a field at least six wide: 123.456789 becomes "123.46"
            // and 0.5 becomes "0.50000". Every comma-separated part must parse as a double.
            String roundedValue = String.format("%6.5g", value);
            roundedValues.add(roundedValue);
        }
        return StringUtils.join(roundedValues, ",");
    }

    /**
     * Get Expected ploidy for the chromosome
     * If chromosome is not X and Y, then expected ploidy is 2
     * If female and chromosome is X, then expected ploidy is 2
     * If male and chromosome is X, then expected ploidy is 1
     * If male and chromosome is Y, then expected ploidy is 1
     * Otherwise the expected ploidy is 0
     */
    private int getExpectedPloidy(GenderType gender) {
        // Chromosome numbers come from Locus.chrStringToInt. Numbers above 24, and an unknown
        // gender on 23 or 24, give 0.
        int exploidy = 0;

        String chr = Locus.getChr(this.getID());
        int ichr = Locus.chrStringToInt(chr);

        if (ichr <= 22) {
            exploidy = 2;
        }
        else if (ichr == 23) {
            if (gender == GenderType.Male) {
                exploidy = 1;
            }
            else if (gender == GenderType.Female) {
                exploidy = 2;
            }
        }
        else if (ichr == 24) {
            if (gender == GenderType.Male) {
                exploidy = 1;
            }
        }

        return exploidy;
    }

    /**
     * Sets the variance estimates from the confidence interval relative to the expected ploidy.
     * When the gender of the sample is unknown and the chromosome is beyond the autosomes,
     * the variance estimates of CNVs are set to 1001 instead.
     */
    public void modifyCI(GenderType gender, boolean cnvType) {
        // CI is expected as a String[] of "level:value" entries. setField produces that form only
        // for two or more comma-separated parts; a single part is stored as a String and this cast
        // would fail.
        if (containsField(Variant.CONFIDENCE_INTERVAL_KEY)) {
            String[] ci = (String[])get(Variant.CONFIDENCE_INTERVAL_KEY);
            if (ci != null) {
                String chr = Locus.getChr(this.getID());
                int ichr = Locus.chrStringToInt(chr);
                // With unknown gender, expected ploidy past chromosome 22 is undefined. CNVs get
                // 1001 for both bounds and other types get nothing.
                if (gender == GenderType.Unknown && ichr > 22) {
                    // Set the pmf to 1001
                    if (cnvType) {
                        put(Variant.VARIANCE_CI5_KEY, 1001.0);
                        put(Variant.VARIANCE_CI95_KEY, 1001.0);
                    }
                }
                else {
                    for (String s : ci) {
                        // The text after the first ":" is parsed. Bounds are stored relative to
                        // expected ploidy. With ["0.05:1.5", "0.95:3.2"] and expected ploidy 2,
                        // VCN5 = 1.5 - 2 = -0.5 and VCN95 = 2 - 3.2 = -1.2.
                        Float f = Float.valueOf(s.substring(s.indexOf(SEPARATOR)+1));
                        if (f != null) {
                            int exploidy = getExpectedPloidy(gender);
                            // Levels are matched by prefix, so any entry starting "0.05" or "0.95"
                            // counts; other levels are ignored.
                            if (s.startsWith("0.05")) {
                                put(Variant.VARIANCE_CI5_KEY, f - exploidy);
                            }
                            else if (s.startsWith("0.95")) {
                                put(Variant.VARIANCE_CI95_KEY, exploidy - f);
                            }
                        }
                    }
                }
            }
        }
    }
}
