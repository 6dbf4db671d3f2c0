package app.recording

import kotlinx.coroutines.launch

// Carga la letra guardada de la separación; si no está, la descarga.
suspend fun loadLetraPropia(panel: LyricsPanel) {
    val activity = panel.activity
    val id = panel.songId
    val stored = SeparadorClient.readSeparationFile(activity, id, PistaTipo.LETRA)
    // The saved file is used first. Downloading happens only if it is missing or fails to parse.
    val lyrics = stored?.let { LyricsParser.parse(it) } ?: SeparadorClient.descargarLetra(activity, id)
    if (lyrics == null) {
        panel.statusView.text = "Letra no disponible (no se detectó voz o falta internet la primera vez)."
        return
    }
    panel.timeline = lyrics
    panel.statusView.text = "Letra transcrita automáticamente: puede tener errores."
    // The job is kept so the panel can cancel this endless loop.
    panel.job = panel.scope.launch {
        refreshLoop(panel, lyrics)
    }
}

/** [loadLetraPropia] as a block for launch; the completion argument is not used. */
class LyricsLoader(private val panel: LyricsPanel, completion: kotlin.coroutines.Continuation<*>?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = loadLetraPropia(panel)
}
