/*
 * Hooks into Spring bean creation so that, after each bean other than the version provider and the
 * two DAOs is initialized, the latest version is requested from LatestVersionProvider, which
 * caches it once fetched. Any exception from that request is printed and swallowed, and both
 * callbacks return every bean unchanged.
 */
package com.taldetec.ngs.dataaccess.spring.util;

import com.taldetec.ngs.dataaccess.spring.api.GenericDAO;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Class to process the Bean object after initialization
 */
public class BeanPostProcessorImpl implements BeanPostProcessor {

    @Autowired
    private LatestVersionProvider latestVersionProvider;

    /**
     * {@inheritDoc}
     */
    @Transactional(readOnly = true, propagation = Propagation.REQUIRED)
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        try {
            
            // Names are compared case-insensitively with simple class names, so beans named
            // latestVersionProvider, genericDAO or versionDAO are skipped and the request is not
            // made while those beans are being created.
            if (!beanName.equalsIgnoreCase(LatestVersionProvider.class.getSimpleName()) && 
                    !beanName.equalsIgnoreCase(GenericDAO.class.getSimpleName()) &&
                    !beanName.equalsIgnoreCase(VersionDAO.class.getSimpleName())) {
                latestVersionProvider.getLatestVersion();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * {@inheritDoc}
     */
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

}
