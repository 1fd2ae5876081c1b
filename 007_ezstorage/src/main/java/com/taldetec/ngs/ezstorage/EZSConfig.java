/*
 * Reads the storage settings from the Properties of a wrapped AWSConfig: credentials, an optional
 * session token, the bucket name and three S3 client limits. String settings come back as stored,
 * or null when absent, while the three integer settings fall back to the AWS SDK's
 * ClientConfiguration defaults.
 */
package com.taldetec.ngs.ezstorage;

import com.amazonaws.ClientConfiguration;
import com.taldetec.ngs.config.aws.AWSConfig;

/**
 * The settings of S3Storage and Authority, read from the properties of an AWSConfig. The key
 * names follow S3StorageFactory.ACCESS_KEY and SECRET_KEY; the S3 client settings default to the
 * SDK's.
 */
public class EZSConfig extends AWSConfig {

    /**
     * These are property names, not values: changing one changes which key every Properties source
     * must carry, including the test's config helper.
     */
    public static final String ACCESS_KEY = "com.taldetec.ngs.ezstorage.aws.access.key";
    public static final String SECRET_KEY = "com.taldetec.ngs.ezstorage.aws.secret.key";
    /** Set for temporary credentials only. */
    public static final String SESSION_TOKEN = "com.taldetec.ngs.ezstorage.aws.session.token";
    public static final String BUCKET_NAME = "com.taldetec.ngs.ezstorage.aws.bucket.name";
    public static final String S3_MAX_HTTP_SESSIONS = "com.taldetec.ngs.ezstorage.aws.s3.max.http.sessions";
    /** In milliseconds. */
    public static final String S3_CONNECTION_TIMEOUT = "com.taldetec.ngs.ezstorage.aws.s3.connection.timeout";
    /** In milliseconds. */
    public static final String S3_SOCKET_TIMEOUT = "com.taldetec.ngs.ezstorage.aws.s3.socket.timeout";

    /**
     * Keeps the same Properties object as the given config rather than a copy, so a property set
     * on either afterwards is seen by both; a null config throws NullPointerException here.
     */
    public EZSConfig(AWSConfig config) {
        super(config.getProperties());
    }

    public String getAccessKey() {
        return properties.getProperty(ACCESS_KEY);
    }

    public String getSecretKey() {
        return properties.getProperty(SECRET_KEY);
    }

    /** null for long-term keys. */
    public String getSessionToken() {
        return properties.getProperty(SESSION_TOKEN);
    }

    public String getBucketName() {
        return properties.getProperty(BUCKET_NAME);
    }

    public int getS3MaxHttpSessions() {
        // An absent property yields ClientConfiguration.DEFAULT_MAX_CONNECTIONS; the two timeout
        // getters below follow the same rule with their own SDK defaults.
        return getInt(S3_MAX_HTTP_SESSIONS, ClientConfiguration.DEFAULT_MAX_CONNECTIONS);
    }

    public int getS3ConnectionTimeout() {
        return getInt(S3_CONNECTION_TIMEOUT, ClientConfiguration.DEFAULT_CONNECTION_TIMEOUT);
    }

    public int getS3SocketTimeout() {
        return getInt(S3_SOCKET_TIMEOUT, ClientConfiguration.DEFAULT_SOCKET_TIMEOUT);
    }

    private int getInt(String name, int defaultValue) {
        String value = properties.getProperty(name);
        // A present value is trimmed before parsing, so " 5000 " reads as 5000, but an empty or
        // non-numeric value throws NumberFormatException instead of falling back to the default.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
