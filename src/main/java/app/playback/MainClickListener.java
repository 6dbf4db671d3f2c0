/*
 * Routes the main screen's mini-player buttons to either the multi-track mixer held in MixerHolder
 * or the single-track PlaybackManager, using the mixer whenever one is loaded. Every branch that
 * changes playback ends by refreshing the player UI so the buttons match the new state.
 */
package app.playback;

import android.support.v4.media.session.PlayerLauncher;
import android.view.View;

import com.lorvevik.app.separar.SeparadorActivity;
import com.lorvevik.app.ui.activities.MainActivity;

import app.recording.MixerHolder;
import app.recording.MultiTrackPlayer;

import java.util.Collections;

/**
 * action 0 toggles play/pause, 1 skips or closes the mixer, 2 goes back, and any other value opens
 * the mixer or calls PlayerLauncher.openPlayer.
 */
public final class MainClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public MainClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.action) {
            case 0: {
                // While a mixer is loaded, it takes over play and pause and PlaybackManager is
                // left untouched.
                MultiTrackPlayer mixerState = MixerHolder.mixerState;
                if (mixerState != null) {
                    if (mixerState.isPlaying()) {
                        mixerState.pauseAll();
                    } else {
                        mixerState.playAll();
                    }
                } else {
                    // A null player, or one not playing, leads to resume.
                    if (PlaybackManager.isPlaying()) {
                        PlaybackManager.pause();
                    } else {
                        PlaybackManager.resume();
                    }
                }
                mainActivity.updatePlayerUi();
                return;
            }
            case 1: {
                MixerHolder holder = MixerHolder.INSTANCE;
                // With a mixer loaded, this button releases it; only with no mixer does it advance
                // the track.
                if (MixerHolder.mixerState != null) {
                    holder.release();
                    mainActivity.updatePlayerUi();
                    return;
                }
                PlaybackManager.next();
                mainActivity.updatePlayerUi();
                return;
            }
            case 2: {
                // Back always goes to PlaybackManager, even while a mixer is loaded.
                PlaybackManager.previous();
                mainActivity.updatePlayerUi();
                return;
            }
            default: {
                String key = MixerHolder.currentKey;
                // The mixer screen opens only when both the mixer and its key are set. Otherwise
                // PlayerLauncher.openPlayer runs.
                if (MixerHolder.mixerState != null && key != null) {
                    SeparadorActivity.open(mainActivity, key, MixerHolder.currentTitle);
                } else {
                    // The player screen is opened with an empty list and index 0.
                    PlayerLauncher.openPlayer(mainActivity, Collections.emptyList(), 0);
                }
                return;
            }
        }
    }
}
