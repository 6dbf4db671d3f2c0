package app.playback;

import android.widget.SeekBar;

import util.PracticeDialogBuilder;

/**
 * Listener de SeekBars genérico.
 */
public final class SeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final int mode;

    public SeekListener() {
        this.mode = 0;
    }

    public SeekListener(PracticeDialogBuilder builder) {
        this.mode = 1;
    }

    /**
     * Llamado cuando el despliegue de progreso es modificado.
     */
    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // The no-argument constructor gives mode 0 (seek); the builder constructor gives mode 1
        // (speed) and keeps no reference to the builder.
        switch (this.mode) {
            case 0:
                if (fromUser) {
                    // Only user drags seek; progress is passed straight through as the position.
                    long position = (long) progress;
                    androidx.media3.exoplayer.ExoPlayer player = PlaybackManager.player;
                    if (player != null) {
                        player.seekTo(position);
                    }
                }
                return;

            default:
                if (fromUser) {
                    // Velocidad entre 0.5 y 1.5 en pasos de 0.05
                    PlaybackRate.speed = Math.round(Math.max(0.5F, Math.min(1.5F, (float) progress * 0.05F + 0.5F)) / 0.05F) * 0.05F;
                    PlaybackRate.applyParameters();
                }
                return;
        }
    }

    /**
     * Notificado cuando el usuario toca la SeekBar.
     */
    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    /**
     * Notificado cuando el usuario suelta la SeekBar.
     */
    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    }
}
