/*
 * Opens the app's SQLite database (schema version 2) with four tables: downloads, favorites,
 * playlists and playlist_items. Favorites and playlists are read and deleted with direct queries
 * on the helper's readable or writable database. Favorite and playlist inserts are handed to
 * AddFavorite and PlaylistInsertCoroutine objects that are built here and run with invokeSuspend.
 * Download rows are turned into DownloadEntity objects through readDownloadEntity.
 */
package db.downloads;

import repository.DownloadRepository;

import app.playback.AddFavorite;
import app.playback.PlaylistInsertCoroutine;

import kotlin.Unit;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.SearchResult;

import db.DatabaseProvider;

import java.util.ArrayList;

public final class DownloadsDatabase extends SQLiteOpenHelper {

   public static volatile DownloadsDatabase instance;
   public static final DatabaseProvider cache = new DatabaseProvider();
   /**
    * Field initializers run after the super(...) call, so the repository receives a helper whose
    * SQLiteOpenHelper part is already built.
    */
   public final DownloadRepository dao = new DownloadRepository(this);

   public DownloadsDatabase(Context context) {
      // The version passed here is 2, which onUpgrade compares against.
      super(context.getApplicationContext(), "lorvevik_downloads.db", null, 2);
   }

   /**
    * Reads the row the cursor is currently on, so the caller must position it first. Each column
    * is found by name, and a missing column makes getColumnIndexOrThrow throw
    * IllegalArgumentException.
    */
   public static final DownloadEntity readDownloadEntity(DownloadsDatabase database, Cursor cursor) {
      return new DownloadEntity(
            cursor.getString(cursor.getColumnIndexOrThrow("id")),
            cursor.getString(cursor.getColumnIndexOrThrow("title")),
            cursor.getString(cursor.getColumnIndexOrThrow("artist")),
            cursor.getString(cursor.getColumnIndexOrThrow("type")),
            cursor.getString(cursor.getColumnIndexOrThrow("sourceUrl")),
            cursor.getString(cursor.getColumnIndexOrThrow("originalPath")),
            cursor.getString(cursor.getColumnIndexOrThrow("mp3Path")),
            cursor.getString(cursor.getColumnIndexOrThrow("status")),
            cursor.getInt(cursor.getColumnIndexOrThrow("progress")),
            cursor.getLong(cursor.getColumnIndexOrThrow("downloadedAt")));
   }

   /** Whether a favorites row has this id. */
   public final boolean isFavorite(String id) {
      // LIMIT 1 stops after the first match. moveToFirst returns false on an empty result, and
      // try-with-resources closes the cursor on both paths.
      try (Cursor cursor = this.getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE id = ? LIMIT 1", new String[] {id})) {
         return cursor.moveToFirst();
      }
   }

   /**
    * Saves the result into favorites. Adding the same id again replaces the row (5 is
    * CONFLICT_REPLACE), which refreshes every column, including addedAt.
    */
   public final void addFavorite(SearchResult song) {
      new AddFavorite(this, song, null).invokeSuspend(Unit.INSTANCE);
   }

   /** Deletes the favorites row with this id; an unknown id deletes nothing. */
   public final void removeFavorite(String id) {
      // The count of deleted rows that delete returns is dropped.
      this.getWritableDatabase().delete("favorites", "id = ?", new String[] {id});
   }

   /** Adds the track to the playlist under a new random item id. */
   public final void addToPlaylist(String playlistId, SearchResult track) {
      new PlaylistInsertCoroutine(this, playlistId, track, null).invokeSuspend(Unit.INSTANCE);
   }

   /** Every playlist with its track count, newest first; empty when there are none. */
   public final ArrayList<PlaylistEntity> loadPlaylists() {
      ArrayList<PlaylistEntity> playlists = new ArrayList<>();
      // LEFT JOIN keeps playlists that have no items. COUNT(pi.id) skips the NULL that such a join
      // row carries, so an empty playlist gets a trackCount of 0 rather than 1.
      String sql = "SELECT p.id, p.name, p.createdAt, COUNT(pi.id) AS trackCount\nFROM playlists p\nLEFT JOIN playlist_items pi ON p.id = pi.playlistId\nGROUP BY p.id\nORDER BY p.createdAt DESC";
      try (Cursor cursor = this.getReadableDatabase().rawQuery(sql, null)) {
         while (cursor.moveToNext()) {
            playlists.add(new PlaylistEntity(
                  cursor.getString(cursor.getColumnIndexOrThrow("id")),
                  cursor.getString(cursor.getColumnIndexOrThrow("name")),
                  cursor.getLong(cursor.getColumnIndexOrThrow("createdAt")),
                  cursor.getInt(cursor.getColumnIndexOrThrow("trackCount"))));
         }
      }
      return playlists;
   }

   /** The name of the playlist with this id, or null. */
   public final String playlistName(String playlistId) {
      try (Cursor cursor = this.getReadableDatabase().rawQuery("SELECT name FROM playlists WHERE id = ?", new String[] {playlistId})) {
         // Column 0 is name. Because id is the primary key, at most one row can match.
         return cursor.moveToFirst() ? cursor.getString(0) : null;
      }
   }

   @Override
   public final void onCreate(SQLiteDatabase db) {
      // Every table uses a TEXT primary key id. playlist_items points to playlists only through
      // its playlistId column, with no foreign-key constraint declared.
      db.execSQL("CREATE TABLE IF NOT EXISTS downloads (\n    id TEXT PRIMARY KEY,\n    title TEXT,\n    artist TEXT,\n    type TEXT,\n    sourceUrl TEXT,\n    originalPath TEXT,\n    mp3Path TEXT,\n    status TEXT,\n    progress INTEGER,\n    downloadedAt INTEGER\n)");
      db.execSQL("CREATE TABLE IF NOT EXISTS favorites (\n    id TEXT PRIMARY KEY,\n    title TEXT,\n    artist TEXT,\n    thumbUrl TEXT,\n    sourceUrl TEXT,\n    type TEXT,\n    addedAt INTEGER\n)");
      db.execSQL("CREATE TABLE IF NOT EXISTS playlists (\n    id TEXT PRIMARY KEY,\n    name TEXT,\n    createdAt INTEGER\n)");
      db.execSQL("CREATE TABLE IF NOT EXISTS playlist_items (\n    id TEXT PRIMARY KEY,\n    playlistId TEXT,\n    trackId TEXT,\n    title TEXT,\n    artist TEXT,\n    thumbUrl TEXT,\n    sourceUrl TEXT,\n    type TEXT,\n    addedAt INTEGER\n)");
   }

   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Coming from version 1, this creates whichever tables are missing. IF NOT EXISTS leaves
      // existing tables and their columns untouched, and upgrades from version 2 or later do
      // nothing.
      if(oldVersion < 2) {
         this.onCreate(db);
      }

   }
}
