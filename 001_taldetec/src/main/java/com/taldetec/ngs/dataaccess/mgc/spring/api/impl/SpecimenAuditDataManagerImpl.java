/*
 * Turns the Hibernate Envers history of one specimen into a flat list of readable
 * SpecimenAuditTrail entries. Each getSpecimenHistory overload validates its arguments and fetches
 * a map of revisions from auditDataManager, optionally filtered by user login and/or paged. It
 * passes that map to getAuditTrailList, and any failure inside is rethrown as GRAuditException.
 * For each revision, getAuditTrailList emits entries for creation, name changes, container
 * relations, readset changes and attribute changes, and every entry is built and appended by
 * setAuditTrail. The helpers share the revision's AuditData and overwrite its revision type, so
 * the call order inside a revision decides what type later entries carry.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.dataaccess.audit.AuditData;
import com.taldetec.ngs.dataaccess.audit.GRRevEntity;
import com.taldetec.ngs.dataaccess.audit.SpecimenAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.ver.spring.api.AuditDataManager;
import com.taldetec.ngs.dataaccess.mgc.spring.api.SpecimenAuditDataManager;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.spring.util.PasswordUtils;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.SpecimenRelation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.SQLQuery;
import org.hibernate.envers.RevisionType;
import org.hibernate.envers.query.AuditEntity;
import org.hibernate.envers.query.criteria.AuditCriterion;

/**
 * The class <code>SpecimenAuditDataManagerImpl</code>
 *         defines spring dao for Specimen preview history.
 */
public class SpecimenAuditDataManagerImpl extends GenericDAOImpl implements SpecimenAuditDataManager{
	
	/**
	 * Passed together with the specimen to getEntityAtPreviousRevision, so previous-revision
	 * lookups of attributes and readsets are scoped to the specimen being reported.
	 */
	private static final String SPECIMEN_PROPERTY_NAME = "specimen";
	
	/**
	 * This and the following property constants are stored as each entry's column name, which
	 * tells consumers which field the entry describes.
	 */
	private static final String SPECIMEN_NAME_PROPERTY = "name";
	
	private static final String SAMPLE_IMPORTED = "sampleImported";
	
	private static final String RELATIONSHIP = "relationship";
	
	private static final String BAR_CODE_PROPERTY_NAME = "barCode";
	
	private static final String CHIPID_PROPERTY_NAME = "chipId";
	
	private static final String CHIPTYPE_PROPERTY_NAME = "chipType";
	
	private static final String DEVICEID_PROPERTY_NAME = "deviceId";
	
	private static final String LIBRARY_PREPRATION_PROPERTY_NAME = "libraryPreprationMethod";
	
	private static final String FILENAME_PROPERTY_NAME = "fileName";
	
	private static final String FILEPATH_PROPERTY_NAME = "filePath";
	
	private static final String SPECIMEN_ATTRIBUTE_VALUE_PROPERTY_NAME = "value";
		
	/**
	 * The three flags are compared case-insensitively against AuditData.getRevisionType(), so the
	 * audit layer's revision type strings must match one of them to produce entries.
	 */
	private static final String DEL_AUDIT_FLAG = "DEL";
	
	private static final String ADD_AUDIT_FLAG = "ADD";
	
	private static final String MOD_AUDIT_FLAG = "MOD";
	
	/**
	 * Not final, but assigned only here.
	 */
	private static Log LOGGER = LogFactory.getLog(SpecimenAuditDataManagerImpl.class);

	/** The audit data manager - used to retrieve details from audit and revision entities */
	private AuditDataManager auditDataManager;
	
	/** The attributeDAO - to retrieve attributes information */
	private AttributeDAO attributeDAO;
	
	/** spring dao to perform operations on user entity*/
	private UserDAO userDAO;
	
	/** password util */
	private PasswordUtils passwordUtils;
	
	/**
	 * sets userDAO
	 */
	public void setUserDAO(UserDAO userDAO) {
		// userDAO is dereferenced without a null check both for the native relation query's
		// session and for user lookups in setAuditTrail, so it must be injected before any history
		// call.
		this.userDAO = userDAO;
	}
	
	/**
	 * sets passwordUtils
	 */
	public void setPasswordUtils(PasswordUtils passwordUtils) {
		this.passwordUtils = passwordUtils;
	}
	
	/**
	 * Sets the audit data manager.
	 *
	 * @param auditDataManager the new audit data manager
	 */
	public void setAuditDataManager(AuditDataManager auditDataManager) {
		// Every history call goes through this manager with no null check, so it must be set
		// before use.
		this.auditDataManager = auditDataManager;
	}
	
	/**
	 * Sets the attribute dao.
	 *
	 * @param attributeDAO the new attribute dao
	 */
	public void setAttributeDAO(AttributeDAO attributeDAO) {
		this.attributeDAO = attributeDAO;
	}
	
