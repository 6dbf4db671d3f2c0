package app.recording;

import android.content.Context;

public final class ClientCallContinuation extends r3.c_2 {
    public Context L$0;
    public String L$1;
    public Object result;
    public int label;
    public final SeparadorClient this$0;

    public ClientCallContinuation(SeparadorClient separadorClient, r3.c_2 completion) {
        super(completion);
        this.this$0 = separadorClient;
    }

    @Override
    public final Object i(Object result) {
        this.result = result;
        // Sets the sign bit of label, then re-enters splitVoices with this continuation, which
        // carries result, L$0 and L$1.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.splitVoices((Context) null, (String) null, this);
    }
}
