/*
 * Builds demo specimens from a CSV file in two passes. createDemoSampleData reads the rows, maps
 * extra columns to attribute definitions, checks list-of-values cells against their vocabulary,
 * and resolves each row's semicolon-separated read files to files under the configured projects
 * directory, finding or creating an IRFile for each one. The result is a map from sample name to
 * DemoSampleCsvData. saveDemoSample then turns that map into locked demo specimens for one user
 * and organization: it builds readsets from metadata files that sit next to the read files,
 * replaces the attributes, and saves everything in one DAO call. The import entry points chain the
 * two passes, and updateDemoSample separately changes the Gender value of specimens named in a
 * CSV.
 */
package com.taldetec.ngs.dataaccess.util;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.SConstants;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.IRFileDAO;
import com.taldetec.ngs.dataaccess.spring.api.SpecimenDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.util.FolderAccessMap;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.IRFile;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;
import com.taldetec.ngs.mgc.util.VersionConstant;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component("demoSampleImporter")
public class DemoSampleImporterImpl implements DemoSampleImporter {

	/** Logger */
	private final Logger	logger	= Logger.getLogger(DemoSampleImporterImpl.class);

	@Autowired
	private AttributeDAO		attributeDAO;

	@Autowired
	private IRFileDAO			irFileDAO;

	@Autowired
	private SpecimenDAO			specimenDAO;

	@Autowired
	private UserDAO				userDAO;

