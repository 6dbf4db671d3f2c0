/*
 * Applies the chord picked in the correction dialog: it edits the stored ACORDES file through
 * SeparadorClient, then reloads the analysis and refreshes the panel's beat times and display.
 */
package app.recording;

import android.content.DialogInterface;

import com.lorvevik.app.separar.SeparadorActivity;

public final class ChordPickerListener implements DialogInterface.OnClickListener {

    public final ChordPanel screen;
    public final int chordIndex;
    public final int transpose;

    public ChordPickerListener(final ChordPanel screen, final int index, final int transpose) {
        super();
        this.screen = screen;
        this.chordIndex = index;
        this.transpose = transpose;
    }

    @Override
    public final void onClick (final DialogInterface dialog , final int which) {
        final ChordPanel panel = this.screen;
        final SeparadorActivity activity = panel.activity;
        // which is the dialog item index, 0–23 for a chord and 24 for no chord; transpose is the
        // shift captured when the dialog opened.
        final ChordUpdateFunction update = new ChordUpdateFunction(this.chordIndex, which, this.transpose);
        final String id = panel.songId;

        if ( SeparadorClient.editSeparation(
                activity,
                id,
                PistaTipo.ACORDES,
                update)
        ) {
            // If the edit fails, nothing is reloaded or redrawn. If only the reload fails, the
            // panel keeps its previous analysis.
            Analysis analysis = SeparadorClient.loadAnalysis(activity, id);
            if (analysis == null) {
                analysis = panel.analysis;
            }
            panel.analysis = analysis;
            if (analysis != null) {
                // Beat times are recomputed with the current bpmFactor because the analysis object
                // may have been replaced.
                panel.setBeatTimes(analysis.adjustPulses( panel.bpmFactor));
            }
            panel.updateDisplay ( );
        }
    }
}
