/*
 * Click listener whose integer kind picks the action: kind 0 toggles a MultiTrackPlayer and
 * relabels a button, and any other kind opens the separation screen for a song. The untyped target
 * and argument fields are cast according to kind, so the caller must pair them correctly.
 */
package app.recording;

import android.content.Context;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.lorvevik.app.separar.SeparadorActivity;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public ClickHandler(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                if (((MultiTrackPlayer) this.target).isPlaying()) {
                    ((MultiTrackPlayer) this.target).pauseAll();
                } else {
                    ((MultiTrackPlayer) this.target).playAll();
                }
                ((MaterialButton) this.argument).setText(((MultiTrackPlayer) this.target).isPlaying() ? "Pausa" : "Reproducir");
                return;
            default:
                Context context = (Context) this.target;
                SeparatedSong separatedSong = (SeparatedSong) this.argument;
                SeparadorActivity.open(context, separatedSong.songId, separatedSong.title);
                return;
        }
    }
}
