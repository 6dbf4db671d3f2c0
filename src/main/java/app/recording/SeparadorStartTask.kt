package app.recording

suspend fun separadorStartTask(panel: MixerPanel, metronome: Metronome) {
    // Suspend wrapper so the start call can run inside a coroutine.
    panel.separadorStart(metronome)
}

/** [separadorStartTask] as a block for launch; the completion argument is not used. */
class SeparadorStartTask(private val panel: MixerPanel, private val metronome: Metronome, completion: kotlin.coroutines.Continuation<*>?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = separadorStartTask(panel, metronome)
}
