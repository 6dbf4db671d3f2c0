/*
 * Logs playback errors from one track's player as warnings, tagging each with the track index and
 * the error code name and attaching the exception.
 */
package app.recording;

import android.util.Log;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;

public final class TrackErrorLogger implements Player.Listener {
    public final int trackIndex;

    public TrackErrorLogger(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        Log.w("MezcladorPistas", "pista " + this.trackIndex + ": " + error.getErrorCodeName(), error);
    }
}
