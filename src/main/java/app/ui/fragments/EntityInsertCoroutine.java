package app.ui.fragments;

import app.continuation.Completion;
import app.coroutines.TaskScope;
import app.functions.BinaryFunction;
import app.result.Done;
import app.support.Failures;
import app.task.SuspendTask;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;

/**
 * Stores a copy of entity whose title is replaced by title, using dao.update on the given
 * database.
 */
public final class EntityInsertCoroutine extends SuspendTask implements BinaryFunction {
    public final DownloadsDatabase database;
    public final DownloadEntity entity;
    public final String title;

    public EntityInsertCoroutine(DownloadsDatabase downloadsDatabase, DownloadEntity downloadEntity, String str, Completion completion) {
        super(2, completion);
        this.database = downloadsDatabase;
        this.entity = downloadEntity;
        this.title = str;
    }

    @Override
    public final Completion create(Object obj, Completion completion) {
        DownloadsDatabase downloadsDatabase = this.database;
        DownloadEntity downloadEntity = this.entity;
        String str = this.title;
        return new EntityInsertCoroutine(downloadsDatabase, downloadEntity, str, completion);
    }

    @Override
    public final Object execute(Object obj) {
        // If the resumed value carries a failure, it is rethrown here before anything is written.
        Failures.throwIfFailure(obj);
        DownloadEntity downloadEntityCopy = DownloadEntity.copy(this.entity, null, null, this.title, null, 0, 959);
        this.database.dao.update(downloadEntityCopy);
        return Done.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // A fresh instance is built per call, so separate runs never share state.
        return ((EntityInsertCoroutine) create((TaskScope) obj, (Completion) obj2)).execute(Done.INSTANCE);
    }
}
