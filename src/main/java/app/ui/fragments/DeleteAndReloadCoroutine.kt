/*
 * Deletes one download through DeleteDownloadsCoroutine on the IO dispatcher, then asks the
 * downloads fragment to reload from the same database.
 */
package app.ui.fragments

import android.content.Context
import db.downloads.DownloadEntity
import db.downloads.DownloadsDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Borra la descarga y recarga la lista
open class DeleteAndReloadCoroutine(private val fragment: DownloadsFragment, private val database: DownloadsDatabase, private val context: Context, private val dl: DownloadEntity) : suspend () -> Unit {
    override suspend fun invoke() {
        // Borrar la descarga en segundo plano
        withContext(Dispatchers.IO) {
            DeleteDownloadsCoroutine(
                context = context,
                dl = dl,
                database = database,
            ).invoke()
        }
        // This runs only after the delete call has returned, so the reload follows the deletion.
        fragment.loadDownloads(database)
    }
}
