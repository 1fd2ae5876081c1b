package com.taldetec.ngs.ezstorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Bytes stored per user name, and the files a storage never deletes: the usage counters of
 * UsageHelper ("usage.dat") and their lock files ("<millis>.<pid>.<threadId>.q").
 */
public class StorageUsage {

    /** Matched against a whole path. */
    public static final String PROTECT = "(.*/)?(usage\\.dat|[0-9]+\\.[^/]*\\.[0-9]+\\.q)";

    private Map<String, Long> usage = new HashMap<String, Long>();

    public static boolean isProtected(File file) {
        return file.getPath().matches(PROTECT);
    }

    /** A null user (objects stored without a user name) is counted like any other name. */
    public void add(String user, long bytes) {
        Long sum = usage.get(user);
        usage.put(user, sum == null ? bytes : sum + bytes);
    }

    /** 0 for a user with nothing stored. */
    public long getUsage(String user) {
        Long sum = usage.get(user);
        return sum == null ? 0 : sum;
    }
}
