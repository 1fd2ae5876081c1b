/*
 * Declares SystemPreference lookups by organization and user group, boolean feature checks, a
 * default Version lookup, and saves, on top of GenericDAO.
 */
package com.taldetec.ngs.dataaccess.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.mgc.entities.SystemPreference;
import com.taldetec.ngs.mgc.entities.Version;

import java.util.List;

public interface SystemPreferenceDAO extends GenericDAO {

    SystemPreference getUserGroupSystemPreference(String userGroupId) throws GREntityNotFoundException, GRDatabaseException;

    SystemPreference getSystemPreference(String organizationId) throws GREntityNotFoundException, GRDatabaseException;

    /**
     * Each boolean check takes an organization id yet declares GREntityNotFoundException, so
     * callers must handle that exception as well as a true or false result.
     */
    boolean isStrictEnforced(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    boolean isESignatureEnabled(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    boolean isKnowledgeModuleEnabled(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    Version getOrganizationDefaultVersion(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    void saveSystemPreference(SystemPreference systemPreference) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes a list of preferences and declares the same exceptions as the single save above.
     */
    void saveSystemPreference(List<SystemPreference> preferences) throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes no arguments and declares only GRDatabaseException.
     */
    void addSystemPreferenceForEAOrganization() throws GRDatabaseException;

}
