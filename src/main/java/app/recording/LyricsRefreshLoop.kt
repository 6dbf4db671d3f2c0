package app.recording

import kotlinx.coroutines.delay

// Actualiza la letra según el tiempo del reproductor cada 80 ms.
suspend fun refreshLoop(lyricsPanel: LyricsPanel, lyrics: Lyrics) {
    // Never returns. It stops only when its coroutine is cancelled.
    while (true) {
        lyricsPanel.updateLyrics(lyrics)
        delay(80)
    }
}

/** [refreshLoop] as a block for launch; the completion argument is not used. */
class LyricsRefreshLoop(private val lyricsPanel: LyricsPanel, private val lyrics: Lyrics, completion: kotlin.coroutines.Continuation<*>?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = refreshLoop(lyricsPanel, lyrics)
}
