/*
 * Routes seek bar changes by kind. Kind 0 sets the recording panel's playback volume on every
 * change, whether made by the user or by code. Any other kind passes only user-made progress to a
 * one-argument callback. Touch start and touch stop do nothing for either kind.
 */
package app.recording;

import android.widget.SeekBar;

public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int kind;
    /**
     * A RecordingPanel for kind 0, otherwise a Function1 that takes the progress as an Integer; a
     * wrong type fails with ClassCastException on the first change.
     */
    public final Object target;

    public SeekBarListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void resetBar(SeekBar seekBar) {}
    private final void clearBar(SeekBar seekBar) {}
    private final void updateBar(SeekBar seekBar) {}
    private final void releaseBar(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (kind) {
            case 0:
                RecordingPanel panel = (RecordingPanel) target;
                androidx.media3.exoplayer.ExoPlayer player = panel.player;
                // With no player yet there is nothing to adjust, so the change is skipped.
                if (player != null) player.setVolume(progress / 100f);
                break;
            default:
                // Progress set from code is ignored, so updating the bar programmatically does not
                // feed back into the callback.
                if (fromUser) ((kotlin.jvm.functions.Function1) target).invoke(Integer.valueOf(progress));
                break;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }
}
