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
        ArrayList arrayList = this.lines;
        int size = arrayList.size() - 1;
        int i = 0;
        int found = -1;
        while (i <= size) {
            // The unsigned shift keeps the midpoint right even if i + size overflows int.
            int i2 = (i + size) >>> 1;
            if (((LyricLine) arrayList.get(i2)).startMs <= tiempoMs) {
                found = i2;
                i = i2 + 1;
            } else {
                size = i2 - 1;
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