	@Autowired
	private UserGroupDAO		userGroupDAO;

	
	/**
	 * Filled for the saving user at the start of saveDemoSample, before any specimen lookup.
	 */
	@Autowired
	private FolderAccessMap		folderAccessMap;
	
	
	/**
	 * Runs in a new transaction (REQUIRES_NEW) that suspends any caller transaction. A row that
	 * fails validation is left out of the returned map, while I/O, lookup or database exceptions
	 * abort the whole call.
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
	public Map<String, DemoSampleCsvData> createDemoSampleData(final String csvFilePath) throws Exception {
		File csvFile = new File(csvFilePath);
		Map<String, DemoSampleCsvData> sampleDataMap = new HashMap<String, DemoSampleCsvData>();
		List<String> headers = null;

		if (!csvFile.exists()) {
			throw new Exception(csvFilePath + " File not found.");
		} else if (csvFile.isDirectory()) {
			throw new Exception (csvFilePath + " is directory");
		}

		try {

			headers = EntityUtils.getCSVHeader(csvFile);

			// Attribute definitions are resolved as seen by this fixed user, whatever user later
			// saves the samples.
			User superUser = userDAO.getUser("suuser");

			if (headers != null && !headers.isEmpty()) {

				List<Map<String, String>> csvData = EntityUtils.readCSVFile(csvFile);
				// Built before the sample-name column is removed below; this is harmless because
				// getHeaderAttribute itself drops every standard header.
				Map<String, AttributeMaster> headerAttribute = getHeaderAttribute(headers, superUser.getId());

				String sampleNameHeader = null;
				for (String header : headers) {
					// The sample-name column is matched case-insensitively and removed from
					// headers, so the per-row loop never treats it as an attribute. The break
					// right after the removal keeps the for-each from touching the changed list
					// again.
					if (Constants.ValidBatchSpecimentCSVHeaders.SAMPLE_NAME.getValue().equalsIgnoreCase(header)) {
						sampleNameHeader = header;
						headers.remove(header);
						break;
					}
				}

				for (Map<String, String> data : csvData) {
					DemoSampleCsvData demoSampleData = new DemoSampleCsvData();
					boolean invalidData = false;

					// Without a sample-name column every row is skipped, and the method returns an
					// empty map.
					if (null == sampleNameHeader || sampleNameHeader.trim().isEmpty()) {
						continue;
					}
					String sampleName = data.get(sampleNameHeader);
					// A missing name only flags the row, and the header loop still runs; the row
					// is dropped at the end.
					if (sampleName == null) {
						logger.error("Sample name is compulsary : ");
						invalidData = true;
					}
					Map<AttributeMaster, String> attributeMap = new HashMap<AttributeMaster, String>();
					for (String header : headers) {
						String value = data.get(header);
						String spValue = null;
						// Only headers that matched an attribute definition are stored. Blank
						// cells are skipped and never count as errors.
						if (headerAttribute.containsKey(header)) {
							AttributeMaster attribute = headerAttribute.get(header);
							if (SConstants.ATTRIBUTETYPE.LOV.getValue().equals(attribute.getType())) {
								if (value != null && !value.trim().isEmpty()) {
									// The stored value takes the vocabulary's own spelling, so a
									// cell "male" becomes "Male" when the vocabulary lists "Male".
									// A value with no match invalidates the row.
									spValue = getValidVocabDetailString(attribute.getControlledVocab(), value);
									if (spValue == null) {
										logger.error("Invalid attribute value : ");
										invalidData = true;
										break;
									} else {
										attributeMap.put(attribute, spValue);
									}
								}
							} else if (value != null && !value.trim().isEmpty()) {
								attributeMap.put(attribute, value);
							}
						} else if (Constants.ValidBatchSpecimentCSVHeaders.FILE_PATH.getValue().equalsIgnoreCase(header)) {
							if (null == value || value.isEmpty()) {
								logger.error("Readset file entries is compulsary : ");
								invalidData = true;
								break;
							}
							String[] readFiles = value.split(";");
							if (readFiles != null && readFiles.length > 0) {
								demoSampleData.setReadFiles(readFiles);
								List<IRFile> rowIrFiles = new ArrayList<IRFile>();
								for (String readFile : readFiles) {
									File f = new File(readFile);
									// Existence is checked on the path remapped under the projects
									// directory, not on the path as written in the CSV.
									String finalReadFilePath = convertFilePath(f.getAbsolutePath());
									File finalReadFile = new File(finalReadFilePath);
									if (!finalReadFile.exists() || !finalReadFile.isFile()) {
										invalidData = true;
										logger.error("File not exist : " + finalReadFile.getAbsolutePath());
										break;
									} else {

										logger.info("===========file exists====================");
										Map<String, Object> parameters = new HashMap<String, Object>();
										// The IRFile lookup key is the remapped parent directory
										// plus the bare file name.
										String filePath = convertFilePath(f.getParent());
										parameters.put("filePath", filePath);
										logger.info("===============f.getName()=============" + f.getName());
										parameters.put("fileName", f.getName());
										try {
											List<IRFile> irFiles = irFileDAO.getList(IRFile.class, parameters);
											if (irFiles == null || irFiles.isEmpty()) {
												// A missing IRFile is created here, owned by the
												// super user and the fixed business group, with its
												// size taken from the file as written in the CSV.
												User suuser = userDAO.getUser("suuser");
												UserGroup ltOrg = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
												IRFile irFile = saveEntryInIrFileIfNotExists(f.getName(), filePath, f.length()
														,suuser, ltOrg);
												irFiles = new ArrayList<IRFile>();
												irFiles.add(irFile);
											}
											if (irFiles != null && !irFiles.isEmpty()) {
												// One IRFile per read file, in the order of the
												// read files. saveDemoSample links each readset to
												// the entry at its position.
												rowIrFiles.add(irFiles.get(0));
												demoSampleData.setIrFiles(rowIrFiles);
											} else {
												invalidData = true;
												logger.error("No entry found in irFile : " + f.getParent() + " Name : "
														+ f.getName());
												break;
											}
										} catch (HibernateException e) {
											logger.error(e, e);
											invalidData = true;
											break;
										}
									}
								}
							} else {
								logger.error("Readset file entries is compulsary : ");
								invalidData = true;
								break;
							}
						}
					}
					// Any break above leaves only the header loop; the row is then dropped and the
					// next row is read.
					if (!invalidData) {
						demoSampleData.setAttributeMap(attributeMap);
						// When two rows share a sample name, the later row replaces the earlier
						// one.
						sampleDataMap.put(sampleName, demoSampleData);
					}
				}
			}
		} catch (Exception ex) {
			logger.error(ex, ex);
			throw ex;
		}
		logger.info("importDemoSampleNew ended++++++++++++=" + sampleDataMap.keySet().toString());
		
		return sampleDataMap;
	}

	/**
	 * Keeps only the part of the path after the first "demodata" and places it under the fixed
	 * group's data folder. For example "/x/demodata/s1/a.bam" becomes
	 * "<projects>/TaldeTec_Ion_Torrent_Business/data/s1/a.bam".
	 */
	private String convertFilePath(String parentFilePath) {
		logger.info("parentFilePath :" + parentFilePath);
		Properties serverProp = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		String lifescopeDirectoryPath = serverProp.getProperty("lifescope.projects");
		
		String filePath = parentFilePath.substring((parentFilePath.indexOf("demodata")+"demodata".length()), parentFilePath.length());
		
		String finalFilePath = lifescopeDirectoryPath + File.separator
				+ "TaldeTec Ion Torrent Business".replaceAll(" ", "_") + "/data" + filePath;
		
		logger.info("finalFilePath :" + finalFilePath);

		return finalFilePath;
	}
	
