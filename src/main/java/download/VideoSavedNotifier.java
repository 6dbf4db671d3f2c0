/*
 * Coroutine body run after a video download: it picks one of two toast messages by whether a saved
 * path exists, shows it and returns Unit. invoke binds a new continuation through create and runs
 * invokeSuspend straight away, and no callback is involved.
 */
package download;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

public final class VideoSavedNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Context context;

    public final String savedPath;

    public final String label;

    public VideoSavedNotifier(Context context, String savedPath, String label, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.savedPath = savedPath;
        this.label = label;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        VideoSavedNotifier notifier = (VideoSavedNotifier) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        notifier.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new VideoSavedNotifier(this.context, this.savedPath, this.label, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        String message;
        if (savedPath != null) {
            // The message names a fixed subfolder under Environment.DIRECTORY_MOVIES and never the
            // contents of savedPath itself.
            message = "✓ MP4 (" + label + ") guardado en " + Environment.DIRECTORY_MOVIES + "/ACUAFY";
        } else {
            // A null savedPath gives the message saying the video was downloaded but could not be
            // copied to the phone.
            message = "✓ Video descargado (" + label + ") — no se pudo copiar al teléfono";
        }
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}
