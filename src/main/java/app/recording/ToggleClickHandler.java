package app.recording;

import android.view.View;
import android.widget.TextView;

import com.lorvevik.app.separar.SeparadorActivity;

import base.PlayerBase;

import immutable.ImmutableLists;
import immutable.ImmutableSequence;

import media.PlayerControl;
import media.TrackGroupInfo;
import media.TrackOverride;

import player.AudioPlayer;

import selection.TrackParameters;
import selection.TrackParametersBuilder;

import tracks.TrackDialogHelper;
import tracks.TrackOption;

import functions.Action;

/**
 * Kinds 0 and 1 both run the action and then refresh the pitch and tempo labels. Kind 2 applies a
 * track choice from the track dialog.
 */
public final class ToggleClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object handler;
    public final Object source;
    public final Object target;
    public final Object subject;

    public ToggleClickHandler(Action action, TextView textView, MultiTrackPlayer multiTrackPlayer, TextView textView2, int i) {
        this.kind = i;
        this.handler = action;
        this.source = textView;
        this.subject = multiTrackPlayer;
        this.target = textView2;
    }

    public ToggleClickHandler(TrackDialogHelper dialogHelper, PlayerControl playerControl, TrackGroupInfo trackGroup, TrackOption option) {
        this.kind = 2;
        this.handler = dialogHelper;
        this.source = playerControl;
        this.target = trackGroup;
        this.subject = option;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                Object instrumentLabels = SeparadorActivity.instrumentLabels;
                ((Action) this.handler).invoke();
                SeparadorActivity.updateLabels((TextView) this.source, (MultiTrackPlayer) this.subject, (TextView) this.target);
                return;
            case 1:
                Object labels = SeparadorActivity.instrumentLabels;
                ((Action) this.handler).invoke();
                SeparadorActivity.updateLabels((TextView) this.source, (MultiTrackPlayer) this.subject, (TextView) this.target);
                return;
            default:
                TrackDialogHelper dialogHelper = (TrackDialogHelper) this.handler;
                PlayerBase playerBase = (PlayerBase) this.source;
                // Without command 29 the click does nothing and the dialog stays open.
                if (playerBase.isCommandAvailable(29)) {
                    AudioPlayer audioPlayer = (AudioPlayer) playerBase;
                    TrackParameters parameters = audioPlayer.getTrackParameters();
                    // Starts from the player's current parameters, so other settings carry over
                    // into the new ones.
                    TrackParametersBuilder builder = new TrackParametersBuilder(parameters);
                    TrackOption option = (TrackOption) this.subject;
                    ImmutableSequence trackIndices = ImmutableLists.of(option.trackIndex);
                    TrackGroupInfo trackGroup = (TrackGroupInfo) this.target;
                    TrackOverride trackOverride = new TrackOverride(trackGroup, trackIndices);
                    TrackGroupInfo group = trackOverride.group;
                    // clearType runs before the put, so the new override survives it.
                    builder.clearType(group.type);
                    builder.overrides.put(group, trackOverride);
                    builder.configure(option.group.info.type);
                    audioPlayer.setTrackParameters(new TrackParameters(builder));
                    String label = option.label;
                    // Only mode 0 writes the chosen label, into slot 1 of the host's labels. Other
                    // modes leave the labels unchanged.
                    switch (dialogHelper.mode) {
                        case 0:
                            dialogHelper.host.state.labels[1] = label;
                            break;
                    }
                    // The dialog closes only after the new parameters are set.
                    dialogHelper.view.dialog.dismiss();
                    return;
                }
                return;
        }
    }
}
