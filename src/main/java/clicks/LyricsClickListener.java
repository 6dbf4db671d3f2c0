/*
 * Opens a dialog to edit the lyric line playing at the current clock position. It shows a toast
 * instead when no line is playing.
 */
package clicks;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.recording.LyricLine;
import app.recording.Lyrics;
import app.recording.LyricsPanel;
import app.recording.LyricLineEditListener;

/** Tap on the current lyric line: a dialog to correct its text. */
public final class LyricsClickListener implements View.OnClickListener {
    public final LyricsPanel panel;
    public final int kind;

    public LyricsClickListener(LyricsPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        LyricsPanel lyricsPanel = this.panel;
        Lyrics lyrics = lyricsPanel.timeline;
        // A negative index, or no lyrics loaded, means there is nothing to edit.
        int index = lyrics == null ? -1 : lyrics.findLineIndex(lyricsPanel.clock.getPosition());
        if (index < 0) {
            Toast.makeText(lyricsPanel.activity, "No hay una línea de letra en este momento.", Toast.LENGTH_SHORT).show();
            return;
        }
        EditText input = new EditText(lyricsPanel.activity);
        input.setText(((LyricLine) lyrics.lines.get(index)).text);
        input.setSelectAllOnFocus(true);
        // The index fixed here is the line that Guardar saves, even if playback moves on while the
        // dialog is open. Cancelar has no listener, so it only closes the dialog.
        new AlertDialog.Builder(lyricsPanel.activity).setTitle("Corregir esta línea").setView(input).setPositiveButton("Guardar", new LyricLineEditListener(input, lyricsPanel, index)).setNegativeButton("Cancelar", null).show();
    }
}
