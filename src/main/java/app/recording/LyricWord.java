/*
 * Immutable value for one timed word inside a lyric line, equal to another word when its start,
 * end and text all match.
 */
package app.recording;

import java.util.Objects;

public final class LyricWord {
    public final long endMs;
    public final long startMs;
    public final String text;

    public LyricWord(long startMs, long endMs, String text) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.text = text;
    }

    public final boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LyricWord)) {
            return false;
        }
        LyricWord lyricWord = (LyricWord) obj;
        // Text is compared with Objects.equals, so the comparison is by value.
        if (this.startMs != lyricWord.startMs || this.endMs != lyricWord.endMs || !Objects.equals(this.text, lyricWord.text)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines start, end and text with multiplier 31, the same scheme LyricLine uses for its
        // first three fields.
        return this.text.hashCode() + ((Long.hashCode(this.endMs) + (Long.hashCode(this.startMs) * 31)) * 31);
    }

    public final java.lang.String toString() {
        return "Palabra(inicioMs=" + this.startMs + ", finMs=" + this.endMs + ", texto=" + this.text + ")";
    }
}
