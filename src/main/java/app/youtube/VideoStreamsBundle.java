/*
 * Value object grouping the streams found for one video: its id, an optional HLS manifest URL, an
 * optional audio URL, a list of format options and a default stream URL. Equality compares all
 * five fields, with the list compared element by element in order through
 * VideoFormatOption.equals.
 */
package app.youtube;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class VideoStreamsBundle {

    public final String videoId;
    public final String hlsManifestUrl;
    public final String audioUrl;
    public final List<VideoFormatOption> formats;
    public final String defaultStreamUrl;

    /**
     * Nothing is null-checked here. hashCode still calls methods on videoId, formats and
     * defaultStreamUrl, so it needs those three to be non-null, while hlsManifestUrl and audioUrl
     * may be null.
     */
    public VideoStreamsBundle(String videoId, String hlsManifestUrl, String audioUrl, List<VideoFormatOption> formats, String defaultStreamUrl) {
        this.videoId = videoId;
        this.hlsManifestUrl = hlsManifestUrl;
        this.audioUrl = audioUrl;
        this.formats = formats;
        this.defaultStreamUrl = defaultStreamUrl;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoStreamsBundle)) {
            return false;
        }
        VideoStreamsBundle that = (VideoStreamsBundle) other;
        if (!Intrinsics.areEqual(this.videoId, that.videoId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hlsManifestUrl, that.hlsManifestUrl)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.audioUrl, that.audioUrl)) {
            return false;
        }
        // List equality depends on order, so the same options in a different order make the
        // bundles unequal.
        if (!Intrinsics.areEqual(this.formats, that.formats)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.defaultStreamUrl, that.defaultStreamUrl)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.videoId.hashCode() * 31;
        String hls = this.hlsManifestUrl;
        int hashCode2 = (hashCode + (hls == null ? 0 : hls.hashCode())) * 31;
        String audio = this.audioUrl;
        // Fields are combined with multiplier 31 in declaration order: videoId, hlsManifestUrl,
        // audioUrl, formats, then defaultStreamUrl. Null optional URLs contribute 0.
        return this.defaultStreamUrl.hashCode() + ((this.formats.hashCode() + (hashCode2 + (audio != null ? audio.hashCode() : 0)) * 31) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("VideoStreamsBundle(videoId=");
        sb.append(this.videoId);
        sb.append(", hlsManifestUrl=");
        sb.append(this.hlsManifestUrl);
        sb.append(", audioUrl=");
        sb.append(this.audioUrl);
        sb.append(", formats=");
        // Appending the list uses its toString, which prints every VideoFormatOption with its
        // URLs.
        sb.append(this.formats);
        sb.append(", defaultStreamUrl=");
        return sb.append(this.defaultStreamUrl).append(")").toString();
    }
}
