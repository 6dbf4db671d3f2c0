/*
 * Looks up the official video for a track on the IO dispatcher, matching on its title, artist and
 * duration.
 */
package app.playback

import app.model.SearchResult
import app.youtube.FindOfficialVideoCoroutine
import app.youtube.YouTubeSearchClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ClipFetcher.kt — fetches official video clip
suspend fun fetchClip(track: SearchResult): SearchResult? {
    return withContext(Dispatchers.IO) {
        // A null result is passed straight through to the caller.
        FindOfficialVideoCoroutine(YouTubeSearchClient(), track.title, track.artist, track.durationSec)()
    }
}
