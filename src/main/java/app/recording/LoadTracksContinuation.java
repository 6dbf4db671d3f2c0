/*
 * Carries the state of PermanentDeletion.syncPending between resumptions: a context, a collection,
 * an iterator and the current item, plus the resume label and the last result.
 */
package app.recording;

import android.content.Context;

import java.util.Collection;
import java.util.Iterator;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Continuación de {@link PermanentDeletion#syncPending}. */
public final class LoadTracksContinuation extends ContinuationImpl {
    public Context context;
    public int label;
    public Collection lines;
    public Iterator iterator;
    public Object item;
    public final PermanentDeletion owner;
    public Object result;

    public LoadTracksContinuation(PermanentDeletion owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit of label, then calls syncPending again with a null context and this
        // object as the continuation, so the inputs come from these fields.
        this.label |= Integer.MIN_VALUE;
        return this.owner.syncPending(null, this);
    }
}
