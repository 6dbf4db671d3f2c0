/*
 * Runnable that captures one mixer row's two buttons, its track index, the activity and the
 * player, so the button refresh can be posted and run later with those same objects.
 */
package app.recording;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.separar.SeparadorActivity;

/**
 * Refreshes one mixer row's solo and mute buttons; kind 0 is the only kind, and the generic
 * fields are cast to what its constructor stored.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object subject;
    public final Object target;
    /**
     * Position of the track in the player, passed unchanged to updateTrackButtons.
     */
    public final int index;
    public final Object owner;
    public final Object payload;

    /**
     * The first button goes to subject and the second to payload. run passes them back in
     * constructor order, so the first button stays first.
     */
    public DispatchRunnable(int index, MaterialButton materialButton, MaterialButton materialButton2, SeparadorActivity separadorActivity, MultiTrackPlayer multiTrackPlayer) {
        this.kind = 0;
        this.subject = materialButton;
        this.target = multiTrackPlayer;
        this.index = index;
        this.owner = separadorActivity;
        this.payload = materialButton2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MaterialButton materialButton = (MaterialButton) this.subject;
                MultiTrackPlayer multiTrackPlayer = (MultiTrackPlayer) this.target;
                int index = this.index;
                SeparadorActivity separadorActivity = (SeparadorActivity) this.owner;
                MaterialButton materialButton2 = (MaterialButton) this.payload;
                SeparadorActivity.updateTrackButtons(index, materialButton, materialButton2, separadorActivity, multiTrackPlayer);
                return;
        }
    }
}
