package widgets;

import android.widget.TextView;

import app.playback.FinishListener;

/** At the end of the song the play/pause button goes back to "Reproducir". */
public final class PlayButtonReset implements FinishListener {
    public final TextView button;
    public final int kind;

    public PlayButtonReset(TextView button, int kind) {
        this.button = button;
        this.kind = kind;
    }

    @Override
    public final void finish() {
        this.button.setText("Reproducir");
    }
}
