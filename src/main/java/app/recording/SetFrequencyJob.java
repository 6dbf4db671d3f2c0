/*
 * Coroutine body that hands one frequency reading, which may be null, to a TunerDisplay by calling
 * its invoke, so the view update runs on whatever dispatcher the coroutine is started on. It never
 * suspends and finishes in one pass.
 */
package app.recording;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class SetFrequencyJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final TunerDisplay this$0;
    public final Double freq;

    public SetFrequencyJob(TunerDisplay tunerDisplay, Double d, Continuation completion) {
        super(2, completion);
        this.this$0 = tunerDisplay;
        this.freq = d;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        SetFrequencyJob setFrequencyJob = (SetFrequencyJob) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The result of invokeSuspend is ignored, and unit is always returned.
        setFrequencyJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new SetFrequencyJob(this.this$0, this.freq, completion);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // A null freq makes the display show its prompt text instead of a note.
        this.this$0.invoke(this.freq);
        return Unit.INSTANCE;
    }
}
