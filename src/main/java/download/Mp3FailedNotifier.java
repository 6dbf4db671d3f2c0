/*
 * Coroutine body run when MP3 conversion fails: it shows a short toast saying the conversion did
 * not succeed and then runs the onDone action. invoke creates a copy bound to the new
 * continuation, runs invokeSuspend synchronously and returns Unit, because the body never
 * suspends.
 */
package download;

import android.content.Context;
import android.widget.Toast;

import app.ui.fragments.DelegatingAction;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class Mp3FailedNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final DelegatingAction onDone;

    public final Context context;

    public Mp3FailedNotifier(Context context, DelegatingAction onDone, Continuation continuation) {
        super(2, continuation);
        this.onDone = onDone;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Mp3FailedNotifier notifier = (Mp3FailedNotifier) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        notifier.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new Mp3FailedNotifier(this.context, this.onDone, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Toast.makeText(this.context, "No se pudo convertir a MP3", Toast.LENGTH_SHORT).show();
        // This runs after the toast is queued, and onDone must be non-null because it is invoked
        // without a check.
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}
