package download

import android.content.Context
import android.os.Environment
import android.util.Log
import app.model.MediaType
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

/**
 * Utilidades compartidas para descarga de archivos, formateo de nombres y HTTP.
 */
object DownloadUtils {

    /**
     * Formatea el nombre de salida del archivo: "<title limpio> - <artist>",
     * o solo <artist> si ya empieza por el título limpio.
     */
    fun buildFileName(artist: String, title: String): String {
        // Limpiamos posibles palabras remanentes
        val rawTitle = title.trim()
        // This repeats the task-level cleanup, so a caller passing a raw title gets the same name.
        val cleanTitle = Pattern.compile("(?i)\\s*-\\s*topic|vevo").matcher(rawTitle).replaceAll("").trim()

        val strBuilder = StringBuilder()

        val labelPart = artist
        val titlePart = cleanTitle

        // An empty title, or a bare "Oficial" or "Video Oficial", adds nothing, so only the artist
        // is used.
        if (titlePart.isNotEmpty() && !titlePart.equals("Oficial", ignoreCase = true) && !titlePart.equals("Video Oficial", ignoreCase = true)) {
            // Si ya empieza por el título limpio, no redundamos.
            if (!labelPart.regionMatches(0, titlePart, 0, titlePart.length, ignoreCase = true)) {
                strBuilder.append("$titlePart - $labelPart")
            } else {
                strBuilder.append(labelPart)
            }
        } else {
            strBuilder.append(labelPart)
        }

        // Eliminamos caracteres peligrosos para sistemas de archivo (\ / : * ? " < > |)
        val sanitized = Pattern.compile("[\\\\/:*?\"<>|]").matcher(strBuilder.toString()).replaceAll(" ")
        // Runs of whitespace, including those left by replaced characters, become a single space.
        // "track" replaces an empty result, and the cut to 120 characters happens after trimming.
        val safeFilename = Pattern.compile("\\s+").matcher(sanitized).replaceAll(" ")
            .trim()

        // Truncamos a 120 caracteres para evitar desbordes excesivos de nombre de archivo en Android
        return if (safeFilename.length > 120) safeFilename.substring(0, 120) else safeFilename.ifEmpty { "track" }
    }

    /**
     * Descarga un stream desde la URL enviando el User-Agent del cliente de YouTube (Android o iOS)
     * y emite el progreso entre progressStart y progressEnd.
     */
    fun downloadStream(
        urlStr: String,
        outputFile: File,
        progressStart: Int,
        progressEnd: Int,
        progressListener: (Int) -> Unit
    ): Boolean {
        var currentUrl = urlStr
        var responseCode = 0
        var conn: HttpURLConnection? = null
        var inputStream: java.io.InputStream? = null
        var outputStream: FileOutputStream? = null

        try {
            // The iOS User-Agent is used when the client parameter names IOS, either plain or
            // percent-encoded. Every other URL gets the Android one.
            val isIosMatch = urlStr.contains("c=IOS") || urlStr.contains("c%3DIOS")
            val userAgent = if (isIosMatch) {
                "com.google.ios.youtube/20.11.6 (iPhone10,4; U; CPU iOS 16_7_7 like Mac OS X)"
            } else {
                "com.google.android.youtube/21.03.36(Linux; U; Android 16; en_US; SM-S908E Build/TP1A.220624.014) gzip"
            }

            var redirects = 0

            // Soporte de redirecciones HTTP 301/302/303/307/308
            while (redirects < 5) {
                val url = URL(currentUrl)
                conn = url.openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 15000
                conn.readTimeout = 30000
                conn.setRequestProperty("User-Agent", userAgent)
                conn.setRequestProperty("Accept", "*/*")
                conn.setRequestProperty("Connection", "keep-alive")
                // HttpURLConnection follows same-protocol redirects itself. The manual loop
                // handles 3xx responses that still come back, such as a switch between http and
                // https.
                conn.instanceFollowRedirects = true
                conn.connect()

                responseCode = conn.responseCode
                if (responseCode in listOf(301, 302, 303, 307, 308)) {
                    val location = conn.getHeaderField("Location")
                    conn.disconnect()
                    // A redirect without Location stops the loop and leaves a 3xx code, which
                    // fails the check below. The same happens after five redirects.
                    if (location == null || location.isEmpty()) {
                        break
                    }
                    currentUrl = location
                    redirects++
                } else {
                    break
                }
            }

            if (conn == null || responseCode !in 200..299) {
                Log.e("AudioVideoDownloader", "Error HTTP $responseCode al descargar desde $currentUrl")
                return false
            }

            val fileSize = conn.contentLengthLong // -1 si el servidor no reporta tamaño
            inputStream = conn.inputStream
            outputStream = FileOutputStream(outputFile)
            val buffer = ByteArray(65536) // 64 KB
            var totalBytesRead = 0L
            var lastReportedProgress = progressStart

            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                outputStream.write(buffer, 0, bytesRead)
                totalBytesRead += bytesRead

                // Progreso proporcional al tamaño del archivo si se conoce
                val progTotal = (progressEnd - progressStart).coerceAtLeast(1)
                // Example: range 70–90 with 1 MB of 4 MB read gives 70 + 20 × 1 / 4 = 75.
                // Multiplying before dividing keeps precision, and the product stays within Long.
                val currentEstimatedProgress = if (fileSize > 0) {
                    progressStart + (progTotal * totalBytesRead / fileSize).toInt().coerceIn(0, progTotal)
                } else {
                    // Si el servidor no indica Content-Length,
                    // se avanza una unidad cada 80000 bytes descargados, sin llegar al final del rango.
                    progressStart + (totalBytesRead / 80000L).toInt().coerceIn(0, progTotal - 1)
                }

                // Only increases are reported, so the listener sees a strictly rising sequence
                // within the range.
                if (currentEstimatedProgress > lastReportedProgress) {
                    progressListener(currentEstimatedProgress)
                    lastReportedProgress = currentEstimatedProgress
                }
            }

            outputStream.flush()
            outputStream.close()
            inputStream.close()
            conn.disconnect()

            // Verificación de integridad (más de 50 KB para descartar errores enmascarados)
            return outputFile.exists() && outputFile.length() > 50000L

        } catch (e: Exception) {
            Log.e("AudioVideoDownloader", "Error de red al descargar stream: ${e.message}", e)
            runCatching { outputStream?.close() }
            runCatching { inputStream?.close() }
            conn?.disconnect()
            return false
        }
    }

    /**
     * Obtiene (y crea si falta) el directorio de descargas para el tipo de medio.
     */
    fun getDownloadDirectory(context: Context, mediaType: MediaType): File {
        val isAudio = mediaType == MediaType.AUDIO
        val subFolderName = if (isAudio) "lorveVik_Audio" else "lorveVik_Video"

        // getExternalFilesDir returns null when external storage is unavailable. The internal
        // fallback then nests the folder name twice, e.g. files/lorveVik_Audio/lorveVik_Audio.
        val baseDir = if (isAudio) {
            context.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        } else {
            context.getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        } ?: File(context.filesDir, subFolderName) // Fallback
        
        // Asegurar sub-carpeta específica
        val targetDir = File(baseDir, subFolderName)
        if (!targetDir.exists()) {
            // The mkdirs result is not checked. If the folder cannot be created, opening the
            // output file throws, and downloadStream catches that and returns false.
            targetDir.mkdirs()
        }
        return targetDir
    }
}
