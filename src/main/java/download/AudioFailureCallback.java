/*
 * Coroutine body that tells the caller an audio step failed by calling the optional callback with
 * null, and shows nothing to the user. invoke creates a copy bound to the new continuation and
 * runs invokeSuspend directly. The result is Unit when a callback ran and null when onResult is
 * null.
 */
package download;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AudioFailureCallback extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Function1 onResult;

    public AudioFailureCallback(Function1 onResult, Continuation continuation) {
        super(2, continuation);
        this.onResult = onResult;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AudioFailureCallback) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AudioFailureCallback(this.onResult, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Unit result = null;
        Function1 callback = this.onResult;
        if (callback != null) {
            // Null is the no-file signal, the same value the toast-showing audio error notifier
            // passes.
            callback.invoke(null);
            result = Unit.INSTANCE;
        }
        return result;
    }
}
