/*
 * Inserts one song into the favorites table of the downloads database, as the body of a coroutine.
 * The constructor captures the database and the song, and create copies both into a fresh instance
 * for each run. invokeSuspend then does the insert synchronously on whatever dispatcher the caller
 * launched it on.
 */
package app.playback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import db.downloads.DownloadsDatabase;

import app.model.SearchResult;

import repository.DownloadRepository;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AddFavorite extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;
    public final SearchResult song;

    public AddFavorite(DownloadsDatabase downloadsDatabase, SearchResult searchResult, Continuation continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
        this.song = searchResult;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // The result of invokeSuspend is dropped and unit is always returned.
        AddFavorite addFavorite = (AddFavorite) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        addFavorite.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AddFavorite(this.database, this.song, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure handed in from the previous step before any database work starts.
        ResultKt.throwOnFailure(result);
        DownloadRepository dao = this.database.dao;
        SearchResult song = this.song;
        // The audio URL is preferred and an empty one falls back to the video URL, so a row with
        // both keeps only the audio link.
        String sourceUrl = song.audioUrl;
        if (sourceUrl.length() == 0) {
            sourceUrl = song.videoUrl;
        }
        // The enum constant's name is stored as text, so renaming a constant changes what new rows
        // hold.
        String type = song.type.name();
        long addedAt = System.currentTimeMillis();
        SQLiteDatabase writableDatabase = ((DownloadsDatabase) dao.helper).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", song.id);
        values.put("title", song.title);
        values.put("artist", song.artist);
        values.put("thumbUrl", song.thumbUrl);
        values.put("sourceUrl", sourceUrl);
        values.put("type", type);
        values.put("addedAt", Long.valueOf(addedAt));
        // On a constraint conflict the existing row is replaced instead of the insert failing,
        // which also refreshes addedAt.
        writableDatabase.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return Unit.INSTANCE;
    }
}
