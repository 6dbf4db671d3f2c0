package app.playback2;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import db.downloads.DownloadsDatabase;

import java.util.UUID;

import repository.DownloadRepository;

/**
 * Inserts a playlist row under a fresh random UUID and returns that id as the result.
 */
public final class CreatePlaylist extends r3.g_2 implements x3.p_2 {
    public final DownloadsDatabase database;
    public final String playlistName;

    public CreatePlaylist(DownloadsDatabase downloadsDatabase, String name, p3.c_2 continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
        this.playlistName = name;
    }

    @Override
    public final Object f(Object scope, Object continuation) {
        return ((CreatePlaylist) h((G3.s) scope, (p3.c_2) continuation)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object value, p3.c_2 continuation) {
        return new CreatePlaylist(this.database, this.playlistName, continuation);
    }

    @Override
    public final Object i(Object result) {
        a.a_2.S(result);
        DownloadRepository dao = this.database.dao;
        String name = this.playlistName;
        SQLiteDatabase writableDatabase = ((DownloadsDatabase) dao.helper).getWritableDatabase();
        String id = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        // createdAt is stored as epoch milliseconds.
        values.put("createdAt", Long.valueOf(System.currentTimeMillis()));
        // 5 is SQLiteDatabase.CONFLICT_REPLACE: a row that conflicts is deleted, then this one is
        // inserted.
        writableDatabase.insertWithOnConflict("playlists", null, values, 5);
        return id;
    }
}
