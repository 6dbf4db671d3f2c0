/*
 * Immutable value for one timed lyric line, holding its span in milliseconds, its text and the
 * timing of each word, and compared by all four fields.
 */
package app.recording;

import java.util.List;

public final class LyricLine {
    public final long endMs;
    public final long startMs;
    public final String text;
    /**
     * A List of LyricWord. It takes part in equals and hashCode, so two lines with the same text
     * but different word timings are not equal.
     */
    public final java.lang.Object words;

    public LyricLine(long startMs, long endMs, String text, List words) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
        this.words = words;
    }

    public final boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LyricLine)) {
            return false;
        }
        LyricLine lyricLine = (LyricLine) obj;
        if (this.startMs != lyricLine.startMs || this.endMs != lyricLine.endMs || !this.text.equals(lyricLine.text) || !this.words.equals(lyricLine.words)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order start, end, text, words, the same
        // fields that equals compares, so equal lines hash alike.
        return this.words.hashCode() + ((((Long.hashCode(this.endMs) + (Long.hashCode(this.startMs) * 31)) * 31) + this.text.hashCode()) * 31);
    }

    public final java.lang.String toString() {
        return "Linea(inicioMs=" + this.startMs + ", finMs=" + this.endMs + ", texto=" + this.text + ", palabras=" + this.words + ")";
    }
}
