/*
 * Declares IRFile lookups, an existence check, a file-path query and a save, on top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.IRFile;

import java.util.List;
import java.util.Map;

public interface IRFileDAO<T> extends GenericDAO {

    IRFile getIRFileById(String irFileId) throws GRDatabaseException, GREntityNotFoundException;

    List<IRFile> getIRLists(Map<String, Object> params, String orgId) throws GRDatabaseException, GREntityNotFoundException;

    IRFile getValidIRFileByPathAndName(String path, String name) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Returns a boolean yet still declares GREntityNotFoundException, so callers must handle that
     * exception even for an existence check.
     */
    boolean exists(String orgId, String remoteFileName, String fileType) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes organizationId last, while exists above takes it first. Swapping it with fileType
     * still compiles, because both are Strings.
     */
    List<String> getFilePaths(String fileType, List<String> irFileIds, String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    void saveOrUpdateIRFile(IRFile irFile, String orgId) throws GRDatabaseException, GREntityNotFoundException;
}
