package repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;

import java.util.ArrayList;

/**
 * Reads and writes rows of the downloads table of the given database.
 */
public final class DownloadRepository {
    public final DownloadsDatabase helper;

    public DownloadRepository(DownloadsDatabase helper) {
        this.helper = helper;
    }

    /** Stores the row; a row with the same id is replaced. */
    public void insert(DownloadEntity entity) {
        this.helper.getWritableDatabase().insertWithOnConflict("downloads", null, toValues(entity), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Rewrites every column of the row with the entity's id. */
    public void update(DownloadEntity entity) {
        this.helper.getWritableDatabase().update("downloads", toValues(entity), "id = ?", new String[]{entity.id});
    }

    /** Every download, newest first. */
    public ArrayList<DownloadEntity> getAll() {
        return query("SELECT * FROM downloads ORDER BY downloadedAt DESC", null);
    }

    /** The audio downloads, newest first. */
    public ArrayList<DownloadEntity> getAudioItems() {
        return query("SELECT * FROM downloads WHERE type = ? ORDER BY downloadedAt DESC", new String[]{"AUDIO"});
    }

    /** The download with this id, or null. */
    public DownloadEntity findById(String id) {
        ArrayList<DownloadEntity> rows = query("SELECT * FROM downloads WHERE id = ? LIMIT 1", new String[]{id});
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Whether the track is among the favourites. */
    public boolean isFavorite(String trackId) {
        return this.helper.isFavorite(trackId);
    }

    private ArrayList<DownloadEntity> query(String sql, String[] args) {
        ArrayList<DownloadEntity> rows = new ArrayList<>();
        try (Cursor cursor = this.helper.getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                rows.add(DownloadsDatabase.readDownloadEntity(this.helper, cursor));
            }
        }
        return rows;
    }

    private static ContentValues toValues(DownloadEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.id);
        values.put("title", entity.title);
        values.put("artist", entity.artist);
        values.put("type", entity.type);
        values.put("sourceUrl", entity.sourceUrl);
        values.put("originalPath", entity.originalPath);
        values.put("mp3Path", entity.mp3Path);
        values.put("status", entity.status);
        values.put("progress", entity.progress);
        values.put("downloadedAt", entity.downloadedAt);
        return values;
    }
}
