/*
 * Immutable value describing one selectable stream format: an itag, a quality label, a video URL,
 * an optional audio URL, a size in bytes and a progressive flag. Equality, hashing and the string
 * form all cover all six fields.
 */
package app.youtube;

import kotlin.jvm.internal.Intrinsics;

public final class VideoFormatOption {
    public final int itag;
    public final String qualityLabel;
    public final String videoUrl;
    public final String audioUrl;
    public final long sizeBytes;
    public final boolean isProgressive;

    public VideoFormatOption(int itag, String qualityLabel, String videoUrl, String audioUrl, long sizeBytes, boolean isProgressive) {
        // Only qualityLabel and videoUrl are rejected when null; audioUrl may be null.
        Intrinsics.checkNotNullParameter(qualityLabel, "qualityLabel");
        Intrinsics.checkNotNullParameter(videoUrl, "videoUrl");
        this.itag = itag;
        this.qualityLabel = qualityLabel;
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;
        this.sizeBytes = sizeBytes;
        this.isProgressive = isProgressive;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoFormatOption)) {
            return false;
        }
        VideoFormatOption option = (VideoFormatOption) other;
        if (this.itag != option.itag) {
            return false;
        }
        if (!Intrinsics.areEqual(this.qualityLabel, option.qualityLabel)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.videoUrl, option.videoUrl)) {
            return false;
        }
        // Intrinsics.areEqual treats two null audio URLs as equal.
        if (!Intrinsics.areEqual(this.audioUrl, option.audioUrl)) {
            return false;
        }
        if (this.sizeBytes != option.sizeBytes) {
            return false;
        }
        return this.isProgressive == option.isProgressive;
    }

    @Override
    public final int hashCode() {
        int hashCode = Integer.hashCode(this.itag);
        // The fields are folded in declaration order with multiplier 31, matching the fields
        // compared in equals. A null audioUrl then contributes 0.
        int urlsHash = ((hashCode * 31 + this.qualityLabel.hashCode()) * 31 + this.videoUrl.hashCode()) * 31;
        String audio = this.audioUrl;
        int audioHash = (urlsHash + (audio == null ? 0 : audio.hashCode())) * 31;
        return Boolean.hashCode(this.isProgressive) + ((Long.hashCode(this.sizeBytes) + audioHash) * 31);
    }

    @Override
    public final String toString() {
        // The string form includes the full URLs.
        return "VideoFormatOption(itag=" + this.itag + ", qualityLabel=" + this.qualityLabel + ", videoUrl=" + this.videoUrl + ", audioUrl=" + this.audioUrl + ", sizeBytes=" + this.sizeBytes + ", isProgressive=" + this.isProgressive + ")";
    }
}
