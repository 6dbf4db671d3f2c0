package app.ui.fragments

import android.content.Context
import app.model.ResultType
import app.model.SearchResult
import app.recording.DialogClickHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Diálogo de calidad de descarga del video.
// Si el resultado es un TRACK, primero busca su video.
open class ShowQualityDialogCoroutine(
    private val result: SearchResult,
    private val context: Context,
    private val fragment: SearchFragment,
    private val appContext: Context,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Si es TRACK, resolver su video primero
        val resolved = if (result.type == ResultType.TRACK) {
            withContext(Dispatchers.IO) {
                FetchStreamsCoroutine(fragment, result).invoke()
            } ?: result
        } else {
            result
        }
        // The dialog is built after the IO switch returns, so the caller must be on the main
        // thread.
        MaterialAlertDialogBuilder(context)
            .setTitle("Calidad de Descarga del Video")
            .setItems(QUALITY_VIDEO_FORMAT, DialogClickHandler(QUALITY_VIDEO_ARR, appContext, resolved, 7))
            .setNegativeButton("Cancelar", null)
            .show()
    }
    /**
     * Both arrays share positions: the second row, "720p • Alta definición", pairs with "720p".
     * Reordering one needs the same change in the other.
     */
    companion object {
        // Textos mostrados en el diálogo
        private val QUALITY_VIDEO_FORMAT = arrayOf(
            "1080p • Full HD (Máxima calidad)",
            "720p • Alta definición (Recomendado)",
            "480p • Definición estándar",
            "360p • Ahorro de espacio (Rápido)",
        )
        // Calidad elegida para cada opción
        private val QUALITY_VIDEO_ARR = arrayOf("1080p", "720p", "480p", "360p")
    }
}