	/**
	 * Expects the map built by createDemoSampleData and saves all of its samples for userId within
	 * organizationId.
	 */
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void saveDemoSample(final Map<String, DemoSampleCsvData> demoSampleDataMap, 
			final String userId, final String organizationId) throws Exception {
		
		Set<Specimen> specimens = new HashSet<Specimen>();

		try {
			folderAccessMap.populateMapForUser(userId);
			boolean invalidData = false;
			for (String sampleName : demoSampleDataMap.keySet()) {
				logger.info("++++++++++++Saving sample with sampleName++++++++++=="+sampleName+"+++++++++organizationId++++++++++"+organizationId);
				Set<SpecimenReadset> specimenReadsets = new LinkedHashSet<SpecimenReadset>();
				Specimen sp = null;
				try {
					// The lookup throws GREntityNotFoundException when no specimen of this name
					// exists in the organization, and that case creates an unsaved specimen. A
					// database error stops the whole save.
					sp = specimenDAO.getSpecimenByNameForOrganization(sampleName, organizationId, true);
				} catch (GREntityNotFoundException e) {
					if (sp == null) {
						sp = new Specimen();
						sp.setName(sampleName);
					}
				} catch (GRDatabaseException e) {
					logger.error(e, e);
					throw e;
				}
				
				// Stays empty when organizationId is null or the group lookup fails. The read
				// files then resolve directly under the projects directory followed by a
				// separator.
				String orgName = "";
				try {
					if(organizationId != null){
						UserGroup org = userDAO.getById(UserGroup.class, organizationId);
						orgName = org.getGroupName();
					}
				} catch (GRDatabaseException e) {
					logger.error("GRDatabaseException while retrieving the UserGroup for the organizationId :"+organizationId);
					logger.error(e, e);
				} catch (GREntityNotFoundException e) {
					logger.error("GREntityNotFoundException while retrieving the UserGroup for the organizationId :"+organizationId);
					logger.error(e, e);
				}
				
				DemoSampleCsvData demoSampleData = demoSampleDataMap.get(sampleName);
				// The CSV paths are relative here, and each is prefixed with the organization's
				// directory.
				List<String> trimmedPath = getTrimmedFilePaths(demoSampleData.getReadFiles(),orgName);
				
				if(trimmedPath != null && !trimmedPath.isEmpty()) {
					for (String readFile : trimmedPath) {
						File f = new File(readFile);
						// The IRFile is picked by the path's position in the trimmed list, which
						// matches the order of the read files.
						IRFile readsetIRFile = demoSampleData.getIrFiles().get(trimmedPath.indexOf(readFile));
						SpecimenReadset readset = getReadSetFromFile(f,readsetIRFile);
						if(readset != null) {

							readset.setSpecimen(sp);
							specimenReadsets.add(readset);

						} else {
							invalidData = true;
							logger.error("No readset found");
							break;
						}
					}
				}
				
				if (!invalidData) {
					// An existing specimen has its old attributes deleted and keeps its current
					// readsets. Only a new specimen receives the readsets built above.
					if (sp.getId() != null && !sp.getId().trim().isEmpty()) {
						Set<SpecimenAttribute> spAttrs = sp.getAttributeLI();
						if (spAttrs != null && !spAttrs.isEmpty()) {
							for (SpecimenAttribute spAttr : spAttrs) {
								specimenDAO.delete(spAttr);
							}
						}
					} else {
						sp.setReadsetLI(specimenReadsets);
					}

					Map<AttributeMaster, String> attributeMap = demoSampleData.getAttributeMap();

					// The attribute set is always rebuilt from the CSV values, one
					// SpecimenAttribute per mapped attribute.
					Set<SpecimenAttribute> attributeLI = new HashSet<SpecimenAttribute>();
					for (AttributeMaster attribute : attributeMap.keySet()) {
						SpecimenAttribute specimenAttribute = new SpecimenAttribute();
						specimenAttribute.setAttribute(attribute);
						specimenAttribute.setValue(attributeMap.get(attribute));
						specimenAttribute.setSpecimen(sp);
						attributeLI.add(specimenAttribute); 
					}
					sp.setAttributeLI(attributeLI);
					// Every saved demo specimen is marked LOCKED and flagged as a demo specimen.
					sp.setStatus(Constants.GenericPublishStatus.LOCKED.getValue());
					sp.setDemoSpecimen(true);
					specimens.add(sp);
				}
			}
			// All collected specimens are saved in a single call, after every sample has been
			// processed.
			specimenDAO.saveUpdateSpecimens( new ArrayList<Specimen>(specimens),userId);
		} catch (Exception ex) {
			logger.info("Error while saving the sample in saveSample API.");
			logger.error(ex, ex);
			throw ex;
		}
		
		
	}

