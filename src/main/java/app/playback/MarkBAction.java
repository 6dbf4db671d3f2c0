package app.playback;

import android.view.View;
import android.widget.Toast;

/** "Marcar B": closes the A-B loop at the current position and starts looping. */
public final class MarkBAction implements View.OnClickListener {
    /** Any view of the sheet; it gives the context for the hints. */
    public final View anchor;

    /** kind is the number the practice sheet passes (3); this action has one behaviour. */
    public MarkBAction(View anchor, int kind) {
        this.anchor = anchor;
    }

    @Override
    public void onClick(View view) {
        Long start = PlaybackRate.tempoStart;
        if (start == null) {
            Toast.makeText(anchor.getContext(), "Marca primero el punto A", Toast.LENGTH_SHORT).show();
            return;
        }
        long position = PlaybackManager.getPosition();
        // The loop needs at least half a second after A.
        if (position < start + 500L) {
            Toast.makeText(anchor.getContext(), "B tiene que ir después de A", Toast.LENGTH_SHORT).show();
            return;
        }
        PlaybackRate.tempoEnd = position;
        PlaybackRate.startLoop();
        PlaybackRate.applyParameters();
    }
}
