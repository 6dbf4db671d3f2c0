/*
 * Writes the button's fixed speed into the shared PlaybackRate.speed, then calls applyParameters;
 * pitch and the A-B loop are left unchanged.
 */
package app.playback;

import android.view.View;

/** Preset speed button of the practice sheet. */
public final class SpeedOption implements View.OnClickListener {
    public final float speed;

    public SpeedOption(float speed) {
        this.speed = speed;
    }

    @Override
    public void onClick(View view) {
        PlaybackRate.speed = speed;
        PlaybackRate.applyParameters();
    }
}
