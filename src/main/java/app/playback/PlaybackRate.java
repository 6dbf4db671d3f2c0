package app.playback;

import android.os.Handler;
import android.os.Looper;

import j0.H_2;

import q0.E_2;

/**
 * Gestiona la velocidad de reproducción (Tempo) y el tono (Pitch).
 */
public abstract class PlaybackRate {

    public static float speed = 1.0F;
    public static int pitchSemitones;
    public static Long tempoStart;
    public static Long tempoEnd;
    public static x3.a_2 listener;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Y.o_2 resetRunnable = new Y.o_2(1);

    public static void applyParameters() {
        // Semitones to frequency ratio: +12 gives 2.0, -12 gives 0.5, +1 about 1.0595.
        float pitchFactor = (float) Math.pow(2.0, pitchSemitones / 12.0);
        E_2 player = PlaybackManager.player;
        if (player != null) {
            player.V(new H_2(speed, pitchFactor));
        }
        // The listener is notified even when no player exists.
        x3.a_2 callback = PlaybackRate.listener;
        if (callback != null) {
            callback.a();
        }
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
