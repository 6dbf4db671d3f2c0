/*
 * Handles taps on the buttons of a ChordPanel, one listener per button, with action choosing the
 * behaviour. Every branch reads and writes fields of the shared ChordPanel: analysis and playback
 * for chord correction, metronomeJob and metronome for the metronome, latino and prefs for naming,
 * diagramView for the diagram mode, and bpmFactor through setBpmFactor. Chord correction changes
 * nothing itself; it opens a dialog whose ChordPickerListener makes the edit.
 */
package app.recording;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.diagram.DiagramPanel;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * action 0 corrects a chord, 1 toggles the metronome, 2 the chord naming, 3 the diagram, 4 raises
 * factor; any other value lowers it.
 */
public final class ChordPanelClickListener implements View.OnClickListener {

    public final int action;

    /**
     * Panel whose state every branch reads and changes; in action 0 it is also handed on to
     * ChordPickerListener.
     */
    public final ChordPanel screen;

    public ChordPanelClickListener ( final ChordPanel screen, final int action ) {
        this.action = action;
        this.screen = screen;
    }

    @Override
    public final void onClick ( final View it ) {

        switch ( this.action ) {
            // Correct the chord at the current position.
            case 0 : {
                final Analysis analysis = screen.analysis;
                if ( analysis != null ) {
                    final MultiTrackPlayer playback = screen.playback;
                    // Nothing happens if there is no analysis yet or if the playback position
                    // falls on no chord, which chordIndexAt reports as an index below zero.
                    final int index = analysis.chordIndexAt ( playback.getPosition ( ) );
                    if ( index >= 0 ) {
                        // The current transposition is captured now and passed to the picker, so
                        // the chosen root can be stored without it.
                        final int shift = playback.semitones;
                        final ArrayList chords = new ArrayList ( 24 );
                        // Builds 24 options from value % 12 and a flag for value >= 12: values
                        // 0–11 give the twelve roots with the flag false, and 12–23 give the same
                        // roots with the flag true, e.g. value 14 gives root 2 with the flag true.
                        for ( int value = 0 ; value < 24 ; value++ ) {
                            final Chord option = new Chord ( 0L, 0L, value % 12, value >= 12);
                            chords.add(option);
                        }
                        final ArrayList names = new ArrayList ( chords.size ( ) );
                        for ( Object item : chords ) {
                            final Chord chord = (Chord) item;
                            // Names are built with the panel's current latino setting, so the
                            // dialog follows the chosen notation.
                            names.add( AnalysisParser.chordName ( chord,
                                                                  0,
                                                                  this.screen.latino ) );
                        }

                        // "Sin acorde" comes last, so it is choice 24.
                        final ArrayList choices = new ArrayList ( names );
                        choices.add ( "Sin acorde" );
                        // The position of the item picked in the dialog arrives as which in
                        // ChordPickerListener and matches the option index: 0–23 for a chord, 24
                        // for no chord.
                        new AlertDialog.Builder ( screen.activity ).setTitle ( "Corregir este acorde" ).setItems ( (CharSequence[]) choices.toArray ( new String[0] ),
                                new ChordPickerListener ( screen, index , shift) ).show ( );
                    }
                }
                return;
            }
            // Metronome on / off.
            case 1 : {
                final Job job = screen.metronomeJob;
                final TextView button = screen.metronomeButton;
                // An active job means the metronome is running, so the tap stops it; a finished or
                // absent job counts as off.
                if ( job != null && job.isActive ( ) ) {
                    final Job running = screen.metronomeJob;
                    if ( running != null ) {
                        // Cancelling leaves metronomeJob set; the isActive check treats a
                        // cancelled job as off on the next tap.
                        running.cancel ( (CancellationException) null );
                    }
                    button.setText ( "Metrónomo: no" );
                } else if ( this.screen.analysis != null ) {
                    // Reached only when an analysis exists; with no analysis and no running job,
                    // the tap does nothing.
                    Metronome metronome = screen.metronome;
                    // The Metronome is created on the first start and kept on the panel for later
                    // starts.
                    if ( metronome == null ) {
                        metronome = new Metronome ( this.screen.activity );
                        this.screen.metronome = metronome;
                    }
                    button.setText ( "Metrónomo: sí" );
                    final MetronomeTask task = new MetronomeTask ( screen, metronome, null );
                    // The job is kept on the panel so that the next tap can find it and cancel it.
                    screen.metronomeJob = BuildersKt.launch ( screen.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, task );
                }
                return;
            }

            // Chord names: latin or letters.
            case 2: {
                this.screen.latino = !this.screen.latino;
                // The choice is saved under "latino" with apply, which writes to SharedPreferences
                // asynchronously, so it is still set on the next launch.
                screen.prefs.edit ( ).putBoolean ( "latino", screen.latino ).apply ( );

                final boolean latino = this.screen.latino;
                final TextView notationButton = screen.notationButton;
                final String latinNames = "Do Re Mi";
                final String letterNames = "C D E";
                notationButton.setText(latino ? latinNames : letterNames);
                final ChordPanel panel = this.screen;
                // updateDisplay is called after the flag changes so the panel is refreshed with
                // the new notation.
                panel.updateDisplay();
                return;
            }

            // Toggle Diagram.
            case 3: {
                final DiagramPanel diagramView = screen.diagramView;
                // Steps to the next Instrument value and wraps from the last value back to the
                // first, e.g. with 3 values ordinal 2 goes to (2 + 1) % 3 = 0.
                diagramView.mode = Instrument.values ( )[ ( diagramView.mode.ordinal() + 1 )
                        % Instrument.values ( ).length ];
                DiagramView container = (DiagramView) diagramView.view;
                // 8 is View.GONE and 0 is View.VISIBLE, so the diagram is hidden only while the
                // mode is NADA.
                container.setVisibility( (diagramView.mode == Instrument.NADA ? 8 : 0 ));
                final TextView button = screen.diagramButton;
                StringBuilder diagram = new StringBuilder();
                diagram.append(
                        "Diagrama: "
                        + screen.diagramView.mode.label
                );
                button.setText(diagram.toString());

                this.screen.updateDisplay();
                return;
            }
            // Bpm up.
            case 4: {
                ChordPanel panel = this.screen;
                // Raising: 0.5 (below 0.75) goes to 1.0, while 1.0 and 2.0 both go to 2.0, so 2.0
                // is the ceiling.
                float factor = !(panel.bpmFactor < 0.75F) ? 2.0F : 1.0F;
                panel.setBpmFactor ( factor );
                return;
            }
            // Bpm down.
            default: {
                ChordPanel panel = this.screen;
                // Lowering: 2.0 (above 1.5) goes to 1.0, while 1.0 and 0.5 both go to 0.5, so 0.5
                // is the floor.
                float factor = !(panel.bpmFactor > 1.5F) ? 0.5F : 1.0F;
                panel.setBpmFactor ( factor );
            }
        }
    }
}
