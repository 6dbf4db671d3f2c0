package download;

import util.PathUtil;

import android.content.Context;
import android.widget.Toast;

import app.ui.fragments.DelegatingAction;

/**
 * Tells the user where the MP3 was saved, then runs onDone.
 */
public final class Mp3SavedNotifier extends r3.g_2 implements x3.p_2 {

    public final DelegatingAction onDone;

    public final Context context;

    public Mp3SavedNotifier(Context context, DelegatingAction onDone, p3.c_2 continuation) {
        super(2, continuation);
        this.onDone = onDone;
        this.context = context;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        Mp3SavedNotifier notifier = (Mp3SavedNotifier) h((G3.s) obj, (p3.c_2) obj2);
        m3.g_2 unit = m3.g_2.a;
        notifier.i(unit);
        return unit;
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        // Builds a fresh instance bound to the new continuation that carries the same context and
        // onDone.
        return new Mp3SavedNotifier(this.context, this.onDone, continuation);
    }

    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        String str = PathUtil.concat("✓ MP3 guardado en ", MediaPublisher.getAppMusicPath());
        // 0 is Toast.LENGTH_SHORT.
        Toast.makeText(this.context, str, 0).show();
        this.onDone.invoke();
        return m3.g_2.a;
    }
}
