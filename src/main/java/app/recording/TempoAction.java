/*
 * Steps the player's tempo by 0.05, down for kind 0 and up for any other kind, within 0.5 to 1.5,
 * then calls applyPitchAndTempo.
 */
package app.recording;

import com.lorvevik.app.separar.SeparadorActivity;

import kotlin.ranges.RangesKt;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class TempoAction implements Function0 {
    public final int kind;
    public final MultiTrackPlayer player;

    public TempoAction(MultiTrackPlayer player, int kind) {
        this.kind = kind;
        this.player = player;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        switch (this.kind) {
            case 0:
                MultiTrackPlayer multiTrackPlayer = this.player;
                // Example: 0.52 would drop to 0.47, so it is held at the 0.5 floor.
                multiTrackPlayer.tempo = RangesKt.coerceAtLeast(multiTrackPlayer.tempo - 0.05f, 0.5f);
                this.player.applyPitchAndTempo();
                return unit;
            default:
                MultiTrackPlayer player = this.player;
                float raised = player.tempo + 0.05f;
                // Capped the same way at 1.5.
                player.tempo = raised > 1.5f ? 1.5f : raised;
                this.player.applyPitchAndTempo();
                return unit;
        }
    }
}
