package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflowApplicationType;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;

/**
 * The list query ends in Hibernate Criterion varargs, so it may be called with no version filter
 * at all. The lookup by application type name always needs a Version. Both single-result lookups
 * declare GREntityNotFoundException, while the list query declares no checked exception.
 */
public interface WorkflowApplicationTypeDAO extends GenericDAO {

    /**
     * This methods returns List of WorkflowApplicationType for given attribute
     * filters and version filters
     * 
     * @param attributeFilters
     * @param versionFilters
     * @return List of WorkflowApplicationType
     */
    public List<GRWorkflowApplicationType> getWorkflowApplicationTypes(Map<String, Object> attributeFilters, Criterion... versionFilters);

    /**
     * This methods returns WorkflowApplicationType for given WorkflowApplicationType name and version
     *
     * @param WorkflowApplicationTypeName
     * @param grVersion
     * @return WorkflowApplicationType
     *
     */
    public GRWorkflowApplicationType getWorkflowApplicationTypeByApplicationType(String WorkflowApplicationTypeName, Version grVersion)
            throws GRDatabaseException, GREntityNotFoundException;

    /**
     * This methods returns WorkflowApplicationType for given workflowApplicationTypeId
     *
     * @param workflowApplicationTypeId
     * @return WorkflowApplicationType
     *
     */
    public GRWorkflowApplicationType getWorkflowApplicationTypeById(String workflowApplicationTypeId) throws GRDatabaseException,
            GREntityNotFoundException;

}
