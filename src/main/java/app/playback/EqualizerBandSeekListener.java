/*
 * Applies a user's drag on one equalizer band's SeekBar to the shared equalizer and saves the
 * level in private preferences, so the live effect and the stored value both follow the bar.
 * Progress changes made by code rather than the user are ignored.
 */
package app.playback;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.util.Log;
import android.widget.SeekBar;

import com.lorvevik.app.ui.activities.PlayerActivity;

import audio.AudioEqualizerManager;

/** Implementación de SeekBar.OnSeekBarChangeListener para una banda del ecualizador. */
public final class EqualizerBandSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final BandInfo band;
    public final PlayerActivity activity;

    public EqualizerBandSeekListener(BandInfo band, PlayerActivity activity) {
        this.band = band;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            BandInfo band = this.band;
            // The bar starts at 0, so progress is shifted by the band's minimum: with minLevel
            // -1500, progress 1500 gives level 0.
            short level = (short) (progress + band.minLevel);
            short bandIndex = band.index;
            Context context = this.activity;

            try {
                Equalizer equalizer = AudioEqualizerManager.equalizer;
                if (equalizer != null) {
                    equalizer.setBandLevel(bandIndex, level);
                }

                // Saved even when no equalizer exists yet, under "band_" plus the index (band 2
                // gives band_2); skipped if setBandLevel throws.
                context.getSharedPreferences("lorvevik_equalizer_prefs", Context.MODE_PRIVATE).edit().putInt("band_" + (int) bandIndex, level).apply();
            } catch (Exception e) {
                Log.e("AudioEqualizerManager", "Error setting band " + (int) bandIndex + " level", e);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
