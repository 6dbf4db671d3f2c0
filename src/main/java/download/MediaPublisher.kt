package download

import android.content.Context
import java.io.File

/**
 * Publicación de los archivos descargados en la biblioteca del dispositivo, con argumentos con
 * nombre para Kotlin y estática para Java; el trabajo lo hace AppConfig.
 */
object MediaPublisher {

    @JvmStatic
    fun publish(context: Context, source: File, isVideo: Boolean, mimeType: String): String? =
        AppConfig.publish(context, source, isVideo, mimeType)

    @JvmStatic
    fun getAppMusicPath(): String = AppConfig.getAppMusicPath()

    @JvmStatic
    fun deleteFromMediaStore(context: Context, path: String?) = AppConfig.deleteFromMediaStore(context, path)
}
