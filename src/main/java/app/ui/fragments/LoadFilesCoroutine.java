package app.ui.fragments;

import common.Failures;
import app.recording.SongLibrary;
import concurrent.CoroutineScope;
import core.Unit;
import coroutines.Continuation;
import continuations.SuspendLambda;
import functions.Function2;

import android.content.Context;

/**
 * Returns only the song listing. LoadListsCoroutine also returns the saved lists.
 */
public final class LoadFilesCoroutine extends SuspendLambda implements Function2 {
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
        Failures.throwOnFailure(obj);
        return SongLibrary.listSongs(this.context);
    }
}
