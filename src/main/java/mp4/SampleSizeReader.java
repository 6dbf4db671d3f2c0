/*
 * Reads compact sample sizes one at a time from a table whose entries are 4, 8 or 16 bits wide. A
 * 4-bit table packs two sizes per byte, so nibbleIndex and lastByte carry the unread low half from
 * one call to the next. For that reason, sizes must be read strictly in order.
 */
package mp4;

import parsing.ByteReader;
import boxes.SampleEntry;

/** Lector de tamaños de muestra compactos, con campos de 4, 8 o 16 bits. */
public final class SampleSizeReader implements SampleSizeSource {
    public final Object data;
    public final int fieldSize;
    public int lastByte;
    public final int sampleCount;
    public int nibbleIndex;

    public SampleSizeReader(SampleEntry sampleEntry) {
        this.data = sampleEntry.data;
        ((ByteReader) this.data).setPosition(12);
        // Only the low byte of this 32-bit word is kept as the field width; the upper 24 bits are
        // ignored.
        this.fieldSize = ((ByteReader) this.data).readUnsignedIntToInt() & 255;
        this.sampleCount = ((ByteReader) this.data).readUnsignedIntToInt();
    }

    /**
     * Builds a reader part-way through a table from raw bytes and saved nibble state; the first
     * argument is not used.
     */
    public SampleSizeReader(int ignored, int sampleCount, int fieldSize, int nibbleIndex, int lastByte, byte[] bytes) {
        this.sampleCount = sampleCount;
        this.fieldSize = fieldSize;
        this.nibbleIndex = nibbleIndex;
        this.lastByte = lastByte;
        this.data = new ByteReader(bytes);
    }

    @Override
    public final int getFixedSampleSize() {
        // -1 signals that there is no single size for all samples, so each size must come from
        // readNextSampleSize.
        return -1;
    }

    @Override
    public final int getSampleCount() {
        return this.sampleCount;
    }

    @Override
    public final int readNextSampleSize() {
        // Any width other than 8 or 16 falls through to the 4-bit path.
        int i = this.fieldSize;
        ByteReader byteReader = (ByteReader) this.data;
        if (i == 8) {
            return byteReader.readUnsignedByte();
        }
        if (i == 16) {
            return byteReader.readUnsignedShort();
        }
        // Campos de 4 bits: cada byte leído aporta dos tamaños, primero el nibble alto.
        int i2 = this.nibbleIndex;
        this.nibbleIndex = i2 + 1;
        // Example: byte 0xA3 gives 10 on an even call and then 3 on the following odd call,
        // without reading another byte.
        if (i2 % 2 == 0) {
            int u = byteReader.readUnsignedByte();
            this.lastByte = u;
            return (u & 240) >> 4;
        }
        return this.lastByte & 15;
    }
}
