/*
 * Inserts a track into a playlist on the IO dispatcher, then confirms with a short toast that
 * names the playlist by its label.
 */
package app.playback

import android.widget.Toast
import app.model.SearchResult
import db.downloads.DownloadsDatabase
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// AddToPlaylistTask.kt — adds a track to a playlist with toast notification
suspend fun addToPlaylistTask(activity: PlayerActivity, label: String, library: DownloadsDatabase, videoId: String, track: SearchResult) {
    withContext(Dispatchers.IO) {
        PlaylistInsertCoroutine(library, videoId, track)()
    }
    // This runs after withContext returns, back on the caller's context, and only if the insert
    // did not throw.
    Toast.makeText(activity, "Añadido a \"$label\"", Toast.LENGTH_SHORT).show()
}
