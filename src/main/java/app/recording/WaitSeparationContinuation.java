/*
 * Coroutine frame for EsperaSeparacion.doWork. It keeps the service, two strings and two ints
 * across a suspension, along with the resumed result and the state label, and on resume calls
 * doWork again with itself.
 */
package app.recording;

import com.lorvevik.app.separar.EsperaSeparacion;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WaitSeparationContinuation extends ContinuationImpl {
    public EsperaSeparacion savedService;
    public String savedFirstText;
    public String savedSecondText;
    public int savedFirstInt;
    public int savedSecondInt;
    public Object result;
    public int label;
    public final EsperaSeparacion separatorService;

    public WaitSeparationContinuation(EsperaSeparacion esperaSeparacion, Continuation completion) {
        super(completion);
        this.separatorService = esperaSeparacion;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Keeps the value the coroutine resumed with so doWork can read it.
        this.result = obj;
        // The high bit marks a resumed call so doWork continues from the saved state.
        this.label |= Integer.MIN_VALUE;
        return this.separatorService.doWork(this);
    }
}
