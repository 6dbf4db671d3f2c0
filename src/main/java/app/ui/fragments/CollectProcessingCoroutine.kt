package app.ui.fragments

import app.recording.SeparationManager

// Collects the processing task flow into the fragment's list
// Using ProcessingListUpdater
class CollectProcessingCoroutine(private val fragment: LibraryFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        // Suspends until the flow completes or the calling coroutine is cancelled.
        SeparationManager.tasksFlow.collect(ProcessingListUpdater(fragment))
    }
}
