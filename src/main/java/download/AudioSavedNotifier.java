package download;

import util.PathUtil;

import android.content.Context;
import android.widget.Toast;

import java.io.File;

/**
 * Reports a finished audio download and hands a usable file path to onResult when one is given.
 */
public final class AudioSavedNotifier extends r3.g_2 implements x3.p_2 {

    public final Context context;

    public final x3.l onResult;

    public final String mp3Path;

    public final String originalPath;

    public AudioSavedNotifier(String mp3Path, Context context, x3.l onResult, String originalPath, p3.c_2 continuation) {
        super(2, continuation);
        this.mp3Path = mp3Path;
        this.context = context;
        this.onResult = onResult;
        this.originalPath = originalPath;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        // Returns whatever i returns, which is null when there is no callback.
        return ((AudioSavedNotifier) h((G3.s) obj, (p3.c_2) obj2)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        return new AudioSavedNotifier(this.mp3Path, this.context, this.onResult, this.originalPath, continuation);
    }

    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        // The message depends only on mp3Path being non-null, not on whether the MP3 file exists.
        String message = this.mp3Path != null ? PathUtil.concat("✓ MP3 guardado en ", MediaPublisher.getAppMusicPath()) : "✓ Audio guardado (no se pudo convertir a MP3)";
        Toast.makeText(this.context, message, 0).show();
        // Stays null when no callback was given, so no completion value is returned.
        m3.g_2 result = null;
        x3.l callback = this.onResult;
        if (callback != null) {
            String str = this.mp3Path;
            // Falls back to the original file when the MP3 is missing
            callback.b(str != null ? (new File(str).isFile() ? new File(str) : null) != null ? this.mp3Path : this.originalPath : this.originalPath);
            result = m3.g_2.a;
        }
        return result;
    }
}
