package com.taldetec.ngs.ezstorage.passthrough;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Creates the URLs of the local storage: a local file's own file: URL.
 * 
 */
public class FileURLGenerator implements LocalURLGenerator {
    @Override
    public URL getURL(File localFile) {
        try {
            return localFile.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
