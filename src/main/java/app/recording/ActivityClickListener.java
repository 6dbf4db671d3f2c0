/*
 * Routes a view click to one of two actions on the same SeparadorActivity, chosen by the kind
 * fixed at construction, so one listener class can serve two different buttons.
 */
package app.recording;

import android.view.View;

import com.lorvevik.app.separar.SeparadorActivity;

/** Clic: el tipo 0 llama a loadSong(); cualquier otro cierra la actividad. */
public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final SeparadorActivity activity;

    public ActivityClickListener(SeparadorActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        SeparadorActivity separadorActivity = this.activity;
        // Only kind 0 loads the song; every other value, negatives included, closes the activity.
        switch (this.kind) {
            case 0:
                separadorActivity.loadSong();
                break;
            default:
                separadorActivity.finish();
                break;
        }
    }
}
