/*
 * Writes a variome's variants to a tab-separated file or a JSON file, and can also write a JSON
 * description of that output layout. export derives variome-wide flags, builds a map from each
 * field to the name of a getter on this class, and hands off to a writer that first fixes its
 * ordered field lists. For each variant the writer sets per-variant CNV flags, calls each listed
 * getter by reflection, then adds per-transcript data from getVariantTranscriptsData and
 * annotation data. The flags and method map must be set, by the constructor or export, before any
 * writer or getter runs.
 */
package com.taldetec.ngs.decisionsupport;

import com.mongodb.DBObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Keeps all export state in instance fields, so one instance handles one export at a time, and
 * export overwrites the variome, flags and field lists left by any earlier run.
 */
public class VariomeExport {
  /**
   * Variome-wide flags, set by the constructor and reset and set again by export; setTsvFields
   * reads them to pick columns, and setJsonFields reads the aneuploidy flag.
   */
  private boolean m_variomeHasCnvOrLongDelVariants = false;
  private boolean m_variomeHasFusionVariants = false;
  private boolean m_isSomaticVariome = false;
  private boolean m_isGeneticDiseaseVariant = false;
  private boolean m_isAneuploidy = false;
  private VariomeType m_variomeType;
  private VariomeExportType m_exportType;
  private Variome m_variome;
  /**
   * Per-variant flags, overwritten by getTsvVariantMainData and getJsonVariantData before any
   * getter is invoked; the confidence, genotype, ISCN, MAF, precision and reference getters read
   * them, so calling those getters directly would see the previous variant's values.
   */
  private boolean m_variantHasCnvOrLongdel = false;
  private boolean m_variantHasCnv = false;
  private Map<VariantFields, String> m_variantTranscriptsData;
  /**
   * Ordered field lists: m_mainFields fixes the TSV main column order, m_transcriptFields the
   * transcript columns, and m_proteinChangeFields the per-change keys in JSON functional objects.
   * All stay null until setTsvFields or setJsonFields runs.
   */
  private List<VariantFields> m_mainFields = null;
  private List<VariantFields> m_transcriptFields = null;
  private List<VariantFields> m_proteinChangeFields = null;

  // Custom headers left out of the TSV export
  private static final List<String> customAnnotationsNotWritten = new ArrayList<String>();
  static
  {
    // getCustomHeaders consults this list only when the variome has no preferred transcripts
    // header, and the JSON export never consults it.
    customAnnotationsNotWritten.add("Oncomine");
  }

  // Field separator for TSV fields
  private final String TSV_DELIM = "\t";

  // Subfield separator for TSV fields
  private final String TSV_FIELD_SEPARATOR = "|";
  private final String TSV_PROTEIN_CHANGE_SEPARATOR = ",";
  private final String TSV_SEARCH_FIELD_SEPARATOR = "\\|";

  // Comment character for TSV
  private final String TSV_COMMENT = "# ";
  /**
   * Finds the commas that List.toString puts between elements, which getTsvVariantTranscriptData
   * turns into TSV_FIELD_SEPARATOR.
   */
  private final String TSV_COMMA = ",";


  /**
   * Written after the header and after every variant row; the row text itself carries no line end.
   */
  private final String TSV_EOL = "\n";

  // JSON Settings
  private final String TAB = "\t";
  private final String TAB2 = "\t\t";
  private final String COMMA = ",";
  private final String LEFT_BRACE = "{";
  private final String RIGHT_BRACE = "}";
  private final String LEFT_BRACKET = "[";
  private final String RIGHT_BRACKET = "]";
  private final String COLON = " : ";
  private final String QUOTE = "\"";
  /**
   * The key order of each JSON variant object follows this list, because getJsonVariantData stores
   * values in a LinkedHashMap.
   */
  private List<VariantFields> m_jsonFields = null;
  /**
   * Keys under which getJsonVariantData nests annotation data and setJsonFunctionalData nests the
   * per-transcript list.
   */
  public static final String JSON_ANNOTATIONS_FIELD = "annotations";
  public static final String JSON_FUNCTIONAL_FIELD = "functional";
  private final String JSON_USER_FIELD = "user";

  // Logger
  private static final Logger logger = Logger.getLogger(VariomeExport.class); 

  /**
   * Maps a field to the name of a getter on this class that takes one Variant, which the writers
   * look up and invoke reflectively. A listed field with no entry here produces neither a TSV cell
   * nor a JSON key.
   */
  private Map<VariantFields, String> m_methodMap;

  /**
   * Leaves every field unset; export fills in the variome, flags and method map, so this instance
   * is usable once export is called.
   */
  VariomeExport()
  {
  }

  /**
   * Prepares state for a later writer call: flags from the variome, the method map and, for JSON,
   * the field lists. export repeats all of this for the variome it receives.
   */
  VariomeExport(VariomeExportType exportType,
                Variome variome)
      throws Exception
  {
    m_variome = variome;
    m_exportType = exportType;
    try
    {
      m_variomeType = m_variome.getVariomeType();
      // These flags are only set to true here; export resets them before setting them for its
      // own variome.
      if (m_variomeType == VariomeType.Somatic)
      {
        m_isSomaticVariome = true;
      }
      else if (m_variomeType == VariomeType.GeneticDisease)
      {
        m_isGeneticDiseaseVariant = true;
      }
      else if (m_variomeType == VariomeType.Aneuploidy)
      {
        m_isAneuploidy = true;
      }
      if (m_variome.containsCNVs() ||
          m_variome.containsLONGDELs())
      {
        m_variomeHasCnvOrLongDelVariants = true;
      }
      if (m_variome.containsFUSIONs())
      {
        m_variomeHasFusionVariants = true;
      }
    }
    catch (Exception e)
    {
      logger.error(e);
      // Logged and rethrown, so a variome whose type or variant kinds cannot be read fails
      // construction.
      throw e;
    }
    createMethodMap();

    // Only JSON needs its field lists prepared here, since exportToTabSpacedValuesFile builds its
    // own through setTsvFields.
    switch(exportType)
    {
      case VARIOME_EXPORT_JSON:
      {
        setJsonFields();
        break;
      }
      default:
      {
        break;
      }
    }
  }

  /**
   * Builds a fresh map on every call. Each name must match a method of this class with a single
   * Variant parameter, because the writers resolve it with getDeclaredMethod on the runtime class;
   * a misspelled name only shows at export time as NoSuchMethodException, which the writers catch
   * per field.
   */
  public void createMethodMap()
      throws Exception
  {
    m_methodMap = new HashMap<VariantFields, String>();
    m_methodMap.put(VariantFields.CHROMOSOME, "getVariantChr");
    m_methodMap.put(VariantFields.POSITION, "getVariantPosition");
    m_methodMap.put(VariantFields.ALLELE_COVERAGE, "getVariantAlleleCoverage");
    m_methodMap.put(VariantFields.CONFIDENCE, "getVariantConfidence");
    m_methodMap.put(VariantFields.COVERAGE, "getVariantCoverage");
    m_methodMap.put(VariantFields.FUSION_PRESENCE, "getVariantFusionPresence");
    m_methodMap.put(VariantFields.GDS_CATEGORY, "getVariantGdsCategory");
    m_methodMap.put(VariantFields.GENOTYPE, "getVariantGenotype");
    m_methodMap.put(VariantFields.ISCN, "getVariantIscn");
    m_methodMap.put(VariantFields.LENGTH, "getVariantLength");
    m_methodMap.put(VariantFields.LOCUS, "getVariantLocus");
    m_methodMap.put(VariantFields.MAF, "getVariantMinorAlleleFrequency");
    m_methodMap.put(VariantFields.NORMAL_ALLELE_COVERAGE, "getVariantNormalAlleleCoverage");
    m_methodMap.put(VariantFields.NORMAL_GENOTYPE, "getVariantNormalGenotype");
    m_methodMap.put(VariantFields.NORMAL_COVERAGE, "getVariantNormalCoverage");
    m_methodMap.put(VariantFields.PRECISION, "getVariantPrecision");
    m_methodMap.put(VariantFields.PVALUE, "getVariantPvalue");
    m_methodMap.put(VariantFields.REFERENCE, "getVariantReference");
    m_methodMap.put(VariantFields.TYPE, "getVariantType");

  }

