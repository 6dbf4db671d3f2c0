/*
 * Coroutine frame for EsperaSeparacion.notifyReady, keeping the service and two strings across a
 * suspension along with the resumed result and the state label.
 */
package app.recording;

import com.lorvevik.app.separar.EsperaSeparacion;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class WaitSeparationStep extends ContinuationImpl {
    public EsperaSeparacion savedService;
    public String savedFirstText;
    public String savedSecondText;
    public Object result;
    public int label;
    public final EsperaSeparacion separatorService;

    public WaitSeparationStep(EsperaSeparacion esperaSeparacion, Continuation completion) {
        super(completion);
        this.separatorService = esperaSeparacion;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The high bit marks a resumed call so notifyReady continues from the saved state.
        this.label |= Integer.MIN_VALUE;
        // The two arguments are passed as null on resume; the call gets what it needs to continue
        // from this flagged frame.
        return this.separatorService.notifyReady(null, null, this);
    }
}
