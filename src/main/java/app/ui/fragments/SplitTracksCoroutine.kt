/*
 * Loads every download through AllDownloadsCoroutine on IO and splits the downloads by type into
 * audio and video lists. Each list goes to the fragment and to its matching adapter. The
 * empty-state text then reflects only the currently selected tab.
 */
package app.ui.fragments

import android.view.View
import db.downloads.DownloadEntity
import db.downloads.DownloadsDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Separar tracks: AUDIO versus VIDEO
open class SplitTracksCoroutine(private val fragment: DownloadsFragment, private val database: DownloadsDatabase) : suspend () -> Unit {
    override suspend fun invoke() {
        val all = withContext(Dispatchers.IO) {
            AllDownloadsCoroutine(database = database).invoke()
        }
        // Protección ante vista destruida
        fragment.binding ?: return
        // ── Separar por tipo ──────────────────────────────────────────────────
        val audio = all.filter { dl: DownloadEntity -> dl.type == "AUDIO" }
        // The match is exact and case-sensitive, so an entry whose type is neither "AUDIO" nor
        // "VIDEO" lands in neither list.
        val videos = all.filter { dl: DownloadEntity -> dl.type == "VIDEO" }
        fragment.audioItems = audio
        fragment.videoItems = videos
        // An adapter may be null; in that case only the fragment's list for that type is updated.
        fragment.audioAdapter?.apply {
            trackItems = audio
            notifyDataSetChanged()
        }
        fragment.videoAdapter?.apply {
            trackItems = videos
            notifyDataSetChanged()
        }
        // ── Empty state ───────────────────────────────────────────────────────
        val hasAudio = audio.isNotEmpty()
        // Emptiness is computed for both lists, but only the one for the selected tab is used.
        val hasVideos = videos.isNotEmpty()
        // If the binding is gone at this point, the whole empty-state block is skipped.
        fragment.binding?.emptyText?.apply {
            // selectedTab 0 selects the audio list's message; any other value uses the video list.
            if (fragment.selectedTab == 0) {
                // Example: on tab 0 with 3 audio entries and 0 videos, the text is hidden even
                // though the video list is empty.
                if (!hasAudio) {
                    text = "No hay canciones descargadas todavía"
                    fragment.binding!!.emptyText.visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            } else {
                if (!hasVideos) {
                    text = "No hay videos descargados todavía"
                    fragment.binding!!.emptyText.visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }
    }
}
