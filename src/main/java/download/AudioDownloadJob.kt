/*
 * Runs one audio download from start to end: it inserts a DOWNLOADING row, downloads on the IO
 * dispatcher while DownloadProgressUpdater receives progress, and then tries an MP3 conversion and
 * records the path that was published. Every later row update is built with copy from the entity
 * first inserted. Results reach the caller through notifier calls made on the Main dispatcher.
 * Once the work after the insert ends, whether it succeeds or fails, a finally block removes the
 * item id from DownloadManager.activeIds.
 */
package download

import android.content.Context
import android.util.Log
import app.account.AccountRepository
import app.model.DownloadStatus
import app.model.MediaType
import app.model.SearchResult
import db.downloads.DownloadEntity
import db.downloads.DownloadsDatabase
import db.downloads.copy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun runAudioDownloadJob(itemId: String, request: SearchResult, streamUrl: String, repository: DownloadsDatabase, context: Context, listener: ResultCallback) {
    val artistName = request.artist
    val entity =
        DownloadEntity(
            id = itemId,
            title = request.title,
            artist = artistName,
            type = "AUDIO",
            sourceUrl = streamUrl,
            originalPath = "",
            mp3Path = null,
            status = "DOWNLOADING",
            progress = 0,
            downloadedAt = System.currentTimeMillis(),
        )
    // The row is inserted before the try, so this insert is the one database write that the catch
    // and finally blocks do not cover.
    repository.dao.insert(entity)
    try {
        try {
            val result =
                withContext(Dispatchers.IO) {
                    audioDownloadTask(
                        titleRaw = request.title,
                        artist = artistName,
                        mediaType = MediaType.AUDIO,
                        urlOrVideoId = streamUrl,
                        context = context,
                        progressListener = DownloadProgressUpdater(repository, entity),
                    )
                }
            // Both checks must pass. A READY result with an empty originalPath still takes the
            // ERROR branch, because there is no file to convert or publish.
            if (result.status == DownloadStatus.READY && result.originalPath.isNotEmpty()) {
                Log.i("DownloadQueueManager", "Convirtiendo a MP3 y guardando en el dispositivo: " + request.title)
                // Progress is written as 100 here because the download has finished and only the
                // conversion is left.
                repository.dao.update(entity.copy(originalPath = result.originalPath, status = "CONVERTING", progress = 100))
                val audioPath =
                    withContext(Dispatchers.IO) {
                        convertAudio(context, result.originalPath, request.title, artistName)
                    }
                val publishedPath: String?
                if (audioPath != null) {
                    // The downloaded file is deleted only when conversion returned a path, so the
                    // source file stays on disk whenever the MP3 is missing.
                    File(result.originalPath).delete()
                    publishedPath = audioPath
                } else {
                    // Conversion failed: publish the downloaded file as it is
                    val uri =
                        MediaPublisher.publish(
                            context,
                            File(result.originalPath),
                            false,
                            "audio/mp4",
                        )
                    // If publish returns null, the raw download path is recorded, so publishedPath
                    // is never null at the update below.
                    publishedPath = uri ?: result.originalPath
                }
                // mp3Path gets the MP3 path, so it stays null when conversion failed.
                // originalPath holds whatever was published.
                repository.dao.update(
                    entity.copy(
                        originalPath = publishedPath,
                        mp3Path = audioPath,
                        status = "READY",
                        progress = 100,
                    ),
                )
                AccountRepository.logEvent(context, "descarga", request.title, "audio")
                // audioPath can be null here, and that tells the notifier that the unconverted
                // file was published.
                withContext(Dispatchers.Main) { AudioSavedNotifier(audioPath, context, listener, publishedPath) }
            } else {
                repository.dao.update(entity.copy(status = "ERROR"))
                withContext(Dispatchers.Main) { AudioErrorNotifier(context, listener) }
            }
        } catch (e: Exception) {
            Log.e("DownloadQueueManager", "Excepción en cola de descarga de audio", e)
            // Any exception thrown in the inner block, including one from the notifier calls,
            // lands here and marks the row ERROR.
            repository.dao.update(entity.copy(status = "ERROR"))
            withContext(Dispatchers.Main) { AudioFailureCallback(listener) }
        }
    } finally {
        // This runs even when the catch block itself throws, so the id cannot stay in activeIds
        // after this function exits.
        DownloadManager.activeIds.remove(itemId)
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
