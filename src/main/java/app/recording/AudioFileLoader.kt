package app.recording

import android.net.Uri
import android.widget.Toast
import com.lorvevik.app.separar.AbrirAudioActivity
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Importa el audio elegido fuera del hilo principal y lo abre en
// SeparadorActivity. Si no se puede leer o supera los 40 MB avisa y cierra.
suspend fun loadDeviceAudio(activity: AbrirAudioActivity, uri: Uri) {
    // Only the import runs on IO. The toasts and navigation run back on the caller's context.
    val wav = withContext(Dispatchers.IO) { importUri(activity, uri) }
    if (wav == null) {
        Toast.makeText(activity, "No se pudo leer el audio.", Toast.LENGTH_LONG).show()
        activity.finish()
        return
    }
    // The limit is 40 × 1048576 = 41,943,040 bytes. The oversized copy is deleted so it doesn't
    // stay on disk.
    if (wav.length() > 40 * 1048576L) {
        wav.delete()
        Toast.makeText(activity, SeparadorClient.errorMessage("archivo_muy_grande"), Toast.LENGTH_LONG).show()
        activity.finish()
        return
    }
    SeparadorActivity.abrir(activity, wav.path, wav.nameWithoutExtension, false)
    // Every path finishes this activity.
    activity.finish()
}

/** Copies the audio behind [uri] into the app's "importados" folder; null if it can't be read. */
fun importUri(activity: AbrirAudioActivity, uri: Uri): java.io.File? =
    ImportAudioUri(activity, uri, null).invokeSuspend(Unit) as java.io.File?

/** [loadDeviceAudio] as a block for launch; the completion argument is not used. */
class AudioFileLoader(private val activity: AbrirAudioActivity, private val uri: Uri, completion: kotlin.coroutines.Continuation<*>?) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) = loadDeviceAudio(activity, uri)
}
