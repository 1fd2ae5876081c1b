package com.taldetec.ngs.ezstorage.util;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InputStream;
import java.util.concurrent.Exchanger;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Reads from buffers that a writer thread hands over through an Exchanger. A buffer received with
 * length 0 means end of data, or the writer's failure when its task failed.
 */
public class ExchangingInputStream extends InputStream {
    private Exchanger<Buffer> exchanger;
    private Buffer buffer = new Buffer(1024);
    private int cursor = 0;
    private Future<?> writer;

    public ExchangingInputStream(Exchanger<Buffer> exchanger, Buffer buffer) {
        this.buffer = buffer;
        this.exchanger = exchanger;
    }

    public ExchangingInputStream() {
    }

    @Override
    public int read() throws IOException {
        assert buffer != null;
        while (cursor >= 0) {
            if (cursor < buffer.getLength()) {
                // Java bytes are signed, so adding 256 maps, for example, -1 to 255. A data byte
                // can then never look like the -1 end-of-stream value.
                int c = buffer.getBytes()[cursor++];
                if (c < 0)
                    c += 256;
                return c;
            } else {
                // Various reasons why one might not be at the end of the buffer
                // at this moment. Reasons to not go exchange buffers are that
                // a) we've reached the end of the file and have no new data
                // to supply, b) the zipping operation hasn't started up yet,
                // or c) the zipping operation threw an exception.
                // In case (a) EOF has been signaled as the end-of-file. In
                // case (b) we'd block, which is as it should be. In case
                // (c) we'd never know (at least for a long-lived task) were it
                // not for the check on the cursor.
                try {
                    if (cursor < 0) {
                        break;
                    }
                    // Gives back the drained buffer and blocks until the writer offers a filled
                    // one.
                    buffer = exchanger.exchange(buffer);
                    if (buffer.getLength() == 0) {
                        // A cursor of -1 stays set, so later reads return -1 without exchanging
                        // again.
                        cursor = -1;
                        break;
                    }
                    cursor = 0;
                    // loop and read the freshly obtained buffer
                } catch (InterruptedException x) {
                    // keep the interrupt status and stop reading
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
        }
        // Only reached with the cursor at -1, so this signals end of stream, unless the writer task
        // failed: then every read here throws its failure, as a bulk read drops all but the first.
        try {
            if (writer != null) {
                writer.get();
            }
        } catch (InterruptedException x) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        } catch (ExecutionException x) {
            throw new IOException(x.getCause());
        }
        return cursor;

    }

    public void setExchanger(Exchanger<Buffer> exchanger) {
        this.exchanger = exchanger;
    }

    public void setBuffer(Buffer buffer) {
        this.buffer = buffer;
    }

    public void setWriter(Future<?> writer) {
        this.writer = writer;
    }

}
