/*
 * Result of a successful separation, holding the song id and its track list; equals compares both
 * through areEqual, so the same id with equal lists gives equal results.
 */
package app.recording;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/** Separación lograda: id y pistas. */
public final class SuccessResult implements SeparationOutcome {
    public final String id;
    public final List tracks;

    public SuccessResult(String id, List pistas) {
        this.id = id;
        this.tracks = pistas;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SuccessResult)) {
            return false;
        }
        SuccessResult that = (SuccessResult) other;
        if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tracks, that.tracks)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Computes id hash * 31 plus the tracks hash, and both must be non-null; an id hash of 2
        // and a tracks hash of 5 give 67.
        return this.tracks.hashCode() + (this.id.hashCode() * 31);
    }

    public final String toString() {
        return "Lista(id=" + this.id + ", pistas=" + this.tracks + ")";
    }
}
