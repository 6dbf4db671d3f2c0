/*
 * Runs UpdateDownloader on the IO dispatcher and shows the message it returns as a long toast; a
 * null result shows nothing.
 */
package app.update

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class InstallUpdateTask(private val context: Context) {
    suspend fun run() {
        val msg = withContext(Dispatchers.IO) { UpdateDownloader(context).run() }
        if (msg != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }
}
