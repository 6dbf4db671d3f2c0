/*
 * Resumes a stored session by posting the saved token, with device info, to the session endpoint.
 * It then returns the cached usuario and nombre, or an error code.
 */
package app.account

import android.content.Context
import org.json.JSONObject

internal class LoadSessionTask(private val context: Context) {
    suspend fun run(): AccountResult {
        val prefs = AccountRepository.getPrefs(context)
        // Without a stored token, no request is made.
        val token = prefs.getString("token", null) ?: return AccountResult.Error("sesion_invalida")

        val payload = AccountRepository.addDeviceInfo(context, JSONObject().put("token", token))
        val r = AccountRepository.postJson("/api/acuafy/sesion", payload)
        val err = r.optString("error", "")
        
        if (err.isNotEmpty()) {
            // Only codes in knownErrors end the session; any other error, sin_red included, still
            // succeeds with the cached data.
            return if (err in AccountRepository.knownErrors) {
                AccountResult.Error(err)
            } else {
                // Otro error: entrar igual con los datos guardados.
                AccountResult.Success(prefs.getString("usuario", "") ?: "", prefs.getString("nombre", "") ?: "")
            }
        }
        // Queued events are flushed only after the session call succeeds.
        AccountRepository.flushEvents(context)
        return AccountResult.Success(prefs.getString("usuario", "") ?: "", prefs.getString("nombre", "") ?: "")
    }

    /** run() under the call form the session check uses. */
    suspend operator fun invoke(): AccountResult = run()
}
