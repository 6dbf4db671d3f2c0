/*
 * Copies a switch's checked state into PlaybackManager.autoAdvance, the flag PlayBackupStream
 * checks before moving on from a track it cannot play.
 */
package app.playback;

import android.widget.CompoundButton;

/**
 * Implementación del listener de interruptores OnCheckedChangeListener.
 */
public final class AutoNextSwitchListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PlaybackManager.autoAdvance = isChecked;
    }
}
