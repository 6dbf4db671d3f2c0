/*
 * Immutable value for one chord span: start and end in milliseconds, an optional root pitch class
 * and a minor flag, with equality and hashing over all four fields.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

public final class Chord {
    /**
     * A pitch class 0..11 when parsed; null means no root, which chordName shows as an em dash.
     */
    public final Integer root;
    public final long startMs;
    public final boolean minor;
    /**
     * The end is exclusive: chordIndexAt treats a position equal to endMs as outside this chord.
     */
    public final long endMs;

    public Chord(long startMs, long endMs, Integer root, boolean minor) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.root = root;
        this.minor = minor;
    }


    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Chord)) {
            return false;
        }
        Chord otherChord = (Chord) other;
        if (this.startMs != otherChord.startMs || this.endMs != otherChord.endMs || !Intrinsics.areEqual(this.root, otherChord.root) || this.minor != otherChord.minor) {
            return false;
        }
        return true;
    }


    @Override
    public final int hashCode() {
        return (Boolean.hashCode(this.minor) + ((this.root == null ? 0 : this.root.hashCode()) + ((Long.hashCode(this.endMs) + (Long.hashCode(this.startMs) * 31)) * 31)) * 31);
    }


    @Override
    public final String toString() {
        return "Acorde(inicioMs=" + this.startMs + ", finMs=" + this.endMs + ", raiz=" + this.root + ", menor=" + this.minor + ")";
    }
}
