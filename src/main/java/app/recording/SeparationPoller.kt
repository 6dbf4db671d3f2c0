package app.recording

import android.content.Context
import android.util.Log
import app.account.AccountRepository
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.delay

// Reintenta el endpoint de separación mientras responda 202, hasta obtener 200
// o agotar los intentos del tipo de pista. Cualquier otro código o un error de
// red devuelve null.
suspend fun <T> SeparadorClient.pollSeparation(
    context: Context,
    song: PistaTipo,
    songId: String,
    parser: (String) -> T?,
): T? {
    // Without a token no request is made and the result is null.
    val token = AccountRepository.getToken(context) ?: return null
    // The 3 s pause follows every 202, including the last. So 10 attempts can wait up to 30 s
    // before giving up.
    for (attempt in 0 until song.intentos) {
        val connection = SeparadorClient.openAuthorizedConnection("/api/acuafy/separar/" + song.nombre + "?id=" + songId, token)
        try {
            when (connection.getResponseCode()) {
                200 -> {
                    val json = BufferedReader(InputStreamReader(connection.getInputStream(), Charsets.UTF_8), 8 * 1024)
                        .use { it.readText() }
                    // The JSON is saved only when the parser accepts it, so an unparsable body is
                    // never stored.
                    val result = parser(json) ?: return null
                    SeparadorClient.saveJson(context, songId, song, json)
                    return result
                }
                202 -> Unit
                else -> return null
            }
        } catch (e: IOException) {
            Log.w("SeparadorCliente", "Sin " + song.nombre + " de " + songId + ": " + e.message)
            return null
        } finally {
            // Runs on every exit path, including the returns inside when.
            connection.disconnect()
        }
        delay(3000L)
    }
    return null
}

/** Un sondeo listo para correr: [pollSeparation] con sus argumentos, al invocarlo. */
class SeparationPoller<T>(
    private val context: Context,
    private val stem: PistaTipo,
    private val id: String,
    private val step: (String) -> T?,
) {
    suspend operator fun invoke(): T? = SeparadorClient.pollSeparation(context, stem, id, step)
}
