package com.taldetec.ngs.dataaccess.audit;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * ApplicationContextProvider class gets the application context
 *
 */
public class ApplicationContextProvider implements ApplicationContextAware {

    /**
     * Static so the context injected into one instance is visible to every static caller; the most
     * recent injection replaces any earlier one.
     */
    private static ApplicationContext applicationContext = null;

    private SecurityContextHolder securityContextHolder;

    /**
     * Gets the application context
     *
     * @return application context
     */
    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Called by Spring when the bean is created; until then the static getters return null or
     * fail.
     */
    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        ApplicationContextProvider.applicationContext = applicationContext;
    }

    /**
     * Sets the security context holder
     *
     * @param securityContextHolder
     */
    public void setSecurityContextHolder(SecurityContextHolder securityContextHolder) {
        this.securityContextHolder = securityContextHolder;
        System.out.println("*************************** securityContextHolder :::: " + securityContextHolder);
    }

    /**
     * Requires setSecurityContextHolder to have been called first; otherwise the holder field is
     * null.
     */
    public SecurityContext getSecurityContext() {
        return this.securityContextHolder.getContext();
    }

    /**
     * Gets the Spring-managed bean instance by name.
     *
     * @param name name of the bean
     * @return bean instance
     */
    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }
}
