package app.conversion

import android.content.Context
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Conversión a MP3 (192k) para el código Kotlin: la hace Mp3Converter.convert en el hilo de E/S.
 * Devuelve true si FFmpeg terminó bien y el MP3 pesa más de 50000 bytes.
 */
suspend fun convert(inputPath: String, outputPath: String, context: Context?, title: String?, artist: String?): Boolean =
    suspendCoroutineUninterceptedOrReturn { Mp3Converter.convert(inputPath, outputPath, context, title, artist, it) }

/**
 * Une una pista de video y una de audio en outputPath sin recodificar (VideoAudioMuxTask), en el
 * hilo de E/S. Devuelve true si el archivo resultante pesa más de 50000 bytes.
 */
suspend fun muxVideoAudio(context: Context, videoPath: String, audioPath: String, outputPath: String): Boolean =
    withContext(Dispatchers.IO) { VideoAudioMuxTask(context, videoPath, audioPath, outputPath, null).invokeSuspend(Unit) as Boolean }
