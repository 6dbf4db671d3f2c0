/*
 * Steps through the chunk offset table, one entry per advance call, reading 32- or 64-bit offsets.
 * In step with it, the class follows the sample-to-chunk runs and loads each new run when its
 * start index comes up. Call advance before reading sampleOffset or chunkIndex; it returns false
 * once sampleIndex reaches sampleCount.
 */
package mp4;

import errors.MediaFormatException;
import parsing.ByteReader;
import validation.Assertions;

/** Recorre la tabla de offsets de fragmentos junto con la tabla muestra-a-fragmento. */
public final class ChunkTableIterator {
    public final int sampleCount;
    public final ByteReader sampleToChunkTable;
    public final ByteReader chunkOffsetTable;
    public final boolean useLongOffsets;
    public int runsRemaining;
    public int nextChunkStart;
    public int sampleIndex;
    public int chunkIndex;
    public long sampleOffset;

    public ChunkTableIterator(ByteReader stsc, ByteReader stco, boolean useLongOffsets) throws MediaFormatException {
        this.sampleToChunkTable = stsc;
        this.chunkOffsetTable = stco;
        this.useLongOffsets = useLongOffsets;
        // Offset 12 skips the box size, type and version/flags fields to reach the entry count;
        // the same offset is used for both tables.
        stco.setPosition(12);
        this.sampleCount = stco.readUnsignedIntToInt();
        stsc.setPosition(12);
        this.runsRemaining = stsc.readUnsignedIntToInt();
        // The first run must start at chunk 1. This read also consumes that first_chunk value,
        // leaving the reader at the first run's remaining fields.
        Assertions.checkContainerInput(stsc.readInt() == 1, "first_chunk must be 1");
        // Starting at -1 makes the first advance land on index 0, which equals the default
        // nextChunkStart of 0 and so loads the first run.
        this.sampleIndex = -1;
    }

    public final boolean advance() {
        int i = this.sampleIndex + 1;
        this.sampleIndex = i;
        if (i == this.sampleCount) {
            return false;
        }
        boolean z = this.useLongOffsets;
        ByteReader byteReader = this.chunkOffsetTable;
        this.sampleOffset = z ? byteReader.readUnsignedLongToLong() : byteReader.readUnsignedInt();
        // chunkIndex gets the run's samples-per-chunk field, the sample description index is
        // skipped, and the next run's 1-based first_chunk becomes 0-based. Example: runs (1,10,1)
        // and (3,5,1) give chunkIndex 10 at index 0 with nextChunkStart 2. At index 2 chunkIndex
        // becomes 5, no runs remain, and nextChunkStart becomes -1, which never matches again.
        if (this.sampleIndex == this.nextChunkStart) {
            ByteReader byteReader2 = this.sampleToChunkTable;
            this.chunkIndex = byteReader2.readUnsignedIntToInt();
            byteReader2.skipBytes(4);
            int i2 = this.runsRemaining - 1;
            this.runsRemaining = i2;
            this.nextChunkStart = i2 > 0 ? byteReader2.readUnsignedIntToInt() - 1 : -1;
        }
        return true;
    }
}
