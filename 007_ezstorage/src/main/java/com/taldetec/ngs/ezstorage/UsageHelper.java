package com.taldetec.ngs.ezstorage;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used to read/write usage file stored on file system.
 * 
 */
public class UsageHelper {
	
	private static Log logger = LogFactory.getLog(UsageHelper.class);
	/**
	 * Suffix that marks lock files. Only names ending in it are seen by FILTER and treated as
	 * locks.
	 */
	private static final String Q = ".q";
	private static final String ROOT;
	private static final FileFilter FILTER;
	private static final Comparator<File> AGE_COMPARATOR;
	
	static {

		Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
		
		// Read once at class load. It is used only when the setting read on each call is missing
		// or blank.
		ROOT = serverProperties.getProperty("lifescope.projects");
		
		FILTER = new FileFilter() {

            @Override
            public boolean accept(File file) {
                return file.getPath().endsWith(Q);
            }
        };
        
        // Sorts lock files oldest first, by the millisecond timestamp at the start of each name.
        AGE_COMPARATOR = new Comparator<File> (){

            @Override
            public int compare(File o1, File o2) {
                long t1 = getAge(o1);
                long t2 = getAge(o2);
                if (t1 > t2) {
                    return 1;
                }
                else if (t2 > t1) {
                    return -1;
                }
                else {
                    return 0;
                }
            }
        };
	}
	
	/**
	 * Returns the number before the first dot, e.g. "1000.42.7.q" gives 1000. A name whose first
	 * part is not a number throws NumberFormatException.
	 */
	private static long getAge(File f1) {
	    String name = f1.getName();
	    String[] arr = name.split("\\.");
	    return Long.parseLong(arr[0]);
	}
	
	/**
	 * Helper method to set the given organization to the given usage number in
	 * the file system. This will reset whatever existing value is stored.
	 * 
	 * @param organizationName
	 * @param usage
	 * @throws IOException
	 */
	public static void setUsage(String organizationName, long usage) throws IOException {	
	    File file = getFileName(organizationName);
        // Each lock call must be paired with unlock in a finally block, or other callers spin
        // until the lock is 500 ms old.
        File lock = lock(file);
	    file.getParentFile().mkdirs();
	    try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(file))) {
	        fos.writeLong(usage);
	    }
	    finally {
	        unlock(lock);
	    }
	}

	/**
	 * The setting is re-read on every call, so a changed root takes effect without a restart.
	 * Whitespace runs become one underscore, so "My  Org" maps to "My_Org". The directory is
	 * created as a side effect.
	 */
	static File getFileName(String organizationName) {
		Properties serverProperties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME); 
		String root = serverProperties.getProperty("lifescope.projects");
		if (root != null) {
			root = root.trim();
		}
		if (root == null || root.isEmpty()) {
			root = ROOT;
		}
		String org = organizationName;
		if (org != null && !org.isEmpty()) {
			//Replace all whitespaces with simple underscore
			org = org.replaceAll("\\s+", "_");
		}
		File directory = new File(root, org);
		directory.mkdirs();
		File file = new File(directory, "usage.dat");
		return file;
	}
	
	static void unlock(File lock) {
	    lock.delete();
	}
	
	/**
	 * Creates a lock file named "<millis>.<pid>.<threadId>.q" beside the target and returns it
	 * once it is the oldest. "synchronized" covers threads in this JVM only; ordering between
	 * processes relies on the timestamps in the names.
	 */
	static synchronized File lock(File file) throws IOException {
	    long time = System.currentTimeMillis();
	    long threadid = Thread.currentThread().getId();
	    String pid = getProcessId();
	    File parentFile = file.getParentFile();
	    File lock = new File(parentFile,String.format("%d.%s.%d%s",time,pid,threadid,Q));
	    lock.createNewFile();
	    
	    // Spin until this lock is the oldest live one; locks older than 500 ms are treated as stale and removed
	    do {
	        File[] files = parentFile.listFiles(FILTER);
    	    // A null listing gives up this pass and lists again.
    	    if (files == null) {
    	        continue;
    	    }
    	    Arrays.sort(files, AGE_COMPARATOR);
    	    for (File f1 : files) {
    	        long lockAge = getAge(lock);
    	        long f1Age = getAge(f1);
    	        // A lock more than 500 ms older than ours counts as stale, e.g. ours 2000 and
    	        // theirs 1400 differ by 600, so theirs is deleted.
    	        if (lockAge - f1Age > 500) {
    	            f1.delete();
    	            continue;
    	        }
    	        if (lock.getPath().equals(f1.getPath())) {
    	            return lock;
    	        }
    	        // A live lock is older than ours, so scan again.
    	        break;
    	    }
	    }
	    while (true);
	}
	
	static String getProcessId() {
	    // This name usually has the form "pid@host". The part before '@' is used.
	    String name = ManagementFactory.getRuntimeMXBean().getName();
	    String[] tok = name.split("@");
	    String pid = "?";
	    if (tok.length >= 1) {
	        pid = tok[0];
	    }
	    pid = pid.trim();
	    return pid;
	}
	
	/**
	 * Helper method to get the usage number stored in the file system for the
	 * given organization. 
	 * 
	 * @param organizationName
	 * @return the stored usage, never negative
	 * @throws IOException
	 */
	public static long getUsage(String organizationName) throws IOException {
		File  file = getFileName(organizationName);
		return getUsage(file);
	}

    /**
     * A missing file is created holding 0 while the lock is held, so later reads find a value.
     */
    public static long getUsage(File f1)
            throws IOException, FileNotFoundException {
        long usage = 0;
        File lock = lock(f1);
        if (!f1.exists()) {
            try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(f1))) {
                fos.writeLong(usage);
            }
            finally {
                unlock(lock);
            }
        }
        else {
            try (DataInputStream fis = new DataInputStream(new FileInputStream(f1))) {
            	usage = fis.readLong();
            }
            finally {
                unlock(lock);
            }
        }
        
        //A negative stored usage is logged and reported as 0
        if (usage < 0) {
        	logger.error("*****************************************");
        	logger.error("EZStorage - usage is negative : " + usage);
        	usage = 0;
        }
        
        return usage;
    }

	
	/**
	 * Helper method to increase (or decrease with negatives) to the usage data
	 * stored in the file system for the given organization. Negative usage
	 * resets the usage data to 0.
	 * 
	 * @param organizationName
	 * @param bytes
	 * @throws IOException
	 */
	public static void updateUsage(String organizationName, long bytes) throws IOException {
		logger.debug("EZStorage - update used bytes with number : " + organizationName + " : " + bytes);
		
		File  file = getFileName(organizationName);
		// Read and write happen under one lock so that concurrent updates do not lose each other's
		// changes.
		File lock = lock(file);
		
		try {
    		long usage = 0;
    		if (file.exists()) {
    		    try (DataInputStream fis = new DataInputStream(new FileInputStream(file))) {
    		        usage = fis.readLong();
    		    }
    		    
    		}
    		
    		// Opening the output truncates the file, so the read above must finish first.
    		try (DataOutputStream fos = new DataOutputStream(new FileOutputStream(file))) {
    			usage += bytes;
    			// The result is clamped at zero, e.g. stored 100 plus -150 is saved as 0.
    			if (usage < 0) {
    				usage = 0;
    			}
    			fos.writeLong(usage);
    		}
		}
		finally {
		    unlock(lock);
		}
		

	}
}
