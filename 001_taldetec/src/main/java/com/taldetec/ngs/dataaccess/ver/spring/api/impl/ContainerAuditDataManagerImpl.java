/*
 * Builds a readable audit trail for a Container from its revision history. Each
 * getContainerHistory overload validates its arguments and asks the injected AuditDataManager for
 * a map from revision number to AuditData<Container>, optionally narrowed by login id or page. It
 * passes that map to getAuditTrailList, and any failure reaches the caller as GRAuditException.
 * getAuditTrailList treats the first revision as the baseline and compares each later revision
 * with the one before it. It emits one ContainerAuditTrail per detected change through
 * setAuditTrail, with two helpers that use the injected UserDAO to resolve who a stage or
 * second-opinion change was sent to. Both setters must be called before any history method,
 * because every path dereferences both collaborators.
 */
package com.taldetec.ngs.dataaccess.ver.spring.api.impl;

import com.taldetec.ngs.common.Constants;
import com.taldetec.ngs.dataaccess.audit.AuditData;
import com.taldetec.ngs.dataaccess.audit.ContainerAuditTrail;
import com.taldetec.ngs.dataaccess.exception.GRAuditException;
import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.UserDAO;
import com.taldetec.ngs.dataaccess.spring.api.impl.GenericDAOImpl;
import com.taldetec.ngs.dataaccess.util.EntityUtils;
import com.taldetec.ngs.dataaccess.ver.spring.api.AuditDataManager;
import com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.ver.entities.Container;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The shown methods use only the two injected collaborators, not the data access inherited from
 * GenericDAOImpl.
 */
