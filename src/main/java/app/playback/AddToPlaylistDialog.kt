package app.playback

import android.app.AlertDialog
import db.downloads.DownloadsDatabase
import app.model.SearchResult
import com.lorvevik.app.ui.activities.PlayerActivity
import app.recording.DialogClickHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

internal suspend fun PlayerActivity.showAddToPlaylistDialog(
    database: DownloadsDatabase,
    result: SearchResult,
) {
    val playlists = withContext(Dispatchers.IO) { database.loadPlaylists() }
    // Row 0 is always the create option, so playlist rows start at index 1.
    val options = mutableListOf("Crear nueva playlist")
    options.addAll(playlists.map { "${it.name} (${it.trackCount} temas)" })

    AlertDialog.Builder(this)
        .setTitle("Añadir a Playlist")
        // Row 0 asks for the new playlist's name ("Crear y Añadir"); any other row adds the
        // song to playlists[which - 1] (DialogClickHandler kind 3).
        .setItems(options.toTypedArray(), DialogClickHandler(this, result, playlists, 3))
        .setNegativeButton("Cancelar", null)
        .show()
}

/**
 * [showAddToPlaylistDialog] as a coroutine body that Java launches: `AddToPlaylistDialog(activity,
 * database, result, null)`. The continuation argument is not used.
 */
class AddToPlaylistDialog(
    private val activity: PlayerActivity,
    private val database: DownloadsDatabase,
    private val result: SearchResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.showAddToPlaylistDialog(database, result)
}
