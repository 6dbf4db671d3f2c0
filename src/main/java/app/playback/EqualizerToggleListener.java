/*
 * Turns the whole audio effect chain on or off from a checkable control. It sets the shared
 * enabled flag, then the equalizer, bass boost and virtualizer, then the stored eq_enabled
 * preference. Only mode 0 does anything; any other mode returns without effect.
 */
package app.playback;

import android.content.Context;
import android.media.audiofx.AudioEffect;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;
import com.lorvevik.app.ui.activities.PlayerActivity;

import audio.AudioEqualizerManager;

/** Listener de cambio de estado genérico. */
public final class EqualizerToggleListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final android.view.KeyEvent.Callback target;

    public EqualizerToggleListener(android.view.KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        KeyEvent.Callback target = this.target;
        // target must be a PlayerActivity, or the cast throws.
        switch (this.mode) {
            case 0: {
                Context context = (PlayerActivity) target;
                // Set before the try block, so the flag follows the control even if an effect or
                // the preference write fails.
                AudioEqualizerManager.equalizerEnabled = isChecked;

                try {
                    // Each effect is touched only if it exists; a throw from one skips the
                    // remaining effects and the saved preference, and is only logged.
                    AudioEffect equalizer = AudioEqualizerManager.equalizer;
                    if (equalizer != null) {
                        equalizer.setEnabled(isChecked);
                    }

                    AudioEffect bassBoost = AudioEqualizerManager.bassBoost;
                    if (bassBoost != null) {
                        bassBoost.setEnabled(isChecked);
                    }

                    AudioEffect virtualizer = AudioEqualizerManager.virtualizer;
                    if (virtualizer != null) {
                        virtualizer.setEnabled(isChecked);
                    }

                    // Written last, so the stored value changes only after every existing effect
                    // has accepted the new state.
                    context.getSharedPreferences("lorvevik_equalizer_prefs", Context.MODE_PRIVATE).edit().putBoolean("eq_enabled", isChecked).apply();
                } catch (Exception e) {
                    Log.e("AudioEqualizerManager", "Error toggling equalizer", e);
                }
                return;
            }
        }
    }
}
