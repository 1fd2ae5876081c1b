/*
 * Downloads one stored file in parallel byte ranges. The constructor picks the number of parts and
 * creates a fixed thread pool. download submits parts 1 onward to the pool, each with a Closer,
 * then runs part 0 on the calling thread with a Completer that waits for them and assembles the
 * file. On failure the partial file is deleted, and a digest mismatch gets a single second round.
 * Any other failure is thrown as an Exception carrying the recorded message.
 */
package com.taldetec.ngs.ezstorage.s3;

import com.taldetec.ngs.ver.util.VersionConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadedDownloader {
    
    private static Log logger = LogFactory.getLog(ThreadedDownloader.class);

    private static final int MB = 1048576;
    private static final long DEFAULT_CHUNK_SIZE = 5 * MB;
    private static final String DEFAULT_TEMP_DIR = "___tmp_ezstorage_working_folder___";
    private static final int DEFAULT_MAX_THREADS = 10;

    /**
     * Static, so changing these settings affects every downloader created afterwards.
     */
    private static long minChunkSize = DEFAULT_CHUNK_SIZE;
    private static int maxThreads = DEFAULT_MAX_THREADS;

    private SharedData sharedData;

    private int numParts;

    private ExecutorService executor;

    public ThreadedDownloader(File file, long length, S3Storage storage) {
        long chunkSize = minChunkSize;
        long numChunks = length / chunkSize;
        // Chunk size is doubled until at most twice maxThreads chunks remain. Example: 200 MB at 5
        // MB gives 40 chunks, and with 10 threads that halves to 20 parts. A file under one chunk
        // gives 0, which is raised to 1 part.
        while (numChunks > 2 * maxThreads) {
            numChunks /= 2;
            chunkSize *= 2;
        }
        numParts = new Long(numChunks).intValue();
        numParts = numParts == 0 ? 1 : numParts;
        
        Properties properties = VersionConstant.fetchConfig(VersionConstant.SERVER_PROPERTY_FILE_NAME);
        String lifescopeProjects = properties.getProperty("lifescope.projects").trim();
        File tempDir = new File(new File(lifescopeProjects), DEFAULT_TEMP_DIR);
        tempDir.mkdirs();
        
        logger.debug("ThreadedDownloader: tempDir=" + tempDir);

        sharedData = new SharedData(numParts, file, length, tempDir, storage);
        executor = Executors.newFixedThreadPool(maxThreads);
    }

    public static void setMinChunkSize(long minimumChunkSize) {
        minChunkSize = minimumChunkSize;
    }

    public void download() throws Exception {

        boolean haveRetried = false;
        boolean needRetry = false;
        try {

            do {
                List<Future<Object>> futures = new ArrayList<Future<Object>>(numParts);
    
                for (int i = 1; i < numParts; i++) {
                    Future<Object> future = executor.submit(Executors.callable(new PartDownloader(i, sharedData, new Closer()), null));
                    futures.add(future);
                }
                // Part 0 runs here, so the Completer's finish, which waits on the futures, blocks
                // the caller until the whole file is assembled.
                new PartDownloader(0, sharedData, new Completer(futures)).run();
                if (!sharedData.isSuccess()) {
                    // delete partially downloaded file
                    sharedData.getFile().delete();
                    needRetry = sharedData.shouldRetry(haveRetried);
                    haveRetried = true;
                    if (!needRetry) {
                        throw new Exception(sharedData.getErrorMessage());
                    }
                } else {
                    needRetry = false;
                }
            } while (needRetry);
        } finally {
            // The pool is shut down after the last round, on success or failure, so each
            // downloader serves a single download.
            executor.shutdown();
        }
    }

    public static void setMaxThreads(int maximumNumerOfThreads) {
        maxThreads = maximumNumerOfThreads;
    }

}
