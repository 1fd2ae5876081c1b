/*
 * Merges parsed initial data into the database inside Spring transactions, using DAOs injected
 * through setters. Each insert method looks up every incoming entity by name. A missing entity is
 * saved as new with its id cleared and its ownership set from a user group and a user fetched once
 * per call by name. An existing entity is counted or has its status updated. isValidVersion
 * rejects an upgrade once the latest active version is IR44.
 */
package com.taldetec.ngs.dataaccess.mgc.initdata;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.AttributeDAO;
import com.taldetec.ngs.dataaccess.spring.api.ControlledVocabularyDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.dataaccess.spring.upgrade.InitialMGData;
import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class InitialDataUpdaterImpl implements InitialDataUpdater
{
	private static final Logger logger = Logger.getLogger(InitialDataUpdaterImpl.class);
	
	private UserDAO userDAO;
	private UserGroupDAO userGroupDAO;
	private VersionDAO versionDAO;
	private ControlledVocabularyDAO controlledVocabularyDAO;
	private AttributeDAO attributeDAO;
	
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}
	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}
	public void setVersionDAO(VersionDAO versionDAO) {
		this.versionDAO = versionDAO;
	}
	public void setControlledVocabularyDAO(ControlledVocabularyDAO controlledVocabularyDAO) {
		this.controlledVocabularyDAO = controlledVocabularyDAO;
	}
	public void setAttributeDAO(AttributeDAO attributeDAO) {
		this.attributeDAO = attributeDAO;
	}
	
	@Override
	@Transactional(readOnly = false, propagation=Propagation.REQUIRED)
	public void insertControlledVocabularyData(InitialMGData initData) throws GRDatabaseException, GREntityNotFoundException {
		List<ControlledVocabulary> list = initData.getControlledVocabularies();
		// A null or empty list does nothing, not even the user and group lookups.
		if (list != null && !list.isEmpty())
		{
			UserGroup ltBizGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
			User suuser = userDAO.getUser("suuser");
			int mergedFrom10 = 0;
			for (ControlledVocabulary obj : list)
			{
				ControlledVocabulary cv = null;
				try {
					// Either lookup exception counts as "not found", so the entry is inserted.
					cv = controlledVocabularyDAO.getControlledVocabularyByNameForOrganization(obj.getName(), null);
				}catch(GREntityNotFoundException e){
				}catch(GRDatabaseException e){
				}
				if (cv == null) {
					obj.setCreatedBy(suuser.getId());
					obj.setCreatedOn(new Date());
					obj.setOrganizationId(ltBizGroup.getId());
					obj.setOwnedOrganizationId(ltBizGroup.getId());
					obj.setFolderId(ltBizGroup.getDefaultFolder().getId());
					
					// The id read from XML is cleared so it is not reused for the new row.
					obj.setId(null);
					controlledVocabularyDAO.saveOrUpdate(obj);
				}else{
					// Existing entries are left unchanged and only counted; with 12 entries of
					// which 7 exist, the log reads "Merged from 10 : 7, new insert : 5".
					mergedFrom10++;
				}
			}
			logger.info("Total Data to be insert for ControlledVocab : " + list.size());
			logger.info("Merged from 10 : " + mergedFrom10 + ", new insert : " + (list.size() - mergedFrom10));
		}			
	}

	@Override
	@Transactional(readOnly = false, propagation=Propagation.REQUIRED)
	public Version insertVersionData(InitialMGData initData) throws GRDatabaseException, GREntityNotFoundException {
		Version activeVersion = null;
		List<Version> list = initData.getVersions();
		if (list != null && !list.isEmpty())
		{
			for (Version obj : list){
				Version version = null;
				try{
					version = versionDAO.getVersionByName(obj.getVersionName());
				}catch(GREntityNotFoundException e){
				}catch(GRDatabaseException e){
				}
				if (version == null) {
					obj.setId(null);
					versionDAO.saveOrUpdate(obj);
				} else {
					//Update the status of the existing version
					version.setStatus(obj.getStatus());
					// For an existing version, only the status from the XML is copied over.
					versionDAO.saveOrUpdate(version);
				}
				// Read again after each entry, so the result reflects all saves; it is null if the
				// list is empty.
				activeVersion = versionDAO.getLatestActiveVersion();
			}			
			logger.info("Total Data to be insert for Version : " + list.size());
		}	
		return activeVersion;	
	}

	@Override
	@Transactional(readOnly = false, propagation=Propagation.REQUIRED)
	public void insertAttributeMasterData(InitialMGData initData) throws GRDatabaseException, GREntityNotFoundException {
		List<AttributeMaster> list = initData.getAttributes();
		if (list != null && !list.isEmpty())
		{
			UserGroup ltBizGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
			User suuser = userDAO.getUser("suuser");
			int mergedFrom10 = 0;
			for (AttributeMaster obj : list)
			{
				AttributeMaster attr = null;
				try {
					attr = attributeDAO.getAttributeByNameForOrganization(obj.getName(), null);
				}catch(GREntityNotFoundException e){
				}catch(GRDatabaseException e){
				}
				if (attr == null) {
					obj.setCreatedBy(suuser.getId());
					obj.setCreatedOn(new Date());
					obj.setOrganizationId(ltBizGroup.getId());
					obj.setOwnedOrganizationId(ltBizGroup.getId());
					obj.setFolderId(ltBizGroup.getDefaultFolder().getId());
					// Marks attributes loaded from initial data as factory provided.
					obj.setFactoryProvided(true);
					
					obj.setId(null);
					attributeDAO.saveOrUpdate(obj);
	
					// After the save, the attribute's vocabulary is swapped for the stored one
					// with the same name; unlike the first lookup, exceptions here propagate.
					if (obj.getControlledVocab() != null) {
						ControlledVocabulary controlledVocabulary = obj.getControlledVocab();
						controlledVocabulary = controlledVocabularyDAO.getControlledVocabularyByNameForOrganization(controlledVocabulary.getName(), null);
						obj.setControlledVocab(controlledVocabulary);
					}
				}else{
					mergedFrom10++;
				}
			}
			logger.info("Total Data to be insert for Attribute : " + list.size());
			logger.info("Merged from 10 : " + mergedFrom10 + ", new insert : " + (list.size() - mergedFrom10));
		}							
	}

	@Override
	@Transactional(readOnly = true, propagation=Propagation.REQUIRED)
	public boolean isValidVersion() {
		// If the latest active version can't be read, the error is logged and the result stays
		// true.
		boolean isValidVersion = true;
		Version latestVersion = null;
		try {
			latestVersion = versionDAO.getLatestActiveVersion();
		}catch(GRDatabaseException | GREntityNotFoundException e){
			logger.error(e, e);
			return isValidVersion;
		}
		// The name is compared case-insensitively: "ir44" also gives false, and any other name or
		// no active version gives true.
		if(null != latestVersion && (latestVersion.getVersionName().equalsIgnoreCase("IR44"))) {
			isValidVersion = false;
		}
		return isValidVersion;
	}
}
