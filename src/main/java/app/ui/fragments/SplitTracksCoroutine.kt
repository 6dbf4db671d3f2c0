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
            LoadDownloadsCoroutine2(cache = database).invoke()
        }
        // Protección ante vista destruida
        fragment.binding ?: return
        // ── Separar por tipo ──────────────────────────────────────────────────
        val tracks = all.filter { dl: DownloadEntity -> dl.type == "AUDIO" }
        // Entries whose type is neither AUDIO nor VIDEO appear in neither list.
        val pending = all.filter { dl: DownloadEntity -> dl.type == "VIDEO" }
        fragment.audioItems = tracks
        fragment.videoItems = pending
        // Adapters may be null; the lists are still stored on the fragment.
        fragment.downloadsAdapter?.apply {
            trackItems = tracks
            notifyDataSetChanged()
        }
        fragment.pendingAdapter?.apply {
            trackItems = pending
            notifyDataSetChanged()
        }
        // ── Empty state ───────────────────────────────────────────────────────
        val hasAudio = tracks.isNotEmpty()
        val hasPending = pending.isNotEmpty()
        fragment.binding?.emptyText?.apply {
            // lastCount 0 selects the audio list's message; any other value uses the video list.
            if (fragment.lastCount == 0) {
                if (!hasAudio) {
                    text = "No hay canciones descargadas todavía"
                    // Binding was checked after the last suspension, so !! cannot fail here.
                    fragment.binding!!.emptyText.visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            } else {
                if (!hasPending) {
                    text = "No hay videos descargados todavía"
                    fragment.binding!!.emptyText.visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        }
    }
}
