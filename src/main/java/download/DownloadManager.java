package download;

import G3.D_2;
import G3.g0_2;
import G3.v_2;

import M1.x_2;

import android.content.Context;

import app.model.SearchResult;

import db.downloads.DownloadsDatabase;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared coroutine scope and registry for downloads started in this process.
 */
public abstract class DownloadManager {

    public static final L3.c_2 scope;

    // Ids of downloads started in this process
    public static final ConcurrentHashMap.KeySetView activeIds;

    static {
        g0_2 job = v_2.c();
        N3.e_2 dispatcher = D_2.a;
        scope = v_2.a(x_2.F(job, N3.d_2.p));
        activeIds = ConcurrentHashMap.newKeySet();
    }

    public static void enqueue(Context context, SearchResult searchResult, x3.l onResult) {
        // The application context keeps the task from holding on to the caller's context.
        Context applicationContext = context.getApplicationContext();
        // A new random id per call, so enqueuing the same result twice starts two separate
        // downloads.
        String string = UUID.randomUUID().toString();
        DownloadsDatabase database = DownloadsDatabase.cache.getInstance(applicationContext);
        String str = searchResult.audioUrl;
        // An empty audioUrl falls back to the video URL.
        if (str.length() == 0) {
            str = searchResult.videoUrl;
        }
        // Registered before launch so that a concurrent recoverStuck skips this download instead
        // of marking it stuck.
        activeIds.add(string);
        AudioDownloadTask2 audioDownloadTask2 = new AudioDownloadTask2(string, searchResult, str, database, applicationContext, onResult, null);
        v_2.j(scope, null, audioDownloadTask2, 3);
    }

    public static void recoverStuck(Context context) {
        StuckDownloadRecoverer stuckDownloadRecoverer = new StuckDownloadRecoverer(DownloadsDatabase.cache.getInstance(context.getApplicationContext()), null);
        v_2.j(scope, null, stuckDownloadRecoverer, 3);
    }
}
