package app.playback2;

import db.downloads.DownloadsDatabase;
import app.model.SearchResult;
import m3.Unit;
import p3.Continuation;
import r3.SuspendLambda;
import x3.Function2;

/**
 * Deletes one track from the downloads repository, on whatever thread runs the coroutine.
 */
public final class TrackDeleteCoroutine extends SuspendLambda implements Function2 {
    public final DownloadsDatabase database;
    public final SearchResult track;

    public TrackDeleteCoroutine(DownloadsDatabase database, SearchResult track, Continuation continuation) {
        super(2, continuation);
        this.database = database;
        this.track = track;
    }

    @Override
    public java.lang.Object invoke(java.lang.Object scope, java.lang.Object continuation) {
        // Unlike the playlist insert, this returns whatever deleteTrack returns instead of Unit.
        return ((TrackDeleteCoroutine) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Continuation create(java.lang.Object value, Continuation continuation) {
        return new TrackDeleteCoroutine(this.database, this.track, continuation);
    }

    @Override
    public java.lang.Object invokeSuspend(java.lang.Object result) {
        a.a_2.throwOnFailure(result);
        // Deletes by track id alone; no other field of the track is used.
        return this.database.repository.deleteTrack(this.track.id);
    }
}
