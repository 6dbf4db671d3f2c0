/*
 * Click listener that runs a stored no-argument action, then refreshes a tone label and a speed
 * label from the player so they show whatever the action changed.
 */
package app.recording;

import android.view.View;
import android.widget.TextView;

import com.lorvevik.app.separar.SeparadorActivity;

import kotlin.jvm.functions.Function0;

/**
 * Kinds 0 and 1 both run the action and then refresh the pitch and tempo labels.
 */
public final class ToggleClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object handler;
    public final Object source;
    public final Object target;
    public final Object subject;

    public ToggleClickHandler(Function0 action, TextView toneLabel, MultiTrackPlayer multiTrackPlayer, TextView speedLabel, int kind) {
        this.kind = kind;
        // source holds the tone label and target the speed label; onClick passes them to
        // updateLabels on either side of the player.
        this.handler = action;
        this.source = toneLabel;
        this.subject = multiTrackPlayer;
        this.target = speedLabel;
    }

    @Override
    public final void onClick(View view) {
        // Any other kind ignores the click.
        switch (this.kind) {
            case 0:
                ((Function0) this.handler).invoke();
                SeparadorActivity.updateLabels((TextView) this.source, (MultiTrackPlayer) this.subject, (TextView) this.target);
                return;
            case 1:
                ((Function0) this.handler).invoke();
                SeparadorActivity.updateLabels((TextView) this.source, (MultiTrackPlayer) this.subject, (TextView) this.target);
                return;
        }
    }
}
