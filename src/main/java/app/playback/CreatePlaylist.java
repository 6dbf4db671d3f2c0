/*
 * Coroutine body that adds one row to the playlists table and hands back its id. invoke builds a
 * fresh copy bound to the given continuation through create, runs its invokeSuspend with Unit, and
 * returns what that produces. invokeSuspend gets the writable database from the dao's helper,
 * fills ContentValues with id, name and createdAt, and inserts them in one step.
 */
package app.playback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import db.downloads.DownloadsDatabase;

import java.util.UUID;

import repository.DownloadRepository;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Inserts a playlist row under a fresh random UUID and returns that id as the result.
 */
public final class CreatePlaylist extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;
    public final String playlistName;

    public CreatePlaylist(DownloadsDatabase downloadsDatabase, String name, Continuation continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
        this.playlistName = name;
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        // Unlike AddFavorite, invoke passes back the new id string, not Unit.
        return ((CreatePlaylist) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CreatePlaylist(this.database, this.playlistName, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if result wraps a failure, before any database work starts.
        ResultKt.throwOnFailure(result);
        DownloadRepository dao = this.database.dao;
        String name = this.playlistName;
        SQLiteDatabase writableDatabase = ((DownloadsDatabase) dao.helper).getWritableDatabase();
        // Each call draws its own UUID, so two calls with the same name get two different ids.
        String id = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        // createdAt is stored as epoch milliseconds.
        values.put("createdAt", Long.valueOf(System.currentTimeMillis()));
        // 5 is SQLiteDatabase.CONFLICT_REPLACE: a row that conflicts is deleted, then this one is
        // inserted.
        writableDatabase.insertWithOnConflict("playlists", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        // The caller gets the UUID text, not the SQLite row id that the insert returns.
        return id;
    }
}
