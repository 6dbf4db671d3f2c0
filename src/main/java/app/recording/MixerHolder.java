/*
 * Keeps one process-wide mixer in static fields, together with its key, title and queue, and
 * offers release to tear that mixer down.
 */
package app.recording;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class MixerHolder {
    public static MultiTrackPlayer mixerState = null;
    public static String currentKey = null;
    public static String currentTitle = "";
    public static final MixerHolder INSTANCE = new MixerHolder();
    public static List queued = Collections.emptyList();

    /** Stops the current mixer, releases its players and forgets it. */
    public final synchronized void release() {
        MultiTrackPlayer multiTrackPlayer = MixerHolder.mixerState;
        if (multiTrackPlayer != null) {
            // Pending updates are removed and both callbacks cleared before the players are
            // released, so a queued update or a late callback is not delivered through released
            // players.
            multiTrackPlayer.handler.removeCallbacks(multiTrackPlayer.updateRunnable);
            multiTrackPlayer.onChange = null;
            multiTrackPlayer.onFinished = null;
            for (ExoPlayer player : (ArrayList<ExoPlayer>) multiTrackPlayer.players) {
                player.release();
            }
        }
        // currentTitle is not reset here; only the mixer, the key and the queue are.
        MixerHolder.mixerState = null;
        currentKey = null;
        queued = Collections.emptyList();
    }
}
