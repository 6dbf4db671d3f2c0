/*
 * Deletes one song from the favorites table as the body of a coroutine. create rebuilds the
 * instance with the captured database and song for each run, and invokeSuspend runs the delete
 * synchronously on whatever dispatcher launched it.
 */
package app.playback;

import db.downloads.DownloadsDatabase;

import app.model.SearchResult;

import repository.DownloadRepository;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class RemoveFavorite extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;
    public final SearchResult favorite;

    public RemoveFavorite(DownloadsDatabase downloadsDatabase, SearchResult searchResult, Continuation continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
        this.favorite = searchResult;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The result of invokeSuspend is dropped and unit is always returned.
        RemoveFavorite removeFavorite = (RemoveFavorite) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        removeFavorite.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new RemoveFavorite(this.database, this.favorite, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure handed in from the previous step before touching the database.
        ResultKt.throwOnFailure(result);
        DownloadRepository dao = this.database.dao;
        // Only the id is matched, bound as a ? parameter; a song not in the table deletes zero
        // rows and raises no error.
        String[] args = new String[] {this.favorite.id};
        ((DownloadsDatabase) dao.helper).getWritableDatabase().delete("favorites", "id = ?", args);
        return Unit.INSTANCE;
    }
}
