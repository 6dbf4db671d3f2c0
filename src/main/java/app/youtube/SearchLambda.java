/*
 * Runs one search as a coroutine body and returns a new list of results. The section's ordinal
 * chooses the search: 0 calls searchMusic with the flag false, 1 calls it with true, and 2 calls
 * searchWeb, each limited to maxResults. Any exception from a search is logged, and the list comes
 * back empty instead of being thrown.
 */
package app.youtube;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import android.util.Log;

import app.model.LibrarySection;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class SearchLambda extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LibrarySection mode;
    public final YouTubeSearchClient client;
    public final String query;
    public final int maxResults;

    public SearchLambda(LibrarySection section, YouTubeSearchClient searchClient, String text, int limit, Continuation continuation) {
        super(2, continuation);
        mode = section;
        client = searchClient;
        query = text;
        maxResults = limit;
    }

    @Override
    public final Object invoke(Object p, Object p2) {
        return ((SearchLambda) create(p, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        // Copies all four fields into the new instance; the first argument is not used.
        return new SearchLambda(mode, client, query, maxResults, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        ResultKt.throwOnFailure(object);
        LibrarySection librarySection = mode;
        ArrayList arrayList = new ArrayList();
        try {
            int ordinal = librarySection.ordinal();
            if (ordinal == 0) {
                arrayList.addAll(YouTubeSearchClient.searchMusic(client, query, false, maxResults));
            } else if (ordinal == 1) {
                arrayList.addAll(YouTubeSearchClient.searchMusic(client, query, true, maxResults));
            } else {
                if (ordinal != 2) {
                    // An ordinal above 2 throws here, but the catch below turns it into an empty
                    // result.
                    throw new NoWhenBranchMatchedException();
                }
                arrayList.addAll(YouTubeSearchClient.searchWeb(maxResults, query));
            }
        } catch (Exception e) {
            Log.e("YouTubeService", "Search failed for mode " + librarySection, e);
        }
        return arrayList;
    }
}
