/*
 * Reports to the server which administrator messages were shown. The local mensajes_desde mark
 * already keeps them from showing again, so a failed post is only logged.
 */
package app.account

import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/** Marca como leídos en el servidor los mensajes con estos ids. */
internal class MarkMessagesRead(private val token: String, private val ids: JSONArray) {
    fun run() {
        val r = AccountRepository.postJson("/api/acuafy/mensajes/leidos", JSONObject().put("token", token).put("ids", ids))
        if (r.has("error")) Log.w("AcuafyCuenta", "Mensajes leídos: ${r.optString("error")}")
    }
}
