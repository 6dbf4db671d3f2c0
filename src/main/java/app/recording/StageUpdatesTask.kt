package app.recording

import collectors.SeparationEventCollector
import com.lorvevik.app.separar.SeparadorActivity

// Collects separation events until the job is cancelled.
suspend fun stageUpdatesTask(key: String, activity: SeparadorActivity) {
    // separationResultTask cancels this collection once the separation outcome arrives.
    SeparationEvents.events.collect(SeparationEventCollector(key, 1, activity))
}
