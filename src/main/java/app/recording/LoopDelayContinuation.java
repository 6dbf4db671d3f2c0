/*
 * Resume frame for LoopPanel.playBeats, keeping a LoopPanel, a long, two ints, the latest result
 * and a step label between suspensions.
 */
package app.recording;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class LoopDelayContinuation extends ContinuationImpl {
    public LoopPanel L$0;
    public long J$0;
    public int I$0;
    public int I$1;
    public Object result;
    public int label;
    public final LoopPanel this$0;

    public LoopDelayContinuation(LoopPanel loopPanel, Continuation completion) {
        super(completion);
        this.this$0 = loopPanel;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit of label flags a resumption, so playBeats is re-entered with this
        // frame and its 0L argument is not a fresh start.
        this.label |= Integer.MIN_VALUE;
        return this.this$0.playBeats(0L, this);
    }
}
