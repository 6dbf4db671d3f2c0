/*
 * Turns a frequency into an equal-tempered note number and splits it into the nearest note and a
 * cents offset. It writes the note name, octave, Hz and a hint into the views, and colours the
 * solfege name when the pitch is within 5 cents. A null frequency changes only the reading text;
 * the other views keep their last values.
 */
package app.recording;

import com.lorvevik.app.R;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

/** Shows the detected pitch as note name, cents offset and tuning hint. */
public final class TunerDisplay implements kotlin.jvm.functions.Function1 {
    public final TextView readingView;
    public final TextView solfegeView;
    public final androidx.fragment.app.FragmentActivity host;
    public final ProgressBar centsBar;

    public TunerDisplay(TextView readingView, TextView solfegeView, androidx.fragment.app.FragmentActivity host, ProgressBar centsBar) {
        this.readingView = readingView;
        this.solfegeView = solfegeView;
        this.host = host;
        this.centsBar = centsBar;
    }

    @Override
    public final Object invoke(Object object) {
        Double frequency = (Double) object;
        TextView readingView = this.readingView;
        if (frequency == null) {
            readingView.setText("Toca una cuerda…");
        } else {
            // MIDI note number relative to A4 = 440 Hz
            double midi = Math.log(frequency / 440.0) * 12 / Math.log(2.0) + 69;
            // For example, 452 Hz gives midi ≈ 69.466, so note 69, cents 47, pitch class 9 and
            // octave 4, with the hint "▼ baja 47 cents".
            int note = kotlin.math.MathKt.roundToInt(midi);
            int cents = kotlin.math.MathKt.roundToInt((midi - note) * 100);
            // The double modulo keeps the pitch class in 0..11 even for the negative note numbers
            // that very low frequencies produce.
            int pitchClass = (note % 12 + 12) % 12;
            boolean inTune = Math.abs(cents) <= 5;
            CharSequence solfege = (CharSequence) PitchDetector.SOLFEGE_NAMES.get(pitchClass);
            TextView solfegeView = this.solfegeView;
            solfegeView.setText(solfege);
            solfegeView.setTextColor(this.host.getColor(inTune ? R.color.accent : R.color.text_primary));
            // Cents fall in -50..50 around the nearest note; adding 50 maps them onto the bar's
            // 0..100, and coerceIn holds the ends.
            this.centsBar.setProgress(kotlin.ranges.RangesKt.coerceIn(cents + 50, 0, 100));
            String hint;
            if (inTune) {
                hint = "✓ afinada";
            } else {
                String prefix;
                if (cents < 0) {
                    // The sign is dropped so the hint shows a positive count, with the arrow
                    // giving the direction.
                    cents = -cents;
                    prefix = "▲ sube ";
                } else {
                    prefix = "▼ baja ";
                }
                hint = prefix + cents + " cents";
            }
            Object noteName = PitchDetector.NOTE_NAMES.get(pitchClass);
            int octave = note / 12 - 1;
            // Only the frequency goes through the format, and %.1f prints it with one decimal in
            // the default locale.
            readingView.setText(String.format("" + noteName + octave + " · %.1f Hz · " + hint, Arrays.copyOf(new Object[]{frequency}, 1)));
        }
        return kotlin.Unit.INSTANCE;
    }
}
