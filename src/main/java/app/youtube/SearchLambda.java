package app.youtube;

import G3.CoroutineScope;

import android.util.Log;

import app.model.LibrarySection;

import java.util.ArrayList;

import x3.Function2;

/**
 * Runs one search for the given section and always returns a list, empty when the search fails.
 */
public final class SearchLambda extends r3.SuspendLambda implements Function2 {
    public final LibrarySection mode;
    public final YouTubeSearchClient this$0;
    public final String query;
    public final int maxResults;

    public SearchLambda(LibrarySection section, YouTubeSearchClient client, String text, int limit, p3.Continuation continuation) {
        super(2, continuation);
        mode = section;
        this$0 = client;
        query = text;
        maxResults = limit;
    }

    @Override
    public final Object invoke(Object p, Object p2) {
        return ((SearchLambda) create(((CoroutineScope) p), (p3.Continuation) p2)).invokeSuspend(m3.Unit.INSTANCE);
    }

    @Override
    public final p3.Continuation create(Object object, p3.Continuation continuation) {
        return new SearchLambda(mode, this$0, query, maxResults, continuation);
    }

    @Override
    public final Object invokeSuspend(Object object) {
        a.ResultKt.throwOnFailure(object);
        LibrarySection librarySection = mode;
        ArrayList arrayList = new ArrayList();
        try {
            // The branch depends on enum ordinals, so reordering LibrarySection constants changes
            // which search runs. Ordinals 0 and 1 differ only in the flag passed to searchMusic.
            int ordinal = librarySection.ordinal();
            if (ordinal == 0) {
                arrayList.addAll(YouTubeSearchClient.searchMusic(this$0, query, false, maxResults));
            } else if (ordinal == 1) {
                arrayList.addAll(YouTubeSearchClient.searchMusic(this$0, query, true, maxResults));
            } else {
                if (ordinal != 2) {
                    // This throw happens inside the try, so an unexpected ordinal ends up logged
                    // with an empty result.
                    throw new D1.NoWhenBranchMatchedException();
                }
                arrayList.addAll(YouTubeSearchClient.searchWeb(maxResults, query));
            }
        } catch (Exception e) {
            Log.e("YouTubeService", "Search failed for mode " + librarySection, e);
        }
        return arrayList;
    }
}
