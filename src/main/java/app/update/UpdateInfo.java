/*
 * Immutable value describing a published update: a numeric version code used for comparisons, a
 * display name and release notes. equals compares all three fields, tolerating nulls through
 * Intrinsics.areEqual. hashCode mixes the same fields with multiplier 31, folding the long code
 * into an int the way Long.hashCode does.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class UpdateInfo {

    public final long versionCode;

    public final String versionName;

    public final String notas;

    public UpdateInfo(String versionName, long versionCode, String notas) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.notas = notas;
    }

    /** The release notes (notas). */
    public final String getNotes() {
        return this.notas;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateInfo)) {
            return false;
        }
        UpdateInfo updateInfo = (UpdateInfo) obj;
        if (this.versionCode != updateInfo.versionCode) {
            return false;
        }
        if (Intrinsics.areEqual(this.versionName, updateInfo.versionName)) {
            return Intrinsics.areEqual(this.notas, updateInfo.notas);
        }
        return false;
    }

    public final int hashCode() {
        long code = this.versionCode;
        return this.notas.hashCode() + (((int) (code ^ (code >>> 32))) * 31 + this.versionName.hashCode()) * 31;
    }

    public final String toString() {
        // The text is labelled Info(...) rather than with the class name.
        return "Info(versionCode=" + this.versionCode + ", versionName=" + this.versionName + ", notas=" + this.notas + ")";
    }
}
