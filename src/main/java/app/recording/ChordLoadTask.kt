package app.recording

import android.view.View
import kotlinx.coroutines.launch

suspend fun chordLoadTask(panel: ChordPanel) {
    val localChart = SeparadorClient.loadAnalysis(panel.activity, panel.songId)
    // Stored analysis is used first; the network is tried only when none is stored.
    val chart = localChart ?: SeparadorClient.fetchAnalysis(panel.activity, panel.songId)
    if (chart == null) {
        panel.headerView.text = "Acordes no disponibles por ahora (se necesita internet la primera vez)."
        return
    }
    panel.analysis = chart
    panel.beatTimes = chart.adjustPulses(panel.bpmFactor)
    panel.controlsLayout.visibility = View.VISIBLE
    panel.updateBpmButtons()
    // Polling starts only once a chart is loaded; its job is kept in refreshJob.
    panel.refreshJob = panel.scope.launch { pollingTask(panel) }
}

/** [chordLoadTask] as a block for launch; the completion argument is not used. */
class ChordLoadTask(private val panel: ChordPanel, completion: kotlin.coroutines.Continuation<*>?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = chordLoadTask(panel)
}
