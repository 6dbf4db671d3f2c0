/*
 * Calling this object runs runLoop on its LoopPanel owner.
 */
package app.recording

import kotlinx.coroutines.CoroutineScope

private class SeparacionLambda(private val owner: LoopPanel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        owner.runLoop()
    }
}
