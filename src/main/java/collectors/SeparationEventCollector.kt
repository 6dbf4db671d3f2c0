package collectors

import android.view.View
import app.recording.InProgressItem
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Muestra en la pantalla del separador la etapa de la separación [key] (la clave de
 * SeparationManager.cacheKey) cada vez que cambia la lista de tareas en curso. La barra avanza con
 * el porcentaje subido o las pistas bajadas; en las demás etapas gira sin porcentaje.
 */
class SeparationEventCollector(
    private val key: String,
    private val activity: SeparadorActivity,
) : FlowCollector<List<InProgressItem>> {

    /** The [kind] the screen passes (always 1) is not used: there is only this one kind. */
    constructor(key: String, kind: Int, activity: SeparadorActivity) : this(key, activity)

    override suspend fun emit(value: List<InProgressItem>) {
        // A list without this key (the run already ended) leaves the screen as it is.
        val task = value.lastOrNull { it.key == key } ?: return
        activity.statusView.text = task.stage
        // A retry after an error starts with the text still red.
        activity.statusView.setTextColor(activity.getMutedColor())
        val bar = activity.progressBar
        bar.visibility = View.VISIBLE
        val percent = percentOf(task.stage)
        bar.isIndeterminate = percent == null
        if (percent != null) bar.progress = percent
    }

    /** "Subiendo… 40%" da 40; "Bajando pistas… 1/4" da 25; cualquier otra etapa, null. */
    private fun percentOf(stage: String): Int? {
        PERCENT.find(stage)?.let { return it.groupValues[1].toInt().coerceIn(0, 100) }
        val count = COUNT.find(stage) ?: return null
        val total = count.groupValues[2].toInt()
        return if (total > 0) (count.groupValues[1].toInt() * 100 / total).coerceIn(0, 100) else null
    }

    private companion object {
        val PERCENT = Regex("(\\d+)\\s*%\\s*$")
        val COUNT = Regex("(\\d+)/(\\d+)\\s*$")
    }
}
