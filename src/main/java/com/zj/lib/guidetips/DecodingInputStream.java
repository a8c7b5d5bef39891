/*
 * Wraps an InputStream and decodes the bytes of each array read in place through
 * ExercisesUtils.decode. The decode is given the stream position as the count of bytes read or
 * skipped before that call, so decoding depends on position.
 */
package com.zj.lib.guidetips;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream wrapper that decodes buffered reads, using the number of bytes consumed so far as the decode offset.
 */
public class DecodingInputStream extends InputStream {
    protected volatile InputStream source;
    /**
     * Advanced by array reads and by skips, and cleared by reset.
     */
    long bytesRead = 0;

    public DecodingInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
        source.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return source.markSupported();
    }

    @Override
    public int read() throws IOException {
        return source.read();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int readLength = source.read(buffer, offset, length);
        // Decoding runs before bytesRead grows, so it gets the position of the buffer's first
        // byte; it covers the requested length and runs even at end of stream.
        ExercisesUtils.decode(buffer, offset,length, bytesRead);

        if (readLength != -1) {
            bytesRead += readLength;
        }
        return readLength;
    }

    @Override
    public synchronized void reset() throws IOException {
        source.reset();
        // The position restarts at zero after a reset.
        bytesRead = 0;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipCount = source.skip(byteCount);
        // Skipped bytes count toward the position so later decodes stay aligned.
        bytesRead += skipCount;
        return skipCount;
    }
}
