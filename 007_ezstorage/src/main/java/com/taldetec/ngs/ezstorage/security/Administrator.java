/*
 * Command-line administration of IAM users for the S3 storage bucket, plus static helpers that
 * build the S3 access policies this tool attaches and that Authority uses to scope federation
 * tokens. main parses options and credentials, builds one Administrator around an IAM client, and
 * dispatches a command to instance methods that each issue one or more IAM calls. Create commands
 * look up the user, create it on NoSuchEntityException, write a named inline policy, then reuse
 * the first existing access key or create one. The static accessKeyId and secretAccessKey are
 * filled by the -c property file or by positional arguments before the client is built.
 */
package com.taldetec.ngs.ezstorage.security;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.policy.Action;
import com.amazonaws.auth.policy.Policy;
import com.amazonaws.auth.policy.Resource;
import com.amazonaws.auth.policy.Statement;
import com.amazonaws.auth.policy.actions.S3Actions;
import com.amazonaws.auth.policy.actions.SecurityTokenServiceActions;
import com.amazonaws.auth.policy.resources.S3BucketResource;
import com.amazonaws.auth.policy.resources.S3ObjectResource;
import com.amazonaws.services.identitymanagement.AmazonIdentityManagementClient;
import com.amazonaws.services.identitymanagement.model.AccessKey;
import com.amazonaws.services.identitymanagement.model.AccessKeyMetadata;
import com.amazonaws.services.identitymanagement.model.CreateAccessKeyRequest;
import com.amazonaws.services.identitymanagement.model.CreateAccessKeyResult;
import com.amazonaws.services.identitymanagement.model.CreateUserRequest;
import com.amazonaws.services.identitymanagement.model.CreateUserResult;
import com.amazonaws.services.identitymanagement.model.DeleteAccessKeyRequest;
import com.amazonaws.services.identitymanagement.model.DeleteUserPolicyRequest;
import com.amazonaws.services.identitymanagement.model.DeleteUserRequest;
import com.amazonaws.services.identitymanagement.model.GetAccountSummaryRequest;
import com.amazonaws.services.identitymanagement.model.GetAccountSummaryResult;
import com.amazonaws.services.identitymanagement.model.GetUserPolicyRequest;
import com.amazonaws.services.identitymanagement.model.GetUserPolicyResult;
import com.amazonaws.services.identitymanagement.model.GetUserRequest;
import com.amazonaws.services.identitymanagement.model.GetUserResult;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysRequest;
import com.amazonaws.services.identitymanagement.model.ListAccessKeysResult;
import com.amazonaws.services.identitymanagement.model.ListUserPoliciesRequest;
import com.amazonaws.services.identitymanagement.model.ListUserPoliciesResult;
import com.amazonaws.services.identitymanagement.model.ListUsersRequest;
import com.amazonaws.services.identitymanagement.model.ListUsersResult;
import com.amazonaws.services.identitymanagement.model.NoSuchEntityException;
import com.amazonaws.services.identitymanagement.model.PutUserPolicyRequest;
import com.amazonaws.services.identitymanagement.model.User;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Manage the creation of users who can access the S3 bucket. An access key is
 * used when performing S3Actions on the bucket(download or upload data file).
 */
public class Administrator {


    /**
     * Printed both for -help and when too few positional arguments remain after option parsing; in
     * both cases the process exits with status 1.
     */
    private final static String HELP_TEXT = ("Manage IAM users\n" +
        "Usage:\n" +
        " iam-admin.sh [options] command [accessKeyId secretKey] userName\n" +
        "Commands:\n" +
        "  create-user   Create or update an IAM user that has access to\n" +
        "                  S3 and can create temporary credentials. If the\n" +
        "                  user is newly created, writes the new accessKeyId\n" +
        "                  and secretAccessKey to standard out.\n" +
        "  describe-user Write the user name, accessKeyId, and permission\n" +
        "                  policy to standard out\n" +
        "  delete-user   Delete the IAM user.\n" +
        "  create-admin  Create or update an IAM user that has permission\n" +
        "                  to create new IAM users with access to S3.\n" +
        "                  The first creation of this user needs the account\n"  +
        "                  credentials, but once created this user can create\n" +
        "                  the other users, including other admin users.\n" +
        "Options:\n" +
        "  -c file       Read the accessKeyId and secretKey from a property file.\n" +
        "  -help         Write this text to standard out.\n" +
        "  --javadebug   Enables remote debugging of the Java code.\n" +
        "  --port xxx    TCP/IP port to attach debugger. Defaults to 8000.\n" +
        "  --debug       Prints selected script variables to standard out.\n" +
        "  --tools       Adds options to enable asserts and memory dump on\n" +
        "                  out of memory error.\n" +
        "  --memory xxx  Sets the maximum java heap space to xxx.\n" +
        "  --nosuspend   By default java suspends and waits for the\n" +
        "                  debugger to attach. This turns that off.\n");

