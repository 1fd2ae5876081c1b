/*
 * Declares the storage contract that is implemented both over S3 and over the local disk, with
 * every file addressed by its local File path. Files are moved or copied in, retrieved back to the
 * same path, read whole or by byte range, listed, sized and deleted, and usage is counted per
 * organization and per user. Some methods behave differently per backend: the tests expect a local
 * move to leave the file in place and a local listing to include subdirectories.
 */
package com.taldetec.ngs.ezstorage;

import com.amazonaws.HttpMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Storage of files by their local absolute paths, implemented over S3 (s3.S3Storage) and over the
 * local disk (passthrough.LocalStorage).
 */
public interface EasyStorage {

    public boolean isInEzs(File file);

    public boolean objectExists(File file);

    public boolean directoryExists(File directory);

    /**
     * The tests expect the S3 storage to remove the local file afterwards and to throw
     * IllegalArgumentException when given a directory.
     */
    public void moveFileToEZS(File file) throws Exception;

    public void moveDirectoryToEZS(File directory) throws Exception;

    public void moveToEZS(List<File> files) throws Exception;

    public EZSMonitor moveFileToEZSAsynchronously(File file) throws Exception;

    public EZSMonitor copyFileToEZSAsynchronously(File file, Map<String, Object> cache) throws Exception;

    public void upload(File source, File destination) throws Exception;

    public void writeToEZSFile(File file, InputStream stream, long length) throws Exception;

    public String fileToURI(File file);

    public void retrieveFile(File file) throws Exception;

    public void retrieveFiles(List<File> files) throws Exception;

    public void retrieveDirectory(File directory) throws Exception;

    public InputStream openFile(File file) throws FileNotFoundException;

    /**
     * Both bounds are inclusive: on "0123456789", start 2 and end 5 give the four bytes "2345".
     */
    public InputStream openByteRange(File file, long start, long end) throws IOException;

    public byte[] readByteRange(File file, long start, long end) throws IOException;

    public Iterable<String> listFilesInDirectory(File directory);

    public List<String> listDirectories(File directory) throws IOException;

    /**
     * Each subdirectory comes just before its own contents: for run with a.txt, b.txt and
     * sub/c.txt, the order is a, b, sub, c.
     */
    public Iterable<File> listFilesAndDirectories(File directory);

    public Iterable<File> listFiles(File directory) throws IOException;

    public void setListingBatchSize(int size);

    public long getSize(File file);

    public File getVirtualFile(File file);

    public void deleteObject(File file) throws IOException;

    public void deleteDirectory(File directory) throws IOException;

    /**
     * Completion is signalled through the file system: "<sentinel>.done" appears when the work
     * ends, and on success "<sentinel>.failed" does not.
     */
    public void deleteDirectoryAsynchronously(File directory, File sentinel, Map<String, Object> cache) throws IOException;

    public void deleteDownloadedFiles(File... files) throws IOException;

    public void copyDirectory(File source, File destination, String otherOrganizationName) throws Exception;

    public URL getPreSignedURL(File file, long expiration, HttpMethod method) throws Exception;

    public long getUsageForOrganization(String organizationName) throws IOException;

    public void setUsageForOrganization(String organizationName, long usage) throws IOException;

    /**
     * The increment may be negative; the tests expect the stored total to be clamped at zero
     * rather than going below it.
     */
    public void updateUsageForOrganization(String organizationName, long increment) throws IOException;

    public StorageUsage getUsageForUsers(String organizationName);

    public long getUsageForUser(String organizationName, String userName);

    public void shutDownNow();
}