	@Override
	public List<SpecimenAuditTrail> getSpecimenHistory(Serializable entityId)
			throws GRAuditException {
		// Validation runs outside the try block, so whatever it throws reaches the caller directly
		// instead of being wrapped by the catch below.
		EntityUtils.validateMultiple(entityId);
		List<SpecimenAuditTrail> specimenAuditTrailLI = null;
		try {
			// The map keys are used downstream as revision numbers for per-revision criteria and
			// previous-revision lookups.
			Map<Integer, AuditData<Specimen>> specimenHistory = auditDataManager.getEntityHistory(Specimen.class, entityId);
			specimenAuditTrailLI = getAuditTrailList(specimenHistory);

		} catch(Exception e) {
			// Every exception is logged and rewrapped, including a GRAuditException already thrown
			// by getAuditTrailList, so callers see one GRAuditException around the original cause.
			LOGGER.error("Exception in getSpecimenHistory", e);
			throw new GRAuditException(e);
		}
		return specimenAuditTrailLI;
	}
	
	/**
	 * Same flow as the single-argument overload, but the revision map is restricted by the given
	 * user login id.
	 */
	@Override
	public List<SpecimenAuditTrail> getSpecimenHistory(Serializable entityId, String userLoginId) 
			throws GRAuditException {
		
		EntityUtils.validateMultiple(entityId, userLoginId);
		List<SpecimenAuditTrail> specimenAuditTrailLI = null;
		
		try {
			Map<Integer, AuditData<Specimen>> specimenHistory = auditDataManager.getEntityHistory(Specimen.class, entityId, userLoginId);
			specimenAuditTrailLI = getAuditTrailList(specimenHistory);
			
		} catch(Exception e) {
			LOGGER.error("Exception in getSpecimenHistory", e);
			throw new GRAuditException(e);
		}
		return specimenAuditTrailLI;
	}

	@Override
	public List<SpecimenAuditTrail> getSpecimenHistory(Serializable entityId, Integer pageNumber,
			Integer resultsPerPage) throws GRAuditException {
		// Paging applies to specimen revisions, not to the produced entries, because one revision
		// can expand into many entries, for example seven for a single added readset.
		EntityUtils.validateMultiple(entityId, pageNumber, resultsPerPage);
		List<SpecimenAuditTrail> auditTrailLI = null;
		try{
			Map<Integer, AuditData<Specimen>> specimenHistory = auditDataManager.getEntityHistory(Specimen.class, entityId, pageNumber, resultsPerPage);
			auditTrailLI = getAuditTrailList(specimenHistory);
		}catch(Exception e){
			LOGGER.error("Exception in getSpecimenHistory", e);
			throw new GRAuditException(e);
		}
		return auditTrailLI;
	}
	
	@Override
	public List<SpecimenAuditTrail> getSpecimenHistory(Serializable entityId, String userLoginId, Integer pageNumber,
			Integer resultsPerPage) throws GRAuditException {
		// Combines the user filter with paging; the result is still expanded per revision by
		// getAuditTrailList.
		EntityUtils.validateMultiple(entityId, userLoginId, pageNumber, resultsPerPage);
		List<SpecimenAuditTrail> specimenAuditTrailLI = null;
		
		try {
			Map<Integer, AuditData<Specimen>> specimenHistory = auditDataManager.getEntityHistory(Specimen.class, entityId, userLoginId, pageNumber, resultsPerPage);
			specimenAuditTrailLI = getAuditTrailList(specimenHistory);
			
		} catch(Exception e) {
			LOGGER.error("Exception in getSpecimenHistory", e);
			throw new GRAuditException(e);
		}
		return specimenAuditTrailLI;
	}
	
