/*
 * Adds one id to the pending list kept by PermanentDeletion. It reads the stored list, appends the
 * id, drops duplicates and writes the result back. invoke builds a fresh copy through create and
 * runs it at once, and the body never suspends, so the read, change and write happen in one step.
 */
package app.recording;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Rehace la lista que guarda PermanentDeletion a partir de {@code id} y la vuelve a guardar. */
public final class AddPendingCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String id;

    public AddPendingCoroutine(Context context, String id, Continuation continuation) {
        super(2, continuation);
        this.context = context;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AddPendingCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AddPendingCoroutine(this.context, this.id, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        Context appContext = this.context;
        List pending = PermanentDeletion.loadPendingTracks(appContext);
        String pendingId = this.id;
        // toMutableSet drops duplicates but keeps first-seen order, so adding an id that is
        // already pending leaves the list unchanged; for example, [a, b] plus a saves [a, b].
        PermanentDeletion.savePendingTracks(appContext, CollectionsKt.toList(CollectionsKt.toMutableSet(CollectionsKt.plus((Collection) pending, pendingId))));
        return Unit.INSTANCE;
    }
}
