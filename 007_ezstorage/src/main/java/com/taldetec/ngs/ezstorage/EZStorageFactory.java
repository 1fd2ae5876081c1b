package com.taldetec.ngs.ezstorage;

/**
 * Base of the factories that build an EasyStorage for one organization and user.
 */
public abstract class EZStorageFactory {

    protected String organizationName;
    protected String userName;

    public abstract EasyStorage getStorage();
}
