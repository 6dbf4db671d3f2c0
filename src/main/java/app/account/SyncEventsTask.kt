/*
 * Wraps AccountRepository.flushEvents so queued events can be sent from a coroutine.
 */
package app.account

import android.content.Context

/** Envía la cola local de eventos pendientes. */
internal class SyncEventsTask(private val context: Context) {
    suspend fun run() {
        AccountRepository.flushEvents(context)
    }
}
