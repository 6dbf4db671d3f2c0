/*
 * Coroutine body that reads songs and lists with one context and returns them together as a Pair:
 * first SongLibrary.listSongs, then SongLists.loadLists. invoke builds a fresh copy through create
 * and runs invokeSuspend at once. Nothing suspends, so both reads happen inside that call, in that
 * order.
 */
package app.ui.fragments;

import kotlin.ResultKt;
import app.recording.SongLibrary;
import app.recording.SongLists;
import kotlinx.coroutines.CoroutineScope;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import android.content.Context;

public final class LoadListsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public LoadListsCoroutine(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((LoadListsCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new LoadListsCoroutine(this.context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        Context context = this.context;
        // If either read throws, the exception propagates and no partial Pair is returned.
        return new Pair(SongLibrary.listSongs(context), SongLists.loadLists(context));
    }
}
