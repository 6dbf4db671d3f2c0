package app.playback;

import db.downloads.DownloadsDatabase;
import app.model.SearchResult;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Whether the track is a favourite (the DAO's isFavorite is that lookup; nothing is deleted), on
 * whatever thread runs the coroutine.
 */
public final class TrackDeleteCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final DownloadsDatabase database;
    public final SearchResult track;

    public TrackDeleteCoroutine(DownloadsDatabase database, SearchResult track, Continuation continuation) {
        super(2, continuation);
        this.database = database;
        this.track = track;
    }

    /** Without a continuation, for a direct call: `TrackDeleteCoroutine(db, track)()`. */
    public TrackDeleteCoroutine(DownloadsDatabase database, SearchResult track) {
        this(database, track, null);
    }

    /** Looks the track up on the calling thread: true when it is a favourite. */
    public final boolean invoke() {
        return (Boolean) invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public java.lang.Object invoke(java.lang.Object scope, java.lang.Object continuation) {
        // Unlike the playlist insert, this returns whatever isFavorite returns instead of Unit.
        return ((TrackDeleteCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(java.lang.Object value, Continuation continuation) {
        return new TrackDeleteCoroutine(this.database, this.track, continuation);
    }

    @Override
    public java.lang.Object invokeSuspend(java.lang.Object result) {
        ResultKt.throwOnFailure(result);
        // Looks up by track id alone; no other field of the track is used.
        return this.database.dao.isFavorite(this.track.id);
    }
}
