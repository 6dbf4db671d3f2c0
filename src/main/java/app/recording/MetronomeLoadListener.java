/*
 * Marks its metronome as loaded when SoundPool reports that the click sample finished loading with
 * status 0. Other samples and failed loads are ignored.
 */
package app.recording;

import android.media.SoundPool;

public final class MetronomeLoadListener implements SoundPool.OnLoadCompleteListener {
    public final Metronome metronome;

    public MetronomeLoadListener(Metronome metronome) {
        this.metronome = metronome;
    }

    @Override // android.media.SoundPool.OnLoadCompleteListener
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        if (sampleId == this.metronome.clickSoundId && status == 0) {
            this.metronome.loaded = true;
        }
    }
}
