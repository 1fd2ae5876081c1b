package com.taldetec.ngs.ezstorage.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Exchanger;

/**
 * Fills a buffer and trades it through the Exchanger. The reader receives the filled buffer and
 * this side gets the drained one back.
 */
public class ExchangingOutputStream extends OutputStream {
    private Exchanger<Buffer> exchanger;
    private Buffer buffer;
    private int count;

    public ExchangingOutputStream(Exchanger<Buffer> exchanger, Buffer buffer) {
        this.exchanger = exchanger;
        this.buffer = buffer;
    }

    public ExchangingOutputStream() {
    }

    /**
     * Exchange buffers. Buffer sent to the reader should have the length indicator set to
     * the number of valid bytes that it contains.
     */
    private void swap() {
        try {
            // Blocks until the reader is ready to trade.
            buffer = exchanger.exchange(buffer);
            // The buffer we have is the one emptied by the reader
            count = 0;
            // Resetting the length makes the returned buffer read as empty until new bytes are
            // written into it.
            buffer.setLength(count);
        } catch (InterruptedException x) {
            // The trade did not happen, so the caller must not carry on as if it had
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while exchanging buffers", x);
        }
    }

    @Override
    public void write(int b) throws IOException {
        // Swap buffers once the current one is full
        if (count >= buffer.getSize()) {
            flush();
        }
        // Still full if the swap was interrupted
        if (count < buffer.getSize()) {
            buffer.getBytes()[count++] = (byte) b;
            // The length is updated on every byte, so whenever the buffer is traded it carries its
            // exact valid count.
            buffer.setLength(count);
        } else {
            throw new IllegalStateException("Buffere size exceeded");
        }

    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The inherited bulk write passes each byte through write(int), so buffer filling and
        // swapping stay in one place.
        super.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        // Trades even a partly filled buffer. A buffer with length 0 reaches the reader as end of
        // data.
        if (count > 0) {
            swap();
        }
    }

    @Override
    public void close() throws IOException {
        // Flush will set the count back to 0. So save that and rmemember
        // the length before calling it.
        int length = buffer.getLength();
        // length = count zero if flush was just called (i.e.,
        // if the just-flushed buffer was full)
        if (length > 0) {
            flush();
        }
        // In either case, signal to the reader that there's no more to read
        swap();
    }

    public void setExchanger(Exchanger<Buffer> exchanger) {
        this.exchanger = exchanger;
    }

    public void setBuffer(Buffer buffer) {
        this.buffer = buffer;
    }

}