  /**
   * Returns the allele depth only when the stored record has the AD field, else null; the writers
   * turn null into a blank TSV cell or an omitted JSON key.
   */
  public Object getVariantAlleleCoverage(Variant variant)
  {
    Object result = null;
    if (variant.containsField("AD"))
    {
        result = variant.getAlleleDepth();
    }
    return result;
  }
  public Object getVariantChr(Variant variant)
  {
    String chr = variant.getChromosome();
    return chr;
  }
  /**
   * Reads m_variantHasCnv, so it yields a value only for CNV variants and only after the writer
   * has set the flag for the current variant.
   */
  public Object getVariantConfidence(Variant variant)
  {
    Object result = null;
    if (m_variantHasCnv)
    {
        Object confidence = CNV.getConfidence(variant);
        // A null confidence stays null, giving a blank TSV cell and no JSON key.
        if (confidence != null)
          result = String.valueOf(confidence);
    }
    return result;
  }
  /**
   * Returns the coverage only when the record has the FDP field, else null.
   */
  public Object getVariantCoverage(Variant variant)
  {
    Object result = null;
    if (variant.containsField("FDP"))
    {
      result = variant.getFlowOrBaseCoverage();
    }
    return result;
  }
  /**
   * Returns the fusion presence only when the record has the fusiondet field, else null.
   */
  public Object getVariantFusionPresence(Variant variant)
  {
    Object result = null;
    if (variant.containsField("fusiondet"))
    {
        result = variant.getFusionPresence();
    }
    return result;
  }
  /**
   * Formats the category list by dropping the brackets that List.toString adds: a list of X and Y
   * becomes [X, Y] and then X, Y. An empty list gives null.
   */
  public Object getVariantGdsCategory(Variant variant)
  {
    Object result = null;
    List<GeneticCategoryType> cats = variant.getGeneticCategoryType();
    if (!cats.isEmpty())
    {
      String catsString = cats.toString();
      result = removeBrackets(catsString);
    }
    return result;
  }
  /**
   * Skipped for CNV variants. An empty formatted genotype is turned into null, so it is written as
   * a blank cell or left out of JSON rather than written as an empty string.
   */
  public Object getVariantGenotype(Variant variant)
  {
    Object result = null;
    if (!m_variantHasCnv)
    {
        result = DBUtil.formatObject(variant.getFriendlyGenoTypeAlleles());
        if (result.toString().isEmpty())
          result = null;
    }
    return result;
  }
  /**
   * ISCN text is returned only for CNV or long deletion variants.
   */
  public Object getVariantIscn(Variant variant)
  {
    Object result = null;
    if (m_variantHasCnvOrLongdel)
    {
        result = variant.getISCNFormat();
    }
    return result;
  }
  /**
   * A maximum allele length of 0 maps to null, and any other length is returned boxed as a Long.
   */
  public Object getVariantLength(Variant variant)
  {
    long length = variant.getMaxAlleleLength();
    if (length == 0)
      return null;
    return length;
  }
  /**
   * Fusion variants that carry a VCF ID get it appended, so locus L with ID X gives L_X; without
   * an ID, or for other types, the plain locus is returned.
   */
  public Object getVariantLocus(Variant variant)
  {
    String locus = variant.getLocus();
    if (variant.getTypes().contains(VariantType.FUSION) &&
       (variant.getVcfID() != null))
    {
      String id = variant.getVcfID();
      locus += "_" + id;
    }
    return locus;
  }
  /**
   * The minor allele frequency is withheld from CNV and long deletion variants.
   */
  public Object getVariantMinorAlleleFrequency(Variant variant)
  {
    Object result = null;
    if (!m_variantHasCnvOrLongdel)
    {
        result = variant.getMinorAlleleFrequency();
    }
    return result;
  }
  public Object getVariantNormalAlleleCoverage(Variant variant)
  {
      return variant.getNormalAlleleDepth();
  }
  /**
   * Returns the raw NGTA value of the record without formatting.
   */
  public Object getVariantNormalGenotype(Variant variant)
  {
      return variant.getValueOf("NGTA");
  }

  public Object getVariantNormalCoverage(Variant variant)
  {
      return variant.getNormalCoverage();
  }

  public Object getVariantPosition(Variant variant)
  {
    Integer pos = variant.getPos();
    return pos;
  }
  /**
   * String.valueOf turns a null precision into the text null; in TSV output cleanDataString then
   * strips that text, leaving the cell blank.
   */
  public Object getVariantPrecision(Variant variant)
  {
    Object result = null;
    if (m_variantHasCnv)
    {
        result = String.valueOf(CNV.getCnvPrecision(variant));
    }
    return result;
  }
  /**
   * Returns the value from getPvalue only when the record has the u field, else null.
   */
  public Object getVariantPvalue(Variant variant)
  {
    Object result = null;
    if (variant.containsField("u"))
    {
      result = variant.getPvalue();
    }
    return result;
  }
  /**
   * The reference allele is withheld from CNV and long deletion variants.
   */
  public Object getVariantReference(Variant variant)
  {
    Object result = null;
    if (!m_variantHasCnvOrLongdel)
    {
        result = variant.getRefAllele();
    }
    return result;
  }
  /**
   * Returns the raw t value of the record; writeJsonSchema describes this key with the AlleleType
   * constants.
   */
  public Object getVariantType(Variant variant)
  {
      return variant.getValueOf("t");
  }

  /**
   * Entry point for an export: recomputes every variome-wide flag for the given variome, rebuilds
   * the method map, then dispatches on the export type. Both TSV types produce the same output,
   * and any other type writes nothing and creates no file.
   */
  public void export(
      VariomeExportType exportType,
      Variome variome,
      File exportFile,
      Filter variantFilter)
          throws Exception
  {
      m_variome = variome;
      m_exportType = exportType;
      try
      {
        m_variomeType = m_variome.getVariomeType();
        // Reset first because the instance may already have exported another variome; without
        // this, a flag set for an earlier somatic or CNV variome would add its columns to this
        // one.
        m_isSomaticVariome = false;
        m_isGeneticDiseaseVariant = false;
        m_isAneuploidy = false;
        m_variomeHasCnvOrLongDelVariants = false;
        m_variomeHasFusionVariants = false;
        if (m_variomeType == VariomeType.Somatic)
        {
          m_isSomaticVariome = true;
        }
        else if (m_variomeType == VariomeType.GeneticDisease)
        {
          m_isGeneticDiseaseVariant = true;
        }
        else if (m_variomeType == VariomeType.Aneuploidy)
        {
          m_isAneuploidy = true;
        }
        if (m_variome.containsCNVs() ||
            m_variome.containsLONGDELs())
        {
          m_variomeHasCnvOrLongDelVariants = true;
        }
        if (m_variome.containsFUSIONs())
        {
          m_variomeHasFusionVariants = true;
        }
      }
      catch (Exception e)
      {
        logger.error(e);
        throw e;
      }
      createMethodMap();

      switch(exportType)
      {
        case VARIOME_EXPORT_JSON:
        {
          exportToJsonFile(variome, exportFile, variantFilter);
          break;
        }
        case VARIOME_EXPORT_TSV_SIMPLE:
        case VARIOME_EXPORT_TSV_FULL:
        {
          exportToTabSpacedValuesFile(variome, exportFile, variantFilter);
          break;
        }
        default:
        {
          break;
        }
      }
  }

