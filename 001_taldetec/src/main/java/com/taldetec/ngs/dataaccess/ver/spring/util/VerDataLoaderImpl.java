package com.taldetec.ngs.dataaccess.ver.spring.util;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.org.util.Util;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.util.OrganizationFolderUtil;
import com.taldetec.ngs.dataaccess.ver.spring.api.AnnotationSourceDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.CNVBaselineTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCProtocolDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceFileDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowApplicationTypeDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowSampleRelationDAO;
import com.taldetec.ngs.decisionsupport.AnnotationSourceType;
import com.taldetec.ngs.decisionsupport.BedValidator;
import com.taldetec.ngs.decisionsupport.GenePanel;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.ASWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.AnnotationSource;
import com.taldetec.ngs.ver.entities.AnnotationSourceFile;
import com.taldetec.ngs.ver.entities.CNVBaselineType;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;
import com.taldetec.ngs.ver.entities.Parser;
import com.taldetec.ngs.ver.entities.QCMetric;
import com.taldetec.ngs.ver.entities.QCParser;
import com.taldetec.ngs.ver.entities.QCProtocol;
import com.taldetec.ngs.ver.entities.QCProtocolMetric;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.taldetec.ngs.ver.entities.Workflow;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.SerializationUtils;

/**
 * Every method defaults to a read-only transaction that joins any current one; each public loader
 * that writes overrides this with readOnly=false.
 */
@Transactional(readOnly=true,propagation=Propagation.REQUIRED)
public class VerDataLoaderImpl implements VerDataLoader {
    /**
     * Login name of the user recorded as creator or updater on factory rows; getSUID looks it up
     * again on each call.
     */
    private static final String SUPERUSERNAME = "suuser";
    
    /**
     * Property key, read through PropertiesLoader, whose value is the root directory holding one
     * subdirectory per reference genome plus the metagenomics directories.
     */
    private static final String REFDIRKEY = "reference.files.dir";
    
    /**
     * Display name and directory name below the reference root for each of the two metagenomics
     * references saved by saveMetaGenomicsFiles; each name pairs with the FILEPATH constant that
     * follows it.
     */
    private static final String METAGENOMICS_GREEN_GENE = "Curated Greengenes v13.5";
    
    private static final String METAGENOMICS_GREEN_GENE_FILEPATH = "Curated_Greengenes_v13.5";
        
    private static final String METAGENOMICS_MSID = "Curated MicroSEQ(R) 16S Reference Library v2013.1";

    private static final String METAGENOMICS_MSID_FILEPATH = "Curated_MicroSEQ_16S_Reference_Library_v2013.1";
    
    /**
     * Name of the properties file that each workflow template directory must contain; fetchConfig
     * throws when it is missing, which ends loadWorkflows.
     */
    private static final String WORKFLOW_DETAIL_PROPERTY_FILE = "analysis.properties";
    
    /**
     * Gates the directory log in loadWorkflows and the stack-trace log in handleException.
     */
    private static boolean debug = true;
    
    /**
     * Each bed constant pair gives the file name under the business group's reference directory
     * and the display name stored on the ReferenceFile; loadDefaultBaseline reuses the display
     * names to tie a baseline to its regions file.
     */
    private static final String AMPLISEQ_EXOME_BED = "AmpliSeqExome.20131001.designed.bed";
    private static final String AMPLISEQ_EXOME_BED_NAME = "Ion AmpliSeq Exome Regions";
    
    private static final String TARGETSEQ_EXOME_BED = "Ion-TargetSeq-Exome-50Mb-hg19_revA.bed";
    private static final String TARGETSEQ_EXOME_BED_NAME = "TargetSeq Exome Regions";
    
    private static final String AMPLISEQ_DNA_BED = "OCP3.20140718.designed.bed";
    private static final String AMPLISEQ_DNA_BED_NAME = "Oncomine Panel v1.1 Regions";
    
    /**
     * Names given to the baseline containers created by loadDefaultBaseline, chosen from the type
     * prefix of the baseline directory; ANEUPLOIDY_BASELINE is the fallback for any other type.
     */
    private static final String AMPLISEQ_EXOME_BASELINE = "Ion AmpliSeq Exome Baseline";
    private static final String TARGETSEQ_EXOME_BASELINE = "TargetSeq Exome Baseline";
    
    private	static final String ANEUPLOIDY_BASELINE = "Low-Coverage Whole-Genome Baseline";
    private	static final String AMPLISEQ_DNA_BASELINE = "Oncomine Panel v1.1 Baseline";
    
    /**
     * Each triple is a transcript file name under the hg19 directory plus the name and version
     * that getPreferedTranscriptASNameVersion returns for it; name, version and type together
     * identify the stored annotation source, so the two entries with equal names differ only by
     * version.
     */
    private static final String CANONOCAL_REF_SEQ_FILE_NAME = "canonical_refseq_v63_updated.txt";
    private static final String CANONOCAL_REF_SEQ_NAME = "Canonical RefSeq Transcripts";
    private static final String CANONOCAL_REF_SEQ_VERSION = "v63";
    
    private static final String CANONICAL_ENSEMBL_FILE_NAME = "canonical_ensgene_v74.txt";
    private static final String CANONICAL_ENSEMBL_NAME = "Canonical Ensembl Transcripts";
    private static final String CANONICAL_ENSEMBL_VERSION = "v74";
    
    private static final String ONCOMINE_CANONICAL_REQ_SEQ_FILE_NAME = "canonical_refseq_oncomine_Q32013.tsv";
    private static final String ONCOMINE_CANONICAL_REQ_SEQ_NAME = "Oncomine Canonical Transcripts";
    private static final String ONCOMINE_CANONICAL_REQ_SEQ_VERSION = "v1";
    
    private static final String OVAT_CANONICAL_REQ_SEQ_FILE_NAME = "canonical_refseq_v63_updated_OCP.txt";
    private static final String OVAT_CANONICAL_REQ_SEQ_NAME = "Oncomine Canonical Transcripts";
    private static final String OVAT_CANONICAL_REQ_SEQ_VERSION = "v2";

    /**
     * Type string stored on, and queried for, preferred transcript annotation sources.
     */
    private static final String ANNOTATION_SOURCE_PREF_TRANSCRIPT_TYPE = "PREFERRED_TRANSCRIPT_SET";
    /**
     * Keys of the map built by getPreferedTranscriptASNameVersion.
     */
    private static final String PREF_TRANS_MAP_NAME_KEY = "name";
    private static final String PREF_TRANS_MAP_VERSION_KEY = "version";
    /**
     * Stored type strings: a GENEPANEL source from decision support is saved under
     * GENOMIC_REGIONS, so existence checks and version updates look under both.
     */
    private static final String GENOMIC_REGIONS = "GENOMIC_REGIONS";
    private static final String GENEPANEL = "GENEPANEL";
    
    /**
     * The DAOs are filled by the setters below and none is checked for null, so all must be
     * injected before a load method runs.
     */
    private UserGroupDAO userGroupDAO;
    private UserDAO userDAO;
    private WorkflowDAO workflowDAO;
    private ReferenceAssemblyDAO referenceAssemblyDAO;
    private QCProtocolDAO qcProtocolDAO;
    private ReferenceFileDAO referenceFileDAO;
    private AnnotationSourceDAO annotationSourceDAO;
    private ReportTemplateDAO reportTemplateDAO;
    private WorkflowApplicationTypeDAO workflowApplicationTypeDAO;
    private WorkflowSampleRelationDAO workflowSampleRelationDAO;
    private CNVBaselineTypeDAO cnvBaselineTypeDAO;
    private ContainerDAO containerDAO;
    private VersionDAO versionDAO;

    private static final Logger logger = Logger.getLogger(VerDataLoaderImpl.class);

    /**
     * Keys of the workflow detail property file
     */
    public enum WorkflowDetailPropKeys {
        /**
         * Each constant holds the exact key looked up in a template's analysis.properties;
         * loadWorkflows supplies a default for every key the file leaves out.
         */
        APPLICATION_TYPE("workflow.application.type"),
		DESCRIPTION("description"),
		PROCESS_MULTIPLE_SAMPLES("process.multiple.samples"),
		PROCESS_MULTIPLE_READSETS("process.multiple.readsets"),
		WORKFLOW_SPECIMEN_RELATION("workflow.specimen.relation"),
		GR_WORKFLOW_APPLICATION_TYPE("gr.workflow.application.type");
        
        private final String value;

        WorkflowDetailPropKeys(String value) {
            this.value = value;
        }
        public String getValue() {
            return value;
        }
    }
    
