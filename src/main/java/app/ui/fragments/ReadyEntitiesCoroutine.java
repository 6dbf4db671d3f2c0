/*
 * Suspend lambda that loads every download row from the DAO and returns only those whose status is
 * exactly "READY", in the order the DAO gives them. create rebinds it to a new continuation, and
 * invoke runs it at once, so the filtered list is the coroutine's result.
 */
package app.ui.fragments;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import db.downloads.DownloadEntity;
import db.downloads.DownloadsDatabase;

public final class ReadyEntitiesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;

    public ReadyEntitiesCoroutine(DownloadsDatabase downloadsDatabase, Continuation completion) {
        super(2, completion);
        this.database = downloadsDatabase;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        return new ReadyEntitiesCoroutine(this.database, completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        ArrayList all = this.database.dao.getAll();
        ArrayList ready = new ArrayList();
        for (Object row : all) {
            // The comparison is case-sensitive, so a status of "ready" is dropped. The status must
            // not be null, or equals throws.
            if (((DownloadEntity) row).status.equals("READY")) {
                ready.add(row);
            }
        }
        return ready;
    }

    @Override
    public final Object invoke(Object obj, Object row) {
        return ((ReadyEntitiesCoroutine) create((CoroutineScope) obj, (Continuation) row)).invokeSuspend(Unit.INSTANCE);
    }
}
