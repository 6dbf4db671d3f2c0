/*
 * Resolves playable streams for one video as a coroutine body. It posts a player request as an iOS
 * client and reads the HLS URL and the adaptive formats from it. From those formats it picks one
 * audio URL, then one video/mp4 option per quality label. A second request as an Android client
 * may add a progressive 360p entry, after which the options are sorted, a default URL is chosen
 * and all of it is returned as a VideoStreamsBundle. The audio pass must run before the video
 * pass, because each video option copies the audio URL found by then, and errors inside the main
 * try block are logged and give null.
 */
package app.youtube;

import kotlin.text.StringsKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvevik.app.sorting.SelectorComparator;
import com.lorvevik.app.util.StreamUtil;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

/**
 * Two-argument suspend lambda. invoke builds a fresh copy bound to the given continuation and runs
 * it at once, and create ignores its first argument.
 */
public final class ResolveStreamsLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String videoIdOrUrl;
    public final YouTubeSearchClient client;

    public ResolveStreamsLambda(String videoIdOrUrl, YouTubeSearchClient client, Continuation continuation) {
        super(2, continuation);
        this.videoIdOrUrl = videoIdOrUrl;
        this.client = client;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ResolveStreamsLambda) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ResolveStreamsLambda(this.videoIdOrUrl, this.client, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        YouTubeSearchClient youTubeSearchClient = this.client;
        // Rethrows if the resumed value is a failure; the body has no suspension point, so it runs
        // from start to end in one call.
        ResultKt.throwOnFailure(obj);
        // The extracted id, not the raw videoIdOrUrl, goes into both request bodies, the log lines and
        // the bundle.
        String videoId = StreamUtil.extractVideoId(this.videoIdOrUrl);
        try {
            String iosBody = StringsKt.trimIndent("\n                    {\n                        \"videoId\": \"" + videoId + "\",\n                        \"context\": {\n                            \"client\": {\n                                \"clientName\": \"IOS\",\n                                \"clientVersion\": \"20.11.6\",\n                                \"deviceModel\": \"iPhone10,4\",\n                                \"hl\": \"es\",\n                                \"gl\": \"US\"\n                            }\n                        }\n                    }\n                ");
            JsonObject iosResponse = YouTubeSearchClient.postJson("https://www.youtube.com/youtubei/v1/player", iosBody, "com.google.ios.youtube/20.11.6 (iPhone10,4; U; CPU iOS 16_7_7 like Mac OS X)");
            // Each lookup is null-guarded, so a null response or a missing streamingData or
            // hlsManifestUrl just leaves hlsUrl null.
            JsonObject streamingData = iosResponse != null ? iosResponse.getAsJsonObject("streamingData") : null;
            JsonElement hlsValue = streamingData != null ? streamingData.get("hlsManifestUrl") : null;
            String hlsUrl = hlsValue != null ? hlsValue.getAsString() : null;
            JsonArray array = streamingData != null ? streamingData.getAsJsonArray("adaptiveFormats") : null;
            // A missing adaptiveFormats array becomes an empty one, so both loops below run zero
            // times and only the Android request can supply a video.
            if (array == null) {
                array = new JsonArray();
            }
            JsonArray formats = array;
            String audioUrl = null;
            // bestBitrate starts at 0, so an audio/mp4 format whose bitrate is 0 or missing can
            // never be chosen by the bitrate rule.
            long bestBitrate = 0;
            // Best audio/mp4 stream by bitrate, otherwise the first audio stream of any type
            for (JsonElement jsonValue : formats) {
                JsonObject format = jsonValue.getAsJsonObject();
                JsonElement mimeValue = format.get("mimeType");
                String mimeType;
                // A missing mimeType is treated as empty, which matches neither check, and formats
                // without a url are skipped entirely.
                if (mimeValue == null || (mimeType = mimeValue.getAsString()) == null) {
                    mimeType = "";
                }
                JsonElement urlValue = format.get("url");
                String url;
                if (urlValue != null && (url = urlValue.getAsString()) != null) {
                    JsonElement bitrateValue = format.get("bitrate");
                    long bitrate = bitrateValue != null ? bitrateValue.getAsLong() : 0L;
                    // Example: audio/webm 160000, then audio/mp4 128000, then audio/mp4 48000; the
                    // webm URL is taken first because audioUrl is still null, 128000 > 0 replaces
                    // it, and 48000 loses, giving the 128000 stream.
                    if (StringsKt.contains(mimeType, "audio/mp4", false)) {
                        if (bitrate > bestBitrate) {
                            bestBitrate = bitrate;
                            audioUrl = url;
                        }
                    } else if (audioUrl == null && StringsKt.contains(mimeType, "audio", false)) {
                        audioUrl = url;
                    }
                }
            }
            // First video/mp4 stream per quality label
            LinkedHashMap formatsByLabel = new LinkedHashMap();
            for (JsonElement jsonValue2 : formats) {
                JsonObject format2 = jsonValue2.getAsJsonObject();
                JsonElement mimeValue2 = format2.get("mimeType");
                String mimeType2;
                if (mimeValue2 == null || (mimeType2 = mimeValue2.getAsString()) == null) {
                    mimeType2 = "";
                }
                JsonElement urlValue2 = format2.get("url");
                String url2;
                if (urlValue2 != null && (url2 = urlValue2.getAsString()) != null) {
                    JsonElement qualityValue = format2.get("qualityLabel");
                    String qualityLabel = qualityValue != null ? qualityValue.getAsString() : null;
                    if (qualityLabel != null) {
                        JsonElement itagValue = format2.get("itag");
                        // A missing itag becomes 0 and a missing contentLength becomes 0.
                        int itag = itagValue != null ? itagValue.getAsInt() : 0;
                        JsonElement lengthValue = format2.get("contentLength");
                        long contentLength = lengthValue != null ? lengthValue.getAsLong() : 0L;
                        if (StringsKt.contains(mimeType2, "video/mp4", false)) {
                            // Keeps the label up to the first space, so "1080p60 HDR" becomes the
                            // key "1080p60"; a label with no space is used whole.
                            String label = StringsKt.trim((CharSequence) StringsKt.substringBefore(qualityLabel, " ", qualityLabel)).toString();
                            // Only the first video/mp4 format seen for a key is kept, whatever the
                            // bitrate of later ones with the same key.
                            if (!formatsByLabel.containsKey(label)) {
                                formatsByLabel.put(label, new VideoFormatOption(itag, label, url2, audioUrl, contentLength, false));
                            }
                        }
                    }
                }
            }
            String defaultStreamUrl = null;
            try {
                // Second player request as an Android client; extractProgressiveUrl reads the URL
                // from its response.
                defaultStreamUrl = YouTubeSearchClient.extractProgressiveUrl(youTubeSearchClient, YouTubeSearchClient.postJson("https://www.youtube.com/youtubei/v1/player", StringsKt.trimIndent("\n                        {\n                            \"videoId\": \"" + videoId + "\",\n                            \"context\": {\n                                \"client\": {\n                                    \"clientName\": \"ANDROID\",\n                                    \"clientVersion\": \"21.03.36\",\n                                    \"androidSdkVersion\": 36,\n                                    \"hl\": \"es\",\n                                    \"gl\": \"US\"\n                                }\n                            }\n                        }\n                    "), "com.google.android.youtube/21.03.36(Linux; U; Android 16; en_US; SM-S908E Build/TP1A.220624.014) gzip"));
                if (defaultStreamUrl != null && defaultStreamUrl.length() != 0) {
                    // Replaces any adaptive 360p entry with itag 18, no audio URL, length 0 and
                    // the flag true; since the key may already exist, the LinkedHashMap keeps its
                    // first position.
                    formatsByLabel.put("360p", new VideoFormatOption(18, "360p", defaultStreamUrl, null, 0L, true));
                }
            } catch (Exception e2) {
                Log.w("YouTubeService", "Error fetching ANDROID progressive format: " + e2.getMessage());
            }
            // sortedWith is stable, so options the comparator treats as equal keep their map
            // insertion order.
            List<VideoFormatOption> sortedFormats = CollectionsKt.sortedWith(formatsByLabel.values(), new SelectorComparator());
            // The fallback runs when the progressive result is null or empty: 720p, then 360p, then
            // the first sorted option, else "".
            if (defaultStreamUrl == null || defaultStreamUrl.length() == 0) {
                VideoFormatOption videoFormatOption = (VideoFormatOption) formatsByLabel.get("720p");
                defaultStreamUrl = videoFormatOption != null ? videoFormatOption.videoUrl : null;
                if (defaultStreamUrl == null) {
                    VideoFormatOption videoFormatOption2 = (VideoFormatOption) formatsByLabel.get("360p");
                    defaultStreamUrl = videoFormatOption2 != null ? videoFormatOption2.videoUrl : null;
                    if (defaultStreamUrl == null) {
                        VideoFormatOption videoFormatOption3 = CollectionsKt.firstOrNull(sortedFormats);
                        defaultStreamUrl = videoFormatOption3 != null ? videoFormatOption3.videoUrl : null;
                        if (defaultStreamUrl == null) {
                            // An empty string rather than null, so the bundle always gets a
                            // non-null default.
                            defaultStreamUrl = "";
                        }
                    }
                }
            }
            // The labels are collected only for the log line below.
            ArrayList qualityLabels = new ArrayList(sortedFormats.size());
            Iterator it = sortedFormats.iterator();
            while (it.hasNext()) {
                qualityLabels.add(((VideoFormatOption) it.next()).qualityLabel);
            }
            // The HLS flag is true only for a non-empty URL.
            Log.i("YouTubeService", "Streams resueltos para " + videoId + ": " + qualityLabels + " (HLS=" + (hlsUrl != null && hlsUrl.length() != 0) + ")");
            return new VideoStreamsBundle(videoId, hlsUrl, audioUrl, sortedFormats, defaultStreamUrl);
        } catch (Exception e4) {
            // Logs with the id and returns null instead of rethrowing, so callers must handle a
            // null bundle.
            Log.e("YouTubeService", "Error resolving video streams for " + videoId + ": " + e4.getMessage(), e4);
            return null;
        }
    }
}
