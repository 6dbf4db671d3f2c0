package download

import android.content.Context
import java.io.File

/**
 * Publicación de los archivos descargados en la biblioteca del dispositivo, con argumentos con
 * nombre para Kotlin y estática para Java; el trabajo lo hace MediaStorePublisher.
 */
object MediaPublisher {

    @JvmStatic
    fun publish(context: Context, source: File, isVideo: Boolean, mimeType: String): String? =
        MediaStorePublisher.publish(context, source, isVideo, mimeType)

    @JvmStatic
    fun getAppMusicPath(): String = MediaStorePublisher.getAppMusicPath()

    @JvmStatic
    fun deleteFromMediaStore(context: Context, path: String?) = MediaStorePublisher.deleteFromMediaStore(context, path)
}
