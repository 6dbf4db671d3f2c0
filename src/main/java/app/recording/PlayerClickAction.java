/*
 * Callback that, by kind, moves the player's pitch down (0) or up (1) one semitone and saves it
 * for the song, or refreshes the pitch and tempo labels. The second constructor always sets kind
 * 2.
 */
package app.recording;

import android.view.KeyEvent;
import android.widget.TextView;

import com.lorvevik.app.separar.SeparadorActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class PlayerClickAction implements ChangeCallback {
    public final int kind;
    public final MultiTrackPlayer player;
    /**
     * Typed as KeyEvent.Callback so it can hold either the activity or a TextView, since both
     * implement it.
     */
    public final KeyEvent.Callback view;
    public final Object extra;

    public PlayerClickAction(MultiTrackPlayer player, SeparadorActivity activity, String songId, int kind) {
        this.kind = kind;
        this.player = player;
        this.view = activity;
        this.extra = songId;
    }

    public PlayerClickAction(TextView textView, MultiTrackPlayer player, TextView textView2) {
        this.kind = 2;
        this.view = textView;
        this.player = player;
        this.extra = textView2;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                MultiTrackPlayer multiTrackPlayer = this.player;
                // Clamped at -6: at -6, another press keeps -6 and still saves it.
                int lowered = multiTrackPlayer.semitones - 1;
                multiTrackPlayer.setSemitones(lowered < -6 ? -6 : lowered);
                ((SeparadorActivity) this.view).saveTone(this.player.semitones, (String) this.extra);
                return unit;
            case 1:
                MultiTrackPlayer player = this.player;
                int raised = player.semitones + 1;
                player.setSemitones(raised > 6 ? 6 : raised);
                ((SeparadorActivity) this.view).saveTone(this.player.semitones, (String) this.extra);
                return unit;
            default:
                SeparadorActivity.updateLabels((TextView) this.view, this.player, (TextView) this.extra);
                return unit;
        }
    }
}