  /**
   * Collects per-transcript data for one variant as parallel lists keyed by field. CNV or long
   * deletion variants without fusion fill only GENE, fusions fill GENE and EXON, and other
   * variants fill every list while skipping transcripts with an unknown locus classification. In
   * that last case each outer entry is one transcript and holds an inner list with one element per
   * observed allele that matched a peptide change.
   */
  public Map<VariantFields,Object> getVariantTranscriptsData(Variant variant, boolean hasCnv, boolean hasLongDel, boolean hasFusion)
  {
    List<Object> codingList = new ArrayList<Object>();
    List<Object> codonList = new ArrayList<Object>();
    List<Object> funcList = new ArrayList<Object>();
    List<Object> geneList = new ArrayList<Object>();
    List<Integer> exonList = new ArrayList<Integer>();
    List<String> locusList = new ArrayList<String>();
    List<Object> proteinList = new ArrayList<Object>();
    List<Object> transcriptList = new ArrayList<Object>();
    List<Object> siftList = new ArrayList<Object>();
    List<Object> granthamList = new ArrayList<Object>();
    List<Object> polyphenList = new ArrayList<Object>();
    List<Object> obsAlleleList = new ArrayList<Object>();
    List<Object> refAlleleList = new ArrayList<Object>();
    List<Object> dnaPositionList = new ArrayList<Object>();
    List<Object> origAltAlleleList = new ArrayList<Object>();
    List<Object> origRefAlleleList = new ArrayList<Object>();
    List<Object> origDnaPositionList = new ArrayList<Object>();
    List<Object> gtTypeList = new ArrayList<Object>();
    // Gene model order fixes the output order: all refgene transcripts come before all ensgene
    // ones.
    String[] geneModels = {"refgene","ensgene"};
    // The loop below pairs index j of this list with index j of variant.getObservedAlleles(), so
    // the two lists must share their order and length.
    List<Allele> allAlleles = AlleleUtils.getAllObservedAllelesWithoutGenotype(variant);

    for (String geneModel : geneModels)
    {
      GenomicAnnotation gia = variant.getTypedAnnotation(geneModel, GenomicAnnotation.class);
      if (gia != null)
      {
        if (gia.getTranscripts() != null)
        {
          for (TranscriptAnnotation t : gia.getTranscripts())
          {
            List<PeptideChange> pcList = t.getPeptideChanges();
            geneList.add(t.getGeneId());
            // An exon is recorded for fusions and for variants that are neither CNV nor long
            // deletion, and an exon of -1 is stored as null.
            if (hasFusion ||
                (!hasCnv && !hasLongDel))
            {
              int exon = t.getExon();
              if (exon == -1)
                exonList.add(null);
              else
                exonList.add(exon);
            }
            // Only variants that are not CNV, long deletion or fusion get past this test; for the
            // others a transcript contributes nothing beyond gene and exon.
            if (!hasCnv && !hasLongDel && !hasFusion)
            {
              LocusClassification locusClassification = t.getLocusClassification();
              // By this point gene and exon have already been added for this transcript, so a
              // skipped transcript removes them again to keep all lists aligned.
              if (locusClassification == LocusClassification.unknown)
              {
                geneList.remove(geneList.size() - 1);
                exonList.remove(exonList.size() - 1);
                continue;
              }
              locusList.add(locusClassification.toString());
              transcriptList.add(t.getTranscriptId());
              List<String> pcCoding = new ArrayList<String>();
              List<String> pcCodon = new ArrayList<String>();
              List<List<String>> pcFunc = new ArrayList<List<String>>();
              List<List<Double>> pcGranthamScores = new ArrayList<List<Double>>();
              List<List<Double>> pcPolyphen = new ArrayList<List<Double>>();
              List<String> pcProtein = new ArrayList<String>();
              List<List<Double>> pcSiftScores = new ArrayList<List<Double>>();
              List<Integer> pcPositions = new ArrayList<Integer>();
              List<String> pcObsAlleles = new ArrayList<String>();
              List<String> pcRefAlleles = new ArrayList<String>();
              List<Integer> pcDNAPositions = new ArrayList<Integer>();
              List<String> gtTypes = new ArrayList<String>();
              List<String> origObsAlleles = new ArrayList<String>();
              List<String> origRefAlleles = new ArrayList<String>();
              List<Integer> origPositions = new ArrayList<Integer>();

              if ((pcList != null) &&
                  (!pcList.isEmpty()))
              {
                int pcListSize = pcList.size();
                // For each allele, the first peptide change whose observed and reference text are
                // exactly equal (case-sensitive) is taken and later ones are ignored, so each
                // inner list gets at most one element per allele. With two alleles and changes
                // that match only the second, every inner list has one element.
                for (int j = 0; j < allAlleles.size(); j++)
                {
                  Allele va = allAlleles.get(j);
                  String origAllele = (String) variant.getObservedAlleles().get(j);
                  for (int i = 0; i < pcListSize; i++)
                  {
                    PeptideChange pc = pcList.get(i);
                    if ((!pc.getObsAllele().equals(va.getObs())) ||
                        (!pc.getRefAllele().equals(va.getRef())))
                    {
                      continue;
                    }
                    
                    String protein = pc.toHGVS();
                    pcProtein.add(protein);
                    
                    //Write Codon
                    String codon = pc.getCodon();
                    pcCodon.add(codon);
                    
                    //Write Coding
                    pcCoding.add(HGVSUtil.toHGVScDNA(variant, t, pc));
                    
                    //Write Position
                    Integer pcPos = pc.getPos();
                    pcPositions.add(pcPos);
                    
                    //Write obsAllele
                    String obsAllele = pc.getObsAllele();
                    pcObsAlleles.add(obsAllele);
                    
                    //Write refAllele
                    String refAllele = pc.getRefAllele();
                    pcRefAlleles.add(refAllele);
                    
                    //Write DNA Position
                    Integer dnaPos = pc.getDNAPos();
                    // A null DNA position is kept as null, so this list lines up with pcProtein.
                    if(dnaPos != null) {
                      pcDNAPositions.add(dnaPos);
                    } else {
                      pcDNAPositions.add(null);
                    }


                    // The ORIGINAL lists record the variant-level allele text at this index, the
                    // variant's reference and its position, once per matched change, so they line
                    // up with the change lists.
                    origObsAlleles.add(origAllele);
                    origRefAlleles.add(variant.getRefAllele());
                    origPositions.add(variant.getPos());
                    //Write GT Type
                    if(variant.getTypes().contains(VariantType.NOCALL)) {
                        gtTypes.add(".");
                    }
                    else 
                    {
                      // A change is pos when some allele from getNormalizedObservedAlleles has the
                      // same reference and observed text, ignoring case, and also the same
                      // position when the change has a DNA position; otherwise it is neg.
                      Boolean posflag = false;
                      List<Allele> variantAlleles = variant.getNormalizedObservedAlleles();
                      for(Allele a : variantAlleles) {
                        if(pc.getDNAPos() != null) {
                          if(a.getPos() == pc.getDNAPos().intValue() && a.getRef().equalsIgnoreCase(pc.getRefAllele()) && a.getObs().equalsIgnoreCase(pc.getObsAllele())) {
                            posflag = true;
                          }
                        }
                        else {
                          if(a.getRef().equalsIgnoreCase(pc.getRefAllele()) && a.getObs().equalsIgnoreCase(pc.getObsAllele())) {
                            posflag = true;
                          }
                        }
                      }
                      if(posflag) {
                        gtTypes.add("pos");
                      }
                      else {
                        gtTypes.add("neg");
                      }
                    }
                        
                    //Write Functional Classifications
                    List<FunctionalClassification> funcClass = pc.getFunctionalClassifications();
                    // When there are no functional classifications null is added, so pcFunc stays
                    // aligned with pcProtein.
                    if (funcClass != null)
                    {
                      List<String> funcClassStringList = new ArrayList<String>();
                      for (FunctionalClassification func : funcClass)
                      {
                        funcClassStringList.add(func.toString());
                      }
                      pcFunc.add(funcClassStringList);
                    }
                    else
                      pcFunc.add(null);

                    //Write Sift Scores
                    List<Double> siftScores = pc.getSiftScores();
                    // Score lists are stored exactly as returned, null included, with one entry
                    // per matched change.
                    pcSiftScores.add(siftScores);
                    
                    //Write PolyPhen Scores
                    List<Double> polyphenScores = pc.getPolyPhenScores();
                    pcPolyphen.add(polyphenScores);
                    
                    //Write Grantham Scores
                    List<Double> granthamScores = pc.getGranthamScores();
                    pcGranthamScores.add(granthamScores);
                    
                    // Stops at the first matching change for this allele.
                    break;

                  } // end forloop checking against peptide change
                } // end forLoop allAlleles
              } // end if peptide change processing
              
              //Variant Specific Transcripts data
              codingList.add(pcCoding);
              // Every kept transcript appends to every list even when no change matched and the
              // inner lists are empty, so index i names the same transcript in the gene, exon,
              // transcript, location and change lists.
              codonList.add(pcCodon);
              funcList.add(pcFunc);
              granthamList.add(pcGranthamScores);
              polyphenList.add(pcPolyphen);
              proteinList.add(pcProtein);
              siftList.add(pcSiftScores);
              obsAlleleList.add(pcObsAlleles);
              refAlleleList.add(pcRefAlleles);
              dnaPositionList.add(pcDNAPositions);
              origAltAlleleList.add(origObsAlleles);
              origRefAlleleList.add(origRefAlleles);
              origDnaPositionList.add(origPositions);
              gtTypeList.add(gtTypes);
            }
          } // end transcript list loop
        }  }// end gia !=null
    }//End Geneloop

    // Every key is always present, even when its list is empty, so callers can cast and call
    // size() without a null check.
    Map<VariantFields,Object> valuesMap = new HashMap<VariantFields,Object>();
    valuesMap.put(VariantFields.GENE, geneList);
    valuesMap.put(VariantFields.TRANSCRIPT, transcriptList);
    valuesMap.put(VariantFields.LOCATION, locusList);
    valuesMap.put(VariantFields.CODON, codonList);
    valuesMap.put(VariantFields.FUNCTION, funcList);
    valuesMap.put(VariantFields.EXON, exonList);
    valuesMap.put(VariantFields.PROTEIN, proteinList);
    valuesMap.put(VariantFields.CODING, codingList);
    valuesMap.put(VariantFields.SIFT, siftList);
    valuesMap.put(VariantFields.POLYPHEN, polyphenList);
    valuesMap.put(VariantFields.GRANTHAM, granthamList);
    valuesMap.put(VariantFields.OBSERVED_ALLELE, obsAlleleList);
    valuesMap.put(VariantFields.GT_TYPE, gtTypeList);
    valuesMap.put(VariantFields.REF_ALLELE, refAlleleList);
    valuesMap.put(VariantFields.DNA_POSITION, dnaPositionList);
    valuesMap.put(VariantFields.ORIGINAL_ALT_ALLELE, origAltAlleleList);
    valuesMap.put(VariantFields.ORIGINAL_REF_ALLELE, origRefAlleleList);
    valuesMap.put(VariantFields.ORIGINAL_DNA_POSITION, origDnaPositionList);

    return valuesMap;
  }

