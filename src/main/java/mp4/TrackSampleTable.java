package mp4;

import m0.a_2;
import m0.w_2;

public final class TrackSampleTable {

    public final int firstChunk;

    public final int sampleCount;

    public final TrackFormat format;

     public final long[] offsets;

    public final int[] sizes;

    public final long[] timesUs;

    public final int[] flags;

    public final long durationUs;

    public TrackSampleTable(TrackFormat format, long[] offsets, int[] sizes, int firstChunk, long[] timesUs, int[] flags, long durationUs) {
        a_2.c(sizes.length == timesUs.length);
        a_2.c(offsets.length == timesUs.length);
        a_2.c(flags.length == timesUs.length);
        this.format = format;
        this.offsets = offsets;
        this.sizes = sizes;
        this.firstChunk = firstChunk;
        this.timesUs = timesUs;
        this.flags = flags;
        this.durationUs = durationUs;
        this.sampleCount = offsets.length;
        if (flags.length > 0) {
            // mark the last sample
            flags[flags.length - 1] = flags[flags.length - 1] | 0x20000000;
        }
    }



    /**
     * Scans forward from the search position of {@code timeUs} for the first sample whose flags
     * have bit 1 set.
     *
     * @param timeUs A time in microseconds.
     * @return The index of that sample, or -1 if there is none.
     */
    public int findSyncSampleIndex(long timeUs) {
        int targetIndex = w_2.a(timesUs, timeUs, true);
        for (int i = targetIndex; i < timesUs.length; i++) {
            if ((flags[i] & 1) != 0) {
                return i;
            }
        }
        return -1;
    }
}
