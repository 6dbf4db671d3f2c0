/*
 * Waits for a separation outcome while a child coroutine relays stage events for the given key. On
 * success it opens the mixer with the new id and tracks, and on failure it shows the error text.
 */
package app.recording

import com.lorvevik.app.separar.EsperaSeparacion
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

suspend fun CoroutineScope.separationResultTask(task: Deferred<SeparationOutcome>, activity: SeparadorActivity, key: String) {
    val followUp = launch { stageUpdatesTask(key, activity) }
    val outcome = task.await()
    // Cancelling the relay before touching the UI means no stage event arrives after the result.
    followUp.cancel()
    // Outcomes other than SuccessResult and FailedResult leave the screen unchanged.
    if (outcome is SuccessResult) {
        // The id is stored both here and on the activity before the mixer opens.
        EsperaSeparacion.currentTrackId = outcome.id
        activity.cachedSongId = outcome.id
        activity.showMixer(outcome.id, outcome.tracks)
    } else if (outcome is FailedResult) activity.showError(outcome.text)
}

/** [separationResultTask] as a block for launch; the completion argument is not used. */
class SeparationResultTask(
    private val task: Deferred<SeparationOutcome>,
    private val activity: SeparadorActivity,
    private val key: String,
    completion: kotlin.coroutines.Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = scope.separationResultTask(task, activity, key)
}
