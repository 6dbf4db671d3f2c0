package app.youtube;

import F3.h_2;

import G3.CoroutineScope;

import com.lorvevik.app.json.JsonArray;
import com.lorvevik.app.json.JsonObject;
import com.lorvevik.app.json.JsonValue;
import com.lorvevik.app.sorting.SelectorComparator;
import com.lorvevik.app.util.StreamUtil;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import x3.Function2;

/**
 * Coroutine body that resolves playable stream URLs for one video. It returns a
 * VideoStreamsBundle, or null when anything outside the second request throws.
 */
public final class ResolveStreamsLambda extends r3.SuspendLambda implements Function2 {
    public final String $videoId;
    public final YouTubeSearchClient this$0;

    public ResolveStreamsLambda(String str, YouTubeSearchClient youTubeSearchClient, p3.Continuation continuation) {
        super(2, continuation);
        this.$videoId = str;
        this.this$0 = youTubeSearchClient;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ResolveStreamsLambda) create((CoroutineScope) obj, (p3.Continuation) obj2)).invokeSuspend(m3.Unit.INSTANCE);
    }

    @Override
    public final p3.Continuation create(Object obj, p3.Continuation continuation) {
        return new ResolveStreamsLambda(this.$videoId, this.this$0, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        YouTubeSearchClient youTubeSearchClient = this.this$0;
        a.ResultKt.throwOnFailure(obj);
        List list = YouTubeSearchClient.unwantedKeywords;
        // The extracted id, not the raw $videoId, goes into both request bodies, the log lines and
        // the bundle.
        String videoId = StreamUtil.extractVideoId(this.$videoId);
        try {
            String iosBody = h_2.R("\n                    {\n                        \"videoId\": \"" + videoId + "\",\n                        \"context\": {\n                            \"client\": {\n                                \"clientName\": \"IOS\",\n                                \"clientVersion\": \"20.11.6\",\n                                \"deviceModel\": \"iPhone10,4\",\n                                \"hl\": \"es\",\n                                \"gl\": \"US\"\n                            }\n                        }\n                    }\n                ");
            JsonObject iosResponse = YouTubeSearchClient.postJson("https://www.youtube.com/youtubei/v1/player", iosBody, "com.google.ios.youtube/20.11.6 (iPhone10,4; U; CPU iOS 16_7_7 like Mac OS X)");
            // A missing response, streamingData or adaptiveFormats falls through to an empty
            // format list instead of an error. A bundle is still returned with no formats.
            JsonObject streamingData = iosResponse != null ? iosResponse.getObject("streamingData") : null;
            JsonValue hlsValue = streamingData != null ? streamingData.getValue("hlsManifestUrl") : null;
            String hlsUrl = hlsValue != null ? hlsValue.asString() : null;
            JsonArray array = streamingData != null ? streamingData.getArray("adaptiveFormats") : null;
            if (array == null) {
                array = new JsonArray();
            }
            ArrayList<JsonValue> formats = array.items;
            String audioUrl = null;
            // Starting at 0 means an audio/mp4 entry with a missing or zero bitrate is never
            // chosen.
            long bestBitrate = 0;
            // Best audio/mp4 stream by bitrate, otherwise the first audio stream of any type
            for (JsonValue jsonValue : formats) {
                JsonObject format = jsonValue.asObject();
                JsonValue mimeValue = format.getValue("mimeType");
                String mimeType;
                // An absent mimeType becomes "" so the type checks below never receive null.
                if (mimeValue == null || (mimeType = mimeValue.asString()) == null) {
                    mimeType = "";
                }
                JsonValue urlValue = format.getValue("url");
                String url;
                // Entries without a direct "url" are ignored, here and in the video loop.
                if (urlValue != null && (url = urlValue.asString()) != null) {
                    JsonValue bitrateValue = format.getValue("bitrate");
                    long bitrate = bitrateValue != null ? bitrateValue.asLong() : 0L;
                    if (F3.g_2.Y(mimeType, "audio/mp4", false)) {
                        if (bitrate > bestBitrate) {
                            bestBitrate = bitrate;
                            audioUrl = url;
                        }
                    } else if (audioUrl == null && F3.g_2.Y(mimeType, "audio", false)) {
                        audioUrl = url;
                    }
                }
            }
            // First video/mp4 stream per quality label
            LinkedHashMap linkedHashMap = new LinkedHashMap();
            for (JsonValue jsonValue2 : formats) {
                JsonObject format2 = jsonValue2.asObject();
                JsonValue mimeValue2 = format2.getValue("mimeType");
                String mimeType2;
                if (mimeValue2 == null || (mimeType2 = mimeValue2.asString()) == null) {
                    mimeType2 = "";
                }
                JsonValue urlValue2 = format2.getValue("url");
                String url2;
                if (urlValue2 != null && (url2 = urlValue2.asString()) != null) {
                    JsonValue qualityValue = format2.getValue("qualityLabel");
                    String qualityLabel = qualityValue != null ? qualityValue.asString() : null;
                    if (qualityLabel != null) {
                        JsonValue itagValue = format2.getValue("itag");
                        int itag = itagValue != null ? itagValue.asInt() : 0;
                        JsonValue lengthValue = format2.getValue("contentLength");
                        long contentLength = lengthValue != null ? lengthValue.asLong() : 0L;
                        if (F3.g_2.Y(mimeType2, "video/mp4", false)) {
                            String label = F3.g_2.o0((String) F3.g_2.j0(qualityLabel, new String[]{" "}).get(0)).toString();
                            // Options are keyed by the derived label, so qualityLabels that reduce
                            // to the same key keep only the first.
                            if (!linkedHashMap.containsKey(label)) {
                                linkedHashMap.put(label, new VideoFormatOption(itag, label, url2, audioUrl, contentLength, false));
                            }
                        }
                    }
                }
            }
            // Holds the progressive URL from the second request. It also becomes the bundle's
            // default playback URL.
            String str = null;
            try {
                // A failure of this second request is logged and does not abort the resolve. The
                // adaptive results above are kept.
                str = YouTubeSearchClient.extractProgressiveUrl(youTubeSearchClient, YouTubeSearchClient.postJson("https://www.youtube.com/youtubei/v1/player", h_2.R("\n                        {\n                            \"videoId\": \"" + videoId + "\",\n                            \"context\": {\n                                \"client\": {\n                                    \"clientName\": \"ANDROID\",\n                                    \"clientVersion\": \"21.03.36\",\n                                    \"androidSdkVersion\": 36,\n                                    \"hl\": \"es\",\n                                    \"gl\": \"US\"\n                                }\n                            }\n                        }\n                    "), "com.google.android.youtube/21.03.36(Linux; U; Android 16; en_US; SM-S908E Build/TP1A.220624.014) gzip"));
                if (str != null && str.length() != 0) {
                    // A non-empty progressive URL replaces any adaptive "360p" entry. The
                    // replacement uses itag 18 and no separate audio URL.
                    linkedHashMap.put("360p", new VideoFormatOption(18, "360p", str, null, 0L, true));
                }
            } catch (Exception e2) {
                Log.w("YouTubeService", "Error fetching ANDROID progressive format: " + e2.getMessage());
            }
            List sortedFormats = n3.f_2.k0(linkedHashMap.values(), new SelectorComparator(2));
            // The fallback runs only when the progressive result is null: 720p, then 360p, then
            // the first sorted option, else "". An empty progressive result is not null, so it
            // skips this chain and stays "".
            if (str == null) {
                VideoFormatOption videoFormatOption = (VideoFormatOption) linkedHashMap.get("720p");
                str = videoFormatOption != null ? videoFormatOption.videoUrl : null;
                if (str == null) {
                    VideoFormatOption videoFormatOption2 = (VideoFormatOption) linkedHashMap.get("360p");
                    str = videoFormatOption2 != null ? videoFormatOption2.videoUrl : null;
                    if (str == null) {
                        VideoFormatOption videoFormatOption3 = (VideoFormatOption) n3.f_2.b0(sortedFormats);
                        str = videoFormatOption3 != null ? videoFormatOption3.videoUrl : null;
                        if (str == null) {
                            str = "";
                        }
                    }
                }
            }
            ArrayList arrayList2 = new ArrayList(n3.h_2.X(sortedFormats));
            Iterator it = sortedFormats.iterator();
            while (it.hasNext()) {
                arrayList2.add(((VideoFormatOption) it.next()).qualityLabel);
            }
            Log.i("YouTubeService", "Streams resueltos para " + videoId + ": " + arrayList2 + " (HLS=" + (hlsUrl != null && hlsUrl.length() != 0) + ")");
            return new VideoStreamsBundle(videoId, hlsUrl, audioUrl, sortedFormats, str);
        } catch (Exception e4) {
            Log.e("YouTubeService", "Error resolving video streams for " + videoId + ": " + e4.getMessage(), e4);
            return null;
        }
    }
}
