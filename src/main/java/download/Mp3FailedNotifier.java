package download;

import android.content.Context;
import android.widget.Toast;

import app.ui.fragments.DelegatingAction;

/**
 * Tells the user that MP3 conversion failed, then still runs onDone so the caller's flow ends.
 */
public final class Mp3FailedNotifier extends r3.g_2 implements x3.p_2 {

    public final DelegatingAction onDone;

    public final Context context;

    public Mp3FailedNotifier(Context context, DelegatingAction onDone, p3.c_2 continuation) {
        super(2, continuation);
        this.onDone = onDone;
        this.context = context;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        Mp3FailedNotifier notifier = (Mp3FailedNotifier) h((G3.s) obj, (p3.c_2) obj2);
        m3.g_2 unit = m3.g_2.a;
        notifier.i(unit);
        return unit;
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        return new Mp3FailedNotifier(this.context, this.onDone, continuation);
    }

    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        // The text is fixed and does not include the cause of the failure.
        Toast.makeText(this.context, "No se pudo convertir a MP3", 0).show();
        this.onDone.invoke();
        return m3.g_2.a;
    }
}