public class ContainerAuditDataManagerImpl extends GenericDAOImpl implements
        ContainerAuditDataManager
{

    /**
     * Each history overload logs here before wrapping a failure, and setAuditTrail logs a warning
     * here when a user lookup fails.
     */
    private static Log LOGGER = LogFactory
            .getLog(ContainerAuditDataManagerImpl.class);

    /**
     * Source of the revision maps; injected through setAuditDataManager.
     */
    private AuditDataManager auditDataManager;

    /**
     * Resolves a revision's login id to a user id in setAuditTrail, and report-role user ids to
     * user names in the stage and second-opinion helpers.
     */
    private UserDAO userDAO;

    /**
     * These six names are copied into each entry's columnName so a caller can tell which Container
     * property an entry describes.
     */
    private static final String STATUS_COLUMN_NAME = "status";
    
    private static final String STAGE_COLUMN_NAME = "stage";
    
    private static final String SECOND_OPINION_COLUMN_NAME = "secondOpinion";
    
    private static final String OVERALL_QC_STATUS_COLUMN_NAME = "overallQCStatus";
    
    private static final String PUSHBACK_COLUMN_NAME = "pushback";
    
    private static final String CHECKED_OUT_COLUMN_NAME = "checkedOut";

    /**
     * @param auditDataManager
     *            the auditDataManager to set
     */
    public void setAuditDataManager(AuditDataManager auditDataManager)
    {
        this.auditDataManager = auditDataManager;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager#
     * getContainerHistory(java.io.Serializable)
     */
    @Override
    public List<ContainerAuditTrail> getContainerHistory(Serializable entityId)
            throws GRAuditException
    {
        // The check runs outside the try, so anything it throws reaches the caller unwrapped
        // instead of as GRAuditException.
        EntityUtils.validateMultiple(entityId);
        List<ContainerAuditTrail> containerAuditTrailLI = null;
        try
        {
            // The map's key iteration order becomes the order in which getAuditTrailList compares
            // revisions.
            Map<Integer, AuditData<Container>> containerHistory = auditDataManager
                    .getEntityHistory(Container.class, entityId);
            containerAuditTrailLI = getAuditTrailList(containerHistory);
            return containerAuditTrailLI;
        }
        catch (Exception e)
        {
            // Any failure, including GRDatabaseException or GREntityNotFoundException from the
            // report-role user lookups inside getAuditTrailList, is logged and rethrown as
            // GRAuditException with the original exception as its cause.
            LOGGER.error("Exception in getContainerHistory", e);
            throw new GRAuditException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager#
     * getContainerHistory(java.io.Serializable, java.lang.String)
     */
    @Override
    public List<ContainerAuditTrail> getContainerHistory(Serializable entityId,
            String userLoginId) throws GRAuditException
    {
        // The login id is validated with the entity id because this overload passes it on to
        // getEntityHistory.
        EntityUtils.validateMultiple(entityId, userLoginId);
        List<ContainerAuditTrail> containerAuditTrailLI = null;

        try
        {
            Map<Integer, AuditData<Container>> containerHistory = auditDataManager
                    .getEntityHistory(Container.class, entityId, userLoginId);
            containerAuditTrailLI = getAuditTrailList(containerHistory);
            return containerAuditTrailLI;
        }
        catch (Exception e)
        {
            LOGGER.error("Exception in getContainerHistory", e);
            throw new GRAuditException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager#
     * getContainerHistory(java.io.Serializable, java.lang.String,
     * java.lang.Integer, java.lang.Integer)
     */
    @Override
    public List<ContainerAuditTrail> getContainerHistory(Serializable entityId,
            String userLoginId, Integer pageNumber, Integer resultsPerPage)
            throws GRAuditException
    {
        // Only the entity id and paging values are checked here; the login id is passed on as
        // given.
        EntityUtils.validateMultiple(entityId, pageNumber, resultsPerPage);

        List<ContainerAuditTrail> containerAuditTrailLI = null;
        try
        {

            // With paging, the first revision of the returned page becomes the baseline in
            // getAuditTrailList. It therefore yields plain "set to" entries rather than change
            // entries, unless it is the ADD revision.
            Map<Integer, AuditData<Container>> containerHistory = auditDataManager
                    .getEntityHistory(Container.class, entityId, userLoginId,
                            pageNumber, resultsPerPage);
            containerAuditTrailLI = getAuditTrailList(containerHistory);

            return containerAuditTrailLI;
        }
        catch (Exception e)
        {
            LOGGER.error("Exception in getContainerHistory", e);
            throw new GRAuditException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.taldetec.ngs.dataaccess.ver.spring.api.ContainerAuditDataManager#
     * getContainerHistory(java.io.Serializable, java.lang.Integer,
     * java.lang.Integer)
     */
    @Override
    public List<ContainerAuditTrail> getContainerHistory(Serializable entityId,
            Integer pageNumber, Integer resultsPerPage) throws GRAuditException
    {
        // Same flow as the other paged overload, without a login id.
        EntityUtils.validateMultiple(entityId, pageNumber, resultsPerPage);

        List<ContainerAuditTrail> containerAuditTrailLI = null;
        try
        {

            Map<Integer, AuditData<Container>> containerHistory = auditDataManager
                    .getEntityHistory(Container.class, entityId, pageNumber,
                            resultsPerPage);
            containerAuditTrailLI = getAuditTrailList(containerHistory);
            return containerAuditTrailLI;
        }
        catch (Exception e)
        {
            LOGGER.error("Exception in getContainerHistory", e);
            throw new GRAuditException(e);
        }
    }

    /**
     * builds the audit trail entries from the revisioned container entities,
     * newest first
     * 
     * @param containerHistory
     * @return containerAuditTrailLI
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    private List<ContainerAuditTrail> getAuditTrailList(
            Map<Integer, AuditData<Container>> containerHistory)
            throws GRAuditException, GRDatabaseException,
            GREntityNotFoundException
    {
        // Entries are appended in the order changes are detected and reversed just before
        // returning.
        List<ContainerAuditTrail> containerAuditTrailLI = new ArrayList<ContainerAuditTrail>();
        // Only whether this is zero matters: zero marks the first map entry, which serves as the
        // baseline and is not compared with anything.
        int counter = 0;
        // Previous revision's entity. It is set from the first entry before any comparison can
        // run, because the comparison block needs counter to be non-zero.
        Container oldContainer = null;
        // Login id of the previous revision, carried forward to later revisions that have none.
        String userLoginId = "";
        // The loop follows the map's key order. Every comparison and the final order of the trail
        // depend on that order.
        for(Integer revNo : containerHistory.keySet())
        {
            AuditData<Container> auditData = containerHistory.get(revNo);
            // This block comes before the baseline block in the loop body, but only one of the two
            // runs per iteration, because counter is zero on the first pass only.
            if(counter != 0)
            {
                Container newContainer = auditData.getEntity();
                // A revision with no login id inherits the previous one's, which may itself have
                // been inherited. The AuditData is changed in place so that setAuditTrail can look
                // up a user.
                if(auditData.getUserLoginId() == null)
                {
                    auditData.setUserLoginId(userLoginId);
                }
                // Status is compared without regard to case, so "Done" to "done" records nothing.
                // A null new status also records nothing.
                if(newContainer.getStatus() != null)
                {
                    //check if status is modified
                    if(!(oldContainer.getStatus().equalsIgnoreCase(newContainer
                            .getStatus())))
                    {
                            setAuditTrail(
                                    auditData,
                                    "ANALYSISSTATUS updated; OLD VALUE:"
                                            + oldContainer.getStatus()
                                            + "; NEW VALUE:"
                                            + newContainer.getStatus(),
                                    STATUS_COLUMN_NAME,
                                    newContainer.getStatus(),
                                    oldContainer.getStatus(), null, null,
                                    containerAuditTrailLI);
                    }
                }
                // A stage is examined only when the step is not one of four moves into
                // REVIEW_VARIANTS: from CLASSIFY_VARIANTS, ANALYZE_SAMPLE, FILTER_VARIANTS or
                // PUBLISH_REPORT. For those four moves neither the stage nor the second opinion of
                // this revision produces an entry. For example, FILTER_VARIANTS to REVIEW_VARIANTS
                // yields nothing, while REVIEW_VARIANTS to GENERATE_REPORT reaches the check
                // below.
                if(newContainer.getStage() != null)
                {
                    //check if stage is modified
                    if(!((oldContainer.getStage()
                            .equalsIgnoreCase(Constants.ContainerStage.CLASSIFY_VARIANTS.getValue()) && newContainer.getStage().equalsIgnoreCase(Constants.ContainerStage.REVIEW_VARIANTS.getValue())) ||
                            (oldContainer.getStage()
                                    .equalsIgnoreCase(Constants.ContainerStage.ANALYZE_SAMPLE.getValue()) && newContainer.getStage().equalsIgnoreCase(Constants.ContainerStage.REVIEW_VARIANTS.getValue()))||
                                    (oldContainer.getStage()
                                            .equalsIgnoreCase(Constants.ContainerStage.FILTER_VARIANTS.getValue()) && newContainer.getStage().equalsIgnoreCase(Constants.ContainerStage.REVIEW_VARIANTS.getValue()))||
                                    (oldContainer.getStage()
                                            .equalsIgnoreCase(Constants.ContainerStage.PUBLISH_REPORT.getValue()) && newContainer.getStage().equalsIgnoreCase(Constants.ContainerStage.REVIEW_VARIANTS.getValue()))  ))
                    {
                        // A changed stage yields a stage entry naming the recipient. An unchanged
                        // stage sends the revision to the second-opinion check instead, so
                        // second-opinion changes are only reported in revisions where the stage
                        // stayed the same.
                        if(!(oldContainer.getStage().equalsIgnoreCase(newContainer
                                .getStage())))
                        {
                                setPrimaryReportRoleUserAudit(newContainer,
                                        oldContainer, auditData,
                                        containerAuditTrailLI);
                        }
                        else
                        {
                            //check if second opinion is modified
                                setSecondOpinionAudit(newContainer,
                                            oldContainer, auditData,
                                            containerAuditTrailLI);
                        }
                    }
                }
                //overallQCStatus is modifed
                if(oldContainer.getOverallQCStatus() != null)
                {
                    // equalsIgnoreCase returns false for a null argument, so a QC status cleared
                    // to null is still recorded, with "NEW VALUE:null" in the details.
                    if(!(oldContainer.getOverallQCStatus()
                            .equalsIgnoreCase(newContainer.getOverallQCStatus())))
                    {
                        setAuditTrail(
                                auditData,
                                "OVERALLQCSTAUS updated; OLD VALUE:"
                                        + oldContainer.getOverallQCStatus()
                                        + "; NEW VALUE:"
                                        + newContainer.getOverallQCStatus(),
                                OVERALL_QC_STATUS_COLUMN_NAME, newContainer
                                        .getOverallQCStatus(),
                                oldContainer.getOverallQCStatus(), null, null,
                                containerAuditTrailLI);

                    }
                }
                else
                {
                    // When there was no previous QC status, only a newly set value is recorded, as
                    // "added" with no old value.
                    if(newContainer.getOverallQCStatus() != null)
                    {
                        setAuditTrail(
                                auditData,
                                "OVERALLQCSTAUS added; NEW VALUE:"
                                        + newContainer.getOverallQCStatus(),
                                OVERALL_QC_STATUS_COLUMN_NAME, newContainer
                                        .getOverallQCStatus(), null, null, null,
                                containerAuditTrailLI);
                    }
                }
                if(oldContainer.isPushback() != null)
                {
                    if(!(oldContainer.isPushback().equals(newContainer
                            .isPushback())))
                    {
                        // Only a switch to true is reported. A change from true to false or to
                        // null counts as a difference but creates no entry.
                        if(null != newContainer.isPushback()
                                && newContainer.isPushback())
                        {
                            setAuditTrail(auditData, "Sample Pushed back",
                                    PUSHBACK_COLUMN_NAME, null, null, null, null,
                                    containerAuditTrailLI);
                        }
                    }
                }
                else
                {
                    // With no previous pushback value, any revision whose pushback is true counts
                    // as a pushback.
                    if(newContainer.isPushback() != null
                            && newContainer.isPushback())
                    {
                        setAuditTrail(auditData, "Sample Pushed back",
                                PUSHBACK_COLUMN_NAME, null, null, null, null,
                                containerAuditTrailLI);
                    }
                }
                if(oldContainer.getCheckedOut() != null)
                {
                    if(!(oldContainer.getCheckedOut().equals(newContainer
                            .getCheckedOut())))
                    {
                        // Any difference creates an entry. A new value of false or null is
                        // reported as checked in, with checkedOut false.
                        if(null != newContainer.getCheckedOut()
                                && newContainer.getCheckedOut())
                        {
                            setAuditTrail(auditData, "Analysis Checked Out",
                                    CHECKED_OUT_COLUMN_NAME, null, null, true,
                                    null, containerAuditTrailLI);
                        }
                        else
                        {
                            setAuditTrail(auditData, "Analysis Checked In",
                                    CHECKED_OUT_COLUMN_NAME, null, null, false,
                                    null, containerAuditTrailLI);
                        }
                    }
                }
                else
                {
                    // With no previous value, null to null records nothing, and true or false is
                    // reported as out or in.
                    if(newContainer.getCheckedOut() != null)
                    {
                        if(newContainer.getCheckedOut())
                        {
                            setAuditTrail(auditData, "Analysis Checked Out",
                                    CHECKED_OUT_COLUMN_NAME, null, null, true,
                                    null, containerAuditTrailLI);
                        }
                        else
                        {
                            setAuditTrail(auditData, "Analysis Checked In",
                                    CHECKED_OUT_COLUMN_NAME, null, null, false,
                                    null, containerAuditTrailLI);
                        }
                    }
                }

                // The current revision becomes the baseline for the next one. Its login id is read
                // after any inheritance above, so inherited ids keep being passed along.
                oldContainer = auditData.getEntity();
                userLoginId = auditData.getUserLoginId();

            }
            if(counter == 0)
            {
                // The first revision only sets the baseline and records its starting status and
                // stage.
                oldContainer = auditData.getEntity();
                userLoginId = auditData.getUserLoginId();
                // The revision type is compared without regard to case. "ADD" gives the "Analysis
                // Created" wording; any other type, such as the first revision of a later page,
                // gives plain "set to" entries. Both branches emit one status entry and one stage
                // entry, with no old value.
                if(auditData.getRevisionType().equalsIgnoreCase("ADD"))
                {
                    setAuditTrail(auditData, "Analysis Created , ANALYSISSTATUS set to "
                            + auditData.getEntity().getStatus(),
                            STATUS_COLUMN_NAME, auditData.getEntity().getStatus(),
                            null, null, null, containerAuditTrailLI);
                    setAuditTrail(auditData, "Analysis Created , ANALYSISSTAGE set to "
                            + auditData.getEntity().getStage(), STAGE_COLUMN_NAME,
                            auditData.getEntity().getStage(), null, null, null,
                            containerAuditTrailLI);
                }
                else
                {
                    setAuditTrail(auditData, "ANALYSISSTATUS set to "
                            + auditData.getEntity().getStatus(), STATUS_COLUMN_NAME,
                            auditData.getEntity().getStatus(), null, null, null,
                            containerAuditTrailLI);
                    setAuditTrail(auditData, "ANALYSISSTAGE set to "
                            + auditData.getEntity().getStage(), STAGE_COLUMN_NAME,
                            auditData.getEntity().getStage(), null, null, null,
                            containerAuditTrailLI);
                }
            }
            counter++;
        }
        // Reversing puts the last-produced entry first. It also flips the order of entries within
        // one revision, so the first revision's stage entry ends up ahead of its status entry.
        Collections.reverse(containerAuditTrailLI);
        return containerAuditTrailLI;
    }

    /**
     * records the stage change together with the primaryReportRoleUser
     * 
     * @param newContainer
     * @param oldContainer
     * @param auditData
     * @param containerAuditTrailLI
     * @throws GRDatabaseException
     * @throws GREntityNotFoundException
     */
    private void setPrimaryReportRoleUserAudit(Container newContainer,
            Container oldContainer, AuditData<Container> auditData,
            List<ContainerAuditTrail> containerAuditTrailLI)
            throws GRDatabaseException, GREntityNotFoundException
    {
        // The recipient is the new revision's primary report role user if one is set, otherwise
        // the old revision's. With no id, or a lookup that returns null, the entry omits "Sent to
        // User". The details show display names from getUIStage, while the old and new value
        // fields keep the raw stage strings. Lookup exceptions propagate to getContainerHistory.
        if(oldContainer.getPrimaryReportRoleUser() != null)
        {
            if(newContainer.getPrimaryReportRoleUser() != null)
            {
                User primaryReportRoleUser = userDAO
                        .getUserById(newContainer.getPrimaryReportRoleUser());
                if(primaryReportRoleUser != null)
                {
                    setAuditTrail(
                            auditData,
                            "ANALYSISSTAGE updated; OLD VALUE:"
                                    + getUIStage(oldContainer.getStage())
                                    + "; NEW VALUE:"
                                    + getUIStage(newContainer.getStage())
                                    + "; Sent to User : "
                                    + primaryReportRoleUser.getUserName(),
                            STAGE_COLUMN_NAME, newContainer.getStage(),
                            oldContainer.getStage(), null,
                            primaryReportRoleUser.getUserName(),
                            containerAuditTrailLI);
                }
                else
                {
                    setAuditTrail(auditData, "ANALYSISSTAGE updated; OLD VALUE:"
                            + getUIStage(oldContainer.getStage()) + "; NEW VALUE:"
                            + getUIStage(newContainer.getStage()),
                            STAGE_COLUMN_NAME, newContainer.getStage(),
                            oldContainer.getStage(), null, null,
                            containerAuditTrailLI);
                }
            }

            else
            {
                // Reached only when the old revision has a primary report role user and the new
                // one does not. The inner test repeats the outer one, so the old revision's user
                // is the one looked up.
                User primaryReportRoleUser = null;
                if(oldContainer.getPrimaryReportRoleUser() != null)
                {
                    primaryReportRoleUser = userDAO
                            .getUserById(oldContainer.getPrimaryReportRoleUser());
                }
                if(primaryReportRoleUser != null)
                {
                    setAuditTrail(
                            auditData,
                            "ANALYSISSTAGE updated; OLD VALUE:"
                                    + getUIStage(oldContainer.getStage())
                                    + "; NEW VALUE:"
                                    + getUIStage(newContainer.getStage())
                                    + "; Sent to User : "
                                    + primaryReportRoleUser.getUserName(),
                            STAGE_COLUMN_NAME, newContainer.getStage(),
                            oldContainer.getStage(), null,
                            primaryReportRoleUser.getUserName(),
                            containerAuditTrailLI);
                }
                else
                {
                    setAuditTrail(auditData, "ANALYSISSTAGE updated; OLD VALUE:"
                            + getUIStage(oldContainer.getStage()) + "; NEW VALUE:"
                            + getUIStage(newContainer.getStage()),
                            STAGE_COLUMN_NAME, newContainer.getStage(),
                            oldContainer.getStage(), null, null,
                            containerAuditTrailLI);
                }
            }

        }
        else
        {
            // With no previous primary report role user, only the new revision's user can be named
            // as the recipient.
            User primaryReportRoleUser = null;
            if(newContainer.getPrimaryReportRoleUser() != null)
            {
                primaryReportRoleUser = userDAO
                        .getUserById(newContainer.getPrimaryReportRoleUser());
            }
            if(primaryReportRoleUser != null)
            {
                setAuditTrail(
                        auditData,
                        "ANALYSISSTAGE updated; OLD VALUE:"
                                + getUIStage(oldContainer.getStage())
                                + "; NEW VALUE:"
                                + getUIStage(newContainer.getStage())
                                + "; Sent to User : "
                                + primaryReportRoleUser.getUserName(),
                        STAGE_COLUMN_NAME, newContainer.getStage(),
                        oldContainer.getStage(), null,
                        primaryReportRoleUser.getUserName(),
                        containerAuditTrailLI);
            }
            else
            {
                setAuditTrail(auditData, "ANALYSISSTAGE updated; OLD VALUE:"
                        + getUIStage(oldContainer.getStage()) + "; NEW VALUE:"
                        + getUIStage(newContainer.getStage()), STAGE_COLUMN_NAME,
                        newContainer.getStage(), oldContainer.getStage(), null, null,
                        containerAuditTrailLI);
            }
        }
    }

    /**
     * records the second opinion change together with the
     * secondaryReportRoleUser
     * 
     * @param newContainer
     * @param oldContainer
     * @param auditData
     * @param containerAuditTrailLI
     * @throws GREntityNotFoundException
     * @throws GRDatabaseException
     */
    private void setSecondOpinionAudit(Container newContainer,
            Container oldContainer, AuditData<Container> auditData,
            List<ContainerAuditTrail> containerAuditTrailLI)
            throws GRDatabaseException, GREntityNotFoundException
    {

        // A change is recorded only when both values are present and differ without regard to
        // case. A second opinion cleared to null produces no entry.
        if(oldContainer.getSecondOpinion() != null)
        {
            if(oldContainer.getSecondOpinion() != null
                    && newContainer.getSecondOpinion() != null
                    && !(oldContainer.getSecondOpinion().equalsIgnoreCase(newContainer
                            .getSecondOpinion())))
            {
                User secReportRoleUser = null;
                // The new revision's secondary report role user is preferred.
                if(newContainer.getSecondaryReportRoleUser() != null)
                {
                    secReportRoleUser = userDAO.getUserById(newContainer
                            .getSecondaryReportRoleUser());
                }
                // The old revision's secondary report user is looked up only when the new
                // revision has none.
                else if(oldContainer.getSecondaryReportRoleUser() != null)
                {
                    secReportRoleUser = userDAO.getUserById(oldContainer
                            .getSecondaryReportRoleUser());
                }
                // If no user was found, the entry is written without the "Sent to User" part.
                if(secReportRoleUser != null)
                {
                    setAuditTrail(
                            auditData,
                            "SECONDOPINION updated; OLD VALUE:"
                                    + oldContainer.getSecondOpinion()
                                    + "; NEW VALUE:"
                                    + newContainer.getSecondOpinion()
                                    + "; Sent to User : "
                                    + secReportRoleUser.getUserName(),
                            SECOND_OPINION_COLUMN_NAME, newContainer
                                    .getSecondOpinion(),
                            oldContainer.getSecondOpinion(), null,
                            secReportRoleUser.getUserName(), containerAuditTrailLI);
                }
                else
                {
                    setAuditTrail(auditData, "SECONDOPINION updated; OLD VALUE:"
                            + oldContainer.getSecondOpinion() + "; NEW VALUE:"
                            + newContainer.getSecondOpinion(),
                            SECOND_OPINION_COLUMN_NAME, newContainer
                                    .getSecondOpinion(),
                            oldContainer.getSecondOpinion(), null, null,
                            containerAuditTrailLI);
                }
            }
        }
        else
        {
            // With no previous second opinion, a newly present value is recorded as "added".
            if(newContainer.getSecondOpinion() != null)
            {
                // A missing or unresolved user leaves this null. String concatenation then writes
                // "Sent to User : null" into the details, unlike the other branch, which drops
                // that part.
                String secReportRoleUser = null;
                if(newContainer.getSecondaryReportRoleUser() != null)
                {
                    User secReportRoleUserObj = userDAO.getUserById(newContainer
                            .getSecondaryReportRoleUser());
                    secReportRoleUser = secReportRoleUserObj != null ? secReportRoleUserObj
                            .getUserName() : null;
                }
                setAuditTrail(auditData, "SECONDOPINION added; NEW VALUE:"
                        + newContainer.getSecondOpinion() + "; Sent to User : "
                        + secReportRoleUser, SECOND_OPINION_COLUMN_NAME, newContainer
                        .getSecondOpinion(), null, null, secReportRoleUser,
                        containerAuditTrailLI);
            }
        }
    }

    /**
     * sets the AuditData to containerAuditTrail
     * 
     * @param auditData
     * @param detailString
     * @param columnName
     * @param newValue
     * @param oldValue
     * @param checkedOut
     * @param sentToUser
     */
    private void setAuditTrail(AuditData<Container> auditData,
            String detailString, String columnName, String newValue,
            String oldValue, Boolean checkedOut, String sentToUser,
            List<ContainerAuditTrail> containerAuditTrailLI)
    {
        // Revision date, number and type come from the revision itself, so all entries created for
        // one revision share them.
        ContainerAuditTrail containerAuditTrail = new ContainerAuditTrail();
        containerAuditTrail.setRevisionDate(auditData.getRevisionDate());
        containerAuditTrail.setRevisionNumber(auditData.getRevisionNumber());
        containerAuditTrail.setRevisionType(auditData.getRevisionType());
        String userId = null;
        User user = null;
        try
        {
            // Lookup failures are logged as warnings and not rethrown, so one unresolvable login
            // id does not abort the whole trail.
            user = userDAO.getUser(auditData.getUserLoginId());
            userId = user.getId();
        }
        catch (GRDatabaseException e)
        {
            LOGGER.warn(e.getMessage());
        }
        catch (GREntityNotFoundException e)
        {
            LOGGER.warn(e.getMessage());
        }
        // When no user was resolved, the entity's createdBy is used. userId can then name the
        // creator rather than whoever made this revision.
        if(user == null)
        {
            Container container = auditData.getEntity();
            userId = container.getCreatedBy();
        }
        containerAuditTrail.setUserId(userId);
        // This is the login id as it stands on the AuditData, possibly inherited from an earlier
        // revision in getAuditTrailList.
        containerAuditTrail.setUserLoginId(auditData.getUserLoginId());
        containerAuditTrail.setDetails(detailString);
        containerAuditTrail.setOldValue(oldValue);
        containerAuditTrail.setNewValue(newValue);
        containerAuditTrail.setColumnName(columnName);
        containerAuditTrail.setEntity(auditData.getEntity());
        // checkedOut is non-null only for check-out and check-in entries. sentToUser is set only
        // by the stage and second-opinion helpers; other entries pass null for both.
        containerAuditTrail.setCheckedOut(checkedOut);
        containerAuditTrail.setSentToUser(sentToUser);
        // Appending at the end keeps detection order, which the final reverse in getAuditTrailList
        // depends on.
        containerAuditTrailLI.add(containerAuditTrail);
    }

    /**
     * @param userDAO
     *            the userDAO to set
     */
    public void setUserDAO(UserDAO userDAO)
    {
        this.userDAO = userDAO;
    }

    /**
     * returns UI stage name
     * @param stage
     * @return the display name of the stage, or the stage itself if unknown
     */
    private String getUIStage(String stage)
    {
        // Each check ignores case and is a separate if. A stage not among these six comes back
        // unchanged; ANALYZE_SAMPLE, for example, has no label here and appears raw in the
        // details.
        if(stage.equalsIgnoreCase(Constants.ContainerStage.REVIEW_VARIANTS.getValue()))
        {
            stage = "Variant Review";
        }
        if(stage.equalsIgnoreCase(Constants.ContainerStage.SEND_FOR_REPORT_GENERATION.getValue()))
        {
            stage = "Interpretation Assignment";
        }
        if(stage.equalsIgnoreCase(Constants.ContainerStage.FILTER_VARIANTS.getValue()))
        {
            stage = "Variant Filtering";
        }
        if(stage.equalsIgnoreCase(Constants.ContainerStage.CLASSIFY_VARIANTS.getValue()))
        {
            stage = "Variant Classification";
        }
        if(stage.equalsIgnoreCase(Constants.ContainerStage.GENERATE_REPORT.getValue()))
        {
            stage = "Report Generation";
        }
        if(stage.equalsIgnoreCase(Constants.ContainerStage.PUBLISH_REPORT.getValue()))
        {
            stage = "Report Publishing";
        }
        return stage;

    }
}
