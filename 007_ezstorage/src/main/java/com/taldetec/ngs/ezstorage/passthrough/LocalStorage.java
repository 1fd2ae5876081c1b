/*
 * Backs the storage interface with the local filesystem, treating each path as the stored object
 * itself. Upload, retrieval and move methods either do nothing or copy files with Commons IO,
 * while listing, existence, deletion and byte-range reads work directly on java.io.File.
 * Organization usage is passed through to UsageHelper, which keeps one counter file per
 * organization under a file lock. Asynchronous calls either report completion at once or, for
 * directory deletion, run on a daemon thread. That thread is tracked in a caller-supplied map and
 * signals completion with a ".done" file beside the sentinel.
 */
package com.taldetec.ngs.ezstorage.passthrough;

import com.amazonaws.HttpMethod;
import com.taldetec.ngs.ezstorage.EZSMonitor;
import com.taldetec.ngs.ezstorage.EasyStorage;
import com.taldetec.ngs.ezstorage.LocalFileHelper;
import com.taldetec.ngs.ezstorage.StorageUsage;
import com.taldetec.ngs.ezstorage.UsageHelper;
import com.taldetec.ngs.ezstorage.util.FilesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to implement EasyStorage for persisting data to the local filesystem.
 * 
 */
public class LocalStorage implements EasyStorage {
    
	private static final Log LOG = LogFactory.getLog(LocalStorage.class);
    /** Length of the write buffer */
    private static final int BUFFER_LENGTH = 4096;

    private String organizationName;
    
    /**
     * Creates a local storage for the given organization.
     */
    public LocalStorage(String organizationName) {
        this.organizationName = organizationName;
    }

    private LocalFileHelper helper = new LocalFileHelper();
    private LocalURLGenerator urlGenerator = new FileURLGenerator();

    @Override
    public boolean isInEzs(File f) {
        return false;
    }

    /**
     * These transfer methods have empty bodies, so the file stays where it is on local disk.
     */
    @Override
    public void moveFileToEZS(File localFile) throws Exception {
    }

    @Override
    public void moveToEZS(List<File> localFiles) throws Exception {
    }

    @Override
    public void retrieveFile(File originalFile) throws IOException, Exception {
    }

    @Override
    public void retrieveFiles(List<File> originalFiles) throws Exception {
    }

    @Override
    public void retrieveDirectory(File directory) throws Exception {
        // Only a regular file is rejected; a missing path passes because isFile is false for it.
        if (directory.isFile()) {
            throw new IOException(directory.getPath()
                    + " is not a directory.");
        }

    }

    @Override
    public Iterable<File> listFilesAndDirectories(File directory) {
        return Arrays.asList(helper.listLocalFilesAndDirectories(directory,
                true));
    }

    @Override
    public Iterable<String> listFilesInDirectory(File directory) {
        // list returns null when the path is not a readable directory, which gives an empty
        // result. Entries are returned as paths joined to the directory, not as bare names, and
        // subdirectories are not descended into.
        String[] filenames = directory.list();
        if (filenames == null){
            return Arrays.asList();
        }
        List<String> toReturn = new ArrayList<String>(
                filenames.length);
        for (String filename : filenames) {
            toReturn.add(new File(directory, filename).getPath());
        }
        return toReturn;
    }

    @Override
    public List<String> listDirectories(File directoryToList)
            throws IOException {
        // Breadth-first walk in which a directory becomes a TreeMap key only when it is the
        // starting directory or contains at least one entry, so results come out sorted by File
        // ordering. For example, root/a/x.txt with an empty root/b returns root and root/a but not
        // root/b. The per-directory file lists are built but only the keys are returned.
        List<File> toSearch = new ArrayList<File>();
        List<String> toReturn = new ArrayList<String>();

        toSearch.add(directoryToList);
        TreeMap<File, List<File>> treeMap = new TreeMap<File, List<File>>();
        treeMap.put(directoryToList, new ArrayList<File>());
        do {
            // Taking from the front makes toSearch a FIFO queue, which is what makes the walk
            // breadth-first.
            File file = toSearch.remove(0);
            File[] files = file.listFiles();
            if (files != null) {
                for (File local : files) {
                    File parent = local.getParentFile();
                    if (parent != null) {
                        List<File> list = treeMap.get(parent);
                        if (list == null) {
                            list = new ArrayList<File>();
                            treeMap.put(parent, list);
                        }
                        if (local.isFile()) {
                            list.add(local);
                        } else {
                            toSearch.add(local);
                        }
                    }
                }
            }
        } while (toSearch.isEmpty() == false);
        for (File file : treeMap.keySet()) {
            toReturn.add(file.getPath());
        }
        return toReturn;
    }

