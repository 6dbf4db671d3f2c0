package app.recording

suspend fun metronomeTask(panel: ChordPanel, metronome: Metronome) {
    // Suspend wrapper so the start call can run inside a coroutine.
    panel.metronomeLoop(metronome)
}

/** [metronomeTask] as a block for launch; the completion argument is not used. */
class MetronomeTask(private val panel: ChordPanel, private val metronome: Metronome, completion: kotlin.coroutines.Continuation<*>?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = metronomeTask(panel, metronome)
}
