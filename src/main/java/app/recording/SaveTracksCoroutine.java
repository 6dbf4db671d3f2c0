/*
 * Coroutine body that writes a given list through PermanentDeletion.savePendingTracks and returns
 * Unit. Unlike AddPendingCoroutine, it stores the list exactly as given, without reading the old
 * one and without removing duplicates.
 */
package app.recording;

import android.content.Context;

import java.util.List;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Guarda la lista dada con {@link PermanentDeletion#savePendingTracks}. */
public final class SaveTracksCoroutine extends SuspendLambda implements Function2 {
    public final Context context;
    public final List tracks;

    public SaveTracksCoroutine(Context context, List list, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.tracks = list;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SaveTracksCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // The copy made for each run holds the same list reference, so any change made to that
        // list before the body runs is what gets saved.
        return new SaveTracksCoroutine(this.context, this.tracks, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Context context = this.context;
        PermanentDeletion.savePendingTracks(context, this.tracks);
        return Unit.INSTANCE;
    }
}
