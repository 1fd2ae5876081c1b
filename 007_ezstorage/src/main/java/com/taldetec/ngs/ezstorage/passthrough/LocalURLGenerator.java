package com.taldetec.ngs.ezstorage.passthrough;

import java.io.File;
import java.net.URL;

/**
 * Used to create mock URLs for the local storage.
 * 
 */
public interface LocalURLGenerator {
    /**
     * Returns the URL that getPreSignedURL hands out for a local file.
     */
    public URL getURL(File localFile);
}
