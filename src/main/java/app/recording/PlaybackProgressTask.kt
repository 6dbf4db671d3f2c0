/*
 * Every 300 ms for as long as the coroutine runs, it refreshes a seek bar and a "position /
 * duration" label from the primary player. The class wraps the loop so it can be passed to launch.
 */
package app.recording

import android.widget.SeekBar
import android.widget.TextView
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.delay

suspend fun playbackProgressTask(player: MultiTrackPlayer, seekBar: SeekBar, timeLabel: TextView, activity: SeparadorActivity) {
    while (true) {
        // Negative durations are clamped to 0, so a zero or negative length skips the update and
        // only waits.
        val lengthMs = player.primaryPlayer().duration.coerceAtLeast(0L)
        val totalMs = lengthMs.toInt()
        if (totalMs > 0) {
            seekBar.setMax(totalMs)
            // Progress is left alone while the bar is pressed, so the user's drag isn't
            // overwritten.
            if (!seekBar.isPressed()) seekBar.setProgress(player.getPosition().toInt())
            val shownMs = player.getPosition()
            val secondsText = activity.formatTime(shownMs)
            val totalSeconds = activity.formatTime(player.primaryPlayer().duration.coerceAtLeast(0L))
            timeLabel.setText("$secondsText / $totalSeconds")
        }
        delay(300L)
    }
}

/** [playbackProgressTask] as a block for launch; the completion argument is not used. */
class PlaybackProgressTask(
    private val player: MultiTrackPlayer,
    private val seekBar: SeekBar,
    private val timeLabel: TextView,
    private val activity: SeparadorActivity,
    completion: kotlin.coroutines.Continuation<*>?,
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = playbackProgressTask(player, seekBar, timeLabel, activity)
}
