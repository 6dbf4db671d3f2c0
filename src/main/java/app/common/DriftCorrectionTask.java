package app.common;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.recording.MultiTrackPlayer;

/**
 * Posted on the mixer's handler: while the tracks play, any track that drifted more than 60 ms
 * from the others is pulled back to their median position. It reposts itself every second until
 * MixerHolder.release removes it.
 */
public final class DriftCorrectionTask implements Runnable {
    public final MultiTrackPlayer player;
    public final int kind;

    public DriftCorrectionTask(MultiTrackPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MultiTrackPlayer mixer = this.player;
        if (mixer.isPlaying()) {
            long median = mixer.medianPosition();
            for (Object element : mixer.players) {
                ExoPlayer track = (ExoPlayer) element;
                // A buffering track is left to catch up by itself.
                if (track.getPlaybackState() == Player.STATE_READY && Math.abs(track.getCurrentPosition() - median) > 60L) {
                    track.seekTo(median);
                }
            }
        }
        mixer.handler.postDelayed(this, 1000L);
    }
}