	/**
	 * Returns audit trail for specimen
	 * @param specimenHistory
	 * @return audit trail list
	 * @throws GRAuditException
	 * @throws GREntityNotFoundException 
	 * @throws GRDatabaseException 
	 */
	private List<SpecimenAuditTrail> getAuditTrailList(Map<Integer, AuditData<Specimen>> specimenHistory) 
			throws GRAuditException, GRDatabaseException, GREntityNotFoundException {
		Specimen specimen;
		List<SpecimenAuditTrail> specimenAuditTrailLI = new ArrayList<SpecimenAuditTrail>();
		// Counter value 0 marks the first revision of the map passed in, so in a paged or
		// user-filtered call the Sample Created entry is tied to the first revision of that map.
		int counter = 0;
		// Carried-forward login id: taken from the first revision, then replaced by each processed
		// readset row's login id, and copied into later revisions whose own login id is null.
		String userLoginId = "";
		for (Integer revNo : specimenHistory.keySet()) {
			AuditData<Specimen> auditData = specimenHistory.get(revNo);
			specimen = auditData.getEntity();
			// The first revision keeps its own login id. Later revisions without one inherit the
			// carried-forward id before this revision's entries are built.
			if(counter != 0 && auditData.getUserLoginId() == null){
				auditData.setUserLoginId(userLoginId);
			}
			
			// The Sample Created entry takes the revision's own type. An ADD first revision
			// therefore yields two entries, Sample Created and then Sample Name.
			if(counter == 0) {
				userLoginId = auditData.getUserLoginId();
				setAuditTrail(auditData, "Sample Created", SAMPLE_IMPORTED, null, null, null, null, null, specimenAuditTrailLI);
			}
			if (auditData.getRevisionType().equalsIgnoreCase(ADD_AUDIT_FLAG)) {
				setAuditTrail(auditData, "Sample Name : " + specimen.getName(), SPECIMEN_NAME_PROPERTY, specimen.getName(), null, null, null, null, specimenAuditTrailLI);
			}
			// Names that differ only in case produce no entry, because the comparison ignores
			// case.
			if(auditData.getRevisionType().equalsIgnoreCase(MOD_AUDIT_FLAG)) {
				/** retrieve the old revisioned value of specimen name */
				Specimen oldRevSpecimen = (Specimen) auditDataManager.getEntityAtPreviousRevision(Specimen.class, specimen.getId(), revNo);
				if(!specimen.getName().equalsIgnoreCase(oldRevSpecimen.getName())) {
					setAuditTrail(auditData, "Sample Name :" + specimen.getName() + "; OLD VALUE : " + oldRevSpecimen.getName(), SPECIMEN_NAME_PROPERTY, specimen.getName(), oldRevSpecimen.getName(), null, null, null, specimenAuditTrailLI);
				}
			}
			
			/** audit details for the specimen relation */
			setContainerSpecimenRelationAuditData(revNo, specimen, auditData, specimenAuditTrailLI);
			
			/** filter for retrieving specimenReadset audit log for current revision */
			AuditCriterion crit = AuditEntity.revisionNumber().eq(revNo);
			List<AuditData<SpecimenReadset>> auditSpecimenReadsetLI = auditDataManager.getHistory(SpecimenReadset.class, null, null, crit);
			if(auditSpecimenReadsetLI != null && !auditSpecimenReadsetLI.isEmpty()) {
				List<AuditData<SpecimenReadset>> adSrLI = auditDataManager.genrateAuditData(auditSpecimenReadsetLI);
				SpecimenReadset specimenReadset;
				for(AuditData<SpecimenReadset> auditDataSpecimenReadset : adSrLI) {
					specimenReadset = auditDataSpecimenReadset.getEntity();
					// DEL rows bypass the ownership check below; the owning specimen is instead
					// passed to the previous-revision lookup, and nothing is emitted when that
					// lookup gives null.
					if(auditDataSpecimenReadset.getRevisionType().equalsIgnoreCase(DEL_AUDIT_FLAG)) {
						setDELSpecimenAuditData(auditData, auditDataSpecimenReadset, specimenReadset, specimenAuditTrailLI, specimen);
					}
					
					/** check if desired specimenReadset is retrieved, as list might contain specimenReadsets of other specimens also */
					if(specimenReadset.getSpecimen() != null && specimenReadset.getSpecimen().getId().equals(specimen.getId())) {
						if(auditDataSpecimenReadset.getRevisionType().equalsIgnoreCase(ADD_AUDIT_FLAG)) {
							setADDSpecimenAuditData(auditData, auditDataSpecimenReadset, specimenReadset, specimenAuditTrailLI);
						}
						if(auditDataSpecimenReadset.getRevisionType().equalsIgnoreCase(MOD_AUDIT_FLAG)) {
							setMODSpecimenAuditData(auditData, auditDataSpecimenReadset, specimenReadset, specimenAuditTrailLI, specimen);
						}
					}
					// The carried-forward id ends up as the last readset row's login id, from any
					// specimen, and is only used for later revisions that have no login id.
					userLoginId = auditDataSpecimenReadset.getUserLoginId();
				}
			}
			
			// Attribute entries are appended last and may change auditData's revision type for the
			// entries they produce.
			setAttributeAuditLog(revNo, auditData, specimenAuditTrailLI);
			// Incremented after all of the revision's entries, so only the first iterated revision
			// counts as the creation.
			counter++;
		}
		/* --- reversing the audit trail to get the latest revision first --- */
		Collections.reverse(specimenAuditTrailLI);

		return specimenAuditTrailLI;
	}

