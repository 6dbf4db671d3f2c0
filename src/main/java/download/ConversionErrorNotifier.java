/*
 * Coroutine body that reports a conversion failure: it shows a toast built from the exception's
 * message and then runs the onDone action. invoke binds a new continuation through create, runs
 * invokeSuspend and returns Unit whatever that call returns.
 */
package download;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.widget.Toast;

import app.ui.fragments.DelegatingAction;

public final class ConversionErrorNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Exception error;

    public final DelegatingAction onDone;

    public final Context context;

    public ConversionErrorNotifier(Context context, Exception error, DelegatingAction onDone, Continuation continuation) {
        super(2, continuation);
        this.error = error;
        this.onDone = onDone;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ConversionErrorNotifier notifier = (ConversionErrorNotifier) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        notifier.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ConversionErrorNotifier(this.context, this.error, this.onDone, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // A null exception message is joined as the text "null", which gives "Error: null".
        String message = "Error: " + this.error.getMessage();
        // Toast.makeText needs a thread with a Looper, so this body must run on such a thread.
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        // onDone is called without a null check after the toast is queued, so it must be non-null.
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}
