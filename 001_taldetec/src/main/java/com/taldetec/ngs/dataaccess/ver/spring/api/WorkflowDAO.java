package com.taldetec.ngs.dataaccess.ver.spring.api;

import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReferenceFile;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.criterion.Criterion;

/**
 * Several methods are overloaded, and Java picks the overload from the static argument types.
 * getWorkflowList(map) alone binds to the one-argument form, not the Criterion varargs form,
 * because fixed-arity methods win first. A literal null as the second argument matches both the
 * String organization form and the Criterion[] form, so it does not compile.
 * deleteWorkflowById(null) is ambiguous between Set and String for the same reason.
 * getGRWorkflowByNameForOrganization takes boolean varargs, so its token may be omitted. The
 * no-argument published and unpublished queries declare no checked exceptions, while the
 * per-organization ones do. Only markAsFactoryProvided declares GRAuthorizationException.
 * isWorkflowUsed also declares reflection exceptions that callers must handle. The id-taking clone
 * and copy forms add GREntityNotFoundException, which the object-taking forms lack.
 */
public interface WorkflowDAO extends GenericDAO {

    /**
     * Return List of workflow matched with given attribute filter params
     *
     * @param attributeFilters
     * @return List of workflow matched with attribute filters
     */
    public List<GRWorkflow> getWorkflowList(Map<String, Object> attributeFilters);

    /**
     * Return the list of workflow matched with given params and organization
     *
     * @param attributeFilters
     * @param organization
     * @return List of workflow
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public List<GRWorkflow> getWorkflowList(Map<String, Object> attributeFilters, String organization) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Save Workflow.
     *
     * @param workflow
     * @param organizationId
     * @throws GRDatabaseException
     * @throws GRUniqueConstraintViolationException
     * @throws GREntityNotFoundException
     */
    public void saveWorkflow(GRWorkflow workflow, String organizationId) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;

    /**
     * Multiple Workflow are save in database.
     * @param list
     * @param organizationId
     * @throws GRDatabaseException
     * @throws GRUniqueConstraintViolationException
     * @throws GREntityNotFoundException
     */
    public void saveWorkflow(List<GRWorkflow> list, String organizationId) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException;

    /**
     * Publish workflow into multiple organizations given by targetOrganizationId
     *
     * @param workflow
     * @param targetOrganizationId
     * @throws GRDatabaseException
     * @throws GRUniqueConstraintViolationException
     */
    public void publishWorkflow(GRWorkflow workflow, String... targetOrganizationId) throws GRDatabaseException, GRUniqueConstraintViolationException;

    /**
     * unpublish workflow
     *
     * @param workflow
     * @throws GRDatabaseException
     * @throws GRUniqueConstraintViolationException
     */
    public void unpublishWorkflow(GRWorkflow workflow) throws GRDatabaseException, GRUniqueConstraintViolationException;

    /**
     * Return the list of publish workflow in given organization
     *
     * @param organizationId
     * @return List of publish workflow
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    public List<GRWorkflow> getPublishedWorkflows(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Return the list of unpublish workflow in given organization
     *
     * @param organizationId
     * @return List of unpublish workflow
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    public List<GRWorkflow> getUnpublishedWorkflows(String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * This methods returns List of pubished workflow
     *
     * @return List of pubished workflow
     */
    public List<GRWorkflow> getPublishedWorkflows();

    /**
     * This methods returns List of unpublished workflow
     *
     *
     * @return List of unpubished workflow
     */
    public List<GRWorkflow> getUnpublishedWorkflows();

    /**
     * This methods returns workflow for given name and version
     *
     *
     * @param name
     * @param grVersion
     * @param containsfactoryProvided
     * @return Workflow
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    public GRWorkflow getWorkflowByName(String name, Version grVersion, boolean containsfactoryProvided) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Return List of workflow matched with given attribute filters and criteria
     *
     * @param attributeFilters
     * @param criteria
     * @return List of workflow
     */
    public List<GRWorkflow> getWorkflowList(Map<String, Object> attributeFilters, Criterion... criteria);

