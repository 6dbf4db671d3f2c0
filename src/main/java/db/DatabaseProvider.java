package db;

import android.content.Context;

import db.downloads.DownloadsDatabase;

import kotlin.jvm.internal.Intrinsics;

/**
 * Hands out the one DownloadsDatabase of the process (DownloadsDatabase.cache.getInstance).
 */
public final class DatabaseProvider {

    public DownloadsDatabase getInstance(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        DownloadsDatabase downloadsDatabase = DownloadsDatabase.instance;
        // The second read inside the lock stops two threads that both saw null from each creating
        // a database.
        if (downloadsDatabase == null) {
            synchronized (this) {
                downloadsDatabase = DownloadsDatabase.instance;
                if (downloadsDatabase == null) {
                    downloadsDatabase = new DownloadsDatabase(context);
                    DownloadsDatabase.instance = downloadsDatabase;
                }
            }
        }
        return downloadsDatabase;
    }
}