	/**
	 * Despite its name, this method always builds and saves a new entry; the existence check is
	 * done by the caller. The file name must contain a dot, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	public IRFile saveEntryInIrFileIfNotExists(String fileName, String filePath, long fileSize, User suuser, UserGroup ltOrg)
			throws GRDatabaseException {

		IRFile irFile = new IRFile();
		irFile.setCreatedOn(new Date());
		irFile.setFileName(fileName);
		irFile.setFilePath(filePath);
		irFile.setLength(fileSize);
		// For "s1.bam" this gives ".bam", which becomes "bam" and matches the BAM media type.
		// Extensions other than VCF and BAM leave the media type null.
		String ext = fileName.substring(fileName.lastIndexOf("."), fileName.length());
		if (ext != null && ext.indexOf(".") != -1) {
			ext = ext.replace(".", "");
		}
		String mediaType = null;
		if (Constants.MediaType.VCF.getValue().equalsIgnoreCase(ext)) {
			mediaType = Constants.MediaType.VCF.getValue();
		} else if (Constants.MediaType.BAM.getValue().equalsIgnoreCase(ext)) {
			mediaType = Constants.MediaType.BAM.getValue();
		}
		irFile.setMediaType(mediaType);
		irFile.setOperationType(Constants.IRFileFolderNames.UPLOAD.getValue());
		irFile.setStatus(Constants.IRFileStatus.VALID.getValue());

		irFile.setOrganizationId(ltOrg.getId());
		irFile.setOwnedOrganizationId(ltOrg.getId());

		irFile.setCreatedBy(suuser.getId());
		// The entry is filed in the group's default folder, so the group must have one.
		irFile.setFolderId(ltOrg.getDefaultFolder().getId());

		irFileDAO.saveOrUpdate(irFile);

		return irFile;
	}

	/**
	 * For a persisted specimen, reuses the attribute whose name matches case-insensitively.
	 * Otherwise it returns a new SpecimenAttribute bound to the specimen.
	 */
	private SpecimenAttribute getSpecimenAttribute(final Specimen sp, final AttributeMaster attribute) {

		SpecimenAttribute specimenAttribute = null;
		if (sp.getId() != null && !sp.getId().trim().isEmpty()) {
			Set<SpecimenAttribute> spAttrs = sp.getAttributeLI();
			if (spAttrs != null && !spAttrs.isEmpty()) {
				for (SpecimenAttribute spAttr : spAttrs) {
					if (spAttr.getAttribute().getName().equalsIgnoreCase(attribute.getName())) {
						specimenAttribute = spAttr;
						break;
					}
				}
			}
		}
		if (specimenAttribute == null) {
			specimenAttribute = new SpecimenAttribute(attribute, sp);
		}

		return specimenAttribute;
	}

