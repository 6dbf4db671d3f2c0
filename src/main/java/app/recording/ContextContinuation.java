/*
 * Carries the suspended state of SongLibrary.refreshTitles: the library, the last resume value and
 * a label. Resuming it calls refreshTitles again, passing this object. The song, state, iterator
 * and activity fields are not touched in this class.
 */
package app.recording;

import android.content.Context;

import java.util.Iterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContextContinuation extends ContinuationImpl {
    public final SongLibrary source;

    public SeparatedSong song;
    public int state;

    public Iterator iterator;
    public Context activity;
    public int label;

    public ContextContinuation(SongLibrary songLibrary, Continuation completion) {
        super(completion);
        this.source = songLibrary;
    }

    public Object result;

    @Override
    public final Object invokeSuspend(Object value) {
        this.result = value;
        // Sets the sign bit of label, the Kotlin coroutine convention that marks a continuation
        // being resumed, before handing this object back to refreshTitles.
        this.label |= Integer.MIN_VALUE;
        return source.refreshTitles(null, this);
    }
}
