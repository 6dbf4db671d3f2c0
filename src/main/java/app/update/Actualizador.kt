/*
 * The update server side of the app: the published version info, connections to the same server
 * as the account API (AccountRepository.baseUrl, so the acuafy.api property moves both), and the
 * PackageInstaller session that installs a checked APK. The session reports its status to
 * InstalacionReceiver.
 */
package app.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import android.util.Log
import app.account.AccountRepository
import com.lorvevik.app.actualizacion.InstalacionReceiver
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Consulta, descarga e instalación de versiones nuevas. */
object Actualizador {

    /** GET a una ruta del servidor; quien la usa lee la respuesta y la desconecta. */
    @JvmStatic
    fun openConnection(path: String): HttpURLConnection {
        val conn = URL(AccountRepository.baseUrl + path).openConnection() as HttpURLConnection
        conn.connectTimeout = 10000
        conn.readTimeout = 30000
        return conn
    }

    /**
     * La versión publicada: {"versionCode", "versionName", "notas"}. Null si no hay red, la
     * respuesta no es 200 o no trae un versionCode.
     */
    @JvmStatic
    fun fetchUpdateInfo(): UpdateInfo? {
        var conn: HttpURLConnection? = null
        return try {
            conn = openConnection("/api/acuafy/version")
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            val o = JSONObject(conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() })
            if (!o.has("versionCode")) return null
            UpdateInfo(o.optString("versionName"), o.getLong("versionCode"), o.optString("notas"))
        } catch (e: IOException) {
            Log.w("Actualizador", "versión: ${e.message}")
            null
        } catch (e: JSONException) {
            Log.w("Actualizador", "versión: ${e.message}")
            null
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Copia el APK a una sesión de PackageInstaller y la confirma; el resultado (confirmación del
     * usuario, éxito o fallo) llega a InstalacionReceiver. Si algo falla, la sesión se abandona.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun installApk(context: Context, apk: File) {
        val installer = context.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        params.setAppPackageName(context.packageName)
        params.setSize(apk.length())
        val sessionId = installer.createSession(params)
        val session = installer.openSession(sessionId)
        try {
            apk.inputStream().use { input ->
                session.openWrite("acuafy.apk", 0, apk.length()).use { out ->
                    input.copyTo(out)
                    session.fsync(out)
                }
            }
            // The installer fills in the status extras, so the PendingIntent has to be mutable.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
            val status = PendingIntent.getBroadcast(context, sessionId,
                Intent(context, InstalacionReceiver::class.java), flags)
            session.commit(status.intentSender)
        } catch (e: IOException) {
            session.abandon()
            throw e
        } catch (e: RuntimeException) {
            session.abandon()
            throw e
        } finally {
            session.close()
        }
    }
}
