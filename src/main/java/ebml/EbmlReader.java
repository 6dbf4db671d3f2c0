/*
 * Holds reading state for EBML data, namely a source, a state number, a pending value and length,
 * an 8-byte scratch buffer, a queue and a VarintReader. It reads fixed-width big-endian unsigned
 * integers through that buffer.
 */
package ebml;

import data.DownloadRepository;

import I0.l;

import java.io.IOException;
import java.util.ArrayDeque;

public final class EbmlReader {
    public DownloadRepository source;
    public int state;
    public long pendingValue;
    public int pendingLength;
    public final byte[] buffer = new byte[8];
    public final ArrayDeque queue = new ArrayDeque();
    public final VarintReader varintReader = new VarintReader();

    // Reads the given number of bytes as a big-endian unsigned value.
    public final long readBytesAsLong(l input, int length) throws IOException {
        byte[] bytes = this.buffer;
        // Fills exactly length bytes with end of input not allowed, so length must be between 0
        // and 8.
        input.d(bytes, 0, length, false);
        long value = 0;
        for (int index = 0; index < length; index++) {
            // The & 255 stops sign extension. Example: bytes 0x01, 0x02 give 258. With length 8
            // and the top bit set, the result is negative.
            value = (value << 8) | (bytes[index] & 255);
        }
        return value;
    }
}
