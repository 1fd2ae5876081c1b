package com.taldetec.ngs.mgc.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.DynamicUpdate;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.hibernate.envers.RelationTargetAuditMode;

/**
 * Persistent readset file that belongs to a Specimen. The mapping sits on the getters, so
 * Hibernate reads and writes state through them. Envers audits this entity's columns and the
 * specimen reference, but not the referenced entities. Dynamic update writes only the changed
 * columns on UPDATE.
 */
@SequenceGenerator(name = "SEQ_GEN", sequenceName = "MG_SPECIMENREADSETS_READSETSID_SEQ", allocationSize = 1)
@Entity
@Table(name = "MG_SPECIMENREADSETS")
@Audited(targetAuditMode = RelationTargetAuditMode.NOT_AUDITED)
@DynamicUpdate(value = true)
public class SpecimenReadset implements Serializable {

	/**
	 * Kept fixed so that serialized readsets stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Null until Hibernate assigns a UUID string on save. Both equals and hashCode switch
	 * behaviour once it is set.
	 */
	private String id;
	private String fileName;
	/**
	 * Stored as TEXT, so the default length of 255 does not apply when the schema is generated.
	 * The same holds for instrumentQCFilePath, flowOrder, regionFile, bedFile and
	 * threePrimeAdapter.
	 */
	private String filePath;
	private Specimen specimen;
	private String barCode;
	private String chipType;
	private String chipId;
	private String deviceId;
	private String sequencingRuntype;
	private String libraryPreprationMethod;
	private String instrumentQCFilePath;
	private String promo;
	/**
	 * Marked NotAudited on its getter, so its values are not kept in the audit tables.
	 */
	private String irUploaderId;

	/**
	 * New fields for IR FIle management
	 */
	private String format;
	private String dataTotalBlock;
	private String dataCurrentBlock;
	private String irUploaderVersion;
	private String torrentSuiteVersion;
	private String ionReporterVersion;
	private String runid;
	private String runName;
	private String runFlows;
	private Date runDate;
	private String flowOrder;
	private Date analysisDate;
	private String chipBarcode;
	private String instrument;
	private String resultsName;
	private String notes;
	/**
	 * The property name is usernNme and the column is USERNAME. HQL queries must use the property
	 * name as written.
	 */
	private String usernNme;
	private String controlSequenceKitName;
	private String runMode;
	private String samplePrepKitName;
	private String reversePrimer;
	private String planName;
	private String libraryKitName;
	private String sequenceKitName;
	private String regionFile;
	private String bedFile;
	private String templatingKitName;
	private String runType;
	private String threePrimeAdapter;
	private String project;

	/**
	 * Lazy one-to-one held in IRFILEID. It is not audited, so the audit rows keep no link to the
	 * file.
	 */
	private IRFile irFile;
	
	public SpecimenReadset() {
		super();
	}
	
	/**
	 * Constructor taking four arguments
	 * 
	 * @param fileName
	 * @param filePath
	 * @param specimen
	 * @param barCode
	 */
	@Deprecated
	public SpecimenReadset(String fileName, String filePath, Specimen specimen, String barCode) {
		// Leaves id null. Until it is saved, this readset equals any other unsaved readset whose
		// file path matches ignoring case.
		super();
		this.fileName = fileName;
		this.filePath = filePath;
		this.specimen = specimen;
		this.barCode = barCode;
	}
	 
