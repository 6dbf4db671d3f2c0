/*
 * Holds the suspended state of LoopPanel.runLoop: the owning panel, the last resume value and a
 * label. Resuming it calls runLoop again with this object and reports the call as suspended.
 */
package app.recording;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class SuspendContinuation extends ContinuationImpl {
    public LoopPanel panel;
    public final LoopPanel source;

    public SuspendContinuation(LoopPanel owner, Continuation continuation) {
        super(continuation);
        this.source = owner;
    }

    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        this.label |= Integer.MIN_VALUE;
        LoopPanel.runLoop(source, this);
        // Always reports suspension to its caller, whatever runLoop returned.
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
