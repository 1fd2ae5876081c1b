/*
 * Stores and looks up workflow entities through the generic DAO base, by id, name, property map,
 * status or per-user folder access, and saves, deletes, publishes, unpublishes, clones and copies
 * them. Publishing checks the linked reference assembly, QC protocol and report template, gathers
 * every blocking reason into one message, and publishes the children that are not yet locked
 * through their own DAOs. It then moves the workflow into a folder chosen from a collaboration
 * space, an organization or a user's own folder. Several detach methods repair workflows after a
 * linked entity is removed, often swapping in a factory-provided replacement found by a property
 * map. Each collaborator field starts null, so a method that reaches a collaborator needs its
 * setter called first.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.Constants.ContainerAnalysisType;
import com.taldetec.ngs.common.Constants.ContainerStatus;
import com.taldetec.ngs.common.Constants.GRWorkflowApplicationTypes;
import com.taldetec.ngs.common.Constants.GenericPublishStatus;
import com.taldetec.ngs.common.Constants.ReferenceAssemblyNames;
import com.taldetec.ngs.common.Constants.ReferenceFileType;
import com.taldetec.ngs.dataaccess.exception.CannotPublishEntityException;
import com.taldetec.ngs.dataaccess.exception.GRAuthorizationException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.exception.GRUniqueConstraintViolationException;
import com.taldetec.ngs.dataaccess.spring.api.AccessControlManager;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.UserGroupDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.spring.reflection.util.ReflectionUtil;
import com.taldetec.ngs.dataaccess.spring.util.LatestVersionProvider;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.QCProtocolDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReferenceAssemblyDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.FilterChain;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.QCProtocol;
import com.taldetec.ngs.ver.entities.ReferenceAssembly;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.ReportTemplate;
import com.taldetec.ngs.ver.entities.WorkflowPrimerSequence;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.internal.util.SerializationHelper;

public class WorkflowDAOImpl extends GenericDAOImpl implements
		WorkflowDAO {

	/**
	 * Shared by all instances; folder reassignment failures during publish and unpublish are
	 * logged here and not rethrown.
	 */
	private static Log LOGGER = LogFactory
			.getLog(WorkflowDAOImpl.class);

	/**
	 * Answers the user-scoped queries, which are list, count and name lookup, by passing the user
	 * id along with the filters and entity class.
	 */
	private AccessControlManager<GRWorkflow> folderMappingDAO;

	/**
	 * Used for user lookup, full names for error messages and the admin check that decides which
	 * folder and organization a workflow gets.
	 */
	private UserDAO userDAO;

	/**
	 * Resolves collaboration spaces by id, a user's organization group and a business group looked
	 * up by a fixed name.
	 */
	private UserGroupDAO userGroupDAO;

	private QCProtocolDAO qcProtocolDAO;

	private ReferenceAssemblyDAO referenceAssemblyDAO;

	private ReportTemplateDAO reportTemplateDAO;

	/**
	 * Read only when a factory-shipped CNV baseline is attached, to load the baseline container
	 * being replaced.
	 */
	private ContainerDAO containerDAO;

	/**
	 * Supplies the application version stamped on factory-shipped workflows and used to filter
	 * their earlier revisions.
	 */
	private LatestVersionProvider latestVersionProvider;

	/**
	 * Sets the latestVersionProvider instance
	 * 
	 * @param latestVersionProvider
	 */
	public void setLatestVersionProvider(
			LatestVersionProvider latestVersionProvider) {
		this.latestVersionProvider = latestVersionProvider;
	}

	/**
	 * Sets the FolderMappingDAO instance for data access
	 * 
	 * @param folderMappingDAO
	 */
	public void setFolderMappingDAO(
			AccessControlManager<GRWorkflow> folderMappingDAO) {
		this.folderMappingDAO = folderMappingDAO;
	}

	/**
	 * @param userDAO
	 *            the userDAO to set
	 */
	public void setUserDAO(UserDAO userDAO) {
		this.userDAO = userDAO;
	}

	/**
	 * @param userGroupDAO
	 *            the userGroupDAO to set
	 */
	public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
		this.userGroupDAO = userGroupDAO;
	}

	/**
	 * @param qcProtocolDAO
	 *            the qcProtocolDAO to set
	 */
	public void setQcProtocolDAO(QCProtocolDAO qcProtocolDAO) {
		this.qcProtocolDAO = qcProtocolDAO;
	}

	/**
	 * @param referenceAssemblyDAO
	 *            the referenceAssemblyDAO to set
	 */
	public void setReferenceAssemblyDAO(
			ReferenceAssemblyDAO referenceAssemblyDAO) {
		this.referenceAssemblyDAO = referenceAssemblyDAO;
	}

    public void setReportTemplateDAO(ReportTemplateDAO reportTempalteDAO) {
        reportTemplateDAO = reportTempalteDAO;
    }

    /**
	 * @param containerDAO
	 *            the containerDAO to set
	 */
	public void setContainerDAO(ContainerDAO containerDAO) {
		this.containerDAO = containerDAO;
	}

	/**
	 * Get the list of workflows satisfying the property map passed in as
	 * parameter.
	 * 
	 * @param propertyMap
	 * @return list of workflows
	 */
	@Override
	public List<GRWorkflow> getWorkflowList(Map<String, Object> propertyMap) {
		// commons-lang3 Validate.notNull throws NullPointerException with this message, so an
		// empty map, not null, is the way to ask for no filters.
		Validate.notNull(propertyMap, "propertyMap is null");
		return getList(GRWorkflow.class, propertyMap);
	}
	
	/**
	 * Get the list of workflows satisfying the property map passed in as
	 * parameter.
	 * 
	 * @param propertyMap
	 * @return list of workflows
	 */
	@Override
	public List<GRWorkflow> getWorkflowList(Map<String, Object> propertyMap, Criterion...criterions) {
		Validate.notNull(propertyMap, "propertyMap is null");
		// The extra criteria are applied together with the map filters; the id-list lookup below
		// relies on this overload.
		return getList(GRWorkflow.class, propertyMap, criterions);
	}

	/**
	 * Method to get the workflow with the given workflowId
	 * 
	 * @param workflowId
	 *            the workflowId of the required workflow
	 * @return the GRWorkflow object with the given workflowId
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	public GRWorkflow getWorkflowById(String workflowId)
			throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(workflowId, "WorkflowID is null");
		return getById(GRWorkflow.class, workflowId);
	}

	/**
	 * Method to get the workflow having the given workflow name
	 * 
	 * @param workflowName
	 *            the workflowName of the required workflow
	 * @param appVersion
	 *            the application version number
	 * @param isFactoryProvided
	 *            the flag which represents whether a workflow to be fetched is
	 *            factory provided one or not
	 * @return the GRWorkflow object with the given workflow name
	 * @throws GRDatabaseException
	 * @throws GREntityNotFoundException
	 */
	@Override
	public GRWorkflow getWorkflowByName(String workflowName, Version appVersion,
			boolean isFactoryProvided) throws GRDatabaseException,
			GREntityNotFoundException {
		Validate.notNull(workflowName, "Workflow name is null");
		// Matches on the "name" property, narrowed by application version and the factory-provided
		// flag.
		return getEntityByName(GRWorkflow.class, workflowName, "name",
				appVersion, isFactoryProvided);

	}

	/**
	 * @see com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO#getWorkflowsById(java.util.List,
	 *      java.util.Map)
	 */
	@Override
	public List<GRWorkflow> getWorkflowsById(List<String> workflowIds,
			Map<String, Object> params) throws GRDatabaseException,
			GREntityNotFoundException {
		// Validate.notEmpty rejects both a null list and an empty one before any query is built.
		Validate.notEmpty(workflowIds, "Workflow IDs were not provided");
		// The id restriction is added on top of params; params must not be null, because the
		// overload it reaches validates it.
		Criterion inIdSet = Restrictions.in("id", workflowIds);
		return getWorkflowList(params, inIdSet);
	}

	/**
	 * Publishes by creator: the stored workflow is reloaded, moved to a folder picked from the
	 * creator's situation and saved with PUBLISHED status. Unlike the other overload, it neither
	 * checks permissions nor touches child entities, and it uses PUBLISHED rather than LOCKED.
	 */
	@Override
	public void publishWorkflow(GRWorkflow workflow, String... collabSpaceId)
			throws GRDatabaseException, GRUniqueConstraintViolationException {
		Validate.notNull(workflow, "Workflow is null");
		
		// move the workflow into the folder of the collaboration space, the
		// creator's organization or, for admin users, the creator's own folder
		User user = null;
		try {
			// Only the id of the argument is read here; the rest of the method works on the object
			// returned by the lookup.
			workflow = getWorkflowById(workflow.getId());
			String u_id = workflow.getCreatedBy();
			String newFolderId = null;
			// A workflow with no creator keeps its current folder and still gets published below.
			if(u_id != null)
			{
				user = userDAO.getUserById(u_id); 
				
				// Order of choice: a collaboration space wins, and only its first id is used.
				// Otherwise a non-admin creator's organization folder is used, and an admin
				// creator gets their own default folder.
				if(collabSpaceId != null && collabSpaceId.length > 0)
		        {
					UserGroup cSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
		        	newFolderId = cSpace.getDefaultFolder().getId();
		        }
				else if(!userDAO.isLTAdminUser(user))
				{
					newFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
				}
				else {
					newFolderId = user.getDefaultFolder().getId();
				}
				workflow.setFolderId(newFolderId);
			}
			LOGGER.debug(String.format("publishWorkflow>>> User id: %s, workflow.folderId: %s", u_id, workflow.getFolderId()));
		}
		catch(Exception e) {
			LOGGER.error("Could not reset the folder id while publishing workflow as an exception was encoutered", e);
		}
		// Status and save run whatever happened in the folder step above.
		workflow.setStatus(GenericPublishStatus.PUBLISHED.getValue());
		saveOrUpdate(workflow);
	}

	/**
	 * Function to publish a ver workflow
	 * 
	 * @param workflow
	 *            the ver workflow object
	 * @param publishingUserId
	 *            the id of the user who is accessing this API and is
	 *            presumably, an admin user
	 * @throws CannotPublishEntityException
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	@Override
	public void publishWorkflow(GRWorkflow workflow, String publishingUserId,
			boolean forcePublish, String... collabSpaceId)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			CannotPublishEntityException, GREntityNotFoundException {
		EntityUtils.validateMultiple(workflow, publishingUserId);
		
		// Reloads from storage so the permission checks below use stored values, not whatever the
		// caller passed.
		workflow = getWorkflowById(workflow.getId());
		// Computed up front but read only when building the rejection message.
		String pUserName = userDAO.getFullName(publishingUserId);
		boolean factoryProvided = workflow.isFactoryProvided();
		//check if this workflow can be published
		if (!forcePublish && (!factoryProvided && !publishingUserId.equals(workflow.getCreatedBy()))) {
			// The creator's name in the message comes from the workflow entity, while the
			// publisher's name came from the user DAO.
			String cUserName = workflow.getFullName();
			throw new CannotPublishEntityException(
					String.format(
							"Workflow [%s] cannot be published by user [%s] because it has been created by user [%s]",
							workflow.getName(), pUserName, cUserName));
		}
		// Both branches go to the same helper; the only difference is whether collaboration space
		// ids are forwarded, which later decides child publishing and the target folder.
		if(collabSpaceId != null && collabSpaceId.length >= 1) { //flow to publish in collaboration space
		    publishMeAndChildren(workflow, publishingUserId,
                    forcePublish, collabSpaceId);
		} else {	//else flow to publish in organization spaces
		    publishMeAndChildren(workflow, publishingUserId,
                    forcePublish);
		}
	}

	/**
	 * Publishes the workflow together with its unpublished reference assembly,
	 * QC protocol and report template.
	 * 
	 * @throws GRDatabaseException
	 * @throws CannotPublishEntityException
	 * @throws GREntityNotFoundException
	 */
	private void publishMeAndChildren(GRWorkflow workflow,
			String publishingUserId, boolean forcePublish, String... collabSpaceId)
			throws GRDatabaseException, CannotPublishEntityException,
			GREntityNotFoundException {
	    // Despite the name, this holds the LOCKED value: children already in this state are
	    // skipped, and the workflow ends in this state.
	    String published = GenericPublishStatus.LOCKED.getValue();
	    String disabled = GenericPublishStatus.DISABLED.getValue();
	    // Problems from all three children are appended here so a single exception reports every
	    // reason at once instead of stopping at the first.
	    StringBuilder errMessage = new StringBuilder();
		ReferenceAssembly refA = workflow.getReferenceAssembly();
		if(refA != null) {
		    // A null factory flag on the assembly counts as not factory provided.
		    boolean factoryProvided = refA.getFactoryProvided() != null ? refA
		            .getFactoryProvided().booleanValue() : false;
			// A disabled child blocks publishing even when forcePublish is true, because this
			// check ignores the flag.
			if(disabled.equals(refA.getStatus()))
				errMessage.append(String.format("Workflow [%s] cannot be published because the associated Reference Assembly [%s] is disabled.", workflow.getName(), refA.getName()));
			// A child that is not yet locked blocks publishing unless forced, factory provided or
			// created by the publisher. Example: an unlocked QC protocol created by "u1" with
			// publisher "u2" and no force adds a message.
			if(!published.equals(refA.getStatus()) && !forcePublish) {
			    if(!factoryProvided && !publishingUserId.equals(refA.getCreatedBy())) {
    				// For the assembly, the creator's name comes from the user DAO; the QC
    				// protocol and report template supply it from their own entity.
    				String cUserName = userDAO.getFullName(refA.getCreatedBy());
    				errMessage.append(String.format("Workflow [%s] cannot be published because the associated unpublished Reference Assembly [%s] has been created by user [%s] ", workflow.getName(), refA.getName(), cUserName));
			    }
			}
				
		}
		QCProtocol qcProtocol = workflow.getQcProtocol();
		if(qcProtocol != null) {
		    boolean factoryProvided = qcProtocol.isFactoryProvided();
			if(disabled.equals(qcProtocol.getStatus()))
				errMessage.append(String.format("Workflow [%s] cannot be published because the associated QC Protocol [%s] is disabled.", workflow.getName(), qcProtocol.getName()));
			if(!published.equals(qcProtocol.getStatus()) && !forcePublish) {
			    if(!factoryProvided && !publishingUserId.equals(qcProtocol.getCreatedBy())) {
    				String cUserName = qcProtocol.getFullName();
    				errMessage.append(String.format("Workflow [%s] cannot be published because the associated unpublished QC Protocol [%s] has been created by user [%s] ", workflow.getName(), qcProtocol.getName(), cUserName));
			    }
			}
		}
        ReportTemplate reportTemplate = workflow.getReportTemplate();
        if (reportTemplate != null) {
            // A null factory flag on the template counts as not factory provided, the same as for
            // the assembly.
            boolean factoryProvided = reportTemplate.getFactoryProvided() != null ? reportTemplate
                    .getFactoryProvided().booleanValue() : false;
            if (disabled.equals(reportTemplate.getStatus()))
                errMessage
                        .append(String
                                .format("Workflow [%s] cannot be published because the associated ReportTemplate [%s] is disabled.",
                                        workflow.getName(), reportTemplate.getName()));
            if (!published.equals(reportTemplate.getStatus()) && !forcePublish) {
                if (!factoryProvided
                        && !publishingUserId.equals(reportTemplate
                                .getCreatedBy())) {
                    String cUserName = reportTemplate.getFullName();
                    errMessage
                            .append(String
                                    .format("Workflow [%s] cannot be published because the associated unpublished Report Template [%s] has been created by user [%s] ",
                                            workflow.getName(), reportTemplate
                                                    .getName(), cUserName));
                }
            }
        }
		// The throw happens before any child or the workflow is published or saved, so a rejected
		// request changes nothing in this method.
		if(errMessage.length() > 0) {
			throw new CannotPublishEntityException(errMessage.toString());
		}
		//this means all children are OK to be published
		if(null != refA && !published.equals(refA.getStatus())) {
		    // Collaboration space ids go to the child only when present, so children land in the
		    // same kind of space as the workflow.
		    if(collabSpaceId != null && collabSpaceId.length >= 1)
		    {
		        referenceAssemblyDAO.publishReferenceAssembly(refA, publishingUserId, forcePublish, collabSpaceId);
		    }
		    else
		    {
		        referenceAssemblyDAO.publishReferenceAssembly(refA, publishingUserId, forcePublish);
		    }
		        
		}
		if(null != qcProtocol && !published.equals(qcProtocol.getStatus())) {
		    if(collabSpaceId != null && collabSpaceId.length >= 1)
            {
		        qcProtocolDAO.publishQCProtocol(qcProtocol, publishingUserId, forcePublish, collabSpaceId);
		    }
		    else
		    {
		        qcProtocolDAO.publishQCProtocol(qcProtocol, publishingUserId, forcePublish);
		    }
		       
		}
		if(null != reportTemplate && !published.equals(reportTemplate.getStatus())) {
		    if(collabSpaceId != null && collabSpaceId.length >= 1)
            {
		        reportTemplateDAO.publishReportTemplate(reportTemplate, publishingUserId, forcePublish, collabSpaceId);
		    }
		    else
		    {
		        reportTemplateDAO.publishReportTemplate(reportTemplate, publishingUserId, forcePublish);
		    }
		       
		}
		// move the workflow into the folder of the collaboration space, the
		// publishing user's organization or, for admin users, the user's own folder
		User user = null;
		try {
			if(publishingUserId  != null) {
				user = userDAO.getUserById(publishingUserId);
				String newFolderId = null;
				if(collabSpaceId != null && collabSpaceId.length > 0)
		        {
					UserGroup cSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
		        	newFolderId = cSpace.getDefaultFolder().getId();
		        }
				else if(!userDAO.isLTAdminUser(user))
				{
					newFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
				}
				else {
					newFolderId = user.getDefaultFolder().getId();
				}
				workflow.setFolderId(newFolderId);
			} 
			LOGGER.debug(String.format("publishWorkflow>>> User id: %s, workflow.folderId: %s", publishingUserId, workflow.getFolderId()));
		}
		catch(Exception e) {
			LOGGER.error("Could not reset the folder id while publishing workflow as an exception was encoutered", e);
		}
		// Status is set only after all children succeeded, so a saved LOCKED workflow never points
		// at a child that failed to publish here.
		workflow.setStatus(published);
		saveOrUpdate(workflow);
	}

	/**
	 * Function to unpublish a ver workflow
	 * 
	 * 
	 * @param workflow
	 *            the ver workflow object
	 * @throws GRUniqueConstraintViolationException
	 * @throws GRDatabaseException
	 */
	@Override
	public void unpublishWorkflow(GRWorkflow workflow)
			throws GRDatabaseException, GRUniqueConstraintViolationException {
		// Works on the passed object as given, with no reload, unlike the publish methods.
		Validate.notNull(workflow, "Workflow is null");
		// move the workflow back into the default folder of its creator
		try {
			// The folder is reset to the creator's default folder. With no creator, only the
			// status changes.
			String u_id = workflow.getCreatedBy();
			String newFolderId = null;
			if(u_id != null) {
				User user = userDAO.getUserById(u_id);
				newFolderId = user.getDefaultFolder().getId();
				workflow.setFolderId(newFolderId);
			} 
			LOGGER.debug(String.format("unpublishWorkflow>>> User id: %s, Workflow.folderId: %s", u_id, workflow.getFolderId()));
		}
		catch(Exception e) {
			LOGGER.error("Could not reset the folder id while unpublished workflow as an exception was encoutered", e);
		}
		workflow.setStatus(GenericPublishStatus.UNPUBLISHED.getValue());
		saveOrUpdate(workflow);
	}

	@Override
	public List<GRWorkflow> getUnpublishedWorkflows() {
		// Not scoped to a user: the only restriction is this status criterion, with an empty
		// property map.
		Criterion c = Restrictions.eq("status",
				GenericPublishStatus.UNPUBLISHED.getValue());
		Map<String, Object> cMap = new HashMap<String, Object>();
		return getList(GRWorkflow.class, cMap, c);
	}

	@Override
	public List<GRWorkflow> getPublishedWorkflows() {
		Criterion c = Restrictions.eq("status",
				GenericPublishStatus.PUBLISHED.getValue());
		Map<String, Object> cMap = new HashMap<String, Object>();
		return getList(GRWorkflow.class, cMap, c);
	}

	@Override
	public List<GRWorkflow> getWorkflowList(Map<String, Object> propertyMap,
			String userId) throws GRDatabaseException,
			GREntityNotFoundException {
		// userId is passed on unchecked; the access manager decides which workflows the user can
		// see.
		return folderMappingDAO.getEntitiesForUser(userId, propertyMap, GRWorkflow.class);
	}

	/**
	 * Fills creation and ownership data for a workflow that has none, then saves it. Hibernate
	 * failures come back as GRDatabaseException, and a failed user lookup propagates as declared.
	 */
	@Override
    public void saveWorkflow(GRWorkflow workflow,
			String userId) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(workflow, "Workflow is null");
		Validate.notNull(userId, "User id is null");
		try {
			User user = userDAO.getUserById(userId);
			populateMetaInfo(workflow, user);
			saveOrUpdate(workflow);
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}
	
	/**
	 * The user is looked up once for the whole batch. A failure on one workflow stops the loop,
	 * and the workflows before it have already been passed to saveOrUpdate.
	 */
	@Override
	public void saveWorkflow(List<GRWorkflow> workflows,
			String userId) throws GRDatabaseException,
			GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(workflows, "Workflows are null");
		Validate.notNull(userId, "User id is null");
		try {
			User user = userDAO.getUserById(userId);
			for (GRWorkflow workflow : workflows) {
				populateMetaInfo(workflow, user);
				saveOrUpdate(workflow);
			}		
		} catch (HibernateException e) {
			throw new GRDatabaseException(e);
		}
	}

	/**
	 * Decides from existing values whether the workflow is new. It only fills in what is missing
	 * and never refreshes fields that are already set.
	 */
	private void populateMetaInfo(GRWorkflow workflow, User user)
			throws GRDatabaseException, GREntityNotFoundException {
		// Both timestamps get the same instant only on first save; a workflow that already has
		// createdOn keeps its old updatedOn.
		if (null == workflow.getCreatedOn()) {
			Date date = Calendar.getInstance().getTime();
			workflow.setCreatedOn(date);
			workflow.setUpdatedOn(date);
		}
		// A missing folder id is what marks a workflow as needing ownership; workflows that
		// already have a folder keep their creator, updater and organization.
		if (null == workflow.getFolderId()) {
			// The user's default folder is required even when the organization folder ends up
			// being used.
			Validate.notNull(user.getDefaultFolder(),
					"Default folder is not set for the given user");
			// check if the workflow is published, and if it is associate the
			// org folder. Applicable only for non lt users
			if (workflow.getStatus().equals(
					GenericPublishStatus.LOCKED.getValue())
					&& !userDAO.isLTAdminUser(user)) {
				String orgFolderId = userGroupDAO
						.getOrganizationGroupForUser(user).getDefaultFolder()
						.getId();
				workflow.setFolderId(orgFolderId);
			} else {
				workflow.setFolderId(user.getDefaultFolder().getId());
			}
			// populate created by information using the given user object
			UserGroup ug = null;
			// Admin users do not own through their own organization; their workflows are assigned
			// to a business group looked up by a fixed name.
			if (userDAO.isLTAdminUser(user)) {
				ug = userGroupDAO
						.getUserGroup("TaldeTec Ion Torrent Business");
				workflow.setOrganizationId(ug.getId());
				workflow.setOwnedOrganizationId(ug.getId());
			} else {
	            workflow.setOrganizationId(user.getOrganizationId());
	            workflow.setOwnedOrganizationId(user.getOrganizationId());
	        }
			workflow.setCreatedBy(user.getId());
			workflow.setUpdatedBy(user.getId());
		}
	}

	@Override
	public void deleteWorkflowById(Set<String> ids) throws GRDatabaseException,
			GREntityNotFoundException {
		try {
			// A null set throws inside the try and comes back as GRDatabaseException. A failure
			// partway through leaves earlier ids already deleted.
			for (String id : ids) {
				GRWorkflow grW = getWorkflowById(id);
				delete(grW);
			}
		} catch (Exception e) {
			LOGGER.error("Exception while trying to delete workflow by id", e);
			throw new GRDatabaseException(e);
		}
	}

	
	@Override
	public void deleteWorkflowById(String id)
			throws GRDatabaseException, GREntityNotFoundException {
		try {			
			// A not-found id is wrapped by the catch below into GRDatabaseException.
			GRWorkflow grW = getWorkflowById(id);
			delete(grW);
			
		} catch (Exception e) {
			LOGGER.error("Exception while trying to delete workflow by id", e);
			throw new GRDatabaseException(e);
		}
	}
	
	@Override
	public String getNameById(String id)
			throws GRDatabaseException, GREntityNotFoundException {
		String name = null;
		try {			
			// Calls the inherited two-argument lookup, not this method.
			name = getNameById(GRWorkflow.class, id);	
			if(name == null) {
				// Thrown inside the try, so the catch below turns it into GRDatabaseException as
				// well. A missing name therefore reaches callers as a database exception.
				throw new GREntityNotFoundException();
			}
			return name;
		} catch (Exception e) {
			LOGGER.error("Exception while trying to get workflow name by id", e);
			throw new GRDatabaseException(e);
		}
	}

	/**
	 * Gets the total number of records given the filter params.
	 * 
	 * @param params
	 * @param userId
	 * @return
	 * @throws GREntityNotFoundException
	 * @throws GRDatabaseException
	 */
	@Override
	public int getTotalCount(Map<String, Object> params, String userId) throws GRDatabaseException, GREntityNotFoundException {
		return folderMappingDAO.getEntityCountForUser(userId, params,
				GRWorkflow.class);
	}

	@Override
	public GRWorkflow getWorkflowByName(String name, String userId,
			Version appVersion, boolean isFactoryProvided)
			throws GREntityNotFoundException, GRDatabaseException {
		// Name lookup through the access manager, with the property name "name" and a one-element
		// array holding the DELETED status value.
		return folderMappingDAO.getEntityByName(userId, "name", name,
				GRWorkflow.class, appVersion, isFactoryProvided, new String[]{GenericPublishStatus.DELETED.getValue()});
	}

	@Override
	public List<GRWorkflow> getUnpublishedWorkflows(String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		Map<String, Object> cMap = new HashMap<String, Object>();
		// The status goes into the property map here, unlike the unscoped variant, so the
		// user-scoped overload can apply it together with folder access.
		cMap.put("status", GenericPublishStatus.UNPUBLISHED.getValue());
		return getWorkflowList(cMap, userId);
	}

	@Override
	public List<GRWorkflow> getPublishedWorkflows(String userId)
			throws GRDatabaseException, GREntityNotFoundException {
		Map<String, Object> cMap = new HashMap<String, Object>();
		cMap.put("status", GenericPublishStatus.PUBLISHED.getValue());
		return getWorkflowList(cMap, userId);
	}

	@Override
	public GRWorkflow getGRWorkflowByNameForOrganization(
			String grWorkflowName, String organizationId, Version appVersion,
			boolean... isFactoryProvided) throws GREntityNotFoundException,
			GRDatabaseException {
		boolean factory = false;
		if (isFactoryProvided != null && isFactoryProvided.length > 0) {
			factory = isFactoryProvided[0];
		}
		UserGroup userGroup = null;
		// With an organization id, the group's folder set and the id are passed to the name
		// lookup; without one, both are null. The group is loaded first, so an unknown
		// organization id fails here.
		if (organizationId != null) {
			userGroup = userGroupDAO.getGroupById(organizationId);
			return getEntityByName(GRWorkflow.class, grWorkflowName, "name",
					organizationId, "organizationId", false,
					userGroup.getFolderSet(), true, appVersion);
		} else {
			return getEntityByName(GRWorkflow.class, grWorkflowName, "name",
					null, "organizationId", false, null, true, appVersion);
		}
	}

	@Override
	public boolean isWorkflowUsed(String entityId, String organizationId)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException, GRDatabaseException,
			GREntityNotFoundException {
		// Passes the workflow table name and three association tables to the inherited usage
		// check, scoped to the organization.
		boolean inUse = entityInUse(ReflectionUtil.getTableName(GRWorkflow.class), entityId, organizationId,
				"ir40_workflowreferencefile", "ir40_workflowplugin", "ir40_workflowprimersequence");
		return inUse;
	}

	@Override
	public void markAsFactoryProvided(String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException {
		// Both ids are validated before anything is loaded.
		Validate.notNull(entityId, "Entity Id is Null");
		Validate.notNull(userId, "User Id is Null");
		GRWorkflow gRWorkflow = getById(GRWorkflow.class, entityId);
		User user = userDAO.getUserById(userId);
		// The workflow is loaded before this check, so a missing workflow fails with not-found
		// even for a non-admin caller.
		if (!userDAO.isLTAdminUser(user)) // Throw Authorization exception
		{
			throw new GRAuthorizationException();
		}
		// A workflow already factory provided is left untouched, and so are its children.
		if (!gRWorkflow.isFactoryProvided()) {
			gRWorkflow.setFactoryProvided(true);
			// Ownership moves to the admin's user group: its default folder, its id as both
			// organization ids, and the admin as creator. The updater field is not changed.
			gRWorkflow.setFolderId(user.getUserGroup().getDefaultFolder()
					.getId());
			gRWorkflow.setCreatedBy(user.getId());
			gRWorkflow.setOrganizationId(user.getUserGroup().getId());
			gRWorkflow.setOwnedOrganizationId(user.getUserGroup().getId());
			QCProtocol qcProtocol = gRWorkflow.getQcProtocol();
			if (qcProtocol != null) // Only if QC Protocol is not null, mark QC
									// Protocol as *factory provided*
			{
				// Children are marked through their own DAOs with the same user before the
				// workflow is saved, so a child failure leaves the workflow unsaved.
				qcProtocolDAO.markAsFactoryProvided(qcProtocol.getId(), userId);
			}
			ReportTemplate reportTemplate = gRWorkflow.getReportTemplate();
			if (reportTemplate != null) {
			    reportTemplateDAO.markAsFactoryProvided(
                        reportTemplate.getId(), userId);
			}
			ReferenceAssembly referenceAssembly = gRWorkflow
					.getReferenceAssembly();
			if (referenceAssembly != null) {
				referenceAssemblyDAO.markAsFactoryProvided(
						referenceAssembly.getId(), userId);
			}
			saveOrUpdate(gRWorkflow);
		}
	}

	@Override
	public Set<ReferenceFile> getReferenceFileByFileType(GRWorkflow grWorkflow,
			String referenceFileType) {
		Validate.notNull(grWorkflow, "GRWorkflow is null");
		Validate.notNull(referenceFileType, "Reference File Type is null");
		ReferenceAssembly referenceAssembly = grWorkflow
				.getReferenceAssembly();
		// A new set is always returned; it is empty when the workflow has no assembly or no file
		// matches.
		Set<ReferenceFile> referenceFilesColl = new HashSet<>();
		if (referenceAssembly != null) {
			Set<ReferenceFile> referenceFiles = referenceAssembly
					.getReferenceFiles();
			if (referenceFiles != null && !referenceFiles.isEmpty()) {
				for (ReferenceFile referenceFile : referenceFiles) {
					// The type comparison ignores case, so "BED" and "bed" match alike.
					if (referenceFileType.equalsIgnoreCase(referenceFile
							.getFileType())) {
						referenceFilesColl.add(referenceFile);
					}
				}
			}
		}
		return referenceFilesColl;
	}
	
	@Override
	public List<GRWorkflow> getWorkflows(String filterChainId) {
		Validate.notNull(filterChainId, "Filter Chain Id is null");
		Map<String, Object> paraMap = new HashMap<>();
		// The key is a property path into the linked filter chain, selecting workflows by the
		// chain's id.
		paraMap.put("filterChain.id", filterChainId);
		return getList(GRWorkflow.class, paraMap);
	}
	
	@Override
	public void detachedFilterChainFromWorkflow(String filterChainId) throws GRDatabaseException {
		Validate.notNull(filterChainId, "Filter Chain Id is null");
		// Every workflow using the chain is unlinked and saved one at a time; no replacement chain
		// is set, unlike replaceFactoryProvidedFilterChain.
		List<GRWorkflow> grWorkflows = getWorkflows(filterChainId);
		if (grWorkflows != null && !grWorkflows.isEmpty()) {
			for (GRWorkflow grWorkflow : grWorkflows) {
				grWorkflow.setFilterChain(null);
				saveOrUpdate(grWorkflow);
			}
		}	
	}	
	
	@Override
	public void detachedReferenceAssemblyFromWorkflow(
			String referenceAssemblyId) throws GRDatabaseException {
		Validate.notNull(referenceAssemblyId, "referenceAssemblyId is null");
		Map<String, Object> paraMap = new HashMap<>();
		paraMap.put("referenceAssembly.id", referenceAssemblyId);
		// Workflows linked to the removed assembly are each handed to the helper, which may leave
		// some of them unchanged.
		List<GRWorkflow> grWorkflows = (List<GRWorkflow>) getList(GRWorkflow.class,
				paraMap);		
		if (grWorkflows != null && !grWorkflows.isEmpty()) {
			for (GRWorkflow grWorkflow : grWorkflows) {						
				associateDefaultReferenceAssemblyToWorkflow(grWorkflow);
				
			}
		}
	}	
	
	
	/**
	 * Replaces a workflow's reference assembly with a factory-provided one chosen by application
	 * type. When no candidate is found, the workflow is neither changed nor saved.
	 */
	private void associateDefaultReferenceAssemblyToWorkflow(GRWorkflow grWorkflow) throws GRDatabaseException{
		Map<String, Object> paraMap = new HashMap<>();
		paraMap.put("factoryProvided", new Boolean(true));
		paraMap.put("status", GenericPublishStatus.DELETED.getValue());
		
		// Candidates are limited to the workflow's own application version, so the workflow must
		// have one.
		paraMap.put("appVersion.id", grWorkflow.getAppVersion().getId());
		
		// Aneuploidy workflows get the assembly with the aneuploidy name, metagenomics workflows
		// are skipped, and every other type gets the assembly with the ALL name. A skipped
		// metagenomics workflow keeps its link to the removed assembly.
		if(grWorkflow.getWorkflowApplicationType()
				.getApplicationType().equalsIgnoreCase(GRWorkflowApplicationTypes.ANEUPLOIDY.getValue())) {
			paraMap.put("name", ReferenceAssemblyNames.ANEUPLOIDY.getValue());
			List<ReferenceAssembly> referenceAssemblies = getList(ReferenceAssembly.class, paraMap);
			if(referenceAssemblies != null && referenceAssemblies.size() > 0) {
				// When several assemblies match, the first in list order is used.
				grWorkflow.setReferenceAssembly(referenceAssemblies.get(0));
				saveOrUpdate(grWorkflow);
			}
		}else if(!grWorkflow.getWorkflowApplicationType()
				.getApplicationType().equalsIgnoreCase(GRWorkflowApplicationTypes.METAGENOMICS.getValue())) {
			paraMap.put("name", ReferenceAssemblyNames.ALL.getValue());
			List<ReferenceAssembly> referenceAssemblies = getList(ReferenceAssembly.class, paraMap);
			if(referenceAssemblies != null && referenceAssemblies.size() > 0) {
				grWorkflow.setReferenceAssembly(referenceAssemblies.get(0));
				saveOrUpdate(grWorkflow);
			}
		}			
	}
	

	@Override
	public void detachAllWorkflowPrimerSequence(String workflowId) throws GRDatabaseException,
			GREntityNotFoundException, GRUniqueConstraintViolationException {
		Validate.notNull(workflowId, "Workflow Id is null.");
		GRWorkflow workflow = getWorkflowById(workflowId);
		// The field name is spelled "Seqence" in the entity accessor, and the same spelling is
		// used below.
		Set<WorkflowPrimerSequence> primerSequences = workflow.getWorkflowPrimerSeqence();
		if (primerSequences != null && !primerSequences.isEmpty()) {
			// Each primer sequence row is deleted on its own before the workflow's set is cleared
			// and saved.
			for (WorkflowPrimerSequence workflowPrimerSequence : primerSequences) {				
				delete(workflowPrimerSequence);
			}
		}
		
		workflow.setWorkflowPrimerSeqence(null);
		this.saveOrUpdate(workflow);
		LOGGER.info(String.format("WorkflowPrimerSequence is now disassociated from wWorkflowId:%s}", workflowId));
	}
	
	@Override
	public void detachedCNVBaselineFromWorkflow(String cnvBaselineId) throws GRDatabaseException,
			GREntityNotFoundException {
		Validate.notNull(cnvBaselineId, "CNV Baseline Id is null");
		// The same list is cleared first and then handed to the attach step, so each workflow is
		// saved twice: once without a baseline and once with the replacement.
		List<GRWorkflow> grWorkflows = getWorkflowsForCNVBaseline(cnvBaselineId);
		if (grWorkflows != null && !grWorkflows.isEmpty()) {
			for (GRWorkflow grWorkflow : grWorkflows) {
				grWorkflow.setCnvBaseline(null);
				saveOrUpdate(grWorkflow);
			}
		}
		// Called even when no workflow used the baseline; the attach step still loads the
		// container, so the baseline id must resolve.
		attachFactoryShippedCNVBaselinetoWorkflow(cnvBaselineId, grWorkflows);
	}	
	
	private List<GRWorkflow> getWorkflowsForCNVBaseline(String cnvBaselineId) {
		Validate.notNull(cnvBaselineId, "CNV Baseline Id is null");
		Map<String, Object> paraMap = new HashMap<>();
		paraMap.put("cnvBaseline.id", cnvBaselineId);
		return (List<GRWorkflow>) getList(GRWorkflow.class, paraMap);
	}

	@Override
	public void attachFactoryShippedCNVBaselinetoWorkflow(String cnvBaselineId,
			List<GRWorkflow> grWorkflows) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(cnvBaselineId, "CNV Baseline Id is null");
		// The container is loaded before the list check; an unknown id fails here even with no
		// workflows.
		Container cnvBaselineContainer = containerDAO.getContainerById(cnvBaselineId);
		
		if (grWorkflows != null && !grWorkflows.isEmpty()) {
			for (GRWorkflow grWorkflow : grWorkflows) {
				Map<String, Object> paraMap = new HashMap<>();
				// The search asks for demo containers that are completed CNV baselines in the
				// workflow's application version.
				paraMap.put("demoContainer", new Boolean(true));
				paraMap.put("appVersion.id", grWorkflow.getAppVersion().getId());
				paraMap.put("status", ContainerStatus.COMPLETED.getValue());
				
				paraMap.put("analysisType", 
						ContainerAnalysisType.CNV_BASELINE.getValue());
				// The name is added only when the removed baseline is itself a demo container, so
				// a demo is replaced by its namesake in the workflow's version. A user baseline is
				// replaced by any matching demo baseline of the same baseline type.
				if (cnvBaselineContainer.getDemoContainer()) {
					paraMap.put("name", cnvBaselineContainer.getName());
				}
				
				// The baseline type name is read through the removed container, so it must still
				// carry CNV informatics data.
				paraMap.put("cnvInformatics.cnvBaselineType.name", cnvBaselineContainer.getCnvInformatics().getCnvBaselineType().getName());
				
				List<Container> cnvBaselineContainers =  (List<Container>) getList(Container.class, paraMap);
				Container factoryShippedCnvBaselineContainer = null;
				if (cnvBaselineContainers != null && !cnvBaselineContainers.isEmpty()) {
					factoryShippedCnvBaselineContainer = cnvBaselineContainers.get(0);					
				}
				// With no match, the workflow is saved with no baseline at all.
				grWorkflow.setCnvBaseline(factoryShippedCnvBaselineContainer);
				saveOrUpdate(grWorkflow);
			}
		}
	}
	
    @Override
    public void detachedReportTemplateFromWorkflow(String reportTemplateId)
            throws GRDatabaseException, GREntityNotFoundException {
        LOGGER.info("Entering detachedReportTemplateFromWorkflow");
        Validate.notNull(reportTemplateId, "Report Template Id is null");
        LOGGER.info("Report Template Id :: " + reportTemplateId);
        // Loaded before the search; its id is what gets passed to the attach step.
        ReportTemplate reportTemplate = reportTemplateDAO
                .getReportTemplateById(reportTemplateId);
        Map<String, Object> paraMap = new HashMap<>();
        paraMap.put("reportTemplate.id", reportTemplateId);
        List<GRWorkflow> grWorkflows = (List<GRWorkflow>) getList(
                GRWorkflow.class, paraMap);
        if (grWorkflows != null && !grWorkflows.isEmpty()) {
            for (GRWorkflow grWorkflow : grWorkflows) {
                grWorkflow.setReportTemplate(null);
                saveOrUpdate(grWorkflow);
            }
            // Only called when at least one workflow used the template; the attach step does not
            // need the removed template itself.
            attachFacotyShippedReportTemplate(reportTemplate.getId(), grWorkflows);
        }
        LOGGER.info("Exiting detachedReportTemplateFromWorkflow");
    }

    @Override
    public void attachFacotyShippedReportTemplate(String reportTemplateId, List<GRWorkflow> grWorkflows)
            throws GRDatabaseException, GREntityNotFoundException {
        LOGGER.info("Entering attachFacotyShippedReportTemplate");
        Validate.notNull(reportTemplateId, "Report Template Id is null");
        LOGGER.info("Report Template Id :: " + reportTemplateId);
        // An empty or null list does nothing.
        if (grWorkflows != null && !grWorkflows.isEmpty()) {
            ReportTemplate reportTemplate = null;
            for (GRWorkflow grWorkflow : grWorkflows) {
                // The default final template is fetched once, using the first workflow's
                // application version, and reused for the rest of the list. If the lookup gives
                // null, it is repeated for the next workflow.
                if (reportTemplate == null) {
                    reportTemplate = reportTemplateDAO
                            .getReportTemplateByName(
                                    Constants.ReportTemplate.defaultFinalReportTemplate
                                            .getValue(), grWorkflow
                                            .getAppVersion(), true);
                }
                // Each workflow is saved with the lookup result, even if that result is null.
                grWorkflow.setReportTemplate(reportTemplate);
                saveOrUpdate(grWorkflow);
            }
            
        }
        LOGGER.info("Exiting attachFacotyShippedReportTemplate");
    }
	
	@Override
	public void detachReferenceFileFromWorkflow(String referenceFileId) throws GRDatabaseException, GREntityNotFoundException {
		Validate.notNull(referenceFileId, "referenceFileId is null.");
		// The removed file is loaded by id; matching below uses its referenceFileId value, not the
		// entity id.
		ReferenceFile referenceFile = this.getById(ReferenceFile.class, referenceFileId);
		Criterion crit = Restrictions.ne("status", Constants.GenericPublishStatus.DELETED.getValue());
		// Scans every workflow whose status is not DELETED, since reference files are not filtered
		// by a property map here.
		List<GRWorkflow> grWorkflows = this.getList(GRWorkflow.class, new HashMap<String, Object>(), crit);
		if (grWorkflows != null && !grWorkflows.isEmpty()) {
			for (GRWorkflow grWorkflow : grWorkflows) {
				Set<ReferenceFile> referenceFiles = grWorkflow.getReferenceFiles();
				// Copied into a list so entries can be removed by index while scanning.
				List<ReferenceFile> referenceFilesList = new ArrayList<ReferenceFile>(referenceFiles);
				List<ReferenceFile> replacedRegionList = new ArrayList<ReferenceFile>();
				if (referenceFilesList != null && !referenceFilesList.isEmpty()) {
					// Iterates from the end so that remove(i) only shifts entries already visited.
					// Example: with 3 files and a match at index 2, removing it leaves indices 0
					// and 1 unchanged for the next steps.
					for (int i = referenceFilesList.size()-1; i > -1; i--) {
						ReferenceFile referenceFileObj = referenceFilesList.get(i);
						// Comparison ignores case and uses the file-level identifier, so every
						// entry sharing it is removed.
						if (referenceFile.getReferenceFileId().equalsIgnoreCase(referenceFileObj.getReferenceFileId())) {
							LOGGER.info(String.format("ReferenceFile = %s : %s : %s now disassociated from wWorkflowId:%s}", referenceFile.getReferenceFileId(),
									referenceFile.getName(), referenceFile.getReferenceFileVersion(),grWorkflow.getId()));
							referenceFilesList.remove(i);
							boolean attach = false;
							// A replacement is looked up when the removed file is factory provided
							// or is a genomic reference. The decision uses the removed file, not
							// the matched entry.
							if (referenceFile.getFactoryProvided()) {
								attach = true;
							} else {
								if (ReferenceFileType.GENOMIC_REFERENCE.getValue().equalsIgnoreCase(referenceFile.getFileType())) {
									attach = true;
								}
							}
							if (attach) {
								LOGGER.info("Associating reference file " +referenceFile.getReferenceFileId() +" : "+referenceFile.getName() +" : " +referenceFile.getReferenceFileVersion());
								// The replacement is found by the removed file's name and
								// application version.
								ReferenceFile regionRef = this.getEntityByName(ReferenceFile.class, referenceFile.getName(), "name", referenceFile.getAppVersion()); 
								replacedRegionList.add(regionRef);
							}
						}
					}
					// The workflow gets a fresh set rebuilt from the remaining files, with
					// replacements added after. Every workflow with files is saved, whether or not
					// anything matched.
					grWorkflow.setReferenceFiles(new HashSet(referenceFilesList));
					if (!replacedRegionList.isEmpty()) {
						grWorkflow.getReferenceFiles().addAll(replacedRegionList);
					}
					this.saveOrUpdate(grWorkflow);
				}
			}
		}
	}
	
	@Override
	public void createFactoryShippedWorkflow(GRWorkflow workflow)
			throws GRDatabaseException, GRUniqueConstraintViolationException,
			GREntityNotFoundException {
		Validate.notNull(workflow, "workflow is null.");
		LOGGER.info("Inside createFactoryShippedWorkflow for "+workflow.getName());
		// Factory-shipped workflows are owned by a system user looked up by a fixed login name.
		User suuser = userDAO.getUser("suuser");
		// Sets ownership, the factory flag and the latest application version before the earlier
		// revisions are searched for.
		workflow = setFactoryShippedWorkflowMetaData(workflow, suuser);
		Date createdDate = new Date();
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("name", workflow.getName());
			// Earlier revisions are LOCKED workflows with the same name, created by the system
			// user, in the latest application version.
			params.put("status", GenericPublishStatus.LOCKED.getValue());
			params.put("createdBy", suuser.getId());
			params.put("appVersion.id", latestVersionProvider.getLatestVersion().getId());
			int version = 0;
			List<GRWorkflow> oldWorkflows = (List<GRWorkflow>) this.getWorkflowList(params);
			if ( oldWorkflows != null && !oldWorkflows.isEmpty()) {
				// Tracks the highest existing revision and the earliest creation date while
				// retiring each earlier revision as DELETED.
				for (GRWorkflow oldWorkflow : oldWorkflows) {
					if (version < oldWorkflow.getWorkflowVersion()) {
						version = oldWorkflow.getWorkflowVersion();
					}
					if (createdDate.after(oldWorkflow.getCreatedOn())) {
						createdDate = oldWorkflow.getCreatedOn();
					}
					
					oldWorkflow.setStatus(GenericPublishStatus.DELETED.getValue());
					oldWorkflow.setUpdatedOn(new Date());
					oldWorkflow.setUpdatedBy(suuser.getId());
					this.saveOrUpdate(oldWorkflow);
					// Flushed after each save, so the DELETED status is written before the new
					// revision is saved.
					flush();
					
					
					LOGGER.info("Marking as deleted "+oldWorkflow.getName() +" of version : "+oldWorkflow.getWorkflowVersion());
				}
				// A revision of -1 on the incoming workflow asks for the next number. Example: old
				// revisions 2 and 3 with incoming -1 give 4; any other incoming value is replaced
				// by 3, the current highest.
				if (workflow.getWorkflowVersion().equals(-1)) {
					version++;
				}
				LOGGER.info("Revision set to "+version);
				workflow.setWorkflowVersion(version);
			} else {
				// With no earlier revisions, the incoming revision value is replaced by the
				// initial revision number.
				workflow.setWorkflowVersion(GRWorkflow.INITIAL_WORKFLOW_REVISION_NUMBER);
			}
		} catch (GRDatabaseException e) {
			LOGGER.error(e,e);
			throw e;
		}
		// The new revision keeps the earliest creation date of the revisions it replaces, or the
		// current time if there were none.
		workflow.setCreatedOn(createdDate);
		workflow.setUpdatedOn(new Date());
		workflow.setUpdatedBy(suuser.getId());
		this.saveOrUpdate(workflow);
		LOGGER.info("Exit createFactoryShippedWorkflow for "+workflow.getName() +" with version : "+workflow.getWorkflowVersion());
	}

	/**
	 * Assigns the business organization, its default folder, the factory
	 * provided flag, the given user and the latest application version to the
	 * workflow.
	 * 
	 * @throws GRUniqueConstraintViolationException 
	 * @throws GRDatabaseException 
	 * @throws GREntityNotFoundException 
	 */
	private GRWorkflow setFactoryShippedWorkflowMetaData(GRWorkflow workflow, User suuser) throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		UserGroup bizGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
		workflow.setOrganizationId(bizGroup.getId());
		workflow.setOwnedOrganizationId(bizGroup.getId());
		// The workflow goes into the business group's default folder, independent of any user
		// folder.
		workflow.setFolderId(bizGroup.getDefaultFolder().getId());
		workflow.setFactoryProvided(true);
		workflow.setCreatedBy(suuser.getId());
		workflow.setUpdatedBy(suuser.getId());
		workflow.setAppVersion(latestVersionProvider.getLatestVersion());
		return workflow;
	}
	
	/**
	 * Produces a new revision: the copy is inserted as a new row with revision plus one, and the
	 * original is marked DELETED. The original is saved and flushed before the copy is saved.
	 */
	@Override
	public GRWorkflow cloneWorkflow(GRWorkflow originalWorkflow,
			String updatedBy) throws GRDatabaseException {
		EntityUtils.validateMultiple(originalWorkflow, updatedBy);
		// Set before copying, so the copy carries the same updater.
		originalWorkflow.setUpdatedBy(updatedBy);	
		GRWorkflow clonedWorkflow = copyProperties(originalWorkflow);
		originalWorkflow.setStatus(GenericPublishStatus.DELETED.getValue());
		clonedWorkflow.setWorkflowVersion(clonedWorkflow.getWorkflowVersion()+1);
		this.saveOrUpdate(originalWorkflow);
		flush();
		this.saveOrUpdate(clonedWorkflow);
		
		resetOriginalReferences(originalWorkflow, clonedWorkflow);
		return clonedWorkflow;
	}

	private GRWorkflow copyProperties(GRWorkflow originalWorkflow)
			throws GRDatabaseException {
		// Hibernate's SerializationHelper copies through Java serialization, so the workflow and
		// everything it reaches must be serializable. The copied related objects keep their own
		// ids.
		GRWorkflow clonedWorkflow = (GRWorkflow) SerializationHelper.clone(originalWorkflow);	
		// Clearing only the top-level id makes the following saveOrUpdate insert the copy as a new
		// workflow.
		clonedWorkflow.setId(null);		
		return clonedWorkflow;
	}

	@Override
	public GRWorkflow cloneWorkflow(String originalWorkflowId, String updatedBy)
			throws GREntityNotFoundException, GRDatabaseException {
		EntityUtils.validateMultiple(originalWorkflowId, updatedBy);
		GRWorkflow originalWorkflow = getWorkflowById(originalWorkflowId);
		return cloneWorkflow(originalWorkflow, updatedBy);
	}
	
	/**
	 * Same steps as cloning, but the original keeps its status and the copy starts again at the
	 * initial revision number.
	 */
	@Override
	public GRWorkflow copyWorkflow(GRWorkflow originalWorkflow,
			String updatedBy) throws GRDatabaseException {
		EntityUtils.validateMultiple(originalWorkflow, updatedBy);
		originalWorkflow.setUpdatedBy(updatedBy);	
		GRWorkflow copiedWorkflow = copyProperties(originalWorkflow);
		copiedWorkflow.setWorkflowVersion(GRWorkflow.INITIAL_WORKFLOW_REVISION_NUMBER);
		this.saveOrUpdate(originalWorkflow);
		flush();
		this.saveOrUpdate(copiedWorkflow);
		
		// After saving, the original is given collections rebuilt from the copy's stored state.
		resetOriginalReferences(originalWorkflow, copiedWorkflow);
		return copiedWorkflow;
	}

	@Override
	public GRWorkflow copyWorkflow(String originalWorkflowId, String updatedBy)
			throws GREntityNotFoundException, GRDatabaseException {
		EntityUtils.validateMultiple(originalWorkflowId, updatedBy);
		GRWorkflow originalWorkflow = getWorkflowById(originalWorkflowId);
		return copyWorkflow(originalWorkflow, updatedBy);
	}
	
	private void resetOriginalReferences(GRWorkflow originalWorkflow,
			GRWorkflow clonedWorkflow) throws GRDatabaseException {
		try {
			// Reloads the saved copy by its new id; if it cannot be found, this is logged and the
			// in-memory copy is used.
			clonedWorkflow = getWorkflowById(clonedWorkflow.getId());
		} catch (GREntityNotFoundException e) {
			LOGGER.error(e,e);
		}
		resetReferenceFileReferences(originalWorkflow, clonedWorkflow);
		resetPluginReferences(originalWorkflow, clonedWorkflow);
		resetPrimerSequenceReferences(originalWorkflow, clonedWorkflow);
	}

	private void resetReferenceFileReferences(GRWorkflow originalWorkflow,
			GRWorkflow clonedWorkflow) {
		Set<ReferenceFile> referenceFiles = clonedWorkflow.getReferenceFiles();
		if (referenceFiles != null && !referenceFiles.isEmpty()) {
			// The original gets its own new set holding the copy's reference files; an empty or
			// null set on the copy leaves the original unchanged.
			originalWorkflow.setReferenceFiles(new HashSet<ReferenceFile>(referenceFiles));
		}
	}

	private void resetPluginReferences(GRWorkflow originalWorkflow,
			GRWorkflow clonedWorkflow) {
		Set<String> plugins = clonedWorkflow.getPlugins();
		if (plugins != null && !plugins.isEmpty()) {
			// Plugins are held as plain strings; the original gets a new set of the copy's values.
			originalWorkflow.setPlugins(new HashSet<String>(plugins));
		}
	}

	private void resetPrimerSequenceReferences(GRWorkflow originalWorkflow,
			GRWorkflow clonedWorkflow) {
		Set<WorkflowPrimerSequence> workflowPrimerSequences = clonedWorkflow.getWorkflowPrimerSeqence();
		if (workflowPrimerSequences != null && !workflowPrimerSequences.isEmpty()) {
			// Each primer sequence in the copy's set is pointed back at the original workflow, and
			// the original then gets a new set of those same objects.
			Set<WorkflowPrimerSequence> resetWorkflowPrimerSequences = new HashSet<WorkflowPrimerSequence>(workflowPrimerSequences);
			for (WorkflowPrimerSequence workflowPrimerSequence : resetWorkflowPrimerSequences) {
				workflowPrimerSequence.setWorkflow(originalWorkflow);
			}
			originalWorkflow.setWorkflowPrimerSeqence(
					new HashSet<WorkflowPrimerSequence>(resetWorkflowPrimerSequences));
		}
	}
	
	@Override
	public void replaceFactoryProvidedFilterChain(String oldFilterChainId, FilterChain newFilterChain) throws GRDatabaseException {
		Validate.notNull(oldFilterChainId, "Filter Chain Id is null");
		// Uses the same lookup by chain id as the detach method, but sets the given chain instead
		// of clearing it. newFilterChain is not checked, so null unlinks just as detach does.
		List<GRWorkflow> grWorkflows = getWorkflows(oldFilterChainId);
		if (grWorkflows != null && !grWorkflows.isEmpty()) {
			for (GRWorkflow grWorkflow : grWorkflows) {
				grWorkflow.setFilterChain(newFilterChain);
				saveOrUpdate(grWorkflow);
			}
		}	
	}	
}
