/*
 * Value object for one song that is still being processed, compared field by field, so items with
 * the same key, title, stage and id are equal.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;


/** Una canción en proceso: clave, título, etapa e id (puede ser null). */
public final class InProgressItem {
    public final String key;
    public final String title;
    public final String stage;
    public final String id;

    public InProgressItem(String clave, String titulo, String etapa, String id) {
        this.key = clave;
        this.title = titulo;
        this.stage = etapa;
        this.id = id;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InProgressItem)) {
            return false;
        }
        InProgressItem that = (InProgressItem) other;
        if (!Intrinsics.areEqual(this.key, that.key)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, that.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.stage, that.stage)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Uses the multiplier 31 over key, title and stage, which must be non-null here; if all
        // three hash to 1, this gives ((1*31+1)*31+1)*31 = 30783 before the id term is added.
        int add = ((this.key.hashCode() * 31 + this.title.hashCode()) * 31 + this.stage.hashCode()) * 31;
        // id may be null and then adds 0, which matches the null-tolerant areEqual check in
        // equals.
        int add2 = this.id == null ? 0 : this.id.hashCode();
        return add + add2;
    }

    public final String toString() {
        return "EnCurso(clave=" + this.key + ", titulo=" + this.title + ", etapa=" + this.stage + ", id=" + this.id + ")";
    }
}
