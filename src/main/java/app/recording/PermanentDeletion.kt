/*
 * Deletes a downloaded track from the phone and asks the server to delete it, keeping a file of
 * hashes whose server request failed. deleteTrack releases the mixer if it holds that track,
 * removes the local files, then sends the request. syncPending retries every listed hash and
 * writes back only those that still fail, through the locked loader and saver.
 */
package app.recording

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

object PermanentDeletion {
    private const val FILE_NAME = "por_borrar.txt"

    @JvmField
    val hashRegex = Regex("^[a-f0-9]{32}$")

    suspend fun deleteTrack(context: Context, hash: String): DeleteStatus {
        val appContext = context.applicationContext
        // The mixer is released on the main thread before the files are removed, but only when its
        // current key is this hash.
        if (MixerHolder.currentKey == hash) {
            withContext(Dispatchers.Main) { MixerHolder.INSTANCE.release() }
        }
        val borrado = withContext(Dispatchers.IO) { DiskDownloads.borrarTemas(appContext, hash) }
        // A failed local delete stops here, so the server is never asked.
        if (!borrado) return DeleteStatus.NO_SE_BORRO
        // A null reason means the server accepted the request; any other value is the failure
        // reason logged below.
        val motivo = withContext(Dispatchers.IO) { DeleteRequest.enviar(appContext, hash) }
            ?: return DeleteStatus.BORRADA
        Log.w("BorradoPermanente", "servidor pendiente para $hash: $motivo")
        withContext(Dispatchers.IO) { DiskDownloads.quitarTema(appContext, hash) }
        return DeleteStatus.SERVIDOR_PENDIENTE
    }

    suspend fun syncPending(context: Context) {
        val appContext = context.applicationContext
        val pendientes = withContext(Dispatchers.IO) { loadPendingTracks(appContext) }
        // With nothing pending the file is left untouched.
        if (pendientes.isEmpty()) return
        val aunPendientes = mutableListOf<String>()
        for (hash in pendientes) {
            val motivo = withContext(Dispatchers.IO) { DeleteRequest.enviar(appContext, hash) }
            // Requests go one at a time; a hash that returns a reason is kept for the next sync.
            if (motivo != null) aunPendientes += hash
        }
        // An empty list deletes the file instead of writing an empty one.
        withContext(Dispatchers.IO) { savePendingTracks(appContext, aunPendientes) }
    }

    @JvmStatic
    fun resultMessage(r: DeleteStatus, titulo: String): String = when (r) {
        DeleteStatus.BORRADA -> "«$titulo» se borró para siempre."
        DeleteStatus.SERVIDOR_PENDIENTE -> "«$titulo» se borró del teléfono; del servidor se borrará en cuanto haya conexión."
        DeleteStatus.NO_SE_BORRO -> "No se pudo borrar «$titulo» del teléfono."
    }

    @JvmStatic
    fun loadPendingTracks(context: Context): List<String> = synchronized(this) {
        try {
            // Only the parent directory of the track path for the name "x" is used; the list sits
            // beside the track files.
            val file = File(SeparadorClient.trackFile(context, "x").parentFile, FILE_NAME)
            if (!file.isFile) return@synchronized emptyList()
            // Lines are trimmed, anything other than exactly 32 lowercase hex characters is
            // dropped, and repeats are removed.
            file.readLines()
                .map { it.trim() }
                .filter { hashRegex.matches(it) }
                .distinct()
        } catch (e: IOException) {
            // A read error yields an empty list, so syncPending then does nothing.
            Log.w("BorradoPermanente", "No se leyeron los pendientes: ${e.message}")
            emptyList()
        }
    }

    @JvmStatic
    fun savePendingTracks(context: Context, hashes: List<String>) = synchronized(this) {
        val file = File(SeparadorClient.trackFile(context, "x").parentFile, FILE_NAME)
        try {
            if (hashes.isEmpty()) {
                file.delete()
                return@synchronized
            }
            // The directory is created first, since writeText does not create missing parents.
            file.parentFile?.mkdirs()
            file.writeText(hashes.joinToString("\n"))
        } catch (e: IOException) {
            Log.w("BorradoPermanente", "No se guardaron los pendientes: ${e.message}")
        }
    }
}
