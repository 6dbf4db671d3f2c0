/*
 * Repairs download rows left in an in-progress state, for example when the process ended
 * mid-download. It walks every stored row and skips those whose ids are in
 * DownloadManager.activeIds or whose status is neither CONVERTING nor DOWNLOADING. From the files
 * on disk, it then decides whether each remaining row becomes READY or ERROR. All checks run
 * synchronously inside invokeSuspend, which invoke calls right after binding a continuation.
 */
package download;

import android.util.Log;

import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;

import repository.DownloadRepository;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class StuckDownloadRecoverer extends SuspendLambda implements Function2<Object, Object, Object> {

    public final DownloadsDatabase database;

    public StuckDownloadRecoverer(DownloadsDatabase database, Continuation continuation) {
        super(2, continuation);
        this.database = database;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        StuckDownloadRecoverer recoverer = (StuckDownloadRecoverer) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        recoverer.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new StuckDownloadRecoverer(this.database, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        DownloadRepository dao = this.database.dao;
        ResultKt.throwOnFailure(obj);
        try {
            Iterator iterator = dao.getAll().iterator();
            while (iterator.hasNext()) {
                DownloadEntity entity = (DownloadEntity) iterator.next();
                ConcurrentHashMap.KeySetView activeIds = DownloadManager.activeIds;
                String id = entity.id;
                String filePath = entity.originalPath;
                String status = entity.status;
                // Only downloads left mid-way and not running in this process are checked
                if (activeIds.contains(id) || !status.equals("CONVERTING") && !status.equals("DOWNLOADING")) {
                    continue;
                }
                // An empty originalPath leaves no original file to inspect.
                File originalFile = filePath.length() > 0 ? new File(filePath) : null;
                File mp3File = null;
                String mp3Path = entity.mp3Path;
                // A stored MP3 path takes priority. Otherwise the MP3 is looked for beside the
                // original file with its extension replaced, so /music/song.webm gives
                // /music/song.mp3.
                if (mp3Path != null && mp3Path.length() != 0) {
                    mp3File = new File(mp3Path);
                } else if (originalFile != null) {
                    mp3File = new File(originalFile.getParentFile(), FilesKt.getNameWithoutExtension(originalFile) + ".mp3");
                }
                String title = entity.title;
                // Files above 50000 bytes are taken as finished
                if (mp3File != null && mp3File.exists() && mp3File.length() > 50000L) {
                    Log.i("DownloadQueueManager", "Auto-recuperado: MP3 ya existía en disco: " + title);
                    // The row becomes READY at progress 100, with the absolute path of the MP3
                    // that was found passed to copy.
                    dao.update(DownloadEntity.copy(entity, null, null, mp3File.getAbsolutePath(), "READY", 100, 575));
                    continue;
                }
                // This is checked only when no MP3 larger than 50000 bytes was found, and the row
                // then becomes READY at progress 100.
                if (originalFile != null && originalFile.exists() && originalFile.length() > 50000L) {
                    Log.i("DownloadQueueManager", "Auto-recuperado: Archivo original listo: " + title);
                    dao.update(DownloadEntity.copy(entity, null, null, null, "READY", 100, 639));
                    continue;
                }
                Log.w("DownloadQueueManager", "Marcando descarga incompleta no recuperable: " + title);
                // Reaching this point means neither file exists with more than 50000 bytes, so the
                // row is marked ERROR with its progress set to 0.
                dao.update(DownloadEntity.copy(entity, null, null, null, "ERROR", 0, 639));
            }
        } catch (Exception e) {
            // One exception ends the whole pass, and the rows after the failing one stay unchanged
            // until the next call.
            Log.w("DownloadQueueManager", "Error durante recoverStuckDownloads: " + e.getMessage());
        }
        return Unit.INSTANCE;
    }
}
