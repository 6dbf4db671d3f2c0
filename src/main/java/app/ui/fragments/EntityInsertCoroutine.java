/*
 * A one-shot suspend lambda that writes an updated download row to the database. create clones it,
 * with the same database, entity and path, for a new continuation. invoke runs create and then
 * invokeSuspend, which performs the write and returns Unit.
 */
package app.ui.fragments;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;

/**
 * Stores a copy of entity whose mp3Path is replaced by mp3Path, using dao.update on the given
 * database.
 */
public final class EntityInsertCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;
    public final DownloadEntity entity;
    public final String mp3Path;

    public EntityInsertCoroutine(DownloadsDatabase downloadsDatabase, DownloadEntity downloadEntity, String mp3Path, Continuation completion) {
        super(2, completion);
        this.database = downloadsDatabase;
        this.entity = downloadEntity;
        this.mp3Path = mp3Path;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        DownloadsDatabase downloadsDatabase = this.database;
        DownloadEntity downloadEntity = this.entity;
        String mp3Path = this.mp3Path;
        return new EntityInsertCoroutine(downloadsDatabase, downloadEntity, mp3Path, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the coroutine resumed with a failure, so no write happens in that case.
        ResultKt.throwOnFailure(obj);
        DownloadEntity downloadEntityCopy = DownloadEntity.copy(this.entity, null, null, this.mp3Path, null, 0, 959);
        // dao.update is called without a continuation, so it runs synchronously on whichever
        // thread is running this coroutine.
        this.database.dao.update(downloadEntityCopy);
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance bound to the given continuation and runs it at once
        // with Unit as the resume value, so each call performs exactly one update.
        return ((EntityInsertCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }
}
