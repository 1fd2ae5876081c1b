/*
 * Builds an S3-backed EasyStorage from AWS settings. The config constructors keep an EZSConfig,
 * wrapping a plain AWSConfig when needed. getStorage then reads the keys, an optional session
 * token, the bucket, and the HTTP connection limit and timeouts from it, and creates a new
 * S3Storage on each call.
 */
package com.taldetec.ngs.ezstorage.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.BasicSessionCredentials;
import com.taldetec.ngs.config.aws.AWSConfig;
import com.taldetec.ngs.ezstorage.EZSConfig;
import com.taldetec.ngs.ezstorage.EZStorageFactory;
import com.taldetec.ngs.ezstorage.EasyStorage;

public class S3StorageFactory extends EZStorageFactory {
    
    static final String ACCESS_KEY = "com.taldetec.ngs.ezstorage.aws.access.key";
    static final String SECRET_KEY = "com.taldetec.ngs.ezstorage.aws.secret.key";

    private EZSConfig config;

    public S3StorageFactory() {
    }

    public S3StorageFactory(AWSConfig config) {
        // An EZSConfig is kept as is; any other AWSConfig is wrapped so the getters used in
        // getStorage are available.
        if (config instanceof EZSConfig) {
            this.config = (EZSConfig) config;
        } else {
            this.config = new EZSConfig(config);
        }
    }

    public S3StorageFactory(String organizationName, String userName, AWSConfig config) {
        this(config);
        this.organizationName = organizationName;
        this.userName = userName;
    }

    @Override
    public EasyStorage getStorage() {
        String accessKey = config.getAccessKey();
        String secretKey = config.getSecretKey();
        AWSCredentials credentials = null;
        String token = config.getSessionToken();
        // A session token means temporary credentials, so the three-part session credentials are
        // used; without one, only the key pair is used.
        if (token != null) {
            credentials = new BasicSessionCredentials(accessKey, secretKey, token);
        } else {
            credentials = new BasicAWSCredentials(accessKey, secretKey);
        }
        
        String bucketName = config.getBucketName();
        int maxHttpConnection = config.getS3MaxHttpSessions();
        int connectionTimeOut = config.getS3ConnectionTimeout();
        int socketTimeOut = config.getS3SocketTimeout();
        
        return new S3Storage(organizationName, userName, bucketName, credentials, maxHttpConnection, connectionTimeOut, socketTimeOut);
    }

}
