/*
 * Prepares a short click sound for a metronome. It writes a WAV file to the cache directory once
 * and then loads that file into a two-stream SoundPool. Loading is asynchronous, so loaded stays
 * false until MetronomeLoadListener sees the click sample finish with success. If the file cannot
 * be written, the failure is only logged.
 */
package app.recording;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.util.Log;

import com.lorvevik.app.separar.SeparadorActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class Metronome {
    /**
     * Sample id returned by SoundPool.load, which keeps its default of 0 if preparing the file
     * threw.
     */
    public int clickSoundId;
    public boolean loaded;
    public final SoundPool pool;
    public final float volume;

    public Metronome(SeparadorActivity activity) {
        SoundPool soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        this.pool = soundPool;
        this.volume = 0.8f;
        // The listener is registered before load is called, so the completion callback is not
        // missed.
        soundPool.setOnLoadCompleteListener(new MetronomeLoadListener(this));
        try {
            this.clickSoundId = soundPool.load(createClickFile(activity).getPath(), 1);
        } catch (IOException e) {
            Log.w("Metronomo", "No se pudo preparar el clic: " + e.getMessage());
        }
    }

    public static File createClickFile(SeparadorActivity activity) throws IOException {
        File file = new File(activity.getCacheDir(), "metronomo_clic.wav");
        // A cached file longer than a bare 44-byte header is reused, and a missing or truncated
        // one is rebuilt.
        if (file.isFile() && file.length() > 44) {
            return file;
        }
        // 1543 samples (35 ms at 44.1 kHz) of a fast-decaying 1800 Hz sine, 16-bit mono
        double sampleRate = 44100;
        double omega = 2.0d * 3.141592653589793d * 1800.0d;
        ByteBuffer samplesBuffer = ByteBuffer.allocate(3086).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 1543; i++) {
            double t = i / sampleRate;
            // The envelope exp(-120 t) falls to about 1.5% by the last sample at 35 ms, and the
            // 0.9 factor keeps the peak below the 16-bit limit of 32767.
            samplesBuffer.putShort((short) (Math.exp((-120.0d) * t) * (Math.sin(omega * t) * 0.9d) * 32767));
        }
        // 44-byte RIFF/WAVE header for the samples above
        byte[] header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes(StandardCharsets.UTF_8)).putInt(3122).put("WAVE".getBytes(StandardCharsets.UTF_8)).put("fmt ".getBytes(StandardCharsets.UTF_8)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16).put("data".getBytes(StandardCharsets.UTF_8)).putInt(3086).array();
        byte[] samples = samplesBuffer.array();
        // The header above declares 3086 data bytes (1543 samples × 2), a RIFF size of 3122 (3086
        // + 36), a byte rate of 88200 (44100 × 2) and a block align of 2. copyOf leaves room after
        // the 44 header bytes for the samples copied in next.
        byte[] wav = Arrays.copyOf(header, header.length + samples.length);
        System.arraycopy(samples, 0, wav, header.length, samples.length);
        // try-with-resources closes the stream even if write throws, and the IOException then
        // reaches the constructor's catch.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            fileOutputStream.write(wav);
        }
        return file;
    }
}
