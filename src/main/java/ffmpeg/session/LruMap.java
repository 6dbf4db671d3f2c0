/*
 * LinkedHashMap that drops its eldest entry once an insert makes its size exceed a limit chosen by
 * mode.
 */
package ffmpeg.session;

import com.arthenica.ffmpegkit.FFmpegKitConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {
    public final int mode;

    /**
     * Mode 0 keeps insertion order and uses FFmpegKitConfig.b as the limit.
     */
    public LruMap() {
        super();
        this.mode = 0;
    }

    /**
     * Mode 1 has a fixed limit of 4, so a fifth insert evicts the eldest entry. Passing
     * accessOrder true makes reads count as use.
     */
    public LruMap(float loadFactor, int initialCapacity, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.mode = 1;
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry entry) {
        switch (this.mode) {
            case 0:
                return size() > FFmpegKitConfig.b;
            default:
                return size() > 4;
        }
    }
}
