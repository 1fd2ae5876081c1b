package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.GRWorkflowSampleRelation;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.Criterion;

/**
 * The list query ends in Hibernate Criterion varargs, so it may be called without any version
 * filter. The lookup by relation is always scoped by a Version. Only the two single-result lookups
 * declare GREntityNotFoundException. The list query declares no checked exception.
 */
public interface WorkflowSampleRelationDAO extends GenericDAO {

    /**
     * This methods returns List of WorkflowSampleRelation for given attribute
     * filters and version filters
     *
     * @param attributeFilters
     * @param versionFilters
     * @return List of WorkflowSampleRelation
     */
    public List<GRWorkflowSampleRelation> getWorkflowSampleRelations(Map<String, Object> attributeFilters, Criterion... versionFilters);

    /**
     * This methods returns WorkflowSampleRelation for given relation and
     * version
     *
     * @param relation
     * @param version
     * @return WorkflowSampleRelation
     *
     */
    public GRWorkflowSampleRelation getWorkflowSampleRelationByRelation(String relation, Version version) throws GRDatabaseException,
            GREntityNotFoundException;

    /**
     * This methods returns WorkflowSampleRelation for given
     * workflowSampleRelationId
     *
     * @param workflowSampleRelationId
     * @return WorkflowSampleRelation
     *
     */
    public GRWorkflowSampleRelation getWorkflowSampleRelationeById(String workflowSampleRelationId) throws GRDatabaseException,
            GREntityNotFoundException;

}