    /**
     * Zero-length array passed to List.toArray only to fix the element type; toArray allocates a
     * correctly sized Statement array each time.
     */
    private static final Statement[] STATEMENT_TYPER = new Statement[]{};
    /**
     * Single IAM client built in the constructor with the caller's credentials; every instance
     * method goes through it.
     */
    private AmazonIdentityManagementClient client;

    /** Maps user name to access key. */
    private Map<String, AccessKey> accessKeys = new HashMap<String, AccessKey>();

   /**
    * Fixed inline policy names, so rerunning create-admin or create-user replaces the same policy
    * through putUserPolicy instead of adding another one.
    */
   private static final String ADMIN_POLICY_NAME = "admin";
   private static final String S3_POLICY_NAME = "userS3Policy";

   /**
    * Shared by main and loadPropertyFile: a non-null accessKeyId after option parsing tells main
    * not to read credentials from the positional arguments.
    */
   private static String accessKeyId;
   private static String secretAccessKey;
   /**
    * The parameters shadow the static fields of the same names, so the client uses whatever values
    * main passes in.
    */
   public Administrator(String accessKeyId, String secretAccessKey) {
    // create a client connection based on an access key and secret key
        BasicAWSCredentials credentials = new BasicAWSCredentials(accessKeyId, secretAccessKey);
        client = new AmazonIdentityManagementClient(credentials);
        // When this system property is set, every IAM request goes to that endpoint instead of the
        // default AWS one.
        String endpoint = System.getProperty("com.taldetec.ngs.ezstorage.aws.iam.endpoint"); // a local IAM service instead of AWS
        if (endpoint != null) client.setEndpoint(endpoint);
    }


