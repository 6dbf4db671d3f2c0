package app.recording;

public final class SetFrequencyJob extends r3.g_2 implements x3.p_2 {
    public final TunerDisplay this$0;
    public final Double freq;

    public SetFrequencyJob(TunerDisplay tunerDisplay, Double d, p3.c_2 completion) {
        super(2, completion);
        this.this$0 = tunerDisplay;
        this.freq = d;
    }

    @Override
    public final Object f(Object scope, Object completion) {
        SetFrequencyJob setFrequencyJob = (SetFrequencyJob) h(scope, (p3.c_2) completion);
        m3.g_2 unit = m3.g_2.a;
        // The result of i is ignored, and unit is always returned.
        setFrequencyJob.i(unit);
        return unit;
    }

    @Override
    public final p3.c_2 h(Object value, p3.c_2 completion) {
        return new SetFrequencyJob(this.this$0, this.freq, completion);
    }

    @Override
    public final Object i(Object result) {
        a.a_2.S(result);
        // freq may be null. TunerDisplay then shows its prompt text instead of a note.
        this.this$0.b(this.freq);
        return m3.g_2.a;
    }
}
