/*
 * Declares Specimen queries by name, id, organization, set id, date and attribute, plus counts
 * tied to analyses and archiving. It also declares saves, attribute links, and sharing or moving
 * of specimens into collaboration spaces, on top of GenericDAO. Several operations come in pairs
 * that take either one item or many, as an array, list or set. Some methods declare no checked
 * exceptions at all, so callers cannot rely on a single exception pattern across this interface.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.CollaborationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.exception.InvalidSearchQueryException;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenUploaderDetail;
import com.taldetec.ngs.mgc.entities.User;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;

public interface SpecimenDAO extends GenericDAO {

    /**
     * Requires one includeAll flag, while the ForOrganization variant below takes it as varargs.
     */
    Specimen getSpecimenByName(String specimenName, String organizationId, boolean includeAll) throws GREntityNotFoundException, GRDatabaseException;

    Set<Specimen> getSpecimensByNames(List<String> specimenNames) throws GRDatabaseException, InvalidSearchQueryException;

    /**
     * includeAll is varargs, so callers may pass no flag, one flag or several. The declaration
     * does not say which element is read.
     */
    Specimen getSpecimenByNameForOrganization(String specimenName, String organizationId, boolean... includeAll) throws GREntityNotFoundException, GRDatabaseException;

    Set<Specimen> getImportedSpecimenByDate(Date start, Date end) throws GRDatabaseException;

    List<Specimen> getSpecimens(Map<String, Object> params, String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    Specimen getSpecimenById(String specimenId) throws GREntityNotFoundException, GRDatabaseException;

    int getTotalCount(Map<String, Object> params, String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * includeFile is a boxed Boolean, so null compiles as an argument, and the declaration does
     * not say how null is treated.
     */
    Map<String, String> getAttributesForSpecimen(String specimenId, Boolean includeFile);

    List<Specimen> getSpecimensByOrg(String organizationId) throws InvalidSearchQueryException;

    /**
     * Returns a nested map built from a list of specimens. The two methods below each take a
     * String-to-String map, the same type as the inner maps here.
     */
    Map<String, Map<String, String>> getSampleMetaData(List<Specimen> specimenList) throws GRDatabaseException, GREntityNotFoundException, InvalidSearchQueryException;

    Map<String, String> getAllSampleAttributes(Map<String, String> sampleMetaData, String sampleId);

    Map<String, String> getReadsetsAttribute(Map<String, String> metaData, Specimen sampleBean);

    List<Specimen> getSamplesBySetId(String setId, String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    List<SpecimenUploaderDetail> getSpecimenUploaderDetails(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes analysisId before organizationId, the reverse of the two count methods below. Both
     * arguments are Strings, so swapped arguments still compile.
     */
    int getAnalysisLaunchedCount(String analysisId, String organizationId);

    int getSpecimenCountForAnalysisLaunched(String organizationId, String analysisId) throws GRDatabaseException, GREntityNotFoundException;

    int getSpecimenCountForAnalysisNotLaunched(String organizationId, String analysisId) throws GRDatabaseException, GREntityNotFoundException;

    List<Specimen> getSpecimensForAnalysisNotLaunched(String organizationId, String analysisId) throws GRDatabaseException, GREntityNotFoundException;

    int getArchivedSpecimenCount(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes the starting ids as an array. The overload below takes a single id, and both also take
     * and return a set of ids.
     */
    Set<String> getRecursiveSpecimensIdsWRTReadsetCollabMove(String[] sampleIds, Set<String> specimenIds) throws HibernateException, GRDatabaseException,
            GREntityNotFoundException;

    Set<String> getRecursiveSpecimensIdsWRTReadsetCollabMove(String sampleId, Set<String> specimenIds) throws HibernateException, GRDatabaseException,
            GREntityNotFoundException;

    List<Specimen> getSpecimens(Set<String> sampleId) throws GRDatabaseException;

    List<String> getSpecimenAttribute(String name, String value, String orgId);

    /**
     * Takes only a limit date. The overload below adds a retention day count, an organization id
     * and an isSave flag.
     */
    List<String> getExpiredSpecimens(Date limitDate);

    List<String> getExpiredSpecimens(int maxRetentionDays, Date limitDate, String orgId, boolean isSave);

    /**
     * Returns an int and declares no checked exceptions.
     */
    int getArchivedNonArchivedSpecimenCount(String organizationId);

    /**
     * Returns a list of sets and takes iValue and sampleSize after the set ids and organization.
     * The count method below takes the same set ids and organization id.
     */
    List<Set<SpecimenUploaderDetail>> getSpecimenUploaderDetailGroupByRelation(Set<String> setIds, String organizationId, int iValue, int sampleSize)
            throws GRDatabaseException;

    int getSpecimenUploaderDetailCountGroupByRelation(Set<String> setIds, String organizationId) throws GRDatabaseException;

    /**
     * Takes the sample ids both as an array and as a set, plus a user id.
     */
    Set<String> getUnAnalyzedSpecimens(String userId, String[] sampleIds, Set<String> sampleIdsList);

    /**
     * Takes an extra name argument that the single-id overload below does not.
     */
    void detachedAttributeFromSpecimenAttribute(String id, String encapsulatedName) throws GRDatabaseException;

    void detachedAttributeFromSpecimenAttribute(String id) throws GRDatabaseException;

    boolean getSpecimenUsingReadsetFile(String specimenId, Set<String> specimenIds) throws GRDatabaseException;

    List<String> getSpecimensIdsForContainerStatus(String[] specimenIds, String orgId) throws HibernateException, GRDatabaseException, GREntityNotFoundException;

    boolean isAnalyzedSpecimen(String[] specimenIds, String analysisId, String orgId) throws HibernateException, GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes a person id with the specimen. The list form below does the same for many specimens,
     * and both declare GRUniqueConstraintViolationException.
     */
    void saveUpdateSpecimen(Specimen specimen, String personId) throws GRUniqueConstraintViolationException, GRDatabaseException;

    void saveUpdateSpecimens(List<Specimen> specimens, String personId) throws GRUniqueConstraintViolationException, GRDatabaseException;

    void linkToSpecimen(SpecimenAttribute specimenAttribute, Specimen eachSample) throws GRDatabaseException;

    void linkToSpecimen(Set<SpecimenAttribute> specimenAttributes, Specimen eachSample) throws GRDatabaseException;

    /**
     * Takes users to unshare from, while shareSpecimen below takes a collaboration id and
     * organization ids instead.
     */
    void unshareSpecimen(Specimen specimen, User user, Set<User> selectedUsers) throws GRDatabaseException, GREntityNotFoundException,
            GRUniqueConstraintViolationException;

    void shareSpecimen(Specimen specimen, String collaborationId, Set<String> selectedOrganizations) throws GRDatabaseException, GREntityNotFoundException,
            GRUniqueConstraintViolationException;

    void createOrgnizationDummySpecimens(List<Specimen> dummySpecimens, String userId) throws GRUniqueConstraintViolationException, GRDatabaseException;

    /**
     * Takes only a collaboration id and declares CollaborationException. The method below names
     * the specimen ids and organization explicitly.
     */
    void moveCollabSamples(String collaborationid) throws GRDatabaseException, GREntityNotFoundException, CollaborationException;

    void moveSpecimensToCollabSpace(Set<String> specIds, String collaborationId, String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    boolean isSharedReadset(String specimenId);

    /**
     * Takes an attribute name and IRUserId, and declares InvalidSearchQueryException.
     */
    List<String> getBarcodeValues(String attributeName, String IRUserId) throws InvalidSearchQueryException;

    Set<Specimen> getSpecimenUsingReadset(String readsetId, Set<String> specIds) throws GRDatabaseException;
}
