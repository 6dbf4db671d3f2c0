/*
 * Maps between playback time and byte position in an MP3 stream through a per-percent table of
 * contents, interpolating linearly between neighbouring entries. getSeekPoints turns a time into a
 * byte position and getTimeUs turns a position back into a time. Both methods treat the stream as
 * unseekable when the table is null.
 */
package seek;

import I0.B_2;
import I0.D_2;

import m0.w_2;

public final class XingSeeker implements Seeker {

    public final long dataStartPosition;

    public final int xingFrameSize;

    public final long durationUs;

    public final long dataSize;

    public final int bitrate;

    // Byte positions scaled to 0..256, one entry per percent of the duration
    public final long[] tableOfContents;

    public final long dataEndPosition;

    public XingSeeker(long dataStartPosition, int xingFrameSize, long durationUs, int bitrate, long dataSize, long[] tableOfContents) {
        this.dataStartPosition = dataStartPosition;
        this.xingFrameSize = xingFrameSize;
        this.durationUs = durationUs;
        this.bitrate = bitrate;
        this.dataSize = dataSize;
        this.tableOfContents = tableOfContents;
        // A dataSize of -1 gives an end position of -1; any other size gives the data start plus
        // that size.
        this.dataEndPosition = dataSize != -1L ? dataStartPosition + dataSize : -1L;
    }

    @Override
    public final long getTimeUs(long position) {
        long positionOffset = position - this.dataStartPosition;
        // Positions inside the Xing frame, and any position when there is no table, map to time 0.
        if (isSeekable() && positionOffset > this.xingFrameSize) {
            long[] table = this.tableOfContents;
            m0.a_2.k(table);
            // Example: durationUs 10,000,000, dataSize 1,000,000 and offset 242,188 give
            // scaledPosition 62.0. If index 25 is returned and entries 25 and 26 hold 60 and 64,
            // the bounding times are 2,500,000 and 2,600,000. The fraction is (62 - 60) / 4 = 0.5,
            // and the result is 2,550,000.
            double scaledPosition = (positionOffset * 256.0d) / this.dataSize;
            int prevTableIndex = w_2.e(table, (long) scaledPosition, true);
            long duration = this.durationUs;
            long prevTimeUs = ((prevTableIndex * duration) / 100) + 0;
            long prevScaledPosition = table[prevTableIndex];
            int nextTableIndex = prevTableIndex + 1;
            long nextTimeUs = ((duration * nextTableIndex) / 100) + 0;
            // After the last entry, 256 serves as the upper bound, standing for the full data
            // size.
            long nextScaledPosition = prevTableIndex == 99 ? 256L : table[nextTableIndex];
            return Math.round((prevScaledPosition == nextScaledPosition ? 0.0d : (scaledPosition - prevScaledPosition) / (nextScaledPosition - prevScaledPosition)) * (nextTimeUs - prevTimeUs)) + prevTimeUs;
        }
        return 0L;
    }

    @Override
    public final long getDataEndPosition() {
        return this.dataEndPosition;
    }

    @Override
    public final long getDurationUs() {
        return this.durationUs;
    }

    @Override
    public final int getAverageBitrate() {
        return this.bitrate;
    }

    @Override
    public final boolean isSeekable() {
        return this.tableOfContents != null;
    }

    @Override
    public final B_2 getSeekPoints(long timeUs) {
        boolean seekable = isSeekable();
        long dataStart = this.dataStartPosition;
        int frameSize = this.xingFrameSize;
        if (!seekable) {
            // Without a table, every time maps to time 0 at the first byte after the Xing frame.
            D_2 seekPoint = new D_2(0L, dataStart + ((long) frameSize));
            return new B_2(seekPoint, seekPoint);
        }
        long clampedTimeUs = w_2.j(timeUs, 0L, this.durationUs);
        double percent = (clampedTimeUs * 100.0d) / this.durationUs;
        double scaledPosition = 0.0d;
        if (!(percent <= 0.0d)) {
            if (percent >= 100.0d) {
                scaledPosition = 256.0d;
            } else {
                // Example: durationUs 10,000,000 and timeUs 2,550,000 give percent 25.5. With
                // entries 60 and 64 at indexes 25 and 26, scaledPosition is 60 + 0.5 * 4 = 62.
                // Scaled to a dataSize of 1,000,000, that rounds to 242,188 before dataStart is
                // added.
                int prevTableIndex = (int) percent;
                long[] table = this.tableOfContents;
                m0.a_2.k(table);
                double prevScaledPosition = table[prevTableIndex];
                double nextScaledPosition = prevTableIndex == 99 ? 256.0d : table[prevTableIndex + 1];
                scaledPosition = prevScaledPosition + ((percent - prevTableIndex) * (nextScaledPosition - prevScaledPosition));
            }
        }
        long positionOffset = w_2.j(Math.round((scaledPosition / 256.0d) * this.dataSize), frameSize, this.dataSize - 1);
        D_2 seekPoint = new D_2(clampedTimeUs, positionOffset + dataStart);
        return new B_2(seekPoint, seekPoint);
    }
}
