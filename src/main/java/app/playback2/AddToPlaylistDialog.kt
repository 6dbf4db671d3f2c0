package app.playback2

import android.app.AlertDialog
import db.downloads.DownloadsDatabase
import app.model.SearchResult
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
        .setItems(options.toTypedArray()) { _, which ->
            if (which == 0) {
                createPlaylist.launch(result.title)
            } else {
                val playlist = playlists[which - 1]
                // The click callback cannot suspend, so the add runs in the activity's scope.
                activityScope.launch {
                    addSongToPlaylist(
                        playlist.id,
                        result,
                        DownloadsDatabase.getInstance(this@showAddToPlaylistDialog),
                    )
                }
            }
        }
        .setNegativeButton("Cancelar", null)
        .show()
}
