package app.ui.fragments

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

// Collects the processing list updates while the fragment's view is STARTED
class ViewLifecycleCoroutine(private val fragment: LibraryFragment) : suspend () -> Unit {
    override suspend fun invoke() {
        // Cancelled on each STOP and rerun on START, so every START builds a fresh updater.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectProcessingCoroutine(fragment).invoke()
        }
    }
}