    /**
     * Execute administrative functions on an existing or a new user. The user
     * is created if the requested user does not exist.
     * 
     * <pre>
     * create-user   - create or update a user with access to the S3 bucket
     * create-admin  - create or update a user that can manage IAM users
     * delete-user   - remove user with its access keys and policies
     * describe-user - show user details including IAM policy
     * </pre>
     * 
     */
    public static void main(String[] args) {
    	  String option = null;
    	  int base = 0;
    	  // minargs counts the positional arguments still required: command, accessKeyId,
    	  // secretKey and userName, or only command and userName once -c has supplied the
    	  // credentials.
    	  int minargs = 4;
          // Consumes leading dash options until a non-option appears. For "-c creds.properties
          // create-user alice bucket", base ends at 2 with minargs 2, so the command is args[2].
          do  {
        	  option = base < args.length ? args[base] : null;
        	  if (option != null && option.startsWith("-")) {
        		  switch(option) {
        		  case "-help": {
    		             System.out.println(HELP_TEXT);
    		             System.exit(1);
    		             break;
        		  } case "-c": {
    		             // Steps over "-c" to the file name, loads it, then steps past the file
    		             // name, leaving base on the next unread argument.
    		             base++;
    		             loadPropertyFile(args[base]);
    		             base++;
    		             minargs = 2;
    		             break;
        		  } default: {
        			  // An unrecognised dash option stops the loop without advancing base, so it
        			  // is read as the command and ends in "Unknown command".
        			  option = null;
        			  break;
        		  }
        		  }
        	  } else {
        		  option = null;
        	  }
          } while ((option != null) && (base < args.length));
    	  
          // Counts only the arguments from base on, so option words do not count toward the
          // required positional arguments.
          if (args.length - base < minargs) {
                System.out.println(HELP_TEXT);
                System.exit(1);
          }
    	  String command = args[base++];
    	  // If -c was not given, or the file lacked aws.access.key.id, the key pair is taken from
    	  // the two arguments after the command.
    	  if (accessKeyId == null) {
    		  accessKeyId = args[base++];
    		  secretAccessKey = args[base++];
    	  }
          String userName = args[base++];
          Administrator admin = new Administrator(accessKeyId, secretAccessKey);

        // The bucket name is read only inside the create-user branch, so only that command takes a
        // fifth positional argument.
        switch (command) {
        case "delete-user":
        	admin.removeUser(userName);
        	break;
        case "describe-user":
           	for (String line: admin.describeUser(userName)) {
                System.out.println(line);        		
        	}
        	break;
        case "create-admin": {
            User user = null; 
            // getUser throws NoSuchEntityException for an unknown name, and that exception is what
            // triggers creation; any other failure propagates out of main.
            try {
                user = admin.getUser(userName);
            } catch (NoSuchEntityException e) {
                try {
                    user = admin.createUser(userName);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    System.exit(1);
                }
            }
            // Runs for both new and existing users, so an existing admin's policy is rewritten to
            // the current statements.
            admin.setAdminPolicy(userName);
            System.out.printf("Admin User: %s%n", user.getUserName());
            String userAccessKey = null;
            AccessKey keys = null;
            // Only the first listed key ID is reported; a new key is created only when the user
            // has none.
            for (String key : admin.listAccessKeys(userName)) {
                userAccessKey = key;
                break;
            }
            if (userAccessKey == null) {
                keys = admin.createAccessKey(user.getUserName());
                userAccessKey = keys.getAccessKeyId();
            }
            System.out.printf("AccessKeyId: %s%n", userAccessKey);
            // keys is non-null only when a key was created in this run, because listAccessKeys
            // returns IDs without secrets; an existing key's secret is therefore never printed.
            if (keys != null) {
                System.out.printf("SecretAccessKey: %s%n",
                    keys.getSecretAccessKey());
            }
            break;
            }
        case "create-user": {
            // Checks the total argument count, including any options. For "-c f create-user alice"
            // the count is 4, so the parameter message is shown and the process exits with status
            // 1.
            if (args.length < 5) {
                System.out.println("Parameters: command accessKeyId secretKey userName bucketName");
                System.exit(1);
            }
            String bucketName = args[base++];

            User user = null;
            try {
                user = admin.getUser(userName);
            } catch (NoSuchEntityException e) {
                try {
                    user = admin.createUser(userName);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                    System.exit(1);
                }
            }
            // Writes the userS3Policy inline policy for the named bucket whether or not the user
            // already existed.
            admin.setS3Policy(userName, bucketName);
            System.out.printf("User: %s%n", user.getUserName());
            String userAccessKey = null;
            AccessKey keys = null;
            for (String key : admin.listAccessKeys(userName)) {
            	userAccessKey = key;
            	break;
            }
            if (userAccessKey == null) {
                keys = admin.createAccessKey(user.getUserName());
                userAccessKey = keys.getAccessKeyId();
            }
            System.out.printf("AccessKeyId: %s%n", userAccessKey);
            if (keys != null) {
                System.out.printf("SecretAccessKey: %s%n", keys.getSecretAccessKey());
            }
            break;
        }
        default: {
        	System.out.println("Unknown command: " + command);
        }
        }
    }

	/**
	 * Fills the static credential fields from aws.access.key.id and aws.secret.key; a missing
	 * property leaves that field null. A missing file exits with status 2 and any other read error
	 * with status 3.
	 */
	private static void loadPropertyFile(String fileName) {
        Properties properties = new Properties();
        try (InputStream stream = new FileInputStream(fileName)) {
            properties.load(stream);
            accessKeyId = properties.getProperty("aws.access.key.id");
            secretAccessKey = properties.getProperty("aws.secret.key");
        } catch (FileNotFoundException e) {
        	System.err.printf("Improper argument to -c option: %s%n", e.getMessage());
        	System.exit(2);
        } catch (IOException e) {
        	System.err.printf("Unable to read file: %s.%n%s", fileName, e.getMessage());
        	System.exit(3);
        }
	}

