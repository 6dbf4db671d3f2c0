/*
 * Captures mono 16-bit microphone audio at 44.1 kHz in frames of 4096 samples, scales each frame
 * to doubles and computes its RMS level. Frames below the silence threshold report null, and
 * louder frames go to PitchDetector.estimatePitch. Each result is passed to the views on the main
 * dispatcher. The recorder is stopped and released when the loop ends.
 */
package app.recording

import android.Manifest
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import androidx.annotation.RequiresPermission
import kotlin.math.max
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

private const val SAMPLE_RATE = 44100

// Samples per analysis frame.
private const val FRAME_SIZE = 4096

private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
/** RMS threshold below which the input is treated as silence. */
private const val RMS_SILENCE = 0.01

@RequiresPermission(Manifest.permission.RECORD_AUDIO)
suspend fun CoroutineScope.recordPitch(views: TunerDisplay) {
    val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
    // The buffer holds at least one full frame, since FRAME_SIZE 16-bit samples take 8192 bytes.
    val record = AudioRecord(
        MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, max(bufferSize, FRAME_SIZE * 2)
    )

    // If the AudioRecord failed to initialize, it is released and the function returns without
    // reporting anything.
    if (record.state != AudioRecord.STATE_INITIALIZED) {
        record.release()
        return
    }

    val shortBuffer = ShortArray(FRAME_SIZE)
    val doubleBuffer = DoubleArray(FRAME_SIZE)

    try {
        record.startRecording()
        while (isActive) {
            var offset = 0
            // Reads repeat until the frame is full, since a read may return fewer samples than
            // requested.
            while (offset < FRAME_SIZE) {
                if (!isActive) break
                val read = record.read(shortBuffer, offset, FRAME_SIZE - offset)
                if (read <= 0) break
                offset += read
            }
            // A partial frame, left by a non-positive read or by cancellation, is discarded, and
            // the outer loop then checks isActive again.
            if (offset < FRAME_SIZE) continue

            var sumSq = 0.0
            for (i in shortBuffer.indices) {
                // 16-bit samples scaled to [-1, 1).
                val v = shortBuffer[i] / 32768.0
                doubleBuffer[i] = v
                sumSq += v * v
            }
            // For example, a constant amplitude of 0.005 gives an RMS of 0.005, which is below
            // 0.01, so null is reported.
            val rms = sqrt(sumSq / FRAME_SIZE)
            val maxFreq = if (rms < RMS_SILENCE) null else PitchDetector.estimatePitch(doubleBuffer)

            withContext(Dispatchers.Main) {
                views.invoke(maxFreq)
            }
        }
    } finally {
        // The finally block also runs on cancellation, so the microphone is stopped and released
        // however the loop exits.
        record.stop()
        record.release()
    }
}
