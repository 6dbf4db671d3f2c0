/*
 * Runs one video download from start to finish and records it in the downloads table. A row is
 * inserted as downloading before any work starts. The download then runs on the IO dispatcher
 * while its progress updater writes to that row, and the row ends as ready with the published path
 * or as error. User notifications are sent on the main dispatcher.
 */
package download

import android.content.Context
import android.util.Log
import app.account.AccountRepository
import db.downloads.DownloadEntity
import db.downloads.DownloadsDatabase
import db.downloads.copy
import app.model.DownloadStatus
import app.model.SearchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class VideoDownloadJob(
    private val downloadId: String,
    private val item: SearchResult,
    private val videoId: String,
    private val repository: DownloadsDatabase,
    private val context: Context,
    private val format: String
) {
    private val dao = repository.dao

    suspend operator fun invoke() {
        val record = DownloadEntity(
            id = downloadId,
            title = item.title,
            artist = item.artist,
            type = "VIDEO",
            sourceUrl = videoId,
            originalPath = "",
            mp3Path = null,
            status = "DOWNLOADING",
            progress = 0,
            downloadedAt = System.currentTimeMillis()
        )
        // Inserting first makes the entry visible and gives the progress updater a row to update.
        dao.insert(record)
        
        try {
            val result = withContext(Dispatchers.IO) {
                downloadVideo(videoId, item.title, item.artist, format, context, DownloadProgressUpdater(repository, record))
            }
            val videoPath = result.originalPath
            // Success needs both a READY status and a non-empty path; anything else is recorded as
            // an error.
            if (result.status == DownloadStatus.READY && videoPath.isNotEmpty()) {
                val publishedPath = MediaPublisher.publish(
                    context = context,
                    source = File(videoPath),
                    isVideo = true,
                    mimeType = "video/mp4"
                )
                // If publishing returns null, the row keeps the local download path and the
                // notification receives the null path.
                dao.update(record.copy(title = result.title, originalPath = publishedPath ?: videoPath, status = "READY", progress = 100))
                AccountRepository.logEvent(context, "descarga", "${item.title} [$format]", "video")
                withContext(Dispatchers.Main) {
                    notifyVideoSaved(context, publishedPath, format)
                }
            } else {
                dao.update(record.copy(status = "ERROR"))
                withContext(Dispatchers.Main) {
                    notifyVideoError(context, format)
                }
            }
        } catch (e: Exception) {
            // An exception is logged and the row is marked as error, but unlike the failed-status
            // branch no notification is shown.
            Log.e("DownloadQueueManager", "Excepción en cola de descarga de video", e)
            dao.update(record.copy(status = "ERROR"))
        } finally {
            // The download is no longer active, whatever the outcome
            DownloadManager.activeIds.remove(downloadId)
        }
    }
}

/** DownloadEntity with named arguments, one for each column. */
private fun DownloadEntity(
    id: String,
    title: String,
    artist: String,
    type: String,
    sourceUrl: String,
    originalPath: String,
    mp3Path: String?,
    status: String,
    progress: Int,
    downloadedAt: Long,
): DownloadEntity = db.downloads.DownloadEntity(id, title, artist, type, sourceUrl, originalPath, mp3Path, status, progress, downloadedAt)
