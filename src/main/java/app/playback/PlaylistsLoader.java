/*
 * Loads every playlist with its track count from the downloads database, newest first, as a
 * coroutine body. invoke builds a fresh instance through create and runs invokeSuspend.
 * invokeSuspend runs the query synchronously, with no suspension point, and returns an ArrayList
 * of PlaylistEntity.
 */
package app.playback;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import db.downloads.DownloadsDatabase;
import db.downloads.PlaylistEntity;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;

public final class PlaylistsLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;

    public PlaylistsLoader(DownloadsDatabase downloadsDatabase, Continuation continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        return ((PlaylistsLoader) create(coroutineScope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PlaylistsLoader(this.database, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SQLiteDatabase readableDatabase = ((DownloadsDatabase) this.database.dao.helper).getReadableDatabase();
        ArrayList playlists = new ArrayList();
        // The LEFT JOIN keeps playlists that have no items, and COUNT(pi.id) skips the null joined
        // ids, so an empty playlist gets trackCount 0 rather than 1.
        String query = "SELECT p.id, p.name, p.createdAt, COUNT(pi.id) AS trackCount\nFROM playlists p\nLEFT JOIN playlist_items pi ON p.id = pi.playlistId\nGROUP BY p.id\nORDER BY p.createdAt DESC";
        Cursor cursor = readableDatabase.rawQuery(query, null);
        try {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column alias is
                // missing from the query.
                String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                playlists.add(new PlaylistEntity(id, name, cursor.getLong(cursor.getColumnIndexOrThrow("createdAt")), cursor.getInt(cursor.getColumnIndexOrThrow("trackCount"))));
            }
        } catch (Throwable error) {
            // closeFinally closes the cursor and adds any failure from closing to the original
            // error as suppressed, before the error is rethrown.
            CloseableKt.closeFinally(cursor, error);
            throw error;
        }
        CloseableKt.closeFinally(cursor, null);
        return playlists;
    }
}
