/*
 * Writes one track into a playlist as a row of playlist_items, on whichever thread runs it. The
 * body has no suspension point, so invokeSuspend does all the work in one call. invoke(scope,
 * continuation) copies the lambda with create and runs the copy, while the no-argument invoke runs
 * this instance directly.
 */
package app.playback;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.UUID;

import db.downloads.DownloadsDatabase;
import app.model.SearchResult;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Añade una pista a una lista de reproducción. */
public final class PlaylistInsertCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;
    public final String playlistId;
    public final SearchResult track;

    public PlaylistInsertCoroutine(DownloadsDatabase database, String playlistId, SearchResult track, Continuation continuation) {
        // Arity 2 matches the scope and continuation taken by the two-argument invoke.
        super(2, continuation);
        this.database = database;
        this.playlistId = playlistId;
        this.track = track;
    }

    /** Without a continuation, for a direct call: `PlaylistInsertCoroutine(db, playlistId, track)()`. */
    public PlaylistInsertCoroutine(DownloadsDatabase database, String playlistId, SearchResult track) {
        this(database, playlistId, track, null);
    }

    /** Inserts the row on the calling thread. */
    public final void invoke() {
        invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public java.lang.Object invoke(java.lang.Object scope, java.lang.Object continuation) {
        // A fresh instance per call gives each run its own continuation instead of sharing this
        // one's.
        PlaylistInsertCoroutine coroutine = (PlaylistInsertCoroutine) create(scope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public Continuation create(java.lang.Object value, Continuation continuation) {
        String playlistId = this.playlistId;
        SearchResult track = this.track;
        return new PlaylistInsertCoroutine(this.database, playlistId, track, continuation);
    }

    @Override
    public java.lang.Object invokeSuspend(java.lang.Object result) {
        // Rethrows if the resumed value carries a failure; Unit passes through.
        ResultKt.throwOnFailure(result);
        SearchResult track = this.track;
        String trackId = track.id;
        String title = track.title;
        String artist = track.artist;
        String thumbUrl = track.thumbUrl;
        String sourceUrl = track.sourceUrl;
        // An empty sourceUrl falls back to url, so a track whose sourceUrl is "" is saved with its
        // url instead; a null sourceUrl throws here.
        if (sourceUrl.length() == 0) {
            sourceUrl = track.url;
        }
        // Stored as the enum constant's name, so reading it back needs the same constant names.
        String type = track.type.name();
        long currentTimeMillis = System.currentTimeMillis();
        String playlistId = this.playlistId;

        SQLiteDatabase writableDatabase = this.database.getWritableDatabase();
        ContentValues values = new ContentValues();
        // A new random id per insert, so the id column itself never triggers the REPLACE conflict.
        values.put("id", UUID.randomUUID().toString());
        values.put("playlistId", playlistId);
        values.put("trackId", trackId);
        values.put("title", title);
        values.put("artist", artist);
        values.put("thumbUrl", thumbUrl);
        values.put("sourceUrl", sourceUrl);
        values.put("type", type);
        values.put("addedAt", Long.valueOf(currentTimeMillis));
        // CONFLICT_REPLACE deletes any row that clashes on a unique constraint before inserting
        // this one; the returned row id is discarded.
        writableDatabase.insertWithOnConflict("playlist_items", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return Unit.INSTANCE;
    }
}
