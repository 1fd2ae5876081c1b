package com.taldetec.ngs.ezstorage.security;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClient;
import com.amazonaws.services.securitytoken.model.GetFederationTokenRequest;
import com.amazonaws.services.securitytoken.model.GetFederationTokenResult;
import com.taldetec.ngs.ezstorage.EZSConfig;

/**
 * The object is used to set temporary federated credentials based on an IAM
 * user policy for a bucket. The policy is set for each organization which
 * allows a file transfer for a given prefix as well as restricting further
 * operations with the prefix.
 */
public class Authority {
	
    /**
     * Tokens are issued on behalf of the IAM user whose keys come from the configuration. That
     * user needs GetFederationToken, which setS3Policy grants.
     */
    AWSSecurityTokenServiceClient client;

    /** The temporary security policy is created under this name. */
    private String name = "iradmin-delegate";
    
    private String bucketName;

    public Authority(EZSConfig cfg) {
        BasicAWSCredentials credentials = new BasicAWSCredentials(cfg.getAccessKey(), cfg.getSecretKey());
        client = new AWSSecurityTokenServiceClient(credentials);
        String endpoint = System.getProperty("com.taldetec.ngs.ezstorage.aws.sts.endpoint"); // a local STS service instead of AWS
        if (endpoint != null) client.setEndpoint(endpoint);
        bucketName = cfg.getBucketName();
    }

    /**
     * @param organizationName is the first prefix in a S3 object key. The
     *                         token authorizes actions against objects that
     *                         have this prefix.
     * @return temporary credentials for accessing the S3 bucket.
     */
    public FileTransferCredentials getToken(String organizationName, int duration) {
        // The federated user name is always the same, so tokens differ only by their session
        // policy.
        GetFederationTokenRequest request = new GetFederationTokenRequest(name);
        // In seconds. STS rejects values outside its allowed range.
        request.setDurationSeconds(duration);
        // The session policy narrows access to keys under organizationName/. An empty name allows
        // the whole bucket.
        request.setPolicy(Administrator.getS3UserPolicyDocument(bucketName, organizationName));

        GetFederationTokenResult federationToken = client.getFederationToken(request);
        return new FileTransferCredentials(federationToken.getCredentials(), bucketName);
    }

    public String getDelegateName() {
        return name;
    }

}
