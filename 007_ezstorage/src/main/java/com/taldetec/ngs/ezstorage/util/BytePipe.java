/*
 * Declares a pipe that merges one or more named, timestamped sources into a single InputStream;
 * Source carries each input's name, modification time and open stream.
 */
package com.taldetec.ngs.ezstorage.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface BytePipe {
    final class Source {
        private String name;
        private long lastModified;
        private InputStream stream;

        public String getName() {
            return name;
        }

        public long lastModified() {
            return lastModified;
        }

        public InputStream getStream() {
            return stream;
        }

        public Source(String name, long date, InputStream stream) {
            this.name = name;
            this.lastModified = date;
            this.stream = stream;
        }

        /**
         * Takes the name from the file's path and the time from File.lastModified, which reports 0
         * when the file is missing or cannot be read.
         */
        public Source(File file, InputStream stream) {
            this.name = file.getPath();
            this.lastModified = file.lastModified();
            this.stream = stream;
        }
    }

    /**
     * @param sources 1 or more data sources
     *
     * @return a single data stream comprising the provided sources
     * @throws IOException
     */
    public InputStream stream(final Source... sources) throws IOException;
}
