package app.recording

import android.view.View
import kotlinx.coroutines.launch

suspend fun chordLoadTask(panel: ChordPanel) {
    val localChart = DownloadPaths.loadAnalysis(panel.activity, panel.id)
    // Stored analysis is used first; the network is tried only when none is stored.
    val chart = localChart ?: DownloadPaths.fetchAnalysis(panel.activity, panel.id)
    if (chart == null) {
        panel.bpmView.text = "Acordes no disponibles por ahora (se necesita internet la primera vez)."
        return
    }
    panel.chordChart = chart
    panel.beatTimes = chart.adjustPulses(panel.bpm)
    panel.controlsLayout.visibility = View.VISIBLE
    panel.updateButtonStrokes()
    // Polling starts only once a chart is loaded; its job is kept in bpmUpJob.
    panel.bpmUpJob = panel.scope.launch { pollingTask(panel) }
}

/** [chordLoadTask] as a block for launch; the completion argument is not used. */
class ChordLoadTask(private val panel: ChordPanel, completion: kotlin.coroutines.Continuation<*>?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = chordLoadTask(panel)
}
