package download;

import util.PathUtil;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

public final class VideoSavedNotifier extends r3.g_2 implements x3.p_2 {

    public final Context context;

    public final String savedPath;

    public final String label;

    public VideoSavedNotifier(Context context, String savedPath, String label, p3.c_2 continuation) {
        super(2, continuation);
        this.context = context;
        this.savedPath = savedPath;
        this.label = label;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        VideoSavedNotifier notifier = (VideoSavedNotifier) h((G3.s) obj, (p3.c_2) obj2);
        m3.g_2 unit = m3.g_2.a;
        notifier.i(unit);
        return unit;
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        return new VideoSavedNotifier(this.context, this.savedPath, this.label, continuation);
    }

    /**
     * Only shows a toast. No callback runs after a video download.
     */
    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        String str = this.savedPath;
        String str2 = this.label;
        String message;
        // A non-null savedPath means the copy succeeded. The message names the Movies/ACUAFY
        // folder, not savedPath itself.
        if (str != null) {
            F3.e_2 pattern = MediaPublisher.pattern;
            message = "✓ MP4 (" + str2 + ") guardado en " + PathUtil.joinPath(Environment.DIRECTORY_MOVIES, "/ACUAFY");
        } else {
            // The label is still shown when the copy to the phone failed.
            message = PathUtil.concatThree("✓ Video descargado (", str2, ") — no se pudo copiar al teléfono");
        }
        Toast.makeText(this.context, message, 0).show();
        return m3.g_2.a;
    }
}
