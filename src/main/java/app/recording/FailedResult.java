/*
 * Holds the error text of a failed separation; equals and hashCode depend only on that text, so
 * two failures with the same message are equal.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;


/** Separación fallida, con el texto del error. */
public final class FailedResult implements SeparationOutcome {
    public final String text;

    public FailedResult(String texto) {
        this.text = texto;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FailedResult)) {
            return false;
        }
        FailedResult that = (FailedResult) other;
        if (!Intrinsics.areEqual(this.text, that.text)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // text must be non-null here, or this throws NullPointerException.
        return this.text.hashCode();
    }

    public final String toString() {
        return "Fallo(texto=" + this.text + ")";
    }
}
