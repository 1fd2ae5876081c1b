/*
 * Manages one variant collection in the MongoDB database "Variome": many variant documents plus a
 * single metadata document whose _id is "meta". Constructors open the collection, create the
 * metadata document when asked, and set up the sort order and its index. The metadata is cached in
 * a field, and each setter writes the whole document back. Most reads go through
 * applyPersistentFilter, which hides the metadata document and soft-removed variants, and then
 * through findAndSort, which sorts by the current order and wraps the cursor in a VariantIterator.
 * Export methods stream results to VCF, TSV or BSON files, and mergeOutput attaches annotation VCF
 * rows to stored variants.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.decisionsupport.util.dseResource;
import com.taldetec.ngs.decisionsupport.vcf.GenericVariomeParsingFactory;
import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.MetaInfoEntry;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.RecordInfo;
import com.taldetec.ngs.vcfutils.RecordFactory;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Iterating a Variome yields the variants that applyPersistentFilter lets through, sorted by
 * orderBy; the metadata document never appears.
 */
public class Variome implements Iterable<Variant> {

    /**
     * Set from the text before the first underscore of a table name, or given directly. For the
     * table "s123_abc" this is "s123", because buildTableName added the "s" prefix when the
     * collection was created.
     */
    private final String sampleID;
    /**
     * Everything after the first underscore of the table name, so "a_b_c" gives "b_c"; null when
     * the table name has no underscore.
     */
    private final String analysisID;
    private final DBCollection dbTable;
    /**
     * Sort specification used by every findAndSort call. It stays null until setOrderBy runs,
     * which the constructors do only when a metadata document exists.
     */
    private BasicDBObject orderBy;
    /**
     * Cached metadata document. Each getMetaRecord call replaces it, and most getters and setters
     * read or write this cached copy rather than reloading it.
     */
    private BasicDBObject meta;
    /**
     * Static, so a knowledge base set through setVKB on one instance is seen by every Variome in
     * the process.
     */
    private static VariantKnowledgeBase vkb;
    /**
     * When true, save, add(Variant), remove, restore and setPersistentFilter write events through
     * AuditUtil; the bulk add(List) writes none.
     */
    private boolean auditOn = false;
    /**
     * Projection for findAndSort; null means full documents are returned.
     */
    private DBObject searchFields = null;

    /**
     * Column indexes found by getColumnHeaders and read by getVariant and
     * createAnnotationFromVCFInfo. They are instance state, default to 0, and keep their values
     * from one processed file to the next.
     */
    private int chrCol, posCol, idCol, infoCol;
    private String regionsFile;
    private String referenceFile;

    /**
     * In-memory copy of the metadata "ifr" list. Variants store an index into this list, and
     * getVariantInfoFormat turns the index back into the format text.
     */
    private List<String> infoFormatList = new ArrayList<String>();
    /**
     * In-memory copy of the metadata "nff" list, indexed the same way as infoFormatList.
     */
    private List<String> nonFilterableInfoFieldList = new ArrayList<String>();
    
    public final static String DATABASE_NAME = "Variome";

    private static final Logger logger = Logger.getLogger(Variome.class);

    /**
     * _id of the metadata document; applyPersistentFilter excludes this id from every variant
     * query.
     */
    public final static String META_KEY = "meta";
    public final static String GENDER_KEY = "gender";
    public final static String DISEASE_TYPE_KEY = "diseaseType";
    public final static String FOLDER_ID_KEY = "fldid";
    public final static String ANNOTATION_TIME_KEY = "time";
    public final static String VCF_HEADER_KEY = "vcfhead";
    public final static String ANNOTATOR_USER_KEY = "user";
    public final static String ANNOTATION_VERSION_KEY = "vrsn";
    public final static String ANNOTATION_SOURCES_KEY = "annotsrc";
    public final static String SOURCE_KEY = "src";
    public final static String APPLIED_FILTERS_KEY = "filters";
    public final static String PERSISTENT_FILTER_KEY = "persistent";
    public final static String LAST_EDITED_TIME = "ts";
    /**
     * Variant field holding a list of ID objects of related variants, written by
     * setRelatedVariants and resolved by getRelatedVariants.
     */
    public final static String RELATED_VARIANTS_KEY = "rel";
    public final static String VARIANT_INFO_FORMAT_KEY = "ifr";
    public final static String VARIANT_NONFILTERABLE_FIELDS_KEY = "nff";
    public final static String VARIOME_TYPE_KEY = "vt";
    public final static String REGIONS_FILE_KEY = "regionsFile";
    public final static String REFERENCE_FILE_KEY = "referenceFile";
    
    public static final String INFO = "INFO";
    public static final String VCF_FUNC_KEY = "FUNC";
    public static final String VCF_CUSTOM_KEY = "CUSTOM";
    private static final String CELLULARITY_PERCENT_KEY = "cellularityPercent";
    /**
     * Written into the exported VCF meta information by both VCF export paths.
     */
    private static final String ION_REPORTER_EXPORT_VERSION= "0.1.5";
    private static final String PREFERRED_TRANSCRIPTS = "preferredTranscripts";
    private static final String VENDOR_TOOL_INFO = "vtinfo";
    

    public static final String ONCOMINE_VERSION = "OncomineVariantAnnotationToolVersion";
    public static final String ANNOTATOR_FUNCTIONAL_ALL_ALLELES = "AnnotateAllVariants";

    /* set of keys used to comparing 2 oncomine elements for determining if they represent the same object 
     */
    private static final List<String> ONCOMINE_CONDITION_KEYS = new ArrayList<String>() {

        {
            // These keys identify which allele a plugin annotation entry belongs to:
            // getOncomineObject matches on them, and getOncomineData and buildFusionVCFlines strip
            // them before formatting the rest.
            add("transcript");
            add("normalizedPos");
            add("normalizedRef");
            add("normalizedAlt");
        }
    };

    /**
     * The four QC keys are read by getSampleQC and its siblings, each of which reloads the
     * metadata document from the database first.
     */
    public static final String SAMPLEQC_KEY = "FusionSampleQC";
    public static final String SAMPLEQC_COMMENTS_KEY = "SampleQC_Cmts";
    public static final String OVERALLCALL_KEY = "FusionSampleOverallCall";
    public static final String OVERALLCALL_COMMENTS_KEY = "OverallCall_Cmts";

    /**
     * Leaves dbTable, meta and the IDs null, so any method that touches the collection or the
     * metadata throws a NullPointerException on such an instance.
     */
    public Variome() {
        sampleID = null;
        analysisID = null;
        dbTable = null;
    }

    /**
     * Same as the two-argument form with createNew true, so a missing metadata document is
     * created.
     */
    public Variome(String tableName) throws Exception {
        this(tableName, true);
    }

    public Variome(String tableName, boolean createNew) throws Exception {

        // Splits only at the first underscore: "s1_run_2" gives sample "s1" and analysis "run_2".
        int index = tableName.indexOf('_');
        if (index >= 0) {
            sampleID = tableName.substring(0, index);
            analysisID = tableName.substring(index + 1, tableName.length());
        } else {
            sampleID = null;
            analysisID = null;
        }
        
        // setObjectClass makes the driver return documents from this collection as Variant
        // instances, including the metadata document loaded by getMetaRecord.
        dbTable = DBUtil.getDBCollection(DATABASE_NAME, tableName);
        dbTable.setObjectClass(Variant.class);
        // With createNew false nothing is written, so opening a variome that does not exist leaves
        // the collection untouched.
        if (createNew) {
            setMetaRecord();
        }

        // getMetaRecord also loads the cached meta. Sort order and index are set only when
        // metadata exists; without it orderBy stays null and findAndSort cannot run.
        if (getMetaRecord() != null) {
            setOrderBy();
        }
    }

    public Variome(String sampleID, String analysisID) throws Exception {
        this(sampleID, analysisID, true);
    }

    public Variome(String sampleID, String analysisID, boolean createNew)
            throws Exception {
        this.sampleID = sampleID;
        this.analysisID = analysisID;
        // The collection name is derived, so a sample ID starting with a digit gets the "s" prefix
        // in the table name while sampleID keeps the caller's value.
        dbTable = DBUtil.getDBCollection(DATABASE_NAME, buildTableName(sampleID, analysisID));
        dbTable.setObjectClass(Variant.class);
        if (createNew) {
            setMetaRecord();
        }

        if (getMetaRecord() != null) {
            setOrderBy();
        }
    }
    
    public Variome(String sampleID, String analysisID, String regionsFile, String referenceFile) 
        throws Exception {
        this(sampleID, analysisID, regionsFile, referenceFile, true);
    }

    public Variome(String sampleID, String analysisID, String regionsFile, String referenceFile, 
            boolean createNew)
            throws Exception {
        this.sampleID = sampleID;
        this.analysisID = analysisID;
        // Stored before setMetaRecord runs so a newly created metadata document records both
        // files.
        this.regionsFile = regionsFile;
        this.referenceFile = referenceFile;
        dbTable = DBUtil.getDBCollection(DATABASE_NAME, buildTableName(sampleID, analysisID));
        dbTable.setObjectClass(Variant.class);
        if (createNew) {
            setMetaRecord();
        }

        if (getMetaRecord() != null) {
            setOrderBy();
        }
    }

    /**
     * Prefixes "s" when the sample ID starts with a digit: ("123", "x") gives "s123_x" and ("abc",
     * "x") gives "abc_x". An empty sample ID throws at charAt(0).
     */
    private static String buildTableName(String sampleID, String analysisID) {
        if (Character.isDigit(sampleID.charAt(0))) //table name cannot start with a digit
        {
            sampleID = "s" + sampleID;
        }
        return sampleID + "_" + analysisID;
    }

    public String getName() {
        return (String) meta.get("name");
    }

    /**
     * Each metadata setter changes the cached document and saves all of it, so the saved document
     * is whatever meta holds at that moment, including fields changed earlier but not yet saved.
     */
    public void setName(String name) {
        meta.put("name", name);
        dbTable.save(meta);
    }

    public void setAnalysisName(String name) {
        meta.put("analysisName", name);
        dbTable.save(meta);
    }

    public String getAnalysisName() {
        return (String) meta.get("analysisName");
    }

    public void setGfr(String value) {
        meta.put("gfr", value);
        dbTable.save(meta);
    }

    /**
     * Returns the index of infoFormat in the stored list, appending and saving it when new. With a
     * stored list ["A;B"], "C;D" is appended and 1 is returned; a later "A;B" returns 0 without a
     * save. The list is loaded from metadata only while the in-memory copy is empty.
     */
    public Integer setVariantInfoFormat(String infoFormat) {
        if (infoFormatList.isEmpty() && meta.get(VARIANT_INFO_FORMAT_KEY) != null) {
            infoFormatList.addAll((List<String>) meta.get(VARIANT_INFO_FORMAT_KEY));
        }
        int index = infoFormatList.indexOf(infoFormat);
        if (index == -1) {
            infoFormatList.add(infoFormat);
            index = infoFormatList.indexOf(infoFormat);
            meta.put(VARIANT_INFO_FORMAT_KEY, infoFormatList);
            dbTable.save(meta);
        }
        return index;
    }

    public Integer setNonFilterableInfoFieldsNames(String nonFilterableInfoFieldsNames) {
        // Unlike setVariantInfoFormat, this reloads the metadata document from the database on
        // each call before reading the stored list.
        if (nonFilterableInfoFieldList.isEmpty() && getMetaRecord().get(VARIANT_NONFILTERABLE_FIELDS_KEY) != null) {
            nonFilterableInfoFieldList.addAll((List<String>) getMetaRecord().get(VARIANT_NONFILTERABLE_FIELDS_KEY));
        }
        int index = nonFilterableInfoFieldList.indexOf(nonFilterableInfoFieldsNames);
        if (index == -1) {
            nonFilterableInfoFieldList.add(nonFilterableInfoFieldsNames);
            index = nonFilterableInfoFieldList.indexOf(nonFilterableInfoFieldsNames);
            // This local shadows the field, but getMetaRecord has already assigned the same object
            // to the field.
            BasicDBObject meta = getMetaRecord();
            meta.put(VARIANT_NONFILTERABLE_FIELDS_KEY, nonFilterableInfoFieldList);
            dbTable.save(meta);
        }
        return index;
    }

    /**
     * Maps a stored index back to its field-name string, reloading metadata first. Indexes outside
     * 0 to size-1 and a missing list give null; a null Integer fails when unboxed.
     */
    public String getNonFilterableInfoFieldsNames(Integer index) {
        List<String> list = (List<String>) getMetaRecord().get(VARIANT_NONFILTERABLE_FIELDS_KEY);
        if (list == null) {
            return null;
        }
        if (index >= 0 && index <= list.size() - 1) {
            return list.get(index);
        }
        return null;
    }

