/*
 * Starts audio downloads, and recovery of interrupted ones, on one shared background coroutine
 * scope. enqueue adds a random id to activeIds before launching the download job. recoverStuck
 * launches a pass that skips rows whose ids are in that set, so an id must be registered before
 * its job starts.
 */
package download;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import android.content.Context;

import app.model.SearchResult;

import db.downloads.DownloadsDatabase;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DownloadManager {

    /**
     * The scope is backed by a supervisor job on the IO dispatcher, so one failing child coroutine
     * does not cancel the others.
     */
    public static final CoroutineScope scope;

    // Ids of downloads started in this process
    public static final ConcurrentHashMap.KeySetView activeIds;

    static {
        CompletableJob job = SupervisorKt.SupervisorJob(null);
        scope = CoroutineScopeKt.CoroutineScope(job.plus(Dispatchers.getIO()));
        activeIds = ConcurrentHashMap.newKeySet();
    }

    public static void enqueue(Context context, SearchResult searchResult, Function1 onResult) {
        // The job gets the application context rather than the caller's context, so the work it
        // launches does not hold on to the caller's context.
        Context applicationContext = context.getApplicationContext();
        String downloadId = UUID.randomUUID().toString();
        DownloadsDatabase database = DownloadsDatabase.cache.getInstance(applicationContext);
        String streamUrl = searchResult.audioUrl;
        // An empty audio URL falls back to the video URL, and the job is given whichever one was
        // chosen.
        if (streamUrl.length() == 0) {
            streamUrl = searchResult.videoUrl;
        }
        activeIds.add(downloadId);
        AudioDownloadJob audioDownloadJob = new AudioDownloadJob(downloadId, searchResult, streamUrl, database, applicationContext, onResult, null);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, audioDownloadJob);
    }

    public static void recoverStuck(Context context) {
        StuckDownloadRecoverer stuckDownloadRecoverer = new StuckDownloadRecoverer(DownloadsDatabase.cache.getInstance(context.getApplicationContext()), null);
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, stuckDownloadRecoverer);
    }
}
