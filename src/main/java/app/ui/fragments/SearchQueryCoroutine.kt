/*
 * Runs a search with a limit of 30, using the fragment's source and search client on the IO
 * dispatcher, and returns the result list.
 */
package app.ui.fragments

import app.model.SearchResult
import app.youtube.SearchLambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the search for the query on the IO dispatcher
open class SearchQueryCoroutine(private val fragment: SearchFragment, private val query: String) : suspend () -> List<SearchResult> {
    override suspend fun invoke(): List<SearchResult> {
        // The source and the client are read from the fragment before the switch to IO.
        val svc = fragment
        val searchClient = svc.searchClient
        val source = svc.source
        return withContext(Dispatchers.IO) {
            SearchLambda(source, client = searchClient, query = query, limit = 30).invoke()
        }
    }
}
