package app.recording;

import java.util.ArrayList;

public final class Lyrics {
    public static final LyricsParser PARSER = new LyricsParser();
    public final ArrayList lines;

    public Lyrics(ArrayList lines) {
        this.lines = lines;
    }

    /** Binary search for the last line starting at or before the given time; -1 if none. */
    public final int findLineIndex(long tiempoMs) {
        ArrayList lines = this.lines;
        int hi = lines.size() - 1;
        int lo = 0;
        int found = -1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            if (((LyricLine) lines.get(mid)).startMs <= tiempoMs) {
                found = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found;
    }

    public final boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Lyrics)) {
            return false;
        }
        return this.lines.equals(((Lyrics) obj).lines);
    }

    public final int hashCode() {
        return this.lines.hashCode();
    }

    public final java.lang.String toString() {
        return "Letra(lineas=" + this.lines + ")";
    }

    /** The lyrics in the server's JSON, or null when it does not parse (LyricsParser.parse). */
    public static Lyrics desdeJson(String texto) {
        return LyricsParser.parse(texto);
    }
}
