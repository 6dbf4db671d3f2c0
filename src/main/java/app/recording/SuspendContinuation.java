package app.recording;

public final class SuspendContinuation extends r3.c_2 {
    public LoopPanel panel;
    public final LoopPanel source;

    public SuspendContinuation(LoopPanel owner, r3.c_2 continuation) {
        super(continuation);
        this.source = owner;
    }

    public Object result;
    public int label;

    @Override
    public final Object i(Object value) {
        this.result = value;
        // Sets the label's sign bit, then hands this object and the stored value back to runLoop.
        this.label |= Integer.MIN_VALUE;
        LoopPanel.runLoop(source, this);
        return q3.a_2.COROUTINE_SUSPENDED;
    }
}
