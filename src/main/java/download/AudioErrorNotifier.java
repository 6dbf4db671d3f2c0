/*
 * Coroutine body that reports a failed audio download: it shows a short error toast and then, if a
 * callback was supplied, calls it with null so the caller learns that no file was produced. invoke
 * builds a fresh copy bound to the given continuation through create and runs invokeSuspend at
 * once, because the body has no suspension points.
 */
package download;

import android.content.Context;
import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class AudioErrorNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Context context;

    public final Function1 onResult;

    public AudioErrorNotifier(Context context, Function1 onResult, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.onResult = onResult;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AudioErrorNotifier) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AudioErrorNotifier(this.context, this.onResult, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // This rethrows only when a failed Result is passed in, and invoke always passes Unit.
        ResultKt.throwOnFailure(obj);
        Toast.makeText(this.context, "Error al descargar audio", Toast.LENGTH_SHORT).show();
        // The result stays null when onResult is null, so invoke then returns null instead of
        // Unit.
        Unit result = null;
        Function1 callback = this.onResult;
        if (callback != null) {
            callback.invoke(null);
            result = Unit.INSTANCE;
        }
        return result;
    }
}
