package download;

import android.content.Context;
import android.widget.Toast;

/**
 * Tells the user the audio download failed and passes null to onResult. Returns null when there is
 * no callback.
 */
public final class AudioErrorNotifier extends r3.g_2 implements x3.p_2 {

    public final Context context;

    public final x3.l onResult;

    public AudioErrorNotifier(Context context, x3.l onResult, p3.c_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.onResult = onResult;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((AudioErrorNotifier) h((G3.s) obj, (p3.c_2) obj2)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        return new AudioErrorNotifier(this.context, this.onResult, continuation);
    }

    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        Toast.makeText(this.context, "Error al descargar audio", 0).show();
        m3.g_2 result = null;
        x3.l callback = this.onResult;
        if (callback != null) {
            // A null path tells the callback that no file is available.
            callback.b(null);
            result = m3.g_2.a;
        }
        return result;
    }
}
