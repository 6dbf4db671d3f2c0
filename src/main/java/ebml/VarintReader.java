/*
 * Reads variable-length integers whose byte count is shown by the position of the first set bit in
 * the first byte.
 */
package ebml;

import I0.l;

import java.io.IOException;

public final class VarintReader {
    /**
     * masks[i] is the marker bit for a length of i + 1 bytes.
     */
    public static final long[] masks = {128, 64, 32, 16, 8, 4, 2, 1};
    public final byte[] buffer = new byte[8];
    public int length;
    public int state;

    /**
     * Example: bytes 0x41, 0x23 with length 2 keep only 0x01 of the first byte, giving 0x0123 =
     * 291. Without removing the marker, the result is 0x4123 = 16675.
     */
    public static long decodeVarint(int length, boolean removeLengthMask, byte[] bytes) {
        long value = bytes[0] & 255;
        if (removeLengthMask) {
            value &= ~masks[length - 1];
        }
        for (int index = 1; index < length; index++) {
            value = (bytes[index] & 255) | (value << 8);
        }
        return value;
    }

    /**
     * For 0x41 the first match is 0x40 at index 1, so the length is 2. A zero byte returns -1.
     */
    public static int findLengthMask(int firstByte) {
        for (int index = 0; index < 8; index++) {
            if ((masks[index] & firstByte) != 0) {
                return index + 1;
            }
        }
        return -1;
    }

    // Returns -1 at the end of input and -2 when the varint is longer than maximumLength.
    public final long readVarint(l input, boolean allowEndOfInput, boolean removeLengthMask, int maximumLength) throws IOException {
        byte[] bytes = this.buffer;
        int mask;
        int currentState = this.state;
        // State 1 means the first byte was already read and length stored. If reading the
        // remaining bytes throws, the next call resumes from here without rereading the first
        // byte.
        if (currentState == 0) {
            if (!input.d(bytes, 0, 1, allowEndOfInput)) {
                return -1;
            }
            mask = findLengthMask(bytes[0] & 255);
            this.length = mask;
            if (mask == -1) {
                throw new IllegalStateException("No valid varint length mask found");
            }
            this.state = 1;
        }
        mask = this.length;
        // The oversize result resets state, but the remaining bytes of that varint stay unread.
        if (mask > maximumLength) {
            this.state = 0;
            return -2;
        }
        if (mask != 1) {
            input.d(bytes, 1, mask - 1, false);
        }
        this.state = 0;
        return decodeVarint(this.length, removeLengthMask, bytes);
    }
}
