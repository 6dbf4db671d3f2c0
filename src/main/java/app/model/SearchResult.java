/*
 * Immutable description of one search hit: id, title, artist, type, duration, thumbnail and stream
 * URLs, and official and community flags. Eleven extra fields repeat some of those values under
 * other names and are filled once in the constructor, so they always match the originals. A bit
 * mask lets callers ask for default values for officialChannel and isCommunity. Equality and
 * hashing ignore the alias fields, which can't differ when the originals match.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class SearchResult {

    public final String id;
    public final String title;
    public final String artist;
    public final ResultType type;
    public final long durationSec;
    public final String thumbUrl;
    public final String audioUrl;
    public final String videoUrl;
    public final boolean isOfficial;
    public final String officialChannel;
    public final boolean isCommunity;
    /**
     * No constructor parameter sets this, so it is always null after construction.
     */
    public final String companionVideoId;

    // The same values under the names some callers read them by.
    /** = durationSec */
    public final long duration;
    /** = thumbUrl */
    public final String thumbnailUrl;
    /** = artist */
    public final String author;
    /** = audioUrl */
    public final String streamUrl;
    /** = audioUrl */
    public final String sourceUrl;
    /** = videoUrl */
    public final String previewUrl;
    /** = videoUrl */
    public final String url;
    /** = id */
    public final String videoId;
    /** = id */
    public final String track_hash;
    /** = isOfficial */
    public final boolean isExact;
    /** = isCommunity */
    public final boolean isWebResult;

    // Constructor con máscara de valores por defecto al estilo Kotlin:
    // 0x400 -> officialChannel = "", 0x800 -> isCommunity = false
    public SearchResult(String id, String title, String artist, ResultType type, long durationSec,
                        String thumbUrl, String audioUrl, String videoUrl, boolean isOfficial,
                        String officialChannel, boolean isCommunity, int defaultsMask) {
        // The mask is tested before the null checks below, so with bit 0x400 set a null
        // officialChannel is replaced and passes. Example: mask 0xC00 applies both defaults, while
        // mask 0 keeps every argument as given.
        if ((defaultsMask & 0x400) != 0) {
            officialChannel = "";
        }
        // artist and type are not checked here, so only these six parameters throw on null.
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(thumbUrl, "thumbUrl");
        Intrinsics.checkNotNullParameter(audioUrl, "audioUrl");
        Intrinsics.checkNotNullParameter(videoUrl, "videoUrl");
        Intrinsics.checkNotNullParameter(officialChannel, "officialChannel");
        // This single resolved value feeds both isCommunity and its alias isWebResult, so the two
        // can't disagree.
        boolean community = (defaultsMask & 0x800) != 0 ? false : isCommunity;
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.type = type;
        this.durationSec = durationSec;
        this.thumbUrl = thumbUrl;
        this.audioUrl = audioUrl;
        this.videoUrl = videoUrl;
        this.isOfficial = isOfficial;
        this.officialChannel = officialChannel;
        this.isCommunity = community;
        this.companionVideoId = null;
        // streamUrl and sourceUrl both copy audioUrl, previewUrl and url both copy videoUrl, and
        // videoId and track_hash both copy id.
        this.duration = durationSec;
        this.thumbnailUrl = thumbUrl;
        this.author = artist;
        this.streamUrl = audioUrl;
        this.sourceUrl = audioUrl;
        this.previewUrl = videoUrl;
        this.url = videoUrl;
        this.videoId = id;
        this.track_hash = id;
        this.isExact = isOfficial;
        this.isWebResult = community;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SearchResult)) return false;
        SearchResult result = (SearchResult) other;

        // Compares the twelve primary fields; companionVideoId is the only one compared
        // null-safely.
        return id.equals(result.id) &&
                title.equals(result.title) &&
                artist.equals(result.artist) &&
                type == result.type &&
                durationSec == result.durationSec &&
                thumbUrl.equals(result.thumbUrl) &&
                audioUrl.equals(result.audioUrl) &&
                videoUrl.equals(result.videoUrl) &&
                isOfficial == result.isOfficial &&
                officialChannel.equals(result.officialChannel) &&
                isCommunity == result.isCommunity &&
                (companionVideoId != null ? companionVideoId.equals(result.companionVideoId) : result.companionVideoId == null);
    }

    @Override
    public int hashCode() {
        // Hashes the same twelve fields as equals plus one constant source value, so equal results
        // still hash alike.
        int hash = id.hashCode();
        hash = 31 * hash + title.hashCode();
        hash = 31 * hash + artist.hashCode();
        // La fuente es siempre YOUTUBE
        hash = 31 * hash + SourceProvider.YOUTUBE.hashCode();
        hash = 31 * hash + type.hashCode();
        hash = 31 * hash + Long.hashCode(durationSec);
        hash = 31 * hash + thumbUrl.hashCode();
        hash = 31 * hash + audioUrl.hashCode();
        hash = 31 * hash + videoUrl.hashCode();
        hash = 31 * hash + Boolean.hashCode(isOfficial);
        hash = 31 * hash + officialChannel.hashCode();
        hash = 31 * hash + Boolean.hashCode(isCommunity);
        hash = 31 * hash + (companionVideoId != null ? companionVideoId.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        // Prints YOUTUBE as the source for every result, since no field holds a source.
        return "SearchResult(id=" + id + ", title=" + title + ", artist=" + artist + ", source=" + SourceProvider.YOUTUBE +
                ", type=" + type + ", durationSec=" + durationSec + ", thumbUrl=" + thumbUrl + ", audioUrl=" + audioUrl +
                ", videoUrl=" + videoUrl + ", isOfficial=" + isOfficial + ", officialChannel=" + officialChannel +
                ", isCommunity=" + isCommunity + ", companionVideoId=" + companionVideoId + ")";
    }
}
