/*
 * Runs a single read as a coroutine body that takes a scope and a continuation, and yields the
 * result of database.dao.getAll(). invoke builds a fresh instance through create and runs
 * invokeSuspend at once. Nothing in invokeSuspend suspends, so the read happens inside that one
 * call.
 */
package app.ui.fragments;

import kotlin.ResultKt;
import db.downloads.DownloadsDatabase;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class AllDownloadsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;

    public AllDownloadsCoroutine(DownloadsDatabase downloadsDatabase, Continuation continuation) {
        super(2, continuation);
        this.database = downloadsDatabase;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call makes a new instance bound to the given continuation. Only the database
        // reference carries over; the scope argument is cast but not kept.
        return ((AllDownloadsCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AllDownloadsCoroutine(this.database, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed value is a failure. invoke passes Unit, so the first run goes
        // straight on.
        ResultKt.throwOnFailure(obj);
        return this.database.dao.getAll();
    }
}
