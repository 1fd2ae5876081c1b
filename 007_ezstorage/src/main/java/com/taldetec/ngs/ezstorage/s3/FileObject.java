/*
 * Carries what opening a stored byte range yields: the content stream to read, and the MD5 value
 * the storage reported for it, which may be null.
 */
package com.taldetec.ngs.ezstorage.s3;

import java.io.InputStream;

class FileObject {

    private InputStream inputStream;
    private String contentMD5;

    public void setInputStream(InputStream objectContent) {
        this.inputStream = objectContent;
    }
    
    public InputStream getInputStream() {
        return inputStream;
    }

    public void setContentMD5(String contentMD5) {
        this.contentMD5 = contentMD5;
    }
    
    public String getContentMD5() {
        return contentMD5;
    }

}
