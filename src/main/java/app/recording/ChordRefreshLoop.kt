package app.recording

import kotlinx.coroutines.delay

// Actualiza la letra según el tiempo del reproductor cada 80 ms.
suspend fun refreshLoop(lyricsPanel: LyricsPanel, track: Lyrics) {
    // Never returns. It stops only when its coroutine is cancelled.
    while (true) {
        LyricsPanel.updateLyrics(lyricsPanel, track)
        delay(80)
    }
}