  /**
   * Builds the JSON annotations object. Each annotation source header with a non-empty VCF value
   * maps to that value split on colons, so a:b:c becomes [a, b, c], and non-empty custom data
   * strings are gathered under custom. Headers without a value and empty custom strings are left
   * out, and an empty map tells the caller to omit the key.
   */
  public Map<String, Object> getVariantAnnotationData(Variant variant, List<String> asHeaders, List<String> cusHeaders)
  {
    // Build Annotations data for JSON data
    Map<String, Object> annotationsMap = new HashMap<String, Object>();
    Map<String, String> vcfInfo = variant.getVCFAnnotations();
    String delim = ":";

    // VCFAnnotations
    for(String h : asHeaders)
    {
      String value = vcfInfo.get(h);
      if ((value!=null) &&
          (!value.isEmpty()))
      {
        String[] values = value.split(delim);
        annotationsMap.put(h, values);
      }
    }
    List<String> cusdata = variant.getCustomData(asHeaders, cusHeaders);
    if ((cusdata != null) &&
        (cusdata.size() != 0))
    {
        List<String> dataList = new ArrayList<String>();
        for (String str : cusdata)
        {
            if (!str.isEmpty())
            {
                dataList.add(str);
            }
        }
        if (dataList.size() != 0)
        {
            annotationsMap.put("custom", dataList.toArray(new String[0]));
        }
    }

    return annotationsMap;
  }

  /**
   * Strips every square bracket, so [A, B] becomes A, B.
   */
  private String removeBrackets(String value)
  {
    String newValue = value.replace("[", "");
    newValue = newValue.replace("]", "");
    return newValue;
  }
  /**
   * Flattens List.toString output into compact cell text by removing brackets, every occurrence of
   * null (including inside longer words) and all spaces. Example: [[A, null], [B]] becomes A,,B,
   * so the nesting is lost and only commas separate the values.
   */
  private String cleanDataString(String value)
  {
    String newValue = value.replace("[", "");
    newValue = newValue.replace("]", "");
    newValue = newValue.replace("null", "");
    newValue = newValue.replace(" ", "");
    return newValue;
  }

  /**
   * Filters the variome's custom headers for TSV only and keeps their order. With no preferred
   * transcripts header set, names found exactly in customAnnotationsNotWritten are dropped; with
   * one set, only the header matching it case-insensitively is dropped and the not-written list is
   * ignored.
   */
  private List<String> getCustomHeaders(Variome variome, List<String> asHeaders)
      throws Exception
  {
    List<String> filteredCusHeaders = new ArrayList<String>();
    List<String> cusHeaders = variome.getCustomHeaders(asHeaders);

    // Skip headers in customAnnotationsNotWritten, or the preferred transcripts
    // header when one is set
    boolean found = false;
    int size = cusHeaders.size();
    String preftrans = variome.getPreferredTranscripts();
    for (int i = 0; i < size; i++)
    {
      String name = cusHeaders.get(i);
      found = false;
      if ((preftrans == null) ||
          (preftrans.isEmpty()))
      {
        for (String notWrittenName : customAnnotationsNotWritten)
        {
          if (notWrittenName.equals(name))
          {
            found = true;
            break;
          }
        }
      }
      else
      {
        if (preftrans.equalsIgnoreCase(name))
        {
          found = true;
        }
      }
      if (!found)
      {
        filteredCusHeaders.add(name);
      }
    }

    return filteredCusHeaders;
  }

  /**
   * Writes the header line, then one line per variant from the chosen iterator. setTsvFields must
   * run first, because the header and every row read the field lists it builds.
   */
  public void exportToTabSpacedValuesFile(
      Variome variome, File tsvFile, Filter variantFilter)
          throws Exception
  {
    // Set variome export fields
    setTsvFields();

    int numVariantsExported = 0;
    List<String> asHeaders = variome.getTSVAnnotationSourceHeaders();
    List<String> cusHeaders = getCustomHeaders(variome, asHeaders);
    BufferedWriter bufferedWriter = null;
    VariantIterator iterator = null;
    try
    {
        // Create buffered writer for TSV file
        bufferedWriter = new BufferedWriter(new FileWriter(tsvFile));

        // Get TSV header and write it to file
        String header = getTsvHeader(asHeaders, cusHeaders);
        bufferedWriter.write(header);

        // Get variome variant iterator
        // A null filter exports every variant.
        if (variantFilter == null)
        {
            iterator = variome.getVariantIterator();
        }
        else
        {
          iterator = variome.filter(variantFilter);
        }
        // Write TSV tabbed line for each variant in iterator
        while (iterator.hasNext())
        {
          Variant variant = iterator.next();
          String variantData = getTsvVariantData(variant, asHeaders, cusHeaders);
          bufferedWriter.write(variantData);
          bufferedWriter.write(TSV_EOL);
          numVariantsExported++;
        }
        // Close iterator
        iterator.close();
        iterator = null;
        bufferedWriter.close();
      }
      catch (Exception e)
      {
        // Logged, printed and rethrown, and whatever was already written stays in the file.
        logger.error(e);
        e.printStackTrace();
        throw e;
      }
      finally
      {
        if (iterator != null)
          iterator.close();
        if (bufferedWriter != null)
          bufferedWriter.close();
      }
  }

