/*
 * Coroutine body that reads one stored row for a song and returns it. create copies the database
 * and song into a new instance bound to the continuation. invoke then runs that instance with Unit
 * and returns the lookup's value to the caller.
 */
package app.playback;

import db.downloads.DownloadsDatabase;

import app.model.SearchResult;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Returns whatever findById gives for the song's id. Nothing is written.
 */
public final class LoadItem extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;
    public final SearchResult song;

    public LoadItem(DownloadsDatabase downloadsDatabase, SearchResult searchResult, Continuation continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
        this.song = searchResult;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Unlike AddFavorite, invoke hands invokeSuspend's result back to the caller.
        return ((LoadItem) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Keeping the same song means every run looks up the same id.
        return new LoadItem(this.database, this.song, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Only the song's id is used. Its other fields play no part in the lookup.
        return this.database.dao.findById(this.song.id);
    }
}
