/*
 * Stores and queries report templates through the inherited generic DAO helpers (getList, getById,
 * getCount, saveOrUpdate), while the injected user, group and workflow DAOs resolve owners,
 * organizations and default folders. Every write ends in saveOrUpdate after fields are filled in.
 * Saves go through populateMetaInfo, publish and unpublish move the template into a
 * collaboration-space, organization or personal default folder, and factory-shipped creation
 * retires earlier locked copies and assigns a version number. Per-user reads and counts are
 * delegated to folderMappingDAO. Deletion only changes the status and then detaches the template
 * from workflows. All five collaborator fields are set through setters and are used without null
 * checks, so each must be injected before the methods that use it run.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.common.Constants.GenericPublishStatus;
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
import com.taldetec.ngs.dataaccess.ver.spring.api.ReportTemplateDAO;
import com.taldetec.ngs.dataaccess.ver.spring.api.WorkflowDAO;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ReportTemplate;

import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.SQLQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Provides an implementation of {@link ReportTemplateDAO}.
 */
public class ReportTemplateDAOImpl extends GenericDAOImpl implements ReportTemplateDAO {

    private static final Log LOGGER = LogFactory.getLog(ReportTemplateDAOImpl.class);
    
    /**
     * An implementation of user data access object.
     */
    private UserDAO userDAO;
    /**
     * An implementation of folder mapping data access object.
     */
    private AccessControlManager<ReportTemplate> folderMappingDAO;
    
    /**
     * An implementation of user group data access object.
     */
    private UserGroupDAO userGroupDAO;
    
    /**
     * An implementation of WorkflowDAO.
     */
    private WorkflowDAO workflowDAO;
    
    /**
     * Supplies the application version stamped onto factory-shipped templates and also used to
     * find the earlier copies they replace.
     */
    private LatestVersionProvider latestVersionProvider;
    
    public void setUserGroupDAO(UserGroupDAO userGroupDAO) {
        this.userGroupDAO = userGroupDAO;
    }
    
    public void setFolderMappingDAO(AccessControlManager folderMappingDAO) {
        this.folderMappingDAO = folderMappingDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }
    
