package app.playback2

import android.widget.Toast
import db.downloads.DownloadsDatabase
import app.model.SearchResult
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** "Crear y Añadir" (DialogClickHandler): a new playlist named [playlistName] with [result] in it. */
class SongAddToPlaylist(
    private val activity: PlayerActivity,
    private val playlistName: String,
    private val result: SearchResult,
    private val database: DownloadsDatabase,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.addSongToPlaylist(playlistName, result, database)
}

internal suspend fun PlayerActivity.addSongToPlaylist(
    playlistName: String,
    result: SearchResult,
    database: DownloadsDatabase,
) {
    // The playlist is created first; its new id receives the song.
    val playlistId = onIo<String>(CreatePlaylist(database, playlistName, null))
    val db = DownloadsDatabase.cache.getInstance(this)
    activityScope.launch {
        // The local insert finishes before the toast.
        withContext(Dispatchers.IO) { db.addToPlaylist(playlistId, result) }
        Toast.makeText(this@addSongToPlaylist, "Añadido a la playlist $playlistName", Toast.LENGTH_SHORT).show()
    }
}
