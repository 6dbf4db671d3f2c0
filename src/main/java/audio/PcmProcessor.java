/*
 * Passes PCM through unchanged while measuring its spectrum. onConfigure maps the 36 log-spaced
 * bands to FFT bin ranges for the sample rate. queueInput copies each buffer to the output after
 * analyze has mixed its frames to mono into a 1024-frame window. Each full window is
 * Hann-weighted, transformed, reduced to one peak per band, scaled to 0..1 and published into
 * spectrum under lock. onFlush drops a partly filled window; onReset also returns the spectrum to
 * the floor.
 */
package audio;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Audio processor of the player's sink (PlayerComponentFactory). It passes the PCM through
 * untouched and, on the way, measures a 36-band spectrum (levels 0..1, log-spaced from 40 Hz) that
 * AudioVisualizerView copies under {@link #lock}.
 */
public final class PcmProcessor extends CustomAudioProcessor {
    public static final int BANDS = 36;
    /**
     * The FFT needs a power-of-two length.
     */
    private static final int WINDOW = 1024;
    /**
     * Lowest level a band can show; also the starting and reset value.
     */
    private static final float FLOOR = 0.04F;

    public final Object lock = new Object();
    public final float[] spectrum = new float[BANDS];

    private final float[] samples = new float[WINDOW];
    private final float[] re = new float[WINDOW];
    private final float[] im = new float[WINDOW];
    private final float[] hann = new float[WINDOW];
    private final int[] bandStart = new int[BANDS];
    private final int[] bandEnd = new int[BANDS];
    /**
     * Frames already in samples; it carries a partial window over from one buffer to the next.
     */
    private int filled;

    public PcmProcessor() {
        for (int i = 0; i < WINDOW; i++) {
            hann[i] = (float) (0.5 - 0.5 * Math.cos(2.0 * Math.PI * i / (WINDOW - 1)));
        }
        Arrays.fill(spectrum, FLOOR);
    }

    @Override
    protected AudioProcessor.AudioFormat onConfigure(AudioProcessor.AudioFormat inputAudioFormat) {
        // Other encodings leave the processor inactive, so the sink skips it and plays them as is.
        if (inputAudioFormat.encoding != C.ENCODING_PCM_16BIT && inputAudioFormat.encoding != C.ENCODING_PCM_FLOAT) {
            return AudioProcessor.AudioFormat.NOT_SET;
        }
        // Log-spaced band edges between 40 Hz and 16 kHz (or just below Nyquist), as FFT bins.
        double binHz = (double) inputAudioFormat.sampleRate / WINDOW;
        double low = 40.0;
        double high = Math.min(16000.0, inputAudioFormat.sampleRate * 0.475);
        for (int b = 0; b < BANDS; b++) {
            double from = low * Math.pow(high / low, (double) b / BANDS);
            double to = low * Math.pow(high / low, (double) (b + 1) / BANDS);
            int start = Math.max(1, (int) Math.floor(from / binHz));
            // Every band keeps at least one bin, and the clamps below keep bins under WINDOW / 2.
            int end = Math.max(start + 1, (int) Math.ceil(to / binHz));
            bandStart[b] = Math.min(start, WINDOW / 2 - 1);
            bandEnd[b] = Math.min(end, WINDOW / 2);
        }
        return inputAudioFormat;
    }

    @Override
    public void queueInput(ByteBuffer inputBuffer) {
        int position = inputBuffer.position();
        int limit = inputBuffer.limit();
        int size = limit - position;
        if (size == 0) {
            return;
        }
        // A duplicate lets analyze read by absolute index without moving the input's position. The
        // put then consumes the whole input.
        analyze(inputBuffer.duplicate().order(ByteOrder.nativeOrder()), position, limit);
        ByteBuffer output = replaceOutputBuffer(size);
        output.put(inputBuffer);
        output.flip();
    }

    /** Mixes each frame down to mono and runs the spectrum every WINDOW frames. */
    private void analyze(ByteBuffer data, int position, int limit) {
        // At least one channel, so the mono average never divides by zero.
        int channels = Math.max(1, inputAudioFormat.channelCount);
        boolean isFloat = inputAudioFormat.encoding == C.ENCODING_PCM_FLOAT;
        int sampleBytes = isFloat ? 4 : 2;
        int frameBytes = channels * sampleBytes;
        // Bytes of a trailing partial frame are skipped.
        for (int frame = position; frame + frameBytes <= limit; frame += frameBytes) {
            float sum = 0.0F;
            for (int c = 0; c < channels; c++) {
                int at = frame + c * sampleBytes;
                // 16-bit samples are scaled to about -1..1, like float samples.
                sum += isFloat ? data.getFloat(at) : data.getShort(at) / 32768.0F;
            }
            samples[filled++] = sum / channels;
            if (filled == WINDOW) {
                filled = 0;
                computeSpectrum();
            }
        }
    }

    private void computeSpectrum() {
        for (int i = 0; i < WINDOW; i++) {
            // Real input, so the imaginary parts start at zero.
            re[i] = samples[i] * hann[i];
            im[i] = 0.0F;
        }
        fft(re, im);
        // Levels are built outside the lock, so the lock is held only for the copy.
        float[] levels = new float[BANDS];
        for (int b = 0; b < BANDS; b++) {
            float peak = 0.0F;
            for (int k = bandStart[b]; k < bandEnd[b]; k++) {
                float magnitude = (float) Math.sqrt(re[k] * re[k] + im[k] * im[k]);
                if (magnitude > peak) {
                    peak = magnitude;
                }
            }
            // A full-scale sine reaches WINDOW / 4 under the Hann window (0 dB). 60 dB of range
            // map to 0..1, with a small tilt because higher bands carry less energy.
            double db = 20.0 * Math.log10(peak / (WINDOW / 4.0) + 1e-9) + 0.3 * b;
            // With a peak of 2.56 (-40 dB) in band 10, db is -37 and the level is 23/60, about
            // 0.38. Silence falls to FLOOR.
            levels[b] = (float) Math.max(FLOOR, Math.min(1.0, (db + 60.0) / 60.0));
        }
        synchronized (lock) {
            System.arraycopy(levels, 0, spectrum, 0, BANDS);
        }
    }

    /** In-place iterative radix-2 FFT; the length is a power of two. */
    private static void fft(float[] re, float[] im) {
        int n = re.length;
        // Bit-reversal reordering, so the butterflies below can work in place.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                float t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        // Each stage doubles the butterfly span. The twiddle factor advances by one complex
        // multiply per step.
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2.0 * Math.PI / len;
            float wRe = (float) Math.cos(angle);
            float wIm = (float) Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                float curRe = 1.0F;
                float curIm = 0.0F;
                for (int k = 0; k < len / 2; k++) {
                    int a = i + k;
                    int b = a + len / 2;
                    float xRe = re[b] * curRe - im[b] * curIm;
                    float xIm = re[b] * curIm + im[b] * curRe;
                    re[b] = re[a] - xRe;
                    im[b] = im[a] - xIm;
                    re[a] += xRe;
                    im[a] += xIm;
                    float nextRe = curRe * wRe - curIm * wIm;
                    curIm = curRe * wIm + curIm * wRe;
                    curRe = nextRe;
                }
            }
        }
    }

    @Override
    protected void onFlush() {
        // The spectrum is kept, but the next window holds only audio from after the flush.
        filled = 0;
    }

    @Override
    protected void onReset() {
        filled = 0;
        synchronized (lock) {
            Arrays.fill(spectrum, FLOOR);
        }
    }
}
