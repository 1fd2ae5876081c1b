/*
 * Provides lookups for UploadedFileInfo entities by delegating to helper methods inherited from
 * GenericDAOImpl. Callers can fetch one file by id or by name within an organization, or list
 * files by organization or by any filter map.
 */
package com.taldetec.ngs.dataaccess.mgc.spring.api.impl;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.mgc.spring.api.UploadedFileInfoDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.mgc.entities.UploadedFileInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadedFileInfoDAOImpl extends GenericDAOImpl implements UploadedFileInfoDAO {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public UploadedFileInfo getByID(String fileId)
			throws GREntityNotFoundException, GRDatabaseException {
		return getById(UploadedFileInfo.class, fileId);
	}

	@SuppressWarnings("unchecked")
	@Override
	public UploadedFileInfo getByName(String fileName, String organizationId)
			throws GREntityNotFoundException, GRDatabaseException {
		// The name is matched against the fileName property and the organization against the
		// property path organization.id.
		return getEntityByName(UploadedFileInfo.class, fileName, "fileName",
				organizationId, "organization.id", false, null);
	}
	
	 @Override
	public List<UploadedFileInfo> getAllUploadedFilesForOrg(String organizationId) throws GRDatabaseException{
		// A single-entry filter keyed by the property path organization.id limits the list to that
		// organization's files.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("organization.id",organizationId);
		return this.getList(UploadedFileInfo.class, params);
	}
	 
	 @Override
	public List<UploadedFileInfo> getAllUploadedFiles(Map<String, Object> params) throws GRDatabaseException {
		// The caller's map goes to getList unchanged, so its keys must be property names that
		// getList accepts.
		return this.getList(UploadedFileInfo.class, params);
	}
}