    /**
     * Retrieves the workflow with the given id.
     *
     * @param id
     * @return workflow
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public GRWorkflow getWorkflowById(String id) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Return a list of workflows with the given ids.
     * @param ids
     * @param params
     * @return
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    public List<GRWorkflow> getWorkflowsById(List<String> ids, Map<String, Object> params) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Deletes the workflows with the given ids.
     * @param idSet
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    public void deleteWorkflowById(Set<String> idSet) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Deletes a workflow with the given id.
     * @param id
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    public void deleteWorkflowById(String id) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Returns workflow name by workflow id
     * @param id id of workflow
     * @return workflow's name
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    public String getNameById(String id) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Returns total count of workflows having given attribute filters.
     * @param attributes
     * @param organizationId
     * @return total count of workflows
     */
    public int getTotalCount(Map<String, Object> attributes, String organizationId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Returns workflow for given name, organization, version and token.
     * @param workflowName
     * @param organizationId
     * @param grVersion
     * @param token
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public GRWorkflow getWorkflowByName(String workflowName, String organizationId, Version grVersion, boolean token) throws GREntityNotFoundException,
            GRDatabaseException;

    /**
     * Publish workflow into multiple organizations given by targetOrganizationId
     *
     * @param workflow
     * @param organizationId
     * @param publish
     * @param targetOrganizationId
     * @throws GRDatabaseException
     * @throws GRUniqueConstraintViolationException
     * @throws CannotPublishEntityException
     * @throws GREntityNotFoundException
     */
    public void publishWorkflow(GRWorkflow workflow, String organizationId, boolean publish, String... targetOrganizationId) throws GRDatabaseException, GRUniqueConstraintViolationException, CannotPublishEntityException, GREntityNotFoundException;

    /**
     * Returns workflow for given name, organization and grVersion
     * @param name
     * @param organizationId
     * @param grVersion
     * @param token
     * @return WorkFlow
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public GRWorkflow getGRWorkflowByNameForOrganization(String name, String organizationId, Version grVersion, boolean... token) throws GREntityNotFoundException,
            GRDatabaseException;

    /**
     * Check whether the workflow is used or not.
     * @param workflowId
     * @param organizationId
     * @return true if the workflow is being used, and false in otherwise.
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    public boolean isWorkflowUsed(String workflowId, String organizationId) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException, GRDatabaseException, GREntityNotFoundException;

    /**
     * Change workflow's factoryProvied status to true.
     * @param workflowId
     * @param organizationId
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     * @throws GRAuthorizationException
     */
    public void markAsFactoryProvided(String workflowId, String organizationId) throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException;;

    /**
     * Returns the reference files of the given workflow with the given file type.
     *
     * @param grWorkflow
     * @param fileType
     * @return Set<ReferenceFile>
     */
    public Set<ReferenceFile> getReferenceFileByFileType(GRWorkflow grWorkflow, String fileType);

    /**
     * Unlike getPublishedWorkflows(String), this per-organization query declares no checked
     * exception.
     */
    public List<GRWorkflow> getWorkflows(String organizationId);

    /**
     * Takes only the workflow id and declares GRDatabaseException alone, with no not-found
     * exception.
     */
    public void detachedFilterChainFromWorkflow(String workflowId) throws GRDatabaseException;

    /**
     * Declares only GRDatabaseException, like the filter chain detach above.
     */
    public void detachedReferenceAssemblyFromWorkflow(String workflowId) throws GRDatabaseException;

    /**
     * This is the only detach that also declares GRUniqueConstraintViolationException.
     */
    public void detachAllWorkflowPrimerSequence(String workflowId) throws GRDatabaseException, GREntityNotFoundException,
            GRUniqueConstraintViolationException;

    /**
     * Unlike the filter chain and reference assembly detaches, this one declares
     * GREntityNotFoundException.
     */
    public void detachedCNVBaselineFromWorkflow(String workflowId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * One baseline id is applied to every workflow in the given list.
     */
    public void attachFactoryShippedCNVBaselinetoWorkflow(String cnvBaselineId, List<GRWorkflow> workflowlist) throws GRDatabaseException,
            GREntityNotFoundException;

    /**
     * One report template id is applied to every workflow in the given list, mirroring the
     * baseline attach above.
     */
    public void attachFacotyShippedReportTemplate(String reportTemplateId, List<GRWorkflow> workflowList) throws GRDatabaseException,
            GREntityNotFoundException;

    /**
     * Takes the workflow id only and declares GREntityNotFoundException.
     */
    public void detachedReportTemplateFromWorkflow(String workflowId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Takes the workflow id only, with the same declared exceptions as the report template detach.
     */
    public void detachReferenceFileFromWorkflow(String workflowId) throws GRDatabaseException, GREntityNotFoundException;

    /**
     * Unlike saveWorkflow, this takes no organization id. It declares the same three checked
     * exceptions.
     */
    public void createFactoryShippedWorkflow(GRWorkflow workflow) throws GRDatabaseException, GRUniqueConstraintViolationException,
            GREntityNotFoundException;

    /**
     * Clones given workflow object with new name.
     *
     * @param workflow
     * @param newName
     * @return Cloned workflow with new name.
     * @throws GRDatabaseException
     */
    public GRWorkflow cloneWorkflow(GRWorkflow workflow, String newName) throws GRDatabaseException;

    /**
     * Clones workflow for the given workflow Id.
     *
     * @param workflowId
     * @param newName
     * @return Cloned workflow.
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public GRWorkflow cloneWorkflow(String workflowId, String newName) throws GREntityNotFoundException, GRDatabaseException;

    /**
     * Copies the given workflow
     * @param workflow
     * @param newName
     * @return
     * @throws GRDatabaseException
     */
    public GRWorkflow copyWorkflow(GRWorkflow workflow, String newName) throws GRDatabaseException;

    /**
     * Copies the given workflow by looking up the object by given ID.
     * @param workflowId
     * @param newName
     * @return a copied workflow.
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    public GRWorkflow copyWorkflow(String workflowId, String newName) throws GREntityNotFoundException, GRDatabaseException;

    /**
     * Takes a FilterChain object rather than an id and declares only GRDatabaseException.
     */
    public void replaceFactoryProvidedFilterChain(String workflowId, FilterChain filterChain) throws GRDatabaseException;
}
