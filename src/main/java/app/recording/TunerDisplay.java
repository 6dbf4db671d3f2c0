package app.recording;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

/** Shows the detected pitch as note name, cents offset and tuning hint. */
public final class TunerDisplay implements kotlin.jvm.functions.Function1 {
    public final TextView noteView;
    public final TextView centsView;
    public final androidx.fragment.app.FragmentActivity host;
    public final ProgressBar centsBar;

    public TunerDisplay(TextView textView, TextView textView2, androidx.fragment.app.FragmentActivity host, ProgressBar progressBar) {
        this.noteView = textView;
        this.centsView = textView2;
        this.host = host;
        this.centsBar = progressBar;
    }

    @Override
    public final Object invoke(Object object) {
        Double d = (Double) object;
        TextView noteView = this.noteView;
        if (d == null) {
            noteView.setText("Toca una cuerda…");
        } else {
            // MIDI note number relative to A4 = 440 Hz
            double midi = Math.log(d / 440.0) * 12 / Math.log(2.0) + 69;
            int roundToInt = kotlin.math.MathKt.roundToInt(midi);
            // Cents from the nearest note, within -50 to 50. A midi value of 69.12 gives note 69
            // and 12 cents.
            int roundToInt2 = kotlin.math.MathKt.roundToInt((midi - roundToInt) * 100);
            // Keeps the pitch class in 0 to 11 even for negative note numbers.
            int i = (roundToInt % 12 + 12) % 12;
            // Within ±5 cents counts as in tune.
            boolean z = Math.abs(roundToInt2) <= 5;
            CharSequence solfege = (CharSequence) PitchDetector.SOLFEGE_NAMES.get(i);
            TextView centsView = this.centsView;
            centsView.setText(solfege);
            centsView.setTextColor(this.host.getColor(z ? 2131099673 : 2131100450));
            // Cents are shifted so 0 cents sits at the bar's middle, 50.
            this.centsBar.setProgress(kotlin.ranges.RangesKt.coerceIn(roundToInt2 + 50, 0, 100));
            String str;
            if (z) {
                str = "✓ afinada";
            } else {
                String prefix;
                // Negative cents mean the pitch is low, so the hint says to raise it by the
                // absolute value.
                if (roundToInt2 < 0) {
                    roundToInt2 = -roundToInt2;
                    prefix = "▲ sube ";
                } else {
                    prefix = "▼ baja ";
                }
                str = prefix + roundToInt2 + " cents";
            }
            Object noteName = PitchDetector.NOTE_NAMES.get(i);
            // 69 gives octave 4, for A4, and 60 gives octave 4, for C4.
            int octave = roundToInt / 12 - 1;
            // Formatted with the default locale, so the decimal separator follows the device.
            noteView.setText(String.format("" + noteName + octave + " · %.1f Hz · " + str, Arrays.copyOf(new Object[]{d}, 1)));
        }
        return kotlin.Unit.INSTANCE;
    }
}