  /**
   * Fills the TSV field lists from the variome-wide flags, and list order is column order.
   * Aneuploidy gets six fixed main columns and returns early, leaving the other lists as they
   * were, since aneuploidy rows skip transcript data. Otherwise the main columns depend on the
   * somatic, fusion, CNV or long deletion and genetic disease flags, and twelve transcript columns
   * follow.
   */
  private void setTsvFields()
  {
    m_mainFields = new ArrayList<VariantFields>();
    if (m_isAneuploidy)
    {
      m_mainFields.add(VariantFields.CHROMOSOME);
      m_mainFields.add(VariantFields.POSITION);
      m_mainFields.add(VariantFields.TYPE);
      m_mainFields.add(VariantFields.ISCN);
      m_mainFields.add(VariantFields.CONFIDENCE);
      m_mainFields.add(VariantFields.PRECISION);
      return;
    }
    //main fields
    m_mainFields.add(VariantFields.LOCUS);
    m_mainFields.add(VariantFields.TYPE);
    m_mainFields.add(VariantFields.REFERENCE);
    m_mainFields.add(VariantFields.LENGTH);
    m_mainFields.add(VariantFields.GENOTYPE);

    if (m_variomeType == VariomeType.Somatic)
    {
      m_mainFields.add(VariantFields.NORMAL_GENOTYPE);
    }
    m_mainFields.add(VariantFields.PVALUE);
    m_mainFields.add(VariantFields.COVERAGE);
    m_mainFields.add(VariantFields.ALLELE_COVERAGE);
    m_mainFields.add(VariantFields.MAF);
    if (m_variomeHasFusionVariants)
    {
      m_mainFields.add(VariantFields.FUSION_PRESENCE);
    }
    if (m_variomeHasCnvOrLongDelVariants)
    {
      m_mainFields.add(VariantFields.ISCN);
      m_mainFields.add(VariantFields.CONFIDENCE);
      m_mainFields.add(VariantFields.PRECISION);
    }
    if (m_isSomaticVariome)
    {
      m_mainFields.add(VariantFields.NORMAL_COVERAGE);
      m_mainFields.add(VariantFields.NORMAL_ALLELE_COVERAGE);
    }
    if (m_isGeneticDiseaseVariant)
    {
      m_mainFields.add(VariantFields.GDS_CATEGORY);
    }

    // Transcript fields
    m_transcriptFields = new ArrayList<VariantFields>();
    m_transcriptFields.add(VariantFields.GENE);
    m_transcriptFields.add(VariantFields.TRANSCRIPT);
    m_transcriptFields.add(VariantFields.LOCATION);
    m_transcriptFields.add(VariantFields.FUNCTION);
    m_transcriptFields.add(VariantFields.CODON);
    m_transcriptFields.add(VariantFields.EXON);
    m_transcriptFields.add(VariantFields.PROTEIN);
    m_transcriptFields.add(VariantFields.CODING);
    m_transcriptFields.add(VariantFields.SIFT);
    m_transcriptFields.add(VariantFields.POLYPHEN);
    m_transcriptFields.add(VariantFields.GRANTHAM);
    m_transcriptFields.add(VariantFields.OBSERVED_ALLELE);

    // Protein change fields
    m_proteinChangeFields = new ArrayList<VariantFields>();
    // Read only by setJsonFunctionalData; the TSV writer never uses this list.
    m_proteinChangeFields.add(VariantFields.FUNCTION);
    m_proteinChangeFields.add(VariantFields.CODON);
    m_proteinChangeFields.add(VariantFields.PROTEIN);
    m_proteinChangeFields.add(VariantFields.CODING);
    m_proteinChangeFields.add(VariantFields.SIFT);
    m_proteinChangeFields.add(VariantFields.POLYPHEN);
    m_proteinChangeFields.add(VariantFields.GRANTHAM);
    m_proteinChangeFields.add(VariantFields.OBSERVED_ALLELE);
  }

  /**
   * Builds the header line: a comment marker, then each main and transcript column name followed
   * by a tab, then annotation headers joined by tabs with none after the last, then custom headers
   * preceded by one tab. getTsvVariantData writes tabs in the same pattern, so header and row
   * cells line up. With no annotation headers and one custom header X, the line ends
   * OBSERVED_ALLELE, two tabs, then X.
   */
  public String getTsvHeader(List<String> asHeaders, List<String> cusHeaders)
  {
    String header;
    StringBuilder buffer = new StringBuilder();
    buffer.append(TSV_COMMENT);

    // Main 
    for(VariantFields field : m_mainFields)
    {
      buffer.append(field.name).append(TSV_DELIM);
    }

    // Transcript header exist only if not an aneuploidy
    if (!m_isAneuploidy)
    {
      for(VariantFields field : m_transcriptFields)
      {
        buffer.append(field.name).append(TSV_DELIM);
      }

      // Get annotations headers
      int size = asHeaders.size();
      for (int i = 0; i < size; i++)
      {
        String header1 = asHeaders.get(i);
        buffer.append(header1);
        if (i < size - 1)
        {
          buffer.append(TSV_DELIM);
        }
      }
    }

    // Get custom annotations headers
    int size = cusHeaders.size();
    // The separating tab is written only when custom headers exist, so the line does not end with
    // a trailing empty column. Aneuploidy rows hold no custom data, so no custom headers are written.
    if ((size > 0) && !m_isAneuploidy)
    {
      buffer.append(TSV_DELIM);
      for (int i = 0; i < size; i++)
      {
        buffer.append(cusHeaders.get(i));
        if (i < size-1)
        {
          buffer.append(TSV_DELIM);
        }
      }
    }
    buffer.append(TSV_EOL);
    header = buffer.toString();

    return header;
  }

  /**
   * Concatenates the main, transcript and annotation cells of one variant, while aneuploidy rows
   * stop after the main cells. No line end is added here; the caller writes it.
   */
  public String getTsvVariantData(Variant variant, List<String> asHeaders, List<String> cusHeaders)
  {
    String variantData;
    StringBuilder buffer = new StringBuilder();
    getTsvVariantMainData(variant, buffer);
    if (!m_isAneuploidy)
    {
      getTsvVariantTranscriptData(variant, buffer);
      getTsvVariantAnnotationData(variant, asHeaders, cusHeaders, buffer);
    }
    variantData = buffer.toString();
    return variantData;
  }

  /**
   * Sets the per-variant flags first, since the getters read them, then writes one tab-terminated
   * cell per main field: null becomes an empty cell, and any other result its toString passed
   * through cleanDataString. A getter that throws, directly or through reflection, is reported on
   * standard error and in the log and still yields an empty cell, so the column count matches the
   * header.
   */
  public void getTsvVariantMainData(Variant variant, StringBuilder buffer)
  {
      boolean hasCnv = (variant.getTypes().contains(VariantType.CNV));
      boolean hasLongDel = (variant.getTypes().contains(VariantType.LONGDEL));
      boolean variantHasCnvOrLongdel = ((hasCnv || hasLongDel));
      m_variantHasCnv = hasCnv;
      m_variantHasCnvOrLongdel = (hasCnv || hasLongDel);
      int num_fields = 0;

      // Main data
      for(VariantFields field : m_mainFields)
      {
          try
          {
            if (m_methodMap.containsKey(field))
            {
              Class cl = getClass();
              // The method is looked up by name again for every field of every variant.
              Method method = cl.getDeclaredMethod(m_methodMap.get(field), Variant.class);
              Object data = method.invoke(this,variant);
              String sdata = "";
              if (data == null)
              {
                  sdata = "";
              }
              else
              {
                  sdata = data.toString();
                  sdata = cleanDataString(sdata);
              }
              buffer.append(sdata).append(TSV_DELIM);
              num_fields++;
            }
          }
          catch(Exception e)
          {
            String msg = String.format("Problem processing variant %s for \"%s\" field. Exception is: %s", 
                variant.getLocus(), field.name, e);
            System.err.println(msg);
            logger.error(msg);
            buffer.append(TSV_DELIM);
            num_fields++;
          }
      }
  }


