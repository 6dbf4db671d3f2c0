/*
 * A coroutine state machine: invoke builds a fresh copy through create and starts invokeSuspend on
 * it. invokeSuspend calls runAudioDownloadJob once with the captured arguments and returns Unit
 * once that call finishes. If the call suspends, the job returns COROUTINE_SUSPENDED and is later
 * resumed in state 1, where a failure result is rethrown to the caller.
 */
package download;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;

import app.model.SearchResult;

import db.downloads.DownloadsDatabase;

/**
 * The coroutine body that DownloadManager.enqueue launches: runs runAudioDownloadJob for one
 * download.
 */
public final class AudioDownloadJob extends SuspendLambda implements Function2<Object, Object, Object> {

    public final String itemId;

    public final SearchResult request;

    public final String streamUrl;

    public final DownloadsDatabase database;

    public final Context context;

    /**
     * Passed on untouched to runAudioDownloadJob; this class never calls it itself.
     */
    public final Function1 onResult;

    // 0 before runAudioDownloadJob is called, 1 while it is suspended
    public int label;

    public AudioDownloadJob(String itemId, SearchResult request, String streamUrl, DownloadsDatabase database, Context context, Function1 onResult, Continuation continuation) {
        super(2, continuation);
        this.itemId = itemId;
        this.request = request;
        this.streamUrl = streamUrl;
        this.database = database;
        this.context = context;
        this.onResult = onResult;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create gives each invocation its own instance starting at label 0, so this object's own
        // state is never advanced by invoke.
        return ((AudioDownloadJob) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AudioDownloadJob(this.itemId, this.request, this.streamUrl, this.database, this.context, this.onResult, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(obj);
                // label is set before the call so that, if the call suspends, the resumption
                // enters case 1 and does not start the download a second time.
                this.label = 1;
                if (AudioDownloadJobKt.runAudioDownloadJob(this.itemId, this.request, this.streamUrl, this.database, this.context, this.onResult, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                // Resumed after runAudioDownloadJob suspended; obj is its result or its failure.
                ResultKt.throwOnFailure(obj);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
