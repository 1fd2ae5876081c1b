package com.taldetec.ngs.ezstorage.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutorService;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips the sources on an executor thread and exposes the archive as an InputStream. Every call to
 * stream gets its own two buffers and its own Exchanger.
 */
public class ZipBytePipe implements BytePipe {
    private ExecutorService service;
    private Buffer buffer1;
    private Buffer buffer2;
    private Exchanger<Buffer> exchanger = new Exchanger<>();

    public ZipBytePipe(ExecutorService service, int size) {
        this.service = service;
        buffer1 = new Buffer(size);
        buffer2 = new Buffer(size);
    }

    @Override
    public InputStream stream(final Source... sources) throws IOException {
        // This stream will read from the buffer whose ownership
        // rests with the exchanger reader
        final Exchanger<Buffer> exchanger = new Exchanger<>();
        final Buffer writeBuffer = new Buffer(buffer2.getSize());
        ExchangingInputStream stream = new ExchangingInputStream(exchanger, new Buffer(buffer1.getSize()));

        // Kickoff the compressor so it's ready to go when the client is
        // The reader gets the task's failure, if any, in place of the end of the stream
        stream.setWriter(service.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Each source is copied in chunks the same size as the exchange buffers.
                byte[] interbuffer = new byte[buffer1.getSize()];
                // This stream will write to writeBuffer, eventually
                // giving it to the reader in exchange
                OutputStream out = new ExchangingOutputStream(exchanger, writeBuffer);
                // Closing the zip stream writes the archive's trailing directory, then closes the
                // ExchangingOutputStream. Its close sends the empty buffer that ends the reader.
                try (ZipOutputStream stream = new ZipOutputStream(out)) {

                    for (Source source : sources) {
                        try (InputStream input = source.getStream()) {
                        ZipEntry entry = new ZipEntry(source.getName());
                        entry.setTime(source.lastModified());
                        stream.putNextEntry(entry);

                        boolean more = true;
                        do {
                            int read = input.read(interbuffer);
                            if (read >= 0) {
                                stream.write(interbuffer, 0, read);
                            } else {
                                more = false;
                            }
                        } while (more);
                        }
                    }
                }
                return null;
            }
        }));

        // Returned before any compressed data exists; the first read blocks until the compressor
        // offers a full buffer or the final one.
        return stream;
    }
}
