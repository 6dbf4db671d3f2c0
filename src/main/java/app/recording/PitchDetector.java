/*
 * Squares the differences between the signal and lagged copies of itself, then normalizes each lag
 * by the running mean of those sums. It takes the first lag from 31 upward that falls below 0.15,
 * walks on to that dip's minimum, and refines the minimum by parabolic interpolation before
 * converting it to hertz.
 */
package app.recording;

import java.util.Arrays;
import java.util.List;

public final class PitchDetector {
    public static final List NOTE_NAMES = kotlin.collections.CollectionsKt.listOf(new String[]{"C", "C#", "D", "Eb", "E", "F", "F#", "G", "Ab", "A", "Bb", "B"});
    public static final List SOLFEGE_NAMES = kotlin.collections.CollectionsKt.listOf(new String[]{"Do", "Do#", "Re", "Mib", "Mi", "Fa", "Fa#", "Sol", "Lab", "La", "Sib", "Si"});

    // Estimates the fundamental frequency of 44.1 kHz samples from the cumulative mean normalized difference; null if no period is found
    public static final Double estimatePitch(double[] samples) {
        // Lags are capped at half the input and at 735 samples; at 44,100 Hz a 735-sample period
        // is 60 Hz, the lowest pitch that can be found.
        int maxLag = Math.min(samples.length / 2, 735);
        double[] diff = new double[maxLag + 1];
        for (int tau = 1; tau <= maxLag; tau++) {
            int half = samples.length / 2;
            double sum = 0.0;
            // Only the first half is compared, so i + tau stays inside the array for every lag up
            // to half the length.
            for (int i = 0; i < half; i++) {
                double delta = samples[i] - samples[i + tau];
                sum += delta * delta;
            }
            diff[tau] = sum;
        }
        double[] cmnd = new double[maxLag + 1];
        Arrays.fill(cmnd, 1.0);
        double running = 0.0;
        for (int tau2 = 1; tau2 <= maxLag; tau2++) {
            double dv = diff[tau2];
            running += dv;
            // After normalization, values near 0 mark a strong period; lag 0 and a silent prefix
            // stay at 1.
            cmnd[tau2] = running == 0.0 ? 1.0 : (tau2 * dv) / running;
        }
        int period = -1;
        // Lags below 31 are skipped, which caps the pitch at about 44100 / 31 ≈ 1423 Hz.
        int minPeriod = 31;
        for (int tau3 = minPeriod; tau3 < maxLag; tau3++) {
            if (cmnd[tau3] < 0.15d) {
                int p = tau3;
                // After crossing the threshold, the loop walks down to the local minimum so that
                // the bottom of the dip is taken, not its edge.
                while (p + 1 < maxLag && cmnd[p + 1] < cmnd[p]) {
                    p++;
                }
                period = p;
                break;
            }
        }
        // Returns null when no lag falls under the threshold or the minimum lies at the cap, since
        // interpolation needs a neighbour on each side.
        if (period < 0 || period >= maxLag) {
            return null;
        }
        double prev = cmnd[period - 1];
        double cur = cmnd[period];
        double nextVal = cmnd[period + 1];
        double denom = prev - (2.0d * cur) + nextVal;
        // Fits a parabola through the three values around the minimum to get a fractional lag.
        // Values 0.2, 0.1, 0.2 at period 100 give denom 0.2 and offset 0, so 44100 / 100 = 441 Hz.
        double exact = period + (denom == 0.0d ? 0.0d : (prev - nextVal) / (2.0d * denom));
        return Double.valueOf(44100 / exact);
    }
}