    @Override
    public boolean objectExists(File file) {
        return file.exists();
    }

    @Override
    public void deleteObject(File object) throws IOException {
    	// Protected objects are left in place silently, and File.delete also fails silently on a
    	// non-empty directory.
    	if (!StorageUsage.isProtected(object)) {
    		object.delete();
    	}
    }

    @Override
    public boolean directoryExists(File directory) {
        return directory.exists();
    }

    @Override
    public void deleteDirectory(File dirToGo) throws IOException {
    	// A protected root is kept whole; otherwise StorageUsage.PROTECT is passed along for the
    	// recursive removal.
    	if (StorageUsage.isProtected(dirToGo)) {
    		return;
    	}
    	FilesUtil.deleteAllExceptQuietly(dirToGo, StorageUsage.PROTECT);
    }

    @Override
    public void upload(File source, File destination) throws Exception {
        FileUtils.copyFile(source, destination);
    }

    @Override
    public void setListingBatchSize(int batchSize) {
    }

    @Override
    public Iterable<File> listFiles(File dir) {
        // Recursive listing that returns only regular files, never directories, and an empty list
        // for an empty or unreadable directory.
        List<File> toReturn = new ArrayList<File>();
        File[] subFiles = dir.listFiles();
        if (subFiles != null && subFiles.length > 0) {
            String[] filelist = new String[subFiles.length];

            for (int ii = 0; ii < subFiles.length; ii++) {
                if (subFiles[ii].isDirectory()) {
                    // The trailing slash changes sort order against siblings sharing a prefix:
                    // "a.txt" sorts before "a/" because '.' precedes '/'. Each subdirectory's
                    // files are inserted at that sorted position, and new File drops the slash
                    // again.
                    filelist[ii] = subFiles[ii].getPath() + "/";
                } else {
                    filelist[ii] = subFiles[ii].getPath();
                }
            }
            Arrays.sort(filelist);

            for (String file : filelist) {
                File f1 = new File(file);
                if (f1.isDirectory()) {
                    for (File f2 : listFiles(f1)) {
                        toReturn.add(f2);
                    }
                } else {
                    toReturn.add(f1);
                }
            }
        }
        return toReturn;
    }

