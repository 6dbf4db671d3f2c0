package app.youtube;

import F3.h_2;

import G3.s;

import N2.n_2;
import N2.o_2;
import N2.r_2;

import android.util.Log;

import x3.p_2;

import java.util.Iterator;
import java.util.List;

public final class ResolveStreamUrlCoroutine extends r3.g_2 implements p_2 {

    public final String videoIdOrUrl;
    public final YouTubeSearchClient client;

    public ResolveStreamUrlCoroutine(String videoIdOrUrl, YouTubeSearchClient youTubeSearchClient, p3.c_2 continuation) {
        super(2, continuation);
        this.videoIdOrUrl = videoIdOrUrl;
        this.client = youTubeSearchClient;
    }

    @Override 
    public final Object f(Object obj, Object obj2) {
        return ((ResolveStreamUrlCoroutine) h((s) obj, (p3.c_2) obj2)).i(m3.g_2.a);
    }

    @Override 
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        return new ResolveStreamUrlCoroutine(this.videoIdOrUrl, this.client, continuation);
    }

    @Override 
    public final Object i(Object obj) {
        a.a_2.S(obj);
        String id = F3.g_2.o0(this.videoIdOrUrl).toString();
        if (F3.g_2.Y(id, "v=", false)) {
            id = F3.g_2.m0(F3.g_2.k0(id, "v="), "&");
        } else if (F3.g_2.Y(id, "youtu.be/", false)) {
            id = F3.g_2.m0(F3.g_2.m0(F3.g_2.k0(id, "youtu.be/"), "?"), "&");
        } else if (F3.g_2.Y(id, "/shorts/", false)) {
            id = F3.g_2.m0(F3.g_2.m0(F3.g_2.k0(id, "/shorts/"), "?"), "&");
        } else if (F3.g_2.Y(id, "/embed/", false)) {
            id = F3.g_2.m0(F3.g_2.m0(F3.g_2.k0(id, "/embed/"), "?"), "&");
        }


        String videoId = F3.g_2.h0(F3.g_2.h0(id, "yt_"), "yt_vid_");
        String androidBody = h_2.R("\n                {\n                    \"videoId\": \"" + videoId + "\",\n                    \"context\": {\n                        \"client\": {\n                            \"clientName\": \"ANDROID\",\n                            \"clientVersion\": \"21.03.36\",\n                            \"androidSdkVersion\": 36,\n                            \"hl\": \"es\",\n                            \"gl\": \"US\"\n                        }\n                    }\n                }\n            ");
        String userAgent = "com.google.android.youtube/21.03.36(Linux; U; Android 16; en_US; SM-S908E Build/TP1A.220624.014) gzip";
        List list = YouTubeSearchClient.unwantedKeywords;
        YouTubeSearchClient youTubeSearchClient = this.client;
        youTubeSearchClient.getClass();
        r_2 postJson = YouTubeSearchClient.postJson("https://www.youtube.com/youtubei/v1/player", androidBody, userAgent);
        String findMp4Url = YouTubeSearchClient.findMp4Url(youTubeSearchClient, postJson);

        if (findMp4Url != null && findMp4Url.length() != 0) {
            Log.i("YouTubeService", "Stream progresivo resuelto (ANDROID itag 18): ".concat(videoId));
            return findMp4Url;
        }
        r_2 postJson2 = YouTubeSearchClient.postJson("https://www.youtube.com/youtubei/v1/player", h_2.R("\n                {\n                    \"videoId\": \"" + videoId + "\",\n                    \"context\": {\n                        \"client\": {\n                            \"clientName\": \"IOS\",\n                            \"clientVersion\": \"20.11.6\",\n                            \"deviceModel\": \"iPhone10,4\",\n                            \"hl\": \"es\",\n                            \"gl\": \"US\"\n                        }\n                    }\n                }\n            "), "com.google.ios.youtube/20.11.6 (iPhone10,4; U; CPU iOS 16_7_7 like Mac OS X)");
        String audioUrl = null;
        if (postJson2 != null) {
            r_2 streamingData = postJson2.g("streamingData");
            if (streamingData != null) {
                n_2 adaptiveFormats = streamingData.f("adaptiveFormats");
                if (adaptiveFormats != null) {
                    Iterator it = adaptiveFormats.n.iterator();
                    y3.g_2.d(it, "iterator(...)");
                    long bestBitrate = 0;
                    // prefer the highest-bitrate audio/mp4 stream, else the first other audio stream
                    while (it.hasNext()) {
                        r_2 format = ((o_2) it.next()).b();
                        o_2 mimeTypeElement = format.e("mimeType");
                        String mimeType;
                        if (mimeTypeElement == null || (mimeType = mimeTypeElement.d()) == null) {
                            mimeType = "";
                        }
                        o_2 urlElement = format.e("url");
                        if (urlElement == null) {
                            continue;
                        }
                        String url = urlElement.d();
                        if (url == null) {
                            continue;
                        }
                        o_2 bitrateElement = format.e("bitrate");
                        long bitrate = bitrateElement != null ? bitrateElement.c() : 0L;
                        if (F3.g_2.Y(mimeType, "audio", false)) {
                            if (F3.g_2.Y(mimeType, "audio/mp4", false)) {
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
