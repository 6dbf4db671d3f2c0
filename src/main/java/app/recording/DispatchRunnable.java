package app.recording;

import android.util.Pair;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.separar.SeparadorActivity;

import events.EventDispatcher;

import player.PlayerEventRelay;

import source.LoadEvent;
import source.MediaId;
import source.MediaLoadData;

/**
 * One Runnable serves two posted jobs. kind picks the job, and the generic fields are cast to
 * match the constructor that set that kind.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object subject;
    public final Object target;
    public final int index;
    public final Object owner;
    public final Object payload;

    /**
     * Kind 0 refreshes the track buttons through SeparadorActivity.updateTrackButtons.
     */
    public DispatchRunnable(int i, MaterialButton materialButton, MaterialButton materialButton2, SeparadorActivity separadorActivity, MultiTrackPlayer multiTrackPlayer) {
        this.kind = 0;
        this.subject = materialButton;
        this.target = multiTrackPlayer;
        this.index = i;
        this.owner = separadorActivity;
        this.payload = materialButton2;
    }

    /**
     * Kind 1 forwards a load event. The pair must hold an Integer first and a MediaId second.
     */
    public DispatchRunnable(PlayerEventRelay relay, Pair pair, LoadEvent loadEvent, MediaLoadData mediaLoadData, int i) {
        this.kind = 1;
        this.subject = relay;
        this.payload = pair;
        this.target = loadEvent;
        this.owner = mediaLoadData;
        this.index = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MaterialButton materialButton = (MaterialButton) this.subject;
                MultiTrackPlayer multiTrackPlayer = (MultiTrackPlayer) this.target;
                int i = this.index;
                SeparadorActivity separadorActivity = (SeparadorActivity) this.owner;
                MaterialButton materialButton2 = (MaterialButton) this.payload;
                SeparadorActivity.updateTrackButtons(i, materialButton, materialButton2, separadorActivity, multiTrackPlayer);
                return;
            // Every kind other than 0 takes this path, so only the second constructor's field
            // layout fits it.
            default:
                EventDispatcher dispatcher = (EventDispatcher) ((PlayerEventRelay) this.subject).owner.eventSink;
                Pair pair = (Pair) this.payload;
                dispatcher.dispatch((Integer) pair.first, (MediaId) pair.second, (LoadEvent) this.target, (MediaLoadData) this.owner, this.index);
                return;
        }
    }
}
