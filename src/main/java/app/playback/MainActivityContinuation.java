/*
 * Holds the state of one paused checkAdminMessages call on a MainActivity and, when resumed,
 * re-enters that function with itself as the continuation.
 */
package app.playback;

import com.lorvevik.app.ui.activities.MainActivity;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuación generada por el compilador de Kotlin
 * para la función de suspensión 'checkAdminMessages' en MainActivity.
 */
public final class MainActivityContinuation extends ContinuationImpl {
    public MainActivity pendingActivity;
    public final MainActivity activity;
    public Object result;
    public int label;

    public MainActivityContinuation(MainActivity activity, ContinuationImpl continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the top bit of label and keeps the low bits unchanged before re-entering.
        this.label = this.label | Integer.MIN_VALUE;
        return MainActivity.checkAdminMessages(this.activity, this);
    }
}
