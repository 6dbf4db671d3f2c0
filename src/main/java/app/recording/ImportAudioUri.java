package app.recording;

import android.net.Uri;
import android.util.Log;

import com.lorvevik.app.separar.AbrirAudioActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Copies the audio behind a content Uri into the app's "importados" folder. */
public final class ImportAudioUri extends r3.g_2 implements x3.p_2 {
    public final AbrirAudioActivity $activity;
    public final Uri $uri;

    public ImportAudioUri(AbrirAudioActivity activity, Uri uri, p3.c_2 completion) {
        super(2, completion);
        this.$activity = activity;
        this.$uri = uri;
    }

    @Override
    public final Object f(Object scope, Object completion) {
        return ((ImportAudioUri) h(scope, (p3.c_2) completion)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object value, p3.c_2 completion) {
        return new ImportAudioUri(this.$activity, this.$uri, completion);
    }

    @Override
    public final Object i(Object result) {
        try {
            a.a_2.S(result);
            Uri uri = this.$uri;
            AbrirAudioActivity activity = this.$activity;
            try {
                File dir = new File(activity.getFilesDir(), "importados");
                // The result of mkdirs is not checked. If the folder cannot be made, opening the
                // output file throws an IOException, which is caught below and gives null.
                dir.mkdirs();
                // A file with the same name already in the folder is truncated and overwritten.
                File target = new File(dir, activity.importFileName(uri));
                InputStream input = activity.getContentResolver().openInputStream(uri);
                // A null stream becomes an IOException, so it ends in the same logged null result.
                if (input == null) {
                    throw new IOException("sin flujo");
                }
                try {
                    FileOutputStream output = new FileOutputStream(target);
                    try {
                        k0.d_2.o(input, output, 8192);
                    } catch (Throwable e) {
                        try {
                            throw e;
                        } finally {
                            M1.x_2.l(output, e);
                        }
                    }
                    M1.x_2.l(output, null);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        M1.x_2.l(input, e);
                    }
                }
                M1.x_2.l(input, null);
                return target;
            } catch (IOException e) {
                Log.w("AbrirAudio", "No se copió " + uri + ": " + e.getMessage());
                return null;
            } catch (SecurityException e) {
                Log.w("AbrirAudio", "Sin permiso para " + uri + ": " + e.getMessage());
                return null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Rethrows any throwable, checked or not, without wrapping it or declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
