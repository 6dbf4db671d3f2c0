/*
 * Stores the locals of SeparationManager.runSeparation between resumptions, including the retry
 * and isFinal flags, the text and the current item.
 */
package app.recording;

import java.io.Serializable;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuación de {@link SeparationManager#runSeparation}. */
public final class SeparateSongContinuation extends ContinuationImpl {
    public Object context;
    public String file;
    public boolean isFinal;
    public int label;
    public Object result;
    public boolean retry;
    public Object scope;
    public Serializable text;
    public Object item;
    public Object source;

    public SeparateSongContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Resumes by calling the static runSeparation with null and false arguments and this
        // object as the continuation.
        return SeparationManager.runSeparation(null, null, null, null, false, this);
    }
}
