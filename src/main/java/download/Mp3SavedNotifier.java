/*
 * Coroutine body run when an MP3 has been saved: it shows a toast naming the music folder reported
 * by MediaPublisher and then runs the onDone action. invoke binds a new continuation through
 * create and runs invokeSuspend immediately, returning Unit.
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

public final class Mp3SavedNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final DelegatingAction onDone;

    public final Context context;

    public Mp3SavedNotifier(Context context, DelegatingAction onDone, Continuation continuation) {
        super(2, continuation);
        this.onDone = onDone;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        Mp3SavedNotifier notifier = (Mp3SavedNotifier) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        notifier.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new Mp3SavedNotifier(this.context, this.onDone, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The folder is read each time the body runs, not when the object is built, so the toast
        // shows the path MediaPublisher reports at that moment.
        String message = "✓ MP3 guardado en " + MediaPublisher.getAppMusicPath();
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        // onDone is called unconditionally, so it must be non-null.
        this.onDone.invoke();
        return Unit.INSTANCE;
    }
}
