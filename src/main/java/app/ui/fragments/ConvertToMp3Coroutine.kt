/*
 * Extracts an MP3 from a downloaded video on the IO dispatcher, then updates the conversion
 * fragment's progress bar, convert button and status text on the calling context. On success it
 * records the result through EntityInsertCoroutine on IO, shows a toast and reloads the fragment's
 * list. A null path shows an error status, and a thrown exception shows its message in the same
 * status text.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast
import com.lorvevik.app.R
import db.downloads.DownloadEntity
import db.downloads.DownloadsDatabase
import download.AudioExtractJob
import download.MediaPublisher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

// Convierte a MP3 y lo registra en la BD
open class ConvertToMp3Coroutine(private val context: Context, private val dl: DownloadEntity, private val fragment: ConversionFragment) : suspend () -> Unit {
    @SuppressLint("SetTextI18n")
    override suspend fun invoke() {
        try {
            val job = AudioExtractJob(
                context = context,
                videoPath = dl.originalPath,
                title = dl.title,
                artist = dl.artist,
            )
            // Extraction runs off the caller's thread; a null result is treated below as a failed
            // conversion.
            val mp3Path = withContext(Dispatchers.IO) {
                job.invoke()
            }
            // If the view binding is gone once extraction finishes, the method returns without
            // touching the UI or writing to the database.
            val b = fragment.binding ?: return
            b.progressBar.visibility = android.view.View.GONE
            b.convertButton.isEnabled = true
            if (mp3Path != null) {
                b.statusText.text = "Convertido ✓ → ${MediaPublisher.getAppMusicPath()}/${File(mp3Path).name}"
                b.statusText.setTextColor(context.getColor(R.color.colorPrimary))
                // Registrar en la base de datos
                withContext(Dispatchers.IO) {
                    EntityInsertCoroutine(
                        database = DownloadsDatabase.cache.get(context),
                        dl = dl,
                        mp3Path = mp3Path,
                    ).invoke()
                }
                Toast.makeText(context, "MP3 listo ✓", Toast.LENGTH_SHORT).show()
                // The reload runs only after the insert has returned, so the list can include the
                // new entry.
                fragment.loadEntities() // Recargar lista
            } else {
                b.statusText.text = "Error al convertir"
                b.statusText.setTextColor(context.getColor(R.color.errorColor))
            }
        } catch (e: Exception) {
            fragment.binding?.let { binding ->
                binding.progressBar.visibility = android.view.View.GONE
                binding.convertButton.isEnabled = true
                binding.statusText.text = "Error: ${e.message}"
                binding.statusText.setTextColor(context.getColor(R.color.errorColor))
            }
        }
    }
}
