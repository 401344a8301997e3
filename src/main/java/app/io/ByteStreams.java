/*
 * Stream helpers. toByteArray drains an InputStream into chunks that double in size from 8192
 * bytes, then joinChunks copies them in order into one array of the exact size. limit wraps a
 * stream in a LimitedInputStream.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Queue;

public abstract class ByteStreams {
    private static final OutputStream nullOutputStream = new NullOutputStream();

    // Reads the whole stream into a byte array, using chunks that double in size
    public static byte[] toByteArray(InputStream in) throws IOException {
        Queue<byte[]> chunks = new ArrayDeque<>(20);
        int total = 0;
        int chunkSize = 8192;
        // 2147483639 is the largest total read here. Once total reaches it, one extra read decides
        // between returning the array and throwing OutOfMemoryError.
        while (total < 2147483639) {
            int limit = Math.min(chunkSize, 2147483639 - total);
            byte[] chunk = new byte[limit];
            chunks.add(chunk);
            int read = 0;
            while (read < limit) {
                int n = in.read(chunk, read, limit - read);
                if (n == -1) {
                    // Example: a 20000-byte stream fills an 8192-byte chunk, then 11808 bytes of a
                    // 16384-byte chunk, and returns joinChunks(chunks, 20000). An empty stream
                    // returns an empty array.
                    return joinChunks(chunks, total);
                }
                read += n;
                total += n;
            }
            long next = (long) chunkSize + (long) chunkSize;
            if (next > 2147483647L) {
                chunkSize = Integer.MAX_VALUE;
            } else if (next < -2147483648L) {
                chunkSize = Integer.MIN_VALUE;
            } else {
                chunkSize = (int) next;
            }
        }
        if (in.read() != -1) {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
        return joinChunks(chunks, 2147483639);
    }

    // Limits an InputStream to the given number of bytes
    public static InputStream limit(InputStream in, long size) {
        return new LimitedInputStream(in, size);
    }

    private static byte[] joinChunks(Queue<byte[]> chunks, int totalSize) {
        byte[] result = new byte[totalSize];
        int copyPos = totalSize;
        // copyPos counts the bytes still to copy. Only the last chunk is partly filled, so len
        // trims the copy to its valid bytes.
        while (copyPos > 0) {
            byte[] chunk = chunks.remove();
            int len = Math.min(copyPos, chunk.length);
            System.arraycopy(chunk, 0, result, totalSize - copyPos, len);
            copyPos -= len;
        }
        return result;
    }
}
