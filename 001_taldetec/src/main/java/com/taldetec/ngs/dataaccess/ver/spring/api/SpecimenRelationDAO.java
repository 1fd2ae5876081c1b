/*
 * Declares read-only lookups of specimen relations: by relation id, by specimen container id (one
 * Mendelian relation or a set of simple relations), by container plus specimen id, and a
 * relationship string between a source and a target. The lookups that return a single
 * SpecimenRelation declare GREntityNotFoundException, while the set lookup and getRelationship
 * declare only GRDatabaseException, so callers must handle not-found only for the single-result
 * lookups.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.ver.entities.SpecimenRelation;

import java.util.Set;

/**
 * Implementations also take on the GenericDAO contract, so one object serves these lookups and the
 * inherited operations.
 */
public interface SpecimenRelationDAO extends GenericDAO {

    /**
     * 
     * @param specimenRelationId
     * @return
     * @throws GREntityNotFoundException
     */
    public SpecimenRelation getRelationById(String specimenRelationId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * 
     * @param specimenContainerId
     * @return
     * @throws GREntityNotFoundException
     */
    public SpecimenRelation getMendelianRelationByContainerId(String specimenContainerId) throws GRDatabaseException,
            GREntityNotFoundException;

    /**
     * 
     * @param specimenContainerId
     * @return
     * @throws GRDatabaseException
     */
    public Set<SpecimenRelation> getSimpleRelationByContainerId(String specimenContainerId) throws GRDatabaseException;

    /**
     * 
     * @param source
     * @param target
     * @return
     * @throws GRDatabaseException
     */
    public String getRelationship(String source, String target) throws GRDatabaseException;

    /**
     * 
     * @param specimenContainerId
     * @param specimenId
     * @return
     * @throws GREntityNotFoundException
     */
    public SpecimenRelation getSampleRelationByContainerSpecimenId(String specimenContainerId, String specimenId)
            throws GRDatabaseException, GREntityNotFoundException;

}
