package com.taldetec.ngs.ezstorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists a local directory tree.
 */
public class LocalFileHelper {

    /**
     * Every file below dir, recursively, in sorted order; with includeDirectories each
     * subdirectory is listed too, just before its contents.
     */
    public File[] listLocalFilesAndDirectories(File dir, boolean includeDirectories) {
        List<File> found = new ArrayList<File>();
        collect(dir, includeDirectories, found);
        return found.toArray(new File[found.size()]);
    }

    private void collect(File dir, boolean includeDirectories, List<File> found) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                if (includeDirectories) {
                    found.add(file);
                }
                collect(file, includeDirectories, found);
            } else {
                found.add(file);
            }
        }
    }
}
