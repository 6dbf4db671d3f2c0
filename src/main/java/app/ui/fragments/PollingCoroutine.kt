/*
 * Reloads the downloads list, then waits 1.2 seconds, and repeats until the coroutine is
 * cancelled. The delay is a cancellation point.
 */
package app.ui.fragments

import db.downloads.DownloadsDatabase
import kotlinx.coroutines.delay

// Recarga las descargas cada 1.2 segundos
open class PollingCoroutine(private val fragment: DownloadsFragment, private val db: DownloadsDatabase) : suspend () -> Unit {
    override suspend fun invoke() {
        while (true) {
            fragment.loadDownloads(db)
            delay(1_200L)
        }
    }
}
