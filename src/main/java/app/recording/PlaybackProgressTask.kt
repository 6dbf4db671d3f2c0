package app.recording

import android.widget.SeekBar
import android.widget.TextView
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.delay

suspend fun playbackProgressTask(player: MultiTrackPlayer, seekBar: SeekBar, timeLabel: TextView, activity: SeparadorActivity) {
    while (true) {
        // A negative duration is clamped to 0, and the bar and label stay unchanged until it is
        // positive.
        val lengthMs = player.primaryPlayer().duration.coerceAtLeast(0L)
        val totalMs = lengthMs.toInt()
        if (totalMs > 0) {
            seekBar.setMax(totalMs)
            // The thumb is not moved while pressed, so a user drag is not overwritten.
            if (!seekBar.isPressed()) seekBar.setProgress(player.getPosition().toInt())
            val shownMs = player.getPosition()
            val text = SeparadorActivity.formatTime(activity, shownMs)
            val secondsText = text
            val totalSeconds = SeparadorActivity.formatTime(activity, player.primaryPlayer().duration.coerceAtLeast(0L))
            timeLabel.setText("$secondsText / $totalSeconds")
        }
        // The loop ends only on cancellation and refreshes about three times a second.
        delay(300L)
    }
}
