/*
 * Stamps each Envers revision entity with the name of the acting user. newRevision copies the
 * Spring context from ApplicationContextProvider into a static field. getRequestorUserName then
 * uses that field to fetch the provider bean, read the authentication from its security context
 * and return the principal. When the context is unset, or no usable JAAS token is present, the
 * actor is recorded as null.
 */
package com.taldetec.ngs.dataaccess.audit;

import org.apache.log4j.Logger;
import org.hibernate.envers.RevisionListener;
import org.springframework.context.ApplicationContext;
import org.springframework.security.authentication.jaas.JaasAuthenticationToken;

/**
 * GREntityAuditListener class listens for audit changes in the database for GREntity records
 *
 */
public class GREntityAuditListener implements RevisionListener {   
    
    private static ApplicationContext applicationContext;
    private static  Logger logger = Logger.getLogger(GREntityAuditListener.class);

    /**
     * Creates a new revision entity.
     *
     * @param revisionEntity the revision entity
     */
    @Override
    public void newRevision(Object revisionEntity) {
        GRRevEntity grRevEntity = (GRRevEntity) revisionEntity;

        // Refreshed on every revision because getRequestorUserName reads this static field. A
        // direct call before any revision has run would find it unset.
        applicationContext = ApplicationContextProvider.getApplicationContext();
        String userName = null;
        if (applicationContext != null) {
            userName = getRequestorUserName();
        }
        grRevEntity.setActor(userName);
    }

    /**
     * Gets the requestor user name
     * @return requestor user name
     */
    public static String getRequestorUserName() {

        try {

            ApplicationContextProvider applicationProvider = (ApplicationContextProvider) applicationContext.getBean("applicationContextProviderMgc");

            JaasAuthenticationToken result = (JaasAuthenticationToken) applicationProvider.getSecurityContext().getAuthentication();

            if (result == null || result.getLoginContext() == null) {
                String errorMsg = "Login Context is  missing.";
                logger.error(errorMsg);
                return null;
            } else {
                return result.getPrincipal().toString();
            }
        } catch (ClassCastException e) {
            // A non-JAAS authentication, such as an anonymous token, fails the cast above and
            // falls through to return null.
            logger.info("Handled ClassCastException for AnnonymousAuthenticationToken..");
        }
        return null;
    }

}