  /**
   * Writes one tab-terminated cell per transcript field. Each value is a list that cleanDataString
   * flattens and whose commas are then replaced by pipes, so transcript and change boundaries both
   * become a pipe. An exon list [3, null] gives 3, and then 3|, while a gene list [A, B] gives
   * A|B.
   */
  public void getTsvVariantTranscriptData(Variant variant, StringBuilder buffer)
  {
    boolean hasCnv = (variant.getTypes().contains(VariantType.CNV));
    boolean hasLongDel = (variant.getTypes().contains(VariantType.LONGDEL));
    boolean hasFusion = (variant.getTypes().contains(VariantType.FUSION));
    String regExp = "\\|$";

    // Transcript data
    Map<VariantFields,Object> variantTranscriptsData = getVariantTranscriptsData(variant, hasCnv, hasLongDel, hasFusion);
    int num_fields = 0;
    for(VariantFields field : m_transcriptFields)
    {
      Object data = variantTranscriptsData.get(field);
      String sdata = "";
      if (data == null)
      {
        sdata = "";
      }
      else
      {
          sdata = data.toString();
          sdata = cleanDataString(sdata);
          if (sdata.contains(TSV_COMMA))
          {
            sdata = sdata.replace(TSV_COMMA, TSV_FIELD_SEPARATOR);
          }
      }
      buffer.append(sdata).append(TSV_DELIM);
      num_fields++;
    }
  }

  /**
   * Extracts a value from custom data text: it takes the text between the first [ and the first ]
   * and, if that text holds =, returns what follows the first =. x[k=v]y gives v. If the brackets
   * are missing or out of order, or no = lies between them, the input is returned unchanged.
   */
  private String getMyVariantData(String data)
  {
    String str = data;
    if ((data != null) &&
        (!data.isEmpty()))
    {
      if (data.contains("[") && data.contains("]"))
      {
        int index1 = data.indexOf("[");
        int index2 = data.indexOf("]");
        if (index2 > index1)
        {
          String temp = data.substring(index1+1, index2);
          if ((!temp.isEmpty()) &&
              (temp.contains("=")))
          {
            int index = temp.indexOf("=");
            str = temp.substring(index+1);
          }
        }
      }
    }
    return str;
  }
  /**
   * Writes annotation values in asHeaders order, joined by tabs with none after the last, with
   * missing or empty values as empty cells. If custom headers exist, one tab precedes the custom
   * part. With null custom data, n headers give n-1 tabs and one space, which still makes n cells.
   * Otherwise each header's cell is the first custom data string that contains the header text
   * anywhere, or empty if none does.
   */
  public void getTsvVariantAnnotationData(Variant variant, List<String> asHeaders, List<String> cusHeaders, StringBuilder buffer)
  {
    Map<String, String> vcfInfo = variant.getVCFAnnotations();

    //VCFAnnotations
    int size = asHeaders.size();
    for (int i = 0; i < size; i++)
    {
      String h = asHeaders.get(i);
      String value = vcfInfo.get(h);
      if ((value == null) ||
          (value.isEmpty()))
      {
        value = "";
      }
      buffer.append(value);
      if (i < size-1)
      {
        buffer.append(TSV_DELIM);
      }
    }
    List<String> cusDataList = variant.getCustomData(asHeaders, cusHeaders);
    int cusHeadersSize = cusHeaders.size();
    if (cusHeadersSize != 0)
      buffer.append(TSV_DELIM);
    if (cusDataList == null)
    {
      for (int i = 0; i < cusHeadersSize-1; i++)
      {
        buffer.append(TSV_DELIM);
      }
      buffer.append(" ");
    }
    else
    {
      int cusDataSize = cusDataList.size();

      for (int i = 0; i < cusHeadersSize; i++)
      {
        String cusHeader = cusHeaders.get(i);
        // A header that begins with this prefix and a space is searched for by the bare prefix.
        if (cusHeader.startsWith("Oncomine "))
          cusHeader = "Oncomine";
        String cusDataFound = "";
        for (int j = 0; j < cusDataSize; j++)
        {
          String cusData = cusDataList.get(j);
          if (cusData.indexOf(cusHeader, 0) != -1)
          {
            // Entries under the header named in this test, matched ignoring case, are reduced by
            // getMyVariantData, and all other entries are written whole.
            if (cusHeader.equalsIgnoreCase("MyVariants"))
              cusDataFound = getMyVariantData(cusData);
            else
              cusDataFound = cusData;
            break;
          }
        }
        buffer.append(cusDataFound);
        if (i < cusHeadersSize-1)
        {
          buffer.append(TSV_DELIM);
        }
      }
    }
  }

  /**
   * Streams a single JSON object holding a meta object and a variants array, serialising each
   * variant's map into the open generator. setJsonFields runs first so the field lists match this
   * variome. Custom headers come straight from the variome, without the getCustomHeaders filter
   * that TSV uses.
   */
  public void exportToJsonFile(Variome variome, File jsonFile, Filter variantFilter)
      throws Exception
  {
    // Set variome export fields
    setJsonFields();

    List<String> asHeaders = variome.getTSVAnnotationSourceHeaders();
    List<String> cusHeaders = variome.getCustomHeaders(asHeaders);

    PrintWriter jsonPrintWriter = null;
    JsonGenerator jsonGenerator = null;
    VariantIterator iterator = null;
    try
    {
      ObjectMapper jsonMapper = new ObjectMapper();
      JsonFactory jsonFactory = new JsonFactory();
      jsonPrintWriter = new PrintWriter(jsonFile);
      jsonGenerator = jsonFactory.createJsonGenerator(jsonPrintWriter);
      jsonGenerator.useDefaultPrettyPrinter();

      // Get variome variant iterator
      if (variantFilter == null)
      {
        iterator = variome.getVariantIterator();
      }
      else
      {
        iterator = variome.filter(variantFilter);
      }

      // Write main wrapper
      jsonGenerator.writeStartObject();

      // Write meta data info
      String variomeName = variome.getDBTable().getName();
      // number_of_variants is the variome's total count, even when a filter makes the iterator
      // yield fewer variants.
      long numVariants = variome.getVariantCount();
      String sampleID = variome.getSampleID();
      String analysisID = variome.getAnalysisID();
      jsonGenerator.writeFieldName("meta");
      jsonGenerator.writeStartObject();
      jsonGenerator.writeStringField("variome_name", variomeName);
      jsonGenerator.writeStringField("sample_id", sampleID);
      jsonGenerator.writeStringField("analysis_id", analysisID);
      jsonGenerator.writeNumberField("number_of_variants", numVariants);
      // Get and write meta record fields
      DBObject meta = variome.getMetaRecord();
      if (meta != null)
      {
        // annotation_sources is written only when the meta record has annotsrc, while variome_type
        // is written from vt whenever a meta record exists.
        List<String> annotationSource = (List<String>)meta.get("annotsrc");
        if (annotationSource != null)
        {
          jsonGenerator.writeFieldName("annotation_sources");
          jsonGenerator.writeStartArray();
          for (String src : annotationSource)
          {
            jsonGenerator.writeString(src);
          }
          jsonGenerator.writeEndArray();
        }
        String variomeType = (String)meta.get("vt");
        jsonGenerator.writeStringField("variome_type", variomeType);
      }
      jsonGenerator.writeEndObject();

      // Write start of variants array
      jsonGenerator.writeFieldName("variants");
      jsonGenerator.writeStartArray();

      // Write JSON object for each variant in iterator
      while (iterator.hasNext())
      {
        Variant variant = iterator.next();
        Map<String, Object> variantData = getJsonVariantData(variant, asHeaders, cusHeaders);
        // ObjectMapper writes the whole map as one value inside the variants array already opened
        // on this generator.
        jsonMapper.writeValue(jsonGenerator, variantData);
      }

      // Write end of variants array
      jsonGenerator.writeEndArray();
      // Write end of main wrapper
      jsonGenerator.writeEndObject();

      // Close iterator and json data
      iterator.close();
      // Nulling after close keeps the finally block from closing the iterator and generator twice.
      iterator = null;
      jsonGenerator.close();
      jsonGenerator = null;
      jsonPrintWriter.flush();
      jsonPrintWriter.close();
    }
    catch (Exception e)
    {
      logger.error(e);
      e.printStackTrace();
      throw e;
    }
    finally
    {
      if (iterator != null)
        iterator.close();
      if (jsonGenerator != null)
        jsonGenerator.close();
      if (jsonPrintWriter != null)
        jsonPrintWriter.close();
    }
  }

