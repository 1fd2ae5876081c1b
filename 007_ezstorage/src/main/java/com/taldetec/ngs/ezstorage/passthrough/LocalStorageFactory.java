/*
 * Builds LocalStorage instances; the AWS configuration given to the constructor is not kept, and
 * each storage is tied to the organizationName field inherited from EZStorageFactory.
 */
package com.taldetec.ngs.ezstorage.passthrough;

import com.taldetec.ngs.config.aws.AWSConfig;
import com.taldetec.ngs.ezstorage.EZStorageFactory;
import com.taldetec.ngs.ezstorage.EasyStorage;

/**
 * Generates a new instance of LocalStorage.
 * 
 */
public class LocalStorageFactory extends EZStorageFactory{
    
    public LocalStorageFactory(AWSConfig primaryStorageConfig) {
    }

    @Override
    public EasyStorage getStorage() {
        return new LocalStorage(organizationName);
    }
}
