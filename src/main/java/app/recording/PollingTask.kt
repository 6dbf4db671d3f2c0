/*
 * Calls the panel's updateDisplay every 100 ms until its job is cancelled.
 */
package app.recording

import kotlinx.coroutines.delay

suspend fun pollingTask(panel: ChordPanel) {
    while (true) {
        panel.updateDisplay()
        delay(100L)
    }
}
