/*
 * Calling this object runs runLoop on its LoopPanel owner.
 */
package app.recording

import kotlinx.coroutines.CoroutineScope

class SeparacionLambda(private val owner: LoopPanel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        owner.runLoop()
    }
}
