package app.youtube;

import G3.s;

import android.util.Log;

import app.model.SearchResult;

import x3.p_2;

import java.util.List;

public final class FindOfficialVideoCoroutine extends r3.g_2 implements p_2 {

    public final YouTubeSearchClient client;
    public final String title;
    public final String channel;
    public final long duration;

    public FindOfficialVideoCoroutine(YouTubeSearchClient youTubeSearchClient, String title, String channel, long duration, p3.c_2 continuation) {
        super(2, continuation);
        this.client = youTubeSearchClient;
        this.title = title;
        this.channel = channel;
        this.duration = duration;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((FindOfficialVideoCoroutine) h((s) obj, (p3.c_2) obj2)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        return new FindOfficialVideoCoroutine(this.client, this.title, this.channel, this.duration, continuation);
    }

    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        try {
            String cleanTitle = YouTubeSearchClient.cleanTitle(this.client, this.title);
            String cleanChannelName = YouTubeSearchClient.cleanChannelName(this.client, this.channel);
            List<SearchResult> searchMusic = YouTubeSearchClient.searchMusic(this.client, cleanChannelName + " " + cleanTitle, true, 10);
            SearchResult bestResult = null;
            int bestScore = 0;
            for (SearchResult candidate : searchMusic) {
                m3.b_2 scoreCandidate = YouTubeSearchClient.scoreCandidate(this.client, candidate, cleanTitle, cleanChannelName, this.duration);
                int score = ((Number) scoreCandidate.n).intValue();
                String reason = (String) scoreCandidate.o;
                Log.d("YouTubeService", "YT Music candidate: '" + candidate.title + "' by '" + candidate.officialChannel + "' score=" + score + " (" + reason + ")");
                if (score > bestScore) {
                    bestResult = candidate;
                    bestScore = score;
                }
            }
            if (bestResult != null && bestScore >= 150) {
                Log.i("YouTubeService", "Video oficial seleccionado en YT Music: '" + bestResult.title + "' por '" + bestResult.officialChannel + "' (score=" + bestScore + ")");
                return bestResult;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(cleanChannelName);
            sb.append(' ');
            sb.append(cleanTitle);
            sb.append(" official video");
            // the web search keeps competing with the best music candidate so far
            for (SearchResult candidate : YouTubeSearchClient.searchWeb(10, F3.g_2.o0(sb.toString()).toString())) {
                m3.b_2 scoreCandidate = YouTubeSearchClient.scoreCandidate(this.client, candidate, cleanTitle, cleanChannelName, this.duration);
                int score = ((Number) scoreCandidate.n).intValue();
                String reason = (String) scoreCandidate.o;
                Log.d("YouTubeService", "YT Web candidate: '" + candidate.title + "' by '" + candidate.officialChannel + "' score=" + score + " (" + reason + ")");
                if (score > bestScore) {
                    bestScore = score;
                    bestResult = candidate;
                }
            }
            if (bestResult != null && bestScore >= 80) {
                Log.i("YouTubeService", "Video oficial seleccionado: '" + bestResult.title + "' por '" + bestResult.officialChannel + "' (score=" + bestScore + ")");
                return bestResult;
            }
            Log.w("YouTubeService", "Ningún video oficial cumplió con la verificación exacta para '" + this.title + " - " + this.channel + "' (mejor score=" + bestScore + "). Retornando null.");
            return null;
        } catch (Exception e) {
            Log.e("YouTubeService", "Error finding official video for " + this.title, e);
            return null;
        }
    }
}
