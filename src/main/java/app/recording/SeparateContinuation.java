/*
 * Holds the state of PermanentDeletion.deleteTrack across a resume: a string, a context, a
 * PermanentDeletion reference, the resume label and the last result.
 */
package app.recording;

import android.content.Context;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuación de {@link PermanentDeletion#deleteTrack}. */
public final class SeparateContinuation extends ContinuationImpl {
    public String context;
    public int label;
    public final PermanentDeletion owner;
    public PermanentDeletion path;
    public Object result;
    public Context savedSeparator;

    public SeparateContinuation(PermanentDeletion owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Calls deleteTrack again with both arguments null and this object as the continuation, so
        // the call depends on what this object holds.
        return this.owner.deleteTrack(null, null, this);
    }
}