    /**
     * A numeric value is treated as an index into the stored "ifr" list and any other value is
     * returned as is. With the list ["X", "Y"], "1" gives "Y", "5" gives null, and "GT;DP" gives
     * "GT;DP". Reads the cached meta, not the database.
     */
    public String getVariantInfoFormat(String value) {
        String infoFormat;
        List<String> list;
        try {
            int index = Integer.parseInt(value);
            list = (List<String>) meta.get(VARIANT_INFO_FORMAT_KEY);
            if (list == null) {
                return null;
            }
            if (index > list.size() - 1) {
                return null;
            }
            infoFormat = list.get(index);
            return infoFormat;
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public void setUserAnalysisName(String name) {
        meta.put("userAnalysisName", name);
        dbTable.save(meta);
    }

    public String getUserAnalysisName() {
        return (String) meta.get("userAnalysisName");
    }

    public boolean getAuditOn() {
        return auditOn;
    }

    public void setAuditOn(boolean audit) {
        auditOn = audit;
    }

    /**
     * Each listed field maps to 1 in the projection, so queries return only those fields plus _id;
     * a null or empty list restores full documents.
     */
    public void setSearchFields(List<String> fields) {
        if (fields != null && fields.size() != 0) {
            searchFields = new BasicDBObject();
            for (String f : fields) {
                searchFields.put(f, 1);
            }
        } else {
            searchFields = null;
        }
    }

    /**
     * Drops the collection and then saves the cached metadata into the new one, so the table comes
     * back holding only its metadata document. Nothing happens when the table does not exist, and
     * errors are only logged.
     */
    public void resetTable() {
        try {
            if (DBUtil.doesTableExist(DATABASE_NAME, getTableName())) {
                DBUtil.removeCollection(DATABASE_NAME, getTableName());
                dbTable.save(meta);

                if (auditOn) {
                    AuditUtil.emptyAuditLog(this);
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }

    }

    public void delete() {
        try {
            // Errors are logged and not thrown.
            delete(false);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Drops the whole collection, metadata included, and empties the audit log when auditing.
     * Errors are rethrown only when throwException is true.
     */
    public void delete(boolean throwException) throws Exception {
        try {
            DBUtil.removeCollection(DATABASE_NAME, getTableName());
            if (auditOn) {
                AuditUtil.emptyAuditLog(this);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            if (throwException) {
                throw e;
            }
        }
    }

    public void compact() {
        // The table name is rebuilt from sampleID and analysisID, so it matches getTableName for
        // variomes opened by IDs or by a table name of the form sample_analysis.
        String tableName = buildTableName(sampleID, analysisID);
        DB database = dbTable.getDB();
        DBObject cmd = new BasicDBObject();
        cmd.put("compact", tableName);   // the collection to be compacted
        // paddingFactor 1.0 asks the server to compact with no extra space left per record.
        cmd.put("paddingFactor", 1.0);
        database.command(cmd);
    }

    /**
     * Creates the metadata document only when none exists, so reopening with createNew true never
     * resets an existing type or file setting. New variomes start as Germline; the regions file is
     * stored only when non-empty, the reference file even when null.
     */
    private void setMetaRecord() {

        if (getMetaRecord() == null) {
            meta = new BasicDBObject();
            meta.put("_id", META_KEY);
            meta.put(VARIOME_TYPE_KEY, VariomeType.Germline.toString());
            
            if (null != regionsFile && !regionsFile.isEmpty()) {
                meta.put(REGIONS_FILE_KEY, regionsFile);
            }
            meta.put(REFERENCE_FILE_KEY, referenceFile);
            dbTable.save(meta);
        }
    }

    /**
     * Reloads the metadata document by its fixed _id and replaces the cached meta with it, setting
     * it to null when absent. Callers such as getVariome use the null result to tell that no
     * variome exists.
     */
    public BasicDBObject getMetaRecord() {
        BasicDBObject query = new BasicDBObject();
        query.put("_id", META_KEY);
        meta = (BasicDBObject) dbTable.findOne(query);
        return meta;
    }

    /**
     * Registers the knowledge base's source table name in the metadata annotation sources as a
     * side effect.
     */
    public void setVKB(VariantKnowledgeBase vkb) {
        Variome.vkb = vkb;
        addAnnotationSource(vkb.getSrc().getTableName());
    }

    public VariantKnowledgeBase getVKB() {
        return vkb;
    }

    /**
     * Sort order chromosome (_id.c, as written by findByChr), then _id.p, then _id.ep (the end
     * position added in getVariant) and then _id.id. It has the same keys as setOrderBy(), for use
     * where no instance order exists.
     */
    public static DBObject getDefaultOrderBy() {

        BasicDBObject rdby = new BasicDBObject();
        rdby.append("_id.c", 1);
        rdby.append("_id.p", 1);
        rdby.append("_id.ep", 1);
        rdby.append("_id.id", 1);

        return rdby;
    }

    public void setOrderBy() {
        // Builds the order only once per instance, and ensureIndex gives the collection a compound
        // index with the same keys so sorted queries can use it.
        if (orderBy == null) {
            orderBy = new BasicDBObject();
            orderBy.append("_id.c", 1);
            orderBy.append("_id.p", 1);
            orderBy.append("_id.ep", 1);
            orderBy.append("_id.id", 1);

            dbTable.ensureIndex(orderBy);
        }
    }

    /**
     * Replaces the sort without creating an index. The key order in the sort follows the HashMap's
     * iteration order, not the order the caller added keys. Null or empty input keeps the current
     * order.
     */
    public void setOrderBy(HashMap<String, Integer> parameters) {
        if (parameters != null && !parameters.isEmpty()) {
            orderBy = new BasicDBObject();
            orderBy.putAll(parameters);
        }
    }

    public void save(Variant v) {
        Variant old = null;
        if (auditOn) {
            // The old version is looked up through find, which applies the persistent filter, so a
            // variant that is currently hidden is not found and its save is logged as an insert.
            Iterator<Variant> iterator = find(v);
            if (iterator.hasNext()) {
                old = iterator.next();
            }
        }
        // The fields "freq" and "bskey" are removed from the object before it is written, so they
        // are never stored by this method.
        if (v.containsField("freq")) {
            v.removeField("freq");
        }
        
        if (v.containsField("bskey")) {
            v.removeField("bskey");
        }
        
        dbTable.save(v);

        if (auditOn) {
            long timestamp = new Date().getTime();
            // Only changes to classification or to the comment array are logged as updates; other
            // changed fields save without an audit event.
            if (old == null) {
                AuditUtil.log(this, v, AuditUtil.Ops.INSERT, timestamp);
            } else if (!Objects.equals(v.getClassification(), old.getClassification())) {
                AuditUtil.log(this, v, AuditUtil.Ops.UPDATE, old, v, timestamp);
            } else if (!Objects.equals(v.getCommentArray(), old.getCommentArray())) {
                AuditUtil.log(this, v, AuditUtil.Ops.UPDATE, old, v, timestamp);
            }
        }
    }

    /**
     * Types and zygosity are computed on the object before it is inserted. insert, unlike save, is
     * rejected by MongoDB when a document with the same _id already exists.
     */
    public void add(Variant v) {
        v.setTypes();
        v.setZygosity();
        dbTable.insert(v);

        if (auditOn) {
            long timestamp = new Date().getTime();
            AuditUtil.log(this, v, AuditUtil.Ops.INSERT, timestamp);
        }
    }

    /**
     * Bulk insert with no audit logging even when auditOn is set. The double cast reuses the same
     * list as List<DBObject> rather than copying it.
     */
    public void add(List<Variant> variantList) {
        for (Variant v : variantList) {
            v.setTypes();
            v.setZygosity(); 
            
        }
        List<DBObject> objList = (List<DBObject>) (List) variantList;
        dbTable.insert(objList);
    }

    /**
     * Soft removal: the document stays in the collection with opf set to false, which
     * applyPersistentFilter hides. It is written through save, so an audit event from save may
     * precede the DELETE event.
     */
    public void remove(Variant v) throws Exception {
        v.put("opf", false);
        save(v);

        if (auditOn) {
            long timestamp = new Date().getTime();
            AuditUtil.log(this, v, AuditUtil.Ops.DELETE, timestamp);
        }
    }

    public VariantIterator garbageCollectionIterator() throws Exception {

        return garbageCollectionIterator(null);
    }

    /**
     * Lists soft-removed variants. Gene models are set on the filter before its expression is
     * evaluated. opf false then overrides any opf condition from the filter, and the metadata
     * document, which has no opf field, is not matched.
     */
    public VariantIterator garbageCollectionIterator(Filter f) throws Exception {

        DBObject query = new BasicDBObject();

        if (f != null && f.getExpression() != null) {
            f.setGeneModels(getGeneModels());
            query = (DBObject) f.getExpression().evaluate();
        }

        query.put("opf", false);

        return findAndSort(query);

    }

    /**
     * Removes opf and saves directly, bypassing save's field stripping and its classification
     * audit. While a persistent filter is set, visible variants need opf true, so a restored
     * variant stays hidden until setPersistentFilter marks it again.
     */
    public void restore(Variant v) throws Exception {
        v.removeField("opf");
        dbTable.save(v);

        if (getAuditOn()) {
            long timestamp = new Date().getTime();
            AuditUtil.log(this, v, AuditUtil.Ops.RESTORE, timestamp);
        }
    }

    public AuditObject getLastAuditEvent() {
        return AuditUtil.getLastEvent(this);
    }

    public AuditObjectIterator getAuditIterator() {

        return AuditUtil.auditObjectIterator(this);
    }

    public long getAuditEventCount() {
        return AuditUtil.getAuditEventCount(this);
    }

    /**
     * Returns {$and: [{_id != "meta"}, query2]}, where query2 is a copy of the caller's
     * conditions. If the caller gave no opf condition, one is added: opf true when a persistent
     * filter is set, otherwise opf not equal to false, which matches missing or true. With no
     * persistent filter, {t: "SNV"} becomes {$and: [{_id: {$ne: "meta"}}, {t: "SNV", opf: {$ne:
     * false}}]}.
     */
    public DBObject applyPersistentFilter(DBObject filter) {

        DBObject query1 = new BasicDBObject("_id", new BasicDBObject("$ne", "meta"));

        DBObject query2 = new BasicDBObject();

        if (filter != null) {
            query2.putAll(filter);
        }

        if (!query2.containsField("opf")) {
            try {
                if (getPersistentFilter() != null) {
                    query2.put("opf", true);
                } else {
                    DBObject sub = new BasicDBObject("$ne", false);
                    query2.put("opf", sub);
                }
            } catch (Exception e) {
                // leave the query without an opf condition
            }
        }

        List<DBObject> list = new ArrayList<DBObject>();
        list.add(query1);
        list.add(query2);
        DBObject combinedQuery = new BasicDBObject("$and", list);

        return combinedQuery;
    }

    /**
     * Returns the VariantIterator built by findAndSort, which is why getVariantIterator can cast
     * it.
     */
    @Override
    public Iterator<Variant> iterator() {
        DBObject combinedQuery = applyPersistentFilter(null);
        return findAndSort(combinedQuery);
    }

    public VariantIterator getVariantIterator() {
        return (VariantIterator) iterator();
    }

    /**
     * Takes a raw MongoDB query rather than a Filter, so no gene models or cat handling are
     * applied before the persistent filter is added.
     */
    public VariantIterator search(DBObject query) throws Exception {

        DBObject combinedQuery = applyPersistentFilter(query);
        logger.info("applying search filter for variome " + getTableName() + ": " + combinedQuery.toString());
        return findAndSort(combinedQuery);
    }

    public VariantIterator filter(Filter f) throws Exception {
        return filter(f, true);
    }

    /**
     * Works on a clone, so disabling the cat expression does not change the caller's filter. The
     * cat part is turned off only when suppressGDSFilter is set, the variome type is
     * GeneticDiseaseControl, and cat is currently enabled; it is switched back on after
     * evaluation.
     */
    public VariantIterator filter(Filter oldf, boolean suppressGDSFilter) throws Exception {

        // the GDS category expression is disabled on a copy of the filter for GeneticDiseaseControl variomes
        Filter f = (oldf == null) ? null : (Filter) oldf.clone();
        boolean disabledGDSFilter = false;
        if (suppressGDSFilter
                && f != null
                && getVariomeType() == VariomeType.GeneticDiseaseControl
                && f.getEnabledForExpression("cat")) {
            logger.warn( "disabling GDS filter for non-GDS variome");
            disabledGDSFilter = true;
            f.setEnabledForExpression("cat", false);
        }

        BasicDBObject query;
        if (f != null && f.getExpression() != null) {
            logger.warn( "requested filter: ");
            logger.warn( f.getExpression().toString(""));
            // Gene models must be set before evaluate, since findInGene and getGenes show that
            // annotation keys are built per gene model name.
            f.setGeneModels(getGeneModels());
            query = (BasicDBObject) f.getExpression().evaluate();
        } else {
            query = new BasicDBObject();
        }
        
        if (disabledGDSFilter) {
            f.setEnabledForExpression("cat", true);
        }

        DBObject combinedQuery = applyPersistentFilter(query);
        logger.warn( "filtering variome " + getTableName());
        logger.warn( "dbquery :  " + combinedQuery.toString());
        return findAndSort(combinedQuery);
    }

    /**
     * Each key of the variant's ID becomes a separate dotted condition, so a partial ID matches
     * every variant sharing those parts. An ID of {c: "chr1", p: 100} gives {"_id.c": "chr1",
     * "_id.p": 100}, which also matches variants at chr1:100 that have ep or id values.
     */
    public Iterator<Variant> find(Variant q) {
        BasicDBObject idquery = new BasicDBObject();
        DBObject meta = q.getID();
        for (String key : meta.keySet()) {
            idquery.put("_id." + key, meta.get(key));
        }

        DBObject combinedQuery = applyPersistentFilter(idquery);
        return findAndSort(combinedQuery);
    }

    /**
     * A null chromosome returns the unrestricted iterator; otherwise Locus.setChr writes the
     * chromosome condition on _id.c.
     */
    public Iterator<Variant> findByChr(String chr) {
        if (chr == null) {
            return iterator();
        } else {
            BasicDBObject idquery = new BasicDBObject();
            Locus.setChr(idquery, "_id.c", chr);
            DBObject combinedQuery = applyPersistentFilter(idquery);
            return findAndSort(combinedQuery);
        }
    }

    /**
     * Collects the names of annotation sources of type GENEMODEL in metadata order. Lookup errors
     * are logged and give an empty list rather than an exception.
     */
    public List<String> getGeneModels() {
        List<String> gmlist = new ArrayList<String>();
        try {
            List<AnnotationSource> aslist = getAnnotationSources();
            if (aslist != null && !aslist.isEmpty()) {
                for (AnnotationSource as : aslist) {
                    if (as.getType() == AnnotationSourceType.GENEMODEL) {
                        gmlist.add(as.getName());
                    }
                }
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return (gmlist);
    }

    /**
     * Matches the gene ID against the "g" annotation key of each gene model, joined with $or, so a
     * variant annotated with the gene by any model is returned.
     */
    public Iterator<Variant> findInGene(String geneId) {

        List<String> geneModels = getGeneModels();
        BasicDBObject[] dblist = new BasicDBObject[geneModels.size()];
        for (int i = 0; i < geneModels.size(); i++) {
            dblist[i] = new BasicDBObject();
            dblist[i].put(FilterKey.makeAnnotationKey(geneModels.get(i), "g"), geneId);
        }

        BasicDBObject orQuery = new BasicDBObject("$or", dblist);

        DBObject combinedQuery = applyPersistentFilter(orQuery);
        return findAndSort(combinedQuery);
    }

    /**
     * Uses searchFields as the projection when set. The logged time covers only building the
     * cursor; dbc.explain() is evaluated as the debug argument before the logger checks its level,
     * so it runs on every call.
     */
    private VariantIterator findAndSort(DBObject query) {

        long startTime = new Date().getTime();
        DBCursor dbc = null;
        logger.info("findAndSort sorting by: " + orderBy.toString());
        if (searchFields == null) {
            dbc = dbTable.find(query).sort(orderBy);
        } else {
            dbc = dbTable.find(query, searchFields).sort(orderBy);
        }
        
        long endTime = new Date().getTime();

        logger.debug(dbc.explain());
        logger.debug("Filter elapsed time is " + (endTime - startTime) + " milliseconds.");
        return new VariantIterator(dbc);
    }
    
    /**
     * Distinct values of a key over variants passing the persistent filter, with the metadata
     * document excluded.
     */
    public List<Object> getDistinctValues(String key) {       
        return dbTable.distinct(key, applyPersistentFilter(null));
    }
    
    public List<Object> getDistinctValues(String key, DBObject query) {       
        return dbTable.distinct(key, applyPersistentFilter(query));
    }

    /**
     * Each stored ID is resolved by chromosome and position, and the first hit in sort order whose
     * "li" equals the stored ID's "li" is taken. IDs with no such hit are skipped silently, so the
     * result can be shorter than the stored list.
     */
    public List<Variant> getRelatedVariants(Variant v) {

        List<DBObject> idList = (List<DBObject>) v.get(RELATED_VARIANTS_KEY);
        List<Variant> variantList = new ArrayList<Variant>();
        if (idList != null && !idList.isEmpty()) {
            for (DBObject obj : idList) {
                Variant newvariant = new Variant(Locus.getChr(obj),Locus.getPos(obj));
                Iterator<Variant> iterator = find(newvariant);
                while (iterator.hasNext()) {
                    Variant i = iterator.next();
                    if (Objects.equals(i.get("li"), obj.get("li"))) {
                        variantList.add(i);
                        break;
                    }
                }
            }
        }
        return variantList;
    }

    /**
     * Only sets the field on v; the caller must save v. Null or empty related lists leave any
     * existing value in place.
     */
    public void setRelatedVariants(Variant v, List<Variant> related) {
        if (related != null && !related.isEmpty()) {
            List<DBObject> idList = new ArrayList<DBObject>();
            for (Variant v1 : related) {
                idList.add(v1.getID());
            }
            v.put(RELATED_VARIANTS_KEY, idList);
        }
    }

    /**
     * Distinct values over the whole collection, without applyPersistentFilter, so soft-removed
     * variants also contribute.
     */
    public List getObservedValueRange(String key) {
        return dbTable.distinct(key);
    }

    /**
     * Appends the distinct "g" values of each gene model in turn; a gene seen by two models
     * appears twice.
     */
    public List<String> getGenes() {

        List<String> list = new ArrayList<String>();

        List<String> geneModels = getGeneModels();
        for (int i = 0; i < geneModels.size(); i++) {

            list.addAll(getObservedValueRange(FilterKey.makeAnnotationKey(geneModels.get(i), "g")));

        }
        return list;
    }

    public long getVariantCount() {
        DBObject combinedQuery = applyPersistentFilter(null);
        return dbTable.count(combinedQuery);
    }

    /**
     * Same cat suppression as filter, but done on the caller's filter object itself and switched
     * back after evaluation. Here it applies whenever the variome is GeneticDiseaseControl, with
     * no flag to turn it off.
     */
    public long getVariantCount(Filter f) throws Exception {

        boolean disabledGDSFilter = false;

        if (f != null && getVariomeType() == VariomeType.GeneticDiseaseControl
                && f.getEnabledForExpression("cat")) {
            logger.info("disabling GDS filter for non-GDS variome");
            disabledGDSFilter = true;
            f.setEnabledForExpression("cat", false);
        }

        BasicDBObject query;

        if (f != null && f.getExpression() != null) {
            f.setGeneModels(getGeneModels());
            query = (BasicDBObject) f.getExpression().evaluate();
        } else {
            query = new BasicDBObject();
        }
        
        if (disabledGDSFilter) {
            f.setEnabledForExpression("cat", true);
        }
        
        return getVariantCount(query);
    }

    public long getVariantCount(DBObject query) {

        DBObject combinedQuery = applyPersistentFilter(query);
        long count = dbTable.count(combinedQuery);
        logger.info("variant count for variome " + getTableName() + ": " + combinedQuery.toString() + ": " + count);
        return count;

    }

    /**
     * Counts the matching variants under the persistent filter and reports whether the count is
     * above zero.
     */
    public boolean containsCNVs() throws Exception {
        boolean found = false;
        SimpleExpression simple = new SimpleExpression();
        simple.key = "t";
        simple.op = SimpleExpression.SimpleOperation.EQ;
        simple.value = VariantType.CNV.toString();

        Filter filter = new Filter();
        filter.setExpression(simple);

        if (getVariantCount(filter) > 0) {
            found = true;
        }
        return found;
    }

    public boolean containsFUSIONs() throws Exception {
        boolean found = false;
        SimpleExpression simple = new SimpleExpression();
        simple.key = "t";
        simple.op = SimpleExpression.SimpleOperation.EQ;
        simple.value = VariantType.FUSION.toString();

        Filter filter = new Filter();
        filter.setExpression(simple);

        if (getVariantCount(filter) > 0) {
            found = true;
        }
        return found;
    }
    
    public boolean containsLONGDELs() throws Exception {
        boolean found = false;
        SimpleExpression simple = new SimpleExpression();
        simple.key = "t";
        simple.op = SimpleExpression.SimpleOperation.EQ;
        simple.value = VariantType.LONGDEL.toString();

        Filter filter = new Filter();
        filter.setExpression(simple);

        if (getVariantCount(filter) > 0) {
            found = true;
        }
        return found;
    }

    /**
     * Recursively walks the expression: a SimpleExpression leaf maps its key to the count for that
     * leaf alone, and a LogicalExpression adds the counts of both sides. If both sides use the
     * same key, the right side's count overwrites the left one. Other expression kinds give no
     * entries.
     */
    public Map<String, Long> getSubFilterCounts(Filter f) throws Exception {
        Map<String, Long> subCount = new HashMap<String, Long>();
        if (f != null && f.getExpression() != null) {

            f.setGeneModels(getGeneModels());
            Expression expr = f.getExpression();
            if (expr instanceof SimpleExpression) {
                subCount.put(((SimpleExpression) expr).getKey(), getVariantCount(f));
            } else if (expr instanceof LogicalExpression) {
                Filter leftFilter = new Filter();
                leftFilter.setExpression(((LogicalExpression) expr).left);
                subCount.putAll(getSubFilterCounts(leftFilter));

                Filter rightFilter = new Filter();
                rightFilter.setExpression(((LogicalExpression) expr).right);
                subCount.putAll(getSubFilterCounts(rightFilter));
            }
        }

        return subCount;
    }

    // need to make sure this does not count meta or filters
    public long getVariantCountNotIn() throws Exception {
        // Without a persistent filter this counts soft-removed variants (opf false). With one it
        // counts documents that have no opf field at all, those outside the filter and not
        // removed. The metadata document is excluded either way.
        logger.info("getVariantCountNotIn()");

        // no meta, no filters 
        List<DBObject> list = new ArrayList<DBObject>();
        DBObject query = new BasicDBObject();
        if (getPersistentFilter() == null) {
            query.put("opf", false); //there is no opf key unless persistent filter exists
        } else {
            DBObject sub = new BasicDBObject("$exists", false);
            query.put("opf", sub);
        }

        list.add(query);

        DBObject notmeta = new BasicDBObject("_id", new BasicDBObject("$ne", META_KEY));
        list.add(notmeta);

        return dbTable.count(new BasicDBObject("$and", list));
    }

    public long getNonRefVariantCount() throws Exception {

        // filter as GT_NOTIN [./., 0/0] and type SNV  should not be opf:false
        List<String> values = new ArrayList<String>();

        // match everything but non-calls
        values.add("./.");
        values.add("0/0");

        // need genotype not in 0/0 and ./.
        SimpleExpression simple = new SimpleExpression();
        // DICTIONARY value type makes the NIN operation compare against the listed genotype
        // strings, so no-call and homozygous reference genotypes are excluded.
        simple.setKey("GT");
        simple.setOp(SimpleExpression.SimpleOperation.NIN);
        simple.type = ValueType.DICTIONARY;
        simple.setValue(values);

        List<String> types = new ArrayList<String>();
        types.add(VariantType.SNV.toString());
        SimpleExpression simple1 = new SimpleExpression();
        simple1.setKey("t");
        simple1.setOp(SimpleExpression.SimpleOperation.IN);
        simple1.setValue(types);

        // The AND joins the genotype condition with the SNV type condition, so only SNVs carrying
        // a non-reference allele are counted, under the persistent filter.
        LogicalExpression logical = new LogicalExpression();
        logical.left = simple;
        logical.right = simple1;
        logical.op = LogicalExpression.LogicalOperation.AND;

        Filter f = new Filter();
        f.setExpression(logical);

        return getVariantCount(f);
    }

    public boolean hasNonRefVariants() throws Exception {

        return getNonRefVariantCount() > 0;

    }

    /**
     * Counts variants with an annotation object under "a", or under "a.<srcName>" when a name is
     * given: "X" gives the key "a.X". A filter expression is ANDed with the existence check before
     * the persistent filter is applied.
     */
    public long getAnnotatedVariantCount(String srcName, Filter f) throws Exception {

        DBObject submit = null;
        String key = "a";
        if (srcName != null && srcName.length() > 0) {
            key += "." + srcName;
        }

        // counting query
        BasicDBObject subquery = new BasicDBObject();
        subquery.put("$exists", true);
        BasicDBObject query = new BasicDBObject(key, subquery);

        if (f != null && f.getExpression() != null) {
            f.setGeneModels(getGeneModels());
            List<DBObject> list = new ArrayList<DBObject>();
            list.add((DBObject) f.getExpression().evaluate());
            list.add(query);
            submit = new BasicDBObject();
            if (list.size() > 0) {
                submit.put("$and", list);
            }
        } else {
            submit = query;
        }

        DBObject combinedQuery = applyPersistentFilter(submit);
        return dbTable.count(combinedQuery);

    }

    public String getSampleID() {
        return sampleID;
    }

    public String getAnalysisID() {
        return analysisID;
    }

    public String getFolderID() {
        return (String) meta.get(FOLDER_ID_KEY);
    }

    public void setFolderID(String id) {
        meta.put(FOLDER_ID_KEY, id);
        dbTable.save(meta);
    }
    
    /**
     * Ignores null genders and does nothing while no metadata is cached.
     */
    public void setGender(GenderType gdr) {
        if (gdr!=null && meta != null) {
            meta.put(GENDER_KEY, gdr.toString());
            dbTable.save(meta);
        }    
    }

    /**
     * Missing or empty values give Unknown; a stored string that is not a GenderType constant
     * makes valueOf throw.
     */
    public GenderType getGender() {
        GenderType gender = GenderType.Unknown;

        String genderStr = (String) meta.get(GENDER_KEY);
        if (genderStr != null && !genderStr.isEmpty()) {
            gender = GenderType.valueOf(genderStr);
        }

        return gender;
    }

    public void setDiseaseType(String disease) {
        if (disease != null) {
            meta.put(DISEASE_TYPE_KEY, disease);
            dbTable.save(meta);
        }
    }

    public String getDiseaseType() {
        return (String) meta.get(DISEASE_TYPE_KEY);
    }
    
    public void setCellularityPercent(String percent){
        if (percent != null) {
            meta.put(CELLULARITY_PERCENT_KEY, percent);
            dbTable.save(meta);
        }
    }
    public String getCellularityPercent() {
        return (String) meta.get(CELLULARITY_PERCENT_KEY);
    }

    /**
     * True only for a stored Boolean TRUE; a stored string "true" or a missing value gives false.
     */
    public boolean getAnnotatorAllAllesFlag() {

        return meta != null && Boolean.TRUE.equals(meta.get(ANNOTATOR_FUNCTIONAL_ALL_ALLELES));
    }

    public void setAnnotatorAllAllesFlag(boolean flag) {
        meta.put(ANNOTATOR_FUNCTIONAL_ALL_ALLELES, flag);
        dbTable.save(meta);

    }
    public String getAnnotationTime() {
        return (String) meta.get(ANNOTATION_TIME_KEY);
    }

    public void setAnnotationTime(String time) {
        meta.put(ANNOTATION_TIME_KEY, time);
        dbTable.save(meta);
    }

    public void setOriginalVcfHeader(String header) {
        meta.put(VCF_HEADER_KEY, header);
        dbTable.save(meta);
    }

    public String getOriginalVcfHeader() {
        return (String) meta.get(VCF_HEADER_KEY);
    }

    /* Truncates the sample name to 255 characters, replaces blanks with underscores
     and writes it into the #CHROM line of the stored vcf header.
     */
    public void fixSampleNameInVcfHeader() {

        // Names longer than 255 characters are cut to 255 before spaces become underscores, so "my
        // sample" is written as "my_sample".
        String sampleName = getName();
        if (sampleName != null && sampleName.length() > 255) {
            sampleName = sampleName.substring(0, 255);
        }
        if (sampleName != null) {
            sampleName = sampleName.replaceAll(" ", "_");
        }

        if (sampleName != null && !sampleName.isEmpty()) {
            String header = getOriginalVcfHeader();
            if (header != null) {
                String newHeader = "";
                String[] sliner = header.split("\n");
                for (String line : sliner) {
                    if (line.startsWith("#CHROM")) {
                        String[] fields = line.split("\t");
                        // With sample columns present, the tenth column (the first sample) is
                        // replaced; a #CHROM line with exactly nine columns is left unchanged.
                        if (fields.length > 9) {
                            fields[9] = sampleName;
                            line = StringUtils.join(fields, "\t");
                        }
                        // vcf without samples, add samplename, format
                        else if (fields.length == 8) {
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < 8; i++) {
                                list.add(fields[i]);
                            }
                            list.add("FORMAT");
                            list.add(sampleName);
                            line = StringUtils.join(list, "\t");
                        }

                    }
                    // Each line, the last one included, is written back with a trailing newline.
                    newHeader += line + "\n";
                }

                setOriginalVcfHeader(newHeader);
            }
        }

    }

    public String getAnnotatorUser() {
        return (String) meta.get(ANNOTATOR_USER_KEY);
    }

    public void setAnnotatorUser(String user) {
        meta.put(ANNOTATOR_USER_KEY, user);
        dbTable.save(meta);
    }

    public String getAnnotationVersion() {
        return (String) meta.get(ANNOTATION_VERSION_KEY);
    }

    public void setAnnotationVersion(String version) {
        meta.put(ANNOTATION_VERSION_KEY, version);
        dbTable.save(meta);
    }

    /**
     * A missing type reads as Germline; a stored string that is not a VariomeType constant makes
     * valueOf throw.
     */
    public VariomeType getVariomeType() {
        VariomeType vt = null;
        if (meta.containsField(VARIOME_TYPE_KEY)) {
            String vtstr = (String) meta.get(VARIOME_TYPE_KEY);
            vt = VariomeType.valueOf(vtstr);
        } else {
            vt = VariomeType.Germline;
        }
        return vt;
    }

    public void setVariomeType(VariomeType vt) {
        meta.put(VARIOME_TYPE_KEY, vt.toString());
        dbTable.save(meta);
    }

    /**
     * Iterates over a copy of the stored name list. Names not found by
     * AnnotationSource.getAnnotationSource are logged and skipped, so the result can be shorter
     * than the stored list.
     */
    public List<AnnotationSource> getAnnotationSources() throws Exception {
        List<AnnotationSource> asl = new ArrayList<AnnotationSource>();
        List<String> l = (List<String>) meta.get(ANNOTATION_SOURCES_KEY);
        if (l != null) {
            List<String> list = new ArrayList<String>();
            list.addAll(l);
            for (String name : list) {
                AnnotationSource as = AnnotationSource.getAnnotationSource(name);
                if (as == null) {
                    logger.warn( "Annotation source " + name + " not found in db");
                } else {
                    asl.add(as);
                }

            }
        }
        return asl;
    }

    /**
     * Unresolvable names are returned as they are, together with resolved sources that report
     * isPluginSrc. An absent or empty list gives an empty result.
     */
    public List<String> getAnnotationPluginNames() throws Exception {

        List<String> kmlist = new ArrayList<String>();

        List<String> list = (List<String>) meta.get(ANNOTATION_SOURCES_KEY);
        if (list != null && !list.isEmpty()) {
            for (String name : list) {
                AnnotationSource as = AnnotationSource.getAnnotationSource(name);
                if (as == null) {
                    kmlist.add(name);
                } else if (as.isPluginSrc()) {
                    kmlist.add(as.getName());
                }
            }
            return kmlist;
        } else {
            return kmlist;
        }

    }

    /**
     * Stores only the file name, not its path, and only when the file exists.
     */
    public void setPreferredTranscripts(File trans) {
        if (trans != null && trans.exists()) {

            meta.put(PREFERRED_TRANSCRIPTS, trans.getName());
            dbTable.save(meta);
        }
    }

    public String getPreferredTranscripts() {
        return (String) meta.get(PREFERRED_TRANSCRIPTS);
    }

    /**
     * Returns a case-insensitively sorted copy and leaves the stored list in its original order. A
     * null or empty stored list is returned as it is.
     */
    public List<String> getAllAnnotationSources() throws Exception {
        List<String> list = (List<String>) meta.get(ANNOTATION_SOURCES_KEY);

        if (list != null && !list.isEmpty()) {
            List<String> copy = new ArrayList<String>(list);
            Collections.sort(copy, String.CASE_INSENSITIVE_ORDER);

            list = copy;
        }

        return list;
    }

    /**
     * Replaces the stored list with each source's table name, the same form addAnnotationSource
     * receives from setVKB.
     */
    public void setAnnotationSources(List<AnnotationSource> asl) {
        List<String> ls = new ArrayList<String>();
        for (AnnotationSource as : asl) {
            ls.add(as.getTableName());
        }
        meta.put(ANNOTATION_SOURCES_KEY, ls);
        dbTable.save(meta);
    }

    public String getSource() {
        return (String) meta.get(SOURCE_KEY);
    }

    public void setSource(String src) {
        meta.put(SOURCE_KEY, src);
        dbTable.save(meta);
    }

    /**
     * Drops the name from the metadata list, then unsets "a.<name>" on every document that has it
     * (no upsert, multi-document). The unset runs even when the name was not listed.
     */
    public void removeExistingAnnotations(String asName) throws Exception {
        if (asName != null && !asName.isEmpty()) {
            List<String> annSources = (List<String>) meta.get(ANNOTATION_SOURCES_KEY);
            if (annSources != null && annSources.contains(asName)) {
                annSources.remove(asName);
                meta.put(ANNOTATION_SOURCES_KEY, annSources);
                dbTable.save(meta);
            }

            String key = "a." + asName;
            DBObject query1 = new BasicDBObject("$exists", true);
            DBObject query2 = new BasicDBObject(key, query1);
            DBObject unset1 = new BasicDBObject(key, 1);
            DBObject unset2 = new BasicDBObject(("$unset"), unset1);
            dbTable.update(query2, unset2, false, true);
        }
    }

    /**
     * Appends only names not yet present, so repeated registration keeps a single entry.
     */
    public void addAnnotationSource(String asName) {
        if (asName != null && !asName.isEmpty()) {
            List<String> annSources = (List<String>) meta.get(ANNOTATION_SOURCES_KEY);
            if (annSources == null) {
                annSources = new ArrayList<String>();
            }
            if (!annSources.contains(asName)) {
                annSources.add(asName);
                meta.put(ANNOTATION_SOURCES_KEY, annSources);
                dbTable.save(meta);
            }
        }
    }

    /**
     * Returns null when no filter names are stored, otherwise each name resolved through
     * Filter.getFilter in stored order.
     */
    public List<Filter> getAppliedFilters() throws Exception {

        List<Filter> filters = null;

        List<String> filterNames = (List<String>) meta.get(APPLIED_FILTERS_KEY);
        if (filterNames != null) {
            filters = new ArrayList<Filter>();
            for (String name : filterNames) {
                Filter f = Filter.getFilter(name);
                filters.add(f);
            }
        }
        return filters;

    }

    /**
     * Stores only the filter names; getAppliedFilters looks the filters up again by name.
     */
    public void setAppliedFilters(List<Filter> filters) throws Exception {
        if (filters == null) {
            meta.put(APPLIED_FILTERS_KEY, null);
        } else {
            List<String> names = new ArrayList<String>();
            for (Filter f : filters) {
                names.add(f.getName());
            }

            meta.put(APPLIED_FILTERS_KEY, names);
        }
        dbTable.save(meta);
    }

    /**
     * Persistent filters are stored as serialized strings, either one string or a list of them,
     * and each is deserialized into a fresh Filter. No stored filters, or an empty list, gives
     * null, which applyPersistentFilter reads as unfiltered.
     */
    public List<Filter> getPersistentFilter() throws Exception {
        List<Filter> f = new ArrayList<Filter>();
        Object filterObj = meta.get(PERSISTENT_FILTER_KEY);

        if (filterObj != null) {

            List<String> flist = null;

            if (filterObj instanceof String) {
                String filterStr = (String) filterObj;
                flist = Arrays.asList(filterStr);
            } else if (filterObj instanceof List) {
                flist = (List<String>) filterObj;
            }

            for (String s : flist) {
                Filter filter = new Filter();
                filter.deserialize(s);
                f.add(filter);
            }

        }
        //The presence of an empty list implies that the variome is not filtered.
        if (f.isEmpty()) {
            f = null;
        }

        return f;
    }

    /**
     * A single filter is returned as it is. For longer lists the loop starts at index 0, so [A, B]
     * yields A.getCombinedFilter(A).getCombinedFilter(B). A result without an expression becomes
     * null.
     */
    public static Filter getCombinedFilter(List<Filter> flist) {
        Filter combined = null;

        if (flist != null && !flist.isEmpty()) {
            combined = flist.get(0);

            if (flist.size() > 1) {
                for (int i = 0; i < flist.size(); i++) {
                    combined = combined.getCombinedFilter(flist.get(i));
                }
            }

            if (combined != null && combined.getExpression() == null) {
                combined = null;
            }
        }
        return combined;
    }

    public void setPersistentFilter(List<Filter> filters) throws Exception {

        // need to remove old filters here
        List<Filter> persistentFilters = getPersistentFilter();
        if (persistentFilters != null && !persistentFilters.isEmpty()) {

            Filter combined = getCombinedFilter(persistentFilters);
            if (combined != null && combined.getExpression() != null) {
                DBObject query = (DBObject) combined.getExpression().evaluate();
                DBCursor cursor = dbTable.find(query).maxTime(30, TimeUnit.MINUTES);
                while (cursor.hasNext()) {
                    DBObject dbo = cursor.next();
                    // Removing opf outright also clears an opf false set by remove, so
                    // soft-removed variants matching the old filter become visible again.
                    dbo.removeField("opf");
                    dbTable.save(dbo);
                }
            }
        }

        if (filters != null && !filters.isEmpty()) {
            Filter combined = getCombinedFilter(filters);

            DBObject newQueryObj = (BasicDBObject) combined.getExpression().evaluate();
            // Marks each document matched by the new combined filter with opf true, overwriting an
            // opf false too. The find has a 30-minute server time limit and does not go through
            // applyPersistentFilter.
            DBCursor cursor = dbTable.find(newQueryObj).maxTime(30, TimeUnit.MINUTES);
            while (cursor.hasNext()) {
                DBObject dbo = cursor.next();
                dbo.put("opf", true);
                dbTable.save(dbo);
            }
        }

        // A null argument stores null; an empty list stores an empty list, which
        // getPersistentFilter also reads as no filter.
        if (filters == null) {
            meta.put(PERSISTENT_FILTER_KEY, null);
        } else {

            List<String> flist = new ArrayList<String>();

            for (Filter filter : filters) {
                flist.add(filter.serialize());
            }

            meta.put(PERSISTENT_FILTER_KEY, flist);
        }
        dbTable.save(meta);

        if (auditOn) {
            long timestamp = new Date().getTime();
            AuditUtil.log(this, null, AuditUtil.Ops.SET_PERSISTENT_FILTER, timestamp);
        }
    }

    /**
     * Returns 0 when setLastEditedTime has never run for this variome.
     */
    public long getLastEditedTime() {
        long time = 0;
        Long editedTime = (Long) meta.get(LAST_EDITED_TIME);
        if (editedTime != null) {
            time = editedTime.longValue();
        }

        return time;
    }

    public void setLastEditedTime() {
        long time = (new Date()).getTime();
        meta.put(LAST_EDITED_TIME, time);
        dbTable.save(meta);
    }

    public DBCollection getDBTable() {
        return dbTable;
    }

    public String getTableName() {
        return dbTable.getName();
    }

    /**
     * If the variant carries "links", that single entry keyed by its "VI" value is returned and no
     * source links are built. Otherwise each source link template has its {key} part replaced by
     * each comma-separated annotation value: template "pre{k}post" with values "1,2" gives
     * "pre1post" and "pre2post" under "src.1" and "src.2". An empty result gives null.
     */
    public Map<String, String> getLinkOuts(Variant v) throws Exception {
        Map<String, String> list = new HashMap<String, String>();
        
        if (v.containsField("links")) {
            list.put((String)v.get("VI"), (String)v.get("links"));
        }
        
        if (list.isEmpty()) {

            List<AnnotationSource> aslist = getAnnotationSources();
            for (AnnotationSource as : aslist) {
                List<String> links = as.getLinks();
                if (links != null) {
                    for (String link : links) {

                        int index1 = link.indexOf("{");
                        int index2 = link.indexOf("}");
                        String key = link.substring(index1 + 1, index2);
                        String values = v.getValueOfAnnotationKey(FilterKey.makeAnnotationKey(as.getName(), key));
                        if (values != null && !values.isEmpty()) {
                            String[] parts = values.split(",");
                            for (String part : parts) {
                                String url = link.substring(0, index1) + part + link.substring(index2 + 1, link.length());
                                list.put(as.getName() + "." + part, url);

                            }
                        }
                    }
                }

            }
        }

        return list.isEmpty() ? null : list;
    }

    /**
     * With no list, one lookup is made with a null link; with a list, results are merged and later
     * links overwrite earlier ones under the same key.
     */
    public Map<String, String> getLinkOutsForKey(Variant v, String srcKey, List<String> linkouts) throws Exception {

        Map<String, String> finalLinks = new HashMap<String, String>();

        if (linkouts != null) {
            for (String link : linkouts) {
                Map<String, String> t = v.getValueOfAnnotationKeyWithLinkOut(srcKey, link);
                if (t != null) {
                    finalLinks.putAll(t);
                }
            }
        }
        else {
            Map<String, String> t = v.getValueOfAnnotationKeyWithLinkOut(srcKey, null);
            if (t != null) {
                finalLinks.putAll(t);
            }
        }

        return finalLinks;
    }

    /**
     * Cuts the first header entry back to its first 11 tab-separated columns by removing the
     * length of each extra column plus its tab from the end. For 13 columns whose last two are
     * "AB" and "C", 3 + 2 = 5 characters are removed. Only the first entry is examined.
     */
    private void adjustVcfHeaders(ArrayList<MetaInfoEntry> vcfharray) {
        if (vcfharray != null && !vcfharray.isEmpty()) {
            String headers = vcfharray.get(0).getAllEntry();
            String[] harray = headers.split("\t");
            // keep only the first 11 columns of the first header line
            if (harray.length > 11) {
                int count = 0;
                for (int i = harray.length - 1; i >= 11; i--) {
                    count += harray[i].length() + 1;
                }

                vcfharray.get(0).setAllEntry(headers.substring(0, headers.length() - count));
            }
        }
    }

    /**
     * Writes 'key':'value' pairs separated by commas, without enclosing braces. A value whose
     * toString starts with "[" loses its brackets: one item becomes a quoted scalar and several
     * become a quoted list with double quotes removed. So {g: [A, B], x: 5} gives
     * 'g':['A','B'],'x':'5' in map iteration order.
     */
    private String JSONtoString(Map<String, Object> hash) {
        StringBuilder buffer = new StringBuilder();
        if (hash != null && !hash.isEmpty()) {
            for (Iterator<String> it = hash.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                String value = hash.get(key).toString();
                if (buffer.length() > 0) {
                    buffer.append(",");
                }
                buffer.append("'");
                buffer.append(key);
                buffer.append("'");
                buffer.append(":");
                StringBuilder buf = new StringBuilder();
                if (value.startsWith("[")) {
                    value = value.replaceAll("\\[", "").replaceAll("\\]", "");
                    if (!value.contains(",")) {
                        buf.append("'").append(value.trim()).append("'");
                    } else {
                        String[] split = value.split(",");
                        buf.append("[");
                        for (String s : split) {
                            // The buffer already starts with "[", so a comma is added only once at
                            // least one item follows it, placing commas between items only.
                            if (buf.length() > 1 || buf.length() == 1 && buf.charAt(0) != '[') {
                                buf.append(",");
                            }
                            buf.append("'").append(s.trim().replaceAll("\"", "")).append("'");

                        }
                        buf.append("]");
                    }
                } else {
                    buf.append("'").append(value.trim()).append("'");
                }
                buffer.append(buf.toString());
            }
        }
        return buffer.toString();
    }

    /**
     * Returns a copy of the first annotation entry that matches the allele map. An entry with
     * condition keys matches when DBUtil.containMaps accepts the allele map against them; an entry
     * with none matches only an allele map that has none either. With no match the result is an
     * empty object, never null.
     */
    private DBObject getOncomineObject(List<DBObject> oncomines, HashMap<String, Object> dbo) {
        DBObject match = new BasicDBObject();
        if (oncomines != null && !oncomines.isEmpty() && dbo != null && !dbo.isEmpty()) {
            for (DBObject cur : oncomines) {
                Map<String, Object> conds = new HashMap<String, Object>();
                for (String key : cur.keySet()) {
                    if (ONCOMINE_CONDITION_KEYS.contains(key)) {
                        conds.put(key, cur.get(key));
                    }
                }
                if (conds.keySet().size() <= 0) {
                    boolean flag = false;
                    for (String s : ONCOMINE_CONDITION_KEYS) {
                        if (dbo.containsKey(s)) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        match.putAll(cur);
                        break;
                    }
                } else if (DBUtil.containMaps(dbo, conds)) {
                    match.putAll(cur);
                    break;
                }
            }
        }
        return match;
    }

    /**
     * Formats everything but the condition keys through JSONtoString; returns null when the entry
     * is empty or holds only condition keys.
     */
    private String getOncomineData(DBObject oncomine) {
        String data = null;
        if (oncomine != null && oncomine.keySet().size() > 0) {
            DBObject temp = new BasicDBObject();
            for (String key : oncomine.keySet()) {
                if (!ONCOMINE_CONDITION_KEYS.contains(key)) {
                    temp.put(key, oncomine.get(key));
                }
            }
            if (temp.keySet().size() > 0) {
                data = JSONtoString((Map<String, Object>) temp);
            }
        }
        return data;
    }

    // Combines the matching Oncomine data with the allele data under FUNC.
    private void addFunctionalAnnotations(Record r, Map<String, Object> vdata, List<DBObject> oncomineAnnotations)
            throws Exception {

        // Only the INFO of r is changed. Each functional map becomes one {...} element with its
        // matched plugin fields appended, and the elements are joined into a [ ... ] list under
        // FUNC.
        if ( r == null || vdata == null || vdata.isEmpty())
            return;   
        
        RecordInfo recordinfo = r.getINFO();
        
        // get functional data
        List<HashMap> funcs = (List<HashMap>) vdata.get("functional");

        if ( funcs != null && !funcs.isEmpty()) {
            
            StringBuilder buffer = new StringBuilder();       
            for (HashMap<String, Object> dbo :  funcs) {
                    
                StringBuilder element = new StringBuilder(JSONtoString(dbo));

                DBObject oncomineObject = getOncomineObject(oncomineAnnotations, dbo);
                if (oncomineObject != null && oncomineObject.keySet().size() > 0) {
                        String oncomine = getOncomineData(oncomineObject);
                        if (oncomine != null && !oncomine.isEmpty()) {
                            if (element.length() > 0){
                                element.append(",");
                            }
                            element.append(oncomine);           
                        }
                }

                if (element.length() > 0) {
                    if (buffer.length() > 0) {
                        buffer.append(",");
                    }
                    buffer.append("{").append(element).append("}");
                }
            }
            
            if (buffer.length() > 0) {
                recordinfo.updateInfo(VCF_FUNC_KEY, "[" + buffer.toString() + "]");
                // Clearing the missing flag makes the INFO column print its values instead of a
                // missing marker.
                if (recordinfo.isMissing()) {
                    recordinfo.setMissing(false);
                }
            }
            
        } else if (oncomineAnnotations != null && !oncomineAnnotations.isEmpty()) { 
                
            // no allele data, so just show oncomine
            String oncomine = getOncomineData(oncomineAnnotations.get(0));
            recordinfo.updateInfo(VCF_FUNC_KEY, "[{" + oncomine + "}]");
            if (recordinfo.isMissing()) {
                recordinfo.setMissing(false);
            }
        }
         
    }
    
    /**
     * Renames the keys class, type and cancerType on each returned annotation document to the
     * prefixed names, so they are not confused with allele fields when merged into FUNC. The
     * header arguments are not read.
     */
    protected List<DBObject> getOncomineAnnotations(Variant v, List<String> asHeaders, List<String> cusHeaders)
            throws Exception {

        List<DBObject> cusdata = (List<DBObject>) v.getAnnotation("Oncomine");
        
        // rename the Oncomine class, type and cancerType keys
        if (cusdata != null && !cusdata.isEmpty()) {

            for(DBObject dbo: cusdata){
                
                if (dbo.containsField("class")) {   
                    Object val = dbo.get("class");
                    dbo.put("oncomineGeneClass", val);
                    dbo.removeField("class");
                }
                
                if (dbo.containsField("type")) {       
                    Object val = dbo.get("type");
                    dbo.put("oncomineVariantClass", val);
                    dbo.removeField("type");
                }
                
                // rename cancerType
                if (dbo.containsField("cancerType")) {
                     Object val = dbo.get("cancerType");
                     dbo.put("oncomineCancerType", val);
                     dbo.removeField("cancerType");
                }
                   
            } 
        }
        return cusdata;
    }

    /**
     * Acts only on existing paths ending in "vcf", and only for the first plugin whose name starts
     * with the checked prefix. The output path replaces the last four characters (".vcf") with a
     * suffix ending in ".tsv" in the same directory.
     */
    public void exportAdditionalFiles(File source, String versionInstallPath)
            throws Exception {

        if (source != null && source.exists()) {
            String path = source.getAbsolutePath();
            // handle oncomine case
            if (path.endsWith("vcf")) {
                List<String> plugins = getAnnotationPluginNames();
                if (plugins != null && !plugins.isEmpty()) {
                    for (String plname : plugins) {
                        if (plname.startsWith("Oncomine")) {
                            // construct the destination
                            String npath = path.substring(0, path.length() - 4) + "-oncomine.tsv";
                            File tsv = new File(npath);
                            // call the reformat tool
                            OncomineVCF2TSVConverter.convert(plname, versionInstallPath, source, tsv);
                            break;
                        }
                    }
                }
            }
        }
    }

    // exports the variants matching a JSON query string to a VCF file
    public void exportWithQuery(File destVCF, String queryString) throws Exception {

        // Exports only the variants matching queryString, parsed as MongoDB JSON, under the
        // persistent filter. The header is generated by the factory and trimmed to 11 columns, and
        // functional data comes from VariomeExport.getJsonVariantData.
        BufferedWriter bufferedWriter = null;
        try {

            bufferedWriter = new BufferedWriter(new FileWriter(destVCF));
            if (bufferedWriter != null) {

                RecordFactory factory = new GenericVariomeParsingFactory();

                MetaInfo mi = factory.generateMetaInfo(this);
                mi.setIonReporterExportVersion( ION_REPORTER_EXPORT_VERSION); 
                adjustVcfHeaders(mi.getHeaderlines());
                bufferedWriter.write(mi.toString());

                VariomeType vtype = getVariomeType();
                boolean somatic = vtype == VariomeType.Somatic;

                String formatString = (String) meta.get("gfr");
                VariomeExport vexport = new VariomeExport(VariomeExportType.VARIOME_EXPORT_JSON, this);
                List<String> asHeaders = getTSVAnnotationSourceHeaders();
                List<String> cusHeaders = getCustomHeaders(asHeaders);

                DBObject dbObj = (DBObject) JSON.parse(queryString);
                DBObject sort = new BasicDBObject("a", 0);
                VariantIterator it = findAndSort(applyPersistentFilter(dbObj));

                Variant v = new Variant();
                while (it.hasNext()) {
                    v = it.next();
                    // Variants without their own genotype format fall back to the variome-wide
                    // "gfr" value from metadata.
                    if (v.getGenoTypeFormat() == null) {
                        if (formatString != null) {
                            v.setGenoTypeFormat(formatString);
                        }
                    }
                    // Variants may hold an index into the stored info-format list; it is turned
                    // back into the key list before the record is generated.
                    String variantInfoFormat = getVariantInfoFormat(v.getInfoFormat());
                    v.setInfoFormat(variantInfoFormat);
                    Record r = factory.generateRecord(v);
                    Map<String, Object> vdata = vexport.getJsonVariantData(v, asHeaders, cusHeaders);

                    List<DBObject> oncomineAnnotations = getOncomineAnnotations(v, asHeaders, cusHeaders);
                    
                    addFunctionalAnnotations(r, vdata, oncomineAnnotations);
                    
                    String line = r.toString();
                    // somatic variant calls are assumed to be wild type for all CNVs
                    if (somatic && v.isCNV()) {
                        line += "\t./.:.:.";
                    }
 
                    // Fusion Variants 
                    // Split the fusion line into two lines, one per fusion partner

                    if (v.isFusion()){
                        // Fusion splitting uses the FUNC text already set on the record by
                        // addFunctionalAnnotations, so the two calls must stay in this order.
                        line=buildFusionVCFlines(v, line, r.getINFO().getValueOf("FUNC"), oncomineAnnotations);
                    }
                    
                    if (v.isExpression() || v.isMarker() || v.isRNAHotspotType() || v.isRNAGeneExpressionType()) {
                        line = buildFusionExpressionMarkerlines(v, line, r.getINFO().getValueOf("FUNC"));
                    }
                    // write the HS flag without a value
                    if (line.contains("HS=1")) {
                        line = line.replace("HS=1", "HS");
                    }
                    bufferedWriter.write(line + "\n");
                }// while
                // On the error path only the writer is closed, not this iterator.
                it.close();
            } else {
                logger.error("Unable to create file " + destVCF);
                return;
            }
            bufferedWriter.close();

        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception ce) {
                    logger.error(ce);
                }
            }
            throw e;
        }
    }// export

    /**
     * An empty Filter has no expression, so every variant passing the persistent filter is
     * exported.
     */
    public void export(File destVCF) throws Exception {
        exportWithFilter(destVCF, new Filter());
    }

    // Splits a fusion variant line into two VCF lines, one per fusion partner,
    // each with its own part of the FUNC block.
    String buildFusionVCFlines(Variant v, String line, String funcblock, List<DBObject> oncomineAnnotations) {
        // Produces two tab-separated lines joined by a newline, without a trailing one; the
        // callers append it. The first line keeps the record's CHROM, POS, REF, QUAL and ID with
        // "_1"; the second uses the 3' breakpoint and the second partner's REF and ALT, with ID
        // ending "_2".
        String FusionLine="";
        String filter = ".";
        String field[] = line.split("\t");
        String infoFormat = getVariantInfoFormat(v.getInfoFormat());
        String keys[] = infoFormat.split(";");
        StringBuilder sb1 = new StringBuilder("");
        StringBuilder sb2 = new StringBuilder("");
        String pos2ndVariant = ".";

        // get3BasePair is expected as "chr:pos"; without a colon the second line's position is
        // ".".
        if (v.get3BasePair()!=null && v.get3BasePair().contains(":")) {
            pos2ndVariant=v.get3BasePair().split(":")[1];
        }
        
        // Splits the FUNC list at its first "}". "[{'a':'1'},{'b':'2'}]" gives "[{'a':'1'}]" and,
        // skipping "}," with index + 2, "[{'b':'2'}]".
        int index = funcblock.indexOf("}");
        String firstGene = funcblock.substring(0, index + 1).trim() + "]";
        String secondGene = "[" + funcblock.substring(index + 2).trim();

        // When the first partner carries renamed plugin keys and the second does not, the first
        // plugin entry's non-condition fields are appended to the second partner's block.
        if (firstGene.contains("oncomine") && (oncomineAnnotations != null) && !oncomineAnnotations.isEmpty()) {
            HashMap<String, Object> temp = new HashMap<String, Object>();
            for (String s : oncomineAnnotations.get(0).keySet()) {
                if (!ONCOMINE_CONDITION_KEYS.contains(s)) {
                    temp.put(s, oncomineAnnotations.get(0).get(s));
                }
            }
            String oncomine = JSONtoString((Map<String, Object>) temp);
            if (!secondGene.contains("oncomine")) {
                secondGene = secondGene.replace("]", "") + "," + oncomine + "]";
            }
        }
        
        // INFO is rebuilt from the variome's info-format keys. Null values give a bare key (flag
        // style), and FUNC gets this partner's block.
        for (int i=0; i<keys.length; i++){
            String value =v.getValueOf(keys[i]);
            if(value == null) {
                value ="";
            }
            else if(keys[i].equalsIgnoreCase("FUNC") ) {
                value = firstGene;
            }
            if(!value.isEmpty()) {
                sb1.append(keys[i]+"="+value);  
            }
            else if(value.isEmpty()){
                sb1.append(keys[i]);
            }
            if(i<keys.length -1) {
                sb1.append(";");
            }
        }
        
        for (int i=0; i<keys.length; i++){  
            String value = v.getValueOf(keys[i]);
            if(value == null) {
                value ="";
            }
            else if(keys[i].equalsIgnoreCase("FUNC") ) {
                value = secondGene;
            }
            
            // The second partner takes its exon number and gene name from the 3' fields of the
            // variant.
            if( keys[i].equals("EXON_NUM") ) {
                value = v.getExon2();
            }
            if( keys[i].equals("GENE_NAME") ) {
                value = v.get3Gene();
            }
            
            if(!value.isEmpty()) {
                sb2.append(keys[i]+"="+value);  
            }
            else if(value.isEmpty()){
                sb2.append(keys[i]);    
            }
            if(i<keys.length -1) {
                sb2.append(";");
            }     
        }
        
        // FUNC is also appended after the format keys, so the block is present even when FUNC is
        // not among them.
        if ( (firstGene != null) && !firstGene.isEmpty() ) {
            sb1.append(";").append(VCF_FUNC_KEY).append("=").append(firstGene);
        }

        if ( (secondGene != null) && !secondGene.isEmpty() ) {
            sb2.append(";").append(VCF_FUNC_KEY).append("=").append(secondGene);
        }
        
        if(v.getVcfFilter() != null) {
            filter=v.getVcfFilter();
        }
        
        String id1 = field[2] + "_1";
        String id2 = field[2] + "_2";

        String chr2ndVariant = ".";
        if (v.get3BasePair()!=null && v.get3BasePair().contains(":")) {
            chr2ndVariant=v.get3BasePair().split(":")[0];
        }

        // Both lines use FORMAT "GT:GQ" with an unknown genotype "./.:.", and both use the
        // variant's VCF filter or ".".
        FusionLine= field[0]+ "\t" + field[1] + "\t" + id1 + "\t" + 
            field[3] + "\t" +  (v.getFusion1ALTfield()) + "\t" +
             field[5] + "\t" +  filter + "\t" + sb1 + "\t" + "GT:GQ" + "\t" + "./.:." + "\n" +
            chr2ndVariant + "\t" + pos2ndVariant + "\t" + id2 + "\t" + 
            v.getFusion2REFfield() + "\t" + v.getFusion2ALTfield() + "\t" + 
            field[5] + "\t" + filter + "\t" + sb2 + "\t" + "GT:GQ" + "\t" + "./.:.";
                
        return FusionLine;   
    }
    
      //CHROM	POS	ID	REF	ALT	QUAL	FILTER	INFO	FORMAT	SAMPLE
    String buildFusionExpressionMarkerlines(Variant v, String line, String funcblock) {
        
        // Rewrites the record as one line whose INFO lists every format key as KEY=value. Unlike
        // the fusion split, a null value gives "KEY=" rather than a bare key, and the FUNC block
        // follows when non-empty.
        String ExprMarkerLine="";
        String filter = ".";
        String field[] = line.split("\t");
        String infoFormat = getVariantInfoFormat(v.getInfoFormat());
        String keys[] = infoFormat.split(";");
        StringBuilder sb = new StringBuilder("");
      
        
        for (int i=0; i<keys.length; i++){
            String value =v.getValueOf(keys[i]);
            if(value == null) {
                value ="";
            }

            sb.append(keys[i]+"="+value);  

            if(i<keys.length -1) {
                sb.append(";");
            }
        }
        
        if ( (funcblock != null) && !funcblock.isEmpty() ) {
            if ( sb.length() > 0) {
                sb.append(";");
            }
            sb.append(VCF_FUNC_KEY).append("=").append(funcblock);
        }

        if(v.getVcfFilter() != null) {
            filter=v.getVcfFilter();
        }
        
        String base5Pair = "." ;
        if (v.get5BasePair() != null ) {         
            base5Pair = v.get5BasePair();
        }
        // ALT comes from getFusion1ALTfield rather than from the record; the other leading columns
        // are reused from the record line.
        ExprMarkerLine = field[0]+ "\t" + field[1] + "\t" + field[2] + "\t" + 
            field[3] + "\t" +  (v.getFusion1ALTfield()) + "\t" +
            field[5] + "\t" + filter + "\t" + sb + "\t" + "GT:GQ" + "\t" + "./.:.";

        return (ExprMarkerLine);   
    }
    
    public void exportWithFilter(File destVCF, Filter f) throws Exception {

        // Unlike exportWithQuery, this selects variants through filter(f), so cat suppression
        // applies. It resolves non-filterable field names by index and builds functional data from
        // the grouped transcript data.
        BufferedWriter bufferedWriter = null;
        VariantIterator it = null;
        try {

            bufferedWriter = new BufferedWriter(new FileWriter(destVCF));
            if (bufferedWriter != null) {

                RecordFactory factory = new GenericVariomeParsingFactory();

                MetaInfo mi = factory.generateMetaInfo(this);
                mi.setIonReporterExportVersion( ION_REPORTER_EXPORT_VERSION);

                adjustVcfHeaders(mi.getHeaderlines());
                bufferedWriter.write(mi.toString());

                VariomeType vtype = getVariomeType();
                boolean somatic = vtype == VariomeType.Somatic;

                String formatString = (String) meta.get("gfr");
                VariomeExport vexport = new VariomeExport(VariomeExportType.VARIOME_EXPORT_JSON, this);
                List<String> asHeaders = getTSVAnnotationSourceHeaders();
                List<String> cusHeaders = getCustomHeaders(asHeaders);

                it = filter(f);
                Variant v = new Variant();
                while (it.hasNext()) {
                    v = it.next();
                    if (v.getGenoTypeFormat() == null) {
                        if (formatString != null) {
                            v.setGenoTypeFormat(formatString);
                        }
                    }
                    String variantInfoFormat = getVariantInfoFormat(v.getInfoFormat());
                    v.setInfoFormat(variantInfoFormat);
                    Integer nfilterIndex = v.getNonFilterableInfoFieldsIndex();
                    if (nfilterIndex != null) {
                        String nonFilterableInfoFields = getNonFilterableInfoFieldsNames(nfilterIndex);
                        v.setNonFilterableInfoFieldsNames(nonFilterableInfoFields);
                    }
                    Record r = factory.generateRecord(v);

                    // The type flags tell getVariantTranscriptsData which kind of transcript data
                    // to group for the variant.
                    boolean hasCnv = v.getTypes().contains(VariantType.CNV);
                    boolean hasLongDel = v.getTypes().contains(VariantType.LONGDEL);
                    boolean hasFusion = v.getTypes().contains(VariantType.FUSION);
                    
                    Map<String, Object> vdata = new LinkedHashMap<String, Object>();
                    
                    // group transcript data
                    Map<VariantFields, Object> variantTranscriptsData = vexport.getVariantTranscriptsData(v, hasCnv, hasLongDel, hasFusion);
                    vexport.setJsonFunctionalData(variantTranscriptsData, vdata);

                    List<DBObject> oncomineAnnotations = getOncomineAnnotations(v, asHeaders, cusHeaders);

                    addFunctionalAnnotations(r, vdata, oncomineAnnotations);
                    String line = r.toString();
                    
                    if (somatic && v.isCNV()) {
                        line += "\t./.:.:.";
                    }
                   
                    // Fusion Variants 
                    // Split the fusion line into two lines, one per fusion partner

                    if (v.isFusion()){
                        line=buildFusionVCFlines(v, line, r.getINFO().getValueOf("FUNC"), oncomineAnnotations);
                    }
                    
                    if (v.isExpression() || v.isMarker() || v.isRNAHotspotType() || v.isRNAGeneExpressionType()) {
                        line = buildFusionExpressionMarkerlines(v, line, r.getINFO().getValueOf("FUNC"));
                    }
                    
                    // write the HS flag without a value
                    if (line.contains("HS=1")) {
                        line = line.replace("HS=1", "HS");
                    }
                    bufferedWriter.write(line + "\n");
                }// while
                it.close();
            }
            bufferedWriter.close();

        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            // Both the iterator and the writer are closed on failure before the exception is
            // rethrown.
            if (it != null) {
                try {
                    it.close();
                } catch (Exception ce) {
                    logger.error(ce);
                }
            }
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception ce) {
                    logger.error(ce);
                }
            }
            throw e;
        }
    }// export

    public void exportWithFilter(List<File> files, Filter filter) throws Exception {

        if (files != null) {
            // Starts one thread per file, all using this same instance, and waits for all of them.
            // Names ending ".vcf"/".VCF" go to exportWithFilter and names ending "tsv"/"TSV" to
            // exportFullTSV, so "a.tsv" runs the full TSV export; any other name passes a null
            // method name.
            dseThread[] threads = new dseThread[files.size()];
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);

                String suffix = f.getName();
                String methodName = null;
                if (suffix.endsWith(".vcf") || suffix.endsWith(".VCF")) {
                    methodName = "exportWithFilter";
                } else if (suffix.endsWith("tsv") || suffix.endsWith("TSV")) {
                    methodName = "exportFullTSV";
                }

                Class[] params = {File.class, Filter.class};
                Object[] paramVals = {f, filter};
                threads[i] = new dseThread(this, methodName, params, paramVals);
                threads[i].start();

            }

            for (Thread t : threads) {
                t.join();
            }

        }

    }

    public void createIndexesOnFilterKeys() throws Exception {
        FilterBuilder.createIndexesOnFilterKeys(this);
    }

    /**
     * Builds a single-key ascending index in the background, so the collection stays usable while
     * it is built.
     */
    public void createIndex(String key) throws Exception {

        DBObject indexKey = new BasicDBObject();
        indexKey.put(key, 1);
        DBObject options = new BasicDBObject();
        options.put("background", true);

        dbTable.createIndex(indexKey, options);
        logger.info("created db index on key " + key);
    }

    /**
     * ensureIndex is repeated after loading because the loaded variants must be indexed by the
     * sort keys.
     */
    public void importGff(File srcGFF) throws Exception {
        LoadGFF3.load(this, srcGFF);
        dbTable.ensureIndex(orderBy);
    }

    /**
     * Creates the variome if needed, then resetTable drops all existing variants while keeping the
     * metadata document, loads the GFF, and indexes by the default order.
     */
    public static void importGff(File srcGFF, String sampleID, String analysisID)
            throws Exception {
        Variome variome = new Variome(sampleID, analysisID);
        variome.resetTable();
        LoadGFF3.load(variome, srcGFF);
        variome.getDBTable().ensureIndex(getDefaultOrderBy());
    }

    public void importVcf(File srcVCF) throws Exception {
        LoadVcf.load(this, srcVCF);
        dbTable.ensureIndex(orderBy);
    }

    /**
     * Same sequence as importGff: create, reset to metadata only, load, then index.
     */
    public static void importVcf(File srcVCF, String sampleID, String analysisID)
            throws Exception {
        Variome variome = new Variome(sampleID, analysisID);
        variome.resetTable();
        LoadVcf.load(variome, srcVCF);
        variome.getDBTable().ensureIndex(getDefaultOrderBy());
    }

    public static void validateVcf(File srcVCF) throws Exception {

        LoadVcf lv = new LoadVcf();
        lv.validate(srcVCF);

    }

    /**
     * Opens without creating metadata; returns null when the collection has no metadata document,
     * so plain collections in the database are not treated as variomes.
     */
    public static Variome getVariome(String tableName) throws Exception {

        Variome variome = new Variome(tableName, false);

        return (variome.getMetaRecord() == null) ? null : variome;

    }

    public static Variome getVariome(String sampleID, String analysisID)
            throws Exception {

        Variome variome = new Variome(sampleID, analysisID, false);

        return (variome.getMetaRecord() == null) ? null : variome;
    }
    
    public static Variome getVariome(String sampleID, String analysisID, String regionsFile,
                                     String referenceFile)
            throws Exception {

        Variome variome = new Variome(sampleID, analysisID, regionsFile, referenceFile, false);
        
        return (variome.getMetaRecord() == null) ? null : variome;
    }

    /**
     * ID conditions are built as in find(Variant). A filter expression is ANDed with them after
     * gene models are set, and the persistent filter is applied last.
     */
    public Iterator<Variant> find(Variant v, Filter f) throws Exception {
        BasicDBObject query = new BasicDBObject();
        BasicDBObject idquery = new BasicDBObject();
        DBObject meta = v.getID();
        for (String key : meta.keySet()) {
            idquery.put("_id." + key, meta.get(key));
        }

        if (f != null && f.getExpression() != null) {
            f.setGeneModels(getGeneModels());
            ArrayList<DBObject> queryList = new ArrayList<DBObject>();
            queryList.add(idquery);
            queryList.add(((BasicDBObject) f.getExpression().evaluate()));
            query.put("$and", queryList);
        } else {
            query = idquery;
        }

        DBObject combinedQuery = applyPersistentFilter(query);
        return findAndSort(combinedQuery);
    }

    public long getTypeCount(VariantType type) throws Exception {

        DBObject query = new BasicDBObject();
        // A plain equality match, which MongoDB also satisfies when t is an array containing the
        // type name.
        query.put("t", type.toString());
        DBObject combinedQuery = applyPersistentFilter(query);
        return dbTable.count(combinedQuery);
    }

    /**
     *
     * @param include A list of BitSet. Each BitSet in the list corresponds
     * to a Variome in the v1 list. The list must be exactly the same size as
     * the v1 list.
     */
    public static Iterator<Variant[]> getSetAreas(List<Variome> v1, List<BitSet> include, Filter f)
            throws Exception {

        // Delegates with filterOnFirstVariomeOnly false.
        return getSetAreas(v1, include, f, false);

    }
    
     public static Iterator<Variant[]> getSetAreas(List<Variome> v1, List<BitSet> include, Filter f, boolean filterOnFirstVariomeOnly)
            throws Exception {

        // SetAreaIterator yields one Variant array per locus, one slot per variome in v1, as read
        // by exportVariomeGenotypes.
        return (Iterator<Variant[]>) new SetAreaIterator(v1, include, f, filterOnFirstVariomeOnly);

    }

    /*
     This assumes there is only one variant associated with the variant id
     */
    public static List<Variome> findVariomesWithVariant(Variant v)
            throws Exception {
        // Opens every variome in the database and runs a find in each, so the cost grows with the
        // number of collections.
        List<Variome> list = new ArrayList<Variome>();
        List<Variome> allVariomes = getAllVariomes();
        if (allVariomes != null) {
            for (Variome variome : allVariomes) {
                if (variome.find(v).hasNext()) {
                    list.add(variome);
                }
            }
        }
        return list;
    }

    public static Map<String, List<String>> getAllCmtsFromVariomes(Variant v)
            throws Exception {
        // Keyed by variome name, so variomes sharing a name, or both without one, overwrite each
        // other's entry.
        HashMap<String, List<String>> cmts = new HashMap<String, List<String>>();
        List<Variome> allVariomes = getAllVariomes();
        if (allVariomes != null) {
            for (Variome variome : allVariomes) {
                Iterator<Variant> iterator = variome.find(v);
                if (iterator.hasNext()) {
                    Variant variant = iterator.next();
                    List<String> cmtarray = variant.getCommentArray();
                    if ((cmtarray != null) && !cmtarray.isEmpty()) {
                        cmts.put(variome.getName(), cmtarray);
                    }
                }
            }
        }
        return cmts;
    }

    public static List<Variome> findVariomes(Filter f) throws Exception {
        List<Variome> list = new ArrayList<Variome>();
        List<Variome> allVariomes = getAllVariomes();
        if (allVariomes != null) {
            for (Variome variome : allVariomes) {
                // Each variome's filter call works on its own clone, so the caller's filter is not
                // changed by cat suppression.
                if (variome.filter(f).hasNext()) {
                    list.add(variome);
                }
            }
        }
        return list;
    }

    public static List<Variome> getAllVariomes() throws Exception {
        // Returns null, not an empty list, when the database has no collections; the callers here
        // check for null.
        ArrayList<Variome> list = null;
        Set<String> tableNames = DBUtil.getDBCollections(DATABASE_NAME);
        if (tableNames != null && !tableNames.isEmpty()) {
            list = new ArrayList<Variome>();
            for (String t : tableNames) {
                Variome v = getVariome(t);
                if (v != null) list.add(v);
            }

        }
        return list;
    }

    // returns the server of the instance holding this variome
    public String getServerAddress() throws Exception {
        // Asks DBUtil which server holds this collection in the Variome database.
        return DBUtil.getServerForCollection(DATABASE_NAME, dbTable.getName());
    }

    public void exportTSV(File destTSV, Filter f) throws Exception {

        BufferedWriter bufferedWriter = null;
        try {
            bufferedWriter = new BufferedWriter(new FileWriter(destTSV));
            // write out header
            bufferedWriter.write("#chr\tpos\tref\tgenotype\tinfo\tformat\tgenes\ttranscripts\tlocation\tfunction\tproteinChange\tfuncScores\tcustom\n");
            // Without a filter the iterable over this variome is used and the "gfr" fallback is
            // applied. The filtered branch skips that fallback, so variants without their own
            // genotype format are written without one.
            if (f == null) {

                String formatString = (String) meta.get("gfr");
                for (Variant v : this) {
                    if (v.getGenoTypeFormat() == null) {
                        if (formatString != null) {
                            v.setGenoTypeFormat(formatString);
                        }
                    }
                    v.setInfoFormat(getVariantInfoFormat(v.getInfoFormat()));
                    bufferedWriter.write(v.toTabOld());
                    bufferedWriter.write("\n");

                }
            } else {
                VariantIterator iterator = filter(f);
                while (iterator.hasNext()) {
                    Variant v = iterator.next();
                    v.setInfoFormat(getVariantInfoFormat(v.getInfoFormat()));
                    bufferedWriter.write(v.toTabOld());
                    bufferedWriter.write("\n");
                }
                iterator.close();
            }
            bufferedWriter.close();
        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (Exception ce) {
                    logger.error(ce);
                }
            }
            throw e;
        }
    }

    /**
     * Keeps only sources on a fixed case-insensitive name list and sorts them in natural string
     * order, where digits sort before uppercase and uppercase before lowercase. Arrays.asList
     * returns a fixed-size list, so callers cannot add or remove entries.
     */
    public List<String> getTSVAnnotationSourceHeaders() throws Exception {
        List<String> asheader = new ArrayList<String>();
        List<AnnotationSource> asl = getAnnotationSources();
        for (AnnotationSource as : asl) {
            String name = as.getName();
            if (name.equalsIgnoreCase("clinvar")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("cosmic")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("dbsnp")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("drugbank")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("5000Exomes")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("go")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("omim")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("Oncomine")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("pfam")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("phylop")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("dgv")) {
                asheader.add(name);
            } else if (name.equalsIgnoreCase("NamedVariants")) {
                asheader.add(name);
            }

        }
        String[] list = (String[]) asheader.toArray(new String[0]);
        Arrays.sort(list);
        asheader.clear();
        asheader = Arrays.asList(list);
        return asheader;
    }

    /**
     * Adds each source that is neither a gene model table nor NamedVariants and is not already a
     * standard header; "MyVariants_abc_2" is shortened to "MyVariants" at its first underscore.
     * Plugin names are then appended from getAnnotationPluginNames.
     */
    public List<String> getCustomHeaders(List<String> asHeaders) throws Exception {
        List<String> headers = new ArrayList<String>();
        List<AnnotationSource> aslist = getAnnotationSources();
        if (aslist != null) {
            for (int i = 0; i < aslist.size(); i++) {
                String name = aslist.get(i).getName();
                if (name.equalsIgnoreCase("refgene") || name.equalsIgnoreCase("ensgene") 
                    || name.equalsIgnoreCase("NamedVariants")) {
                    continue;
                }
                if (!asHeaders.contains(name)) {
                    if (name.startsWith("MyVariants")) {
                        name = name.replaceAll("_.*$", "");
                    }
                    headers.add(name);
                }
            }
        }

        List<String> plugins = getAnnotationPluginNames();
        if (plugins != null && !plugins.isEmpty()) {
            headers.addAll(plugins);
        }

        return headers;
    }

    public void exportFullTSV(File destTSV, Filter f) throws Exception {
        try {

            VariomeExport variomeExport = new VariomeExport();
            variomeExport.export(VariomeExportType.VARIOME_EXPORT_TSV_FULL, this, destTSV, f);

        } catch (Exception e) {
            logger.error(e);
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * Only a file whose name ends in ".bson" (in any case) is imported, into the collection named
     * by the rest of the name: "s1_a.bson" restores "s1_a". mongorestore runs from the build
     * root's bin directory against the server that DBUtil picks for that name.
     */
    public static void importBSON(File bsonFile) throws Exception {
        if (bsonFile != null && bsonFile.exists()) {
            String tableName = bsonFile.getName();
            int index = tableName.toLowerCase().indexOf(".bson");
            int length = tableName.length();
            if (index == (length - 5)) {
                tableName = tableName.substring(0, length - 5);
                String cmd = Config.getBuildRoot() + "/bin/mongorestore" + " "
                        + "--host " + DBUtil.getServerForCollection(DATABASE_NAME, tableName) + " "
                        + "--db " + DATABASE_NAME + " "
                        + "--collection " + tableName + " "
                        + bsonFile.getPath();

                logger.info("Import bson command: " + cmd);
                try {
                    Process p = Runtime.getRuntime().exec(cmd);
                    p.waitFor();

                    BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        logger.info(line);
                    }

                    // Any failure, including the exception thrown just below, ends up rethrown as
                    // the EXCEPTION_2022 message with the file path.
                    if (p.exitValue() > 0) {
                        logger.error("Import returned exitcode " + p.exitValue());
                        throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2022, bsonFile.getCanonicalPath()));
                    } else {
                        logger.info("Import bson successful");
                    }

                } catch (Exception e) {
                    logger.error("Error importing bson ", e);
                    throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2022, bsonFile.getCanonicalPath()));
                }

            }
        }
    }

    public File exportBSON(File saveDir) throws Exception {
        return exportBSON(saveDir, null);
    }

    /**
     * Runs mongodump for this collection into saveDir, creating the directory first. Returns
     * saveDir/Variome/<table>.bson, the path mongodump writes for this database and collection, or
     * null when saveDir is null.
     */
    public File exportBSON(File saveDir, Filter filter) throws Exception {
        File bsonFile = null;
        if (saveDir != null) {
            String directory = saveDir.getAbsolutePath();
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            String tableName = dbTable.getName();

            String cmd = Config.getBuildRoot() + "/bin/mongodump" + " "
                    + "--host " + DBUtil.getServerForCollection(DATABASE_NAME, tableName) + " "
                    + "--out " + directory + " "
                    + "-d " + DATABASE_NAME + " "
                    + "--collection " + tableName;

            // The filtered dump ORs the filter with the metadata _id so the dump always includes
            // the metadata document. Spaces are removed because Runtime.exec(String) splits the
            // command on whitespace and the query must stay one argument.
            if (filter != null) {
                filter.setGeneModels(getGeneModels());
                DBObject subquery = (DBObject) filter.getExpression().evaluate();
                DBObject metaObj = new BasicDBObject("_id", "meta");

                List<DBObject> list = new ArrayList<DBObject>();
                list.add(subquery);
                list.add(metaObj);
                DBObject query = new BasicDBObject("$or", list);
                cmd += " --query " + query.toString().replaceAll(" ", "");
            }

            logger.info("Export bson command: " + cmd);

            try {
                Process p = Runtime.getRuntime().exec(cmd);
                p.waitFor();

                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line;
                while ((line = in.readLine()) != null) {
                    logger.info(line);
                }

                if (p.exitValue() > 0) {
                    logger.error("Export returned exitcode " + p.exitValue());
                    throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2023, saveDir.getCanonicalPath()));
                } else {
                    bsonFile = new File(saveDir.getPath() + "/Variome/" + tableName + ".bson");
                }

            } catch (Exception e) {
                logger.error("Error exporting bson ", e);
                throw new Exception(MessageFormat.format(dseResource.EXCEPTION_2023, saveDir.getCanonicalPath()));
            }

        }
        return bsonFile;
    }

    //This method just returns array of header labels.
    // we don't care about other columns, just need to have location info to lookup variants
    // look for the chr and pos columns as well.
    private String[] getColumnHeaders(String data) {

        // Blanks in names become underscores, and the chr, pos, id and INFO columns are found by
        // case-insensitive prefix. "CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO" gives chr 0, pos
        // 1, id 2 and info 7. chr is set only while still 0, so the first chr column wins; for pos
        // and id the last match wins.
        String[] columns = null;

        if (data != null && !data.isEmpty()) {
            String[] oldNames = data.split("\t");
            columns = new String[oldNames.length];
            for (int i = 0; i < oldNames.length; i++) {
                // replace blank by _ to have more easily accessible key
                String key = oldNames[i].trim().replaceAll(" ", "_");
                columns[i] = key;
                if (key.toLowerCase().startsWith("chr") && chrCol == 0) {
                    chrCol = i;
                } else if (key.toLowerCase().startsWith("pos")) {
                    posCol = i;
                } else if (key.toLowerCase().startsWith("id")) {
                    idCol = i;
                } else if (key.equalsIgnoreCase(INFO)) {
                    infoCol = i;
                }
            }

        }

        return columns;
    }

    private Variant getVariant(String[] columns, String line) throws Exception {

        Variant variant = null;
        if (columns != null && columns.length > 0 && line != null && !line.isEmpty()) {
            String[] data = line.split("\t");
            // this is a sort of check to make sure that tsv field is the same as vcf field
            if (data.length <= columns.length) {
                String chr = null;
                int pos = -1;
                String id = null;
                int epos = -1;
                boolean idflag = false;
                boolean eposflag = false;
                for (int i = 0; i < data.length; i++) {

                    if (i == chrCol) {
                        chr = data[i];
                    } else if (i == posCol) {
                        pos = Integer.parseInt(data[i]);
                    } else if (i == idCol) {
                        // extract sv_id
                        if (data[i] != null) {
                            String v1 = data[i].trim();
                            // IDs that are empty or start with "." are treated as absent.
                            if (!v1.isEmpty() && (v1.charAt(0) != '.')) {
                                id = v1;
                            }
                        }

                    } else if (i == infoCol) {
                        // extract the sv id and end pos
                        if (data[i] != null) {
                            String info1 = data[i].trim();
                            if (!info1.isEmpty()) {
                                String[] items = info1.split(";");
                                for (String s : items) {
                                    if (s.startsWith("SVTYPE")) {
                                        int index = s.indexOf("=");
                                        if (index > -1) {
                                            String svtype = s.substring(index + 1).trim();
                                            if( !svtype.isEmpty()) {
                                                if(svtype.equalsIgnoreCase(VariantType.FUSION.toString()) ||
                                                        svtype.equalsIgnoreCase(VariantType.EXPR_CONTROL.toString()) ||
                                                        svtype.equalsIgnoreCase(VariantType.ASSAYS_5P_3P.toString()) ||
                                                        svtype.equalsIgnoreCase(VariantType.RNA_HOTSPOT.toString()) ||
                                                        svtype.equalsIgnoreCase(VariantType.GENE_EXPRESSION.toString()) )
                                                {
                                                    // The ID is used in the lookup only for fusion-like
                                                    // structural types; other variants are found by
                                                    // position alone.
                                                    idflag = true;
                                                }
                                                        
                                                if(svtype.equalsIgnoreCase(VariantType.CNV.toString()) 
                                                        || svtype.equalsIgnoreCase(VariantType.LONGDEL.toString()) ) {
                                                    // The END value becomes part of the lookup only for
                                                    // CNV and LONGDEL records.
                                                    eposflag=true;
                                                }  
                                            }
                                         
                                        }

                                    } else if (s.startsWith("END")) {
                                        int index = s.indexOf("=");
                                        if (index > -1) {
                                            String ep = s.substring(index + 1).trim();
                                            if (!ep.isEmpty()) {
                                                epos = Integer.parseInt(ep);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A row whose position fails to parse throws NumberFormatException to
                // processFile's caller. "chr1 100 . A G" with no SVTYPE looks up chr1:100 alone,
                // and "SVTYPE=CNV;END=2000" also adds ep 2000. The first match in sort order under
                // the persistent filter is returned.
                if (chr != null && pos >= 0) {
                    Variant v = new Variant(chr, pos);
                    if (idflag && id != null) {
                        v.getID().put("id", id);
                    }

                    if (eposflag && epos > -1) {
                        v.getID().put("ep", (int) epos);
                    }
                    Iterator<Variant> iterator = this.find(v, null);

                    if (iterator.hasNext()) {
                        // found the variant using chr, & pos, it will have the least amount of conditions
                        variant = iterator.next();
                    }

                }
            }// end if data length
        }// data not null

        return variant;
    }

    /**
     * Keeps only items with a non-empty value after the first "=", keeping any later "=" in the
     * value: "A=1;FLAG;B=;C=x=y" gives {A: "1", C: "x=y"}. Values stay strings.
     */
    private Map<String, Object> getInfoKeys(String data) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (data != null && !data.isEmpty()) {
            String[] items = data.split(";");
            if (items != null && items.length > 0) {
                for (String t : items) {
                    int index = t.indexOf("=");
                    if (index > -1 && index < t.length() - 1) {
                        String key = t.substring(0, index);
                        map.put(key, t.substring(index + 1));
                    }
                }
            }
        }
        return map;
    }

    /*
     Builds an annotation from the key=value pairs of the INFO column; returns null for records that did not pass the filter
     */
    private Annotation createAnnotationFromVCFInfo(String[] columns, String line)
            throws Exception {

        // Rows with seven or more columns must have PASS (any case) in the FILTER column; shorter
        // rows skip the check. When the header has no INFO column, infoCol keeps its earlier
        // value, which is 0 by default.
        Annotation annotation = new Annotation();
        String[] data = line.split("\t");
        if (data.length >= 7) { // FILTER field exists
            if (!data[6].equalsIgnoreCase("PASS")) {
                return null;
            }
        }
        for (int i = 0; i < data.length && i < columns.length; i++) {
            //should not look at columns but we will look at column header to get info col
            if (columns[i] != null && !columns[i].isEmpty()) {
                /* in vcf format, the header column #CHROM POS ...
                       # is removed by the processFile method */
                if (i == infoCol) {
                    Map<String, Object> dbkeys = getInfoKeys(data[i]);
                    // Each feature is tagged with the locus hit type before being added.
                    dbkeys.put("h", Annotation.HitType.locus.toString());
                    annotation.addFeatureFromMap(dbkeys);

                }
            }
        }

        return annotation;
    }

    private void processFile(File f, String km, Method func, Object obj)
            throws Exception {
        // Reads the file once. "##" lines are skipped, the single-"#" line sets the column headers
        // and indexes, and each data line is matched to a stored variant and annotated. Data lines
        // before any header have null columns, so getVariant returns null and they are skipped.
        if (f != null && km != null && !km.isEmpty()) {

            String[] columns = null;
            FileReader reader = new FileReader(f);
            BufferedReader br = new BufferedReader(reader);
            try {
            String line = br.readLine();
            while (line != null) {
                // Trimming drops trailing empty tab fields, which keeps such rows within the
                // header's column count.
                line = line.trim();
                if (line.startsWith("##")) // skip lines with ## start
                {
                    //skip
                } else if (line.startsWith("#")) {
                    line = line.substring(1);//remove the #
                    // this should be the column headers
                    columns = getColumnHeaders(line);
                } else {
                    // tab delimited data fields
                    // get the variant using chr pos
                    // lookup the element of data using the header of the column as reference
                    Variant variant = getVariant(columns, line);
                    if (variant != null) {

                        Annotation annotation = null;
                        if (func != null && obj != null) {
                            // A reflective func must take (String[], String) and return an
                            // Annotation or null, like the default createAnnotationFromVCFInfo.
                            annotation = (Annotation) func.invoke(obj, new Object[]{columns, line});

                        } else {
                            annotation = createAnnotationFromVCFInfo(columns, line);
                        }

                        if (annotation != null && !annotation.isEmpty()) {
                            List<DBObject> list = (List<DBObject>) variant.getAnnotation(km);
                            // Features are appended to any list already stored under km, so one
                            // variant matched by several rows collects all their features.
                            if (list != null && !list.isEmpty()) {
                                list.addAll(annotation.getFeatures());
                                variant.put(km, list);
                            } else {
                                variant.addAnnotation(km, annotation);
                            }
                            // Saved through save, so field stripping and audit logging apply to
                            // each annotated variant.
                            this.save(variant);
                        }

                    }

                }

                line = br.readLine();
            }// while not empty
            } finally {
            br.close();
            reader.close();
            }
        }
    }

    public void mergeOutput(File outputFile, String km) throws Exception {

        if (outputFile != null && outputFile.exists() && km != null && !km.isEmpty()) {
            // Old annotations for km are removed before km is registered and the file is read, so
            // results from an earlier run do not pile up with the new ones.
            removeExistingAnnotations(km);
            addAnnotationSource(km);

            String fname = outputFile.getName();
            if (fname.endsWith(".vcf") || fname.endsWith(".VCF")) {
                processFile(outputFile, km, null, null);
            }
        }
    }

    public void mergeOutput(File outputFile, String km, String kmclass) throws Exception {

        if (outputFile != null && outputFile.exists() && km != null && !km.isEmpty()) {
            removeExistingAnnotations(km);
            addAnnotationSource(km);

            String fname = outputFile.getName();
            if (fname.endsWith(".vcf") || fname.endsWith(".VCF")) {
                // The class's first public constructor is called with no arguments. A class with
                // no public constructor annotates nothing, though the old annotations are already
                // removed by then.
                Class<?> c = Class.forName(kmclass);
                Constructor<?>[] cons = c.getConstructors();

                if (cons.length > 0) {
                    Object obj = cons[0].newInstance();
                    Method func = obj.getClass().getMethod("createAnnotationFromVCFInfo", new Class[]{String[].class, String.class});
                    processFile(outputFile, km, func, obj);
                }
            }
        }
    }

    public static void exportVariomeGenotypes(File destFile, List<Variome> variomes, List<BitSet> bitList, Filter filter,
            boolean filterOnFirstVariomeOnly) throws Exception {

        // Header columns are locus, types, variant freq and genes, then one per variome named
        // name[:userAnalysisName or analysisName]. A nameless second variome with analysis name
        // "A" is titled "Variome_2:A".
        if (variomes != null && !variomes.isEmpty()) {

            String fieldSep = "\t";
            String noCall = "./.";
            String valueSep = ",";

            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(destFile));
            StringBuilder builder = new StringBuilder();
            builder.append("locus").append(fieldSep).
                    append("types").append(fieldSep).
                    append("variant freq").append(fieldSep).
                    append("genes");

            int variome_count = 1;
            for (Variome vn : variomes) {
                String name = vn.getName();
                String analysisName = vn.getAnalysisName();
                String userAnalysisName = vn.getUserAnalysisName();

                if (name == null) {
                    name = "Variome_" + variome_count;
                }
                if (userAnalysisName != null) {
                    name += ":" + userAnalysisName;
                } else if (analysisName != null) {
                    name += ":" + analysisName;
                }

                builder.append(fieldSep + name);
                variome_count++;
            }

            bufferedWriter.write(builder.toString() + "\n");

            //
            // Write Genotypes
            //
            int numberOfSamples = variomes.size();
            List<StringBuilder> builders = new ArrayList();

            builder = new StringBuilder();
            for (int n = 0; n < numberOfSamples; n++) {
                builder = new StringBuilder();
                builders.add(builder);
            }

            // the variant freq should be filled in for all rows includes the rows with no calls.
            Iterator<Variant[]> iterator = getSetAreas(variomes, bitList, filter,filterOnFirstVariomeOnly);

            while (iterator.hasNext()) {

                Variant[] varray = iterator.next();

                //Write records position(xxx-yyy or xxx)
                for (Variant v : varray) {
                    if (v != null) {
                        builder = new StringBuilder();
                        builder.append(v.getLocus());
                        break;
                    }
                }//for

                // write type for represent for the row 
                Set<VariantType> variantTypes = new HashSet<VariantType>();
                builder.append(fieldSep);
                for (Variant v : varray) {
                    if (v != null) {
                        variantTypes.addAll(v.getTypes());
                    }
                }
                if (variantTypes.size() != 0){
                    String types = variantTypes.toString();
                    types = types.replace("[", "").replace("]", "").replaceAll(" ", "");
                    builder.append(types);
                }


                // freq is variant freq
                builder.append(fieldSep);
                for (Variant v : varray) {
                    if (v != null) {
                        Object o = v.getMultiSampleComparisonFrequency();
                        if (o != null) {
                            builder.append(o.toString());
                        }
                        break;
                    }
                }

                // genes 
                builder.append(fieldSep);
                Set<String> genes = new HashSet<String>();
                for (Variant v : varray) {
                    if (v != null) {
                        List<String> geneList = v.getGenes();
                        genes.addAll(geneList);
                    }
                }//for
                if (genes.size() != 0){
                    String geneString = genes.toString();
                    geneString = geneString.replace("[", "").replace("]", "").replaceAll(" ", "");
                    builder.append(geneString);
                }

                for (Variant v : varray) {

                    String genotype = noCall;

                    // Genotype per slot: null gives "./."; CNV and LongDel give their ISCN form or
                    // a fixed placeholder; fusion-like types give the fusion presence; no-calls
                    // give GTA, reference calls give the reference allele, and others "REF>GTA",
                    // such as "A>G". Empty results become "./.".
                    if (v == null) {
                        genotype = noCall;
                    } else if (v.isCNV()) {
                        if (v.getISCNFormat().isEmpty()) {
                            genotype = "<CNV>";
                        } else {
                            genotype = v.getISCNFormat();
                        }
                    } else if (v.isLongDel()) {
                        if (v.getISCNFormat().isEmpty()) {
                            genotype = "<LongDel>";
                        } else {
                            genotype = v.getISCNFormat();
                        }                        
                    }  else if (v.isFusion() || v.isExpression() || v.isMarker() || v.isRNAHotspotType() || v.isRNAGeneExpressionType()) {
                        genotype = v.getFusionPresence();
                    } 
                    else {
                        if (v.isNoCall()) {
                            genotype = v.getValueOf("GTA");
                        } else if (v.isREF()) {
                            genotype = v.getRefAllele();
                        } else {
                            genotype = v.getRefAllele() + ">" + v.getValueOf("GTA");
                            
                        }
                    }

                    if (genotype.isEmpty()) {
                        genotype = noCall;
                    }

                    builder.append(fieldSep + genotype);
                }

                bufferedWriter.write(builder.toString() + "\n");

            }// while iterator has a next

            bufferedWriter.close();
        }
    }

    public void copyVariome(String targetVariomeName) throws Exception {

        // The copy is opened by its table name and gets the default sort index and filter-key
        // indexes. Its sample and analysis IDs come from splitting the target name.
        DBUtil.copyCollection(dbTable.getName(), targetVariomeName, DATABASE_NAME);
        Variome variome = new Variome(targetVariomeName);
        variome.getDBTable().ensureIndex(getDefaultOrderBy());
        FilterBuilder.createIndexesOnFilterKeys(variome);

    }

    /**
     * Skips four named sources and returns gene panels, gene sets and variant databases in
     * metadata order.
     */
    public List<AnnotationSource> getCustomAnnotationSources() throws Exception {

        List<AnnotationSource> annotSourceList = new ArrayList<AnnotationSource>();

        for (AnnotationSource as : getAnnotationSources()) {
            if (as.getName().equals("5000Exomes") || as.getName().equals("NamedVariants")
                    || as.getName().equals("cytoband") || as.getName().equals("dgv")) {
                continue;
            }

            if (as.getType() == AnnotationSourceType.GENEPANEL
                    || as.getType() == AnnotationSourceType.GENESET
                    || as.getType() == AnnotationSourceType.VARIANTDB) {
                annotSourceList.add(as);
            }
        }
        return annotSourceList;
    }

    /**
     * Saving through save means a changed comment array is logged as an update when auditing is
     * on.
     */
    public void setCommentArray(Variant v, List<String> cmts) throws Exception {

        if (v != null) {
            v.setCommentArray(cmts);
            save(v);
        }
    }

    /**
     * An empty list is returned only for a null variant; otherwise the variant's own list, which
     * may be null.
     */
    public List<String> getCommentArray(Variant v) throws Exception {
        List<String> cmts = new ArrayList<String>();
        if (v != null) {
            cmts = v.getCommentArray();

        }

        return cmts;
    }

    /**
     * Keeps name/value pairs in a nested object under "vtinfo". The cached meta was loaded by
     * findOne with Variant as the collection's object class, which lets the cast to Variant
     * succeed so it can go through save.
     */
    public void setVendorToolInfo(String name, String value) throws Exception {

        if (name != null && !name.isEmpty()) {
            DBObject vtinfo = (DBObject) meta.get(VENDOR_TOOL_INFO);
            if (vtinfo == null) {
                vtinfo = new BasicDBObject(name, value);
                meta.put(VENDOR_TOOL_INFO, vtinfo);
            } else {
                vtinfo.put(name, value);
            }

            this.save((Variant) meta);
        }

    }

    public DBObject getVendorToolInfo() throws Exception {
        return (DBObject) meta.get(VENDOR_TOOL_INFO);

    }

    /**
     * Gives "" when no vendor tool info exists, and null when it exists without the version key.
     */
    public String getOncomineVersion() throws Exception {
        String version = "";
        DBObject vtinfo = getVendorToolInfo();
        if (vtinfo != null) {
            version = (String) vtinfo.get(ONCOMINE_VERSION);
        }

        return version;
    }
     /**
      * These QC getters reload metadata from the database, replacing the cached meta, so values
      * written by other processes are seen; null when no metadata exists.
      */
     public String getSampleQC() {
        String sampleQC = null;
        DBObject meta = getMetaRecord();
        if( meta != null) {
            sampleQC = (String) meta.get(SAMPLEQC_KEY);
        }     
        return sampleQC;    
    }
    
    public String getSampleQCCmts() {
        String cmts = null;
        DBObject meta = getMetaRecord();
        if( meta != null) {
            cmts = (String) meta.get(SAMPLEQC_COMMENTS_KEY);
        }     
        return cmts;   
    }
    
     public String getOverallCall() {
        String overallCall = null;
        DBObject meta = getMetaRecord();
        if( meta != null) {
            overallCall = (String) meta.get(OVERALLCALL_KEY);
        }     
        return overallCall;   
    }
    
     public String getOverallCallCmts() {
        String cmts = null;
        DBObject meta = getMetaRecord();
        if( meta != null) {
            cmts = (String) meta.get(OVERALLCALL_COMMENTS_KEY);
        }     
        return cmts;   
    }
}
