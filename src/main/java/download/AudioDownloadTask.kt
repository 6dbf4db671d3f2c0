package download

import android.content.Context
import android.media.MediaScannerConnection
import android.util.Log
import app.model.DownloadRecord
import app.model.DownloadStatus
import app.model.MediaType
import app.youtube.YouTubeSearchClient
import java.io.File
import java.util.UUID
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tarea para descargar el audio o video de una canción.
 * Resuelve la URL del stream con YouTube si hace falta y la vuelca por HTTP al almacenamiento.
 */
suspend fun audioDownloadTask(
    titleRaw: String,
    artist: String,
    mediaType: MediaType,
    urlOrVideoId: String,
    context: Context,
    progressListener: (Int) -> Unit
): DownloadRecord = withContext(Dispatchers.IO) {

    // Sanitización estricta de artefactos: " - Topic", "VEVO", "- topic" se filtran del título
    val cleanTitleStr = titleRaw.trim()
    // The pattern removes every case-insensitive " - topic" and every "vevo" anywhere in the
    // string. The trim afterwards drops any spaces left at the ends.
    val rgx = Pattern.compile("(?i)\\s*-\\s*topic|vevo")
    val cleanedRgx = rgx.matcher(cleanTitleStr).replaceAll("")
    val title = cleanedRgx.trim()

    Log.i("AudioVideoDownloader", "Iniciando descarga: $artist - $title ($mediaType), url/id: $urlOrVideoId")

    val id = UUID.randomUUID().toString()
    val directory = DownloadUtils.getDownloadDirectory(context, mediaType)

    val extension = if (mediaType == MediaType.AUDIO) "m4a" else "mp4"
    // Six characters of the random UUID keep repeated downloads of the same track from sharing a
    // name, e.g. "Song - Artist_3f2a9c.m4a".
    val filename = DownloadUtils.buildFileName(artist, title) + "_${id.take(6)}.$extension"
    val outputFile = File(directory, filename)

    // Si se recibió un enlace o ID de YouTube, se resuelve la URL real del stream
    val isWatchUrl = urlOrVideoId.contains("youtube.com") || urlOrVideoId.contains("youtu.be") || urlOrVideoId.startsWith("yt_") || urlOrVideoId.length == 11

    // A YouTube host, a "yt_" prefix or any 11-character string is sent to resolvePlayableUrl. Anything
    // else is used unchanged as the stream URL.
    val resolution = if (!isWatchUrl) {
        urlOrVideoId // Ya es un URL directo de streaming
    } else {
        val client = YouTubeSearchClient()
        // resolvePlayableUrl may return null, and that case ends as ERROR below.
        client.resolvePlayableUrl(urlOrVideoId)
    }

    Log.i("AudioVideoDownloader", "Stream URL resuelto ($mediaType): $resolution")

    var status = DownloadStatus.ERROR
    var fileSize = 0L

    if (!resolution.isNullOrEmpty()) {
        val isSuccess = DownloadUtils.downloadStream(resolution, outputFile, 0, 100, progressListener)
        // The 50,000-byte floor is checked again here, so a small error body written to disk never
        // becomes READY.
        if (isSuccess && outputFile.exists() && outputFile.length() > 50000L) {
            status = DownloadStatus.READY
            fileSize = outputFile.length()
            progressListener(100)
            Log.i("AudioVideoDownloader", "Descarga completada con éxito: ${outputFile.absolutePath} ($fileSize bytes)")

            // Notificar a MediaScanner nativo de Android para que la indexe en la galería del usuario
            val mime = if (mediaType == MediaType.AUDIO) "audio/mp4" else "video/mp4"
            try {
                MediaScannerConnection.scanFile(context, arrayOf(outputFile.absolutePath), arrayOf(mime)) { _, _ -> }
            } catch (e: Exception) {
                Log.w("AudioVideoDownloader", "MediaScanner no pudo indexar: ${e.message}")
            }
        } else {
            status = DownloadStatus.ERROR
            // The undersized or partial file is removed, so an ERROR record never leaves a file
            // behind.
            outputFile.delete()
        }
    } else {
        status = DownloadStatus.ERROR
        Log.e("AudioVideoDownloader", "No se pudo obtener URL de stream para $urlOrVideoId")
    }

    // title carries the artist and trackName the cleaned title. streamUrl keeps the caller's
    // input, not the resolved stream.
    return@withContext DownloadRecord(
        id = id,
        title = artist,
        trackName = title,
        mediaType = mediaType,
        streamUrl = urlOrVideoId,
        filePath = if (status == DownloadStatus.READY) outputFile.absolutePath else "",
        status = status,
        progressPercent = if (status == DownloadStatus.READY) 100 else 0
    )
}
