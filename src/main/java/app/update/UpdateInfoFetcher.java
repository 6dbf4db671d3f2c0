package app.update;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlinx.coroutines.CoroutineScope;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.Unit;

/**
 * Coroutine body whose only work is Actualizador.fetchUpdateInfo(); its result becomes
 * the coroutine's result.
 */
public final class UpdateInfoFetcher extends SuspendLambda implements Function2<Object, Object, Object> {
    public UpdateInfoFetcher(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    /** For a direct call through run(). */
    public UpdateInfoFetcher() {
        this(2, null);
    }

    /** Runs the body on the calling thread: the published version, or null. */
    public final UpdateInfo run() {
        return (UpdateInfo) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((UpdateInfoFetcher) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The scope argument is ignored; arity 2 matches the (scope, continuation) call.
        return new UpdateInfoFetcher(2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if resumed with a failure before any work runs.
        ResultKt.throwOnFailure(obj);
        return Actualizador.fetchUpdateInfo();
    }
}
