/*
 * Callback for a tapped search result. It gets the item and its position, and opens the player
 * with the fragment's whole items list, starting at that position. The item itself is only
 * null-checked; position alone picks the track, so it has to index into items.
 */
package app.ui.fragments;

import android.content.Context;

import app.model.SearchResult;
import com.lorvevik.app.ui.activities.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class PlayResultsCallback implements Function2 {
    public final SearchFragment owner;

    public PlayResultsCallback(SearchFragment owner) {
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        SearchResult item = (SearchResult) first;
        int position = (Integer) second;
        Intrinsics.checkNotNullParameter(item, "item");
        SearchFragment searchFragment = this.owner;
        Context ctx = searchFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(ctx, "requireContext(...)");
        android.support.v4.media.session.PlayerLauncher.openPlayer(ctx, searchFragment.items, position);
        return Unit.INSTANCE;
    }
}
