package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.decisionsupport.Variome;
import com.taldetec.ngs.ver.entities.VariantAnalysisSpecimen;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getVarientAnalysisSpecimenById is overloaded. One form takes the three-part key of container
 * specimen id, specimen id and version entity id, and the other takes a single entity id. Both
 * declare GREntityNotFoundException. The deprecated list and count methods accept a single release
 * name. Their replacements add specimen ids, variomes and a version group id, and end in a String
 * varargs, which may be left empty. A count meant to match a list result should be called with the
 * same filter map, id set, variome list, group id and trailing strings.
 */
public interface VariantAnalysisSpecimenDAO extends GenericDAO {

    /**
     * This method will return the specimen based on container specimen Id,
     * specimen Id and version entity Id
     * 
     * @param containerSpecimenId
     * @param specimenId
     * @param versionEntityId
     * @return
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public VariantAnalysisSpecimen getVarientAnalysisSpecimenById(String containerSpecimenId, String specimenId, String versionEntityId)
            throws GREntityNotFoundException, GRDatabaseException;

    /**
     * 
     * This method will returns VariantAnalysisSpecimen based on giveon entity
     * id
     * 
     * @param id
     * @return
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public VariantAnalysisSpecimen getVarientAnalysisSpecimenById(String id) throws GREntityNotFoundException, GRDatabaseException;

    /**
     * 
     * @param attributeFilters
     * @param releaseName
     * @return
     * @throws GRDatabaseException
     */
    @Deprecated
    public List<VariantAnalysisSpecimen> getVarientAnalysisSpecimen(Map<String, Object> attributeFilters, String releaseName)
            throws GRDatabaseException;

    /**
     * 
     * @param attributeFilters
     * @param specimenIds
     * @param variomes
     * @param versionGroupId
     * @param releaseNames
     * @return
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    // TODO move this method to metadata DAO
    public List<VariantAnalysisSpecimen> getVarientAnalysisSpecimenForSpecimenIds(Map<String, Object> attributeFilters,
            Set<String> specimenIds, List<Variome> variomes, String versionGroupId, String... releaseNames) throws GRDatabaseException,
            GREntityNotFoundException;

    /**
     * 
     * @param attributeFilters
     * @param releaseName
     * @return
     * @throws GRDatabaseException
     */
    @Deprecated
    public int getVarientAnalysisSpecimenCount(Map<String, Object> attributeFilters, String releaseName) throws GRDatabaseException;

    /**
     * 
     * @param attributeFilters
     * @param specimenIds
     * @param variomes
     * @param versionGroupId
     * @param versionIds
     * @return
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    // TODO move this method to metadata DAO
    public int getVarientAnalysisSpecimenForSpecimenIdsCount(Map<String, Object> attributeFilters, Set<String> specimenIds,
            List<Variome> variomes, String versionGroupId, String... versionIds) throws GRDatabaseException, GREntityNotFoundException;
}
