/*
 * Adds a song to a playlist from the player screen. SongAddToPlaylist first gets a new playlist id
 * by running CreatePlaylist through onIo, then hands that id to addSongToPlaylist. That method
 * reads the playlist's name, writes the track locally, confirms with a toast and then reports the
 * addition to AccountRepository.
 */
package app.playback

import android.widget.Toast
import app.account.AccountRepository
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
    // The playlist is created first; its new id receives the song.
    override suspend fun invoke(scope: CoroutineScope) =
        activity.addSongToPlaylist(onIo<String>(CreatePlaylist(database, playlistName, null)), result, database)
}

internal suspend fun PlayerActivity.addSongToPlaylist(
    playlistId: String,
    result: SearchResult,
    database: DownloadsDatabase,
) {
    // The name is read before the insert so the toast can show it; it comes from the passed
    // database, while the insert uses the cached instance.
    val playlistName = withContext(Dispatchers.IO) { database.playlistName(playlistId) }
    val db = DownloadsDatabase.cache.getInstance(this)
    // The work is launched rather than awaited, so this function returns before the insert and the
    // account call finish.
    activityScope.launch {
        withContext(Dispatchers.IO) { db.addToPlaylist(playlistId, result) }
        Toast.makeText(this@addSongToPlaylist, "Añadido a la playlist $playlistName", Toast.LENGTH_SHORT).show()
        // Runs only after the local insert returned; if that insert throws, the account call is
        // skipped.
        AccountRepository.addSongToPlaylist(this@addSongToPlaylist, playlistId, result)
    }
}