	/**
	 * Any failure is wrapped in a RuntimeException, which by Spring's default rule rolls back the
	 * transaction. specimenDetails uses the form "name:gender;name:gender".
	 */
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void updateDemoSample(final String specimenDetails,final String cvsFilePath) {

		logger.info("Started updateDemoSample");
		try {

			Set<Specimen> specimens = getSpecimenSet(cvsFilePath);
			if (specimens != null && !specimens.isEmpty()) {
				Map<String, String> specimenGenderMap = getSpecimenGenderMap(specimenDetails);
				for (Specimen sp : specimens) {
					sp.setDemoSpecimen(true);
					if (specimenGenderMap != null && specimenGenderMap.containsKey(sp.getName())) {

						String value = specimenGenderMap.get(sp.getName());
						sp = updateSpecimenGender(sp, value);
					}
					specimenDAO.saveOrUpdate(sp);
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
			throw new RuntimeException(e);
		}
		logger.info("Ended updateDemoSample");
	}


	/**
	 * Same file checks as createDemoSampleData, but here only the sample names are read and the
	 * matching specimens are fetched.
	 */
	private Set<Specimen> getSpecimenSet(final String csvFilePath) throws Exception {
		logger.info("Started getSpecimenSet");
		Set<Specimen> specimenSet = new HashSet<Specimen>();

		File csvFile = new File(csvFilePath);

		if (!csvFile.exists()) {
			throw new Exception(csvFilePath + " File not found.");
		} else if (csvFile.isDirectory()) {
			throw new Exception (csvFilePath + " is directory");
		}

		try {
			List<String> speNames = new ArrayList<String>();

			List<Map<String, String>> csvData = EntityUtils.readCSVFile(csvFile);
			for (Map<String, String> data : csvData) {
				// The key must equal the sample-name header exactly, unlike the case-insensitive
				// match in createDemoSampleData. Rows lacking that exact column are ignored.
				if (data.containsKey(Constants.ValidBatchSpecimentCSVHeaders.SAMPLE_NAME.getValue())) {
					speNames.add(data.get(Constants.ValidBatchSpecimentCSVHeaders.SAMPLE_NAME.getValue()));
				}
			}
			if (!speNames.isEmpty()) {
				specimenSet = specimenDAO.getSpecimensByNames(speNames);
			}
		} catch (Exception e) {
			logger.error(e, e);
			throw e;
		}
		logger.info("Ended getSpecimenSet");
		return specimenSet;

	}

	/**
	 * Changes only the first attribute named Gender, ignoring case, and then stops. The new value
	 * is stored as given only if it matches a vocabulary entry ignoring case; otherwise the old
	 * value stays.
	 */
	private Specimen updateSpecimenGender(final Specimen spmen, final String gender) {
		spmen.setDemoSpecimen(true);
		Set<SpecimenAttribute> attributeLI = spmen.getAttributeLI();
		for (SpecimenAttribute specimenAttribute : attributeLI) {
			if (specimenAttribute != null) {
				logger.info("Before updating the attribute value is:" + specimenAttribute.getValue()
						+ "for the id :" + specimenAttribute.getId());
				if (specimenAttribute.getAttribute().getName().equalsIgnoreCase("Gender")) {

					boolean isValid = false;

					AttributeMaster attribute = specimenAttribute.getAttribute();

					ControlledVocabulary cv = attribute.getControlledVocab();

					List<VocabularyDetails> vocabDetailsLI = cv.getVocabDetailsLI();

					if (vocabDetailsLI != null && !vocabDetailsLI.isEmpty()) {
						for (VocabularyDetails vd : vocabDetailsLI) {
							if (vd.getFieldValue().equalsIgnoreCase(gender)) {
								isValid = true;
								break;
							}
						}
					}

					if (isValid) {
						specimenAttribute.setValue(gender);
					}
					break;
				}
			}
		}
		return spmen;
	}

	/**
	 * For example "S1:Male;S2:Female" gives {S1=Male, S2=Female}. Every ";" segment, including an
	 * empty trailing one, must contain ":", or index 1 throws ArrayIndexOutOfBoundsException. A
	 * repeated name keeps its last gender.
	 */
	private Map<String, String> getSpecimenGenderMap(final String specimenDetails) {
		logger.info("Started getSpecimenGenderMap");
		Map<String, String> specimenGenderMap = new HashMap<String, String>();
		String[] specimenDetailsSplit = specimenDetails.split(";", -1);
		for (String specimenDetailStr : specimenDetailsSplit) {
			String[] specimenGenderStr = specimenDetailStr.split(":", -1);
			specimenGenderMap.put(specimenGenderStr[0], specimenGenderStr[1]);
		}
		logger.info("Ended getSpecimenGenderMap");
		return specimenGenderMap;
	}

	/**
	 * Each entry is trimmed and prefixed with the organization directory. For organization "My
	 * Org" and " s1/a.bam ", this gives "<projects>/My_Org/s1/a.bam", and the list keeps the input
	 * order.
	 */
	private ArrayList<String> getTrimmedFilePaths(final String[] readFiles,final String organizationName) {
		ArrayList<String> updatedreadFiles = new ArrayList<String>();
		
		String orgDirectory = getOganizationDirectory(organizationName);
		
		for (String readFile : readFiles) {
			logger.info("Relative readset file directory : "+readFile);
			
			readFile = orgDirectory+File.separator+readFile.trim();
			logger.info("Absolute readset file directory : "+readFile);
			
			if (!readFile.isEmpty()) {
				updatedreadFiles.add(readFile);
			}
		}
		return updatedreadFiles;
	}
	
	private String getOganizationDirectory(final String organizationName) {
		Properties serverProp = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		
		// Spaces in the organization name become underscores, matching the folder naming used in
		// convertFilePath.
		return serverProp.getProperty("lifescope.projects") + File.separator + organizationName.replaceAll(" ", "_");
	}
	
	
	/**
	 * Without a metadata file, the readset holds only the file name, absolute path and IRFile.
	 */
	private SpecimenReadset getReadSetFromFile(final File f, final IRFile readsetIRFile) {
		SpecimenReadset readSet = new SpecimenReadset();
		readSet.setFileName(f.getName());
		readSet.setFilePath(f.getAbsolutePath());
		readSet.setIrFile(readsetIRFile);

		String metaDataPath = getCorrespondingMetaDataFile(f.getAbsolutePath());

		if (metaDataPath != null && !metaDataPath.isEmpty()) {

			Properties readsetMetaProp = fetchPropertyFile(metaDataPath);
			
			if (null != readsetMetaProp) {

				String readsetChipType = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.CHIP_TYPE.getValue());

				readSet.setBarCode(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.BARCODE.getValue()));
				readSet.setChipId(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.CHIP_ID.getValue()));
				readSet.setChipType(readsetChipType);
				
				// The metadata file must define the file-path key, because its last path segment
				// replaces the readset's file name.
				String readsetFilePath = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.FILE_PATH.getValue());
				String readsetFileName = readsetFilePath.substring(readsetFilePath.lastIndexOf(File.separator)
						+ 1,readsetFilePath.length());
				
				readSet.setFileName(readsetFileName);
				
				readSet.setDeviceId(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.DEVICE_ID.getValue()));
				readSet.setSequencingRuntype(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.SEQUENCING_RUN_TYPE.getValue()));
				readSet.setLibraryPreprationMethod(readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.LIBRARY_PREPARATION_METHOD.getValue()));

				
				String insQCFilePath = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.INSTRUMENT_QC_FILE_PATH.getValue());

					// The instrument QC path is recorded only when that file exists on disk.
					if (insQCFilePath != null && !insQCFilePath.isEmpty()) {
						File instrumentQCFile = new File(insQCFilePath);
						if (instrumentQCFile.exists()) {
							readSet.setInstrumentQCFilePath(instrumentQCFile.getAbsolutePath());
						}
					}
					
					String readsetPromo = readsetMetaProp.getProperty(Constants.ReadsetMetaFileKeys.PROMO.getValue());

					readSet.setPromo(readsetPromo);
			}
		}
		return readSet;
	}
	
	@Override
	public Properties fetchPropertyFile(String filePath) {
	
		Properties property = new Properties();
		InputStream input = null;
		try {
			File inputFile = new File(filePath);
			logger.info("Property file from path : " + inputFile.getAbsolutePath());
			input = new FileInputStream(inputFile);
			// load a properties file
			property.load(input);
	
		} catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
				logger.error(ex.getMessage(), ex);
			}
		}
		
		return property;
	}
	
	@Override
	public String getCorrespondingMetaDataFile(String filePath) {

		String metaDataFile = null;

		File file = new File(filePath);
		String fileName = file.getName();

		String fileNameWithoutExtension = getFileNameWithoutExtension(fileName);
		
		
		String parent = file.getParent();

		File parentfile = new File(parent);
		String[] childs = parentfile.list();
		if (childs != null) {
			for (String child : childs) {

				logger.debug("child=" + child);

				if (child.endsWith("r." + fileNameWithoutExtension + ".metadata.properties")) {
					metaDataFile = parent + File.separator + child;
					break;
				}
				
			}
		}

		return metaDataFile;
	}
	
	private String getFileNameWithoutExtension(String fileName) {
		
		// Cuts at the last dot, so "a.b.bam" gives "a.b". A name without a dot makes subSequence
		// throw.
		int endIndex = fileName.lastIndexOf('.');
		
		String fileNameWithoutExtension = (String) fileName.subSequence(0, endIndex);
				
		return fileNameWithoutExtension;
	}
	
	/**
	 * Returns the vocabulary's own casing of a case-insensitive match. It returns null when there
	 * is no vocabulary, the vocabulary is empty, or nothing matches.
	 */
	private String getValidVocabDetailString(final ControlledVocabulary cv, final String vocabDetail) {
		if (cv != null) {
			List<VocabularyDetails> vocabularyDetails = cv.getVocabDetailsLI();
			if (vocabularyDetails != null && !vocabularyDetails.isEmpty()) {
				for (VocabularyDetails vd : vocabularyDetails) {
					if (vd.getFieldValue().equalsIgnoreCase(vocabDetail)) {
						return vd.getFieldValue();
					}
				}
			}
		}
		return null;
	}
	
	/** Maps each non-standard CSV header to the attribute of the same name */
	private Map<String, AttributeMaster> getHeaderAttribute(final List<String> headersO,final String userId)
			throws GRDatabaseException {

		// Works on a copy so the caller's header list is not changed.
		List<String> headers = new ArrayList<String>(headersO);
		Map<String, AttributeMaster>  headerAttributes = new HashMap<String, AttributeMaster>();
		
		// Iterates backwards so that removing by index never skips the element that shifts into
		// the freed slot.
		for (int i = (headers.size() -1); i > -1; i--) {
			if (Constants.ValidBatchSpecimentCSVHeaders.exists(headers.get(i))) {
				headers.remove(i);
			}
		}
		
		// Headers with no matching attribute stay out of the map, so their CSV values are ignored
		// later.
		List<AttributeMaster> attributes = getAttributeByNames(headers, userId);
		if (!attributes.isEmpty()) {
			for (String header : headers) {
				for (AttributeMaster att : attributes) {
					if (header.equalsIgnoreCase(att.getName())) {
						headerAttributes.put(header, att);
						break;
					}
				}
			}
		}


		return headerAttributes;
	}
	
	/**
	 * Get details of specific attributes based on list of attribute names.
	 * @param attributeNames
	 * @param userId
	 * @return
	 * @throws GRDatabaseException
	 */
	@Override
	@Transactional(readOnly = true, propagation = Propagation.REQUIRED)
	public List<AttributeMaster> getAttributeByNames(final List<String> attributeNames, final String userId) throws GRDatabaseException {
		/** To fill in return type value */
		List<AttributeMaster> attributes = new ArrayList<AttributeMaster>();

		// Returns an empty list, not null, when the DAO finds nothing. The list follows the
		// iteration order of the DAO's set.
		try {
			Set<AttributeMaster> entityAttributes = attributeDAO.getAttributes(attributeNames, userId);
			if(entityAttributes != null && !entityAttributes.isEmpty()){
				attributes  = new ArrayList<AttributeMaster>(entityAttributes);
			}
		} catch (GRDatabaseException e) {
			logger.error(e, e);
			throw e;
		}

		return attributes;
	}
	
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void importDemoSampleForWithUserName(final String filePath,final String userName) {
		// The user's own organization is the target. Any failure, even a missing user, ends the
		// whole process through handleException.
		try {
			Map<String, DemoSampleCsvData> demoSampleDataMap = createDemoSampleData(filePath);
			User user = userDAO.getUser(userName);
			saveDemoSample(demoSampleDataMap, user.getId(), user.getOrganizationId());
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * Prints the error and then ends the JVM with exit status 1, so no caller code runs after it.
	 */
	public void handleException(Exception e) {
        e.printStackTrace();
        System.out.println(String.format("Error: %s", e.getMessage()));
        System.exit(1);
	}
	
	
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void importDemoSampleForAllOrganization(final String filePath) throws Exception {
		// The CSV is parsed once, and the same sample map is saved for every organization returned
		// with isOrganization set to true.
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, DemoSampleCsvData> demoSampleDataMap = createDemoSampleData(filePath);
		params.put("isOrganization", true);
		List<UserGroup> organizations = userGroupDAO.getUserGroups(params);
		if (organizations != null && !organizations.isEmpty()) {
			for (UserGroup organization : organizations) {
				importDemoSample(filePath, organization, demoSampleDataMap);
			}
		}
	}
	
	@Override
	@Transactional(readOnly = false, propagation = Propagation.REQUIRED)
	public void importDemoSample(final String filePath, final UserGroup organization, 
			final Map<String, DemoSampleCsvData> demoSampleDataMap) throws Exception {
		// Saves as the first owner whose default folder is the organization's default folder and
		// whose status is ENABLED. When no owner matches, the organization is skipped without an
		// error.
		Set<User> owners = organization.getOwners();
		User user = null;
		if (owners != null && !owners.isEmpty()) {
			for (User u : owners) {
				if (u.getDefaultFolder().getId().equals(organization.getDefaultFolder().getId()) 
						&& u.getStatus().equals(Constants.GenericPublishStatus.ENABLED.getValue())) {
					user = u;
					break;
				}
			}
		}
		if(user != null) {
			saveDemoSample(demoSampleDataMap, user.getId(), organization.getId());
		}
	}	
}
