/*
 * Immutable record describing one separated song for a listing: id, title, date, size in bytes, an
 * optional summary, a track count and whether a title is known. Equality covers all seven fields,
 * and hashCode mixes the same fields, so two records with equal fields compare and hash alike.
 * SongDateComparator orders these records by date.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

public final class SeparatedSong {
    /**
     * The sort key for SongDateComparator; larger values sort first.
     */
    public final long date;
    public final String songId;
    /**
     * May be null; equals and hashCode handle a null summary, unlike songId and title, which
     * hashCode dereferences.
     */
    public final String summary;
    public final int trackCount;
    public final boolean hasTitle;
    public final String title;
    public final long sizeBytes;

    public SeparatedSong(String songId, String title, long date, long sizeBytes, String summary, int trackCount, boolean hasTitle) {
        this.songId = songId;
        this.title = title;
        this.date = date;
        this.sizeBytes = sizeBytes;
        this.summary = summary;
        this.trackCount = trackCount;
        this.hasTitle = hasTitle;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SeparatedSong)) {
            return false;
        }
        SeparatedSong separatedSong = (SeparatedSong) other;
        if (!Intrinsics.areEqual(this.songId, separatedSong.songId) || !Intrinsics.areEqual(this.title, separatedSong.title) || this.date != separatedSong.date || this.sizeBytes != separatedSong.sizeBytes || !Intrinsics.areEqual(this.summary, separatedSong.summary) || this.trackCount != separatedSong.trackCount || this.hasTitle != separatedSong.hasTitle) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with multiplier 31 in constructor order: songId, title, date,
        // sizeBytes, summary, trackCount, hasTitle; a null summary contributes 0.
        return Boolean.hashCode(this.hasTitle) + ((Integer.hashCode(this.trackCount) + ((this.summary == null ? 0 : this.summary.hashCode()) + ((Long.hashCode(this.sizeBytes) + ((Long.hashCode(this.date) + (this.songId.hashCode() * 31 + this.title.hashCode()) * 31) * 31)) * 31)) * 31)) * 31;
    }


    @Override
    public final String toString() {
        return "CancionSeparada(id=" + this.songId + ", titulo=" + this.title + ", fecha=" + this.date + ", bytes=" + this.sizeBytes + ", resumen=" + this.summary + ", pistas=" + this.trackCount + ", tieneTitulo=" + this.hasTitle + ")";
    }
}