    /**
     * Builds a two-statement inline policy: all S3 actions on every bucket, and iam:* on every
     * user ARN in the account of the credentials running this tool, stored under the name "admin".
     */
    private void setAdminPolicy(String userName) {
        List<Statement> statements = new ArrayList<>();
        // getUser() with no name returns the user behind the client's credentials. The regex keeps
        // the first five colon-terminated fields and appends "user", so
        // "arn:aws:iam::ACCOUNT:user/admin" becomes "arn:aws:iam::ACCOUNT:user".
        String iamPrefix = this.getUser().getArn().replaceFirst("^((?:[^:]*:){5}).*$", "$1user");
        String allS3buckets = String.format("arn:aws:s3:::*");
        statements.add(new Statement(Statement.Effect.Allow)
                            .withActions(S3Actions.AllS3Actions)
                            .withResources(new Resource(allS3buckets))
                       );
        String allUsers = String.format("%s/*", iamPrefix);
        String[] actionNames = { "CreateUser" };
        Action[] actions = new Action[actionNames.length];
        for (int j=0; j< actionNames.length; j++) {
            String actionName = "iam:*";
            // The Action is an anonymous implementation whose name is always "iam:*", so the
            // one-element actionNames array yields a single wildcard IAM action.
            actions[j] = new Action() {

            public String getActionName() {
                return "iam:*";
            }
        };
    }
        statements.add(new Statement(Statement.Effect.Allow)
                            .withActions(actions)
                            .withResources(new Resource(allUsers))
                    );

        // Policy.toJson serialises the statements into the JSON document that putUserPolicy
        // stores.
        Policy policy = new Policy().withStatements(statements.toArray(STATEMENT_TYPER));
        PutUserPolicyRequest putUserPolicyRequest = new PutUserPolicyRequest(userName, ADMIN_POLICY_NAME, policy.toJson());
        client.putUserPolicy(putUserPolicyRequest);
    }

    /**
     * @return the newly created user.
     */
    public User createUser(String userName) {
        CreateUserRequest request = new CreateUserRequest(userName);
        // Places the user at the root path "/", which keeps its ARN in the "user/name" form that
        // setAdminPolicy's regex relies on.
        request.setPath("/");

        CreateUserResult result = client.createUser(request);
        User user = result.getUser() ;
        return user;
    }

    /** The user is deleted. */
    public void deleteUser(String userName) {
        DeleteUserRequest request = new DeleteUserRequest(userName);
        client.deleteUser(request);
    }

    /** @return the newly created access key. */
    public AccessKey createAccessKey(String userName) {
        CreateAccessKeyRequest request = new CreateAccessKeyRequest().withUserName(userName);
        CreateAccessKeyResult result = client.createAccessKey(request);
        // The key is kept in the per-instance map, where a later key created for the same user
        // replaces the earlier one; getAccessKey reads only from this map.
        AccessKey accessKey = result.getAccessKey();

        // save in hash
        accessKeys.put(userName, accessKey);

        // return the access key
        return accessKey;
    }

    /** Remove the association of the accessKeyId from the user. */
    public void deleteAccessKeyId(String userName, String accessKeyId) {
        DeleteAccessKeyRequest request = new DeleteAccessKeyRequest().withUserName(userName).withAccessKeyId(accessKeyId);
        client.deleteAccessKey(request);
    }

    public String getAccountSummary() {
        // get the account summary
        GetAccountSummaryRequest request = new GetAccountSummaryRequest();
        GetAccountSummaryResult accountSummary = client.getAccountSummary(request);
        return accountSummary.toString();
    }

    /** @return the access key IDs assigned to the user. */
    public List<String> listAccessKeys(String userName) {
        ListAccessKeysRequest request = new ListAccessKeysRequest().withUserName(userName);
        ListAccessKeysResult listAccessKeys = client.listAccessKeys(request);
        List<AccessKeyMetadata> accessKeyMetadata = listAccessKeys.getAccessKeyMetadata();

        List<String> keys = new ArrayList<>(accessKeyMetadata.size());
        for (AccessKeyMetadata metadata : accessKeyMetadata) {
            keys.add(metadata.getAccessKeyId());
        }
        return keys;
    }

