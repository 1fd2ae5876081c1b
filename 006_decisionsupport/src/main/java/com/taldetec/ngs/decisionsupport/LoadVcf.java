/*
 * Loads VCF text into a Variome store, or parses it into an in-memory list of Variant objects,
 * including regular calls, CNV and long deletions, paired fusion records and expression or marker
 * records. Each entry point makes a fresh instance, calls readHeader to collect the '#' lines and
 * leave the first data line in m_LastVcfLine, then loops over data lines through readVariant and
 * processLine. processLine chooses the fusion-pair, expression/marker or regular path, and each
 * path builds its Variant through recordToVariant. Instance state carries results between calls:
 * the special-type flag for the current line, the first regular FORMAT string, and the variome
 * used to index INFO formats.
 */
package com.taldetec.ngs.decisionsupport;

import com.taldetec.ngs.vcfmodel.MetaInfo;
import com.taldetec.ngs.vcfmodel.MetaInfoEntry;
import com.taldetec.ngs.vcfmodel.Record;
import com.taldetec.ngs.vcfmodel.util.VCFParseException;
import com.taldetec.ngs.vcfmodel.util.vmeResource;
import com.taldetec.ngs.vcfutils.GenericReaderFactory;
import com.taldetec.ngs.vcfutils.ReaderFactory;
import com.mongodb.BasicDBObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class LoadVcf {

    /**
     * Set only by loadVcfIntoVariome; while null, recordToVariant stores INFO formats verbatim and
     * skips CI adjustment and field-name indexing.
     */
    private Variome m_Variome = null;
    /**
     * FORMAT string of the first regular record; later variants store their own FORMAT only when
     * it differs, and the load path saves this value as "gfr".
     */
    private String metaGTFFields = null;
    private BasicDBObject meta = null;
    /**
     * Static but reassigned by every constructor call, so the static getMetaInfo works only after
     * some LoadVcf has been constructed.
     */
    private static ReaderFactory readerFactory = null;
    /**
     * Reset at the start of each processLine call and set for fusion or expression/marker lines;
     * callers read it right after readVariant.
     */
    private boolean m_VariantIsSpecialType = false;
    /**
     * Handoff from readHeader: the first line after the header, or null when the input has only
     * header lines.
     */
    private String m_LastVcfLine = null;

    /**
     * The name of each constant is the SVTYPE text matched inside INFO strings and data lines.
     */
    public enum SpecialVariantType {

        ASSAYS_5P_3P("5p3pAssays"),
        RNA_HOTSPOT("RNA_Hotspot"),
        GENE_EXPRESSION("GeneExpression");
        public final String name;

        SpecialVariantType(String name) {
            this.name = name;
        }
    }

    private Logger logger = Logger.getLogger(LoadVcf.class);

    /**
     * Create an instance of LoadVcf
     */
    public LoadVcf() {
        // Installs the reader used to parse header text and record lines for all instances.
        readerFactory = new GenericReaderFactory();
    }

    /**
     * Loads a VCF file into the given variome; the variome is deleted if loading fails.
     */
    public static void load(Variome variome, File vcfFile) throws Exception {

        if (variome == null) {
            throw new Exception("Variome object is null.");
        }
        if (!vcfFile.isFile()) {
            String msg = String.format("VCF file \"%s\" does not exist.", vcfFile.getName());
            throw new Exception(msg);
        }

        // The FileReader is closed on exit from the try; the BufferedReader wrapping it is not
        // closed separately here.
        try (FileReader reader = new FileReader(vcfFile)) {
            BufferedReader vcfBufReader = new BufferedReader(reader);
            LoadVcf loadVcf = new LoadVcf();
            loadVcf.loadVcfIntoVariome(vcfBufReader, variome);
        } catch (Exception e) {
            // Any failure while loading removes the partly filled variome and then rethrows the
            // original exception. The reader is closed when the try block exits, both on success
            // and on error.
            variome.delete();
            throw e;
        }
    }

    /**
     * Loads VCF content from a reader into the given variome; the variome is deleted if loading fails.
     */
    public static void load(Variome variome, BufferedReader vcfBufReader) throws Exception {

        if (variome == null) {
            throw new Exception("Variome object is null.");
        }

        try {
            LoadVcf loadVcf = new LoadVcf();
            loadVcf.loadVcfIntoVariome(vcfBufReader, variome);
        } catch (Exception e) {
            // The variome is removed on failure, as in the file overload; the caller keeps
            // ownership of the reader.
            variome.delete();
            throw e;
        }
    }

    /**
     * Parses the whole VCF file, throwing if it cannot be read.
     */
    public void validate(File vcfFile) throws Exception 
    {
        
        if (!vcfFile.isFile()) {
            String msg = String.format("VCF file \"%s\" does not exist.", vcfFile.getName());
            throw new Exception(msg);
        }
        try {
            // A fresh instance parses the file, so no state on this instance changes.
            LoadVcf loadVcf = new LoadVcf();
            // The variome field of the fresh instance stays null, so INFO formats are kept as text
            // and nothing is stored.
            loadVcf.readVcfFile(vcfFile);
        } catch (Exception e) {
            throw e;
        }
    }

    public List<Variant> getVariantList(File vcfFile) throws Exception {
        List<Variant> variantList = null;
        if (!vcfFile.isFile()) {
            String msg = String.format("VCF file \"%s\" does not exist.", vcfFile.getName());
            throw new Exception(msg);
        }
        // The fresh instance has no variome, so each variant keeps its INFO format string instead
        // of an index.
        LoadVcf loadVcf = new LoadVcf();
        variantList = loadVcf.getVariantListFromFile(vcfFile);
        return variantList;
    }

    private void readVcfFile(File vcfFile) throws Exception {
        try (FileReader reader = new FileReader(vcfFile)) {

            BufferedReader vcfBufReader = new BufferedReader(reader);
            String line = null;
            Set<String> header = new TreeSet<String>(new VCFHeaderComparator());
            header = readHeader(vcfBufReader, header);
            // Parsing starts from the line readHeader stopped on, which is already consumed from
            // the reader.
            line = m_LastVcfLine;
            Variant lastVariant = null;
            while (line != null) {

                try {
                    Variant variant = readVariant(vcfBufReader, line, lastVariant);
                    if (variant != null) {
                        // Unlike readVariantList, any non-null variant becomes the reference for
                        // the next duplicate-ID check, special types included.
                        lastVariant = variant;
                    }
                    line = vcfBufReader.readLine();

                } catch (Exception e) {
                    vcfBufReader.close();
                    // The message includes the offending line, which is what a user needs to
                    // locate the error.
                    throw new VCFParseException("Error parsing line:\n" + line + "\n" + e.getMessage());
                }
            }

        }

    }

    private List<Variant> getVariantListFromFile(File vcfFile) throws Exception {
        List<Variant> variantList = new ArrayList<Variant>();
        try (BufferedReader vcfBufReader = new BufferedReader(new FileReader(vcfFile))) {

            readVariantList(variantList, vcfBufReader);
        } catch (IOException e) {
            // I/O errors pass through unchanged; any other failure becomes a VCFParseException
            // without a message.
            throw e;
        } catch (Exception e) {
            throw new VCFParseException();
        }
        return variantList;
    }

    /**
     * Reads the header and then all variants from the reader into the given list.
     *
     * @param variantList the list the variants are added to
     * @param vcfBufReader the reader positioned at the start of the VCF content
     * @throws IOException If the reader cannot be read from
     * @throws Exception
     */
    public void readVariantList(List<Variant> variantList, BufferedReader vcfBufReader) throws Exception, IOException {

        Set<String> header = new TreeSet<String>(new VCFHeaderComparator());
        header = readHeader(vcfBufReader, header);

        // Data lines begin with the line readHeader read past the header.
        String line = m_LastVcfLine;
        Variant lastVariant = null;
        int numVariants = 0;
        while (line != null) {

            Variant variant = readVariant(vcfBufReader, line, lastVariant);
            // Special-type variants do not replace lastVariant, so the duplicate-ID check always
            // compares against the previous regular variant.
            if (!m_VariantIsSpecialType && variant != null) {
                lastVariant = variant;
            }
            // Null is returned for skipped duplicates, and those are not added.
            if (variant != null) {
                ++numVariants;
                variantList.add(variant);
            }
            line = vcfBufReader.readLine();
        }
    }

    public Variant readVariant(BufferedReader vcfBufReader, String line, Variant lastVariant) throws IOException, Exception {

        Variant variant = processLine(vcfBufReader, line, lastVariant);
        return variant;
    }

    /**
     * Reads the VCF header and variants and stores them in the variome.
     *
     * @throws IOException If the reader cannot be read from
     * @throws Exception
     */
    void loadVcfIntoVariome(BufferedReader vcfBufReader, Variome variome) throws Exception {
        // Storing the variome here enables INFO-format indexing and gender-based CI adjustment in
        // recordToVariant.
        m_Variome = variome;
        long startTime = (new Date()).getTime();
        Set<String> header = new TreeSet<String>(new VCFHeaderComparator());
        meta = variome.getMetaRecord();
        // Seeds the set with any header stored by an earlier load; the TreeSet drops lines its
        // comparator treats as equal, so the merged header has no repeats. With a stored header
        // present, an input lacking header lines still passes the empty-header check in
        // readHeader.
        if (meta != null && meta.get("vcfhead") != null) {
            String x = (String) meta.get("vcfhead");
            header.addAll(Arrays.asList(x.split("\n")));
        }

        header = readHeader(vcfBufReader, header);

        // Meta info is saved before any record is read, so metaGTFFields is still null at that
        // point and "gfr" is written after the loop.
        loadMetaInfo(variome, StringUtils.join(header, "\n"));

        String line = m_LastVcfLine;

        Variant lastVariant = null;
        Variant currentVariant = null;

        // Variants are sent to the variome in batches of this size to limit memory use.
        final int listMaxSize = 10000;
        List<Variant> variantList = new ArrayList<Variant>();

        while (line != null) {

            try {
                Variant variant = readVariant(vcfBufReader, line, lastVariant);
                // Add to variant list; if list is full, save to database; reset list
                if (m_VariantIsSpecialType) {
                    // Special-type variants are added without the batch-size check and do not
                    // become lastVariant.
                    variantList.add(variant);
                } else {
                    if (variant != null) {
                        currentVariant = variant;
                        variantList.add(currentVariant);
                        lastVariant = currentVariant;
                        // The flush is checked only after a regular variant is added. For example,
                        // the 10000th regular variant triggers variome.add and a new empty list.
                        if (variantList.size() == listMaxSize) {
                            variome.add(variantList);
                            variantList = new ArrayList<Variant>();
                        }
                    }
                }

                line = vcfBufReader.readLine();

            } catch (Exception e) {
                vcfBufReader.close();
                throw new VCFParseException("Error parsing line:\n" + line + "\n" + e.getMessage());
            }
        }
        vcfBufReader.close();
        // Writes the final partial batch, which may be empty.
        variome.add(variantList);
        // metaGTFFields is known only after the first regular record with FORMAT data, so it is
        // saved here rather than in loadMetaInfo.
        if (metaGTFFields != null) {
            meta = variome.getMetaRecord();
            meta.put("gfr", metaGTFFields);
            variome.getDBTable().save(meta);
        }

        long elapsedTime = (new Date()).getTime() - startTime;
        logger.info("Elapsed time is " + elapsedTime + " milliseconds.");

    }

    /**
     * Builds the meta info from the joined header lines.
     */
    private static MetaInfo getMetaInfo(String headerLines) throws Exception {
        return readerFactory.generateMetaInfo(headerLines);
    }

    /**
     * Stores header derived meta info in the variome's meta record.
     */
    private void loadMetaInfo(Variome variome, String headerLines) throws Exception {
        // The header text is run through the meta-info parser, and the stored "vcfhead" is its
        // toString form, not the raw lines.
        MetaInfo metaInfo = getMetaInfo(headerLines);
        meta = variome.getMetaRecord();
        // The variome must already have a meta record; it is fetched again because getMetaRecord
        // may return a different object from the one read in loadVcfIntoVariome.
        if (meta == null) {
            throw new Exception("No meta record found in variome");
        }
        meta.put("vcfhead", metaInfo.toString());
        if (metaGTFFields != null) {
            meta.put("gfr", metaGTFFields);
        }

        List<MetaInfoEntry> annts = metaInfo.getAnnotationSources();
        if (annts != null && !annts.isEmpty()) {
            // Only the values of the first annotation-source entry are stored.
            meta.put("annotsrc", annts.get(0).getValues());
        }

        String sampleQC = metaInfo.getSampleQC();
        if (sampleQC != null && !sampleQC.isEmpty()) {
            // Sample QC and overall call comments are written only when their main value is
            // non-empty.
            meta.put("FusionSampleQC", sampleQC);
            meta.put("SampleQC_Cmts", metaInfo.getSampleQCComments());
        }

        String overallCall = metaInfo.getOverallCall();
        if (overallCall != null && !overallCall.isEmpty()) {
            meta.put("FusionSampleOverallCall", overallCall);
            meta.put("OverallCall_Cmts", metaInfo.getOverallCallComments());
        }

        String gender = metaInfo.getSampleGender();
        if (gender != null && !gender.isEmpty()) {
            meta.put("gender", gender);
        }

        // One save writes all keys gathered above into the variome's table.
        variome.getDBTable().save(meta);

    }

    /**
     * Converts a regular variant line; returns null for a duplicate of the previous variant.
     */
    private Variant processVariantLine(String line, Variant lastVariant) throws Exception {
        Record record = readerFactory.generateRecord(line);
        List<String> obsAlleles = new ArrayList<>();
        Variant thisVariant = recordToVariant(record);
        thisVariant.setTypes();
        // Skip a variant with the same id as the previous one
        if (lastVariant != null && thisVariant.getIDAsString().equals(lastVariant.getIDAsString())) {
            logger.warn("Cannot insert multiple variants with same id key. Skipping " + thisVariant.toString());
            return null;
        }

        // For these types the first ALT allele, with ']' removed, becomes the 5' base pair, and
        // the observed alleles are replaced by a single ".".
        if (thisVariant.getTypes().contains(VariantType.EXPR_CONTROL)
                || thisVariant.getTypes().contains(VariantType.RNA_HOTSPOT)
                || thisVariant.getTypes().contains(VariantType.GENE_EXPRESSION)) {
            String obsAllele = (String) thisVariant.getObservedAlleles().get(0);
            obsAllele = obsAllele.replace("]", "");
            thisVariant.set5BasePair(obsAllele);
            obsAlleles.add(".");
            thisVariant.setObservedAlleles(obsAlleles);
        }
        thisVariant.setMinMetrics();
        if (m_Variome != null && thisVariant.getNonFilterableInfoFieldEnabled()) {
            String nonFilterableInfoFieldsNames = thisVariant.getNonFilterableInfoFieldsNames();
            // The variome stores the field-name string and returns an index, which the variant
            // keeps instead of the names.
            Integer index = m_Variome.setNonFilterableInfoFieldsNames(nonFilterableInfoFieldsNames);
            thisVariant.setNonFilterableInfoFieldsIndex(index);
        }

        return thisVariant;
    }

    /**
     * Combines the two lines of a fusion pair into a single variant.
     *
     * @param fusionVariantLines the 5' and 3' fusion lines
     */
    private Variant processFusionPairedLine(List<String> fusionVariantLines) throws Exception {
        // Element 0 is the 5' partner and element 1 the 3' partner; the returned variant is built
        // on the first record, and data from the second is copied onto it.
        Record record1 = readerFactory.generateRecord(fusionVariantLines.get(0));
        Variant thisVariant1 = recordToVariant(record1);
        String variantID = null;
        String link = "";

        List<String> obsAlleles = new ArrayList<>();
        obsAlleles.add(".");
        thisVariant1.setObservedAlleles(obsAlleles);

        variantID = thisVariant1.getValueOf("ANNOTATION");

        String temp = "";
        Record record2 = readerFactory.generateRecord(fusionVariantLines.get(1));
        Variant thisVariant2 = recordToVariant(record2);
        //line 2
        thisVariant1.set3BasePair("chr" + thisVariant2.getChromosome() + ":" + thisVariant2.getPos());

        thisVariant1.set3Gene(thisVariant2.getFusionGene());
        thisVariant1.setExon2(thisVariant2.getFusionExon());
        thisVariant1.setExon1(thisVariant1.getFusionExon());
        thisVariant1.set5Gene(thisVariant1.getFusionGene());

        thisVariant1.set5BasePair("chr" + thisVariant1.getChromosome() + ":" + thisVariant1.getPos());

        thisVariant1.setFusion1ALTfield(record1.getALT().toString());
        thisVariant1.setFusion2ALTfield(record2.getALT().toString());
        thisVariant1.setFusion2REFfield(record2.getREF().toString());

        // Transcript annotations are made for both partners, each with its own gene, exon and
        // breakpoint string.
        TranscriptAnnotation ta = thisVariant1.createFusionTranscriptAnnotation("refgene", thisVariant1.getFusionGene(), null, "", thisVariant1.getFusionExon(), thisVariant1.get5BasePair());
        ta = thisVariant1.createFusionTranscriptAnnotation("refgene", thisVariant2.getFusionGene(), null, "", thisVariant2.getFusionExon(), thisVariant1.get3BasePair());

        if (variantID != null) {
            // Build a COSMIC or NCBI link from the annotation ID
            if (variantID.contains("COS")) {
                if (variantID.contains("_")) {
                    variantID = variantID.split("_")[0];
                }
                temp = variantID.replace("COSF", "");
                link = "http://cancer.sanger.ac.uk/cosmic/fusion/summary?id=" + temp;
            } else if (variantID.contains("AB") || variantID.contains("EU")) {
                if (variantID.contains("_")) {
                    variantID = variantID.split("_")[0];
                }
                link = "http://www.ncbi.nlm.nih.gov/nuccore/" + variantID;
            }
            // The ID and link are stored as a "links" annotation. The link is empty when the ID
            // matches neither pattern.
            Annotation annotation = new Annotation();
            Map<String, Object> map = new HashMap<>();
            map.put("value", variantID);
            map.put("link", link);
            annotation.addFeatureFromMap(map);
            thisVariant1.addAnnotation("links", annotation);
        }
        // A fusion is "Present" only when its first record's FILTER is exactly "PASS". A null
        // filter or any other value gives "Absent".
        if (thisVariant1.getVcfFilter() != null) {
            if (thisVariant1.getVcfFilter().equals("PASS")) {
                thisVariant1.setFusionPresence("Present");
            } else {
                thisVariant1.setFusionPresence("Absent");
            }
        } else {
            thisVariant1.setFusionPresence("Absent");
        }
        thisVariant1.setTypes();
        return thisVariant1;
    }

    /**
     * Converts an expression control, 5p3p assay, RNA hotspot or gene expression line.
     *
     * @param line the VCF line
     */
    private Variant processExpressionAndMarkersLines(String line) throws Exception {
        Record record1 = readerFactory.generateRecord(line);
        Variant thisVariant1 = recordToVariant(record1);
        List<String> obsAlleles = new ArrayList<>();
        obsAlleles.add(".");
        thisVariant1.setObservedAlleles(obsAlleles);
        // SVTYPE is read from INFO. processLine sends only lines whose text contains one of the
        // expression or marker SVTYPE values, so this value is expected to be present.
        String svtype = thisVariant1.getValueOf("SVTYPE");

        if (svtype.contains(SpecialVariantType.ASSAYS_5P_3P.name)) {
            // For 5p3p assays, the 3' breakpoint is built from the THREE_PRIME_POS INFO value on
            // the same chromosome. For example, chromosome "2" with THREE_PRIME_POS 500 gives
            // "chr2:500".
            thisVariant1.set3BasePair("chr" + thisVariant1.getChromosome() + ":" + thisVariant1.get("THREE_PRIME_POS").toString());
            thisVariant1.set3PPos((Integer) thisVariant1.get("THREE_PRIME_POS"));
        }

        if (svtype.contains("ExprControl") || svtype.contains(SpecialVariantType.RNA_HOTSPOT.name) || svtype.contains(SpecialVariantType.GENE_EXPRESSION.name)) {
            thisVariant1.set3BasePair("");
        }
        // These records have a single gene, which is used as the 3' gene and stored under a
        // "refgene" annotation with key "g".
        thisVariant1.set3Gene(thisVariant1.getFusionGene());
        thisVariant1.set5BasePair("chr" + thisVariant1.getChromosome() + ":" + thisVariant1.getPos());
        thisVariant1.setFusion1ALTfield(record1.getALT().toString());

        Annotation annotation = new Annotation();
        Map<String, Object> map = new HashMap<>();
        map.put("g", thisVariant1.get3Gene());
        annotation.addFeatureFromMap(map);
        thisVariant1.addAnnotation("refgene", annotation);

        // Presence is decided only for ExprControl records: "Present" when FILTER is "PASS",
        // otherwise "Absent". 5p3p, RNA hotspot and gene expression records get "NA".
        if (thisVariant1.getVcfFilter() != null && thisVariant1.getVcfFilter().equals("PASS") && !svtype.contains(SpecialVariantType.ASSAYS_5P_3P.name) && !svtype.contains(SpecialVariantType.RNA_HOTSPOT.name) && !svtype.contains(SpecialVariantType.GENE_EXPRESSION.name)) {
            thisVariant1.setFusionPresence("Present");
        } else if (!svtype.contains(SpecialVariantType.ASSAYS_5P_3P.name) && !svtype.contains(SpecialVariantType.RNA_HOTSPOT.name) && !svtype.contains(SpecialVariantType.GENE_EXPRESSION.name)) {
            thisVariant1.setFusionPresence("Absent");
        } else {
            thisVariant1.setFusionPresence("NA");
        }

        thisVariant1.setTypes();
        return thisVariant1;
    }

    /**
     * Builds a Variant from a parsed VCF record.
     *
     * @param record the parsed VCF record
     */
    private Variant recordToVariant(Record record) throws Exception {
        Variant variant = null;

        boolean cnvType = false;
        boolean longDelType = false;
        boolean fusionType = false;
        boolean exprType = false;
        boolean ratioType = false;
        boolean rnaHotspotType = false;
        boolean geneExpressionType = false;
        // Special types are detected only when ALT is present: CNV and LongDel from the ALT allele
        // list, with or without angle brackets, and the others by substring match on the whole
        // INFO text.
        if (!record.getALT().isMissing()) {
            List<String> altList = record.getALT().getAlleleList();
            if (altList.contains("CNV") || altList.contains("<CNV>")) {
                cnvType = true;
            }

            if (altList.contains("LongDel") || altList.contains("<LongDel>")) {
                longDelType = true;
            }
            if (record.getINFO().toString().contains("SVTYPE=Fusion")) {
                fusionType = true;
            }
            if (record.getINFO().toString().contains("SVTYPE=ExprControl")) {
                exprType = true;
            }
            if (record.getINFO().toString().contains("SVTYPE=" + SpecialVariantType.ASSAYS_5P_3P.name)) {
                ratioType = true;
            }
            if (record.getINFO().toString().contains("SVTYPE=" + SpecialVariantType.RNA_HOTSPOT.name)) {
                rnaHotspotType = true;
            }
            if (record.getINFO().toString().contains("SVTYPE=" + SpecialVariantType.GENE_EXPRESSION.name)) {
                geneExpressionType = true;
            }
        }
        // CNV and LongDel use a constructor whose third argument is 0, while fusion and
        // expression/marker records pass the record ID. When several flags are set, the later
        // assignment is the one kept.
        if (cnvType) {
            variant = new Variant(record.getCHROM().replace("chr", ""), record.getPOS(), 0);
        }
        if (longDelType) {
            variant = new Variant(record.getCHROM().replace("chr", ""), record.getPOS(), 0);
        }
        if (fusionType) {
            variant = new Variant(record.getCHROM().replace("chr", ""), record.getPOS(), record.getID().toString());
        }
        if (exprType) {
            variant = new Variant(record.getCHROM().replace("chr", ""), record.getPOS(), record.getID().toString());
        }
        if (ratioType) {
            variant = new Variant(record.getCHROM().replace("chr", ""), record.getPOS(), record.getID().toString());
        }
        if (rnaHotspotType) {
            variant = new Variant(record.getCHROM().replace("chr", ""), record.getPOS(), record.getID().toString());
        }
        if (geneExpressionType) {
            variant = new Variant(record.getCHROM().replace("chr", ""), record.getPOS(), record.getID().toString());
        }
        else if (!cnvType && !longDelType && !fusionType && !exprType && !ratioType && !rnaHotspotType && !geneExpressionType) {
            variant = new Variant(record.getCHROM().replace("chr", ""), record.getPOS());
        }

        variant.setRefAllele(record.getREF());
        // Fusion IDs ending in "_1" lose that suffix, so "FUS1_1" becomes "FUS1". Other fusion IDs
        // do not set a VCF ID here.
        if (fusionType) {
            String fusionID = record.getID().toString();
            if (fusionID.endsWith("_1")) {
                fusionID = fusionID.substring(0, fusionID.length() - 2);
                variant.setVcfID(fusionID);
            }
        } else {
            variant.setVcfID(record.getID().toString());
        }

        if (!record.getQUAL().isMissing()) {
            double qual = record.getQUAL().getQual();
            variant.setQual(qual);
            // The Phred-scaled QUAL is also turned into a p-value on the variant.
            variant.setPvalueFromPhredQual(qual);
        }
        if (!record.getALT().isMissing()) {
            // CNV and LongDel get a fixed single allele; all other records keep the ALT allele
            // list as parsed.
            if (cnvType) {
                List<String> alleleList = Arrays.asList("CNV");
                variant.setObservedAlleles(alleleList);
            }
            if (longDelType) {
                List<String> alleleList = Arrays.asList("LongDel");
                variant.setObservedAlleles(alleleList);
            } else if (!cnvType) {
                variant.setObservedAlleles(record.getALT().getAlleleList());
            }
        }

        if (!record.getFILTER().isMissing()) {
            variant.setVcfFilter(record.getFILTER().toString());
        }

        if (record.getINFO() != null && !record.getINFO().isMissing()) {
            // "FUNC" is removed from the INFO format string. With a variome, the string is
            // replaced by the index the variome returns for it.
            String infoFormat = record.getINFO().getInfoFormat().replace("FUNC", "");
            if (infoFormat != null) {
                if (m_Variome != null) {
                    Integer infoFormatIndex = m_Variome.setVariantInfoFormat(infoFormat);
                    variant.setInfoFormat(infoFormatIndex.toString());
                } else {
                    variant.setInfoFormat(infoFormat);
                }
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < record.getINFO().getKeys().length; ++i) {
                    if (record.getINFO().getKeys()[i] != null && record.getINFO().getValues()[i] != null) {
                        // FUNC entries and values equal to "NaN" in any case are dropped. Dots in
                        // keys become dashes, so "AF.1" is stored as "AF-1".
                        if (record.getINFO().getKeys()[i].equals("FUNC") || record.getINFO().getValues()[i].equalsIgnoreCase("NaN")) {
                            continue;
                        }
                        String key = record.getINFO().getKeys()[i];
                        variant.setField(key.replace(".", "-"), record.getINFO().getValues()[i]);
                        if (m_Variome != null && key.equals("CI")) {
                            // With a variome, the CI value is adjusted using the variome's gender
                            // and whether the record is a CNV.
                            variant.modifyCI(m_Variome.getGender(), cnvType);
                        }
                    } else if (record.getINFO().getKeys()[i] != null && (record.getINFO().getValues()[i] == null)) {
                        // Keys without values are collected as flags
                        if (builder.length() > 0) {
                            builder.append(",");
                        }
                        builder.append(record.getINFO().getKeys()[i]);
                    }
                }
                String result = builder.toString();
                variant.setFlag(result);
                // This is a substring test on the joined flags, so any flag containing "HS" sets
                // the HS marker.
                if (result.contains("HS")) {
                    variant.put("HS", 1);
                }
                if (result.contains("Non-Confident")) {
                    variant.put("somnc", 1);
                }
            }
        }
        if (cnvType) {
            // For CNV and LongDel records, the INFO END value is copied into the variant ID as the
            // end position "ep".
            variant.getID().put("ep", variant.get("END"));
        }
        if (longDelType) {
            variant.getID().put("ep", variant.get("END"));
        }
        if (record.getFORMAT() != null && !record.getFORMAT().isMissing()) {
            // The first regular record's FORMAT becomes the shared format. A special record seen
            // before that, or any record whose FORMAT differs from the shared one, stores its own.
            // For example, after "GT:GQ:DP" is shared, a record with "GT:AD" keeps "GT:AD" on the
            // variant.
            if (metaGTFFields == null && !cnvType && !longDelType && !fusionType && !exprType && !ratioType && !rnaHotspotType && !geneExpressionType) {
                metaGTFFields = record.getFORMAT().toString();
            } else if (metaGTFFields == null || !metaGTFFields.toString().equals(record.getFORMAT().toString())){
                variant.setGenoTypeFormat(record.getFORMAT().toString());
            }
        }
        if (record.getGENOTYPES() != null && record.getGENOTYPES()[0] != null && !record.getGENOTYPES()[0].isMissing()) {
            String[] genoKeys = record.getFORMAT().getKeys();
            int i;
            for (i = 0; i < genoKeys.length; ++i) {
                // Sample values are matched to FORMAT keys by position. For example, FORMAT
                // "GT:DP" with sample "0/1:35" sets GT=0/1 and DP=35. A "." value is skipped,
                // except GT, which becomes "./.".
                if (!record.getGENOTYPES()[0].getKeys()[i].equals(".")) {
                    variant.setField(genoKeys[i], record.getGENOTYPES()[0].getKeys()[i]);
                } else if (genoKeys[i].equals("GT")) {
                    variant.setField(genoKeys[i], "./.");
                }
            }
            // Second sample fields are stored with an "N" prefix
            if (record.getGENOTYPES().length > 1 && record.getGENOTYPES()[1] != null && !record.getGENOTYPES()[1].isMissing()) {
                for (i = 0; i < genoKeys.length; ++i) {
                    if (!record.getGENOTYPES()[1].getKeys()[i].equals(".")) {
                        variant.setField("N" + genoKeys[i], record.getGENOTYPES()[1].getKeys()[i]);
                    } else if (genoKeys[i].equals("GT")) {
                        variant.setField("N" + genoKeys[i], "./.");
                    }
                }
            }

        }
        if (variant != null) {
            // These final adjustments run after all INFO and sample fields are set, since they
            // work on the finished field set.
            variant.adjustForGVCF();

            if (variant.getNonFilterableInfoFieldEnabled()) {
                variant.saveNonFilterableInfoFields();
            }
        }
        return variant;
    }

    /**
     * Reads lines while they start with '#', trimming each one and adding it to the caller's set.
     * The first non-header line, or null at end of input, is left in m_LastVcfLine for the
     * caller's loop.
     */
    public Set<String> readHeader(BufferedReader vcfBufReader, Set<String> header) throws Exception {
        String line = vcfBufReader.readLine();
        // Build vcfhead string from header.  Make the following exceptional changes:
        // 1. Replace the LEN INFO field to specify Number=.
        // 2. Replace the GQ FORMAT field to specify Number=1
        while (line != null && line.startsWith("#")) {
            line = line.trim();
            // The LEN and GQ definitions are replaced whatever their original Number value, giving
            // Number=. for LEN and Number=1 for GQ.
            if (line.contains("##INFO=<ID=LEN,Number=")) {
                line = "##INFO=<ID=LEN,Number=.,Type=Integer,Description=\"Length of Allele or Copy Number Segment\">";
            }
            if (line.contains("##FORMAT=<ID=GQ,Number=")) {
                line = "##FORMAT=<ID=GQ,Number=1,Type=Integer,Description=\"Genotype Quality, the Phred-scaled marginal (or unconditional) probability of the called genotype\">";
            }
            header.add(line);
            line = vcfBufReader.readLine();
            m_LastVcfLine = line;
        }
        m_LastVcfLine = line;
        // Throws when no header lines were gathered and the set was not seeded by the caller,
        // closing the reader first.
        if (header.size() == 0) {
            vcfBufReader.close();
            throw new VCFParseException(MessageFormat.format(vmeResource.EXCEPTION_2016, ""));
        }
        return header;
    }

    /**
     * Converts the given line into a variant, reading a second line for fusion pairs.
     */
    private Variant processLine(BufferedReader vcfBufReader, String line, Variant lastVariant) throws IOException, Exception {
        // The loop runs more than once only for fusion records, which come as two consecutive
        // lines. For example, a first fusion line is stored and the next line read; a second
        // fusion line completes the pair.
        boolean readAnotherLine = true;
        boolean haveSeenFusion = false;
        Variant variant = null;
        // The flag describes only the line or pair handled by this call.
        m_VariantIsSpecialType = false;
        List<String> fusionVariantLines = new ArrayList<String>();

        while (readAnotherLine) {
            line = line.trim();
            // Any '#' line after data has started is rejected.
            if (!line.isEmpty() && line.startsWith("#")) {
                throw new VCFParseException("Vcf contains header line after variant data : " + line);
            }

            if (line.contains("SVTYPE=Fusion")) {
                haveSeenFusion = true;
                m_VariantIsSpecialType = true;
                fusionVariantLines.add(line);
                if (fusionVariantLines.size() == 2) {
                    variant = processFusionPairedLine(fusionVariantLines);
                    readAnotherLine = false;
                } else {
                    line = vcfBufReader.readLine();
                }
                continue;
            }

            // A non-fusion line right after an unpaired fusion line means the pair is broken, so
            // parsing stops.
            if (haveSeenFusion) {
                throw new VCFParseException("Vcf contains unmatched fusion records. " + line);
            }

            // Expression and marker records are single lines and are flagged as special types.
            if (line.contains("SVTYPE=ExprControl") || line.contains("SVTYPE=5p3pAssays")
                    || line.contains("SVTYPE=RNA_Hotspot") || line.contains("SVTYPE=GeneExpression")) {
                variant = processExpressionAndMarkersLines(line);
                readAnotherLine = false;
                m_VariantIsSpecialType = true;
                continue;
            }

            // Regular lines may return null when they repeat the previous variant's ID.
            variant = processVariantLine(line, lastVariant);
            readAnotherLine = false;
        }
        return variant;
    }

    /**
     * Reports whether the most recent processLine call handled a fusion pair or an
     * expression/marker line.
     */
    public boolean variantIsSpecialType() {
        return m_VariantIsSpecialType;
    }

    /**
     * Before any data loop, this is the first non-header line found by readHeader.
     */
    public String getLastVcfLine() {
        return m_LastVcfLine;
    }
}
