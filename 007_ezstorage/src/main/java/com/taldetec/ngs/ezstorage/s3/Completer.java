/*
 * Drives the first part of a split download and assembles the result. Its MD5-hashing stream
 * writes straight into the target file. Once that part ends, finish waits on each other part's
 * future in turn, appends that part's temporary file through the same stream and deletes it. The
 * digest of all written bytes is then compared with the MD5 from opening the first part, and a
 * mismatch asks SharedData for one retry.
 */
package com.taldetec.ngs.ezstorage.s3;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Future;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Completer implements Finisher {

    private Log log = LogFactory.getLog(Completer.class);
    
    /**
     * Futures for parts 1 onward in part order, so list index i belongs to part i + 1.
     */
    private List<Future<Object>> futures;
    private String contentMD5;
    private DigestOutputStream outputStream;

    public Completer(List<Future<Object>> futures) {
        this.futures = futures;
    }

    @Override
    public void finish(SharedData sharedData, boolean success, String errorMessage) {
        int partNumber = 1;
        if (success) {
            try {
                for (Future<Object> f : futures) {
                    f.get(); // force synchronization and to get any failures
                    BufferedInputStream input = null;
                    // Counting starts at 1 because part 0 is the target file itself, already
                    // written through outputStream.
                    File partFile = sharedData.getTempFile(partNumber++);
                    try {
                        input = new BufferedInputStream(new FileInputStream(partFile));
                        IOUtils.copyLarge(input, outputStream);
                    } finally {
                        IOUtils.closeQuietly(input);
                        // Each part file is deleted once copied, even when the copy fails.
                        partFile.delete();
                    }
                }
            } catch (Exception ex) {
                log.error("Unable to complete download", ex);
                for (int i = partNumber - 1; i<futures.size(); i++) {
                    futures.get(i).cancel(true);
                }
                sharedData.setFailed(ex.getMessage());
            } finally {
                IOUtils.closeQuietly(outputStream);
                // A null MD5 skips the check. The digest covers everything written since the last
                // getOutputStream call, which is the whole assembled file.
                if (contentMD5 != null) {
                    MessageDigest messageDigest = outputStream.getMessageDigest();
                    byte[] digest = messageDigest.digest();
                    String md5 = DatatypeConverter.printBase64Binary(digest);
                    if (!contentMD5.equals(md5)) {
                        String msg = "Downloaded MD5 digest does not match the server value.";
                        log.error(msg);
                        sharedData.setNeedRetry(msg);
                    }
                }
            }
        } else {
            IOUtils.closeQuietly(outputStream);
            sharedData.setFailed(errorMessage);
        }
    }

    @Override
    public OutputStream getOutputStream(File tempFile, String contentMD5) throws FileNotFoundException {
        this.contentMD5 = contentMD5;
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            // we really shouldn't get here
            throw new RuntimeException(ex);
        }
        // Called once per attempt of the first part, so a retry truncates the file and restarts
        // the digest.
        outputStream = new DigestOutputStream(new FileOutputStream(tempFile), digester);
        return outputStream;
    }

}
