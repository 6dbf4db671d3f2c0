package app.recording

import android.view.View
import kotlinx.coroutines.launch

suspend fun chordLoadTask(panel: MixerPanel) {
    val localChart = SeparadorClient.loadAnalysis(panel.activity, panel.id)
    // Stored analysis is used first; the network is tried only when none is stored.
    val chart = localChart ?: SeparadorClient.fetchAnalysis(panel.activity, panel.id)
    if (chart == null) {
        panel.info.text = "Acordes no disponibles por ahora (se necesita internet la primera vez)."
        return
    }
    panel.pulsos = chart
    panel.clics = chart.adjustPulses(panel.muletilla)
    panel.contenido.visibility = View.VISIBLE
    panel.actualizarBotonesBpm()
    // Polling starts only once a chart is loaded; its job is kept in refrescoJob.
    panel.refrescoJob = panel.lifecycleOwner.launch { pollingTask(panel) }
}
