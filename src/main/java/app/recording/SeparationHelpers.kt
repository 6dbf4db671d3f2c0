/*
 * Small helpers of the separation flow, under the names SeparationManager calls them by.
 */
package app.recording

import java.io.File

/** A separation in progress (see SeparationManager.tasksFlow). */
typealias SeparationTask = InProgressItem

/** The task's key: the cache key of the song and the mode of tracks. */
val InProgressItem.clave: String
    get() = key

/** The song's hash on the server, once known. */
val InProgressItem.hash: String?
    get() = id

fun InProgressItem.copy(
    clave: String = key,
    titulo: String = title,
    etapa: String = stage,
    hash: String? = id,
): InProgressItem = InProgressItem(clave, titulo, etapa, hash)

object FileHashUtil {
    /** The file's fingerprint: SHA-256 in hex, cut to 32 characters (FileHashJob). */
    @JvmStatic
    fun sha256(file: File): String = FileHashJob(file, null).invokeSuspend(Unit) as String
}

object CancionNombre {
    /** The song title without the video noise ("(Video oficial)", "| Canal", ...). */
    @JvmStatic
    fun limpiarFiltros(titulo: String): String = TitleCleaner.cleanTitle(titulo)
}

/** The separated songs on the phone. */
object DiskDownloads {
    /** Deletes the song's folder and takes it out of every list; true if all of it is gone. */
    @JvmStatic
    fun borrarTemas(context: android.content.Context, hash: String): Boolean =
        DeleteTracksCoroutine(context, hash, null).invokeSuspend(Unit) as Boolean

    /** Keeps the hash in the list of songs still to delete on the server. */
    @JvmStatic
    fun quitarTema(context: android.content.Context, hash: String) {
        AddPendingCoroutine(context, hash, null).invokeSuspend(Unit)
    }
}

object DeleteRequest {
    /** Asks the server to delete the song; null when it did, else the reason it did not. */
    @JvmStatic
    fun enviar(context: android.content.Context, hash: String): String? =
        DeleteRemoteSong(context, hash, null).invokeSuspend(Unit) as String?
}

/** What the separation screens listen to. */
object SeparationEvents {
    /** The separations in progress, each with its current stage (SeparationManager.tasksFlow). */
    @JvmStatic
    val events: kotlinx.coroutines.flow.StateFlow<List<InProgressItem>>
        get() = SeparationManager.tasksFlow
}
