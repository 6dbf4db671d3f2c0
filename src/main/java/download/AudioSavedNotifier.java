/*
 * Coroutine body run after an audio download is saved: it picks a toast message by whether an MP3
 * path was produced, shows it, and hands the optional callback the path the caller should use. As
 * in the sibling notifiers, invoke goes through create to bind a continuation and then runs
 * invokeSuspend in one step.
 */
package download;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

public final class AudioSavedNotifier extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Context context;

    public final Function1 onResult;

    public final String mp3Path;

    public final String originalPath;

    public AudioSavedNotifier(String mp3Path, Context context, Function1 onResult, String originalPath, Continuation continuation) {
        super(2, continuation);
        this.mp3Path = mp3Path;
        this.context = context;
        this.onResult = onResult;
        this.originalPath = originalPath;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Returns whatever invokeSuspend returns, which is null when there is no callback.
        return ((AudioSavedNotifier) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AudioSavedNotifier(this.mp3Path, this.context, this.onResult, this.originalPath, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // A non-null mp3Path gives the message that names MediaPublisher's music path. A null
        // mp3Path means conversion failed, and the message says that only the unconverted audio
        // was saved.
        String message = this.mp3Path != null ? "✓ MP3 guardado en " + MediaPublisher.getAppMusicPath() : "✓ Audio guardado (no se pudo convertir a MP3)";
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        Unit result = null;
        Function1 callback = this.onResult;
        if (callback != null) {
            // Falls back to the original file when the MP3 is missing
            callback.invoke(mp3Path != null ? (new File(mp3Path).isFile() ? new File(mp3Path) : null) != null ? this.mp3Path : this.originalPath : this.originalPath);
            result = Unit.INSTANCE;
        }
        return result;
    }
}
