package download;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a video download error with its label. Unlike the audio notifiers, it runs no callback.
 */
public final class VideoErrorNotifier extends r3.g_2 implements x3.p_2 {

    public final Context context;

    public final String label;

    public VideoErrorNotifier(Context context, String label, p3.c_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.label = label;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        VideoErrorNotifier notifier = (VideoErrorNotifier) h((G3.s) obj, (p3.c_2) obj2);
        m3.g_2 unit = m3.g_2.a;
        notifier.i(unit);
        return unit;
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        return new VideoErrorNotifier(this.context, this.label, continuation);
    }

    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        String str = "Error al descargar video (" + this.label + ")";
        Toast.makeText(this.context, str, 0).show();
        return m3.g_2.a;
    }
}
