/*
 * Produces an MP3 for a downloaded file and returns its final path, or null. A file already ending
 * in .mp3 passes through unchanged, and any other file is converted into the cache directory and
 * then published, with a private fallback copy.
 */
package download

import android.content.Context
import android.util.Log
import app.conversion.convert
import java.io.File

class AudioExtractJob(
    private val context: Context,
    private val sourcePath: String,
    private val title: String,
    private val artist: String
) {
    suspend operator fun invoke(): String? {
        val input = File(sourcePath)
        if (input.extension.equals("mp3", ignoreCase = true)) {
            return sourcePath
        }
        // For example, "clip.m4a" becomes "clip.mp3" in the cache, and a failed conversion deletes
        // this partial file.
        val output = File(context.cacheDir, "${input.nameWithoutExtension}.mp3")
        val ok = convert(sourcePath, output.absolutePath, context, title, artist)
        if (!ok) {
            output.delete()
            return null
        }
        // When publishing fails, keep the MP3 next to the source file
        return MediaPublisher.publish(context, output, isVideo = false, mimeType = "audio/mpeg")
            ?: runCatching {
                val dest = File(input.parentFile, output.name)
                output.copyTo(dest)
                output.delete()
                Log.w("MediaPublisher", "MP3 conservado en carpeta privada: ${dest.absolutePath}")
                dest.absolutePath
            }.getOrNull()
    }
}