	/**
	 * sets specimen attribute audit logs
	 * @param revNo 
	 * @param auditData
	 * @param specimenAuditTrailLI
	 * @throws GRAuditException 
	 * @throws GRDatabaseException 
	 * @throws GREntityNotFoundException 
	 */
	private void setAttributeAuditLog(Integer revNo, AuditData<Specimen> auditData,
			List<SpecimenAuditTrail> specimenAuditTrailLI) throws GRAuditException, GRDatabaseException, GREntityNotFoundException {
		/** --------- Specimen attribute audit log ---------- */
		/* --- criterion to filter specimen attribute records based on revision number --- */
		AuditCriterion cSRCrit1 = AuditEntity.revisionNumber().eq(revNo);
		/** retrieve audit log */
		List<AuditData<SpecimenAttribute>> specimenAttributeLI = auditDataManager.getHistory(SpecimenAttribute.class, null, null, cSRCrit1);
		// A revision with no SpecimenAttribute changes adds nothing here.
		if(specimenAttributeLI != null && !specimenAttributeLI.isEmpty()) {
			/** generate the audit data from audit log */
			List<AuditData<SpecimenAttribute>> specimenATTLI = auditDataManager.genrateAuditData(specimenAttributeLI);
			SpecimenAttribute specimenAttribute;
			/** iterating specimen attribute list */
			for(AuditData<SpecimenAttribute> specimenAttributeAuditData : specimenATTLI) {
				// The per-row try means a failing attribute row is logged and skipped while the
				// remaining rows are still processed.
				specimenAttribute = specimenAttributeAuditData.getEntity();
				try {
					/** added and modified specimen attributes still reference their attribute master */
					if(specimenAttribute.getAttribute() != null && specimenAttribute.getSpecimen() != null
							&& specimenAttribute.getSpecimen().getId().equals(auditData.getEntity().getId())) {
						/** retrieve the attribute master */
						AttributeMaster attributeMaster = specimenAttribute.getAttribute();
						
						// Overwrites the shared specimen AuditData, so entries built from here on
						// carry the attribute row's type, for example ADD, instead of the specimen
						// revision's type.
						auditData.setRevisionType(specimenAttributeAuditData.getRevisionType()); 
						/** set audit trail details for "add" flag specimenAttribute */
						if(specimenAttributeAuditData.getRevisionType().equalsIgnoreCase(ADD_AUDIT_FLAG)) {
							String detailsString = "Attribute ";
							// For example, attribute master Tissue with value Liver produces the
							// details "Attribute Tissue : Liver".
							detailsString += attributeMaster.getName() + " : " + specimenAttribute.getValue();
							setAuditTrail(auditData, detailsString, SPECIMEN_ATTRIBUTE_VALUE_PROPERTY_NAME, specimenAttribute.getValue(), null, null, null, attributeMaster.getName(), specimenAuditTrailLI);
						}
						/** set audit trail details for "modified" flag specimenAttribute */
						if(specimenAttributeAuditData.getRevisionType().equalsIgnoreCase(MOD_AUDIT_FLAG)) {
							/** retrieve specimen attribute at old revision */
							SpecimenAttribute oldRevSA = (SpecimenAttribute) auditDataManager.getEntityAtPreviousRevision(SpecimenAttribute.class, specimenAttribute.getId(), specimenAttributeAuditData.getRevisionNumber(), SPECIMEN_PROPERTY_NAME, auditData.getEntity());
							/** check if there is any change between old value and new value */
							if(specimenAttribute.getValue() != null && oldRevSA.getValue() != null 
									&& !specimenAttribute.getValue().equalsIgnoreCase(oldRevSA.getValue())) {
								// Reached only when both values are non-null and differ ignoring
								// case. For example, old 5 and new 7 give "Attribute Tissue value
								// modified. OLD VALUE : 5; NEW VALUE : 7;".
								String detailsString = "Attribute ";
								detailsString += attributeMaster.getName();
								detailsString += " value modified. ";
								detailsString += "OLD VALUE : " + oldRevSA.getValue() + "; ";
								detailsString += "NEW VALUE : " + specimenAttribute.getValue() + ";";
								setAuditTrail(auditData, detailsString, SPECIMEN_ATTRIBUTE_VALUE_PROPERTY_NAME, specimenAttribute.getValue(), oldRevSA.getValue(), null, null, attributeMaster.getName(), specimenAuditTrailLI);
							}
						}
					} else if(specimenAttributeAuditData.getRevisionType().equalsIgnoreCase(DEL_AUDIT_FLAG)) {
						/** if its a deleted flag attribute */
						/** retrieve specimen attribute at old revision */
						SpecimenAttribute oldSA = (SpecimenAttribute) auditDataManager.getEntityAtPreviousRevision(SpecimenAttribute.class, specimenAttribute.getId(), specimenAttributeAuditData.getRevisionNumber(), SPECIMEN_PROPERTY_NAME, auditData.getEntity());
						// A null previous version means no snapshot scoped to this specimen was
						// found, so the row is skipped without changing the revision type.
						if(oldSA == null) {
							continue;
						}
						// The type is changed only after the deleted attribute is confirmed as
						// this specimen's.
						auditData.setRevisionType(specimenAttributeAuditData.getRevisionType());
						try {
							String detailsString = "Attribute ";
							detailsString += oldSA.getAttribute().getName() + " : " + oldSA.getValue();
							// Deletions record no new value; the attribute name taken from the
							// previous snapshot identifies which one was removed.
							setAuditTrail(auditData, detailsString, SPECIMEN_ATTRIBUTE_VALUE_PROPERTY_NAME, null, null, null, null, oldSA.getAttribute().getName(), specimenAuditTrailLI);
						}catch(ObjectNotFoundException e) {
							// The inner catch covers an attribute master that cannot be loaded, so
							// only this deletion entry is lost.
							LOGGER.error(e.getMessage());
						}
					}
				} catch(ObjectNotFoundException e) {
					/** if attributeMaster is not fond */
					LOGGER.error(e.getMessage(), e);
					// Outer handlers log and swallow, so one bad attribute row never aborts the
					// whole history.
					e.printStackTrace();
				} catch(Exception e) {
					LOGGER.error(e.getMessage(), e);
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * sets container specimen relation audit data
	 * @param revNo 
	 * @param specimen
	 * @param auditData 
	 * @param specimenAuditTrailLI
	 * @throws GRAuditException
	 */
	private void setContainerSpecimenRelationAuditData(Integer revNo, Specimen specimen,
			AuditData<Specimen> auditData, List<SpecimenAuditTrail> specimenAuditTrailLI) throws GRAuditException {
		
		// The current relation table gives the relations that exist now. The two columns are joined
		// with '#' and split apart below. Each relation is listed once, under the specimen revision
		// after which the audit shows it was added, with the revision that added it.
		String sqlQueryString = "SELECT CONCAT(c.NAME, \"#\", sr.RELATIONSHIPTYPE) AS details " +
				" FROM IR40_SPECIMENRELATION sr, IR40_CONTAINER c " +
				" WHERE sr.CONTAINERID = c.CONTAINERID" +
				" AND sr.SPECIMENID = :specimenId";
		// A native query on the DAO's current session, so it needs an active Hibernate session
		// bound when the history is requested.
		SQLQuery sqlQuery = userDAO.getCurrentSession().createSQLQuery(sqlQueryString);
		sqlQuery.setParameter("specimenId", specimen.getId());
		// Each row is a single string of the form containerName#relationshipType.
		List<String> list = sqlQuery.list();
		// When the specimen has no current relations, no audit queries are made and no relation
		// entries are produced.
		if(list != null && !list.isEmpty()) {
			/** relations of this specimen added from this revision up to the specimen's next revision */
			List<?> nextRevLI = auditDataManager.getHistory(Specimen.class, 0, 1, AuditEntity.id().eq(specimen.getId()), AuditEntity.revisionNumber().gt(revNo));
			// The window runs from revNo up to, but not including, the specimen's next revision,
			// or is open-ended if there is none. For example, with specimen revisions 10 and 15,
			// revision 10 covers 10 to 14 and revision 15 covers 15 onward.
			AuditCriterion untilCrit = nextRevLI.isEmpty() ? AuditEntity.revisionNumber().ge(revNo)
					: AuditEntity.revisionNumber().lt(((GRRevEntity) ((Object[]) nextRevLI.get(0))[1]).getId());
			// Only ADD rows of SpecimenRelation for this specimen inside that window are
			// considered.
			List<AuditData<SpecimenRelation>> addedLI = auditDataManager.genrateAuditData(auditDataManager.getHistory(SpecimenRelation.class, null, null,
					AuditEntity.property("specimenId").eq(specimen.getId()), AuditEntity.revisionType().eq(RevisionType.ADD), AuditEntity.revisionNumber().ge(revNo), untilCrit));
			for(String string : list) {
				// Splits the row back into container name and relationship type, reversing the
				// CONCAT in the query.
				String strArr[] = string.split("#");
				String containerName = strArr[0];
				String relationShip = strArr[1];
				
				for(AuditData<SpecimenRelation> added : addedLI) {
					SpecimenRelation relation = added.getEntity();
					// An entry needs both a current relation row and an ADD audit row with the
					// same container name and type. A relation added and later removed is missing
					// from the current table and gets no entry.
					if(!string.equals(relation.getContainer().getName() + "#" + relation.getRelationType())) {
						continue;
					}
					// A separate AuditData gives the entry the relation's own revision number,
					// date, type and login id, and leaves the shared specimen auditData untouched.
					AuditData<Specimen> relationAuditData = new AuditData<Specimen>();
					relationAuditData.setEntity(specimen);
					relationAuditData.setRevisionDate(added.getRevisionDate());
					relationAuditData.setRevisionNumber(added.getRevisionNumber());
					relationAuditData.setRevisionType(added.getRevisionType());
					relationAuditData.setUserLoginId(added.getUserLoginId());
					setAuditTrail(relationAuditData, "Analysis launched : " + containerName + "; RELATIONSHIP : " + relationShip, RELATIONSHIP,
							null, null, containerName, relationShip, null, specimenAuditTrailLI);
				}
			}
		}
	}

	/**
	 * sets audit trail for "delete" flag specimen readset
	 * @param auditData
	 * @param auditDataSpecimenReadset
	 * @param specimenReadset
	 * @param specimenAuditTrailLI
	 * @param specimen 
	 * @throws GRAuditException
	 */
	private void setDELSpecimenAuditData(AuditData<Specimen> auditData,
			AuditData<SpecimenReadset> auditDataSpecimenReadset, SpecimenReadset specimenReadset,
			List<SpecimenAuditTrail> specimenAuditTrailLI, Specimen specimen) throws GRAuditException {
		// Marks the shared specimen AuditData as DEL, so the seven entries below carry that type.
		auditData.setRevisionType(auditDataSpecimenReadset.getRevisionType());
		/** retrieve the old revisioned value of specimen readset */
		SpecimenReadset oldRevSR = (SpecimenReadset) auditDataManager.getEntityAtPreviousRevision(SpecimenReadset.class, specimenReadset.getId(), auditDataSpecimenReadset.getRevisionNumber(), SPECIMEN_PROPERTY_NAME, specimen);
		if(oldRevSR != null) {
			// The old values go into the new value field of each entry, and the seven entries are
			// appended from barcode to file path, so they read in the opposite order after the
			// final reversal.
			setAuditTrail(auditData, "Attribute BARCODE : " + oldRevSR.getBarCode(), BAR_CODE_PROPERTY_NAME, oldRevSR.getBarCode(), null, null, null, null, specimenAuditTrailLI);
			setAuditTrail(auditData, "Attribute CHIPID : " + oldRevSR.getChipId(), CHIPID_PROPERTY_NAME, oldRevSR.getChipId(), null, null, null, null, specimenAuditTrailLI);
			setAuditTrail(auditData, "Attribute CHIPTYPE : " + oldRevSR.getChipType(), CHIPTYPE_PROPERTY_NAME, oldRevSR.getChipType(), null, null, null, null, specimenAuditTrailLI);
			setAuditTrail(auditData, "Attribute DEVICEID : " + oldRevSR.getDeviceId(), DEVICEID_PROPERTY_NAME, oldRevSR.getDeviceId(), null, null, null, null, specimenAuditTrailLI);
			setAuditTrail(auditData, "Attribute LIBRARY PREPRATION : " + oldRevSR.getLibraryPreprationMethod(), LIBRARY_PREPRATION_PROPERTY_NAME, oldRevSR.getLibraryPreprationMethod(), null, null, null, null, specimenAuditTrailLI);
			setAuditTrail(auditData, "Attribute FILENAME : " + oldRevSR.getFileName(), FILENAME_PROPERTY_NAME, oldRevSR.getFileName(), null, null, null, null, specimenAuditTrailLI);
			setAuditTrail(auditData, "Attribute FILEPATH : " + oldRevSR.getFilePath(), FILEPATH_PROPERTY_NAME, oldRevSR.getFilePath(), null, null, null, null, specimenAuditTrailLI);
		}
	}
	
	/**
	 * sets audit trail for "Add" flag specimen readset
	 * @param auditData
	 * @param auditDataSpecimenReadset
	 * @param specimenReadset
	 * @param specimenAuditTrailLI
	 * @throws GRAuditException 
	 */
	private void setADDSpecimenAuditData(AuditData<Specimen> auditData,
			AuditData<SpecimenReadset> auditDataSpecimenReadset, SpecimenReadset specimenReadset,
			List<SpecimenAuditTrail> specimenAuditTrailLI) throws GRAuditException {
		// Marks the shared AuditData with the readset row's type before the seven entries are
		// built.
		auditData.setRevisionType(auditDataSpecimenReadset.getRevisionType());
		// All seven entries are emitted even for null fields; string concatenation then yields
		// text such as "Attribute CHIPID : null".
		setAuditTrail(auditData, "Attribute BARCODE : " + specimenReadset.getBarCode(), BAR_CODE_PROPERTY_NAME, specimenReadset.getBarCode(), null, null, null, null, specimenAuditTrailLI);
		setAuditTrail(auditData, "Attribute CHIPID : " + specimenReadset.getChipId(), CHIPID_PROPERTY_NAME, specimenReadset.getChipId(), null, null, null, null, specimenAuditTrailLI);
		setAuditTrail(auditData, "Attribute CHIPTYPE : " + specimenReadset.getChipType(), CHIPTYPE_PROPERTY_NAME, specimenReadset.getChipType(), null, null, null, null, specimenAuditTrailLI);
		setAuditTrail(auditData, "Attribute DEVICEID : " + specimenReadset.getDeviceId(), DEVICEID_PROPERTY_NAME, specimenReadset.getDeviceId(), null, null, null, null, specimenAuditTrailLI);
		setAuditTrail(auditData, "Attribute LIBRARY PREPRATION : " + specimenReadset.getLibraryPreprationMethod(), LIBRARY_PREPRATION_PROPERTY_NAME, specimenReadset.getLibraryPreprationMethod(), null, null, null, null, specimenAuditTrailLI);
		setAuditTrail(auditData, "Attribute FILENAME : " + specimenReadset.getFileName(), FILENAME_PROPERTY_NAME, specimenReadset.getFileName(), null, null, null, null, specimenAuditTrailLI);
		setAuditTrail(auditData, "Attribute FILEPATH : " + specimenReadset.getFilePath(), FILEPATH_PROPERTY_NAME, specimenReadset.getFilePath(), null, null, null, null, specimenAuditTrailLI);
	}
	
	
	/**
	 * sets audit trail for "modified" flag specimen readset
	 * @param auditData
	 * @param auditDataSpecimenReadset
	 * @param specimenReadset
	 * @param specimenAuditTrailLI
	 * @param specimen
	 * @throws GRAuditException 
	 */
	private void setMODSpecimenAuditData(AuditData<Specimen> auditData,
			AuditData<SpecimenReadset> auditDataSpecimenReadset, SpecimenReadset specimenReadset,
			List<SpecimenAuditTrail> specimenAuditTrailLI, Specimen specimen) throws GRAuditException {
		// Sets the shared AuditData's type from the readset row, so only changed fields below
		// produce entries with that type.
		auditData.setRevisionType(auditDataSpecimenReadset.getRevisionType());
		/** retrieve the old revisioned value of specimen readset */
		SpecimenReadset oldRevSR = (SpecimenReadset) auditDataManager.getEntityAtPreviousRevision(SpecimenReadset.class, specimenReadset.getId(), auditDataSpecimenReadset.getRevisionNumber(), SPECIMEN_PROPERTY_NAME, specimen);			
		// Only the barcode comparison skips a null old value. The other fields below skip only a
		// null new value. Case-only differences produce no
		// entry.
		if(null != specimenReadset.getBarCode() && null != oldRevSR.getBarCode() && !specimenReadset.getBarCode().equalsIgnoreCase(oldRevSR.getBarCode())) {
			// For example, barcode AB1 changed to AB2 gives "Attribute BARCODE : NEW VALUE : AB2;
			// OLD VALUE : AB1".
			setAuditTrail(auditData, "Attribute BARCODE : " + "NEW VALUE : " + specimenReadset.getBarCode() + "; OLD VALUE : " + oldRevSR.getBarCode(), BAR_CODE_PROPERTY_NAME, specimenReadset.getBarCode(), oldRevSR.getBarCode(), null, null, null, specimenAuditTrailLI);
		}
		// equalsIgnoreCase returns false for a null argument, so a null old chip id with new value
		// A1 yields an entry ending "OLD VALUE : null".
		if(null != specimenReadset.getChipId() && !specimenReadset.getChipId().equalsIgnoreCase(oldRevSR.getChipId())) {
			setAuditTrail(auditData, "Attribute CHIPID : " + "NEW VALUE : " + specimenReadset.getChipId() + "; OLD VALUE : " + oldRevSR.getChipId(), CHIPID_PROPERTY_NAME, specimenReadset.getChipId(), oldRevSR.getChipId(), null, null, null, specimenAuditTrailLI);
		}
		if(null != specimenReadset.getChipType() && !specimenReadset.getChipType().equalsIgnoreCase(oldRevSR.getChipType())) {
			setAuditTrail(auditData, "Attribute CHIPTYPE : " + "NEW VALUE : " + specimenReadset.getChipType() + "; OLD VALUE : " + oldRevSR.getChipType(), CHIPTYPE_PROPERTY_NAME, specimenReadset.getChipType(), oldRevSR.getChipType(), null, null, null, specimenAuditTrailLI);
		}
		if(null != specimenReadset.getDeviceId() && !specimenReadset.getDeviceId().equalsIgnoreCase(oldRevSR.getDeviceId())) {
			setAuditTrail(auditData, "Attribute DEVICEID : " + "NEW VALUE : " + specimenReadset.getDeviceId() + "; OLD VALUE : " + oldRevSR.getDeviceId(), DEVICEID_PROPERTY_NAME, specimenReadset.getDeviceId(), oldRevSR.getDeviceId(), null, null, null, specimenAuditTrailLI);
		}
		if(null != specimenReadset.getLibraryPreprationMethod() && !specimenReadset.getLibraryPreprationMethod().equalsIgnoreCase(oldRevSR.getLibraryPreprationMethod())) {
			setAuditTrail(auditData, "Attribute LIBRARY PREPRATION : " + "NEW VALUE : " + specimenReadset.getLibraryPreprationMethod() + "; OLD VALUE : " + oldRevSR.getLibraryPreprationMethod(), LIBRARY_PREPRATION_PROPERTY_NAME, specimenReadset.getLibraryPreprationMethod(), oldRevSR.getLibraryPreprationMethod(), null, null, null, specimenAuditTrailLI);
		}
		if(null != specimenReadset.getFileName() && !specimenReadset.getFileName().equalsIgnoreCase(oldRevSR.getFileName())) {
			setAuditTrail(auditData, "Attribute FILENAME : " + "NEW VALUE : " + specimenReadset.getFileName() + "; OLD VALUE : " + oldRevSR.getFileName(), FILENAME_PROPERTY_NAME, specimenReadset.getFileName(), oldRevSR.getFileName(), null, null, null, specimenAuditTrailLI);
		}
		if(null != specimenReadset.getFilePath() && !specimenReadset.getFilePath().equalsIgnoreCase(oldRevSR.getFilePath())) {
			setAuditTrail(auditData, "Attribute FILEPATH : " + "NEW VALUE : " + specimenReadset.getFilePath() + "; OLD VALUE : " + oldRevSR.getFilePath(), FILEPATH_PROPERTY_NAME, specimenReadset.getFilePath(), oldRevSR.getFilePath(), null, null, null, specimenAuditTrailLI);
		}
	}

	/**
	 * sets audit trail for given audit data
	 * @param auditData
	 * @param detailString
	 * @param columnName
	 * @param newValue
	 * @param oldValue
	 * @param containerName
	 * @param relationShip
	 * @param attributeName
	 * @param specimenAuditTrailLI
	 */
	private void setAuditTrail(AuditData<Specimen> auditData, String detailString, String columnName, String newValue, 
			String oldValue, String containerName, String relationShip, String attributeName,
			List<SpecimenAuditTrail> specimenAuditTrailLI) {
		// Revision date, number and type are copied from the AuditData at call time, so a type set
		// earlier by a helper shows up here.
		SpecimenAuditTrail specimenAuditTrail = new SpecimenAuditTrail();
		specimenAuditTrail.setRevisionDate(auditData.getRevisionDate());
		specimenAuditTrail.setRevisionNumber(auditData.getRevisionNumber());
		specimenAuditTrail.setRevisionType(auditData.getRevisionType());
		String userId = null; 
		User user = null;
		try {
			// A blank or null login id skips straight to the creator fallback below.
			if(null != auditData.getUserLoginId() && !auditData.getUserLoginId().trim().isEmpty()) {
				user = userDAO.getUser(auditData.getUserLoginId());
				userId = user.getId();
				// The entry stores the resolved user's user name, not the raw login id, and userId
				// becomes that user's id.
				specimenAuditTrail.setUserLoginId(user.getUserName());
			}
		} catch (GRDatabaseException e) {
			LOGGER.warn(e.getMessage());
		} catch ( GREntityNotFoundException gre ) {
			LOGGER.warn(gre.getMessage());
		}
		
		// Reached when the login id was blank or its lookup failed with one of the two caught
		// exceptions.
		if(user == null){
			// no user resolved from the login id, fall back to the specimen creator
			Specimen specimen = auditData.getEntity();
			// The specimen's createdBy is used as a user id; it is kept as userId even if the
			// lookup below fails, leaving the entry's login id unset.
			userId = specimen.getCreatedBy();
			try {
				user = userDAO.getUserById(userId);
				specimenAuditTrail.setUserLoginId(user.getUserName());
			} catch (GRDatabaseException e) {
				LOGGER.warn(e.getMessage());
			} catch (GREntityNotFoundException gre) {
				LOGGER.warn(gre.getMessage());
			}
		}
		
		// Either the id of the user resolved by login id, or the specimen's createdBy value.
		specimenAuditTrail.setUserId(userId);
		specimenAuditTrail.setDetails(detailString);
		specimenAuditTrail.setColumnName(columnName);
		specimenAuditTrail.setNewValue(newValue);
		specimenAuditTrail.setOldValue(oldValue);
		specimenAuditTrail.setContainerName(containerName);
		specimenAuditTrail.setRelationShip(relationShip);
		specimenAuditTrail.setAttributeName(attributeName);
		// Every entry refers to the specimen entity of the AuditData it was built from.
		specimenAuditTrail.setEntity(auditData.getEntity());
		// Entries are appended in call order, and getAuditTrailList reverses the whole list once
		// at the end.
		specimenAuditTrailLI.add(specimenAuditTrail);
	}
}
