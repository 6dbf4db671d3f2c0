package audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.util.Log;

/**
 * Equalizer, bass boost and virtualizer on the player's audio session. The player screen reads and
 * drives these effects; their settings live in prefs lorvevik_equalizer_prefs (eq_enabled,
 * preset_index, band_N, bass_strength, virtualizer_strength) and are restored on every attach.
 */
public final class AudioEqualizerManager {
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static Virtualizer virtualizer;
    public static boolean equalizerEnabled;
    /** The session the effects are attached to; 0 while none is. */
    public static int sessionId;

    private AudioEqualizerManager() {
    }

    /**
     * Attaches the three effects to audioSessionId and restores the saved settings. The player
     * reports its session on every ready state, so a session that is already attached is kept.
     */
    public static void attach(Context context, int audioSessionId) {
        if (audioSessionId == 0 || audioSessionId == sessionId) {
            return;
        }
        release();
        sessionId = audioSessionId;
        SharedPreferences prefs = context.getSharedPreferences("lorvevik_equalizer_prefs", Context.MODE_PRIVATE);
        equalizerEnabled = prefs.getBoolean("eq_enabled", false);
        try {
            Equalizer eq = new Equalizer(0, audioSessionId);
            int preset = prefs.getInt("preset_index", -1);
            boolean presetApplied = preset >= 0 && preset < eq.getNumberOfPresets();
            if (presetApplied) {
                eq.usePreset((short) preset);
            }
            // Without a preset every band is set (its saved level, else flat), so each band has a
            // level for the player screen to read.
            short bands = eq.getNumberOfBands();
            for (short band = 0; band < bands; band++) {
                String key = "band_" + band;
                if (!presetApplied || prefs.contains(key)) {
                    eq.setBandLevel(band, (short) prefs.getInt(key, 0));
                }
            }
            eq.setEnabled(equalizerEnabled);
            equalizer = eq;
        } catch (RuntimeException e) {
            Log.e("AudioEqualizerManager", "Equalizer not available on session " + audioSessionId, e);
        }
        try {
            BassBoost boost = new BassBoost(0, audioSessionId);
            boost.setStrength((short) prefs.getInt("bass_strength", 0));
            boost.setEnabled(equalizerEnabled);
            bassBoost = boost;
        } catch (RuntimeException e) {
            Log.e("AudioEqualizerManager", "BassBoost not available on session " + audioSessionId, e);
        }
        try {
            Virtualizer virt = new Virtualizer(0, audioSessionId);
            virt.setStrength((short) prefs.getInt("virtualizer_strength", 0));
            virt.setEnabled(equalizerEnabled);
            virtualizer = virt;
        } catch (RuntimeException e) {
            Log.e("AudioEqualizerManager", "Virtualizer not available on session " + audioSessionId, e);
        }
    }

    /** Releases the effects of the previous session. */
    public static void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        if (bassBoost != null) {
            bassBoost.release();
            bassBoost = null;
        }
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
        sessionId = 0;
    }
}
