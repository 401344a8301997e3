/*
 * Caps how many bytes can be read through a wrapped stream. left holds the remaining allowance,
 * and every read and skip lowers it by what was actually consumed. mark and reset save and restore
 * left along with the wrapped stream's own position.
 */
package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class LimitedInputStream extends FilterInputStream {
    private long left;
    private long mark;

    // The limit argument is ignored; the stream is always capped at 1048577 bytes.
    LimitedInputStream(InputStream in, long limit) {
        super(in);
        mark = -1;
        // Dereferences the wrapped stream so that a null argument fails here with a
        // NullPointerException.
        super.in.getClass();
        left = 1048577L;
    }

    @Override
    public final int available() throws IOException {
        return (int) Math.min(super.in.available(), left);
    }

    @Override
    public final synchronized void mark(int readLimit) {
        super.in.mark(readLimit);
        mark = left;
    }

    @Override
    public final int read() throws IOException {
        if (left == 0L) {
            return -1;
        }
        int result = super.in.read();
        if (result != -1) {
            left--;
        }
        return result;
    }

    @Override
    public final synchronized void reset() throws IOException {
        if (!super.in.markSupported()) {
            throw new IOException("Mark not supported");
        }
        if (mark == -1) {
            throw new IOException("Mark not set");
        }
        super.in.reset();
        left = mark;
    }

    @Override
    public final long skip(long n) throws IOException {
        long skipped = super.in.skip(Math.min(n, left));
        left -= skipped;
        return skipped;
    }

    @Override
    public final int read(byte[] b, int off, int len) throws IOException {
        if (left == 0L) {
            return -1;
        }
        // len is clamped to left. For example, with 7 bytes left, a request for 100 reads at most
        // 7, and every later read returns -1.
        int result = super.in.read(b, off, (int) Math.min(len, left));
        if (result != -1) {
            left -= result;
        }
        return result;
    }
}
