package app.playback2

import android.widget.Toast
import app.account.AccountRepository
import db.downloads.DownloadsDatabase
import app.model.SearchResult
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun PlayerActivity.addSongToPlaylist(
    playlistId: String,
    result: SearchResult,
    database: DownloadsDatabase,
) {
    // The name is read before launching so the toast can show it.
    val playlistName = withContext(Dispatchers.IO) { database.playlistName(playlistId) }
    val db = DownloadsDatabase.getInstance(this)
    activityScope.launch {
        // The local insert finishes before the toast and before the account sync starts.
        withContext(Dispatchers.IO) { db.addToPlaylist(playlistId, result) }
        Toast.makeText(this@addSongToPlaylist, "Añadido a la playlist $playlistName", Toast.LENGTH_SHORT).show()
        AccountRepository.addSongToPlaylist(this@addSongToPlaylist, playlistId, result)
    }
}