  /**
   * Builds one variant's JSON object: it sets the per-variant flags, adds each m_jsonFields value
   * whose getter returns non-null, then adds functional and annotations entries when they are
   * non-empty. A getter failure is logged and that key is left out. LOCATION has no method map
   * entry, so it is never a top-level key; locations appear only inside functional objects.
   */
  public Map<String, Object> getJsonVariantData(Variant variant, List<String> asHeaders, List<String> cusHeaders)
  {
    boolean hasCnv = (variant.getTypes().contains(VariantType.CNV));
    boolean hasLongDel = (variant.getTypes().contains(VariantType.LONGDEL));
    boolean hasFusion = (variant.getTypes().contains(VariantType.FUSION));
    boolean variantHasCnvOrLongdel = ((hasCnv || hasLongDel));
    m_variantHasCnv = hasCnv;
    m_variantHasCnvOrLongdel = (hasCnv || hasLongDel);

    Map<String, Object> variantDataMap = new LinkedHashMap<String, Object>();
    for(VariantFields field : m_jsonFields)
    {
      try
      {
        if (m_methodMap.containsKey(field))
        {
          Class cl = getClass();
          Method method = cl.getDeclaredMethod(m_methodMap.get(field), Variant.class);
          Object data = method.invoke(this,variant);
          if (data != null)
          {
              variantDataMap.put(field.name, data);
          }
          if (field==VariantFields.POSITION)
          {
          }
        }
      }
      catch (Exception e)
      {
        logger.error(e);
      }
    }

    // Build functional wrapper for JSON data
    Map<VariantFields,Object> variantTranscriptsData = getVariantTranscriptsData(variant, hasCnv, hasLongDel, hasFusion);
    // For aneuploidy, setJsonFields leaves m_transcriptFields untouched; if it is still null,
    // setJsonFunctionalData adds no functional key.
    setJsonFunctionalData(variantTranscriptsData, variantDataMap);

    // Build Annotations data for JSON data
    Map<String, Object> annotationsMap = getVariantAnnotationData(variant, asHeaders, cusHeaders);
    if (annotationsMap.size() > 0)
    {
      variantDataMap.put(JSON_ANNOTATIONS_FIELD, annotationsMap);
    }

    return variantDataMap;
  }

  /**
   * Turns the parallel transcript lists into a list of flat maps. For gene index i it takes the
   * transcript, location and exon at i when those lists are long enough, then the longest inner
   * list among the protein change fields at i. When that length is zero, one map is built;
   * otherwise one map is built per change index j, holding each field's non-null j-th value. A
   * transcript with two matched changes yields two maps that share gene and transcript.
   */
  public void setJsonFunctionalData(Map<VariantFields,Object> variantTranscriptsData, Map<String, Object> variantDataMap)
  {
    if (m_transcriptFields == null)
      return;
    List<Map<String, Object>> functionalList = new ArrayList<Map<String, Object>>();
    List<Object> geneList = (List<Object>)variantTranscriptsData.get(VariantFields.GENE);
    List<Object> transList = (List<Object>)variantTranscriptsData.get(VariantFields.TRANSCRIPT);
    List<Object> locList = (List<Object>)variantTranscriptsData.get(VariantFields.LOCATION);
    List<Object> exonList = (List<Object>)variantTranscriptsData.get(VariantFields.EXON);

    int num_genes = geneList.size();
    int num_trans = transList.size();
    int num_loc = locList.size();
    int num_exon = exonList.size();

    for (int i = 0; i < num_genes; i++)
    {
      Object geneObj = geneList.get(i);
      Object transObj;
      if (i < num_trans)
        transObj = transList.get(i);
      else
        transObj = null;
      Object locObj;
      if (i < num_loc)
        locObj = locList.get(i);
      else
        locObj = null;
      Object exonObj;
      if (i < num_exon)
        exonObj = exonList.get(i);
      else
        exonObj = null;

      // Get maximum size of protein change fields for this gene
      int pcFieldSize = 0;
      for(VariantFields field : m_proteinChangeFields)
      {
        List<Object> dataList = (List<Object>)variantTranscriptsData.get(field);
        // Lists shorter than the gene list, such as the empty change lists of fusions, are skipped
        // rather than indexed out of range.
        if (i >= dataList.size())
        {
          continue;
        }
        Object dataObj = dataList.get(i);
        if (dataObj instanceof List)
        {
          List<Object> dataObjList = (List<Object>)dataList.get(i);
          if (dataObjList.size() > pcFieldSize)
          {
            pcFieldSize = dataObjList.size();
          }
        }
      }
      // CNV and long deletion variants have only genes, so this size stays 0 and each gene yields
      // a map holding the gene alone.
      if (pcFieldSize == 0)
      {
        // No protein change found
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // These maps are HashMaps, so key order inside functional objects is not fixed, unlike the
        // top-level variant object.
        dataMap.put(VariantFields.GENE.name, geneObj);
        if (transObj != null)
          dataMap.put(VariantFields.TRANSCRIPT.name, transObj);
        if (locObj != null)
          dataMap.put(VariantFields.LOCATION.name, locObj);
        if (exonObj != null)
          dataMap.put(VariantFields.EXON.name, exonObj);
        functionalList.add(dataMap);
      }
      else
      {
        for (int j = 0; j < pcFieldSize; j++)
        {
          // For each findings new map
          Map<String, Object> dataMap = new HashMap<String, Object>();
          dataMap.put(VariantFields.GENE.name, geneObj);
          if (transObj != null)
            dataMap.put(VariantFields.TRANSCRIPT.name, transObj);
          if (locObj != null)
            dataMap.put(VariantFields.LOCATION.name, locObj);
          if (exonObj != null)
            dataMap.put(VariantFields.EXON.name, exonObj);
          for(VariantFields field : m_proteinChangeFields)
          {
            List<Object> dataList = (List<Object>)variantTranscriptsData.get(field);
            if (i >= dataList.size())
            {
              continue;
            }
            Object dataObj = dataList.get(i);
            if (dataObj instanceof List)
            {
              List<Object> dataObjList = (List<Object>)dataList.get(i);
              if (j >= dataObjList.size())
              {
                continue;
              }
              Object obj = dataObjList.get(j);
              if (obj != null)
              {
                dataMap.put(field.name, obj);
              }
            }
          }
          functionalList.add(dataMap);
        }
      }
    }
    // functional is left out entirely when no gene was found.
    if (functionalList.size() > 0)
    {
      variantDataMap.put(JSON_FUNCTIONAL_FIELD, functionalList);
    }

  }

  private String Quote(String name)
  {
    return QUOTE + name + QUOTE;
  }

