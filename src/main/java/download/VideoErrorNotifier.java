/*
 * Coroutine body that reports a failed video download by showing a toast that includes the label
 * given at construction; unlike the audio notifiers, it calls no callback. invoke binds a new
 * continuation through create, runs invokeSuspend at once and returns Unit.
 */
package download;

import android.content.Context;
import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class VideoErrorNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Context context;

    public final String label;

    public VideoErrorNotifier(Context context, String label, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.label = label;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        VideoErrorNotifier notifier = (VideoErrorNotifier) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        notifier.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new VideoErrorNotifier(this.context, this.label, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // The label is inserted as it is, so a null label appears as the text "null" inside the
        // parentheses.
        String message = "Error al descargar video (" + this.label + ")";
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
