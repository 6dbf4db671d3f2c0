package app.playback;

import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.jvm.functions.Function0;

/**
 * Gestiona la velocidad de reproducción (Tempo) y el tono (Pitch).
 */
public abstract class PlaybackRate {

    public static float speed = 1.0F;
    public static int pitchSemitones;
    public static Long tempoStart;
    public static Long tempoEnd;
    public static Function0 listener;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /** A-B loop poller: while both marks are set, jumps back to A once playback passes B. */
    public static final Runnable resetRunnable = PlaybackRate::pollLoop;

    public static void applyParameters() {
        // Semitones to frequency ratio: +12 gives 2.0, -12 gives 0.5, +1 about 1.0595.
        float pitchFactor = (float) Math.pow(2.0, pitchSemitones / 12.0);
        ExoPlayer player = PlaybackManager.player;
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(speed, pitchFactor));
        }
        // The listener is notified even when no player exists.
        Function0 callback = PlaybackRate.listener;
        if (callback != null) {
            callback.invoke();
        }
    }

    /** Starts the A-B loop poller; it stops by itself once either mark is cleared. */
    public static void startLoop() {
        handler.removeCallbacks(resetRunnable);
        handler.post(resetRunnable);
    }

    static void pollLoop() {
        Long start = tempoStart;
        Long end = tempoEnd;
        if (start == null || end == null) {
            return;
        }
        ExoPlayer player = PlaybackManager.player;
        if (player != null && player.getCurrentPosition() >= end) {
            player.seekTo(start);
        }
        handler.postDelayed(resetRunnable, 100L);
    }

    public static void reset() {
        speed = 1.0F;
        pitchSemitones = 0;
        tempoStart = null;
        tempoEnd = null;
        // Drops any pending resetRunnable so it cannot fire after this reset.
        handler.removeCallbacks(resetRunnable);
        applyParameters();
    }
}