    /** @return the policy names associated with a user. */
    public List<String> listUserPolicies(String userName) {
        ListUserPoliciesRequest request = new ListUserPoliciesRequest(userName);
        ListUserPoliciesResult result = client.listUserPolicies(request);
        return result.getPolicyNames();
    }

    /** @return a string with the JSON representation of the Policy. */
    public String getUserPolicy(String userName, String policyName) {
        GetUserPolicyRequest request = new GetUserPolicyRequest();
        request.withPolicyName(policyName).withUserName(userName);
        GetUserPolicyResult userPolicy = client.getUserPolicy(request);
        return userPolicy.getPolicyDocument();
    }

    /** Fill list with lines that describes the inputs user. */
    public List<String> describeUser(String userName) {
        List<String> description = new ArrayList<String>();
        description.add(String.format("User: %s", userName));
        for (String key : listAccessKeys(userName)) {
                description.add(String.format("AccessKeyId: %s", key));
        }
        for (String name : listUserPolicies(userName)) {
            String userPolicy = getUserPolicy(userName, name);
            String jsonstring = null;
            try {
                // The policy document from getUserPolicy is URL-decoded before printing; UTF-8 is
                // always supported, so the wrapping RuntimeException is not expected.
                jsonstring = URLDecoder.decode(userPolicy, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            // Splitting at every comma, including commas inside string values, breaks the JSON
            // into one fragment per element for a readable listing.
            String[] lines = jsonstring.split(",");
            description.add("Policy: " + name);
            int k = lines.length;
            for (String line : lines) {
                line = "\t" + line ;
                // k counts down from the fragment count, so every fragment except the last gets
                // its comma back. {"a":1,"b":2} becomes a tab plus {"a":1, then a tab plus "b":2}.
                if (--k > 0) {
                    description.add(line + ",");
                } else {
                    description.add(line);
                }
            }
        }
        return description;
    }

    /**
     * This policy allows the user to get a federated token and to perform
     * S3Actions on the AWS S3 bucket. The policy is assigned to the user on AWS.
     */
    public void setS3Policy(String userName, String bucketName) {
        // Stores the bucket-wide S3 statements plus GetFederationToken under the userS3Policy
        // name, replacing any earlier version of that policy.
        String policyDocument = getIAMS3UserPolicyDocument(bucketName);
        PutUserPolicyRequest request = new PutUserPolicyRequest(userName, S3_POLICY_NAME, policyDocument);
        client.putUserPolicy(request);
    }

    public static String getIAMS3UserPolicyDocument(String bucketName)  {
        Policy policy = getIAMS3UserPolicy(bucketName);
        String policyDocument = policy.toJson();
        return policyDocument;
    }

    /**
     * Combines the bucket-wide S3 statements (empty organization, so key pattern "*") with
     * permission to call GetFederationToken on any resource, which lets the user request temporary
     * credentials.
     */
    public static Policy getIAMS3UserPolicy(String bucketName)
    {
        List<Statement> statements = getS3UserPolicyStatements(bucketName, "");
        statements.add(new Statement(Statement.Effect.Allow)
                            .withActions(SecurityTokenServiceActions.GetFederationToken)
                            .withResources(new Resource("*"))
                      );

        Policy policy = new Policy().withStatements(statements.toArray(STATEMENT_TYPER));
        return (policy);
    }

    /**
     * organizationName must not be null, since its length is read. Authority passes an
     * organization here through getS3UserPolicyDocument to limit a federation token to that
     * organization's key prefix.
     */
    public static List<Statement> getS3UserPolicyStatements(String bucketName, String organizationName) {
        // An empty organization grants every key in the bucket; "acme" grants only keys under
        // "acme/".
        String keyPattern = organizationName.length() == 0 ? "*" : organizationName + "/*";
        List<Statement> statements = new ArrayList<>();
        // Listing is granted on the bucket itself, without any prefix limit, because ListObjects
        // applies to a bucket resource rather than to object keys.
        statements.add(new Statement(Statement.Effect.Allow)
                                .withActions(S3Actions.ListObjects)
                                .withResources(new S3BucketResource(bucketName))
                          );

        // Read, write and delete apply only to object ARNs matching the key pattern, so a prefixed
        // policy cannot touch other organizations' objects.
        statements.add(new Statement(Statement.Effect.Allow)
                                .withActions(S3Actions.GetObject, S3Actions.PutObject, S3Actions.DeleteObject)
                                .withResources(new S3ObjectResource(bucketName, keyPattern))
                          );
        return statements;
    }

    public static String getS3UserPolicyDocument(String bucketName, String organizationName) {
        // Contains no STS statement, unlike getIAMS3UserPolicy, so the document grants only the S3
        // access.
        Policy policy = new Policy().withStatements(getS3UserPolicyStatements(bucketName, organizationName).toArray(STATEMENT_TYPER));
        return policy.toJson();
    }

   /** Expunges all the policies associated with the user. */
   public void deleteUserPolicies(String userName) {
        // Deletes each inline policy by name with one request per policy.
        ListUserPoliciesRequest request = new ListUserPoliciesRequest(userName);
        ListUserPoliciesResult userPolicies = client.listUserPolicies(request);
        for (String policyName : userPolicies.getPolicyNames()) {
            deleteUserPolicy(userName, policyName);
        }
    }

    /** Expunges the named policy of the user. */
    public void deleteUserPolicy(String userName, String policyName) {
         DeleteUserPolicyRequest request = new DeleteUserPolicyRequest(userName, policyName);
         client.deleteUserPolicy(request);
     }

     /** @return the named user. */
    public User getUser(String userName) {
        // Throws NoSuchEntityException for an unknown user, which main uses to decide whether to
        // create the user.
        GetUserRequest request = new GetUserRequest().withUserName(userName);
        GetUserResult result = client.getUser(request);
        return result.getUser();
    }

    /**
     * Without a user name, IAM reports the user that owns the client's credentials; setAdminPolicy
     * uses this to derive the account's user ARN prefix.
     */
    public User getUser() {
        GetUserRequest request = new GetUserRequest();
        GetUserResult result = client.getUser(request);
        return result.getUser();
    }

    /**
     * Retrieve the access key assigned to the user or null if none has been assigned
     */
    public AccessKey getAccessKey(String userName) {
        // Returns only keys created through this instance's createAccessKey, so it is null for
        // users whose keys already existed or were made by another instance.
        return accessKeys.get(userName);
    }

    /** Expunge all the access keys assigned to the user. */
    public void deleteAccessKeys(String userName) {
        // Lists first and then deletes key by key; a user without keys results in no delete calls.
        List<String> keys = listAccessKeys(userName);
        for (String key : keys) {
            deleteAccessKeyId(userName, key);
        }
    }

    /** Expunge all the properties of this user. */
    void removeUser(String userName) {
        // Keys and inline policies are deleted before the user, because IAM refuses to delete a
        // user that still has them.
        deleteAccessKeys(userName);
        deleteUserPolicies(userName);
        deleteUser(userName);
    }

    public String getUserFromAccessKeyId(String accessKeyId) {
        ListUsersRequest request = new ListUsersRequest();
        List<User> users = new ArrayList<>();
        ListUsersResult page;
        // Follows the marker from page to page until isTruncated is no longer true, collecting
        // every user before any keys are checked.
        do {
            page = client.listUsers(request);
            users.addAll(page.getUsers());
            request.setMarker(page.getMarker());
        } while (Boolean.TRUE.equals(page.isTruncated()));

        // iterate over the users
        String userName = null;
        // Makes one listAccessKeys call per user, so the cost grows with the number of users in
        // the account.
        for (User user : users) {
            ListAccessKeysRequest akrequest = new ListAccessKeysRequest();
            akrequest.withUserName(user.getUserName());
            ListAccessKeysResult listAccessKeys = client.listAccessKeys(akrequest);
            List<AccessKeyMetadata> accessKeyMetadata = listAccessKeys.getAccessKeyMetadata();

            // iterate over the access keys associate with this user
            for (AccessKeyMetadata data : accessKeyMetadata) {
                // Returns at the first matching key ID; if no user owns the key, the loop ends and
                // the method returns null.
                if (data.getAccessKeyId().equals(accessKeyId)) {
                    return data.getUserName();
                }
            }
        }

        // the default is null
        return userName;
    }


}
