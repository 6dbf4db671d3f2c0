package app.youtube

import app.model.LibrarySection
import app.model.SearchResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

// Kotlin callers run the search and the official-video lookup as suspend functions:
// SearchLambda(section, client, query, limit)() and FindOfficialVideoCoroutine(client, title, artist, durationSec)().

@Suppress("UNCHECKED_CAST")
fun SearchLambda(section: LibrarySection, client: YouTubeSearchClient, query: String, limit: Int): suspend () -> List<SearchResult> = {
    coroutineScope(SearchLambda(section, client, query, limit, null) as suspend CoroutineScope.() -> List<SearchResult>)
}

@Suppress("UNCHECKED_CAST")
fun FindOfficialVideoCoroutine(client: YouTubeSearchClient, title: String, artist: String, durationSec: Long): suspend () -> SearchResult? = {
    coroutineScope(FindOfficialVideoCoroutine(client, title, artist, durationSec, null) as suspend CoroutineScope.() -> SearchResult?)
}
