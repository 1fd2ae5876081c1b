package com.taldetec.ngs.ezstorage.security;

import com.amazonaws.services.securitytoken.model.Credentials;

/**
 * Bundle used to return tokens and an access key to upload a file. The access
 * key is associated with an IAM user which has a policy that allows it to
 * upload to a S3 bucket. The caller sets the access key ID and secret access key
 * for communication via the API. The bucket name is used by the caller when 
 * allocating the object key name.
 */
public class FileTransferCredentials {
	    private String accessKeyId;       
	    private String secretAccessKey;  
	    private String sessionToken;
	    private String bucketName;

	    /**
	     * Leaves every field null until the setters are called.
	     */
	    public FileTransferCredentials(){}

	    /**
	     * The session token must accompany the access key pair. Temporary credentials are rejected
	     * without it.
	     */
	    public FileTransferCredentials(Credentials credentials, String bucketName) {
	        this.accessKeyId = credentials.getAccessKeyId();
	        this.secretAccessKey = credentials.getSecretAccessKey();
	        this.sessionToken = credentials.getSessionToken();
	        this.bucketName = bucketName;
	    }

	    
	    
	    public String getAccessKeyId() {
	        return accessKeyId;
	    }

	    public void setAccessKeyId(String accessKeyId) {
	        this.accessKeyId = accessKeyId;
	    }

	    public String getSecretAccessKey() {
	        return secretAccessKey;
	    }

	    /**
	     * The parameter sets the secret access key despite its name.
	     */
	    public void setSecretAccessKey(String secretKeyId) {
	        this.secretAccessKey = secretKeyId;
	    }

	    public String getSessionToken() {
	        return sessionToken;
	    }

	    public void setSessionToken(String sessionToken) {
	        this.sessionToken = sessionToken;
	    }



	    /**
	     * @return bucketName where the token can access.
	     */
	    public String getBucketName() {
	        // The bucket the session policy was written for, so object keys should be built within
	        // it.
	        return bucketName;
	    }

	    
	    /**
	     * @param bucketName sets the bucket assigned to the temporary token.
	     */
	    public void setBucketName(String bucketName) {
	        this.bucketName = bucketName;
	    }


}
