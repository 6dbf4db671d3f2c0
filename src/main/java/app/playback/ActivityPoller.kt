package app.playback

import com.lorvevik.app.ui.activities.MainActivity
import kotlinx.coroutines.delay

// ActivityPoller.kt — infinite loop refreshing MainActivity every 500 ms
suspend fun pollActivity(activity: MainActivity) {
    while (true) {
        activity.updatePlayerUi()
        // Loops until the calling coroutine is cancelled, which delay checks.
        delay(500)
    }
}
