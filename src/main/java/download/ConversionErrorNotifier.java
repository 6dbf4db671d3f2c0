package download;

import util.PathUtil;

import android.content.Context;
import android.widget.Toast;

import app.ui.fragments.DelegatingAction;

/**
 * Shows the exception's message to the user, then runs onDone so the caller's flow ends after an
 * error too.
 */
public final class ConversionErrorNotifier extends r3.g_2 implements x3.p_2 {

    public final Exception error;

    public final DelegatingAction onDone;

    public final Context context;

    public ConversionErrorNotifier(Context context, Exception error, DelegatingAction onDone, p3.c_2 continuation) {
        super(2, continuation);
        this.error = error;
        this.onDone = onDone;
        this.context = context;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        ConversionErrorNotifier notifier = (ConversionErrorNotifier) h((G3.s) obj, (p3.c_2) obj2);
        m3.g_2 unit = m3.g_2.a;
        notifier.i(unit);
        return unit;
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        // Each continuation gets its own instance carrying the same error, onDone and context.
        return new ConversionErrorNotifier(this.context, this.error, this.onDone, continuation);
    }

    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        String str = PathUtil.concat("Error: ", this.error.getMessage());
        Toast.makeText(this.context, str, 0).show();
        this.onDone.invoke();
        return m3.g_2.a;
    }
}
