/*
 * Click handler for a track's mute button. It flips that track's flag in the player's muted array,
 * has the player recompute volumes, then asks SeparadorActivity to redraw the two buttons for that
 * track.
 */
package app.recording;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.separar.SeparadorActivity;

/** Alterna el silencio de la pista [index], aplica los volúmenes y refresca sus botones. */
public final class MuteClickListener implements View.OnClickListener {
    public final MultiTrackPlayer callback;
    public final int index;
    public final MaterialButton button;
    public final SeparadorActivity activity;
    public final MaterialButton otherButton;

    public MuteClickListener(int index, MaterialButton button, MaterialButton otherButton, SeparadorActivity activity, MultiTrackPlayer multiTrackPlayer) {
        this.callback = multiTrackPlayer;
        this.index = index;
        this.button = button;
        this.activity = activity;
        this.otherButton = otherButton;
    }

    @Override
    public final void onClick(View view) {
        MultiTrackPlayer multiTrackPlayer = this.callback;
        boolean[] muted = multiTrackPlayer.muted;
        int i = this.index;
        // Writes into the player's own array, not a copy, so applyVolumes on the next line sees
        // the new flag; index must lie within the array, or this throws.
        muted[i] = !muted[i];
        multiTrackPlayer.applyVolumes();
        MaterialButton materialButton = this.button;
        SeparadorActivity separadorActivity = this.activity;
        SeparadorActivity.updateTrackButtons(i, materialButton, this.otherButton, separadorActivity, multiTrackPlayer);
    }
}
