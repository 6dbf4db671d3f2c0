/*
 * Tells the server that the session behind this token is closed. The local session is already
 * cleared by then, so a failed post is only logged.
 */
package app.account

import android.util.Log
import org.json.JSONObject

/** Cierra en el servidor la sesión de este token. */
internal class LogoutTask(private val token: String) {
    fun run() {
        val r = AccountRepository.postJson("/api/acuafy/salir", JSONObject().put("token", token))
        if (r.has("error")) Log.w("AcuafyCuenta", "Salir: ${r.optString("error")}")
    }
}
