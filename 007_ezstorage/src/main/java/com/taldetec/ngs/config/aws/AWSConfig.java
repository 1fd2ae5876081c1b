package com.taldetec.ngs.config.aws;

import java.util.Properties;

/**
 * AWS settings, held as properties (see EZSConfig for the names the storage reads).
 */
public class AWSConfig {

    protected Properties properties;

    public AWSConfig(Properties properties) {
        this.properties = properties;
    }

    public Properties getProperties() {
        return properties;
    }
}
