package updates

import androidx.appcompat.app.AppCompatActivity
import app.update.CheckUpdateTask

/** Entry point of the update check for the screens. */
object UpdateChecker {
    /**
     * Asks the server for the published version and offers a newer one (CheckUpdateTask). With
     * showResult false, "up to date" and failures stay silent.
     */
    suspend fun checkForUpdates(activity: AppCompatActivity, showResult: Boolean) {
        CheckUpdateTask(activity, showResult).run()
    }
}
