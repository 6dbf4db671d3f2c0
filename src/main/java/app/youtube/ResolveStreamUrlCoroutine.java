/*
 * Coroutine body that resolves a video id or URL to a playable stream URL. It first reduces the
 * input to a bare id, then posts a player request describing an Android client and returns
 * whatever findMp4Url extracts, if that is non-empty. Otherwise it posts the same request
 * describing an iOS client and chooses an audio URL from the adaptive formats. It returns null
 * when neither request yields a URL. Exceptions are not caught here, so they propagate to the
 * caller.
 */
package app.youtube;

import kotlin.text.StringsKt;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorvevik.app.util.StreamUtil;

import android.util.Log;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import java.util.Iterator;

public final class ResolveStreamUrlCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String videoIdOrUrl;
    public final YouTubeSearchClient client;

    public ResolveStreamUrlCoroutine(String videoIdOrUrl, YouTubeSearchClient youTubeSearchClient, Continuation continuation) {
        super(2, continuation);
        this.videoIdOrUrl = videoIdOrUrl;
        this.client = youTubeSearchClient;
    }

    @Override 
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is ignored by create; each call runs a fresh instance with the same
        // input and client.
        return ((ResolveStreamUrlCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override 
    public final Continuation create(Object obj, Continuation continuation) {
        return new ResolveStreamUrlCoroutine(this.videoIdOrUrl, this.client, continuation);
    }

    @Override 
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Trimming first keeps surrounding whitespace out of the extracted id.
        String id = StringsKt.trim((CharSequence) this.videoIdOrUrl).toString();
        // The patterns are tried in this order and matched case-sensitively, since the third
        // argument is false. Input matching none of them, such as a bare id, is used as it stands.
        if (StringsKt.contains(id, "v=", false)) {
            // Only "&" is cut here, because the text after "v=" is already inside the query
            // string. The other URL forms also cut at "?" before "&".
            id = StreamUtil.before(StreamUtil.after(id, "v="), "&");
        } else if (StringsKt.contains(id, "youtu.be/", false)) {
            id = StreamUtil.before(StreamUtil.before(StreamUtil.after(id, "youtu.be/"), "?"), "&");
        } else if (StringsKt.contains(id, "/shorts/", false)) {
            id = StreamUtil.before(StreamUtil.before(StreamUtil.after(id, "/shorts/"), "?"), "&");
        } else if (StringsKt.contains(id, "/embed/", false)) {
            id = StreamUtil.before(StreamUtil.before(StreamUtil.after(id, "/embed/"), "?"), "&");
        }


        // "yt_" is removed before "yt_vid_". Since "yt_vid_" begins with "yt_", an input of
        // "yt_vid_abc" becomes "vid_abc" after the first removal, and the second removal then no
        // longer matches.
        String videoId = StringsKt.removePrefix(StringsKt.removePrefix(id, "yt_"), "yt_vid_");
        // trimIndent strips the shared leading indentation and the blank first and last lines,
        // leaving a JSON object with the id placed inside its quotes.
        String androidBody = StringsKt.trimIndent("\n                {\n                    \"videoId\": \"" + videoId + "\",\n                    \"context\": {\n                        \"client\": {\n                            \"clientName\": \"ANDROID\",\n                            \"clientVersion\": \"21.03.36\",\n                            \"androidSdkVersion\": 36,\n                            \"hl\": \"es\",\n                            \"gl\": \"US\"\n                        }\n                    }\n                }\n            ");
        String userAgent = "com.google.android.youtube/21.03.36(Linux; U; Android 16; en_US; SM-S908E Build/TP1A.220624.014) gzip";
        YouTubeSearchClient youTubeSearchClient = this.client;
        JsonObject postJson = YouTubeSearchClient.postJson("https://www.youtube.com/youtubei/v1/player", androidBody, userAgent);
        String findMp4Url = YouTubeSearchClient.findMp4Url(youTubeSearchClient, postJson);

        // An empty string is treated the same as null, so either case moves on to the iOS request.
        if (findMp4Url != null && findMp4Url.length() != 0) {
            Log.i("YouTubeService", "Stream progresivo resuelto (ANDROID itag 18): ".concat(videoId));
            return findMp4Url;
        }
        // This second request is sent only when the Android response gave no usable URL.
        JsonObject postJson2 = YouTubeSearchClient.postJson("https://www.youtube.com/youtubei/v1/player", StringsKt.trimIndent("\n                {\n                    \"videoId\": \"" + videoId + "\",\n                    \"context\": {\n                        \"client\": {\n                            \"clientName\": \"IOS\",\n                            \"clientVersion\": \"20.11.6\",\n                            \"deviceModel\": \"iPhone10,4\",\n                            \"hl\": \"es\",\n                            \"gl\": \"US\"\n                        }\n                    }\n                }\n            "), "com.google.ios.youtube/20.11.6 (iPhone10,4; U; CPU iOS 16_7_7 like Mac OS X)");
        String audioUrl = null;
        // Each level of the response is checked for null, so a missing response, streamingData or
        // adaptiveFormats leaves audioUrl null.
        if (postJson2 != null) {
            JsonObject streamingData = postJson2.getAsJsonObject("streamingData");
            if (streamingData != null) {
                JsonArray adaptiveFormats = streamingData.getAsJsonArray("adaptiveFormats");
                if (adaptiveFormats != null) {
                    Iterator<JsonElement> it = adaptiveFormats.iterator();
                    // An audio/mp4 entry wins only if its bitrate is above the best seen so far,
                    // starting from 0. An mp4 entry with a missing or zero bitrate is therefore
                    // never chosen.
                    long bestBitrate = 0;
                    // prefer the highest-bitrate audio/mp4 stream, else the first other audio stream
                    while (it.hasNext()) {
                        JsonObject format = it.next().getAsJsonObject();
                        JsonElement mimeTypeElement = format.get("mimeType");
                        String mimeType;
                        // A missing mimeType becomes "", which fails the audio check below, so
                        // such a format is skipped.
                        if (mimeTypeElement == null || (mimeType = mimeTypeElement.getAsString()) == null) {
                            mimeType = "";
                        }
                        JsonElement urlElement = format.get("url");
                        // Formats without a url field are skipped entirely, whatever their type.
                        if (urlElement == null) {
                            continue;
                        }
                        String url = urlElement.getAsString();
                        if (url == null) {
                            continue;
                        }
                        JsonElement bitrateElement = format.get("bitrate");
                        long bitrate = bitrateElement != null ? bitrateElement.getAsLong() : 0L;
                        // Any audio type qualifies, but a non-mp4 one is taken only while nothing
                        // is chosen yet. For example, audio/webm at 160000, then audio/mp4 at
                        // 128000, then audio/mp4 at 130000 ends with the last URL. The webm entry
                        // is taken first, and each mp4 entry then beats the previous best bitrate.
                        if (StringsKt.contains(mimeType, "audio", false)) {
                            if (StringsKt.contains(mimeType, "audio/mp4", false)) {
                                if (bitrate > bestBitrate) {
                                    bestBitrate = bitrate;
                                    audioUrl = url;
                                }
                            } else if (audioUrl == null) {
                                audioUrl = url;
                            }
                        }
                    }
                }
            }
        }
        if (audioUrl != null && audioUrl.length() != 0) {
            Log.i("YouTubeService", "Stream audio resuelto (IOS): ".concat(videoId));
            return audioUrl;
        }

        return null;
    }
}
