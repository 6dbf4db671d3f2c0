/*
 * Applies seek-bar moves from the player screen to a shared audio effect and saves the chosen
 * strength. Mode 0 drives the bass boost and any other mode drives the virtualizer. Both read the
 * effect from AudioEqualizerManager's static fields and write to the same preferences file under
 * separate keys.
 */
package app.playback;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Virtualizer;
import android.util.Log;
import android.widget.SeekBar;

import com.lorvevik.app.ui.activities.PlayerActivity;

import audio.AudioEqualizerManager;

public final class AudioEqualizerListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final PlayerActivity activity;

    public AudioEqualizerListener(PlayerActivity playerActivity, int mode) {
        this.mode = mode;
        this.activity = playerActivity;
    }

    private final void onBassBarBound(SeekBar seekBar) {
    }

    private final void onBassBarReleased(SeekBar seekBar) {
    }

    private final void onVirtualizerBarBound(SeekBar seekBar) {
    }

    private final void onVirtualizerBarReleased(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (this.mode) {
            case 0:
                // Only user drags are applied. Progress set from code also fires this callback,
                // but with fromUser false, so restoring a saved value doesn't write it back.
                if (fromUser) {
                    // The cast keeps the low 16 bits, so progress up to 32767 is kept as is, and
                    // the int stored below is this short value.
                    short strength = (short) progress;
                    PlayerActivity playerActivity = this.activity;
                    try {
                        BassBoost bassBoost = AudioEqualizerManager.bassBoost;
                        // If no effect has been created yet, the strength is still saved, so the
                        // slider position is not lost.
                        if (bassBoost != null) {
                            bassBoost.setStrength(strength);
                        }
                        playerActivity.getSharedPreferences("lorvevik_equalizer_prefs", Context.MODE_PRIVATE).edit().putInt("bass_strength", strength).apply();
                        return;
                    } catch (Exception e) {
                        Log.e("AudioEqualizerManager", "Error setting bass boost", e);
                        return;
                    }
                }
                return;
            default:
                if (fromUser) {
                    short strength = (short) progress;
                    PlayerActivity playerActivity = this.activity;
                    try {
                        Virtualizer virtualizer = AudioEqualizerManager.virtualizer;
                        if (virtualizer != null) {
                            virtualizer.setStrength(strength);
                        }
                        playerActivity.getSharedPreferences("lorvevik_equalizer_prefs", Context.MODE_PRIVATE).edit().putInt("virtualizer_strength", strength).apply();
                        return;
                    } catch (Exception e) {
                        Log.e("AudioEqualizerManager", "Error setting virtualizer", e);
                        return;
                    }
                } else {
                    return;
                }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
        }
    }
}
