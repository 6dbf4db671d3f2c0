/*
 * Coroutine body that returns SongLibrary.listSongs for the held context. invoke makes a fresh
 * copy bound to the given continuation and runs invokeSuspend. That rethrows a failed resume value
 * and then returns the songs without suspending, so the read happens within that call.
 */
package app.ui.fragments;

import kotlin.ResultKt;
import app.recording.SongLibrary;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.content.Context;

public final class LoadFilesCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public LoadFilesCoroutine(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadFilesCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadFilesCoroutine(this.context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        // Any exception from listSongs propagates to whoever awaits this coroutine.
        return SongLibrary.listSongs(this.context);
    }
}
