package app.recording

import kotlinx.coroutines.delay

// Actualiza la letra según el tiempo del reproductor cada 80 ms.
suspend fun loopSyncChord(lyricsPanel: LyricsPanel, track: Timeline) {
    // Never returns. It stops only when its coroutine is cancelled.
    while (true) {
        lyricsPanel.updateLyrics(track)
        delay(80)
    }
}
