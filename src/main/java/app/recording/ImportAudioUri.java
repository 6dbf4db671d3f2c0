/*
 * Coroutine body that opens $uri through the activity's ContentResolver and streams it into
 * filesDir/importados under the name that activity.importFileName gives. It returns the new File
 * on success. IO and permission failures are logged under the tag "AbrirAudio" and become a null
 * result, while any other exception reaches the caller unwrapped. Both streams are closed on
 * success and on failure.
 */
package app.recording;

import android.net.Uri;
import android.util.Log;

import com.lorvevik.app.separar.AbrirAudioActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import kotlin.io.CloseableKt;
import kotlin.io.ByteStreamsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Copies the audio behind a content Uri into the app's "importados" folder. */
public final class ImportAudioUri extends SuspendLambda implements Function2<Object, Object, Object> {
    public final AbrirAudioActivity $activity;
    public final Uri $uri;

    public ImportAudioUri(AbrirAudioActivity activity, Uri uri, Continuation completion) {
        super(2, completion);
        this.$activity = activity;
        this.$uri = uri;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ImportAudioUri) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ImportAudioUri(this.$activity, this.$uri, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            Uri uri = this.$uri;
            AbrirAudioActivity activity = this.$activity;
            try {
                File dir = new File(activity.getFilesDir(), "importados");
                // The result of mkdirs is ignored; if the folder cannot be made, opening the
                // output file throws an IOException and the job returns null through the logged
                // path.
                dir.mkdirs();
                // An existing file with the same name is overwritten, because FileOutputStream
                // truncates the file it opens.
                File target = new File(dir, activity.importFileName(uri));
                InputStream input = activity.getContentResolver().openInputStream(uri);
                // openInputStream can return null instead of throwing; raising an IOException here
                // sends that case down the same logged null path.
                if (input == null) {
                    throw new IOException("sin flujo");
                }
                try {
                    FileOutputStream output = new FileOutputStream(target);
                    try {
                        ByteStreamsKt.copyTo(input, output, 8192);
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } finally {
                            CloseableKt.closeFinally(output, e);
                        }
                    }
                    CloseableKt.closeFinally(output, null);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        // If the copy or the output close fails, the input is closed here as well,
                        // and any close error is added to the original one as suppressed.
                        CloseableKt.closeFinally(input, e);
                    }
                }
                CloseableKt.closeFinally(input, null);
                return target;
            } catch (IOException e) {
                Log.w("AbrirAudio", "No se copió " + uri + ": " + e.getMessage());
                return null;
            } catch (SecurityException e) {
                // A provider that refuses access to the Uri ends the import with null rather than
                // an exception.
                Log.w("AbrirAudio", "Sin permiso para " + uri + ": " + e.getMessage());
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
