package app.recording

import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Mantiene la toma al compás de las pistas: sigue sus pausas y saltos y,
// cuando la toma termina, la quita.
class PlaybackSyncJob(private val panel: RecordingPanel, private val takePlayer: ExoPlayer, private val startMs: Long) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        while (panel.player === takePlayer) {
            if (takePlayer.playbackState == Player.STATE_ENDED) {
                panel.reset()
                return
            }
            val mixer = panel.mixer
            // The take started at 120 ms when the tracks were at startMs, so this is where it
            // belongs now.
            val expected = mixer.getPosition() - startMs + 120L
            val shouldPlay = mixer.isPlaying() && expected >= 0
            if (takePlayer.playWhenReady != shouldPlay) takePlayer.playWhenReady = shouldPlay
            // A seek on the tracks, or drift past 150 ms, moves the take along.
            if (shouldPlay && abs(takePlayer.currentPosition - expected) > 150L) takePlayer.seekTo(expected)
            delay(250L)
        }
    }
}
