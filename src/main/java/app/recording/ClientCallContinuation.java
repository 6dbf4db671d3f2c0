/*
 * Resume frame for SeparadorClient.splitVoices, keeping a Context, a String, the latest result and
 * a step label between suspensions.
 */
package app.recording;

import android.content.Context;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ClientCallContinuation extends ContinuationImpl {
    public Context L$0;
    public String L$1;
    public Object result;
    public int label;
    public final SeparadorClient this$0;

    public ClientCallContinuation(SeparadorClient separadorClient, Continuation completion) {
        super(completion);
        this.this$0 = separadorClient;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label flags a resumption, so splitVoices is re-entered with this
        // frame rather than with its null arguments as a fresh call.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.splitVoices((Context) null, (String) null, this);
    }
}
