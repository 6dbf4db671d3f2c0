package app.update;

import audio.AudioEqualizerManager;

import continuation.Continuation;

import coroutineimpl.ContinuationImpl;

import coroutines.CoroutineScope;

import functions.Function2;

import result.Failures;

import unit.Unit;

/**
 * Coroutine body whose only work is AudioEqualizerManager.fetchUpdateInfo(); its result becomes
 * the coroutine's result.
 */
public final class UpdateInfoFetcher extends ContinuationImpl implements Function2 {
    public UpdateInfoFetcher(int arity, Continuation continuation) {
        super(arity, continuation);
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
        Failures.throwOnFailure(obj);
        return AudioEqualizerManager.fetchUpdateInfo();
    }
}
