package download;

/**
 * Passes null to onResult without any toast. It returns null when no callback was given.
 */
public final class AudioFailureCallback extends r3.g_2 implements x3.p_2 {

    public final x3.l onResult;

    public AudioFailureCallback(x3.l onResult, p3.c_2 continuation) {
        super(2, continuation);
        this.onResult = onResult;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        return ((AudioFailureCallback) h((G3.s) obj, (p3.c_2) obj2)).i(m3.g_2.a);
    }

    @Override
    public final p3.c_2 h(Object obj, p3.c_2 continuation) {
        return new AudioFailureCallback(this.onResult, continuation);
    }

    @Override
    public final Object i(Object obj) {
        a.a_2.S(obj);
        m3.g_2 result = null;
        x3.l callback = this.onResult;
        if (callback != null) {
            callback.b(null);
            result = m3.g_2.a;
        }
        return result;
    }
}
