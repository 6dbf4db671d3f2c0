/*
 * Removes one download as a coroutine body. MediaPublisher deletes the original file and, if it
 * differs, the converted file; then the row is deleted from the downloads table by its id. invoke
 * builds a fresh instance holding the same context, entry and database and runs invokeSuspend
 * through to Unit without suspending.
 */
package app.ui.fragments;

import kotlin.ResultKt;
import repository.DownloadRepository;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;
import download.MediaPublisher;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

public final class DeleteDownloadsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final DownloadEntity download;
    public final DownloadsDatabase database;

    public DeleteDownloadsCoroutine(Context context, DownloadEntity downloadEntity, DownloadsDatabase downloadsDatabase, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.download = downloadEntity;
        this.database = downloadsDatabase;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((DeleteDownloadsCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DeleteDownloadsCoroutine(this.context, this.download, this.database, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        DownloadEntity downloadEntity = this.download;
        String originalPath = downloadEntity.originalPath;
        Context context = this.context;
        // The original path is always removed first, whatever mp3Path holds.
        MediaPublisher.deleteFromMediaStore(context, originalPath);
        String mp3Path = downloadEntity.mp3Path;
        // The converted file only needs its own removal when it differs from the original
        if (!Intrinsics.areEqual(mp3Path, downloadEntity.originalPath)) {
            MediaPublisher.deleteFromMediaStore(context, mp3Path);
        }
        DownloadRepository downloadRepository = this.database.dao;
        // getClass() forces a null check here: a null dao throws NullPointerException before any
        // row is touched.
        downloadRepository.getClass();
        // The id is passed as a bound argument rather than built into the SQL text. A missing id
        // deletes nothing and raises no error.
        downloadRepository.helper.getWritableDatabase().delete("downloads", "id = ?", new String[]{downloadEntity.id});
        return Unit.INSTANCE;
    }
}
