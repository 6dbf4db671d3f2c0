package app.recording

suspend fun separadorStartTask(panel: MixerPanel, metronome: Metronome) {
    // Suspend wrapper so the start call can run inside a coroutine.
    panel.jugar(metronome)
}
