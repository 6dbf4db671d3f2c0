/*
 * Coroutine body that releases the shared mixer held by MixerHolder.INSTANCE and returns Unit
 * without suspending.
 */
package app.recording;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import app.recording.MixerHolder;

/** Corrutina que llama a {@link MixerHolder#release()}. */
public final class ReleaseMixerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public ReleaseMixerCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ReleaseMixerCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Always rebuilds with arity 2, the two-argument form that invoke uses, whatever arity
        // this instance was built with.
        return new ReleaseMixerCoroutine(2, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        // Acts on a single shared holder, so launching this from any caller releases the same
        // mixer.
        MixerHolder.INSTANCE.release();
        return Unit.INSTANCE;
    }
}
