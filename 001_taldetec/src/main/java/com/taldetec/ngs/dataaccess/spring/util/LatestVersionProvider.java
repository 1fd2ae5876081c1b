package com.taldetec.ngs.dataaccess.spring.util;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.mgc.entities.Version;

/**
 * Supplies the latest version. BeanPostProcessorImpl calls it after most beans are initialized.
 */
public interface LatestVersionProvider {

    /**
     * Get the latest version in the system
     * 
     * @return Version
     * @throws GREntityNotFoundException
     */
    public  Version getLatestVersion() throws GRDatabaseException,GREntityNotFoundException ;
}
