package db.downloads;

import data.DownloadRepository;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.subtitle.SubtitleDecoderFactory;

public final class DownloadsDatabase extends SQLiteOpenHelper {

   /**
    * This is a shared instance. Because it is volatile, a write from one thread is seen by other
    * threads.
    */
   public static volatile DownloadsDatabase instance;
   public static final SubtitleDecoderFactory cache = new SubtitleDecoderFactory(10);
   public final DownloadRepository dao = new DownloadRepository(this, 25);

   /**
    * The application context keeps the helper from holding a shorter-lived context. Raising the
    * version number triggers onUpgrade on existing installs.
    */
   public DownloadsDatabase(Context context) {
      super(context.getApplicationContext(), "lorvevik_downloads.db", null, 2);
   }

   /**
    * The cursor must expose all ten downloads columns, for example from SELECT * on downloads.
    * getColumnIndexOrThrow throws IllegalArgumentException if any column is missing.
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

   @Override
   public final void onCreate(SQLiteDatabase db) {
      // IF NOT EXISTS lets onUpgrade rerun this method without failing on tables that already
      // exist.
      db.execSQL("CREATE TABLE IF NOT EXISTS downloads (\n    id TEXT PRIMARY KEY,\n    title TEXT,\n    artist TEXT,\n    type TEXT,\n    sourceUrl TEXT,\n    originalPath TEXT,\n    mp3Path TEXT,\n    status TEXT,\n    progress INTEGER,\n    downloadedAt INTEGER\n)");
      db.execSQL("CREATE TABLE IF NOT EXISTS favorites (\n    id TEXT PRIMARY KEY,\n    title TEXT,\n    artist TEXT,\n    thumbUrl TEXT,\n    sourceUrl TEXT,\n    type TEXT,\n    addedAt INTEGER\n)");
      db.execSQL("CREATE TABLE IF NOT EXISTS playlists (\n    id TEXT PRIMARY KEY,\n    name TEXT,\n    createdAt INTEGER\n)");
      db.execSQL("CREATE TABLE IF NOT EXISTS playlist_items (\n    id TEXT PRIMARY KEY,\n    playlistId TEXT,\n    trackId TEXT,\n    title TEXT,\n    artist TEXT,\n    thumbUrl TEXT,\n    sourceUrl TEXT,\n    type TEXT,\n    addedAt INTEGER\n)");
   }

   @Override
   public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Coming from version 1, this only adds the missing tables. Existing tables keep their
      // columns and rows, so a column change would need its own migration here.
      if(oldVersion < 2) {
         this.onCreate(db);
      }

   }
}
