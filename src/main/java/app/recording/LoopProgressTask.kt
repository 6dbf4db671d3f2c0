/*
 * Calling this object runs runLoop on its LoopPanel owner.
 */
package app.recording

import kotlinx.coroutines.CoroutineScope

private class RunLoopBlock(private val owner: LoopPanel) {

    suspend operator fun invoke(scope: CoroutineScope) {
        owner.runLoop()
    }
}

/** The practice loop of [owner] as a block for launch; the completion argument is not used. */
class LoopProgressTask(owner: LoopPanel, completion: kotlin.coroutines.Continuation<*>?) : suspend (CoroutineScope) -> Unit {
    private val lambda = RunLoopBlock(owner)

    override suspend fun invoke(scope: CoroutineScope) = lambda(scope)
}
