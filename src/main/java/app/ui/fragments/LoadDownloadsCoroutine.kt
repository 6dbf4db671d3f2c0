package app.ui.fragments

import db.downloads.DownloadsDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Carga las descargas y las muestra en la lista
open class LoadDownloadsCoroutine(private val model: ConversionFragment, private val fragment: DownloadsDatabase) : suspend () -> Unit {
    override suspend fun invoke() {
        val entities = withContext(Dispatchers.IO) {
            ReadyEntitiesCoroutine(cache = fragment).invoke()
        }
        // items is set even without a view; the adapter is only touched while a binding exists.
        model.items = entities
        model.binding?.let { b ->
            model.adapter.items = entities
            model.adapter.notifyDataSetChanged()
            // This file only sets the empty text and never clears it.
            if (entities.isEmpty()) {
                b.emptyText.text = "Descarga un audio primero"
            }
        }
    }
}
