package app.ui.fragments;

import common.Failures;
import app.recording.SongLibrary;
import util.CloseUtil;
import concurrent.CoroutineScope;
import core.Pair;
import core.Unit;
import coroutines.Continuation;
import continuations.SuspendLambda;
import functions.Function2;

import android.content.Context;

/**
 * Reads songs and saved lists together and returns them as a Pair, songs first and lists second.
 */
public final class LoadListsCoroutine extends SuspendLambda implements Function2 {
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
        Failures.throwOnFailure(obj);
        Context context = this.context;
        return new Pair(SongLibrary.listSongs(context), CloseUtil.loadLists(context));
    }
}
