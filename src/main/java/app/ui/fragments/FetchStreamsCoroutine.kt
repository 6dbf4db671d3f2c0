/*
 * Looks up the video for a search track by passing its title, artist and duration, along with the
 * fragment's search client, to FindOfficialVideoCoroutine on the IO dispatcher. The result may be
 * null.
 */
package app.ui.fragments

import app.model.SearchResult
import app.youtube.FindOfficialVideoCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Busca el video del track en el hilo de IO
open class FetchStreamsCoroutine(private val fragment: SearchFragment, private val track: SearchResult) : suspend () -> SearchResult? {
    override suspend fun invoke(): SearchResult? {
        // The client and track fields are read before the dispatcher switch, so the IO block uses
        // only these captured values.
        val searchClient = fragment.searchClient
        val t = track
        val title = t.title
        val artist = t.artist
        val durationSec = t.durationSec
        return withContext(Dispatchers.IO) {
            FindOfficialVideoCoroutine(
                client = searchClient,
                title = title,
                artist = artist,
                durationSec = durationSec,
            ).invoke()
        }
    }
}
