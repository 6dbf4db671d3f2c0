/*
 * Immutable record of one download: its id, metadata, source URL, file paths, status and progress,
 * stamped with the time it was built. Equality, hashing and toString cover all ten fields, so
 * instances behave as values.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadRecord {
    public final String id;
    public final String title;
    public final String artist;
    public final MediaType type;
    public final String sourceUrl;
    public final String originalPath;
    /**
     * No constructor parameter sets this, so every instance starts with a null MP3 path.
     */
    public final String mp3Path;
    public final DownloadStatus status;
    public final int progress;
    /**
     * Milliseconds since the epoch, read from the system clock when the constructor runs.
     */
    public final long downloadedAt;

    // Constructor con valores por defecto inline
    public DownloadRecord(String id, String title, String artist, MediaType type, String sourceUrl, String originalPath, DownloadStatus status, int progress) {
        // A null id, title, artist, sourceUrl or status throws here; type and originalPath may be
        // null.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(artist, "artist");
        Intrinsics.checkNotNullParameter(sourceUrl, "sourceUrl");
        Intrinsics.checkNotNullParameter(status, "status");
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.type = type;
        this.sourceUrl = sourceUrl;
        this.originalPath = originalPath;
        this.mp3Path = null; // por defecto
        this.status = status;
        this.progress = progress;
        this.downloadedAt = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof DownloadRecord)) return false;
        DownloadRecord record = (DownloadRecord) other;

        // Because downloadedAt is compared, two records built from identical arguments in
        // different milliseconds are not equal; originalPath and mp3Path count as equal when both
        // are null.
        return id.equals(record.id) &&
                title.equals(record.title) &&
                artist.equals(record.artist) &&
                type == record.type &&
                sourceUrl.equals(record.sourceUrl) &&
                (originalPath != null ? originalPath.equals(record.originalPath) : record.originalPath == null) &&
                (mp3Path != null ? mp3Path.equals(record.mp3Path) : record.mp3Path == null) &&
                status == record.status &&
                progress == record.progress &&
                downloadedAt == record.downloadedAt;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with the usual 31 multiplier, hashing a null type,
        // originalPath or mp3Path as 0, so equal records always hash alike.
        int result = id.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + artist.hashCode();
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + sourceUrl.hashCode();
        result = 31 * result + (originalPath != null ? originalPath.hashCode() : 0);
        result = 31 * result + (mp3Path != null ? mp3Path.hashCode() : 0);
        result = 31 * result + status.hashCode();
        result = 31 * result + progress;
        result = 31 * result + Long.hashCode(downloadedAt);
        return result;
    }

    @Override
    public String toString() {
        return "DownloadRecord(" +
                "id=" + id +
                ", title=" + title +
                ", artist=" + artist +
                ", type=" + type +
                ", sourceUrl=" + sourceUrl +
                ", originalPath=" + originalPath +
                ", mp3Path=" + mp3Path +
                ", status=" + status +
                ", progress=" + progress +
                ", downloadedAt=" + downloadedAt +
                ")";
    }
}
