package app.playback

import com.lorvevik.app.ui.activities.MainActivity
import kotlinx.coroutines.delay

// PeriodicRefresher.kt — runs the MainActivity check now and then every 90 seconds
suspend fun refreshPeriodically(activity: MainActivity) {
    // Runs once at once so the first check skips the 90-second wait.
    MainActivity.checkAdminMessages(activity)
    while (true) {
        delay(90000)
        MainActivity.checkAdminMessages(activity)
    }
}