    @Override
    public EZSMonitor moveFileToEZSAsynchronously(File file)
            throws Exception {
        // With nothing to transfer, the monitor reports "Completed" and done from the start;
        // copyFileToEZSAsynchronously returns the same kind of monitor.
        return new EZSMonitor() {
            @Override
            public void waitForCompletion() {
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public void start() {
            }

            @Override
            public String getState() {
                return "Completed";
            }
        };
    }

    @Override
    public void moveDirectoryToEZS(File virtualDirectory) throws Exception {
    }

    @Override
    public byte[] readByteRange(File f1, long start, long end)
            throws IOException {
        // The range is inclusive at both ends: start 10 and end 19 give 10 bytes. When end is
        // start minus one, an empty array is returned without opening the file. A single read call
        // may fill fewer bytes near end of file, leaving the rest zero.
        int l1 = Long.valueOf(end - start + 1).intValue();
        byte[] rbytes = new byte[l1];
        if (l1 > 0) {
            RandomAccessFile raf = new RandomAccessFile(f1, "r");
            raf.seek(start);
            raf.read(rbytes);
            raf.close();
        }
        return rbytes;
    }

    @Override
    public long getUsageForOrganization(String organizationName)
            throws IOException {
        return UsageHelper.getUsage(organizationName);
    }

    @Override
    public long getUsageForUser(String organizationName, String userName) {
        // Per-user usage is not tracked here, so -1 is returned.
        return -1;
    }

    @Override
    public String fileToURI(File file) {
        return file.getPath();
    }

    @Override
    public InputStream openFile(File file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    @Override
    public void writeToEZSFile(File originalPath, InputStream inStream,
            long numBytes) throws Exception {

        FileOutputStream out = null;
        File parent = originalPath.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            // Input is copied in 4096-byte chunks until read returns zero or less. On any
            // exception the partly written file is deleted and the exception rethrown, and the
            // caller's input stream is always closed too.
            out = new FileOutputStream(originalPath);
            byte buf[] = new byte[BUFFER_LENGTH];
            int len;
            while ((len = inStream.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception ex) {
            // Problem writing to the new location, remove the new file.
            originalPath.delete();
            throw ex;
        } finally {
            IOUtils.closeQuietly(inStream);
            IOUtils.closeQuietly(out);
        }

    }

    @Override
    public void shutDownNow() {
    }

    @Override
    public StorageUsage getUsageForUsers(String organizationName) {
        // Per-user usage is not kept for local storage, so an empty StorageUsage is returned.
        return new StorageUsage();
    }

    @Override
    public long getSize(File inFile) {
        long toReturn = 0;
        // A path that does not exist is not a file, and its recursive listing is empty, so it
        // yields 0.
        if (inFile.isFile()) {
            toReturn = inFile.length();
        } else {
            Iterable<File> files = this.listFiles(inFile);
            for (File file : files) {
                toReturn += file.length();
            }
        }
        return toReturn;
    }

    @Override
    public EZSMonitor copyFileToEZSAsynchronously(File file,
            Map<String, Object> map) throws Exception {
        return moveFileToEZSAsynchronously(file);
    }

    @Override
    public void deleteDirectoryAsynchronously(final File dir, final File sentinel,
            final Map<String, Object> cache) throws IOException {
        Thread monitor = new Thread(new Runnable() {

            // Completion marker is the sentinel path with ".done" appended; the sentinel's parent
            // is created first so this file can be made.
            File done = new File(sentinel.getPath() + ".done");
            @Override
            public void run() {
                sentinel.getParentFile().mkdirs();
                try {
                    deleteDirectory(dir);
                } catch (IOException x) {
                	LOG.warn("Unable to record usage change: "+x.getMessage());
                	return;
                }
                finally {
                    try {
                        done.createNewFile();
                    } catch (IOException x) {
                        // If the marker cannot be created the thread ends with this exception, but
                        // the inner finally still removes the cache entry.
                        throw new RuntimeException(x);
                    }
                    finally {
                        cache.remove(dir.getPath());
                    }
                }
            }
        },"delete-directory-monitor");
        // As a daemon the thread does not keep the JVM alive, so a deletion in progress at exit
        // can stop part-way.
        monitor.setDaemon(true);
        // The entry is registered before start; a thread that finished quickly could otherwise
        // remove it first and leave a stale entry behind.
        cache.put(dir.getPath(), monitor);
        monitor.start();
    }

    @Override
    public void setUsageForOrganization(String organizationName, long usageDiff)
            throws IOException {
        // The stored value is overwritten with usageDiff, not added to it.
        UsageHelper.setUsage(organizationName, usageDiff);
    }

    @Override
    public void updateUsageForOrganization(String organizationName,
            long usageDiff) throws IOException {
        // usageDiff is added to the stored total, and a result below zero is stored as 0.
        UsageHelper.updateUsage(organizationName, usageDiff);
    }

    @Override
    public File getVirtualFile(File f1) {
        return f1;
    }

    @Override
    public void deleteDownloadedFiles(File... fileToDelete) {
    }

    @Override
    public void copyDirectory(File in, File out, String organizationName)
            throws IOException {
        FileUtils.copyDirectory(in, out);
    }

	@Override
	public InputStream openByteRange(final File f1, long start, long end)
			throws IOException {
		return openFileForRange(f1,start,end);
	}
	
    /**
     * The file is opened when the stream is built, so a missing file fails here rather than on
     * read. The first read seeks to start, and every read returns one byte until count passes len.
     * For start 100 and end 102, len is 3: three bytes are returned, and the fourth read makes
     * count 4 and gives -1. Bulk reads use InputStream's default and go one byte at a time.
     */
    public static InputStream openFileForRange(final File f1, final long start, final long end)
            throws FileNotFoundException {
        return new InputStream() {

        	int len = Long.valueOf(end-start+1).intValue();
            RandomAccessFile raf = new RandomAccessFile(f1,"r");
            int count = 0;
            @Override
            public int read() throws IOException {
                if (count == 0) {
                    raf.seek(start);
                }
                int answer = raf.read();
                if (answer >= 0 && ++count > len) {
                    answer = -1;
                }
                return answer;
            }

            @Override
            public void close() throws IOException {
                raf.close();
            }
            
        };
    }

	@Override
	public URL getPreSignedURL(File f1, long secondsBeforeExpiration, HttpMethod method) {
		// Expiry and HTTP method are not used; the URL depends only on the file.
		return urlGenerator.getURL(f1);
	}

}