    public void setLatestVersionProvider(LatestVersionProvider latestVersionProvider) {
		this.latestVersionProvider = latestVersionProvider;
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ReportTemplate> getReportTemplateList(Map<String, Object> propertyMap) {

        // Validate.notNull throws NullPointerException for a null map; an empty map is passed to
        // getList unchanged.
        Validate.notNull(propertyMap);

        return getList(ReportTemplate.class, propertyMap);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportTemplate getReportTemplateByName(String reportTemplateName, com.taldetec.ngs.mgc.entities.Version appVersion,
    		boolean isFactoryProvided) throws GRDatabaseException, GREntityNotFoundException {

        Validate.notNull(reportTemplateName, "ReportTemplate name is null");

        return getEntityByName(ReportTemplate.class, reportTemplateName, "name", appVersion, isFactoryProvided);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ReportTemplate getReportTemplateById(String reportTemplateId) throws GRDatabaseException, GREntityNotFoundException {

        Validate.notNull(reportTemplateId, "ReportTemplate Id is null");
        return getById(ReportTemplate.class, reportTemplateId);
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getTotalReportTemplateCounts() throws GRDatabaseException {

        int count = 0;
        try {
            // The empty map applies no property filters, so every template row is counted; any
            // exception, runtime ones included, is rewrapped as GRDatabaseException.
            count = getCount(ReportTemplate.class, new HashMap<String, Object>());
        } catch (Exception e) {
            throw new GRDatabaseException(e);
        }

        return count;
    }

    /**
     * Populates the meta information.
     * 
     * @param reportTemplate
     *            The instance of {@link ReportTemplate}.
     * @param user
     *            The user.
     * @throws GRDatabaseException
     *             GR database exception.
     * @throws GREntityNotFoundException
     *             The entity is not found in the database.
     */
    private void populateMetaInfo(ReportTemplate reportTemplate, User user) throws GRDatabaseException , GREntityNotFoundException{
      
        // Only a template with no creation date gets timestamps, and both are set to the same
        // instant; an existing template keeps its stored updatedOn here.
        if (null == reportTemplate.getCreatedOn()) {
            final Date date = Calendar.getInstance().getTime();
            reportTemplate.setCreatedOn(date);
            reportTemplate.setUpdatedOn(date);
        }

        // Folder, organization and creator are filled only while folderId is null, so re-saving a
        // template that already has a folder leaves its ownership unchanged.
        if (null == reportTemplate.getFolderId()) {
            // The user must have a default folder even when the locked branch below picks the
            // organization folder instead.
            Validate.notNull(user.getDefaultFolder(), "Default folder is not set for the given user");

            // getStatus() must be non-null here. Example: a LOCKED template saved by a user for
            // whom isLTAdminUser is false goes to the organization group's default folder; any
            // other status, or an admin user, gets the user's own default folder.
            if (reportTemplate.getStatus().equals(Constants.GenericPublishStatus.LOCKED.getValue()) && !userDAO.isLTAdminUser(user)) {
	            String orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
	            reportTemplate.setFolderId(orgFolderId);
            } else {
            	reportTemplate.setFolderId(user.getDefaultFolder().getId());
            }
            UserGroup bizGroup = null;
	        // For admin users both organization ids come from a fixed group looked up by name; for
	        // everyone else they come from the user's own organizationId.
	        if(userDAO.isLTAdminUser(user)){
	        	bizGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
	            reportTemplate.setOrganizationId(bizGroup.getId());
	            reportTemplate.setOwnedOrganizationId(bizGroup.getId());
	        }
	        else{
	        	reportTemplate.setOrganizationId(user.getOrganizationId());
	        	reportTemplate.setOwnedOrganizationId(user.getOrganizationId());
	        }
           
            
            reportTemplate.setCreatedBy(user.getId());
            reportTemplate.setUpdatedBy(user.getId());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<ReportTemplate> getPublishedReportTemplates() {
        
        // Status is filtered through a Criterion; the empty map adds no further property filters.
        Criterion criterion = Restrictions.eq("status", GenericPublishStatus.PUBLISHED.getValue());
        
        Map<String, Object> cMap = new HashMap<String, Object>();
        return getList(ReportTemplate.class, cMap, criterion);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ReportTemplate> getUnpublishedReportTemplates() {
        
        // Same query shape as getPublishedReportTemplates, with UNPUBLISHED as the status value.
        Criterion criterion = Restrictions.eq("status", GenericPublishStatus.UNPUBLISHED.getValue());

        Map<String, Object> cMap = new HashMap<String, Object>();
        return getList(ReportTemplate.class, cMap, criterion);
    }
    

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void publishReportTemplate(ReportTemplate reportTemplate, String... collabSpaceId)
			throws GRDatabaseException {
		Validate.notNull(reportTemplate, "ReportTemplate is null");
		// Status is set before the folder lookup, so the template is still saved as published even
		// if that lookup fails.
		reportTemplate.setStatus(GenericPublishStatus.PUBLISHED.getValue());
		try {
			// The target folder is chosen from the template's creator, not from whoever calls this
			// method; with no creator the folder is left as it was.
			String userId = reportTemplate.getCreatedBy();
			String orgFolderId = null;
			if (userId != null) {
				User user = userDAO.getUserById(userId);
				// if a collab space is supplied, put the report in the collab
				// space
				if (collabSpaceId != null && collabSpaceId.length > 0) {
					UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();
				} else if (!userDAO.isLTAdminUser(user)) {
					orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
				} else {
					orgFolderId = user.getDefaultFolder().getId();
				}

				reportTemplate.setFolderId(orgFolderId);
			}
			LOGGER.debug(String.format("publishreportTemplate>>> User id: %s, " + "reportTemplate.folderId: %s", userId,
					reportTemplate.getFolderId()));
		} catch (Exception e) {
			LOGGER.error("Could not reset the folder id while publishing reportTemplate as an exception was encoutered",
					e);
		}
		try {
			saveOrUpdate(reportTemplate);
		} catch (GRUniqueConstraintViolationException e) {
			// A unique-constraint violation is rewrapped because this overload declares only
			// GRDatabaseException.
			throw new GRDatabaseException(e);
		}
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void unpublishReportTemplate(ReportTemplate reportTemplate) throws GRDatabaseException {
        Validate.notNull(reportTemplate, "ReportTemplate is null");
        reportTemplate.setStatus(GenericPublishStatus.UNPUBLISHED.getValue());
        try{
    		String userId = reportTemplate.getCreatedBy();
    		String userFolderId = null;
    		// Unpublishing always moves the template back to its creator's personal default
    		// folder, whatever folder it held before; lookup failures are logged and do not stop
    		// the save.
    		if(userId != null){
    			User user = userDAO.getUserById(userId);
    			userFolderId = user.getDefaultFolder().getId();
    			reportTemplate.setFolderId(userFolderId);
    		}
	    	LOGGER.debug(String.format("unpublishreportTemplate>>> User id: %s, " +
		    			"reportTemplate.folderId: %s",userId, reportTemplate.getFolderId()));
    	}catch(Exception e) {
    		LOGGER.error("Could not reset the folder id while unpublished reportTemplate as an exception was encoutered", e);
    	}
        
    
        try {
            saveOrUpdate(reportTemplate);
        } catch (GRUniqueConstraintViolationException e) {
            throw new GRDatabaseException(e);
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void saveReportTemplate(final ReportTemplate reportTemplate, String userId) throws GRDatabaseException,
            GRUniqueConstraintViolationException {

        Validate.notNull(reportTemplate, "analysisFilter is null");
        Validate.notNull(userId, "userId is null");

        try {
            // The user is loaded once, and populateMetaInfo runs before saveOrUpdate so that new
            // templates have a folder, owner and timestamps when they are stored.
            final User user = userDAO.getUserById(userId);
            populateMetaInfo(reportTemplate, user);
            saveOrUpdate(reportTemplate);
        } catch (GRUniqueConstraintViolationException e) {
            throw e;
        } catch (GRDatabaseException e) {
            throw e;
        } catch (final GREntityNotFoundException e) {
            throw new GRDatabaseException(e);
        }

    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void saveReportTemplate(final List<ReportTemplate> reportTemplates, String userId) throws GRDatabaseException,
            GRUniqueConstraintViolationException {

        Validate.notNull(reportTemplates, "analysisFilter list is null");
        Validate.notNull(userId, "userId is null");

        try {
            final User user = userDAO.getUserById(userId);
            // Templates are saved one at a time; if one fails, the loop stops, and the templates
            // before it have already been passed to saveOrUpdate.
            for ( ReportTemplate reportTemplate : reportTemplates ){
                populateMetaInfo(reportTemplate, user);
                saveOrUpdate(reportTemplate);
            }   
        } catch (GRUniqueConstraintViolationException e) {
            throw e;
        }catch(GRDatabaseException e){
            throw e;
        } catch (final GREntityNotFoundException e) {
            throw new GRDatabaseException(e);
        }

    }
    
    
    /**
     * This method returns the list of report templates for a given user
     * 
     */
    @Override
    public List<ReportTemplate> getReportTemplateList(Map<String, Object> propertyMap,
            String userId) throws GRDatabaseException, GREntityNotFoundException {
    	
    	// Which templates a user can see is decided entirely by folderMappingDAO from the user's
    	// folder access; propertyMap adds the property filters.
    	return folderMappingDAO.getEntitiesForUser(userId, propertyMap, ReportTemplate.class);
    }

	
	@Override
	public int getTotalCount(Map<String, Object> params, String userId) throws GRDatabaseException, GREntityNotFoundException {
		
		// Counting counterpart of getReportTemplateList(propertyMap, userId), delegated with the
		// same userId and filter map.
		return folderMappingDAO.getEntityCountForUser(userId, params, ReportTemplate.class); 
	}

	@Override
    public List<ReportTemplate> getPublishedReportTemplates(String userId) throws GRDatabaseException, GREntityNotFoundException {
        
        // Unlike the parameterless variant, the status filter goes into the property map, because
        // the per-user path accepts only a map.
        Map<String, Object> cMap = new HashMap<String, Object>();
        cMap.put("status", GenericPublishStatus.PUBLISHED.getValue());
        return getReportTemplateList(cMap, userId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<ReportTemplate> getUnpublishedReportTemplates(String userId) throws GRDatabaseException, GREntityNotFoundException {
        
        Map<String, Object> cMap = new HashMap<String, Object>();
        cMap.put("status", GenericPublishStatus.UNPUBLISHED.getValue());
        return getReportTemplateList(cMap, userId);

    }	
	
	@Override
	public ReportTemplate getReportTemplateByName(final String templateName, final String userId, com.taldetec.ngs.mgc.entities.Version appVersion,
			boolean isFactoryProvided)
			throws GREntityNotFoundException, GRDatabaseException {
		
		// The name lookup is limited to templates visible to userId through folderMappingDAO.
		return folderMappingDAO.getEntityByName(userId, "name", templateName, ReportTemplate.class, appVersion, isFactoryProvided);
	}

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void publishReportTemplate(ReportTemplate reportTemplate, 
									String publishingUserId, boolean forcePublish, String... collabSpaceId)
			throws GRDatabaseException, GRUniqueConstraintViolationException, CannotPublishEntityException, GREntityNotFoundException {

		EntityUtils.validateMultiple(reportTemplate, publishingUserId);
		// A null factoryProvided flag is treated as false.
		boolean factoryProvided = (reportTemplate.getFactoryProvided() != null ? reportTemplate.getFactoryProvided() : false);
		String pUserName = userDAO.getFullName(publishingUserId);
		// Without forcePublish, a template that is not factory-provided can be published only by
		// its creator. Example: created by u1 and published by u2 with forcePublish false, it
		// throws CannotPublishEntityException; with forcePublish true it is published.
		if (!forcePublish && !factoryProvided && !publishingUserId.equals(reportTemplate.getCreatedBy())) {
			String cUserName = reportTemplate.getFullName();
			throw new CannotPublishEntityException(String.format(
						"ReportTemplate [%s] cannot be published by user "
						+ "[%s] because it has been created by user [%s]", 
						reportTemplate.getName(), pUserName, cUserName));
		}
		
		if (collabSpaceId != null && collabSpaceId.length >= 1) {
			publishMeAndChildren(reportTemplate, publishingUserId, forcePublish, collabSpaceId);
		} else {
			publishMeAndChildren(reportTemplate, publishingUserId, forcePublish);
		}
	
	}

	/**
	 * Unlike publishReportTemplate(reportTemplate, collabSpaceId), the folder is resolved from the
	 * publishing user rather than the creator, using the same collaboration-space, organization,
	 * own-folder priority.
	 */
	private void publishMeAndChildren(ReportTemplate reportTemplate,
			String publishingUserId, boolean forcePublish, String... collabSpaceId) throws GRDatabaseException {
		try {
			if (publishingUserId != null) {
				final User user = userDAO.getUserById(publishingUserId);
				String orgFolderId = null;
				// if a collab space is supplied, put the report template in the collab space
				if (collabSpaceId != null && collabSpaceId.length > 0) {
					UserGroup collabSpace = userGroupDAO.getGroupById(collabSpaceId[0]);
					orgFolderId = collabSpace.getDefaultFolder().getId();
				} else if (!userDAO.isLTAdminUser(user)) {
					orgFolderId = userGroupDAO.getOrganizationGroupForUser(user).getDefaultFolder().getId();
				} else {
					orgFolderId = user.getDefaultFolder().getId();
				}

				reportTemplate.setFolderId(orgFolderId);
			}
			LOGGER.debug(String.format("publishreportTemplate>>> User id: %s, " 
		    			+ "reportTemplate.folderId: %s",publishingUserId, reportTemplate.getFolderId()));
		} catch (final Exception e) {
			LOGGER.error("Could not reset the folder id while publishing reportTemplate as an exception was encoutered", e);
		}
		reportTemplate.setStatus(GenericPublishStatus.PUBLISHED.getValue());
		saveOrUpdate(reportTemplate);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ReportTemplate getReportTemplateByNameForOrganization(
			String reportTemplateName, String organizationId, com.taldetec.ngs.mgc.entities.Version appVersion, boolean... isFactoryProvided)
			throws GREntityNotFoundException, GRDatabaseException {
		// The factory flag is optional; it defaults to false, and only the first value passed is
		// read.
		boolean factory = false;
		if (isFactoryProvided != null && isFactoryProvided.length > 0) {
			factory = isFactoryProvided[0];
		}
		UserGroup userGroup = null;
		// With an organization id, the search is narrowed to that group's folder set; with a null
		// id, a null folder set is passed instead.
		if (organizationId != null) {
			userGroup = userGroupDAO.getGroupById(organizationId);
			return getEntityByName(ReportTemplate.class, reportTemplateName, "name",
							organizationId, "organizationId", factory, userGroup.getFolderSet(), true, appVersion);
		}
		return getEntityByName(ReportTemplate.class, reportTemplateName, "name",
				organizationId, "organizationId", factory, null, true, appVersion);
	}
	
	@Override
    public boolean isReportTemplateUsed(String entityId, String organizationId) 
    		throws IllegalArgumentException, IllegalAccessException,
    		InvocationTargetException, GRDatabaseException, GREntityNotFoundException {
		
		// Three checks run in order and stop at the first hit: generic references from the
		// analysis-report table, then analysis reports whose container belongs to or is owned by
		// the organization, then workflows that use this template and are themselves in use.
		boolean inUse = entityInUse(ReflectionUtil.getTableName(ReportTemplate.class), entityId, organizationId, "IR40_analysisreport");
		
		if (!inUse) {
			String query = "SELECT COUNT(*) FROM IR40_ANALYSISREPORT ana, IR40_CONTAINER conta WHERE ana.CONTAINERID=conta.CONTAINERID"
							+ " AND ana.REPORTTEMPLATEID=:entityId AND (conta.ORGANIZATIONID = :organizationId OR conta.OWNEDORGANIZATIONID=:organizationId)";
			SQLQuery sqlQuery = getCurrentSession().createSQLQuery(query);
			sqlQuery.setString("entityId", entityId);
			sqlQuery.setString("organizationId", organizationId);
			long count = 0;
			List list = null;
			try {
				list = sqlQuery.list();
			} catch (Exception e) {
				throw new GRDatabaseException(e);
			}
			// The native count returns one row, whose first element is cast to BigInteger; any
			// count above zero marks the template as in use.
			count = ((BigInteger) list.get(0)).longValue();
			if (count > 0) {
				inUse = true;
			}
		}
		if (!inUse) {
			// The workflow filter uses the template's own organizationId, while the entityInUse
			// checks below use the organizationId parameter.
			ReportTemplate reportTemplate = getReportTemplateById(entityId);
			Criteria crit = getCurrentSession().createCriteria(GRWorkflow.class);
			crit.add(Restrictions.eq("reportTemplate.id", entityId));
			crit.add(Restrictions.eq("organizationId", reportTemplate.getOrganizationId()));
			// Only workflow ids are fetched; the loop stops at the first workflow that entityInUse
			// reports as used.
			crit.setProjection(Projections.id());
			List workflowIds = crit.list();
			if (workflowIds != null && !workflowIds.isEmpty()) {
				for (Object workflowId : workflowIds) {
					inUse = entityInUse(ReflectionUtil.getTableName(GRWorkflow.class), workflowId.toString(), organizationId);				
					if (inUse) {
						break;
					}
				}
			}
		}
		return inUse;
    }
	
	public void setWorkflowDAO(WorkflowDAO workflowDAO) {
		this.workflowDAO = workflowDAO;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void markAsFactoryProvided(String entityId, String userId)
			throws GRDatabaseException, GREntityNotFoundException, GRAuthorizationException {
		
		Validate.notNull(entityId, "Entity Id is Null");
		Validate.notNull(userId, "User Id is Null");
		
		// The template is loaded before the permission check, so an unknown id fails with
		// not-found even for a user who is not an admin.
		ReportTemplate reportTemplate = getById(ReportTemplate.class, entityId);
		User user = userDAO.getUserById(userId);
		
		if(!userDAO.isLTAdminUser(user)) {
			throw new GRAuthorizationException();
		}	
		
		// A template that is already flagged is left untouched, and a null flag counts as not
		// flagged. Flagging moves the template to the admin's user-group folder and organization
		// and makes the admin its creator.
		if(reportTemplate.getFactoryProvided() == null || !reportTemplate.getFactoryProvided()) {
			reportTemplate.setFactoryProvided(true);
			reportTemplate.setFolderId(user.getUserGroup().getDefaultFolder().getId());
			reportTemplate.setCreatedBy(user.getId());
			reportTemplate.setOrganizationId(user.getUserGroup().getId());
			reportTemplate.setOwnedOrganizationId(user.getUserGroup().getId());
			saveOrUpdate(reportTemplate);
		}
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	public void deleteReportTemplate(String reportTemplateId)
			throws GRUniqueConstraintViolationException, GRDatabaseException, GREntityNotFoundException {
		LOGGER.info("Entering deleteReportTemplate");
		Validate.notNull(reportTemplateId, "Report Template Id is Null");
		LOGGER.info("Report Template Id :: "+reportTemplateId);
		ReportTemplate reportTemplate = getReportTemplateById(reportTemplateId);
		// Deletion only sets the DELETED status; the row stays. It is saved first, and the
		// template is then detached from workflows by id.
		reportTemplate.setStatus(GenericPublishStatus.DELETED.getValue());
		saveOrUpdate(reportTemplate);
		workflowDAO.detachedReportTemplateFromWorkflow(reportTemplate.getId());
		LOGGER.info("Exiting deleteReportTemplate");
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createFactoryShippedReportTemplate(ReportTemplate reportTemplate)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		Validate.notNull(reportTemplate, "reportTemplate is null.");
		LOGGER.info("Inside createFactoryShippedReportTemplate for "+reportTemplate.getName());
		// The template's owner fields are overwritten from a fixed user account and a fixed group
		// before versioning starts.
		User suuser = userDAO.getUser("suuser");
		reportTemplate = setFactoryShippedReportTemplateMetaData(reportTemplate, suuser);
		final List<String> detachableEntityIds = new ArrayList<String>();
		Date createdDate = new Date();
		
		//version update
		try {
			// Earlier copies are LOCKED templates with the same name, created by that user, on the
			// latest application version.
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("name", reportTemplate.getName());
			params.put("status", GenericPublishStatus.LOCKED.getValue() );
			params.put("createdBy", suuser.getId());
			params.put("appVersion.id", latestVersionProvider.getLatestVersion().getId());
			int version = 0;
			List<ReportTemplate> oldReportTemplates = getReportTemplateList(params);
			
			if (oldReportTemplates != null && !oldReportTemplates.isEmpty()) {
				// The loop keeps the highest version and the earliest creation date; each old copy
				// is marked DELETED and flushed at once, and its id is kept so it can be detached
				// only after the new copy is saved.
				for (final ReportTemplate oldReportTemplate : oldReportTemplates) {
					if (version < oldReportTemplate.getReportTemplateVersion()) {
						version = oldReportTemplate.getReportTemplateVersion();
					}
					if(createdDate.after(oldReportTemplate.getCreatedOn())) {
						createdDate = oldReportTemplate.getCreatedOn();
					}
					oldReportTemplate.setStatus(GenericPublishStatus.DELETED.getValue());
					oldReportTemplate.setUpdatedOn(new Date());
					oldReportTemplate.setUpdatedBy(suuser.getId());
					saveOrUpdate(oldReportTemplate);
					this.flush();
					detachableEntityIds.add(oldReportTemplate.getId());
					LOGGER.info("Marking as deleted " + oldReportTemplate.getName() + " of version : " +oldReportTemplate.getReportTemplateVersion());
				}
				// An incoming version of -1 means the next number is taken. Example: old versions
				// 2 and 3 with incoming -1 give 4; any other incoming value is replaced by the
				// highest old version, 3.
				if (reportTemplate.getReportTemplateVersion().equals(-1)) {
					version++;
				}
				
				reportTemplate.setReportTemplateVersion(version);
			}
			else {
				// With no earlier copies, the template starts at
				// ReportTemplate.INITIAL_REPORT_TEMPLATE_REVISION_NUMBER.
				reportTemplate.setReportTemplateVersion(ReportTemplate.INITIAL_REPORT_TEMPLATE_REVISION_NUMBER);
			}
		} catch (GRDatabaseException e) {
			LOGGER.error(e,e);
			throw e;
		}
		
		// The new copy inherits the earliest creation date among the copies it replaces, or the
		// current time if it replaces none.
		reportTemplate.setCreatedOn(createdDate);
		reportTemplate.setUpdatedOn(new Date());
		reportTemplate.setUpdatedBy(suuser.getId());
		saveOrUpdate(reportTemplate);
		
		//detach
		if(!detachableEntityIds.isEmpty()) {
			// Detaching runs only after the replacement has been saved, once for each retired
			// copy.
			for(String detachableEntityId : detachableEntityIds) {
				workflowDAO.detachedReportTemplateFromWorkflow(detachableEntityId);
			}
		}		
		LOGGER.info("Exit createFactoryShippedReportTemplate for "+reportTemplate.getName() + 
				" with version : "+reportTemplate.getReportTemplateVersion());
	}

	private ReportTemplate setFactoryShippedReportTemplateMetaData(ReportTemplate reportTemplate, User suuser)
			throws GRDatabaseException, GRUniqueConstraintViolationException, GREntityNotFoundException {
		// Organization, owned organization and folder all come from a fixed group looked up by
		// name. The same instance is changed in place and returned.
		UserGroup bizGroup = userGroupDAO.getUserGroup("TaldeTec Ion Torrent Business");
        reportTemplate.setOrganizationId(bizGroup.getId());
        reportTemplate.setOwnedOrganizationId(bizGroup.getId());
		reportTemplate.setFolderId(bizGroup.getDefaultFolder().getId());
		reportTemplate.setFactoryProvided(true);
		reportTemplate.setCreatedBy(suuser.getId());
		reportTemplate.setUpdatedBy(suuser.getId());
		reportTemplate.setAppVersion(latestVersionProvider.getLatestVersion());
		return reportTemplate;		
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isReportTemplateAssociateWithWorkflow(String reportTemplateId) throws GRDatabaseException, GREntityNotFoundException {
		boolean flag = false;
		Validate.notNull(reportTemplateId, "Report Template reportTemplateId is null");

		Map<String, Object> params = new HashMap<String, Object>();
		// The count covers workflows that reference this template id, with the status entry built
		// from DELETED; any count above zero returns true.
		params.put("-status", GenericPublishStatus.DELETED.getValue());
        params.put("reportTemplate.id", reportTemplateId);
        int count = getCount(GRWorkflow.class, params);
        if(count > 0){
        	return true;
        }
        
        return flag;
	}
}