  /**
   * Writes a description of the export layout as JSON, where each key maps to a type name, a
   * one-element array of a type name for list values, or an object listing enum constants. It uses
   * only local data and static helpers, so it needs no prior export. Write errors are logged and
   * not rethrown, unlike in the export methods.
   */
  public void writeJsonSchema(File jsonFile)
  {
    String intValue = "integer";
    String stringValue = "string";
    String floatValue = "float";
    String enumListString = null;
    String[] stringArray = {stringValue};
    String[] intArray = {intValue};
    String[] floatArray = {floatValue};
    Map<String, Object> enumMap = null;
    Map<String, Object> jsonSchema = new LinkedHashMap<String, Object>();

    // start of Jsonschema
    // Variome meta
    Map<String, Object> metaMap = new LinkedHashMap<String, Object>();
    metaMap.put("variome_name", stringValue);
    metaMap.put("sample_id", stringValue);
    metaMap.put("analysis_id", stringValue);
    metaMap.put("number_of_variants", intValue);
    metaMap.put("annotation_sources", stringArray);
    // Enum choices are read from the enum classes at run time, so the listed values follow the
    // declared constants.
    enumMap = getEnumMap(VariomeType.class);
    metaMap.put("variome_type", enumMap);
    jsonSchema.put("meta", metaMap);

    // Variome Schema
    List<Object> variants = new ArrayList<Object>();

    Map<String, Object> variantMap = new LinkedHashMap<String, Object>();
    variantMap.put(VariantFields.CHROMOSOME.name, stringValue);
    variantMap.put(VariantFields.POSITION.name, intValue);
    enumMap = getEnumMap(AlleleType.class);
    variantMap.put(VariantFields.TYPE.name, enumMap);
    variantMap.put(VariantFields.REFERENCE.name, stringValue);
    variantMap.put(VariantFields.LENGTH.name, intValue);
    variantMap.put(VariantFields.GENOTYPE.name, stringValue + " / " + stringValue);
    variantMap.put(VariantFields.PVALUE.name, floatValue);
    variantMap.put(VariantFields.COVERAGE.name, intValue);
    variantMap.put(VariantFields.ALLELE_COVERAGE.name, intArray);

    // functional
    List<Object> functionalArray = new ArrayList<Object>();
    Map<String, Object> functionalMap = new LinkedHashMap<String, Object>();
    functionalMap.put(VariantFields.GENE.name, stringValue);
    functionalMap.put(VariantFields.TRANSCRIPT.name, stringValue);
    enumMap = getEnumMap(LocusClassification.class);
    functionalMap.put(VariantFields.LOCATION.name, enumMap);
    functionalMap.put(VariantFields.PROTEIN.name, stringValue);
    functionalMap.put(VariantFields.CODON.name, stringValue);
    functionalMap.put(VariantFields.POLYPHEN.name, floatArray);
    enumMap = getEnumMap(FunctionalClassification.class);
    functionalMap.put(VariantFields.FUNCTION.name, enumMap);
    functionalMap.put(VariantFields.FUNCTION.name, enumMap);
    functionalMap.put(VariantFields.EXON.name, intValue);
    functionalArray.add(functionalMap);
    variantMap.put("functional", functionalArray);

    // user
    Map<String, Object> userMap = new LinkedHashMap<String, Object>();
    userMap.put("comment", stringValue);
    enumMap = getEnumMap(VariantClassification.class);
    userMap.put("classification", enumMap);
    variantMap.put("user", userMap);

    // annotations
    Map<String, Object> annotationsMap = new LinkedHashMap<String, Object>();
    Map<String, Object> annotationsSubMap = new LinkedHashMap<String, Object>();
    annotationsSubMap.put("map", stringValue);
    List<Object> annotationsArray = new ArrayList<Object>();
    annotationsArray.add(annotationsSubMap);
    annotationsMap.put("map", annotationsArray);
    variantMap.put("annotations", annotationsMap);

    variants.add(variantMap);
    jsonSchema.put("variants", variants);

    // Write schema to file
    try
    {
      ObjectMapper jsonMapper = new ObjectMapper();
      JsonFactory jsonFactory = new JsonFactory();
      PrintWriter jsonPrintWriter = new PrintWriter(jsonFile);
      JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(jsonPrintWriter);
      jsonGenerator.useDefaultPrettyPrinter();

      // Write schema data
      jsonMapper.writeValue(jsonGenerator, jsonSchema);

      // Close json data
      jsonGenerator.close();
      jsonPrintWriter.flush();
      jsonPrintWriter.close();
    }
    catch (Exception e)
    {
      logger.error(e);
      e.printStackTrace();
    }
  }

  private static String getEnumString(Class enumType)
  {
    String typeString = "";
    try
    {
      Class<?> enumClass = Class.forName(enumType.getCanonicalName());
      Object[] enumList = enumClass.getEnumConstants();
      StringBuilder typeStringBuilder = new StringBuilder();
      typeStringBuilder.append("{ \"enum\" : [ ");
      for (Object obj : enumList)
      {
        typeStringBuilder.append("'"+obj+"'");
        if (obj != enumList[enumList.length-1])
        {
          typeStringBuilder.append(",");
        }
        else
        {
          typeStringBuilder.append("] }");
        }
      }
      typeString = typeStringBuilder.toString();
    }
    catch(ClassNotFoundException e)
    {
      logger.error(e);
    }
    return typeString;
  }

  /**
   * Returns a map whose single enum key lists the constants' toString values in declaration order;
   * for constants A and B it gives enum: [A, B]. If the class cannot be loaded by its canonical
   * name, the error is logged and the list is empty.
   */
  private static Map<String, Object> getEnumMap(Class enumType)
  {
    Map<String, Object> enumMap = new LinkedHashMap<String, Object>();
    List<String> enumStringList = new ArrayList<String>();
    try
    {
      Class<?> enumClass = Class.forName(enumType.getCanonicalName());
      Object[] enumList = enumClass.getEnumConstants();
      for (Object obj : enumList)
      {
        enumStringList.add(obj.toString());
      }
    }
    catch(ClassNotFoundException e)
    {
      logger.error(e);
    }
    enumMap.put("enum", enumStringList);
    return enumMap;
  }

  /**
   * Fills the JSON field lists. Aneuploidy gets six top-level keys and returns early without
   * touching the transcript lists. Otherwise eleven top-level fields are listed, and the protein
   * change list extends the TSV set with GT type, reference allele, DNA position and the three
   * original values, fourteen fields in all, each of which setJsonFunctionalData reads from
   * getVariantTranscriptsData.
   */
  private void setJsonFields()
  {
    m_jsonFields = new ArrayList<VariantFields>();
    if (m_isAneuploidy)
    {
      m_jsonFields.add(VariantFields.CHROMOSOME);
      m_jsonFields.add(VariantFields.POSITION);
      m_jsonFields.add(VariantFields.TYPE);
      m_jsonFields.add(VariantFields.ISCN);
      m_jsonFields.add(VariantFields.CONFIDENCE);
      m_jsonFields.add(VariantFields.PRECISION);
      return;
    }
    m_jsonFields.add(VariantFields.CHROMOSOME);
    m_jsonFields.add(VariantFields.POSITION);
    m_jsonFields.add(VariantFields.TYPE);
    m_jsonFields.add(VariantFields.REFERENCE);
    m_jsonFields.add(VariantFields.LENGTH);
    m_jsonFields.add(VariantFields.GENOTYPE);
    m_jsonFields.add(VariantFields.PVALUE);
    // ISCN is listed for every variant, but its getter returns null unless the variant is a CNV or
    // long deletion, so the key appears only for those.
    m_jsonFields.add(VariantFields.ISCN);
    m_jsonFields.add(VariantFields.COVERAGE);
    m_jsonFields.add(VariantFields.ALLELE_COVERAGE);
    m_jsonFields.add(VariantFields.LOCATION);

    // In the JSON path this list is only checked for null by setJsonFunctionalData, and its
    // contents are not read.
    m_transcriptFields = new ArrayList<VariantFields>();
    m_transcriptFields.add(VariantFields.GENE);
    m_transcriptFields.add(VariantFields.TRANSCRIPT);
    m_transcriptFields.add(VariantFields.LOCATION);
    m_transcriptFields.add(VariantFields.FUNCTION);
    m_transcriptFields.add(VariantFields.CODON);
    m_transcriptFields.add(VariantFields.EXON);
    m_transcriptFields.add(VariantFields.PROTEIN);
    m_transcriptFields.add(VariantFields.CODING);
    m_transcriptFields.add(VariantFields.SIFT);
    m_transcriptFields.add(VariantFields.POLYPHEN);
    m_transcriptFields.add(VariantFields.GRANTHAM);
    m_transcriptFields.add(VariantFields.OBSERVED_ALLELE);
    m_transcriptFields.add(VariantFields.GT_TYPE);


    m_proteinChangeFields = new ArrayList<VariantFields>();
    m_proteinChangeFields.add(VariantFields.FUNCTION);
    m_proteinChangeFields.add(VariantFields.CODON);
    m_proteinChangeFields.add(VariantFields.PROTEIN);
    m_proteinChangeFields.add(VariantFields.CODING);
    m_proteinChangeFields.add(VariantFields.SIFT);
    m_proteinChangeFields.add(VariantFields.POLYPHEN);
    m_proteinChangeFields.add(VariantFields.GRANTHAM);
    m_proteinChangeFields.add(VariantFields.OBSERVED_ALLELE);
    m_proteinChangeFields.add(VariantFields.GT_TYPE);
    m_proteinChangeFields.add(VariantFields.REF_ALLELE);
    m_proteinChangeFields.add(VariantFields.DNA_POSITION);
    m_proteinChangeFields.add(VariantFields.ORIGINAL_REF_ALLELE);
    m_proteinChangeFields.add(VariantFields.ORIGINAL_ALT_ALLELE);
    m_proteinChangeFields.add(VariantFields.ORIGINAL_DNA_POSITION);

  }
}
