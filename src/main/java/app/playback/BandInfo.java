/*
 * Immutable value holding one band's index, center frequency, level range and current level, with
 * field-by-field equality, hashing and printing.
 */
package app.playback;

public final class BandInfo {

    public final short index;
    public final int centerFreqHz;
    public final short minLevel;
    public final short maxLevel;
    public final short currentLevel;

    /**
     * Stores values as given; nothing checks that currentLevel lies between minLevel and maxLevel,
     * or that minLevel is at most maxLevel.
     */
    public BandInfo(short index, int centerFreqHz, short minLevel, short maxLevel, short currentLevel) {
        this.index = index;
        this.centerFreqHz = centerFreqHz;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.currentLevel = currentLevel;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BandInfo)) return false;
        BandInfo band = (BandInfo) other;
        // All five fields must match, so a band whose current level has changed is unequal to its
        // earlier snapshot.
        return  this.index == band.index &&
                this.centerFreqHz == band.centerFreqHz &&
                this.minLevel == band.minLevel &&
                this.maxLevel == band.maxLevel &&
                this.currentLevel == band.currentLevel;
    }

    @Override
    public int hashCode() {
        // Combines the static Short and Integer hashes of the same five fields with the 31
        // multiplier, so equal bands hash alike.
        int result = Short.hashCode(index);
        result = 31 * result + Integer.hashCode(centerFreqHz);
        result = 31 * result + Short.hashCode(minLevel);
        result = 31 * result + Short.hashCode(maxLevel);
        result = 31 * result + Short.hashCode(currentLevel);
        return result;
    }

    @Override
    public String toString() {
        return "BandInfo(" +
                "index=" + index +
                ", centerFreqHz=" + centerFreqHz +
                ", minLevel=" + minLevel +
                ", maxLevel=" + maxLevel +
                ", currentLevel=" + currentLevel +
                ")";
    }
}
