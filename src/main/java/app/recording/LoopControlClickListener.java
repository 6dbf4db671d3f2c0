/*
 * One click handler type serves five controls of a LoopPanel, and kind picks the action. 0 marks A
 * at the player position and clears B, 1 marks B, 2 clears both and turns the coach off, 3 flips
 * the count-in, and any other value flips the coach. Cases 0 to 2 end with updateInfo so the panel
 * text follows the new loop points.
 */
package app.recording;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.separar.SeparadorActivity;

public final class LoopControlClickListener implements View.OnClickListener {
    public final int kind;
    public final LoopPanel owner;

    public LoopControlClickListener(LoopPanel loopPanel, int kind) {
        this.kind = kind;
        this.owner = loopPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                LoopPanel loopPanel = this.owner;
                loopPanel.loopStartMs = Long.valueOf(loopPanel.player.getPosition());
                // Clearing B keeps the rule from case 1 that B lies at least 500 ms after A.
                loopPanel.loopEndMs = null;
                loopPanel.updateInfo();
                return;
            }
            case 1: {
                LoopPanel loopPanel = this.owner;
                Long loopStart = loopPanel.loopStartMs;
                SeparadorActivity activity = loopPanel.activity;
                if (loopStart == null) {
                    Toast.makeText(activity, "Primero marca A", Toast.LENGTH_SHORT).show();
                    return;
                }
                long position = loopPanel.player.getPosition();
                // B must be at least 500 ms past A. For example, with A at 10000 a position of
                // 10400 is refused and 10500 is accepted.
                if (position < loopStart.longValue() + 500L) {
                    Toast.makeText(activity, "B debe quedar después de A", Toast.LENGTH_SHORT).show();
                } else {
                    loopPanel.loopEndMs = Long.valueOf(position);
                    loopPanel.updateInfo();
                }
                return;
            }
            case 2:
                this.owner.loopStartMs = null;
                this.owner.loopEndMs = null;
                // toggleCoach flips the coach state, so it is called only when the coach is on,
                // and clearing never switches the coach on.
                if (this.owner.coachOn) {
                    this.owner.toggleCoach();
                }
                this.owner.updateInfo();
                return;
            case 3:
                // runLoop counts in before each pass while countIn is set.
                this.owner.countIn = !this.owner.countIn;
                this.owner.countButton.setText("Cuenta 1-2-3-4: " + (this.owner.countIn ? "sí" : "no"));
                MaterialButton materialButton = this.owner.countButton;
                // The button outline shows the state, using the accent colour when count-in is on
                // and the inactive colour when it is off.
                ColorStateList stroke = ColorStateList.valueOf(this.owner.countIn ? this.owner.accentColor : this.owner.inactiveColor);
                materialButton.setStrokeColor(stroke);
                return;
            default:
                this.owner.toggleCoach();
                return;
        }
    }
}
