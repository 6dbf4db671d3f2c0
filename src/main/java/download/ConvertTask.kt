/*
 * Converts an audio item that was already downloaded to MP3 and updates its row. The status is
 * CONVERTING while the conversion runs, and afterwards it returns to READY whether the conversion
 * succeeds, fails or throws. Only a successful conversion sets mp3Path. In every case the item id
 * is removed from DownloadManager.activeIds when the work ends.
 */
package download

import android.content.Context
import app.ui.fragments.DelegatingAction
import db.downloads.DownloadEntity
import db.downloads.DownloadsDatabase
import db.downloads.copy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun convertTask(
    repository: DownloadsDatabase,
    item: DownloadEntity,
    context: Context,
    callback: DelegatingAction,
) {
    try {
        repository.dao.update(item.copy(status = "CONVERTING"))
        val audioPath =
            withContext(Dispatchers.IO) {
                convertAudio(context, item.originalPath, item.title, item.artist)
            }
        if (audioPath != null) {
            repository.dao.update(
                item.copy(
                    mp3Path = audioPath,
                    status = "READY",
                    progress = 100,
                ),
            )
            withContext(Dispatchers.Main) { Mp3SavedNotifier(context, callback) }
        } else {
            // A failed conversion sets the status back to READY, not ERROR, because the
            // originalPath file can still be used.
            repository.dao.update(item.copy(status = "READY"))
            withContext(Dispatchers.Main) { Mp3FailedNotifier(context, callback) }
        }
    } catch (exception: Exception) {
        // A thrown exception is handled the same way as a failure. The status returns to READY and
        // the exception is passed to the notifier.
        repository.dao.update(item.copy(status = "READY"))
        withContext(Dispatchers.Main) { ConversionErrorNotifier(context, exception, callback) }
    } finally {
        DownloadManager.activeIds.remove(item.id)
    }
}
