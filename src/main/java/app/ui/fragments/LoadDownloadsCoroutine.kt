/*
 * Reads the entities from ReadyEntitiesCoroutine on IO and stores them in the conversion fragment.
 * The adapter and the empty-list hint are updated only while the view binding exists.
 */
package app.ui.fragments

import db.downloads.DownloadsDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Carga las descargas y las muestra en la lista
open class LoadDownloadsCoroutine(private val fragment: ConversionFragment, private val database: DownloadsDatabase) : suspend () -> Unit {
    override suspend fun invoke() {
        val entities = withContext(Dispatchers.IO) {
            ReadyEntitiesCoroutine(database = database).invoke()
        }
        // The items are stored even when the view is gone, unlike the adapter update below.
        fragment.items = entities
        fragment.binding?.let { b ->
            fragment.adapter.items = entities
            fragment.adapter.notifyDataSetChanged()
            if (entities.isEmpty()) {
                b.fileNameText.text = "Descarga un audio primero"
            }
        }
    }
}
