/*
 * Stores and retrieves local files and directories as Amazon S3 objects through the AWS SDK's
 * TransferManager, turning each absolute local path into an object key under an organization
 * prefix with fileToKey and turning keys back into paths with keyToFile. One TransferManager lives
 * in a static field guarded by a static lock and is shared by every instance. A credential
 * constructor replaces it when it sees a new access key id, and shutDownNow clears it. Uploads
 * record the user name as object metadata, and single-file uploads also record an MD5. Listings
 * page through ListObjects results of maxKeys entries, downloads choose a threaded or one-shot
 * path by size, and deletions skip paths that StorageUsage.isProtected reports.
 */
package com.taldetec.ngs.ezstorage.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.HttpMethod;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.event.ProgressListenerChain;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CreateBucketRequest;
import com.amazonaws.services.s3.model.DeleteObjectsRequest;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.GetObjectMetadataRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.amazonaws.services.s3.transfer.Download;
import com.amazonaws.services.s3.transfer.MultipleFileDownload;
import com.amazonaws.services.s3.transfer.MultipleFileUpload;
import com.amazonaws.services.s3.transfer.ObjectMetadataProvider;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.internal.DownloadImpl;
import com.amazonaws.services.s3.transfer.internal.MultipleFileDownloadImpl;
import com.amazonaws.services.s3.transfer.internal.MultipleFileTransferMonitor;
import com.amazonaws.services.s3.transfer.internal.TransferProgressImpl;
import com.amazonaws.services.s3.transfer.internal.TransferProgressUpdatingListener;
import com.amazonaws.util.BinaryUtils;
import com.amazonaws.util.Md5Utils;
import com.taldetec.ngs.ezstorage.EZSMonitor;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.LocalFileHelper;
import com.taldetec.ngs.ezstorage.StorageUsage;
import com.taldetec.ngs.ezstorage.UsageHelper;
import com.taldetec.ngs.ezstorage.util.FilesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class S3Storage
implements EasyStorage
{
    private final static Log log = LogFactory.getLog( S3Storage.class );
    /**
     * User-metadata key under which uploads record the user name; getUsageForUsers reads it back
     * from each object to total sizes per user.
     */
    private final static String USER_NAME = "ionreporter.user.name";
    /**
     * User-metadata key holding the Base64 MD5 set by makePutObjectRequest; the ranged openFile
     * returns it alongside the stream.
     */
    private final static String CONTENT_MD5 = "ionreporter.content.md5";
    private final static int MB = 1024*1024;  //One megabyte
    /**
     * retrieveFile hands a file to ThreadedDownloader only when its size is strictly greater than
     * this value, so a file of exactly 16,777,216 bytes still downloads in one piece.
     */
    private final static long DEFAULT_PARTWIZE_DOWNLOAD_THRESHOLD = 16*MB;  //we will do multi threaded downloads for 16+ megabytes by default.
    private final static int MAX_ENTRIES_TO_DELETE = 50;

    private String bucketName;
    private LocalFileHelper  helper = new LocalFileHelper();
    /**
     * Page size for every ListObjectsRequest built here; directoryExists and getVirtualFile look
     * only at the first page of this size.
     */
    private Integer maxKeys = 20;
    /**
     * Key prefix owner: its spaces become underscores in every key, so "My Org" stores under
     * "My_Org/"; copyDirectory swaps it temporarily.
     */
    private String organizationName;
    private Map<String,String> userMetadata;  //Holds the user name to be tracked.
    private long threshold = DEFAULT_PARTWIZE_DOWNLOAD_THRESHOLD;  //the point at which we switch to multi-threaded download.

    /**
     * Shared by all instances: the access key id of the credentials that built mgr, compared by
     * newCredentials to decide whether the shared manager must be rebuilt.
     */
    private static String     accessKeyId = null;
    /**
     * Lock guarding accessKeyId and mgr; getMgr reads under it, and the credential constructor and
     * shutDownNow change them under it.
     */
    private static Object     monitor = new Object();
    /**
     * The one TransferManager used by every instance; null before any credential constructor runs
     * and after shutDownNow.
     */
    private static TransferManager mgr = null;

    /**
     * Installs the given manager as the shared one for all instances but leaves accessKeyId
     * untouched, so a later credential constructor with the last-seen key keeps this manager; the
     * bucket is neither checked nor created.
     */
    private S3Storage(TransferManager mgr, String bucketName)
     {
        setMgr(mgr);
            this.bucketName = bucketName;

    }


    /**
     * Under the lock, discards the shared manager when the access key differs from the last one
     * seen, then builds a new one if none is present, using the given connection limit and
     * millisecond timeouts. Outside the lock it makes sure the bucket exists. Example: two
     * instances created with the same key share one manager; a third with another key shuts that
     * manager down for all three.
     */
    public S3Storage(String bucketName, AWSCredentials credentials, int maxHttpConnectionsForS3, int connectionTimeOutForS3, int socketTimeOutForS3 )
    {
        synchronized(monitor){
            // The first construction and any change of access key both stop the current manager,
            // which every existing instance is still using.
            if ( newCredentials(credentials) ){
                if ( mgr != null )
                    mgr.shutdownNow();
mgr = null;
            }
            accessKeyId = credentials.getAWSAccessKeyId();
            // Null both on first use and after shutDownNow, so a manager is built then even when
            // the key has not changed.
            if ( mgr == null){
                ClientConfiguration clientConfiguration = new ClientConfiguration();
                clientConfiguration.setMaxConnections(maxHttpConnectionsForS3);
                clientConfiguration.setConnectionTimeout(connectionTimeOutForS3);
                clientConfiguration.setSocketTimeout(socketTimeOutForS3);
                AmazonS3Client s3 = new AmazonS3Client(credentials, clientConfiguration);
                // A local S3 service (e.g. s3proxy) instead of AWS, addressed by path-style URLs.
                String endpoint = System.getProperty("com.taldetec.ngs.ezstorage.aws.s3.endpoint");
                // The system property is read only when a new manager is built, so setting it
                // later has no effect until the shared manager is replaced.
                if (endpoint != null) { s3.setEndpoint(endpoint); s3.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true)); }
                setMgr(new TransferManager(s3));
            }
        }
        // Takes the manager back through getMgr, so it is whatever is current once the lock is
        // released.
        AmazonS3 s3 = getMgr().getAmazonS3Client();
        // The bucket is checked and created on demand, so each construction makes network calls
        // and can throw the SDK's client or service exceptions.
        if (!s3.doesBucketExist(bucketName)){
            CreateBucketRequest createBucketRequest = new CreateBucketRequest(bucketName);
            s3.createBucket(createBucketRequest);
        }
        this.bucketName = bucketName;
    }

    /**
     * Returns true when no key has been recorded yet or when the key differs; only the access key
     * id is compared, so the same id with another secret keeps the existing manager.
     */
    private boolean newCredentials(AWSCredentials credentials)
    {
        if (accessKeyId != null && accessKeyId.equals(credentials.getAWSAccessKeyId()))
            return false;
return true;
    }

    /**
     * Adds the organization used as the key prefix and the user name recorded on each upload to
     * the credential constructor's setup.
     */
    public S3Storage(String organizationName, String userName, String bucketName, AWSCredentials credentials, int maxHttpConnection, int connectionTimeOut, int socketTimeOut)
  {
      this(bucketName, credentials, maxHttpConnection, connectionTimeOut, socketTimeOut);
      this.organizationName = organizationName;
      setUserMetadata(userName);

  }

    /**
     * The map is kept as a field: directory uploads send it as it is, and each single-file upload
     * sends a copy with its own MD5.
     */
    private void setUserMetadata(String userName)
  {
      userMetadata =  new HashMap<String,String>();
      userMetadata.put(USER_NAME, userName);
  }

    /**
     * Wraps an existing TransferManager, which then becomes the shared manager of every instance.
     */
    public S3Storage(String orgName, String userName, TransferManager transferManager, String bucketName)
    {
        this( transferManager, bucketName);
    this.organizationName = orgName;
    setUserMetadata(userName);
    }


    @Override
    public boolean isInEzs(File file)
    {
        // When no object has the key, directoryExists queries objectExists again, so a miss costs
        // two metadata requests and one listing.
        return objectExists(file) || directoryExists(file);
    }

    /**
     * Rejects anything but a regular file, uploads it with MD5 and AES-256 settings, and blocks
     * until the transfer ends; a failed transfer throws from waitForCompletion before the local
     * file is deleted.
     */
    @Override
    public void moveFileToEZS(File file) throws Exception
    {
        if (!file.isFile()){
            throw new IllegalArgumentException("Must be a file");
        }
        PutObjectRequest putObjectRequest = makePutObjectRequest(file);
        Transfer upload = getMgr().upload(putObjectRequest);
        upload.waitForCompletion();
        file.delete();
    }

    /**
     * Uploads the whole tree under the directory's key prefix, waits for every file, and only then
     * removes the local directory; objects get the user name and encryption but no MD5.
     */
    @Override
    public void moveDirectoryToEZS(File file) throws Exception
    {
        log.debug("Moving folder to S3. The folder is : " + file.getAbsolutePath());
        if (!file.isDirectory()){
            throw new IllegalArgumentException("Must be a directory");
        }
        boolean includeSubdirectories = true;
        // For org "My Org" and an existing directory /data/run, toURI adds a trailing slash,
        // giving the prefix "My_Org/data/run/".
        String virtualDirectoryKeyPrefix = S3Storage.fileToKey(organizationName, file);


            MultipleFileUpload uploadDirectory =
                    getMgr().uploadDirectory(bucketName, virtualDirectoryKeyPrefix,
                           file, includeSubdirectories, new ObjectMetadataProvider(){

                                @Override
                                public void provideObjectMetadata(File file, ObjectMetadata metadata)
                                {
                                    metadata.setUserMetadata( userMetadata );
                                    // Requests server-side AES-256 encryption on each object, as
                                    // single-file uploads do.
                                    metadata.setSSEAlgorithm("AES256");
                                    //don't do an MD5 calculation on big directories.
                                }

                            });
            // A failed file throws here, so deleteLocalDirectory does not run and the local tree
            // stays in place.
            uploadDirectory.waitForCompletion();
            deleteLocalDirectory(file);
            log.debug("Ended moving folder to S3. The folder is : " + file.getAbsolutePath());
    }


    /**
     * Builds an upload request for the file under its derived key. The file is read once here to
     * compute its MD5, which is stored both as user metadata and as Content-MD5, and the transfer
     * reads it again when it sends the bytes. If that read fails, the warning is logged and the
     * request carries only the user name, with neither MD5 nor encryption setting.
     */
    private PutObjectRequest makePutObjectRequest(File file)
    {
        PutObjectRequest putObjectRequest = null;
        FileInputStream stream = null;
        // Each request gets its own copy: uploads run concurrently, each with its own MD5.
        ObjectMetadata metadata = new ObjectMetadata();
        Map<String,String> userMetadata = new HashMap<String,String>(this.userMetadata);
        metadata.setUserMetadata(userMetadata);
        try{
            stream = new FileInputStream(file);
            byte[] bytes = Md5Utils.computeMD5Hash(stream);
            String md5 = BinaryUtils.toBase64(bytes);
            userMetadata.put(CONTENT_MD5, md5);
            // With Content-MD5 set, S3 rejects the upload if the bytes it receives do not hash to
            // this value.
            metadata.setContentMD5(md5);
            metadata.setSSEAlgorithm("AES256");
        }catch(IOException e){
            log.warn("Unable to compute MD5 digest: " + e.getMessage());
        }finally{
            IOUtils.closeQuietly( stream );
        }

        putObjectRequest = new PutObjectRequest(bucketName, fileToKey(organizationName, file), file).withMetadata(  metadata);
        return putObjectRequest;
    }

    /**
     * Iterative depth-first delete. A non-empty directory is pushed back before its children, so
     * it is popped again after them and deleted then; one still not empty at that point is left.
     * A null from listFiles is handled the same as an empty listing.
     */
    void deleteLocalDirectory(File dir)
    {
        Stack<File> dirs = new Stack<File>();
        Set<File> listed = new HashSet<File>();
        dirs.push(dir);
        do{
            File gonner = dirs.pop();
            File files[]  = gonner.listFiles();
            // listed.add is false the second time a directory is popped, so it is deleted then
            // instead of being listed again; without that check a directory whose contents cannot
            // be removed would be pushed back forever.
            if (files == null || files.length == 0 || !listed.add(gonner)){
                gonner.delete();
                continue;
            }else{
                dirs.push(gonner);
                for (File file : files){
                    if (file.isFile()){
                        // A failed file delete is ignored and simply leaves the parent directory
                        // non-empty.
                        file.delete();
                    }else
                        dirs.push(file);
                }
            }
        }while (!dirs.isEmpty());

    }

    /**
     * Key is the organization name with spaces made underscores, followed by the absolute path in
     * decoded URI form. Example: "My Org" and /data/a b.txt give "My_Org/data/a b.txt". An
     * existing directory gets a trailing slash from toURI, while a missing one does not.
     */
    public static String fileToKey(String organizationName, File file)
    {
        File prefix = new File(organizationName.replace(' ', '_'));

        File filePath = file.getAbsoluteFile();
        URI uri = filePath.toURI ();

        String key = prefix + uri.getPath ();

        return key;
    }

    @Override
    public String fileToURI(File file)
    {
        return String.format ("s3://%s/%s%s", bucketName, organizationName.replace(' ', '_'), file.getAbsolutePath());
    }


    @Override
    public void retrieveFile(File file) throws Exception
    {
        log.debug("Retrieving file : " + file.getAbsolutePath());
        // getSize sums every unprotected key starting with this file's key; a key with no objects
        // gives 0 and takes the one-shot path.
        long    length = getSize(file);
        if ( length > threshold ){
            ThreadedDownloader dl = new ThreadedDownloader(file, length, this );
            dl.download();
        }else
            retrieveFileAllAtOnce(file);
        log.debug("Ended retrieving file : " + file.getAbsolutePath());

    }

    /**
     * Creates the parent directories, then downloads the object at the file's key to that path and
     * blocks until the transfer ends.
     */
    void retrieveFileAllAtOnce(File file)
    throws InterruptedException
    {
        log.debug("Retrieving file : " + file.getAbsolutePath());
        File path  = file.getParentFile();
        if (path != null)
            path.mkdirs();
        String key  = fileToKey(organizationName, file);
        GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, key);
        Download download   = getMgr().download(getObjectRequest, file);
        download.waitForCompletion();

        log.debug("Ended retrieving file : " + file.getAbsolutePath());

    }

    @Override
    public void retrieveDirectory(File dir)  throws Exception
    {
        log.debug("Retrieving folder : " + dir.getAbsolutePath());

        // An object at the exact key means dir names a file, so this fails before any listing is
        // made.
        if ( objectExists(dir) )
            throw new IOException(String.format ("%s is not a virtual directory.", dir));
        File path  = dir.getParentFile();
        if (path != null)
            path.mkdirs();

        String keyPrefix = fileToKey(organizationName, dir);
        // The trailing slash stops a sibling such as /data/run2 from matching the prefix of
        // /data/run.
        if (!keyPrefix.endsWith("/"))
            keyPrefix += "/";
        if (directoryExists(dir)){
            // Objects are written to the absolute paths recovered from their keys, so the tree
            // reappears where it was uploaded from.
            MultipleFileDownload download = downloadDirectory( bucketName, keyPrefix );
            download.waitForCompletion();
            log.debug("Ended retrieving folder : " + dir.getAbsolutePath());

            return;
        }
        // Reached when no object key starts with the directory's key.
        throw new FileNotFoundException( dir.getPath () + " does not exist" );
    }

    /**
     * Walks the virtual tree one prefix at a time, listing with a "/" delimiter and following
     * every page, and collects object summaries and their total size. It then starts one
     * TransferManager download per object into the path keyToFile gives and returns a combined
     * transfer at once; the caller waits on it. A null prefix lists the whole bucket.
     */
    MultipleFileDownload downloadDirectory(String bucketName, String keyPrefix)
    {

        if (keyPrefix == null )
            keyPrefix = "";

        List<S3ObjectSummary> objectSummaries = new LinkedList<S3ObjectSummary>();
        // Depth-first stack of prefixes: listing "O/d/" that returns object O/d/a and common
        // prefix O/d/sub/ keeps O/d/a and pushes O/d/sub/ to be listed next.
        Stack<String> commonPrefixes    = new Stack<String>();
        commonPrefixes.add(keyPrefix);
        long    totalSize = 0;
        do{
            String prefix  = commonPrefixes.pop();
            ObjectListing listObjectsResponse = null;

        AmazonS3 s3 = getMgr().getAmazonS3Client();
        do {
            if (listObjectsResponse == null) {
                ListObjectsRequest listObjectsRequest =
                    new ListObjectsRequest().withBucketName(bucketName)
                                            .withDelimiter("/")
                                            .withPrefix(prefix)
                                            ;
                listObjectsResponse = s3.listObjects(listObjectsRequest);
            } else {
                listObjectsResponse = s3.listNextBatchOfObjects(listObjectsResponse);
            }

            for (S3ObjectSummary s : listObjectsResponse.getObjectSummaries())
            {
                if (s.getKey().equals(prefix) || listObjectsResponse.getCommonPrefixes().contains(s.getKey() + "/"))
                {
                    // An object whose key equals a common prefix would be downloaded to the same
                    // path as a directory, so it is skipped.
                    log.debug("Skipping download for object " + s.getKey() + " since it is "
                            + "also a virtual directory");
                    continue;
                }

                objectSummaries.add(s);

                totalSize += s.getSize();
            }
            // Common prefixes from every page are pushed, so each subdirectory is listed in its
            // own pass.
            commonPrefixes.addAll(listObjectsResponse.getCommonPrefixes());
        } while (listObjectsResponse.isTruncated());
        }while (!commonPrefixes.isEmpty());

        // Total bytes are known before any download starts, so progress can be reported as a
        // fraction of the whole directory.
        TransferProgressImpl transferProgress = new TransferProgressImpl();
        transferProgress.setTotalBytesToTransfer(totalSize);
        ProgressListener listener =
            new TransferProgressUpdatingListener(transferProgress);


        List<DownloadImpl> downloads = new ArrayList<DownloadImpl>();

        String description = "Downloading from " + bucketName + "/" + keyPrefix;


     MultipleFileDownloadImpl multipleFileDownload =
            new MultipleFileDownloadImpl(description,
                    transferProgress,
                    new ProgressListenerChain(new ProgressListener[] {listener}),
                    keyPrefix,
                    bucketName,
                    downloads);

        for (S3ObjectSummary summary : objectSummaries) {

            // keyToFile removes the organization prefix, so the key O/data/run/a.txt lands at
            // /data/run/a.txt.
            File f = keyToFile(summary.getKey());

            // Ensure that the path exists before downloading the object into it.
            File parentFile = f.getParentFile();
            // A parent directory that is missing and cannot be created stops the loop with a
            // RuntimeException.
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                throw new RuntimeException("Couldn't create parent directories for " + f.getAbsolutePath());
            }
            // Each download starts at once; the shared listener adds its bytes to the combined
            // progress.
            downloads.add((DownloadImpl) getMgr().download(new GetObjectRequest(summary.getBucketName(), summary.getKey())
                     .withGeneralProgressListener(listener)
                     ,
                 f));
         }

     multipleFileDownload.setMonitor(new MultipleFileTransferMonitor(multipleFileDownload, downloads));

     // With no objects there are no downloads to finish, so the transfer is marked Completed here
     // before it is returned.
     if (downloads.isEmpty()) {
         multipleFileDownload.setState(Transfer.TransferState.Completed);
         return multipleFileDownload;
     }

     return multipleFileDownload;
    }

    @Override
    public Iterable<String> listFilesInDirectory(File dir)
    {
        AmazonS3 client = getMgr().getAmazonS3Client();
        String prefix = S3Storage.fileToKey(organizationName, dir);
        // Reads the keys page by page, up to maxKeys per page, then keeps only the immediate children of dir.
        ListObjectsRequest  request = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix).withMaxKeys(maxKeys);
        ObjectListing objects = client.listObjects(request);
        List<S3ObjectSummary> objectSummaries = new ArrayList<S3ObjectSummary>(objects.getObjectSummaries());
        while (objects.isTruncated()){
            objects = client.listNextBatchOfObjects(objects);
            objectSummaries.addAll(objects.getObjectSummaries());
        }
        List<String> files = new ArrayList<String>(objectSummaries.size());
        for (S3ObjectSummary summary : objectSummaries){
            // Keys deeper than one level, and keys matched only by string prefix such as those of
            // /data/run2, are dropped because their parent is not dir.
            String key = summary.getKey();
            File file = keyToFile(key);
            File parent = file.getParentFile();
            if (parent.equals(dir.getAbsoluteFile()))
                files.add(file.getPath());
        }
        return files;
    }

    /**
     * Inverse of fileToKey. The first match of the organization prefix is removed, so
     * "my_org/data/run/a.txt" becomes "/data/run/a.txt". The prefix is quoted, so it is matched
     * literally.
     */
    private File keyToFile(String key)
    {
        String prefix = new File(organizationName.replace(' ', '_')).getPath();
        String path = key.replaceFirst(Pattern.quote(prefix), "");
        return new File(path);
    }

    @Override
    public List<String> listDirectories(File dirToList)
    throws IOException
    {
        // The TreeSet returns the directory paths in sorted, duplicate-free order.
        TreeSet<String> treeSet = getDirectories(dirToList);
        return new ArrayList<String>(treeSet) ;
    }

    /**
     * Collects every directory from dirToList down that contains an object. Parents of each key
     * are walked up until the parent of dirToList is reached. Example: for /data/run and key
     * O/data/run/x/y.txt, the walk adds /data/run/x and /data/run, then stops at /data. A key
     * matched only by string prefix, such as O/data/run2/z, adds /data/run2 as well.
     */
    private TreeSet<String> getDirectories(File dirToList)
    throws IOException
    {
        AmazonS3 client = getMgr().getAmazonS3Client();
        String prefix   = S3Storage.fileToKey(organizationName, dirToList);
        // Every page, each of up to maxKeys keys, is examined.
        ListObjectsRequest  request = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix).withMaxKeys(maxKeys);
        ObjectListing objectList = client.listObjects(request);
        List<S3ObjectSummary> objects = new ArrayList<S3ObjectSummary>(objectList.getObjectSummaries());
        while (objectList.isTruncated()){
            objectList = client.listNextBatchOfObjects(objectList);
            objects.addAll(objectList.getObjectSummaries());
        }
        TreeSet<String>  treeSet = new TreeSet<String>();
        File limit = dirToList.getParentFile ().getAbsoluteFile ();
        for (S3ObjectSummary objectSummary : objects){
            String key = objectSummary.getKey();
            File leaf = keyToFile(key);
            // A single object at dirToList's own path means it names a file, not a directory.
            if (leaf.equals(dirToList.getAbsoluteFile()) && objects.size() == 1){
                throw new IOException(String.format ("%s is not a virtual directory.", leaf.getPath()));
            }
            File parent = leaf.getParentFile();
            if (limit == null || parent == null)
                continue;
            while (!limit.equals(parent)){
                treeSet.add(parent.getPath());
                parent = parent.getParentFile();

            }
        }
        return treeSet;
    }

    /**
     * Uses a metadata request; any service error, a denied request as well as a missing key,
     * counts as absent, while client errors such as network failures propagate.
     */
    @Override
    public boolean objectExists(File file)
    {
        AmazonS3 client = getMgr().getAmazonS3Client();
        String key = fileToKey(organizationName, file);
        GetObjectMetadataRequest    metadataRequest = new GetObjectMetadataRequest(bucketName, key);
        boolean response = true;
        try{
            client.getObjectMetadata(metadataRequest);
        }catch (AmazonServiceException e){
            response = false;
        }
        return response;
    }

    @Override
    public void deleteObject(File file)
    throws IOException
    {
        // Protected paths are skipped silently, with no exception.
        if (StorageUsage.isProtected(file))
            return;
        AmazonS3 client = getMgr().getAmazonS3Client();
        // S3 does not fail a delete of a missing key, so deleting an absent object also returns
        // normally.
        client.deleteObject(bucketName, fileToKey(organizationName, file));
    }

    /**
     * False when an object has the exact key; otherwise true when the first page of keys starting
     * with the key string is non-empty, so a key like O/data/run2/x also makes /data/run count as
     * a directory.
     */
    @Override
    public boolean directoryExists(File dir)
    {
        boolean found = objectExists(dir);
        if (found)
            return !found;
        AmazonS3 client = getMgr().getAmazonS3Client();
        String prefix = S3Storage.fileToKey(organizationName, dir);
        ListObjectsRequest  request = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix).withMaxKeys(maxKeys);
        ObjectListing objectList = client.listObjects(request);
        List<S3ObjectSummary> objects = objectList.getObjectSummaries();
        // The body runs at most once, and only when the page has entries, so found ends up true
        // exactly when the page is non-empty.
        for (S3ObjectSummary object: objects){
            found = objects.size() > 0;
            break;
        }
        return found;
    }

    /**
     * Lists every key under the directory prefix with a trailing slash, drops those whose own path
     * is protected, and removes the rest with multi-object delete requests of up to 50 keys. A
     * protected directory itself is left whole.
     */
    @Override
    public void deleteDirectory(File dir)
    throws IOException
    {
        log.debug ("Starting delete dir : " + dir.getAbsolutePath());
        if (StorageUsage.isProtected(dir))
            return;
        String gonner = fileToKey(organizationName, dir);
        if (!gonner.endsWith("/"))
            gonner += "/";
        List<String>    keylist = new ArrayList<String>();
        for (S3ObjectSummary summary : getSummaryIterator(gonner)){
            String key = summary.getKey();
            if (StorageUsage.isProtected(keyToFile(key)))
            	// don't put in delete keylist: instead just don't delete it or its contents.
            	continue;
            else
            	keylist.add(key);
        }

        if ( keylist.size() > 0 ){
        	log.debug ("Number of S3 elements to be deleted : " + keylist.size());;
        	int batch = 1;
	        do{
	        	// The batch is copied into an array before the view below is cleared.
	        	List<String> toBeDeletedKeys = keylist.subList(0, Math.min( keylist.size(), 50 ) );
	            String keyArray[] = toBeDeletedKeys.toArray( new String[ toBeDeletedKeys.size() ] );
	            log.debug ("batch : " + batch + " with keys: " + Arrays.toString( keyArray ));;
	            DeleteObjectsRequest request = new DeleteObjectsRequest(bucketName).withKeys(keyArray);
	            AmazonS3 client = getMgr().getAmazonS3Client();
	            client.deleteObjects(request);
	            // subList is a view, so clearing it removes the batch just sent from keylist; 120
	            // keys go out as 50, 50 and then 20.
	            keylist.subList(0, Math.min( keylist.size(), 50 ) ).clear();
	            batch++;
	        }while (  keylist.size() > 0 );
        }
        log.debug ("Ending delete dir : " + dir.getAbsolutePath());
    }

    /**
     * Returns a lazy listing that fetches one page of keys under dirToList at a time. For each
     * object it yields a file entry, preceded by an entry for the object's immediate parent the
     * first time that parent is seen, unless the parent is dirToList. Intermediate ancestors that
     * hold no object directly get no entry of their own.
     */
    @Override
    public Iterable<File> listFilesAndDirectories(File dirToList)
    {
        final AmazonS3 client = getMgr().getAmazonS3Client();
        String prefix = S3Storage.fileToKey(organizationName, dirToList);
        // The request is built now, so a later setListingBatchSize does not change the page size
        // of this listing.
        final ListObjectsRequest  request = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix).withMaxKeys(maxKeys);

        return new Iterable< File >(){
            private File head = dirToList.getAbsoluteFile(); // Top of the listed directory.
            // Belongs to the Iterable rather than to each iterator, so a directory reported by one
            // iteration is not reported by a later one.
            Set<File> added = new HashSet< File >();

            @Override
            public Iterator<File> iterator()
            {

                return new Iterator<File>()
                {
                    private  ObjectListing objectList;
                    private Iterator< File > delegate;
                    @Override
                    public boolean hasNext()
                    {
                        // Fetches the next page whenever the current one is used up; after the
                        // last page the SDK returns an empty listing for a listing that is not
                        // truncated, which ends the iteration.
                        if ( delegate == null || !delegate.hasNext())
                            delegate = getFileIterator();


                        return delegate.hasNext();
                    }

                    @Override
                    public File next()
                    {
                        // next relies on hasNext having loaded a page first.
                        return delegate.next();
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException("remove");
                    }

                    private Iterator<File> getFileIterator()
                    {
                        if ( objectList == null )
                             objectList = client.listObjects(request);
                        else
                            objectList = client.listNextBatchOfObjects(objectList);

                        List<S3ObjectSummary> objects =  objectList.getObjectSummaries();
                        List<File>    files = new ArrayList<File>(objects.size());
                        File parent = null;
                        for (S3ObjectSummary objectSummary : objects){
                            String key = objectSummary.getKey();
                             Date lastModifiedDate = objectSummary.getLastModified();
                             // Objects without a modification date are stamped with the current
                             // time.
                             long lastModified =  lastModifiedDate != null ? lastModifiedDate.getTime() : System.currentTimeMillis();
                             long length = objectSummary.getSize();

                            File leaf = new VirtualFile (keyToFile(key).getPath(), true, lastModified, length);
                                boolean atTheTop = leaf.equals(head);
                            // A lone object at the top path means dirToList is a file, reported as
                            // a RuntimeException from hasNext.
                            if ( atTheTop && objects.size() == 1)
                                throw new RuntimeException(String.format ("%s is not a virtual directory.", leaf.getPath()));
                            parent = leaf.getParentFile();
                            if (parent == null || parent.equals(head) || added.contains(parent) ){
                                //Do nothing;
                            }else{
                                added.add(parent);
                                // The directory entry takes the timestamp and size of the object
                                // that revealed it.
                                files.add(new VirtualFile (parent.getPath(),false,  leaf.lastModified(), length));
                            }
                            files.add (leaf);
                        }

                        return files.iterator();
                    }

                };
            }

        };
    }


    /**
     * Starts every upload first, expanding directories through LocalFileHelper, then waits for all
     * of them and deletes the local sources only after the last one finishes. If a transfer fails,
     * the exception leaves the wait loop before any local file is deleted.
     */
    @Override
    public void moveToEZS(List<File> files)
    throws Exception
    {
        List<Transfer>  uploads = new ArrayList<Transfer>(files.size());
        for (File file : files){
            if (file.isFile()){
                uploads.add(getMgr().upload(makePutObjectRequest(file)));
            }else{
                for (File more : helper.listLocalFilesAndDirectories(file, false)){
                    uploads.add(getMgr().upload(makePutObjectRequest(more)));
                }
            }
        }

        // Removing from the list inside a for-each would break the iteration, so each pass removes
        // at most one finished upload and restarts, waiting on unfinished ones in order.
        while ( !uploads.isEmpty()){
            for (Transfer upload : uploads){
                if (upload.isDone()){
                    uploads.remove(upload);
                    break;
                }
                upload.waitForCompletion();
            }
        }
        for (File file: files){
            if (file.isFile()){
                file.delete();
            }else{
                    deleteLocalDirectory(file);
            }
        }
    }


    /**
     * Starts every download concurrently and waits for all of them with the same
     * one-removal-per-pass loop as moveToEZS.
     */
    @Override
    public void retrieveFiles(List<File> files)
    throws Exception
    {
         List<Download> downloads = new ArrayList<Download>(files.size());
         for (File file : files){
            File path  = file.getParentFile();
            if (path != null)
                path.mkdirs();
            // An empty file exists at each path before its download begins.
            file.createNewFile();
            String key  = fileToKey(organizationName, file);
            GetObjectRequest getObjectRequest = new GetObjectRequest(bucketName, key);
            downloads.add(getMgr().download(getObjectRequest, file));
         }


             while (!downloads.isEmpty()){
                for (Download download : downloads){
                    if (download.isDone()){
                        downloads.remove(download);
                        break;
                    }
                    download.waitForCompletion();
                }
             }
    }

    /**
     * Copies source to the key of destination and keeps the local source; no user name, MD5 or
     * encryption setting is attached.
     */
    @Override
    public void upload(File source, File destination)
    throws Exception
    {
        PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, fileToKey(organizationName, destination), source);
        Transfer upload = getMgr().upload(putObjectRequest);
        upload.waitForCompletion();
    }


    @Override
    public void setListingBatchSize(int size)
    {
        // Applies to request objects built afterwards; listings already created keep their own
        // page size.
        maxKeys = size;
    }

    @Override
    public Iterable<File> listFiles(File file)
    throws IOException
    {
        // Yields only entries whose isDirectory() is false. hasNext advances the underlying
        // iterator and next returns what it found, so each next must follow exactly one hasNext.
        // The delegate iterator is created once per Iterable, so every iterator() call continues
        // from the same position.
        final Iterable<File> it = listFilesAndDirectories(file);
        return new Iterable<File>(){
             Iterator<File> delegate = it.iterator();
             @Override
            public Iterator<File> iterator()
            {
                return new Iterator<File>(){
                     File nextFile = null;
                    @Override
                    public boolean hasNext()
                    {
                        boolean more = delegate.hasNext();
                        if (more){
                            nextFile = delegate.next();
                            while (more && nextFile.isDirectory()){
                                more = delegate.hasNext();
                                if (more)
                                    nextFile = delegate.next();
                            }
                        }
                        return more;
                    }

                    @Override
                    public File next()
                    {
                        return nextFile;
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException();

                    }
                };
            }
        };
    }

    /**
     * Starts the upload and returns an already started monitor. Its waiter thread polls the
     * transfer every 10 ms, deletes the local file only if the final state is Completed, and then
     * sets done. isDone therefore turns true only after that step, not when the upload itself
     * ends.
     */
    @Override
    public EZSMonitor moveFileToEZSAsynchronously(final File file)
    throws Exception
    {
        if (!file.isFile()){
            throw new IllegalArgumentException("Must be a file");
        }
        PutObjectRequest putObjectRequest = makePutObjectRequest(file);
        final Transfer upload = getMgr().upload(putObjectRequest);
        final EZSMonitor monitor = new EZSMonitor(){
            private AtomicBoolean done = new AtomicBoolean( false );
            Thread waiter =  new Thread(new Runnable(){

                @Override
                public void run()
                {
                    while (!upload.isDone()){
                        try
                        {
                            Thread.sleep( 10 );
                        }
                        catch ( InterruptedException e )
                        {
                            // The interrupt flag is restored and polling stops; the state check
                            // then usually finds a transfer not yet Completed, so the local file
                            // is kept.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    Transfer.TransferState state = upload.getState();
                    if (state == Transfer.TransferState.Completed){
                        file.delete();
                    }
                    done.set( true );

                }

            });

            @Override
            public void waitForCompletion()
            throws AmazonServiceException, AmazonClientException, InterruptedException
            {
                upload.waitForCompletion();
                // Returns only after the waiter has finished, so after a successful upload the
                // local file is already gone.
                while (!done.get()){
                    // let the waiter thread work.
                }
            }

            @Override
            public boolean isDone()
            {

                return done.get();
            }

            @Override
            public void start()
            {
                waiter.start();
            }

            @Override
            public String getState()
            {
                return upload.getState().toString();
            }

        };
        monitor.start();
        return monitor;

    }

    /**
     * Both ends are inclusive: start 0 and end 99 give a 100-byte array. Reading stops when the
     * array is full or the stream ends, so a range past the object's end leaves zeros at the tail.
     * The stream is closed in every case.
     */
    @Override
    public byte[] readByteRange(File file, long start, long end)
    throws IOException
    {
        InputStream stream = openByteRange(file, start, end);
        byte b[] = new byte[(int)(end - start + 1)];
        try{
            int read = 0;
            while (read < b.length){
                int n = stream.read(b, read, b.length - read);
                if (n < 0)
                    break;
                read += n;
            }
        }finally{
            stream.close();
        }
        return b;
    }

    /**
     * Both ends are inclusive; the caller owns the returned stream and must close it to release
     * its HTTP connection.
     */
    @Override
    public InputStream openByteRange(File file, long start, long end)
    {
        String key = fileToKey(organizationName, file);
        GetObjectRequest    req = new GetObjectRequest(bucketName, key).withRange(start, end);
        S3Object    response = getMgr().getAmazonS3Client().getObject(req);
        S3ObjectInputStream stream =  response.getObjectContent();
        return stream;
    }

    /**
     * Lazily pages through every key starting with prefix, one list request per page as the
     * iteration reaches it; each iterator() call starts again from the first page.
     */
    private Iterable<S3ObjectSummary> getSummaryIterator(String prefix)
    {
        final AmazonS3 client = getMgr().getAmazonS3Client();
        final ListObjectsRequest  request = new ListObjectsRequest().withBucketName(bucketName).withPrefix(prefix).withMaxKeys(maxKeys);

        return new Iterable< S3ObjectSummary >(){

            @Override
            public Iterator< S3ObjectSummary > iterator()
            {

                return new Iterator<S3ObjectSummary>()
                {
                    private  ObjectListing objectList;
                    private Iterator<S3ObjectSummary> delegate;

                    @Override
                    public boolean hasNext()
                    {
                        if ( delegate == null || !delegate.hasNext())
                            delegate = getIterator();


                        return delegate.hasNext();
                    }

                    private Iterator<S3ObjectSummary> getIterator()
                    {
                        if ( objectList == null )
                             objectList = client.listObjects(request);
                        else
                            objectList = client.listNextBatchOfObjects(objectList);

                        List< S3ObjectSummary > objects =  objectList.getObjectSummaries();
                        return objects.iterator();

                    }
                    @Override
                    public S3ObjectSummary next()
                    {
                        return delegate.next();
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException("remove");
                    }


                };
            }


        };
    }

    @Override
    public long getUsageForOrganization(String organizationName) throws IOException
    {
        // Delegates to UsageHelper; neither the bucket nor the shared manager is involved.
        return UsageHelper.getUsage( organizationName );
    }

    @Override
    public long getUsageForUser(String organizationName, String userName)
    {

        // Builds the totals for every user of the organization, then reads out one of them.
        StorageUsage usage = getUsageForUsers(organizationName);
        return usage.getUsage(userName);
    }

    /**
     * Lists every key under the organization prefix, skips protected paths, and makes one metadata
     * request per object to read the recorded user name. N objects cost N requests plus one per
     * page. Objects without the user-name key produce a null name, which is passed to add as is.
     */
    @Override
    public StorageUsage getUsageForUsers(String organizationName)
    {
        StorageUsage usage = new StorageUsage();
        AmazonS3 client = getMgr().getAmazonS3Client();
        for (S3ObjectSummary summary : getSummaryIterator(organizationName.replace(' ', '_') + "/")){
            String key = summary.getKey();
            if (StorageUsage.isProtected(keyToFile(key)))
                continue;
            ObjectMetadata metadata = client.getObjectMetadata(bucketName, summary.getKey());
            String usersName = metadata.getUserMetadata().get(USER_NAME);
            usage.add(usersName, summary.getSize());
        }
        return usage;
    }

    @Override
    public InputStream openFile(File file) throws FileNotFoundException
    {
        log.debug ("open " + file.getPath ());
        AmazonS3 client = getMgr().getAmazonS3Client();
        S3Object object = null;
        try{
            // Any service error, a missing key or a denied request alike, becomes
            // FileNotFoundException with the service message; client errors propagate. The caller
            // must close the returned stream.
            object = client.getObject(bucketName, fileToKey(organizationName, file));
        }catch (AmazonServiceException e){
            if (object != null){
                try
                {
                    object.close();
                }
                catch ( IOException ignoreMe )
                {
                }
            }
            throw new FileNotFoundException(String.format ("File %s not found: %s.", file.getPath(), e.getMessage()));
        }
        InputStream stream = object.getObjectContent();
        log.debug ("return InputStream");
        return stream;
    }

    /**
     * Opens an inclusive byte range and pairs it with the MD5 stored at upload. That MD5 covers
     * the whole object, not the range, and is null for objects written by moveDirectoryToEZS,
     * upload or writeToEZSFile, which do not record it.
     */
    FileObject openFile(File file, long start, long end) throws FileNotFoundException
    {
        log.debug ("open " + file + " to read from " + start + " to " + end);
        AmazonS3 client = getMgr().getAmazonS3Client();
        S3Object object = null;
        try{
            String key = fileToKey(organizationName, file);
            GetObjectRequest    request = new GetObjectRequest(bucketName, key);
            request.setRange(start, end);
            object = client.getObject(request);
        }catch (AmazonServiceException e){
            if (object != null){
                try
                {
                    object.close();
                }
                catch ( IOException ignoreMe )
                {
                }
            }
            throw new FileNotFoundException(String.format ("File %s not found: %s.", file.getPath(), e.getMessage()));
        }
        FileObject obj = new FileObject();
        obj.setInputStream( object.getObjectContent() );
        String md5 = object.getObjectMetadata().getUserMetadata().get(CONTENT_MD5);
        obj.setContentMD5( md5 );
        return obj;

    }

    @Override
    public void writeToEZSFile(File file, InputStream stream, long length)
            throws Exception
    {
        ObjectMetadata metadata = new ObjectMetadata();
        // With the length declared up front, the SDK can stream the upload instead of buffering
        // the stream to measure it.
        metadata.setContentLength(length);
        PutObjectRequest request = new PutObjectRequest(bucketName, fileToKey(organizationName, file), stream, metadata);
        Transfer upload = getMgr().upload(request);
        try{
            upload.waitForCompletion();
        }catch (AmazonClientException e){
            Throwable x = e.getCause();
            if (x != null && x != e){
                deleteObject(file);
                if (x instanceof Exception)
                    throw (Exception)x;
                else
                    throw new Exception(x);
            }
            throw e;
        }
    }

    @Override
    public void shutDownNow()
    {
        // Stops and clears the manager shared by every instance; until a credential constructor
        // builds a new one, getMgr returns null for all of them.
        synchronized(monitor){
            if (getMgr() != null)
                getMgr().shutdownNow();
            setMgr(null);
        }
    }

    @Override
    public long getSize(File inFile)
    {
        // Sums every unprotected key starting with the file's key: a directory totals everything
        // under it, a missing path gives 0, and keys such as a.txt and a.txt.old are added
        // together.
        String	prefix = fileToKey( organizationName, inFile );
        long size = 0;
        for ( S3ObjectSummary summary : getSummaryIterator( prefix ) ){
            String key = summary.getKey();
            if (StorageUsage.isProtected(keyToFile(key)))
                continue;
            size += summary.getSize();
        }
        return size;
    }


    public void setThreshold(long threshold)
    {
        // Changes only this instance's threshold for retrieveFile.
        this.threshold = threshold;
    }

    @Override
    public EZSMonitor copyFileToEZSAsynchronously(final File file, final Map< String, Object > cache)
    {
        if (!file.isFile()){
            throw new IllegalArgumentException("Must be a file");
        }
        PutObjectRequest putObjectRequest = makePutObjectRequest(file);
        final Transfer upload = getMgr().upload(putObjectRequest);
        final EZSMonitor monitor = new EZSMonitor(){
            private AtomicBoolean done = new AtomicBoolean( false );
            Thread waiter =  new Thread(new Runnable(){

                @Override
                public void run()
                {
                    while (!upload.isDone()){
                        try
                        {
                            Thread.sleep( 10 );
                        }
                        catch ( InterruptedException e )
                        {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }

                    // The signal file is created whatever the final state, failed or cancelled
                    // transfers included, so it marks only that the transfer ended.
                    File signal = new File(file + ".ezs.done");
                    try{
                        signal.createNewFile ();
                    }catch(IOException e){
                        log.error(e.getMessage (), e);
                    }
                    done.set( true );
                    // done is set before the cache entry goes, so waitForCompletion can return
                    // while the entry is still present for a moment.
                    cache.remove (file.getPath ());

                }

            });

            @Override
            public void waitForCompletion()
            throws AmazonServiceException, AmazonClientException, InterruptedException
            {
                upload.waitForCompletion();
                while (!done.get()){
                    // let the waiter thread work.
                }
            }

            @Override
            public boolean isDone()
            {

                return done.get();
            }

            @Override
            public void start()
            {
                waiter.start();
            }

            @Override
            public String getState()
            {
                return upload.getState().toString();
            }

        };
        cache.put (file.getPath (), monitor);
        monitor.start();
        return monitor;

    }

    @Override
    public void deleteDirectoryAsynchronously(final File dir, final File sentinel,
            final Map< String, Object > cache)
            throws IOException
    {

        // Runs deleteDirectory on a daemon thread, which does not keep the JVM alive. Progress is
        // shown through files beside the sentinel: "<sentinel>.failed" on any exception, and
        // "<sentinel>.done" in every case.
        Thread monitor = new Thread(new Runnable() {
            File done = new File(sentinel.getPath () + ".done");
            File failed = new File(sentinel.getPath () + ".failed");
            @Override
            public void run()
            {
                // The folder that holds the marker files is created before the delete starts.
                sentinel.getParentFile ().mkdirs ();
                try
                {
                    deleteDirectory( dir );
                }
                catch ( Exception e )
                {
                    try
                    {
                        // "failed" is written before "done", so a reader that sees "done" can rely
                        // on whether "failed" exists.
                        failed.createNewFile ();
                    }
                    catch ( IOException x )
                    {
                        throw new RuntimeException(x);
                    }
                }
                finally{
                    try
                    {
                        done.createNewFile ();
                    }
                    catch ( IOException x )
                    {
                        throw new RuntimeException(x);
                    }finally{
                        // The cache entry is removed even when creating the marker throws.
                        cache.remove( dir.getPath () );
                    }
                }
            }
        }, "delete-directory-monitor");
        monitor.setDaemon (true);
        // Registered before start, so the thread's removal of the entry cannot run first.
        cache.put (dir.getPath (), monitor);
        monitor.start ();
    }

    private TransferManager getMgr()
    {
        // Reads the shared manager under the lock; the result is null after shutDownNow until a
        // credential constructor runs.
        TransferManager mgr;
        synchronized(S3Storage.monitor){
            mgr = S3Storage.mgr;
        }
        return mgr;
    }

    /**
     * Does no locking itself; the credential constructor and shutDownNow call it while holding
     * monitor, so the swap stays atomic with their checks.
     */
    private static void setMgr(TransferManager mgr)
    {
        S3Storage.mgr = mgr;
    }

    @Override
    public void setUsageForOrganization(String organizationName, long usage)
    throws IOException
    {
        // Delegates to UsageHelper; the bucket is not touched.
        UsageHelper.setUsage( organizationName, usage );

    }

    @Override
    public void updateUsageForOrganization(String organization, long increment)
    throws IOException
    {
        UsageHelper.updateUsage( organization, increment );

    }


    @Override
    public File getVirtualFile(File filePath)
    {
        // Only the first page is read, and the first key starting with the path's key is used,
        // which for a directory is some object inside it.
        ListObjectsRequest  request = new ListObjectsRequest().withBucketName(bucketName).withPrefix(fileToKey(organizationName, filePath)).withMaxKeys(maxKeys);
        ObjectListing listObjects = getMgr().getAmazonS3Client().listObjects(request);
        VirtualFile file = null;
        for ( S3ObjectSummary summary: listObjects.getObjectSummaries()){
            file =  new VirtualFile (filePath.getPath(), true, summary.getLastModified().getTime(), summary.getSize());
            break;

        }
        // The result carries filePath's path with that object's date and size; when nothing
        // matches, filePath itself is returned.
        return file == null ? filePath : file;
    }


    @Override
    public void deleteDownloadedFiles( File... files )
    throws IOException
    {
        // Works on the local disk only; anything that is not a regular file, including a path that
        // does not exist, goes to FilesUtil.deleteAll.
        for (File file : files)
            if (file.isFile())
                file.delete();
            else
                FilesUtil.deleteAll(file);
    }


    /**
     * Downloads source from the current organization to its original local path, copies it locally
     * toward destination's parent, and uploads destination under organization other. The upload
     * deletes the local destination, and the local source is deleted afterwards. organizationName
     * is changed on the instance during the upload, so other calls on the same instance use other
     * until the finally block restores it.
     */
    @Override
    public void copyDirectory( File source, File destination, String other )
            throws Exception
    {
        log.debug ("Copying folder from : " + source.getAbsolutePath () + " to : " + destination.getAbsolutePath ());
        retrieveDirectory( source );
        String  save = organizationName;
        log.debug ("Copying folder in file system from : " + source.getAbsolutePath () + " to : " + destination.getParent () );
        FilesUtil.copyAll(source, destination.getParentFile ());
        log.debug ("Ended copying folder in file system from : " + source.getAbsolutePath () + " to : " + destination.getParent () );
        organizationName = other;
        try{
            // Requires destination to exist locally as a directory after the copy, otherwise it
            // throws IllegalArgumentException and the local source is kept.
            moveDirectoryToEZS(destination);
            FilesUtil.deleteAll(source);
        }finally{
            organizationName = save;
        }
        log.debug ("Ended copying folder from : " + source.getAbsolutePath () + " to : " + destination.getAbsolutePath ());

    }

    /**
     * Expiry is the current time plus expiresMS, so 3,600,000 gives a URL valid for one hour. A
     * null method defaults to GET. The SDK signs the URL locally with the manager's credentials,
     * and client exceptions are wrapped in a plain Exception.
     */
    @Override
    public URL getPreSignedURL(File file, long expiresMS, HttpMethod method) throws Exception
    {
        AmazonS3 client = getMgr().getAmazonS3Client();

        try {
            System.out.println("Generating pre-signed URL.");
            java.util.Date expiration = new java.util.Date();
            long milliSeconds = expiration.getTime();
            milliSeconds += expiresMS;
            expiration.setTime(milliSeconds);

            GeneratePresignedUrlRequest generatePresignedUrlRequest =
                    new GeneratePresignedUrlRequest(bucketName, fileToKey( organizationName, file ) );
            if ( method == null )
                generatePresignedUrlRequest.setMethod( HttpMethod.GET );
            else
                generatePresignedUrlRequest.setMethod( method );
            generatePresignedUrlRequest.setExpiration(expiration);

            URL url = client.generatePresignedUrl(generatePresignedUrlRequest);

            System.out.println("Pre-Signed URL generated.");
            return url;
        } catch (AmazonClientException exception) {
            throw new Exception(exception);
        }
    }



}