	/**
	 * Returns object's identifier
	 * 
	 * @return ID
	 */
	@Id
	@Column(name = "READSETID", nullable = false, unique = true)
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		return id;
	}

	/**
	 * Sets object's identifier
	 * 
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns fileName
	 * 
	 * @return String
	 */
	@Column(name = "FILENAME")
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets fileName
	 * 
	 * @param fileName
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns file path from which file will be read
	 * 
	 * @return filePath
	 */
	@Column(name = "FILEPATH", columnDefinition = "TEXT")
	public String getFilePath() {
		return filePath;
	}

	/**
	 * Set file path from which file will be read
	 * 
	 * @param filePath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Returns specimen Does Lazy Loading
	 * 
	 * @return specimen object
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = false)
	@JoinColumn(name = "SPECIMENID")
	public Specimen getSpecimen() {
		// Lazy, so this may be an uninitialised proxy, and reading its fields outside an open
		// session can fail. Because optional is false, a specimen must be set before saving.
		return specimen;
	}

	/**
	 * Sets Specimen object
	 * 
	 * @param specimen
	 */
	public void setSpecimen(Specimen specimen) {
		this.specimen = specimen;
	}

	/**
	 * Returns barCode
	 * 
	 * @return barCode
	 */
	@Column(name = "BARCODE")
	public String getBarCode() {
		return barCode;
	}

	/**
	 * Sets barCode
	 * 
	 * @param barCode
	 */
	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	/**
	 * Returns chipType
	 * 
	 * @return chipType
	 */
	@Column(name = "CHIPTYPE", nullable = true)
	public String getChipType() {
		return chipType;
	}

	/**
	 * Sets chipType
	 * 
	 * @param chipType
	 */
	public void setChipType(String chipType) {
		this.chipType = chipType;
	}

	/**
	 * Returns chipId
	 * 
	 * @return chipId
	 */
	@Column(name = "CHIPID")
	public String getChipId() {
		return chipId;
	}

	/**
	 * Sets chipId
	 * 
	 * @param chipId
	 */
	public void setChipId(String chipId) {
		this.chipId = chipId;
	}

	/**
	 * Gets deviceId
	 * 
	 * @return String
	 */
	@Column(name = "DEVICEID")
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Sets value for deviceId
	 * 
	 * @param deviceId
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Gets sequencingRuntype
	 * 
	 * @return String
	 */
	@Column(name = "SEQUENCINGRUNTYPE")
	public String getSequencingRuntype() {
		return sequencingRuntype;
	}

	/**
	 * Sets value for sequencingRuntype
	 * 
	 * @param sequencingRuntype
	 */
	public void setSequencingRuntype(String sequencingRuntype) {
		this.sequencingRuntype = sequencingRuntype;
	}

	/**
	 * Gets libraryPreprationMethod
	 * 
	 * @return String
	 */
	@Column(name = "LIBRARYPREPARATIONMETHOD")
	public String getLibraryPreprationMethod() {
		return libraryPreprationMethod;
	}

	/**
	 * Sets value for libraryPreprationMethod
	 * 
	 * @param libraryPreprationMethod
	 */
	public void setLibraryPreprationMethod(String libraryPreprationMethod) {
		this.libraryPreprationMethod = libraryPreprationMethod;
	}

	/**
	 * @return the instrumentQCFilePath
	 */
	@Column(name = "INSTRUMENTQCFILEPATH", columnDefinition = "Text")
	public String getInstrumentQCFilePath() {
		return instrumentQCFilePath;
	}

	/**
	 * @param instrumentQCFilePath
	 *            the instrumentQCFilePath to set
	 */
	public void setInstrumentQCFilePath(String instrumentQCFilePath) {
		this.instrumentQCFilePath = instrumentQCFilePath;
	}

	/**
	 * @return the promo
	 */
	@Column(name = "PROMO")
	public String getPromo() {
		return promo;
	}

	/**
	 * @param promo
	 *            the promo to set
	 */
	public void setPromo(String promo) {
		this.promo = promo;
	}

	/**
	 * @return the irUploaderId
	 */
	@Column(name = "IRUPLOADERID")
	@NotAudited
	public String getIrUploaderId() {
		return irUploaderId;
	}

	/**
	 * @param irUploaderId
	 *            the irUploaderId to set
	 */
	public void setIrUploaderId(String irUploaderId) {
		this.irUploaderId = irUploaderId;
	}
	
	@Override
	public int hashCode() {

		// The same for every readset (31), so it stays consistent with equals and does not change
		// when the id is assigned. A readset added to a hash set before saving is still found
		// there after saving.
		return 31;
	}

	/**
	 * Compares by id; readsets without an id are compared by file path,
	 * ignoring case.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact runtime classes, so an instance is not equal to a Hibernate proxy
		// subclass that stands for the same row.
		if (getClass() != obj.getClass()) {
			return false;
		}
		SpecimenReadset other = (SpecimenReadset) obj;
		// An unsaved readset matches only other unsaved ones, and then only by file path ignoring
		// case. For example, /data/A.bam equals /DATA/a.bam, and two null paths also match.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
			if (this.filePath == null) {
				return other.getFilePath() == null;
			}
			return this.filePath.equalsIgnoreCase(other.getFilePath());
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * @return the format
	 */
	@Column(name = "FORMAT")
	public String getFormat() {
		return format;
	}

	/**
	 * @param format
	 *            the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * @return the dataTotalBlock
	 */
	@Column(name = "DATATOTALBLOCK")
	public String getDataTotalBlock() {
		return dataTotalBlock;
	}

	/**
	 * @param dataTotalBlock
	 *            the dataTotalBlock to set
	 */
	public void setDataTotalBlock(String dataTotalBlock) {
		this.dataTotalBlock = dataTotalBlock;
	}

	/**
	 * @return the dataCurrentBlock
	 */
	@Column(name = "DATACURRENTBLOCK")
	public String getDataCurrentBlock() {
		return dataCurrentBlock;
	}

	/**
	 * @param dataCurrentBlock
	 *            the dataCurrentBlock to set
	 */
	public void setDataCurrentBlock(String dataCurrentBlock) {
		this.dataCurrentBlock = dataCurrentBlock;
	}

	/**
	 * @return the irUploaderVersion
	 */
	@Column(name = "IRUPLOADERVERSION")
	public String getIrUploaderVersion() {
		return irUploaderVersion;
	}

	/**
	 * @param irUploaderVersion
	 *            the irUploaderVersion to set
	 */
	public void setIrUploaderVersion(String irUploaderVersion) {
		this.irUploaderVersion = irUploaderVersion;
	}

	/**
	 * @return the torrentSuiteVersion
	 */
	@Column(name = "TORRENTSUITEVERSION")
	public String getTorrentSuiteVersion() {
		return torrentSuiteVersion;
	}

	/**
	 * @param torrentSuiteVersion
	 *            the torrentSuiteVersion to set
	 */
	public void setTorrentSuiteVersion(String torrentSuiteVersion) {
		this.torrentSuiteVersion = torrentSuiteVersion;
	}

	/**
	 * @return the ionReporterVersion
	 */
	@Column(name = "IONREPORTERVERSION")
	public String getIonReporterVersion() {
		return ionReporterVersion;
	}

	/**
	 * @param ionReporterVersion
	 *            the ionReporterVersion to set
	 */
	public void setIonReporterVersion(String ionReporterVersion) {
		this.ionReporterVersion = ionReporterVersion;
	}

	/**
	 * @return the runid
	 */
	@Column(name = "RUNID")
	public String getRunid() {
		return runid;
	}

	/**
	 * @param runid
	 *            the runid to set
	 */
	public void setRunid(String runid) {
		this.runid = runid;
	}

	/**
	 * @return the runName
	 */
	@Column(name = "RUNNAME")
	public String getRunName() {
		return runName;
	}

	/**
	 * @param runName
	 *            the runName to set
	 */
	public void setRunName(String runName) {
		this.runName = runName;
	}

	/**
	 * @return the runFlows
	 */
	@Column(name = "RUNFLOWS")
	public String getRunFlows() {
		return runFlows;
	}

	/**
	 * @param runFlows
	 *            the runFlows to set
	 */
	public void setRunFlows(String runFlows) {
		this.runFlows = runFlows;
	}

	/**
	 * @return the runDate
	 */
	@Column(name = "RUNDATE")
	public Date getRunDate() {
		return runDate;
	}

	/**
	 * @param runDate
	 *            the runDate to set
	 */
	public void setRunDate(Date runDate) {
		this.runDate = runDate;
	}

	/**
	 * @return the flowOrder
	 */
	@Column(name = "FLOWORDER", columnDefinition = "TEXT")
	public String getFlowOrder() {
		return flowOrder;
	}

	/**
	 * @param flowOrder
	 *            the flowOrder to set
	 */
	public void setFlowOrder(String flowOrder) {
		this.flowOrder = flowOrder;
	}

	/**
	 * @return the analysisDate
	 */
	@Column(name = "ANALYSISDATE")
	public Date getAnalysisDate() {
		return analysisDate;
	}

	/**
	 * @param analysisDate
	 *            the analysisDate to set
	 */
	public void setAnalysisDate(Date analysisDate) {
		this.analysisDate = analysisDate;
	}

	/**
	 * @return the chipBarcode
	 */
	@Column(name = "CHIPBARCODE")
	public String getChipBarcode() {
		return chipBarcode;
	}

	/**
	 * @param chipBarcode
	 *            the chipBarcode to set
	 */
	public void setChipBarcode(String chipBarcode) {
		this.chipBarcode = chipBarcode;
	}

	/**
	 * @return the instrument
	 */
	@Column(name = "INSTRUMENT")
	public String getInstrument() {
		return instrument;
	}

	/**
	 * @param instrument
	 *            the instrument to set
	 */
	public void setInstrument(String instrument) {
		this.instrument = instrument;
	}

	/**
	 * @return the resultsName
	 */
	@Column(name = "RESULTSNAME")
	public String getResultsName() {
		return resultsName;
	}

	/**
	 * @param resultsName
	 *            the resultsName to set
	 */
	public void setResultsName(String resultsName) {
		this.resultsName = resultsName;
	}

	/**
	 * @return the notes
	 */
	@Column(name = "NOTES")
	public String getNotes() {
		return notes;
	}

	/**
	 * @param notes
	 *            the notes to set
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * @return the usernNme
	 */
	@Column(name = "USERNAME")
	public String getUsernNme() {
		return usernNme;
	}

	/**
	 * @param usernNme
	 *            the usernNme to set
	 */
	public void setUsernNme(String usernNme) {
		this.usernNme = usernNme;
	}

	/**
	 * @return the controlSequenceKitName
	 */
	@Column(name = "CONTROLSEQUENCEKITNAME")
	public String getControlSequenceKitName() {
		return controlSequenceKitName;
	}

	/**
	 * @param controlSequenceKitName
	 *            the controlSequenceKitName to set
	 */
	public void setControlSequenceKitName(String controlSequenceKitName) {
		this.controlSequenceKitName = controlSequenceKitName;
	}

	/**
	 * @return the runMode
	 */
	@Column(name = "RUNMODE")
	public String getRunMode() {
		return runMode;
	}

	/**
	 * @param runMode
	 *            the runMode to set
	 */
	public void setRunMode(String runMode) {
		this.runMode = runMode;
	}

	/**
	 * @return the samplePrepKitName
	 */
	@Column(name = "SAMPLEPREPKITNAME")
	public String getSamplePrepKitName() {
		return samplePrepKitName;
	}

	/**
	 * @param samplePrepKitName
	 *            the samplePrepKitName to set
	 */
	public void setSamplePrepKitName(String samplePrepKitName) {
		this.samplePrepKitName = samplePrepKitName;
	}

	/**
	 * @return the reversePrimer
	 */
	@Column(name = "REVERSEPRIMER")
	public String getReversePrimer() {
		return reversePrimer;
	}

	/**
	 * @param reversePrimer
	 *            the reversePrimer to set
	 */
	public void setReversePrimer(String reversePrimer) {
		this.reversePrimer = reversePrimer;
	}

	/**
	 * @return the planName
	 */
	@Column(name = "PLANNAME")
	public String getPlanName() {
		return planName;
	}

	/**
	 * @param planName
	 *            the planName to set
	 */
	public void setPlanName(String planName) {
		this.planName = planName;
	}

	/**
	 * @return the libraryKitName
	 */
	@Column(name = "LIBRARYKITNAME")
	public String getLibraryKitName() {
		return libraryKitName;
	}

	/**
	 * @param libraryKitName
	 *            the libraryKitName to set
	 */
	public void setLibraryKitName(String libraryKitName) {
		this.libraryKitName = libraryKitName;
	}

	/**
	 * @return the sequenceKitName
	 */
	@Column(name = "SEQUENCEKITNAME")
	public String getSequenceKitName() {
		return sequenceKitName;
	}

	/**
	 * @param sequenceKitName
	 *            the sequenceKitName to set
	 */
	public void setSequenceKitName(String sequenceKitName) {
		this.sequenceKitName = sequenceKitName;
	}

	/**
	 * @return the regionFile
	 */
	@Column(name = "REGIONFILE", columnDefinition = "TEXT")
	public String getRegionFile() {
		return regionFile;
	}

	/**
	 * @param regionFile
	 *            the regionFile to set
	 */
	public void setRegionFile(String regionFile) {
		this.regionFile = regionFile;
	}

	/**
	 * @return the bedFile
	 */
	@Column(name = "BEDFILE", columnDefinition = "TEXT")
	public String getBedFile() {
		return bedFile;
	}

	/**
	 * @param bedFile
	 *            the bedFile to set
	 */
	public void setBedFile(String bedFile) {
		this.bedFile = bedFile;
	}

	/**
	 * @return the templatingKitName
	 */
	@Column(name = "TEMPLATINGKITNAME")
	public String getTemplatingKitName() {
		return templatingKitName;
	}

	/**
	 * @param templatingKitName
	 *            the templatingKitName to set
	 */
	public void setTemplatingKitName(String templatingKitName) {
		this.templatingKitName = templatingKitName;
	}

	/**
	 * @return the runType
	 */
	@Column(name = "RUNTYPE")
	public String getRunType() {
		return runType;
	}

	/**
	 * @param runType
	 *            the runType to set
	 */
	public void setRunType(String runType) {
		this.runType = runType;
	}

	/**
	 * @return the threePrimeAdapter
	 */
	@Column(name = "THREEPRIMEADAPTER", columnDefinition = "TEXT")
	public String getThreePrimeAdapter() {
		return threePrimeAdapter;
	}

	/**
	 * @param threePrimeAdapter
	 *            the threePrimeAdapter to set
	 */
	public void setThreePrimeAdapter(String threePrimeAdapter) {
		this.threePrimeAdapter = threePrimeAdapter;
	}

	/**
	 * @return the irFile
	 */
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "IRFILEID")
	@NotAudited
	public IRFile getIrFile() {
		return irFile;
	}

	/**
	 * @param irFile
	 *            the irFile to set
	 */
	public void setIrFile(IRFile irFile) {
		this.irFile = irFile;
	}

	/**
	 * @return the project
	 */
	@Column(name = "PROJECT")
	public String getProject() {
		return project;
	}

	/**
	 * @param project
	 *            the project to set
	 */
	public void setProject(String project) {
		this.project = project;
	}
	
	
}
