/*
 * Coroutine body that reads the pending list through PermanentDeletion.loadPendingTracks and
 * returns that list as its result; it never suspends.
 */
package app.recording;

import android.content.Context;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Devuelve lo que lee {@link PermanentDeletion#loadPendingTracks}. */
public final class LoadTracksCoroutine extends SuspendLambda implements Function2 {
    public final Context context;

    public LoadTracksCoroutine(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // Each call builds a fresh instance through create with the given continuation, so the
        // same coroutine can be launched more than once and the copies share only the context.
        return ((LoadTracksCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadTracksCoroutine(this.context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Context context = this.context;
        // The returned list is the value the caller of this coroutine receives.
        return PermanentDeletion.loadPendingTracks(context);
    }
}
