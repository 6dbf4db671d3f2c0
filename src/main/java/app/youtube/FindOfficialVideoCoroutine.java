/*
 * Coroutine body that picks the search result best matching a title, channel and duration. It
 * cleans the title and channel, runs a music search for "channel title" and scores every
 * candidate, returning the best one at once if it scores 150 or more. Otherwise it runs a web
 * search for "channel title official video" and scores those candidates against the music winner.
 * The best overall is returned only if it reaches 80. Any exception is logged and yields null, so
 * callers see null both for no match and for failure.
 */
package app.youtube;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.util.Log;

import app.model.SearchResult;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import java.util.List;

public final class FindOfficialVideoCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final YouTubeSearchClient client;
    public final String title;
    public final String channel;
    /**
     * Passed unchanged to scoreCandidate for every candidate.
     */
    public final long duration;

    public FindOfficialVideoCoroutine(YouTubeSearchClient youTubeSearchClient, String title, String channel, long duration, Continuation continuation) {
        super(2, continuation);
        this.client = youTubeSearchClient;
        this.title = title;
        this.channel = channel;
        this.duration = duration;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is ignored by create; each call builds a fresh instance carrying the
        // same four inputs and runs it with Unit.
        return ((FindOfficialVideoCoroutine) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new FindOfficialVideoCoroutine(this.client, this.title, this.channel, this.duration, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows at once if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(obj);
        try {
            String cleanTitle = YouTubeSearchClient.cleanTitle(this.client, this.title);
            String cleanChannelName = YouTubeSearchClient.cleanChannelName(this.client, this.channel);
            // The query puts the cleaned channel before the cleaned title; true and 10 are passed
            // through as given.
            List<SearchResult> searchMusic = YouTubeSearchClient.searchMusic(this.client, cleanChannelName + " " + cleanTitle, true, 10);
            SearchResult bestResult = null;
            // Starting at 0 means only a candidate scoring strictly above 0 can be picked, and on
            // equal scores the earlier candidate is kept.
            int bestScore = 0;
            for (SearchResult candidate : searchMusic) {
                Pair<Integer, String> scoreCandidate = YouTubeSearchClient.scoreCandidate(this.client, candidate, cleanTitle, cleanChannelName, this.duration);
                int score = scoreCandidate.getFirst();
                String reason = scoreCandidate.getSecond();
                Log.d("YouTubeService", "YT Music candidate: '" + candidate.title + "' by '" + candidate.officialChannel + "' score=" + score + " (" + reason + ")");
                if (score > bestScore) {
                    bestResult = candidate;
                    bestScore = score;
                }
            }
            // The stricter music threshold. A best music score of 120 falls through to the web
            // search with that candidate and score still held.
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
            for (SearchResult candidate : YouTubeSearchClient.searchWeb(10, StringsKt.trim((CharSequence) sb.toString()).toString())) {
                Pair<Integer, String> scoreCandidate = YouTubeSearchClient.scoreCandidate(this.client, candidate, cleanTitle, cleanChannelName, this.duration);
                int score = scoreCandidate.getFirst();
                String reason = scoreCandidate.getSecond();
                Log.d("YouTubeService", "YT Web candidate: '" + candidate.title + "' by '" + candidate.officialChannel + "' score=" + score + " (" + reason + ")");
                if (score > bestScore) {
                    bestScore = score;
                    bestResult = candidate;
                }
            }
            // This lower bar applies to whichever result won, including one carried over from the
            // music search. A music candidate at 120 with no web candidate above it is returned
            // here, because 120 is at least 80.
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
