package app.recording;

import android.util.Log;

import media.PlaybackError;
import media.PlayerListener;

/**
 * Only logs the error, tagged with the track index; playback is not changed here.
 */
public final class TrackErrorLogger implements PlayerListener {
    public final int trackIndex;

    public TrackErrorLogger(int i) {
        this.trackIndex = i;
    }

    @Override
    public final void onPlayerError(PlaybackError error) {
        Log.w("MezcladorPistas", "pista " + this.trackIndex + ": " + error.getErrorCodeName(), error);
    }
}
