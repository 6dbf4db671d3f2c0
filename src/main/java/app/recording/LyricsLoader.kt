package app.recording

import kotlinx.coroutines.launch

// Carga la letra guardada de la separación; si no está, la descarga.
suspend fun loadLetraPropia(panel: LyricsPanel) {
    val activity = panel.activity
    val id = panel.songId
    val txt = SeparadorClient.readSeparationFile(activity, id, PistaTipo.LETRA)
    // The saved file is used first. Downloading happens only if it is missing or fails to parse.
    val track = txt?.let { LyricsParser.parse(it) } ?: SeparadorClient.fetchLyrics(activity, id)
    if (track == null) {
        panel.loadingView.text = "Letra no disponible (no se detectó voz o falta internet la primera vez)."
        return
    }
    panel.baseTimelyric = track
    panel.loadingView.text = "Letra transcrita automáticamente: puede tener errores."
    // The job is kept so the panel can cancel this endless loop.
    panel.lyricsJob = panel.lifecycleOwner.launch {
        loopSyncChord(panel, track)
    }
}
