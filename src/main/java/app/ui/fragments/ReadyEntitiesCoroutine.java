package app.ui.fragments;

import java.util.ArrayList;

import app.continuation.Completion;
import app.coroutines.TaskScope;
import app.functions.BinaryFunction;
import app.result.Done;
import app.support.Failures;
import app.task.SuspendTask;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;

/**
 * Loads every stored download and returns a new list with only those whose status is exactly
 * "READY".
 */
public final class ReadyEntitiesCoroutine extends SuspendTask implements BinaryFunction {
    public final DownloadsDatabase database;

    public ReadyEntitiesCoroutine(DownloadsDatabase downloadsDatabase, Completion completion) {
        super(2, completion);
        this.database = downloadsDatabase;
    }

    @Override
    public final Completion create(Object obj, Completion completion) {
        return new ReadyEntitiesCoroutine(this.database, completion);
    }

    @Override
    public final Object execute(Object obj) {
        Failures.throwIfFailure(obj);
        // Filtering happens in memory after fetching all rows. The result keeps getAll order and
        // is empty when nothing matches.
        ArrayList listV = this.database.dao.getAll();
        ArrayList arrayList = new ArrayList();
        for (Object obj2 : listV) {
            // The comparison is case-sensitive, and status must be non-null or this throws.
            if (((DownloadEntity) obj2).status.equals("READY")) {
                arrayList.add(obj2);
            }
        }
        return arrayList;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReadyEntitiesCoroutine) create((TaskScope) obj, (Completion) obj2)).execute(Done.INSTANCE);
    }
}
