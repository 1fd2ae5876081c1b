/*
 * Supplies the latest active Version, asking VersionDAO on each call until it first returns a
 * non-null value and then returning that cached object on every later call; setVersionDAO must be
 * called first.
 */
package com.taldetec.ngs.dataaccess.spring.util;

import com.taldetec.ngs.dataaccess.exception.GRDatabaseException;
import com.taldetec.ngs.dataaccess.exception.GREntityNotFoundException;
import com.taldetec.ngs.dataaccess.spring.api.VersionDAO;
import com.taldetec.ngs.mgc.entities.Version;

public class LatestVersionProviderImpl implements LatestVersionProvider{

    private VersionDAO versionDAO;

    private Version latestAppVersion;

    public void setVersionDAO(VersionDAO versionDAO) {
        this.versionDAO = versionDAO;
    }

    @Override
    public Version getLatestVersion() throws GRDatabaseException,GREntityNotFoundException {
        if (latestAppVersion == null) {
        latestAppVersion = versionDAO.getLatestActiveVersion();
        }
        return latestAppVersion;
    }

}