    public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
        this.userGroupDAO = userGroupDAO;
    }
    
    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }
    
    public void setWorkflowDAO(WorkflowDAO workflowDAO) {
        this.workflowDAO = workflowDAO;
    }
    
    public void setReferenceAssemblyDAO(ReferenceAssemblyDAO referenceAssemblyDAO) {
        this.referenceAssemblyDAO = referenceAssemblyDAO;
    }
    
    public void setQcProtocolDAO(QCProtocolDAO qcProtocolDAO) {
        this.qcProtocolDAO = qcProtocolDAO;
    }
    
    public void setReferenceFileDAO(ReferenceFileDAO referenceFileDAO) {
        this.referenceFileDAO = referenceFileDAO;
    }
    
    public void setAnnotationSourceDAO(AnnotationSourceDAO annotationSourceDAO) {
        this.annotationSourceDAO = annotationSourceDAO;
    }
    
    public void setReportTemplateDAO(ReportTemplateDAO reportTemplateDAO) {
        this.reportTemplateDAO = reportTemplateDAO;
    }
    
    public void setWorkflowApplicationTypeDAO(WorkflowApplicationTypeDAO workflowApplicationTypeDAO) {
        this.workflowApplicationTypeDAO = workflowApplicationTypeDAO;
    }
    
    public void setWorkflowSampleRelationDAO(WorkflowSampleRelationDAO workflowSampleRelationDAO) {
        this.workflowSampleRelationDAO = workflowSampleRelationDAO;
    }
    
    public void setCnvBaselineTypeDAO(CNVBaselineTypeDAO cnvBaselineTypeDAO) {
        this.cnvBaselineTypeDAO = cnvBaselineTypeDAO;
    }
    
    public void setContainerDAO(ContainerDAO containerDAO) {
        this.containerDAO = containerDAO;
    }
    
    public void setVersionDAO(VersionDAO versionDAO) {
       this.versionDAO = versionDAO;
    }
    
    /**
     * Returns the Version row with the given name. Both DAO failures are logged with their stack
     * trace and rethrown unchanged, so callers see GREntityNotFoundException for an unknown name
     * rather than a null result.
     */
    @Override
    public Version getVersion(String versionStr) throws Exception {
    	Version version = null;
        try {
            version = versionDAO.getVersionByName(versionStr);
        } catch (GREntityNotFoundException e) {
        	logger.error(e,e);
            throw e;
        } catch (GRDatabaseException e) {
        	logger.error(e,e);
            throw e;
        }
        
        return version;
    }
    
    /**
     * Saves one GRWorkflowApplicationType per Constants.GRWorkflowApplicationTypes value not yet
     * stored for appVersion, then does the same for CNV baseline types. The sample relations these
     * rows link to are looked up by relation name in the same version, so
     * loadWorkflowSampleRelation has to run first; any exception here ends the process through
     * handleException.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void loadWorkflowApplicationType(Version appVersion){
    	try {
	        logger.info("** Loaded Workflow Application Type **");
	        Constants.GRWorkflowApplicationTypes[] values = Constants.GRWorkflowApplicationTypes.values();
	        if(values != null && values.length > 0) {
	            for(Constants.GRWorkflowApplicationTypes val : values) {
	                saveWorkflowApplicationType(val, appVersion);
	            }
	        }
	        logger.info("** Done **");
			loadCNVBaselineType(appVersion);
		    
    	} catch(Exception e){
    		handleException(e);
    	}
    }
    
    /**
     * Builds and saves one application type unless one with that name already exists for
     * appVersion, so reruns leave existing rows alone. The switch picks the container
     * relationships a workflow of that type may use: DNA allows SELF, SAMPLE_CONTROL, TUMOR_NORMAL
     * and TRIO; METAGENOMICS allows SELF and MULTI; ANNOTATE_VARIANTS and ANEUPLOIDY only SELF;
     * CNV_BASELINE only MULTI; DNA_RNA and RNA one fusion relation each; any type not listed falls
     * back to the same four as DNA.
     */
    private void saveWorkflowApplicationType(Constants.GRWorkflowApplicationTypes applicationType, Version appVersion) {
    	try {
	    	if (!isWorkflowApplicationTypeExists(applicationType.getValue(), appVersion)) {
	        	GRWorkflowApplicationType grWorkflowApplicationType = new GRWorkflowApplicationType();
	        	grWorkflowApplicationType.setApplicationType(applicationType.getValue());
	        	
	        	grWorkflowApplicationType.setComments("comments for application type " + applicationType.getValue());
	        	grWorkflowApplicationType
	        	        .setDescription("Description for application type " + applicationType.getValue());
	        	switch (applicationType) {
	        	case DNA:
	        	    Set<GRWorkflowSampleRelation> grWorkflowSampleRelationsDNA = new HashSet<GRWorkflowSampleRelation>();
	        	    // Each relation is fetched by its relation string within appVersion, so these
	        	    // lookups depend on rows saved earlier by saveWorkflowSampleRelation for the
	        	    // same version.
	        	    grWorkflowSampleRelationsDNA.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.SELF.getValue(), appVersion));
	        	    grWorkflowSampleRelationsDNA.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue(), appVersion));
	        	    grWorkflowSampleRelationsDNA.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue(),
	        	                    appVersion));
	        	    grWorkflowSampleRelationsDNA.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.TRIO.getValue(), appVersion));
	        	    grWorkflowApplicationType.setSampleRelations(grWorkflowSampleRelationsDNA);
	        	    break;
	
	        	case METAGENOMICS:
	        	    Set<GRWorkflowSampleRelation> grWorkflowSampleRelationsMTG = new HashSet<GRWorkflowSampleRelation>();
	        	    grWorkflowSampleRelationsMTG.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.SELF.getValue(), appVersion));
	
	        	    grWorkflowSampleRelationsMTG.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.MULTI.getValue(), appVersion));
	        	    grWorkflowApplicationType.setSampleRelations(grWorkflowSampleRelationsMTG);
	        	    break;
	        	case ANNOTATE_VARIANTS:
	        	    Set<GRWorkflowSampleRelation> grWorkflowSampleRelationsAV = new HashSet<GRWorkflowSampleRelation>();
	        	    grWorkflowSampleRelationsAV.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.SELF.getValue(), appVersion));
	        	    grWorkflowApplicationType.setSampleRelations(grWorkflowSampleRelationsAV);
	        	    break;
	        	case ANEUPLOIDY:
	        	    Set<GRWorkflowSampleRelation> grWorkflowSampleRelationsAUP = new HashSet<GRWorkflowSampleRelation>();
	        	    grWorkflowSampleRelationsAUP.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.SELF.getValue(), appVersion));
	        	    grWorkflowApplicationType.setSampleRelations(grWorkflowSampleRelationsAUP);
	        	    break;
	        	case CNV_BASELINE:
	        	    Set<GRWorkflowSampleRelation> grWorkflowSampleRelationsCNVB = new HashSet<GRWorkflowSampleRelation>();
	        	    grWorkflowSampleRelationsCNVB.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.MULTI.getValue(), appVersion));
	        	    grWorkflowApplicationType.setSampleRelations(grWorkflowSampleRelationsCNVB);
	        	    break;
	        	case DNA_RNA:
	        	    Set<GRWorkflowSampleRelation> grWorkflowSampleRelationsDNA_RNA = new HashSet<GRWorkflowSampleRelation>();
	        	    grWorkflowSampleRelationsDNA_RNA.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue(),
	        	                    appVersion));
	        	    grWorkflowApplicationType.setSampleRelations(grWorkflowSampleRelationsDNA_RNA);
	        	    break;
	        	case RNA:
	        	    Set<GRWorkflowSampleRelation> grWorkflowSampleRelationsRNA = new HashSet<GRWorkflowSampleRelation>();
	        	    grWorkflowSampleRelationsRNA.add(workflowSampleRelationDAO
	        	            .getWorkflowSampleRelationByRelation(
	        	                    Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue(),
	        	                    appVersion));
	        	    grWorkflowApplicationType.setSampleRelations(grWorkflowSampleRelationsRNA);
	        	    break;
    	        default:
    	            Set<GRWorkflowSampleRelation> grWorkflowSampleRelationsDefaultAsDNA = new HashSet<GRWorkflowSampleRelation>();
    	            grWorkflowSampleRelationsDefaultAsDNA.add(workflowSampleRelationDAO.getWorkflowSampleRelationByRelation(Constants.ContainerRelationshipTypes.SELF.getValue(), appVersion));
    	            grWorkflowSampleRelationsDefaultAsDNA.add(workflowSampleRelationDAO.getWorkflowSampleRelationByRelation(Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue(), appVersion));
    	            grWorkflowSampleRelationsDefaultAsDNA.add(workflowSampleRelationDAO.getWorkflowSampleRelationByRelation(Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue(), appVersion));
    	            grWorkflowSampleRelationsDefaultAsDNA.add(workflowSampleRelationDAO.getWorkflowSampleRelationByRelation(Constants.ContainerRelationshipTypes.TRIO.getValue(), appVersion));
    	            grWorkflowApplicationType.setSampleRelations(grWorkflowSampleRelationsDefaultAsDNA);
    	            break;
	        	}
	        	// The version is set last so the row is stored under the same version the
	        	// existence check used.
	        	grWorkflowApplicationType.setAppVersion(appVersion);
	        	workflowApplicationTypeDAO.saveOrUpdate(grWorkflowApplicationType);
	    	}
    	} catch(Exception e){
    		handleException(e);
        }
    }
    
    /**
     * True only when the DAO returns a row for this name and version. A not-found exception means
     * absent; any other exception is logged and also reported as absent, so the caller goes on to
     * attempt a save.
     */
    private boolean isWorkflowApplicationTypeExists(String workflowApplicationName, Version appVersion) {
        boolean exists = false;
        try {
            GRWorkflowApplicationType grWorkflowApplicationType = workflowApplicationTypeDAO
                    .getWorkflowApplicationTypeByApplicationType(workflowApplicationName, appVersion);
            if (grWorkflowApplicationType != null) {
                exists = true;
            }
        } catch (GREntityNotFoundException e) {
            // Not a handled exception
        } catch (Exception e) {
            logger.error(e);
        }
        return exists;
    }

    /**
     * Runs the existence check and save for each Constants.CNVBaselineType value; it is reached
     * from the end of loadWorkflowApplicationType rather than from a public loader of its own.
     */
    private void loadCNVBaselineType(Version appVersion) {
    	try {
	    	logger.info("** Loaded CNV BaselineType **");
	    	Constants.CNVBaselineType[] values = Constants.CNVBaselineType.values();
	    	if(values != null && values.length > 0) {
	    	for(Constants.CNVBaselineType val : values) {
	    	saveCNVBaselineType(val, appVersion);
	    	}
	    	}
	    	logger.info("** Done **");
    	} catch(Exception e){
    		handleException(e);
    	}
    }
    
    /**
     * Stores the enum value as the entity name and derives comment and description from it, e.g. a
     * value V gives the comment 'comments for CNV baseline type V'. The entity class shares the
     * enum's simple name, hence the fully qualified name below.
     */
    private void saveCNVBaselineType(Constants.CNVBaselineType cnvBaselineType , Version appVersion) {
    	try {
	    	if(!isCNVBaselineTypeExists(cnvBaselineType.getValue(), appVersion)) {
	    		String comment =  "comments for CNV baseline type " + cnvBaselineType.getValue();
	    		String desc =   "Description for CNV baseline type " + cnvBaselineType.getValue();
	    		com.taldetec.ngs.ver.entities.CNVBaselineType cnvBaselineTypeEntity = new com.taldetec.ngs.ver.entities.CNVBaselineType();
	    		cnvBaselineTypeEntity.setName(cnvBaselineType.getValue());
	    		cnvBaselineTypeEntity.setComments(comment);
	    		cnvBaselineTypeEntity.setDescription(desc);
	    		cnvBaselineTypeEntity.setAppVersion(appVersion);
	    		cnvBaselineTypeDAO.saveOrUpdate(cnvBaselineTypeEntity);
	    	} 
    	} catch(Exception e){
    		handleException(e);
    	}
    }
    
    /**
     * Same contract as isWorkflowApplicationTypeExists: only a returned row counts as present, and
     * errors count as absent.
     */
    private boolean isCNVBaselineTypeExists(String cnvBaselineTypeString, Version appVersion)
    {
			boolean exists = false;
			try {
				CNVBaselineType cnvBaselineType = cnvBaselineTypeDAO
						.getCNVBaselineTypeByName(cnvBaselineTypeString, appVersion);
				if (cnvBaselineType != null)
					exists = true;
			} catch (GREntityNotFoundException e) {
				// Not a handled exception
			} catch (Exception e) {
				logger.error(e);
			}
			return exists;  	
    }
    
    /**
     * Saves one GRWorkflowSampleRelation per Constants.ContainerRelationshipTypes value missing
     * for appVersion. These rows are what saveWorkflowApplicationType and loadWorkflows look up,
     * so this loader comes before both.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void loadWorkflowSampleRelation(Version appVersion){
    	try {
	        logger.info("** Loaded Workflow Sample Relation **");
	        Constants.ContainerRelationshipTypes[] values = Constants.ContainerRelationshipTypes.values();
	        if(values != null && values.length > 0) {
	            for(Constants.ContainerRelationshipTypes val : values) {
	                saveWorkflowSampleRelation(val.getValue(), appVersion);
	            }
	        }
	        logger.info("** Done **");
    	} catch(Exception e){
    		handleException(e);
    	}
    }
    
    /**
     * Comment and description are the fixed prefixes followed by the relation string; an existing
     * relation for the version is left untouched.
     */
    private void saveWorkflowSampleRelation(String sampleRelation , Version appVersion) {
    	try {
    		if (!isWorkflowSampleRelationExists(sampleRelation, appVersion)) {
		    	String comment =  "comments for workflow sample relation ";
		    	String desc =   "Description for workflow sample relation ";
		    	GRWorkflowSampleRelation grWorkflowSampleRelation = new GRWorkflowSampleRelation();
		    	grWorkflowSampleRelation.setRelation(sampleRelation);
		    	grWorkflowSampleRelation.setComments(comment + sampleRelation);
		    	grWorkflowSampleRelation.setDescription(desc + sampleRelation);
		    	grWorkflowSampleRelation.setAppVersion(appVersion);
		    	workflowSampleRelationDAO.saveOrUpdate(grWorkflowSampleRelation);
    		} 
    	} catch(Exception e){
    		handleException(e);
    	}
    }
    
   /**
    * Lookup by relation string within the version; not-found and other errors both yield false,
    * the latter after logging.
    */
   private boolean isWorkflowSampleRelationExists(String workflowSampleRelation, Version appVersion) {
       boolean exists = false;
       try {
           GRWorkflowSampleRelation grWorkflowSampleRelation = workflowSampleRelationDAO
                   .getWorkflowSampleRelationByRelation(workflowSampleRelation, appVersion);
           if (grWorkflowSampleRelation != null) {
               exists = true;
           }
       } catch (GREntityNotFoundException e) {
           // Not a handled exception
       } catch (Exception e) {
           logger.error(e);
       }
       return exists;
   }

    /**
     * Maps a workflow sample relation name, compared ignoring case, to the
     * ContainerRelationshipTypes value stored on workflows, e.g. the PAIRED name gives
     * SAMPLE_CONTROL and PAIRED_TUMOR_NORMAL gives TUMOR_NORMAL. Returns null when no name
     * matches; the argument must not be null because equalsIgnoreCase is called on it.
     */
    public static String getContainerRelationType(String workflowSampleRelationName) {
        if(workflowSampleRelationName.equalsIgnoreCase(Constants.WorkflowSampleRelation.SINGLE.getValue())) {
            return Constants.ContainerRelationshipTypes.SELF.getValue();
        }
        if(workflowSampleRelationName.equalsIgnoreCase(Constants.WorkflowSampleRelation.PAIRED.getValue())) {
            return Constants.ContainerRelationshipTypes.SAMPLE_CONTROL.getValue();
        }
        if(workflowSampleRelationName.equalsIgnoreCase(Constants.WorkflowSampleRelation.PAIRED_TUMOR_NORMAL.getValue())) {
            return Constants.ContainerRelationshipTypes.TUMOR_NORMAL.getValue();
        }
        if(workflowSampleRelationName.equalsIgnoreCase(Constants.WorkflowSampleRelation.TRIO.getValue())) {
            return Constants.ContainerRelationshipTypes.TRIO.getValue();
        }
        if(workflowSampleRelationName.equalsIgnoreCase(Constants.WorkflowSampleRelation.MULTI.getValue())) {
            return Constants.ContainerRelationshipTypes.MULTI.getValue();
        }
        if(workflowSampleRelationName.equalsIgnoreCase(Constants.WorkflowSampleRelation.DNA_RNA_FUSIONS.getValue())) {
            return Constants.ContainerRelationshipTypes.DNA_RNA_FUSIONS.getValue();
        }
        if(workflowSampleRelationName.equalsIgnoreCase(Constants.WorkflowSampleRelation.SINGLE_RNA_FUSION.getValue())) {
            return Constants.ContainerRelationshipTypes.SINGLE_RNA_FUSION.getValue();
        }
        return null;

    }
    
    /**
     * Loads every template directory under templateDir as a locked, factory-shipped template
     * workflow for appVersion. Each directory's analysis.properties supplies application type,
     * description, multi-sample and multi-readset flags, specimen relation and GR application
     * type; Parser builds the Workflow from the template and the pipeline XMLs, and the serialized
     * bytes are stored beside the object. Each save is read back by checkWorkflow, and any failure
     * ends the process, so the loaded count is logged only after all templates succeed.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void loadWorkflows(File lifescopeRootDir, File templateDir, Version appVersion){
        File [] templates = templateDir.listFiles(new DataLoader.DirFilter());
        // Validate.isTrue throws IllegalArgumentException with this message, before any database
        // work, when no subdirectory passes DirFilter.
        Validate.isTrue(templates.length > 0, String.format("Could not find any workflow templates in %s", templateDir));
        // Pipeline XMLs are expected at etc/plugins/pipelines under the given root; Parser reads
        // them from this path.
        File xmlDir = new File(lifescopeRootDir, "etc/plugins/pipelines");
        Validate.isTrue(xmlDir != null && xmlDir.isDirectory(), String.format("Could not find the xmls within [%s]", xmlDir));
        
        if(debug) {
            logger.info(String.format("xmlDir [%s] dataDir [%s]", xmlDir, templateDir));
        }

        int loaded = 0;
        try {
            // Group, folder and super user are fetched once and shared by all templates; a null
            // group or folder leaves organization and folder unset, and a null user leaves the
            // creator unset.
            UserGroup bizGroup = getBizGroup();
            String bizFolderId = getBizGroupFolderId(bizGroup);
            User suuser = getSUID();
            // One timestamp for the whole run, so every template loaded together carries the same
            // creation time.
            Date createdOn = new Date();
            for(File template : templates) {
                // Plain files and hidden directories in the listing are skipped even if the filter
                // passed them.
                if(!template.isDirectory() || template.isHidden()) {
                    continue;
                }
                logger.info(String.format("Loading...[%s]", template.getName()));
                
                Parser workflowParser = new Parser();
                
                String propertyFileName =  template.getAbsolutePath()+File.separator + WORKFLOW_DETAIL_PROPERTY_FILE;
                logger.info("++++ Loding workflow detail property file : "+propertyFileName);

                // fetchConfig returns loaded properties or throws, so a template without
                // analysis.properties stops the whole run through the outer catch.
                Properties props = fetchConfig(propertyFileName); 
                
                // Sets the default values
                String applicationType =  Constants.WorkflowApplicationType.TARGETED_RESEQUENCING.getValue();
                String description = "Analyzes Ion semiconductor reads generated by Ion TargetSeq&trade; or a third-party enrichment application to make discrete homozygous and heterozygous genotype calls.";
                boolean processMultipleSamples = true;
                boolean processMultipleReadsets = true;
                String workflowSpecimenRelation = getContainerRelationType(Constants.ContainerRelationshipTypes.SELF.getValue());
                String grWorkflowApplicationType = Constants.GRWorkflowApplicationTypes.DNA.getValue();

                // props is never null here because fetchConfig throws instead; each getProperty
                // call falls back to the same default as above when its key is missing.
                if (props != null){
                	 applicationType = props.getProperty(WorkflowDetailPropKeys.APPLICATION_TYPE.getValue(), Constants.WorkflowApplicationType.TARGETED_RESEQUENCING.getValue());
                	 description = props.getProperty(WorkflowDetailPropKeys.DESCRIPTION.getValue(), "Analyzes Ion semiconductor reads generated by Ion TargetSeq&trade; or a third-party enrichment application to make discrete homozygous and heterozygous genotype calls.");
                	 // Boolean.valueOf yields true only for the text true in any case, so a value
                	 // such as yes or 1 turns the flag off.
                	 processMultipleSamples = Boolean.valueOf(props.getProperty(WorkflowDetailPropKeys.PROCESS_MULTIPLE_SAMPLES.getValue(), "true"));
                	 processMultipleReadsets = Boolean.valueOf(props.getProperty(WorkflowDetailPropKeys.PROCESS_MULTIPLE_READSETS.getValue(), "true"));
                	 // The file's relation name, or SELF when absent, goes through
                	 // getContainerRelationType; a name it does not recognise becomes null before
                	 // the relation lookup below.
                	 workflowSpecimenRelation =  getContainerRelationType(props.getProperty(WorkflowDetailPropKeys.WORKFLOW_SPECIMEN_RELATION.getValue(), 
                			 												Constants.ContainerRelationshipTypes.SELF.getValue()));
                	 grWorkflowApplicationType = props.getProperty(WorkflowDetailPropKeys.GR_WORKFLOW_APPLICATION_TYPE.getValue(), Constants.GRWorkflowApplicationTypes.DNA.getValue());
            	} 
                
                // The template name is passed with both directories, each ending in a separator,
                // so Parser can append file names to them directly.
                Workflow workflow = workflowParser.createWorkflow(template.getName(),
                        templateDir.getPath()+File.separator, xmlDir.getPath()+File.separator);
                // Spring's SerializationUtils writes the Workflow with standard Java
                // serialization; this byte array is the stored form that checkWorkflow and the
                // blob conversion methods later deserialize.
                byte[] wfSer = SerializationUtils.serialize(workflow);
                GRWorkflow wf = new GRWorkflow(template.getName(),
                        description,
                        Constants.GenericPublishStatus.LOCKED.getValue(),
                        false, false, true, "Fragment",
                        applicationType, "PGM/Proton"
                      );
                // Both lookups are by name within appVersion, so the application types and sample
                // relations for that version must already be loaded.
                wf.setWorkflowApplicationType(workflowApplicationTypeDAO.getWorkflowApplicationTypeByApplicationType(grWorkflowApplicationType, appVersion));
                wf.setWorkflowSampleRelation(workflowSampleRelationDAO
                        .getWorkflowSampleRelationByRelation(workflowSpecimenRelation, appVersion));
                wf.setEntitiesWorkflowObject(workflow);
                wf.setWorkflow(wfSer);
                wf.setTemplate(true);
                

                if(bizGroup != null && bizFolderId != null) {
                    wf.setOrganizationId(bizGroup.getId());
                    wf.setFolderId(bizFolderId);
                }
                if(suuser != null) {
                    wf.setCreatedBy(suuser.getId());
                }
                wf.setCreatedOn(createdOn);

                wf.setProcessMultipleSamples(processMultipleSamples);
                wf.setProcessMultipleReadsets(processMultipleReadsets);

                // CNV baseline workflows get the hg19 genomic reference attached. The loop runs
                // from the last index to the first and keeps overwriting, so the match with the
                // lowest index wins: with hg19 at indices 1 and 3, i=3 sets it and then i=1
                // replaces it. With no hg19 entry at all, the first genomic reference in the list
                // is used.
                if(wf.getApplicationType().equalsIgnoreCase(Constants.WorkflowApplicationType.CNV_BASELINE.getValue())) {
                    Map<String, Object> propertyMap = new HashMap<String, Object>();
                    propertyMap.put("fileType", Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue());
                    List<ReferenceFile> refFiles = referenceFileDAO.getReferenceFileList(propertyMap);
                    ReferenceFile rfFile = null;
                    ReferenceAssembly refAssembly = getReferenceAssembly("hg19", appVersion);
                    for(int i = refFiles.size()-1; i > -1; i--) {
                        ReferenceFile rf = refFiles.get(i);
                        if(rf.getName().equalsIgnoreCase("hg19")) {
                            rfFile = rf;
                            
                        }
                    }

                    if (rfFile == null && !refFiles.isEmpty()) {
                        rfFile = refFiles.get(0);
                    }
                    // A missing record, or one whose path equals its bare name, counts as a genome
                    // that was never installed. The whole run then stops with status 2.
                    if (rfFile == null || rfFile.getName().equalsIgnoreCase(rfFile.getFilePath())) {
                        logger.error("ERROR: +++++++++++++++++++++++++++++++++++++++++++++++++");
                        logger.error("ERROR: Genomic reference hg19 is not installed correctly.");
                        logger.error("ERROR: +++++++++++++++++++++++++++++++++++++++++++++++++");
                        System.exit(2);
                    }
                    // The chosen file becomes the workflow's only reference file.
                    Set<ReferenceFile> rfFiles = new HashSet<ReferenceFile>();
                    rfFiles.add(rfFile);
                    wf.setReferenceFiles(rfFiles);
                }
                wf.setAppVersion(appVersion);
                // Stores the workflow; checkWorkflow then reads it back by name and version to
                // confirm the stored bytes deserialize.
                workflowDAO.createFactoryShippedWorkflow(wf);
            	logger.info("Start checking workflow "+wf.getName());
                checkWorkflow(wf.getName(), appVersion);
            	logger.info("Completed checking Workflow "+wf.getName());
                loaded++;
                logger.info("...done.");
            }
        } catch (Exception e) {
            handleException(e);
        }
        logger.info(String.format("** Loaded [%d] workflows **", loaded));
    }

    /**
     * Turns the sample count text into an int. Null or empty gives 5. Otherwise the value must
     * parse and lie between Util.getCNVSampleCount() and 100 inclusive; outside that range or on a
     * parse error the process exits with status 2. For example, with a minimum of 5, '3' and '150'
     * exit while '20' returns 20.
     */
    @Override
    public int validateBaselineSampleCount(String sampleCount) {
        int count = 5;// DEFAULT
        
        if ((sampleCount == null) || (sampleCount.isEmpty()))
            return count;
        
        try {
            count = Integer.parseInt(sampleCount);
            int minSampleCount = Util.getCNVSampleCount();
            if ((count < minSampleCount) || (count > 100)) {
                logger.error("Sample count should be greater than or equal to " + minSampleCount + ".");
                System.exit(2);
            }
        } catch (NumberFormatException e) {
            logger.error(e,e);
            System.exit(2);
        }
        return count;
    }
    
    /**
     * Throws IllegalArgumentException naming the directory when it is null or not an existing
     * directory.
     */
    @Override
    public void validateDataDir(File dataDir) {
        Validate.isTrue(dataDir != null && dataDir.isDirectory(), String.format("Directory [%s] is invalid", dataDir));
    }
    
    /**
     * Loads the factory provided qc protocols
     * @param appVersion
     */
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    @Override
    public void loadQCProtocols(Version appVersion){
        try {
            // getQCMetrics saves the metric rows for appVersion and returns the protocol metrics
            // to include; QCParser builds the factory protocols from that set, and when it returns
            // none nothing more is saved.
            Set<QCProtocolMetric> metrics = getQCMetrics(appVersion);
            List<QCProtocol> qcProtocols = QCParser.getFactoryProtocols(metrics);
            if(qcProtocols.size() < 1) {
                logger.info("No QCProtocol to be saved");
                return;
            }
            logger.info(String.format("Saving [%d] QCProtocols...", qcProtocols.size()));
            UserGroup bizGroup = getBizGroup();
            String bizFolderId = getBizGroupFolderId(bizGroup);
            User suuser = getSUID();
            Date createdOn = new Date();
            // Each protocol is stamped as factory-provided and locked, with creator, updater and
            // both timestamps from the super user and this run; only protocols whose name is not
            // yet stored for appVersion are saved, so the stamping of an existing one is
            // discarded.
            for(QCProtocol qcp : qcProtocols) {
                qcp.setFactoryProvided(true);
                qcp.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());

                if(bizGroup != null && bizFolderId != null) {
                    qcp.setOrganizationId(bizGroup.getId());
                    qcp.setFolderId(bizFolderId);
                }
                if(suuser != null) {
                    qcp.setCreatedBy(suuser.getId());
                    qcp.setUpdatedBy(suuser.getId());
                }
                qcp.setCreatedOn(createdOn);
                qcp.setUpdatedOn(createdOn);
                if (!isQCProtocolExists(qcp.getName(), appVersion)) {
                	qcp.setAppVersion(appVersion);
                	qcProtocolDAO.saveOrUpdate(qcp);
                }
            }
            logger.info("...done.");
        } catch (Exception e) {
            handleException(e);
        }
    }
    
    /**
     * Name lookup within the version; only a returned protocol counts as present.
     */
    private boolean isQCProtocolExists(String qcProtocolName, Version appVersion) {
        boolean exists = false;
        try {
            QCProtocol qcProtocol = qcProtocolDAO.getQCProtocolByName(qcProtocolName, appVersion);
            if (qcProtocol != null) {
                exists = true;
            }
        } catch (GREntityNotFoundException e) {
            // Not a handled exception
        } catch (Exception e) {
            logger.error(e);
        }
        return exists;
    }
    
    /**
     * Tries loading a reference genome.
     * @param lifescopeRootDir
     * @param appVersion
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void loadValidatedReferences(File lifescopeRootDir, Version appVersion){
        // The reference root comes from the reference.files.dir property; Validate throws
        // IllegalArgumentException if it is not a directory, and a root with no genome directories
        // returns before any database work.
        File refBaseDir = new File(PropertiesLoader.getProperty(REFDIRKEY));
        Validate.isTrue(refBaseDir.isDirectory(), String.format("Could not find the directory [%s]", refBaseDir));
        File[] genomeDirs = refBaseDir.listFiles(new DataLoader.RefDirFilter());
        if(genomeDirs.length == 0) {
            logger.info("No references to load. Discontinuing.");
            return;
        }
        try {
            // bizGroup.getId() and suuser.getId() are called below without null checks, so a
            // missing business group or super user ends the run through the outer catch and
            // handleException.
            String bizFolderId = getBizGroupFolderId(getBizGroup());
            UserGroup bizGroup = getBizGroup();
            
            User suuser = getSUID();
            Date createdOn = new Date();

            // save meta genomics genomic refernce
            saveMetaGenomicsFiles(refBaseDir, bizGroup.getId(), bizFolderId, appVersion);

            // Save baseline bed files
            ReferenceFile ampliSeqExomeBedReferenceFile = saveBaseLineBedFile(suuser, bizGroup, bizFolderId, AMPLISEQ_EXOME_BED, AMPLISEQ_EXOME_BED_NAME, appVersion);
            // The three regions files are saved before the genome loop and kept in locals because
            // their paths are validated against hg19 at the end; saveBaseLineBedFile returns the
            // entity even when its save failed.
            ReferenceFile targetSeqExomeBedReferenceFile = saveBaseLineBedFile(suuser, bizGroup, bizFolderId, TARGETSEQ_EXOME_BED, TARGETSEQ_EXOME_BED_NAME, appVersion);
            ReferenceFile ampliSeqDnaBedReferenceFile = saveBaseLineBedFile(suuser, bizGroup, bizFolderId, AMPLISEQ_DNA_BED, AMPLISEQ_DNA_BED_NAME, appVersion);

            // Save canonical ref seq annotation source
            File hg19File = new File(refBaseDir, "hg19");
            logger.info("HG19 file path = "+hg19File.getAbsolutePath());
            // Three preferred transcript sources are saved from files in the hg19 directory, each
            // only if no source with the same name, version and type exists for the super user;
            // the third result is kept because it is attached to the hg19 assembly below.
            Map<String, String> canonicalRefSeqNameVersion = getPreferedTranscriptASNameVersion(CANONOCAL_REF_SEQ_FILE_NAME);
            savePreferedTranscriptAnnotationSource(canonicalRefSeqNameVersion.get(PREF_TRANS_MAP_NAME_KEY), 
                                                    canonicalRefSeqNameVersion.get(PREF_TRANS_MAP_VERSION_KEY), 
                                                    hg19File, CANONOCAL_REF_SEQ_FILE_NAME, bizGroup.getId(), bizFolderId, appVersion);

            // Save canonical ensembl seq annotation source
            Map<String, String> canonicalEnsemblNameVersion = getPreferedTranscriptASNameVersion(CANONICAL_ENSEMBL_FILE_NAME);
            savePreferedTranscriptAnnotationSource(canonicalEnsemblNameVersion.get(PREF_TRANS_MAP_NAME_KEY), 
            										canonicalEnsemblNameVersion.get(PREF_TRANS_MAP_VERSION_KEY), 
                                                    hg19File, CANONICAL_ENSEMBL_FILE_NAME, bizGroup.getId(), bizFolderId, appVersion);

          //Save canonical portions annotaion source for oncomine
            Map<String, String> oncomineCanonicalRegSeqNameVersion = getPreferedTranscriptASNameVersion(ONCOMINE_CANONICAL_REQ_SEQ_FILE_NAME);
            AnnotationSource oncomineCanonicalRegSeqTranscripts = savePreferedTranscriptAnnotationSource(oncomineCanonicalRegSeqNameVersion.get(PREF_TRANS_MAP_NAME_KEY), 
            															oncomineCanonicalRegSeqNameVersion.get(PREF_TRANS_MAP_VERSION_KEY), 
                                                                        hg19File, ONCOMINE_CANONICAL_REQ_SEQ_FILE_NAME, bizGroup.getId(), bizFolderId, appVersion);   

            // Each genome directory becomes one ReferenceAssembly named after the directory,
            // holding one GENOMIC_REFERENCE file per file that RefFilter accepts. A directory with
            // no accepted files leaves name null and is only reported on stderr.
            for(File genomeDir : genomeDirs) {
                String refName = genomeDir.getName();
                File[] faFiles = genomeDir.listFiles(new DataLoader.RefFilter());
                Set<ReferenceFile> refFiles = new HashSet<ReferenceFile>();
                String species = "human";
                String name = null;
                for(File faFile : faFiles) {
                    logger.info(String.format("Loading [%s]", faFile.getAbsolutePath()));

                    String[] nameSplits = faFile.getName().split("_");
                    // Every file takes the directory name, so all files of one genome share the
                    // same ReferenceFile name.
                    name = String.format("%s", genomeDir.getName());
                    ReferenceFile refFile = null;
                    String type = Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue();
                    refFile = new ReferenceFile(faFile.getAbsolutePath(), type);
                    refFile.setName(name);
                    if (bizGroup != null) {
                        refFile.setOrganizationId(bizGroup.getId());
                        refFile.setFolderId(bizFolderId);
                    }
                    // Only the hg19 reference is tagged with the DNA application type.
                    if (name.equalsIgnoreCase("hg19")) {
                        refFile.setApplicationType(Constants.GRWorkflowApplicationTypes.DNA.getValue());
                    }
                    refFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
                    refFile.setFactoryProvided(true);
                    refFile.setCreatedBy(suuser.getId());
                    refFile.setCreatedOn(new Date());
                    refFile.setOwnedOrganizationId(bizGroup.getId());
                    refFile.setAppVersion(appVersion);

                    referenceFileDAO.createFactoryShippedGenomicRegion(refFile);
                    refFiles.add(refFile);
                }
                if(name != null) {
                    // refAssemblyLi is a one-element set holding this assembly, used when the
                    // transcript source is linked to hg19.
                    ReferenceAssembly refAssembly = new ReferenceAssembly();
                    Set<ReferenceAssembly> refAssemblyLi = new HashSet<ReferenceAssembly>();
                    refAssemblyLi.add(refAssembly);
                    refAssembly.setName(name);
                    logger.info(String.format(" *** Loading data for ReferenceAssembly [%s] ***", name));
                    refAssembly.setReferenceFiles(refFiles);
                    
                    // The decision-support source list for the version constant IR44 is filtered
                    // in two passes: removeUserMongoAnnotationSource drops user-supplied files,
                    // then getNewlyCreatedMongoAnnotationSource keeps only sources not yet stored
                    // and adds appVersion to those already stored.
                    List<com.taldetec.ngs.decisionsupport.AnnotationSource> mongoASList = com.taldetec.ngs.decisionsupport.AnnotationSource
                    								.getAnnotationSources(Constants.DisplayableVersionNumber.IR44.getValue());
                    
                    // for logging only
                    if (mongoASList != null) {
	                    for (com.taldetec.ngs.decisionsupport.AnnotationSource as : mongoASList) {
	                    	logger.info("Mongo annotation source: " + as.getName() +" "+ as.getType().toString() + " " + as.getTableName()+ " "+as.getVersion());
	                    }
                    }
                    
                    // remove user defined annotation sources from the mongo annotation source list
                    List<com.taldetec.ngs.decisionsupport.AnnotationSource> factoryMongoAS = removeUserMongoAnnotationSource(mongoASList, lifescopeRootDir);
                    
                    if (factoryMongoAS != null) {
	                    for (com.taldetec.ngs.decisionsupport.AnnotationSource as : factoryMongoAS) {
	                    	logger.info("factory Mongo annotation source: " + as.getName() +" "+ as.getType().toString() + " " + as.getTableName()+ " "+as.getVersion());
	                    }
                    }
                    
                    List<com.taldetec.ngs.decisionsupport.AnnotationSource> newMongoAS = getNewlyCreatedMongoAnnotationSource(factoryMongoAS, appVersion);
                    
                    // for logging only
                    if (newMongoAS != null) {
	                    for (com.taldetec.ngs.decisionsupport.AnnotationSource as : newMongoAS) {
	                    	logger.info("New Mongo annotation source: " +as.getName() +" "+ as.getType().toString() + " " + as.getTableName()+ " "+as.getVersion());
	                    }
                    }
                    
                    // Converts the new sources, merges them with every factory-provided source
                    // already stored, links each to this assembly and saves them; the returned set
                    // becomes the assembly's mapped sources.
                    Set<AnnotationSource> annotationSources = getValidatedAnnotationSources(refAssembly, suuser, bizGroup, bizFolderId, newMongoAS, appVersion);

                    // for logging only
                    if (annotationSources != null) {
	                    for (AnnotationSource as : annotationSources) {
	                    	logger.info("Validated annotation source: "+as.getName() +" "+as.getType().toString() + " "+as.getVersion());
 	                    }
                    }
                    
                    //Adding default Oncomine Annotation source 
                     if (name.equalsIgnoreCase("hg19")){
                     	// For hg19 only, the transcript source saved before the loop is also
                     	// linked to this assembly and added to its mapped sources.
                     	oncomineCanonicalRegSeqTranscripts.setReferenceAssembly(refAssemblyLi);
                     	annotationSources.add(oncomineCanonicalRegSeqTranscripts);
                     }                                  

                    refAssembly.setMappedAnnotationSources(annotationSources);
                    refAssembly.setDescription(name);
                    refAssembly.setSpecies(species);
                    refAssembly.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
                    // hg19 is marked as deleted
                    if (name.equalsIgnoreCase("hg19")) {
                        refAssembly.setStatus(Constants.GenericPublishStatus.DELETED.getValue());
                    }
                    
                    refAssembly.setCreatedOn(createdOn);
                    refAssembly.setFactoryProvided(true);
                    if(bizGroup != null) {
                        refAssembly.setOrganizationId(bizGroup.getId());
                        refAssembly.setFolderId(bizFolderId);
                    }
                    if(suuser != null) {
                        refAssembly.setCreatedBy(suuser.getId());
                    }
                    refAssembly.setAppVersion(appVersion);
                    // Saving the assembly is the last step for a directory, after its files and
                    // annotation sources are stored.
                    referenceAssemblyDAO.createFactoryShippedReferenceAssembly(refAssembly);
                } else {
                    // should not be here
                    System.err.print(String.format("** Skipped the directory [%s]. **", genomeDir));
                }
                
                
                // After each directory, every genomic reference row is written to the log; nothing
                // is changed here.
                logger.info("Verify genomic reference");
                Map<String, Object> propertyMap = new HashMap<String, Object>();
                propertyMap.put("fileType", Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue());
                List<ReferenceFile> files = referenceFileDAO.getReferenceFileList(propertyMap);
                for ( ReferenceFile f :files) {
                	logger.info("genomic reference : name = " + f.getName() + " path="+ f.getFilePath());
	            } 
                
                logger.info("...done.");
            }
            
            logger.info("Validating Regions bed files");
        	// The regions files are checked against the hg19 genomic reference recorded for the
        	// super user, one BedValidator per bed file; any exception from the lookup or from
        	// validate() ends the run through handleException.
        	ReferenceFile hg19GenomicFile = referenceFileDAO.getReferenceFileByName("hg19", suuser.getId(), appVersion);
        	String hg19GenomicFilePath = hg19GenomicFile.getFilePath();
            logger.info("Validating ampliseq exome bed file");
            BedValidator validator = new BedValidator (new File(hg19GenomicFilePath), new File(ampliSeqExomeBedReferenceFile.getFilePath()),false);
            validator.validate();
            logger.info("Done validating");
            
        	logger.info("Validating targetseq exome bed file");
        	validator = new BedValidator (new File(hg19GenomicFilePath), new File(targetSeqExomeBedReferenceFile.getFilePath()),false);
            validator.validate();
            logger.info("Done validating");
            
        	logger.info("Validating ampliseq dna bed file");
        	validator = new BedValidator (new File(hg19GenomicFilePath), new File(ampliSeqDnaBedReferenceFile.getFilePath()),false);
            validator.validate();
            logger.info("Done validating");
            
            
        } catch (Exception e) {
            handleException(e);
        }
    }

	/**
	 * Keeps the decision-support sources that are shipped rather than user-defined, judged by file
	 * path. The reference folder is projects/<business group>/reference, so its parent is the
	 * business group root and its grandparent the projects root. A source is dropped only when its
	 * path starts with the projects root but not with the business group root: with roots /p and
	 * /p/G, /p/U/x.bed is dropped, /p/G/reference/y.bed and /opt/z.bed are kept, and a source with
	 * no path is always kept.
	 */
	private List<com.taldetec.ngs.decisionsupport.AnnotationSource> removeUserMongoAnnotationSource(List<com.taldetec.ngs.decisionsupport.AnnotationSource> mongoASList, File lifescopeRootDir) {
		String referenceFolder = getReferenceFolderPath(lifescopeRootDir);
		String ltGrBizGroupRoot = new File(referenceFolder).getParent();
		String allDataRoot = new File(ltGrBizGroupRoot).getParent();
		List<com.taldetec.ngs.decisionsupport.AnnotationSource> newAnnSrcs = new ArrayList<com.taldetec.ngs.decisionsupport.AnnotationSource>();
        if (mongoASList != null && !mongoASList.isEmpty()) {
            for (com.taldetec.ngs.decisionsupport.AnnotationSource as : mongoASList) {
			    if (as.getFilePath() == null) {
				newAnnSrcs.add(as);
				continue;
			    }

			    logger.info("Annotation source file path IS : "+as.getFilePath());

			    // check whether the annotation sourcel is system define or user defined one
			    // if user defined one then skip it.
			    // i.e. If the path if the src path is found in ROOT_DIR/alldata/ folder but outside
			    // ROOT_DIR/alldata/TaldeTec_ion_Torrent_Business then its a user define
			    // else its system define one.
			    if (as.getFilePath().startsWith(allDataRoot) &&
				!as.getFilePath().startsWith(ltGrBizGroupRoot))
				logger.info("Skipped");
			    else
				newAnnSrcs.add(as);
			}
		}
        return newAnnSrcs;
	}

	/**
	 * this method will return newly annotation sources to add in system
	 * @param mongoASList
	 * @param appVersion
	 * @return
	 */
    private List<com.taldetec.ngs.decisionsupport.AnnotationSource> getNewlyCreatedMongoAnnotationSource(List<com.taldetec.ngs.decisionsupport.AnnotationSource> mongoASList, Version appVersion) {
     	// Returns the sources not yet stored, without duplicates. A GENEPANEL source counts as
     	// stored if a row exists under GENEPANEL or under GENOMIC_REGIONS with its name and
     	// version; any other type is checked under its own type string. A stored source instead
     	// gets appVersion added through updateAnnotationSourceVersion. A database error for one
     	// source is logged and the loop moves on to the next.
     	List<com.taldetec.ngs.decisionsupport.AnnotationSource> newAnnSrcs = new ArrayList<com.taldetec.ngs.decisionsupport.AnnotationSource>();
    	if (mongoASList != null && !mongoASList.isEmpty()) {
        	for (com.taldetec.ngs.decisionsupport.AnnotationSource as : mongoASList) {
        	    try {
        		String annotationSourceType = null;
        		boolean checkExistingAS = false;
        		logger.info("Annotation Source IS "+as.getName() +" "+ as.getType() + " " + as.getVersion()+ " "+as.getTableName());
				if (as.getType().equals(AnnotationSourceType.GENEPANEL)) {
					checkExistingAS = annotationSourceDAO.isAnnotationSourceAlraedyInSystem(as.getName(),GENEPANEL, as.getVersion());
					annotationSourceType = GENOMIC_REGIONS;
        			logger.info("Checked checkExistingAS"+checkExistingAS);
        	    } else {
        	    	annotationSourceType = as.getType().toString();
        	    }
        	    boolean checkExistingASForRest = 
        	    		annotationSourceDAO.isAnnotationSourceAlraedyInSystem(as.getName(), annotationSourceType, as.getVersion());
        	    logger.info("checkExistingAS IS " + checkExistingAS + " checkExistingASForRest IS " + checkExistingASForRest);
					// A new source is dropped if an earlier one in this result has the same name,
					// type and version ignoring case, e.g. two entries named X with version v1 and
					// one type keep only the first and log a warning.
					if (!checkExistingAS && !checkExistingASForRest) {
						boolean alreadyAdded = false;
						
						for (com.taldetec.ngs.decisionsupport.AnnotationSource asTemp : newAnnSrcs){
						    if (asTemp.getName().equalsIgnoreCase(as.getName()) &&
								asTemp.getType().toString().equalsIgnoreCase(as.getType().toString()) &&
								asTemp.getVersion().equalsIgnoreCase(as.getVersion())) {
							alreadyAdded = true;
							break;
						    }
						}
						if (alreadyAdded) {
						    logger.warn("!!Duplicate annotation source found in Mongo: " + as.getName() + " : " + as.getVersion());
						}
						else {
							logger.info("Adding not exist annotation source: "+as.getName() +" "+as.getType() + " "+ as.getVersion());
							newAnnSrcs.add(as);
						}
					} else {
					    logger.info("annotation source already exists: "+as.getName() +" "+as.getType() + " "+ as.getVersion());
					    updateAnnotationSourceVersion(as, appVersion);
					}
				} catch (GRDatabaseException e) {
					logger.error(e, e);
				}
    	    }
    	}
    	return newAnnSrcs;
    }

    // update the version information of passed annotation source
    private void updateAnnotationSourceVersion(com.taldetec.ngs.decisionsupport.AnnotationSource as, Version appVersion)
	throws GRDatabaseException {
	// Matches stored sources by name, version and type, where the type for GENEPANEL is the list
	// of both GENEPANEL and GENOMIC_REGIONS. All preferred-transcript sources are appended too, so
	// every call also adds appVersion to them. A source already listing a version with the same id
	// is left as is, so repeated calls do not add the version twice; the whole list is then saved.
	Map<String, Object> params = new HashMap<String, Object>();
        params.put("name", as.getName());
        params.put("version", as.getVersion());
        
        if (as.getType().equals(AnnotationSourceType.GENEPANEL)) {
            List<String> typeStrings = new ArrayList<String>();
            typeStrings.add(as.getType().name());
            typeStrings.add(GENOMIC_REGIONS);
        	params.put("type", typeStrings);
        } else {
        	params.put("type", as.getType().name());
        }
        List<AnnotationSource> annotationSources = annotationSourceDAO.getAnnotationSourceList(params);
        List<AnnotationSource> transcripAnnotationSources = getFactoryShipTransScriptAnnotationSource();
        annotationSources.addAll(transcripAnnotationSources);

        if (annotationSources != null && !annotationSources.isEmpty()){
		for (AnnotationSource verUpdateAs : annotationSources) {
		    if(!checkAnnotationSourceVersion(verUpdateAs, appVersion)) {
			verUpdateAs.getApplicationVersions().add(appVersion);
		    }
		}
		annotationSourceDAO.saveOrUpdate(annotationSources);
	    }
    }
    
    /**
     * Every stored source of the preferred-transcript type, regardless of name or version.
     */
    private List<AnnotationSource> getFactoryShipTransScriptAnnotationSource(){
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", ANNOTATION_SOURCE_PREF_TRANSCRIPT_TYPE);
        List<AnnotationSource> trnsscriptTypeannotationSources = annotationSourceDAO.getAnnotationSourceList(params);
        return trnsscriptTypeannotationSources;
    }

   /**
    * True when the source's application versions include one whose id equals appVersion's id; ids
    * are compared rather than objects, so two Version instances loaded separately still match.
    */
   private boolean checkAnnotationSourceVersion(AnnotationSource verUpdateAs,Version appVersion) {
	    Set<Version> appVersions = verUpdateAs.getApplicationVersions();
	    for (Version ver : appVersions) {
	    	if (ver.getId().equals(appVersion.getId()))
	    		return true;	    	
	    }
	    return false;
    }

    /**
     * Saves one shipped regions file from <project dir>/<business group name with each space as
     * _>/reference/<bedFileName> and then registers it with GenePanel under the display name.
     * Failures of either step are logged and printed but not raised, so the caller still gets the
     * entity back and the later BedValidator check runs on its path.
     */
    private ReferenceFile saveBaseLineBedFile(User suuser, UserGroup bizGroup, String bizFolderId, String bedFileName, String bedName, Version appVersion) {
        // get path
        File projectFilePath = DataLoader.getProjectDirectory();
        File ltBizDir = new File(projectFilePath, bizGroup.getGroupName().replaceAll(" ", "_"));
        File ltBizRefDir = new File(ltBizDir, "reference");
        
        ReferenceFile bedFile = getBaselineBedFile(ltBizRefDir, bedFileName, bedName);
        
        bedFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
        bedFile.setOrganizationId(bizGroup.getId());
        bedFile.setOwnedOrganizationId(bizGroup.getId());
        bedFile.setFolderId(bizFolderId);
        bedFile.setFactoryProvided(true);
        bedFile.setCreatedOn(new Date());
        bedFile.setAppVersion(appVersion);
        if (suuser != null) {
            bedFile.setCreatedBy(suuser.getId());
        }
        try {
            // The target-region row is stored first and GenePanel.create then receives the display
            // name and file path; both sit in one try, so a storage failure also skips the
            // GenePanel step.
            referenceFileDAO.createFactoryShippedTargetRegion(bedFile);
            
            //Calling Decision Support API to synchronize the targetRegion bed file 
			//with MongoDB by putting in appropriate form.
	   		GenePanel genePanelCreator = new GenePanel();
			genePanelCreator.create(bedName, bedFile.getFilePath());
            
        } catch (Exception e) {
            logger.error(e, e);
            System.err.print(String.format("Could not save the .bed file. Exception is: %s",e.getMessage()));
        }
        return bedFile;
    }
    
    /**
     * Builds an unsaved BED ReferenceFile at ltBizRefDir/bedFileName. Technology is set from a
     * case-insensitive match on the three known file names; any other name leaves it unset.
     */
    private ReferenceFile getBaselineBedFile(File ltBizRefDir, String bedFileName, String bedName) {
        File file = new File(ltBizRefDir, bedFileName);
        ReferenceFile bedFile = new ReferenceFile(file.getAbsolutePath(),
                Constants.ReferenceFileType.BED.getValue());
        bedFile.setName(bedName);
        if (bedFileName.equalsIgnoreCase(AMPLISEQ_EXOME_BED)) {
            bedFile.setTechnology(Constants.ReferenceFileTechnology.ION_AMPLISEQ_EXOME_TECHNOLOGY
                    .getValue());
        } else if(bedFileName.equalsIgnoreCase(TARGETSEQ_EXOME_BED)) {
            bedFile.setTechnology(Constants.ReferenceFileTechnology.ION_TARGETSEQ_TECHNOLOGY
                    .getValue());
        } else if(bedFileName.equalsIgnoreCase(AMPLISEQ_DNA_BED)) {
        	bedFile.setTechnology(Constants.ReferenceFileTechnology.ION_AMPLISEQ_GENEPANEL_TECHNOLOGY
                    .getValue());
        }
        return bedFile;
    }
    

    /**
     * Stores each file that ReportTemplateFilter accepts as a locked, factory-provided report
     * template. A file name is read as <enum constant>_<type>.<ext>: for
     * defaultFinalReportTemplate_pdf.x the stored name is that constant's value and the type is
     * pdf. A first part that is not a Constants.ReportTemplate constant name, a name with no
     * underscore, or a second part without a dot throws and ends the process.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void loadReportTemplates(File reportTemplateDir, Version appVersion){
        
        File[] reportTemplates = reportTemplateDir.listFiles(new DataLoader.ReportTemplateFilter());
        if(reportTemplates.length == 0) {
            logger.info(String.format("No report template found in the directory [%s]. Discontinuing", reportTemplateDir));
            return;
        }
        int i = 0;
        try {
            UserGroup bizGroup = getBizGroup();
            String bizFolderId = getBizGroupFolderId(bizGroup);
            Date createdOn = new Date();
            User suuser = getSUID();
            for(File rt : reportTemplates) {
                String[] nameSplits = rt.getName().split("_");
                String templateName = Constants.ReportTemplate.valueOf(nameSplits[0]).getValue();
                // The type is the text between the first underscore and the first dot after it, so
                // a_b.c.d gives b, while a_b_c.x gives a second part b with no dot and throws.
                String templateType = nameSplits[1].substring(0,nameSplits[1].indexOf("."));
                ReportTemplate reportTemplate = new ReportTemplate();
                reportTemplate.setName(templateName);
                reportTemplate.setType(templateType);
                reportTemplate.setFactoryProvided(true);
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(rt));
                    long length = rt.length();
                    // The whole file is read into one array sized by its length, cast to int, and
                    // stored as the template body.
                    byte readBytes[] = new byte[(int) length];
                    int rc = bis.read(readBytes);
                    reportTemplate.setTemplate(readBytes);
                    reportTemplate.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
                    if(bizGroup != null && bizFolderId != null) {
                        reportTemplate.setOrganizationId(bizGroup.getId());
                        reportTemplate.setFolderId(bizFolderId);
                    }
                    // The group is fetched again and, when present, overwrites the organization
                    // and folder set just above.
                    UserGroup bizOrganization=getBizGroup(); 
                    if(bizOrganization!= null) {
                        reportTemplate.setOrganizationId(bizOrganization.getId());
                        reportTemplate.setFolderId(bizFolderId);
                    }
                    if(suuser != null) {
                        reportTemplate.setCreatedBy(suuser.getId());
                    }
                    reportTemplate.setCreatedOn(createdOn);
                    reportTemplate.setAppVersion(appVersion);
                    reportTemplateDAO.createFactoryShippedReportTemplate(reportTemplate);
                    i++;
                } catch (Exception e) {
                    handleException(e);
                } finally {
                    // The stream is closed whether or not the save succeeded; close errors are
                    // ignored.
                    try {
                        if (bis != null)
                            bis.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            handleException(e);
        }
        logger.info(String.format("*** Loaded [%d] Report Template(s) ***", i));
        logger.info("Done.");
    }

    /**
     * Tries loading a deafult baseline.
     * @param sampleCount
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void loadDefaultBaseline(int sampleCount, Version appVersion) {
        
        logger.info(sampleCount + " samples to be used to create baseline");
        
        try {
            User suuser = getSUID();
            UserGroup bizGroup = getBizGroup();
            // The projects directory comes from the server properties file and the baselines from
            // <reference root>/hg19/CNV/Baseline; if that directory does not exist nothing is
            // created and no error is raised.
            Properties prop = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
            File projectPath = new File(prop.getProperty("lifescope.projects").trim());
            File refBaseDir = new File(PropertiesLoader.getProperty("reference.files.dir") + File.separator + "hg19");
            String baseLinePath =  "CNV"+ File.separator +"Baseline";
            File baseLineParentDir = new File(refBaseDir,baseLinePath);
            // extract only IR44 directories
            if((baseLineParentDir.exists()) && ((baseLineParentDir.isDirectory()))) {
				File[] baseLineFiles = baseLineParentDir.listFiles(new DataLoader.DirFilter());				
				List<String> names = new ArrayList<String>();
				// Keeps directory names that, upper-cased, end in IR44 or in IR44 followed by
				// exactly one more character, e.g. ABC_IR44 and ABC_IR442 but not ABC_IR4412.
				for(File f : baseLineFiles){
					if ((f.getName().toUpperCase().endsWith("IR44")) || (f.getName().toUpperCase().substring(0, f.getName().length()-1).endsWith("IR44")))
					names.add(f.getName());
				}
				// After sorting, a name is dropped when a later name is it plus one character, or
				// equals it except for the last character, so only the last revision of each type
				// stays. Trace: for ABC_IR44, ABC_IR441, ABC_IR442 the first is dropped because
				// the second adds one character, the second because the third differs only in its
				// last character, leaving ABC_IR442.
				Collections.sort(names);
				logger.info("names : " + names.toString());
				List<String> toBeRemovedNames = new ArrayList<String>();
				for (int i = 0; i < names.size() - 1; i++) {
						for (int j = i + 1; j < names.size(); j++) {
							if (names.get(i).equals(names.get(j).substring(0, names.get(j).length() - 1))) {// the other name is the same with one more trailing digit
								toBeRemovedNames.add(names.get(i));
								break;
							} else if (names.get(i).substring(0, names.get(i).length() - 1).equals(
									names.get(j).substring(0, names.get(j).length() - 1))) {// both names differ only in the last digit
								toBeRemovedNames.add(names.get(i));
								break;
							}
						}
				}
				logger.info("Removed names : " + toBeRemovedNames.toString());
				names.removeAll(toBeRemovedNames);
				logger.info("names : " + names.toString());
                // The full listing is walked again and baselines are created only for names that
                // survived the filtering.
                if(baseLineFiles != null && baseLineFiles.length > 0) {
                    for(File f : baseLineFiles) {
                        String outputDir = f.getAbsolutePath();
                        if (names.contains(f.getName())) {
	                        // The type is the upper-cased name without its suffix: five characters
	                        // are cut for a name ending in IR44 and six for one with a trailing
	                        // revision character, so ABC_IR442 gives ABC and abc_IR44 gives ABC.
	                        String baseLineType = null;
							if (f.getName().toUpperCase().endsWith("IR44")) {
								baseLineType = f.getName().toUpperCase().substring(0, f.getName().length() - 5);
							} else if (f.getName().toUpperCase().substring(0, f.getName().length() - 1)
									.endsWith("IR44")) {
								baseLineType = f.getName().toUpperCase().substring(0, f.getName().length() - 6);
							}
							// One directory prefix is renamed to the CNVBaselineType value it
							// stands for, so the comparisons below see the enum value.
							if (baseLineType.equalsIgnoreCase("AMPLISEQ_DNA")) {
								baseLineType = Constants.CNVBaselineType.AMPLISEQ.getValue();
							}

							logger.info("Creating baseline container for " + outputDir + " where type is " + baseLineType);
							// The baseline display name and the regions file name follow the type;
							// a type matching none of the three gets the aneuploidy name and a
							// null regions file name.
							String baselineName = ANEUPLOIDY_BASELINE;
							if (baseLineType.equalsIgnoreCase(Constants.CNVBaselineType.AMPLISEQ_EXOME.getValue()))
								baselineName = AMPLISEQ_EXOME_BASELINE;
							else if (baseLineType.equalsIgnoreCase(Constants.CNVBaselineType.TARGETSEQ_EXOME.getValue()))
								baselineName = TARGETSEQ_EXOME_BASELINE;
							else if (baseLineType.equalsIgnoreCase(Constants.CNVBaselineType.AMPLISEQ.getValue()))
								baselineName = AMPLISEQ_DNA_BASELINE;

							String refFileName = null;
                        if (Constants.CNVBaselineType.AMPLISEQ_EXOME.getValue()
                              .equalsIgnoreCase(baseLineType)) {
                            refFileName = AMPLISEQ_EXOME_BED_NAME;
                        } else if (Constants.CNVBaselineType.TARGETSEQ_EXOME.getValue()
                              .equalsIgnoreCase(baseLineType)) {
                            refFileName = TARGETSEQ_EXOME_BED_NAME;
                        } else if (Constants.CNVBaselineType.AMPLISEQ.getValue()
                              .equalsIgnoreCase(baseLineType)) {
                            refFileName = AMPLISEQ_DNA_BED_NAME;
                        }
						// Creates one baseline container per surviving directory, using that
						// directory as the output location and the requested sample count.
						Container cont = containerDAO.createFactoryShippedCNVBaseLine("Baseline Creation Template",baselineName,sampleCount,
								baseLineType, outputDir,projectPath, refFileName);
	                    logger.info(cont.getName()+" basline created successfully");
                        }
                    }
                }
            }
        } catch (Exception e) {
        	handleException(e);
        }
        
    }

    /**
     * Central failure path: logs the stack trace when debug is set, prints the message to stderr
     * and ends the JVM with status 1. Because it does not return, callers that pass exceptions
     * here stop the whole loading run instead of continuing with the next item.
     */
    private void handleException(Exception e) {
        if (debug) {
            logger.error(e,e);
        }
        System.err.println(String.format("Error: %s", e.getMessage()));
        System.exit(1);
    }
    
    /**
     * Id of the group's default folder, or null when the group or its default folder is missing.
     */
    private String getBizGroupFolderId(UserGroup bizGroup) {
        if (bizGroup != null && bizGroup.getDefaultFolder() != null) {
            return bizGroup.getDefaultFolder().getId();
        }
        return null;
    }
    
    /**
     * Looks up the fixed super user on every call. The two DAO exceptions are printed and logged
     * and give null instead of being raised.
     */
    private User getSUID() {
        User superUser = null;
        try {
            superUser = userDAO.getUser(SUPERUSERNAME);
        } catch (GRDatabaseException e) {
            System.err.println(String.format("Exception while getting the super user: %s", e.getMessage()));
            logger.error(e,e);
        } catch (GREntityNotFoundException e) {
            System.err.println(String.format("Exception while getting the super user: %s", e.getMessage()));
            logger.error(e,e);
        }
        return superUser;
    }

    /**
     * Looks up the factory business group by its fixed name; any exception is logged and gives
     * null, which is also reported on stderr.
     */
    private UserGroup getBizGroup() {
        UserGroup bizGroup = null;
        String factoryGroupId = "TaldeTec Ion Torrent Business";

        try {
            bizGroup = userGroupDAO.getUserGroup(factoryGroupId);
        } catch (Exception e) {
            logger.error(e,e);
        }
        if (bizGroup != null) {
            logger.info(String.format("** Fetched biz group with id as [%s] **", bizGroup.getId()));
        } else {
            System.err.println(String.format("** Could not find the biz group **"));
        }
        return bizGroup;
    }
    
    // check validity of a serialized workflow
    private void checkWorkflow(String workflowName, Version appVersion) throws Exception
    {
    // Reads the workflow back by name for appVersion and deserializes its stored bytes; a
    // deserialization error or a null result is raised as an Exception with the code 1201 in its
    // message, which loadWorkflows passes to handleException.
    GRWorkflow grw = workflowDAO.getWorkflowByName(workflowName, appVersion, true);
    byte [] serWorkflow = grw.getWorkflow();
    Workflow workflow;
    try {
    	workflow = (Workflow) SerializationUtils.deserialize(serWorkflow);
    }
    catch(Exception e) {
    	throw new Exception("1201: Failed to retrieve the stored workflow",e);
    }
    if(workflow == null) {
    	throw new Exception("1201: Failed to retrieve the stored workflow. Workflow is null");
    }
    }
     
    /**
     * Saves the factory provided qc metrics
     * @param appVersion
     * @return
     * @throws GRUniqueConstraintViolationException
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    private Set<QCProtocolMetric> getQCMetrics(Version appVersion) throws GRUniqueConstraintViolationException,
            GRDatabaseException, GREntityNotFoundException {
        // For each QCFilterType: AQ30 and AQ20 use a total-bases threshold of 10, Perfect is
        // skipped by the continue, and any other type keeps 0. Every type except ALL gets three
        // metrics (total bases greater than the threshold, total bases less than 2, mean read
        // length greater than 50); ALL gets two (coverage depth greater than 10, targets covered
        // at least 70). All are saved, but only the AQ20 metrics, the one type with inclusion set,
        // go into the returned set: its total-bases and mean-length metrics.
        Set<QCProtocolMetric> qcMetrics = new HashSet<QCProtocolMetric>();
        
        for (Constants.QCFilterType type : Constants.QCFilterType.values()){
        	QCProtocolMetric qcProtocolMetric = null;
        	QCMetric metricObj = null;
        	double totalBasesThreshold = 0;
        	boolean inclusion = false;
        	
        	if (type.equals(Constants.QCFilterType.AQ30)) {
        		totalBasesThreshold = 10.0;
        	} else if  (type.equals(Constants.QCFilterType.AQ20)) {
        		totalBasesThreshold = 10.0;
                inclusion = true;
        	} else if  (type.equals(Constants.QCFilterType.Perfect)) {
        		totalBasesThreshold = 10.0;
        		continue;
        	}
        	
        	if (!type.equals(Constants.QCFilterType.ALL)){
        		metricObj = new QCMetric();        	
	        	metricObj.setName("Total number of " + type.toString() + " bases is " + "greater than [Mbp] ");
	            metricObj.setDescription("Total number of bases is greater than N Mbp ");
	            metricObj.setCategory(Constants.QCCategory.TOTAL_NUMBER_OF_BASES.getValue());
	            metricObj.setApplicationType("All");
	            metricObj.setInstrumentType("PGM");
	            metricObj.setMaximumRange(100);
	            metricObj.setMinimumRange(0);
	            metricObj.setOperator(Constants.QCMetricOperator.G.toString());                        
	            metricObj.setQcFilterType(type.toString());
	            metricObj.setxThresholdDefault(totalBasesThreshold);
					// Order numbers go by filter type, 1 and 2 for the greater-than metrics and 4
					// and 5 for the less-than ones; a type not named here leaves the order unset.
					if (type.equals(Constants.QCFilterType.AQ30)) {
						metricObj.setOrder(new Integer(1));
					} else if (type.equals(Constants.QCFilterType.AQ20)) {
						metricObj.setOrder(new Integer(2));
					} else if (type.equals(Constants.QCFilterType.Perfect)) {
						metricObj.setOrder(new Integer(3));
					}
                metricObj.setAppVersion(appVersion);
	            qcProtocolDAO.saveQCMetric(metricObj);	           
	            
                if(inclusion) {
                    // The protocol metric carries the same default threshold as the metric, so the
                    // AQ20 protocol starts at 10 for total bases.
                    qcProtocolMetric = new QCProtocolMetric(metricObj, totalBasesThreshold, null);
                    qcMetrics.add(qcProtocolMetric);
                }
	            
	            metricObj = new QCMetric();
                metricObj.setName("Total number of " + type.toString() + " bases is "+"less than [Mbp]");
                metricObj.setDescription("Total number of bases is less than N Mbp ");
                metricObj.setCategory(Constants.QCCategory.TOTAL_NUMBER_OF_BASES.getValue());
                metricObj.setApplicationType("All");
                metricObj.setInstrumentType("PGM");
                metricObj.setMaximumRange(100);
                metricObj.setMinimumRange(0);
                metricObj.setOperator(Constants.QCMetricOperator.L.toString());                        
                metricObj.setQcFilterType(type.toString());
                metricObj.setxThresholdDefault(2);
					if (type.equals(Constants.QCFilterType.AQ30)) {
						metricObj.setOrder(new Integer(4));
					} else if (type.equals(Constants.QCFilterType.AQ20)) {
						metricObj.setOrder(new Integer(5));
					} else if (type.equals(Constants.QCFilterType.Perfect)) {
						metricObj.setOrder(new Integer(6));
					}
                metricObj.setAppVersion(appVersion);
                qcProtocolDAO.saveQCMetric(metricObj);
                            
                metricObj = new QCMetric();
                metricObj.setName(" Mean length of filtered " + type.toString() + " reads within target region is "+"greater than [bp]");
                metricObj.setDescription("Mean length of filtered reads within target region is greater than N bp ");
                metricObj.setCategory(Constants.QCCategory.MEAN_LENGTH.getValue());
                metricObj.setApplicationType("All");
                metricObj.setInstrumentType("PGM");
                metricObj.setMaximumRange(400);
                metricObj.setMinimumRange(0);
                metricObj.setOperator(Constants.QCMetricOperator.G.toString());                        
                metricObj.setQcFilterType(type.toString());
                metricObj.setxThresholdDefault(50.0);
					if (type.equals(Constants.QCFilterType.AQ30)) {
						metricObj.setOrder(new Integer(1));
					} else if (type.equals(Constants.QCFilterType.AQ20)) {
						metricObj.setOrder(new Integer(2));
					} else if (type.equals(Constants.QCFilterType.Perfect)) {
						metricObj.setOrder(new Integer(3));
					}
                metricObj.setAppVersion(appVersion);
                qcProtocolDAO.saveQCMetric(metricObj);
                
                if(inclusion) {
                    qcProtocolMetric = new QCProtocolMetric(metricObj, 50.0, null);
                    qcMetrics.add(qcProtocolMetric);
                }
        	}

        	// The coverage and percentage metrics are created only for ALL and never reach the
        	// returned set, because inclusion stays false for that type.
        	if (type.equals(Constants.QCFilterType.ALL)){
	        	metricObj = new QCMetric();        	
	            metricObj.setName("Mean coverage depth of filtered reads within target region is "+"greater than ");
	            metricObj.setDescription("Mean coverage depth of filtered reads within target region is greater than ");
	            metricObj.setCategory(Constants.QCCategory.MEAN_COVERAGE_DEPTH.getValue());
	            metricObj.setApplicationType("All");
	            metricObj.setInstrumentType("PGM");
	            metricObj.setMaximumRange(5000);
	            metricObj.setMinimumRange(0);
	            metricObj.setOperator(Constants.QCMetricOperator.G.toString());                        
	            metricObj.setQcFilterType(type.toString());
	            metricObj.setxThresholdDefault(10);
                metricObj.setAppVersion(appVersion);
	            qcProtocolDAO.saveQCMetric(metricObj);
                
                if(inclusion) {
                    qcProtocolMetric = new QCProtocolMetric(metricObj, 10.0, null);
                    qcMetrics.add(qcProtocolMetric);
                }
	            
	            metricObj = new QCMetric();
	            metricObj.setName("Percentage of targeted regions covered is "+"greater than or equal to ");
	            metricObj.setDescription("Percentage of targeted regions covered is greater than or equal to ");
	            metricObj.setCategory(Constants.QCCategory.PERCENTAGE_OF_LIBRARY_COVERED.getValue());
	            metricObj.setApplicationType("All");
	            metricObj.setInstrumentType("PGM");
	            metricObj.setMaximumRange(100);
	            metricObj.setMinimumRange(0);
	            metricObj.setOperator(Constants.QCMetricOperator.GE.toString());                        
	            metricObj.setQcFilterType(type.toString());
	            metricObj.setxThresholdDefault(70);
                metricObj.setAppVersion(appVersion);
	            qcProtocolDAO.saveQCMetric(metricObj);    
	            
                if(inclusion) {
                    qcProtocolMetric = new QCProtocolMetric(metricObj, 70.0, null);
                    qcMetrics.add(qcProtocolMetric);
                }
        	}
        }
        return qcMetrics;
    }
    
    private void saveBedFiles(File lifescopeRootDir, String bizGroupId, String bizFolderId, Version appVersion) {
        User suuser = getSUID();
        String name = "amplicons";
        // get path
        ReferenceFile bedFile = getBedFile(lifescopeRootDir, name);
        bedFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
        bedFile.setOrganizationId(bizGroupId);
        bedFile.setOwnedOrganizationId(bizGroupId);
        bedFile.setFolderId(bizFolderId);
        bedFile.setFactoryProvided(true);
        bedFile.setCreatedOn(new Date());
        bedFile.setCreatedBy(suuser.getId());
        bedFile.setAppVersion(appVersion);
        try {
            referenceFileDAO.createFactoryShippedTargetRegion(bedFile);
        } catch (Exception e) {
            logger.error(e, e);
            System.err.print(String.format("Could not save the demo.bed file. Exception is: %s",e.getMessage()));
        }

    }
    
    // Save the metagenomics genomic reference files,
    // each with its display name and the directory name below the reference directory
    private void saveMetaGenomicsFiles(File refBaseDir, String bizGroupId, String bizFolderId, Version appVersion) {
    	// save meta genomics genomic reference
    	logger.info("Saving metagenomics genomic reference files "+ refBaseDir.getAbsolutePath());
    	
    	// Both metagenomics references are saved with the super user as creator; each save catches
    	// its own failure, so one failing does not stop the other.
    	User suuser = getSUID();
    	
    	saveMetaGenomicFiles(METAGENOMICS_MSID,METAGENOMICS_MSID_FILEPATH, refBaseDir, bizGroupId, bizFolderId, suuser.getId(), appVersion);
    	saveMetaGenomicFiles(METAGENOMICS_GREEN_GENE, METAGENOMICS_GREEN_GENE_FILEPATH, refBaseDir, bizGroupId, bizFolderId, suuser.getId(), appVersion);
    	
		logger.info("Saved metagenomics genomic reference files "+ refBaseDir.getAbsolutePath());
	}
    
    /**
     * Registers a metagenomics directory, not a single file, as a GENOMIC_REFERENCE row tagged
     * with the METAGENOMICS application type; a save failure is logged and printed and the run
     * continues.
     */
    private void saveMetaGenomicFiles(String name, String metaFileName, File refBaseDir, String bizGroupId, String bizFolderId, String suuserId, Version appVersion){
    	File metaGenomicDir = new File(refBaseDir, metaFileName); 
        ReferenceFile bedFile = getMetaGenomicDir(metaGenomicDir, name);
        bedFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
        bedFile.setOrganizationId(bizGroupId);
        bedFile.setOwnedOrganizationId(bizGroupId);
        bedFile.setFolderId(bizFolderId);
        bedFile.setFactoryProvided(true);
        bedFile.setApplicationType(Constants.GRWorkflowApplicationTypes.METAGENOMICS.getValue());
        bedFile.setCreatedOn(new Date());
        bedFile.setCreatedBy(suuserId);
        bedFile.setAppVersion(appVersion);
        
        try {
            referenceFileDAO.createFactoryShippedGenomicRegion(bedFile);
        } catch (Exception e) {
            logger.error(e, e);
            System.err.print(String.format("Could not save the .bed file. Exception is: %s",e.getMessage()));
        }
    }

    private ReferenceFile getBedFile(File lifescopeRootDir, String name) {
        String r = getReferenceFolderPath(lifescopeRootDir);
        File file = new File(r, "demo.bed");
        ReferenceFile bedFile = new ReferenceFile(file.getAbsolutePath(),
                Constants.ReferenceFileType.BED.getValue());
        bedFile.setName(name);
        bedFile.setTechnology(Constants.ReferenceFileTechnology.ION_AMPLISEQ_GENEPANEL_TECHNOLOGY
                .getValue());
        return bedFile;
    }

    /**
     * Unsaved GENOMIC_REFERENCE entity whose path is the directory's absolute path.
     */
    private ReferenceFile getMetaGenomicDir(File metaGenomicDir, String name) {
        ReferenceFile bedFile = new ReferenceFile(metaGenomicDir.getAbsolutePath(),
                Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue());
        bedFile.setName(name);
        return bedFile;
    }

    /**
     * Builds <lifescope.projects>/<business group name with whitespace runs as _>/reference from
     * <root>/server/server.properties, trimming the property value first.
     */
    private String getReferenceFolderPath(File lifescopeRootDir) {
        File f = new File(lifescopeRootDir +File.separator +"server"+File.separator+"server.properties");
        
        Properties p =new Properties();
        try {
            FileInputStream fis = new FileInputStream(f);
            p.load(fis);
            fis.close();
        } catch (IOException e) {
            logger.error(e, e);
            System.err.println(String.format("Could not load the server.properties file. Exception is: %s", e.getMessage()));
        }
        String r  = p.getProperty("lifescope.projects").trim();
        String organization  = "TaldeTec Ion Torrent Business".replaceAll("\\s+", "_");
        r =  r + File.separator+organization;
        r =  r + File.separator+"reference";
        return r;
    }

    private void saveHotSpotBedFiles(File lifescopeRootDir, String bizGroupId, String bizFolderId) {
        ReferenceFile bedFile = getHotSpotBedFile (lifescopeRootDir);
        bedFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
        bedFile.setOrganizationId(bizGroupId);
        bedFile.setOwnedOrganizationId(bizGroupId);
        bedFile.setFolderId(bizFolderId);
        bedFile.setFactoryProvided(true);
        bedFile.setCreatedOn(new Date());
        User suuser = getSUID();
        if(suuser != null) {
            bedFile.setCreatedBy(suuser.getId());
        }
        try {
            referenceFileDAO.saveOrUpdate(bedFile);
        } catch (Exception e) {
            logger.error(e, e);
            System.err.print(String.format("Could not save the demo_hotspots.bed file. Exception is: %s",e.getMessage()));
        }
        
        ReferenceFile CFTRbedFile = getCFTRHotSpotBedFile (lifescopeRootDir);
        CFTRbedFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
        CFTRbedFile.setOrganizationId(bizGroupId);
        CFTRbedFile.setOwnedOrganizationId(bizGroupId);
        CFTRbedFile.setFolderId(bizFolderId);
        CFTRbedFile.setFactoryProvided(true);
        CFTRbedFile.setCreatedOn(new Date());
        suuser = getSUID();
        if(suuser != null) {
        	CFTRbedFile.setCreatedBy(suuser.getId());
        }
        try {
            referenceFileDAO.saveOrUpdate(CFTRbedFile);
        } catch (Exception e) {
            logger.error(e, e);
            System.err.print(String.format("Could not save the CFTR_hotspots_4_0.bed file. Exception is: %s",e.getMessage()));
        }
    }

    private ReferenceFile getHotSpotBedFile(File lifescopeRootDir) {
        String r = getReferenceFolderPath(lifescopeRootDir);
        File file = new File(r, "demo_hotspots.bed");
        ReferenceFile bedFile = new ReferenceFile(file.getAbsolutePath(),
                Constants.ReferenceFileType.HOTSPOT_BED.getValue());
        bedFile.setName("hotspots");
        return bedFile;
    }

    private ReferenceFile getCFTRHotSpotBedFile(File lifescopeRootDir) {
        String r = getReferenceFolderPath(lifescopeRootDir);
        File file = new File(r, "CFTR_hotspots_4_0.bed");
        ReferenceFile bedFile = new ReferenceFile(file.getAbsolutePath(),
                Constants.ReferenceFileType.HOTSPOT_BED.getValue());
        bedFile.setName("CFTR_hotspots");
        return bedFile;
    }

    /**
     * Copies a decision-support source into a new, unsaved AnnotationSource owned by the business
     * group and stamped by the super user; GENEPANEL becomes GENOMIC_REGIONS to match the type
     * used by the existence checks, and appVersion is added to its application versions.
     */
    private AnnotationSource convertMongoAStoSqlAs(com.taldetec.ngs.decisionsupport.AnnotationSource mongoAS, UserGroup bizGroup, String bizFolderId, User suuser, Version appVersion) {

	AnnotationSource as = new AnnotationSource();
	as.setName(mongoAS.getName());
	String annotationSourceType = mongoAS.getType().toString();
	if (annotationSourceType != null && mongoAS.getType().equals(AnnotationSourceType.GENEPANEL)) {
		annotationSourceType = GENOMIC_REGIONS;
    }
	as.setType(annotationSourceType);
	as.setVersion(mongoAS.getVersion());
	as.setDescriptiveName(mongoAS.getDescriptiveName());
	as.setTableName(mongoAS.getTableName());
	as.setFilePath(mongoAS.getFilePath());
	
	if (bizGroup != null) {
	    as.setOrganizationId(bizGroup.getId());
	    as.setOwnedOrganizationId(bizGroup.getId());//Original owner
	    as.setFolderId(bizFolderId);
	}
	as.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
	as.setCreatedOn(new Date());
	as.setCreatedBy(suuser.getId());
	as.setUpdatedOn(new Date());
	as.setUpdatedBy(suuser.getId());
	as.setFactoryProvided(true);
	as.setExists(true);
	as.getApplicationVersions().add(appVersion);
	return as;
    }

    /**
     * Links the source to five application types: DNA, ANEUPLOIDY, ANNOTATE_VARIANTS, DNA_RNA and
     * RNA; METAGENOMICS and CNV_BASELINE are not linked. Each link stores the id of that type's
     * row for appVersion, so loadWorkflowApplicationType must have run first.
     */
    private Set<ASWorkflowApplicationType> getASWorkflowApplicationTypes(AnnotationSource entityAnnotationSource, Version appVersion) {
    	Set<ASWorkflowApplicationType> asWorkflowApplicationTypes = new HashSet<ASWorkflowApplicationType>();
    	Set<Constants.GRWorkflowApplicationTypes> setOfWorkflowApplicationTypes = new HashSet<Constants.GRWorkflowApplicationTypes>();
    	setOfWorkflowApplicationTypes.add(Constants.GRWorkflowApplicationTypes.DNA);
    	setOfWorkflowApplicationTypes.add(Constants.GRWorkflowApplicationTypes.ANEUPLOIDY);
    	setOfWorkflowApplicationTypes.add(Constants.GRWorkflowApplicationTypes.ANNOTATE_VARIANTS);
    	setOfWorkflowApplicationTypes.add(Constants.GRWorkflowApplicationTypes.DNA_RNA);
    	setOfWorkflowApplicationTypes.add(Constants.GRWorkflowApplicationTypes.RNA);
    	for(Constants.GRWorkflowApplicationTypes workflowApplicationType : setOfWorkflowApplicationTypes) {
    		ASWorkflowApplicationType asWorkflowApplicationType = new ASWorkflowApplicationType();
    		asWorkflowApplicationType.setAnnotationSource(entityAnnotationSource);
    		asWorkflowApplicationType.setWorkflowApplicationTypeId(getGRWorkflowApplicationTypeId(workflowApplicationType, appVersion));
    		asWorkflowApplicationTypes.add(asWorkflowApplicationType);
    	}
    	return asWorkflowApplicationTypes;
    }

    /**
     * A lookup exception goes to handleException, which ends the process, so the getId() call
     * below is only reached after a lookup that did not throw.
     */
    private String getGRWorkflowApplicationTypeId(Constants.GRWorkflowApplicationTypes workflowApplicationType, Version appVersion) {
    	GRWorkflowApplicationType  workflowApplicationTypeByApplicationType = null;
    	try {
    		workflowApplicationTypeByApplicationType = workflowApplicationTypeDAO.getWorkflowApplicationTypeByApplicationType(workflowApplicationType.getValue(), appVersion);
    	} catch (GRDatabaseException e) {
    		handleException(e);
    	} catch (GREntityNotFoundException e) {
    		handleException(e);
    	}
    	return workflowApplicationTypeByApplicationType.getId();
    }
   
    /**
     * Returns every factory-provided source visible to the super user plus the converted new
     * sources. The converted ones are appended to the DAO's list and the result is copied into a
     * HashSet, so equal entities collapse into one; an empty result gives an empty set and an
     * error ends the process.
     */
    private Set<AnnotationSource> getValidatedAnnotationSources(User suuser,
			UserGroup bizGroup, String bizFolderId, List<com.taldetec.ngs.decisionsupport.AnnotationSource> mongoASList, Version appVersion){

    	Set<AnnotationSource> annotationSources = new HashSet<AnnotationSource>();
		try {

		    Map<String, Object> params = new HashMap<>();
		    params.put("factoryProvided", true);
		    List<AnnotationSource> dbASList = 
		    		annotationSourceDAO.getAnnotationSourceList(params, suuser.getId());
		    if (mongoASList != null) {
			for (com.taldetec.ngs.decisionsupport.AnnotationSource mongoAS : mongoASList) {
			    AnnotationSource as = 
			    		convertMongoAStoSqlAs(mongoAS, bizGroup, bizFolderId, suuser, appVersion); 	    
			    dbASList.add(as);
			}
		    }
		    if(dbASList != null && !dbASList.isEmpty()) {
		    	annotationSources = new HashSet<AnnotationSource>(dbASList);
		    }
		} catch (Exception e) {
		    handleException(e);
		}
		return annotationSources;
    }

    /**
     * Links every source from the method above to this assembly and to its GENOMIC_REFERENCE file
     * id, replaces each source's application-type links with a fresh set, and saves it. Because
     * stored factory sources are included, each assembly loaded adds itself to all of them, not
     * only to the new ones.
     */
    private Set<AnnotationSource> getValidatedAnnotationSources(ReferenceAssembly refAssembly, User suuser,
			UserGroup bizGroup, String bizFolderId, List<com.taldetec.ngs.decisionsupport.AnnotationSource> mongoASList, Version appVersion){
    	Set<ReferenceAssembly> refAssemblies = new HashSet<ReferenceAssembly>();
    	refAssemblies.add(refAssembly);
    	Set<AnnotationSource> annotationSources = new HashSet<AnnotationSource>();
		try {
    		Set<ReferenceFile> referenceFiles = refAssembly.getReferenceFiles();
    		// The first GENOMIC_REFERENCE file met while iterating the assembly's set is taken;
    		// its id is what each source records.
    		ReferenceFile referenceFileObj = null;
    		if (referenceFiles != null && !referenceFiles.isEmpty()) {
    			for (ReferenceFile referenceFile : referenceFiles) {
    				if(referenceFile.getFileType().equalsIgnoreCase(Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue())) {
    					referenceFileObj = referenceFile;
    					break;
        			}
    			}
    		}
			annotationSources = getValidatedAnnotationSources(suuser, bizGroup, bizFolderId, mongoASList, appVersion);
			// set application type
			if (annotationSources != null && !annotationSources.isEmpty()) {
				
				// For setting up the grWorkflowApplication type and the reference vf file id
				for (AnnotationSource as  :annotationSources) {
					as.getReferenceAssembly().add(refAssembly);
					as.getRefenceFileIds().add(referenceFileObj.getReferenceFileId());
					Set<ASWorkflowApplicationType> workflowApplicationTypes = getASWorkflowApplicationTypes(as, appVersion);
					// The old links are cleared from the current collection before the fresh set
					// replaces it.
					as.getAsWorkflowApplicationTypes().clear();
					as.setAsWorkflowApplicationTypes(workflowApplicationTypes);
					annotationSourceDAO.saveOrUpdate(as);
				}
			}
		} catch (Exception e) {
		    handleException(e);
		}
		logger.info(String.format("** Returning a list of [%d] validated annotation sources for reference assembly [%s]**", annotationSources.size(), refAssembly.getName()));
		return annotationSources;
    }

    private Set<ReferenceFile> getBedFiles(ReferenceAssembly refAssembly, UserGroup bizGroup,
            String bizFolderId)throws Exception {
        Set<ReferenceAssembly> refAssemblies = new HashSet<ReferenceAssembly>();
        refAssemblies.add(refAssembly);
        HashMap<String, Object> bedTypeParamMap = new HashMap<String, Object>();
        bedTypeParamMap.put("fileType", Constants.ReferenceFileType.BED.getValue());
        List<ReferenceFile> bedFiles = referenceFileDAO.getReferenceFileList(bedTypeParamMap);
        for (ReferenceFile bedFile : bedFiles) {
            if (bizGroup != null) {
                bedFile.setOrganizationId(bizGroup.getId());
                bedFile.setFolderId(bizFolderId);
            }
            bedFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
            bedFile.setReferenceAssembly(refAssemblies);
        }
        return EntityUtils.asSet(bedFiles);
    }
    
    private Set<ReferenceFile> getHotSpotBedFiles(ReferenceAssembly refAssembly, UserGroup bizGroup,
            String bizFolderId)throws Exception {
        Set<ReferenceAssembly> refAssemblies = new HashSet<ReferenceAssembly>();
        refAssemblies.add(refAssembly);
        HashMap<String, Object> bedTypeParamMap = new HashMap<String, Object>();
        bedTypeParamMap.put("fileType", Constants.ReferenceFileType.HOTSPOT_BED.getValue());
        List<ReferenceFile> bedFiles = referenceFileDAO.getReferenceFileList(bedTypeParamMap);
        for (ReferenceFile bedFile : bedFiles) {
            if (bizGroup != null) {
                bedFile.setOrganizationId(bizGroup.getId());
                bedFile.setFolderId(bizFolderId);
            }
            bedFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
            bedFile.setReferenceAssembly(refAssemblies);
        }
        return EntityUtils.asSet(bedFiles);
    }

    /**
     * Fetches a source by name, version, type and user; not-found gives null silently and other
     * errors give null after logging.
     */
    private AnnotationSource getAnnotationSourceByName(String name, String version, String type, String userId) {
        AnnotationSource anoSrc = null;
        try {
            anoSrc = annotationSourceDAO.getAnnotationSource(name,version, type, userId);
        } catch (GREntityNotFoundException e) {
            // NOT A HANDLED EXCEPTION
        } catch (Exception e) {
            logger.error(e, e);
        }
        return anoSrc;
    }    

    /**
     * Returns the stored preferred-transcript source with this name and version for the super
     * user, or creates and saves one from <hg19 dir>/<tsvFileName>. A new source gets one
     * AnnotationSourceFile for the same path, the five application-type links and business group
     * ownership; an existing source is returned unchanged, so reruns do not duplicate it.
     */
    private AnnotationSource savePreferedTranscriptAnnotationSource(String name, String version, File hg19FilePath, String tsvFileName, String bizGroupId, String bizFolderId, Version appVersion) throws GRDatabaseException {
        // get user who is the owner
        User suuser = getSUID();
        
        AnnotationSource prefTranscriptAS = getAnnotationSourceByName(name, version, ANNOTATION_SOURCE_PREF_TRANSCRIPT_TYPE,suuser.getId());
        if (prefTranscriptAS == null) {
            File file = new File(hg19FilePath, tsvFileName);
            prefTranscriptAS = getPreferedTranscriptAnnotationSource(file, name, version);
            logger.info("Saving preferred transcript annotation source : "+file.getAbsolutePath());
            Set<AnnotationSourceFile> asfSet = new HashSet<AnnotationSourceFile>();
            AnnotationSourceFile prefTranscriptFile = getPreferedTranscriptSourceFile(prefTranscriptAS, file, bizGroupId, bizFolderId, suuser);
            asfSet.add(prefTranscriptFile);
            prefTranscriptAS.setAnnotationSourceFiles(asfSet);
            prefTranscriptAS.setAsWorkflowApplicationTypes(getASWorkflowApplicationTypes(prefTranscriptAS, appVersion));
            prefTranscriptAS.setCreatedBy(suuser.getId());
            prefTranscriptAS.setCreatedOn(new Date());
            prefTranscriptAS.setUpdatedBy(suuser.getId());
            prefTranscriptAS.setUpdatedOn(new Date());
            prefTranscriptAS.setExists(true);
            prefTranscriptAS.setFactoryProvided(true);
            prefTranscriptAS.setFilePath(file.getAbsolutePath());
            prefTranscriptAS.setFolderId(bizFolderId);
            prefTranscriptAS.setOrganizationId(bizGroupId);
            prefTranscriptAS.setOwnedOrganizationId(bizGroupId);
            prefTranscriptAS.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
            annotationSourceDAO.saveOrUpdate(prefTranscriptAS);
            logger.info("Saved preferred transcript annotation source : "+file.getAbsolutePath());
        }
        return prefTranscriptAS;
    }

    /**
     * Maps each of the four known transcript file names, ignoring case, to its name and version;
     * any other name gives an empty map, so both key lookups return null.
     */
    private Map<String, String> getPreferedTranscriptASNameVersion(String tsvFileName){
        Map<String, String> nameVersion = new HashMap<String, String>();
        if(tsvFileName.equalsIgnoreCase(CANONOCAL_REF_SEQ_FILE_NAME)) {
            nameVersion.put(PREF_TRANS_MAP_NAME_KEY, CANONOCAL_REF_SEQ_NAME);
            nameVersion.put(PREF_TRANS_MAP_VERSION_KEY, CANONOCAL_REF_SEQ_VERSION);
        } else if(tsvFileName.equalsIgnoreCase(CANONICAL_ENSEMBL_FILE_NAME)) {
            nameVersion.put(PREF_TRANS_MAP_NAME_KEY, CANONICAL_ENSEMBL_NAME);
            nameVersion.put(PREF_TRANS_MAP_VERSION_KEY, CANONICAL_ENSEMBL_VERSION);
        } else if (tsvFileName.equalsIgnoreCase(ONCOMINE_CANONICAL_REQ_SEQ_FILE_NAME)) {
            nameVersion.put(PREF_TRANS_MAP_NAME_KEY, ONCOMINE_CANONICAL_REQ_SEQ_NAME);
            nameVersion.put(PREF_TRANS_MAP_VERSION_KEY, ONCOMINE_CANONICAL_REQ_SEQ_VERSION);
        }
        else if (tsvFileName.equalsIgnoreCase(OVAT_CANONICAL_REQ_SEQ_FILE_NAME)) {
            nameVersion.put(PREF_TRANS_MAP_NAME_KEY, OVAT_CANONICAL_REQ_SEQ_NAME);
            nameVersion.put(PREF_TRANS_MAP_VERSION_KEY, OVAT_CANONICAL_REQ_SEQ_VERSION);
        }
        return nameVersion;
    }
    
    /**
     * Unsaved source with path, name, version and the preferred-transcript type; the caller fills
     * in ownership and links.
     */
    private AnnotationSource getPreferedTranscriptAnnotationSource(File file, String name, String version){
        AnnotationSource prefTrans = new AnnotationSource();
        prefTrans.setFilePath(file.getAbsolutePath());
        prefTrans.setName(name);
        prefTrans.setVersion(version);
        // Descriptive name is just a string to provide humanly readable string. Hence we will just use the name.
        prefTrans.setDescriptiveName(name);
        prefTrans.setType(ANNOTATION_SOURCE_PREF_TRANSCRIPT_TYPE);
        return prefTrans;
    }
    
    /**
     * Builds the file record belonging to the source, named after the file's last path element and
     * locked like the source.
     */
    private AnnotationSourceFile getPreferedTranscriptSourceFile(AnnotationSource prefTranscript, File tsvFile, String bizGroupId, String bizFolderId, User suuser) {
        AnnotationSourceFile prefTranscriptFile = new AnnotationSourceFile();
        prefTranscriptFile.setAnnotationSource(prefTranscript);
        prefTranscriptFile.setCreatedBy(suuser.getId());
        prefTranscriptFile.setCreatedOn(new Date());
        prefTranscriptFile.setUpdatedBy(suuser.getId());
        prefTranscriptFile.setUpdatedOn(new Date());
        prefTranscriptFile.setFactoryProvided(true);
        prefTranscriptFile.setFilePath(tsvFile.getAbsolutePath());
        prefTranscriptFile.setFolderId(bizFolderId);
        prefTranscriptFile.setName(tsvFile.getName());
        prefTranscriptFile.setOrganizationId(bizGroupId);
        prefTranscriptFile.setOwnedOrganizationId(bizGroupId);
        prefTranscriptFile.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
        return prefTranscriptFile;
    }
    
    
    private ReportTemplate getQCReportTemplate(Version appVersion) {
        ReportTemplate qcTemplate=null;
        try {
            qcTemplate=reportTemplateDAO.getReportTemplateByName(Constants.ReportTemplate.defaultFinalReportTemplate.getValue(), appVersion, true);
        } catch (GRDatabaseException e) {
            System.err.println("Exception while trying to find QCReportTemplate"+e.getMessage());
        } catch (com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException e) {
            System.err.println("Exception while trying to find QCReportTemplate"+e.getMessage());
        }
        return qcTemplate;
    }
    
    /**
     * Looks up a factory assembly by name for appVersion; any error is logged, and a null result
     * is reported on stderr and returned.
     */
    private ReferenceAssembly getReferenceAssembly(String refAssemblyName, Version appVersion) {
        ReferenceAssembly refAssembly= null;
        try {
            refAssembly = referenceAssemblyDAO.getReferenceAssemblyByName(refAssemblyName, appVersion, true);
        } catch (Exception e) {
            logger.error(e,e);
        }
        if (refAssembly ==null) {
            System.err.println(String.format("*** ERROR: Could not find reference assembly by the name '%s' ***. Demo workflow will not have a ReferenceAssembly mapped!!", refAssemblyName));
        }
        return refAssembly;
    }
    
    /**
     * Loads a properties file and never returns null: a missing file or an IOException while
     * reading throws RuntimeException. The stream is closed in every case, and a close error is
     * only logged.
     */
    private Properties fetchConfig(String configPath) {
        InputStream input = null;
        Properties fDBSConfig = null;
        try {
            File iFP = new File(configPath);
            if (!iFP.exists()) {
                throw new RuntimeException("Could not find " + configPath
                        + "!!");
            } else {
                input = new FileInputStream(iFP);
                fDBSConfig = new Properties();
                fDBSConfig.load(input);
            }
        } catch (IOException ex) {
            logger.error(ex.getMessage() + " :: Cannot open and load "
                    + configPath + " file.", ex);
            throw new RuntimeException("Cannot open and load " + configPath
                    + " file.");
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ex) {
                logger.error("Cannot close " + configPath + " file.", ex);
            }
        }
        return fDBSConfig;
    }
    
    /**
     * Finds the named group and asks the DAO to create its default variant source through
     * createDefaultMyVariant; either failure is logged and exits with status 1 before the next
     * step.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void attachDefaultMyVariantWithOrg(String userGroupName, Version appVersion) {
        
		UserGroup userGroup = null;
		
		try {
			userGroup = userGroupDAO.getUserGroup(userGroupName);
		} catch (Exception e) {
			logger.error("Error fetching Organization with given name:" + userGroupName, e);
			System.exit(1);
		}
		
		try {
			annotationSourceDAO.createDefaultMyVariant(userGroup);
		} catch (Exception e) {
			logger.error("Error creating Default My Variants", e);
			System.exit(1);
		}
        
    }
    
    /**
     * Creates the organization's folder structure through OrganizationFolderUtil; any failure
     * exits with status 1.
     */
    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRED)
    public void createOrgFolder(String userGroupName) {
        
		try{
			OrganizationFolderUtil.createOrgFolder(userGroupName);
			logger.info("Folder created");
		} catch (Exception e) {
			logger.error("Error while creating the Organization folder structure: " + e, e);
			System.exit(1);
		}
        
    }

	/**
	 * Saves the OVAT preferred transcript annotation source and maps it to each
	 * reference genome.
	 * @param lifescopeRootDir
	 * @param appVersion
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void loadReferencesOVAT(File lifescopeRootDir, Version appVersion) {
		// Same reference root and empty-root handling as loadValidatedReferences. The assemblies
		// are looked up, not created, so that loader must have run for appVersion; a missing
		// assembly makes the getReferenceFiles call throw and the run ends in handleException.
		File refBaseDir = new File(PropertiesLoader.getProperty(REFDIRKEY));
		Validate.isTrue(refBaseDir.isDirectory(), String.format("Could not find the directory [%s]", refBaseDir));
		File[] genomeDirs = refBaseDir.listFiles(new DataLoader.RefDirFilter());
		if (genomeDirs.length == 0) {
			logger.info("No references to load. Discontinuing.");
			return;
		}
		try {
			String bizFolderId = getBizGroupFolderId(getBizGroup());
			UserGroup bizGroup = getBizGroup();

			User suuser = getSUID();
			Date createdOn = new Date();

			// Save canonical portions annotaion source for OVAT
			File hg19File = new File(refBaseDir, "hg19");
			logger.info("HG19 file path = " + hg19File.getAbsolutePath());
			Map<String, String> oncomineCanonicalRegSeqNameVersion = getPreferedTranscriptASNameVersion(
					OVAT_CANONICAL_REQ_SEQ_FILE_NAME);
			// Fetches or saves the transcript source from OVAT_CANONICAL_REQ_SEQ_FILE_NAME in the
			// hg19 directory; this one entity is then linked to every assembly in the loop.
			AnnotationSource ovatCanonicalRegSeqTranscripts = savePreferedTranscriptAnnotationSource(
					oncomineCanonicalRegSeqNameVersion.get(PREF_TRANS_MAP_NAME_KEY),
					oncomineCanonicalRegSeqNameVersion.get(PREF_TRANS_MAP_VERSION_KEY), hg19File,
					OVAT_CANONICAL_REQ_SEQ_FILE_NAME, bizGroup.getId(), bizFolderId, appVersion);

			for (File genomeDir : genomeDirs) {
				File[] faFiles = genomeDir.listFiles(new DataLoader.RefFilter());
				String name = null;
				// The loop only establishes that at least one accepted file exists; the assembly
				// name is the directory name whatever the files are called.
				for (File faFile : faFiles) {
					logger.info(String.format("Loading [%s]", faFile.getAbsolutePath()));
					String[] nameSplits = faFile.getName().split("_");
					name = String.format("%s", genomeDir.getName());
				}
				if (name != null) {
					ReferenceAssembly refAssembly = getReferenceAssembly(name, appVersion);
					Set<ReferenceFile> referenceFiles = refAssembly.getReferenceFiles();
					ReferenceFile referenceFileObj = null;
					if (referenceFiles != null && !referenceFiles.isEmpty()) {
						for (ReferenceFile referenceFile : referenceFiles) {
							if (referenceFile.getFileType()
									.equalsIgnoreCase(Constants.ReferenceFileType.GENOMIC_REFERENCE.getValue())) {
								referenceFileObj = referenceFile;
								break;
							}
						}
					}

					// The link is recorded on both sides, source to assembly and assembly to
					// source, together with the assembly's genomic reference file id; saving and
					// flushing per directory writes the link before the next directory is
					// processed.
					ovatCanonicalRegSeqTranscripts.getReferenceAssembly().add(refAssembly);
					refAssembly.getMappedAnnotationSources().add(ovatCanonicalRegSeqTranscripts);
					ovatCanonicalRegSeqTranscripts.getRefenceFileIds().add(referenceFileObj.getReferenceFileId());
					Set<ASWorkflowApplicationType> workflowApplicationTypes = getASWorkflowApplicationTypes(
							ovatCanonicalRegSeqTranscripts, appVersion);
					ovatCanonicalRegSeqTranscripts.getAsWorkflowApplicationTypes().clear();
					ovatCanonicalRegSeqTranscripts.setAsWorkflowApplicationTypes(workflowApplicationTypes);
					annotationSourceDAO.saveOrUpdate(ovatCanonicalRegSeqTranscripts);
					annotationSourceDAO.flush();
				} else {
					// should not be here
					System.err.print(String.format("** Skipped the directory [%s]. **", genomeDir));
				}

				logger.info("...done with folder..." + genomeDir);
			}

		} catch (Exception e) {
			handleException(e);
		}
	}    
	
	
	/**
	 * Converts the stored workflow blobs of all organizations and of the
	 * factory business group.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void convertWorkflowBlobToJson() {
		logger.info("Starting conversion of blob to json string");
		try {
			// Lists groups flagged as organizations and, only when there is at least one, adds the
			// business group to that list. For each group the workflows are converted and saved by
			// getWorkflowsOfOrganization and then passed to updateWorkflow, which converts and
			// saves them once more and flushes.
			Map<String, Object> propertyMap = new HashMap<String, Object>();
			propertyMap.put("isOrganization", true);
			List<UserGroup> organizations = userGroupDAO.getUserGroups(propertyMap);

			if (organizations != null && !organizations.isEmpty()) {
				organizations.add(userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business"));
				for (UserGroup organization : organizations) {
					logger.info("Converting Bolb to Json for organization :: " + organization.getGroupName());
					List<GRWorkflow> workflowList = getWorkflowsOfOrganization(organization.getId());
					updateWorkflow(workflowList);
					logger.info("Conversion done for organization :: " + organization.getGroupName());
				}
			}
		} catch (Exception e) {
			handleException(e);
		}
		logger.info("Conversion of blob to json string completed ");
	}

	/**
	 * Deserializes each workflow's stored bytes, hands the object back to the entity, then saves
	 * and flushes the list; nothing is saved for an empty or null list, and any error ends the
	 * process.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public void updateWorkflow(List<GRWorkflow> workflowList) {
		try {
			if (convertWorkflowBlobToJson(workflowList)) {
				workflowDAO.saveOrUpdate(workflowList);
				workflowDAO.flush();
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	/**
	 * Converts the workflows of one named group. An unknown name is rethrown with the name in the
	 * message, and a group whose organization flag is null or false is rejected; both end in
	 * handleException.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void convertWorkflowBlobToJson(String organizationName) {
		logger.info("Starting conversion of blob to json string for organization : " + organizationName);
		UserGroup organization = null;
		try {
			try {
				organization = userGroupDAO.getUserGroup(organizationName);
			} catch (GREntityNotFoundException gre) {
				logger.error("No organization found for " + organizationName, gre);
				throw new Exception("No organization found for " + organizationName, gre);
			}
			if (organization.getIsOrganization() == null || !organization.getIsOrganization()) {
				throw new Exception(organizationName + " is not an organziation.");
			}
			List<GRWorkflow> workflowList = getWorkflowsOfOrganization(organization.getId());
			if (convertWorkflowBlobToJson(workflowList)) {
				workflowDAO.saveOrUpdate(workflowList);
			}

		} catch (Exception e) {
			handleException(e);
		}
		logger.info("Ending conversion of blob to json string for organization : " + organizationName);
	}

	/**
	 * Converting means deserializing the stored bytes with SerializationUtils and passing the
	 * Workflow to setEntitiesWorkflowObject. Returns true whenever the list has at least one
	 * entry, not only when a value differs; a deserialization error propagates to the caller.
	 */
	private boolean convertWorkflowBlobToJson(List<GRWorkflow> workflowList) {
		boolean valueChanged = false;
		if (workflowList != null && !workflowList.isEmpty()) {
			for (GRWorkflow grWorkflow : workflowList) {
				Workflow workflow = (Workflow) SerializationUtils.deserialize(grWorkflow.getWorkflow());
				grWorkflow.setEntitiesWorkflowObject(workflow);
				valueChanged = true;
			}
		}
		return valueChanged;
	}

	/**
	 * Fetches the workflows whose organizationId matches, converts and saves them, and returns the
	 * list; a null list from the DAO is returned as is, and any error ends the process.
	 */
	private List<GRWorkflow> getWorkflowsOfOrganization(String organizationId) {
		logger.info("getWorkflowsOfOrganization : " + organizationId);
		List<GRWorkflow> workflowList = null;
		try {
			Map<String, Object> propertyMap = new HashMap<String, Object>();
			propertyMap.put("organizationId", organizationId);
			workflowList = workflowDAO.getWorkflowList(propertyMap);
			if (convertWorkflowBlobToJson(workflowList)) {
				workflowDAO.saveOrUpdate(workflowList);
			}
		} catch (Exception e) {
			handleException(e);
		}
		logger.info("End getWorkflowsOfOrganization : ");
		return workflowList;
	}
	
}
