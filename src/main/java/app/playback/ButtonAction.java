package app.playback;

import android.view.View;

/**
 * Practice sheet buttons. kind: 2 resets speed, pitch and loop; 3 / 4 lower / raise the pitch a
 * semitone (half step, within an octave); 5 marks A at the current position; 6 clears the A-B loop.
 * Each change goes through PlaybackRate.applyParameters, whose listener refreshes the sheet.
 */
public final class ButtonAction implements View.OnClickListener {
    public final int kind;

    public ButtonAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2:
                PlaybackRate.reset();
                return;
            case 3:
                PlaybackRate.pitchSemitones = Math.max(-12, PlaybackRate.pitchSemitones - 1);
                break;
            case 4:
                PlaybackRate.pitchSemitones = Math.min(12, PlaybackRate.pitchSemitones + 1);
                break;
            case 5: {
                long position = PlaybackManager.getPosition();
                PlaybackRate.tempoStart = position;
                // A B that no longer lies after the new A is dropped, which stops the loop.
                Long end = PlaybackRate.tempoEnd;
                if (end != null && end <= position) {
                    PlaybackRate.tempoEnd = null;
                }
                break;
            }
            default:
                PlaybackRate.tempoStart = null;
                PlaybackRate.tempoEnd = null;
                PlaybackRate.handler.removeCallbacks(PlaybackRate.resetRunnable);
                break;
        }
        PlaybackRate.applyParameters();
    }
}
