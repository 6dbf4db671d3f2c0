package app.playback;

import android.view.View;

import com.lorvevik.app.ui.activities.PlayerActivity;

/**
 * Tarea que se ejecuta en el hilo de la interfaz del reproductor.
 */
public final class PlayerUpdateTask implements java.lang.Runnable {
    public final int mode;
    public final com.lorvevik.app.ui.activities.PlayerActivity activity;

    public PlayerUpdateTask(com.lorvevik.app.ui.activities.PlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        PlayerActivity activity = this.activity;
        // Mode 0 is the only hiding path; any other mode value falls through to the track refresh
        // below.
        switch (this.mode) {
            case 0:
                // Oculta los controles mientras se reproduce un vídeo
                if (PlaybackManager.isVideoMode() && PlaybackManager.isPlaying() && !activity.playlistVisible) {
                    // The flag is cleared together with the four views, so later
                    // toggles see them as hidden.
                    activity.controlsVisible = false;
                    activity.binding.controlsPanel.setVisibility(View.GONE);
                    activity.binding.seekBarRow.setVisibility(View.GONE);
                    activity.binding.titleView.setVisibility(View.GONE);
                    activity.binding.bottomBar.setVisibility(View.GONE);
                }
                return;

            default:
                // currentTrackId is cleared before both refresh calls, so they run with no
                // remembered track id.
                activity.currentTrackId = null;
                activity.updateTrackInfo();
                activity.loadTrackDetails();
                return;
        }
    }
}
