/*
 * Declares IRUploader lookups by id, organization and session tracking number, a filtered list
 * query and a save, on top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.IRUploader;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Criterion;

public interface IRUploaderDAO extends GenericDAO {

    /**
     * Takes a parameter map plus zero or more Criterion filters. It declares no checked
     * exceptions, unlike the id and tracking-number lookups below.
     */
    List<IRUploader> getIRUploaderList(Map<String, Object> params, Criterion... criterions);

    IRUploader getIRUploaderById(String irUploaderId) throws GRDatabaseException, GREntityNotFoundException;

    Set<IRUploader> getIRUploaderByOrganizationId(String organizationId);

    IRUploader getIRUploaderBySessionTrackingNo(String sessionTrackingNo) throws GRDatabaseException, GREntityNotFoundException;

    void saveOrUpdateIRUploader(IRUploader irUploader) throws GRDatabaseException;
}
