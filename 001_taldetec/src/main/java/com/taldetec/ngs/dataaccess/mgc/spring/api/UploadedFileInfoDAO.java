/*
 * Declares lookups of uploaded file records: one by id, one by file name within an organization,
 * all files of an organization, or all files matching a parameter map.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.UploadedFileInfo;
import java.util.List;
import java.util.Map;

/**
 * Methods of UploadedFileInfoDAOImpl.
 */
public interface UploadedFileInfoDAO extends GenericDAO {

	UploadedFileInfo getByID(String fileId) throws GREntityNotFoundException, GRDatabaseException;

	/**
	 * Takes the organization id because names are looked up per organization; the service test
	 * looks up each file it saved by name together with its organization.
	 */
	UploadedFileInfo getByName(String fileName, String organizationId) throws GREntityNotFoundException, GRDatabaseException;

	List<UploadedFileInfo> getAllUploadedFilesForOrg(String organizationId) throws GRDatabaseException;

	List<UploadedFileInfo> getAllUploadedFiles(Map<String, Object> params) throws GRDatabaseException;
}
