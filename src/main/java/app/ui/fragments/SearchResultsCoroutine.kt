package app.ui.fragments

import android.view.View
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the search, loads the results into the adapter and restores the search UI when done
open class SearchResultsCoroutine(private val fragment: SearchFragment, private val query: String) : suspend () -> Unit {
    override suspend fun invoke() {
        try {
            val results = withContext(Dispatchers.IO) {
                SearchQueryCoroutine(fragment, query).invoke()
            }
            // Back on the caller's dispatcher; items and adapter get the same list before
            // notifying.
            fragment.items = results
            fragment.adapter.mediaItems = results
            fragment.adapter.notifyDataSetChanged()

            // Si no hay resultados, mostrar mensaje
            fragment.binding?.let { b ->
                if (results.isEmpty()) {
                    b.messageText.text = "No se encontraron resultados"
                    b.messageText.visibility = View.VISIBLE
                } else {
                    b.messageText.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            fragment.binding?.messageText?.visibility = View.GONE
            // Mostrar el error en un toast
            fragment.context?.let {
                // Any search failure ends here; no toast is shown once the fragment has no
                // context.
                Toast.makeText(it, "Error de búsqueda: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        } finally {
            // Restaurar estado del buscador
            fragment.searchPending = false
            // The finally block runs on success, error and cancellation; without a view only the
            // flag is reset.
            fragment.binding?.let { b ->
                b.searchButton.isEnabled = true
                b.searchButton.alpha = 1f
                b.swipeRefresh.isRefreshing = false
            }
        }
    }
}
