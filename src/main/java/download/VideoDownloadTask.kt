/*
 * Downloads a video at a requested quality and returns a DownloadRecord that describes the result.
 * It cleans the title, builds an mp4 path in the video folder and resolves a stream bundle for the
 * video ID. With no bundle or no formats, the whole job goes to audioDownloadTask in VIDEO mode.
 * Otherwise it downloads a progressive stream directly, or downloads separate video and audio
 * tracks to temporary files and muxes them. Any result that is not READY gets one more attempt
 * from a progressive stream, and only then is the output scanned or deleted.
 */
package download

import android.content.Context
import android.media.MediaScannerConnection
import android.util.Log
import app.model.DownloadRecord
import app.model.DownloadStatus
import app.model.MediaType
import app.conversion.muxVideoAudio
import com.lorvevik.app.util.StreamUtil
import app.youtube.YouTubeSearchClient
import java.io.File
import java.util.UUID
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Tarea para descargar video en la calidad de resolución seleccionada (MP4).
 * Descarga y mezcla (muxa) pistas independientes de video y audio,
 * o emplea el stream progresivo si corresponde.
 */
suspend fun videoDownloadTask(
    titleRaw: String,
    artist: String,
    context: Context,
    quality: String, // p. ej. "360p"
    sourceUrl: String,
    progressListener: (Int) -> Unit
): DownloadRecord = withContext(Dispatchers.IO) {

    // Sanitización estricta de artefactos y sellos de verificación/autogenerados
    val rgx = Pattern.compile("(?i)\\s*-\\s*topic|vevo")
    // This is the same pattern that audioDownloadTask and buildFileName apply, so "Song - Topic"
    // becomes "Song" before it reaches the file name and the record.
    val cleanedRgx = rgx.matcher(titleRaw.trim()).replaceAll("")
    val title = cleanedRgx.trim()

    val id = UUID.randomUUID().toString()
    val directory = DownloadUtils.getDownloadDirectory(context, MediaType.VIDEO)

    // The quality and the first six characters of the UUID keep repeated downloads apart, e.g.
    // "Song - Artist_720p_1a2b3c.mp4".
    val filename = DownloadUtils.buildFileName(artist, title) + "_${quality}_${id.take(6)}.mp4"
    val outputFile = File(directory, filename)

    Log.i("AudioVideoDownloader", "Iniciando descarga de video ($quality): $artist - $title")

    val videoId = StreamUtil.extractVideoId(sourceUrl)
    val client = YouTubeSearchClient()
    val bundle = client.resolveStreams(videoId)

    if (bundle == null || bundle.formats.isEmpty()) {
        Log.w("AudioVideoDownloader", "No se obtuvieron streams para resolución múltiple. Usando fallback estándar.")
        // audioDownloadTask generates its own ID and file name, so the returned record has neither
        // this ID nor the "[quality]" suffix in its title.
        val fallback = audioDownloadTask(title, artist, MediaType.VIDEO, sourceUrl, context, progressListener)
        return@withContext fallback
    }

    // Primer stream progresivo (video y audio en una sola pista), si existe
    val progressiveOption = bundle.formats.firstOrNull { it.isProgressive }

    var status = DownloadStatus.ERROR

    // For 360p, format selection is skipped whenever the bundle holds any progressive stream,
    // whatever that stream's own quality value is.
    if (quality.equals("360p", ignoreCase = true) && progressiveOption != null) {
        Log.i("AudioVideoDownloader", "Descargando stream progresivo directo 360p")
        val isSuccess = DownloadUtils.downloadStream(progressiveOption.downloadUrl, outputFile, 0, 100, progressListener)
        status = if (isSuccess && outputFile.exists() && outputFile.length() > 50000L) DownloadStatus.READY else DownloadStatus.ERROR
    } else {
        // Selección de la resolución solicitada
        val chosenOption = bundle.formats.firstOrNull { it.quality.equals(quality, ignoreCase = true) }
            ?: bundle.formats.firstOrNull { it.quality.contains(quality.replace("p", "")) }
            ?: bundle.formats.last()

        // The option above comes from three tries. The first is an exact quality match. The second
        // is a quality containing the digits, so "1080p" looks for "1080" and can match "1080p60".
        // The last is the final format in the list, so a choice always exists once formats is
        // non-empty.
        Log.i("AudioVideoDownloader", "Intentando descarga en alta definición: itag=${chosenOption.itag}, res=${chosenOption.quality}, isProgressive=${chosenOption.isProgressive}")

        if (chosenOption.isProgressive) {
            // Descarga de una sola pista progresiva de video y audio
            val isSuccess = DownloadUtils.downloadStream(chosenOption.downloadUrl, outputFile, 0, 100, progressListener)
            status = if (isSuccess && outputFile.exists() && outputFile.length() > 50000L) DownloadStatus.READY else DownloadStatus.ERROR
        } else {
            // Muxado (pistas separadas de video y audio)
            val tmpVideoFile = File(directory, "tmp_${id}_video.mp4")
            val tmpAudioFile = File(directory, "tmp_${id}_audio.m4a")

            val videoStreamUrl = chosenOption.downloadUrl
            val audioStreamUrl = chosenOption.audioStreamUrl ?: bundle.audioUrl

            if (!audioStreamUrl.isNullOrEmpty()) {
                // Progress is split across phases: video 0 to 70, audio 70 to 90, 92 at the start
                // of muxing and 100 at the end.
                val videoSuccess = DownloadUtils.downloadStream(videoStreamUrl, tmpVideoFile, 0, 70, progressListener)

                if (videoSuccess && tmpVideoFile.exists() && tmpVideoFile.length() > 50000L) {
                    val audioSuccess = DownloadUtils.downloadStream(audioStreamUrl, tmpAudioFile, 70, 90, progressListener)
                    // The audio track is accepted above 10000 bytes, a lower floor than the 50000
                    // bytes required of video and final files.
                    if (audioSuccess && tmpAudioFile.exists() && tmpAudioFile.length() > 10000L) {
                        progressListener(92) // Fase de muxado

                        val mixSuccess = muxVideoAudio(context, tmpVideoFile.absolutePath, tmpAudioFile.absolutePath, outputFile.absolutePath)
                        if (mixSuccess && outputFile.exists() && outputFile.length() > 50000L) {
                            status = DownloadStatus.READY
                            progressListener(100)
                        }
                        // A failed mux keeps its inputs; they go here either way.
                        tmpVideoFile.delete()
                        tmpAudioFile.delete()
                    } else {
                        Log.w("AudioVideoDownloader", "Audio adaptativo no disponible")
                        tmpVideoFile.delete()
                        tmpAudioFile.delete()
                    }
                } else {
                    Log.w("AudioVideoDownloader", "Video adaptativo no disponible o restringido")
                    tmpVideoFile.delete()
                }
            } else {
                // With no audio URL, the non-progressive video stream is saved by itself as the
                // final output.
                val success = DownloadUtils.downloadStream(videoStreamUrl, outputFile, 0, 100, progressListener)
                status = if (success && outputFile.exists() && outputFile.length() > 50000L) DownloadStatus.READY else DownloadStatus.ERROR
            }
        }
    }

    // Fallback: si la descarga no se concreta, se descarga el stream progresivo
    if (status != DownloadStatus.READY) {
        // Every non-READY result above reaches this point, including a failed mux. The bundle's
        // progressive stream is tried first, then resolvePlayableUrl on the video ID, writing over
        // outputFile with progress restarting at 10.
        Log.w("AudioVideoDownloader", "Descarga adaptativa ($quality) no pudo completarse. Activando fallback a stream progresivo garantizado...")
        // Progress can move backwards here, e.g. from 70 to 10. downloadStream then reports only
        // values above 10.
        progressListener(10)
        val streamUrl = progressiveOption?.downloadUrl ?: client.resolvePlayableUrl(videoId)
        if (!streamUrl.isNullOrEmpty()) {
            val success = DownloadUtils.downloadStream(streamUrl, outputFile, 10, 100, progressListener)
            if (success && outputFile.exists() && outputFile.length() > 50000L) {
                status = DownloadStatus.READY
                progressListener(100)
                Log.i("AudioVideoDownloader", "Fallback progresivo completado con éxito: ${outputFile.absolutePath} (${outputFile.length()} bytes)")
            }
        }
    }

    if (status == DownloadStatus.READY) {
        try {
            MediaScannerConnection.scanFile(context, arrayOf(outputFile.absolutePath), arrayOf("video/mp4")) { _, _ -> }
        } catch (e: Exception) {
            Log.w("AudioVideoDownloader", "MediaScanner error: ${e.message}")
        }
    } else {
        // This removes any partial output left by the failed attempts, and the record's filePath
        // stays empty.
        outputFile.delete()
    }

    // The record title carries the quality, e.g. "Artist [720p]". streamUrl keeps the caller's
    // source URL, not the URL that was actually downloaded.
    return@withContext DownloadRecord(
        id = id,
        title = "$artist [$quality]",
        trackName = title,
        mediaType = MediaType.VIDEO,
        streamUrl = sourceUrl,
        filePath = if (status == DownloadStatus.READY) outputFile.absolutePath else "",
        status = status,
        progressPercent = if (status == DownloadStatus.READY) 100 else 0
    )
}
