/*
 * Asks the server's health endpoint whether its separador object reports ayudanteMac as true,
 * using 15-second connect and read timeouts.
 */
package app.recording

import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// True when the server's health report marks the separator helper as available.
fun serverHealthCheck(): Boolean {
    return try {
        val connection = URL(SeparadorClient.servidorSalud() + "/api/acuafy/health").openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        try {
            var helper = false
            // A status other than 200, a missing separador object or a missing flag gives false,
            // and caught I/O or JSON errors also give false.
            if (connection.responseCode != 200) false
            else {
                val body = connection.inputStream.bufferedReader().use { it.readText() }
                val separator = JSONObject(body).optJSONObject("separador")
                if (separator != null) helper = separator.optBoolean("ayudanteMac", false)
                helper
            }
        } finally {
            // Runs on every path, including thrown errors.
            connection.disconnect()
        }
    } catch (ignored: IOException) {
        false
    } catch (ignored: JSONException) {
        false
    }
}
