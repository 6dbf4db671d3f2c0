/*
 * Keeps the account state in the acuafy_cuenta SharedPreferences file: token, usuario, nombre and
 * a JSON array of pending events. It talks to the server through postJson, which returns network
 * and parse failures as an object with an error key instead of throwing. logEvent appends to the
 * queue under the lock monitor and starts a background flush. flushEvents, serialised by the
 * mutex, sends batches and removes each one only after its post succeeds. logout clears the whole
 * file before calling the server.
 */
package app.account

import app.model.SearchResult
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Resultado de una operación de cuenta. */
sealed interface AccountResult {
    data class Success(val usuario: String, val nombre: String) : AccountResult
    data class Error(val code: String) : AccountResult
}

/** The error code under the name the auth screen reads. */
val AccountResult.Error.message: String get() = code

/** AccountResult.Error under the name the session check uses. */
typealias ErrorResult = AccountResult.Error

/** Cuentas y eventos de Acuafy. Usa la API Web sobre /api/acuafy/. */
internal object AccountRepository {

    /**
     * SupervisorJob keeps one failed background launch from cancelling the others started from
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Cola de eventos locales: se acumula sin red y se envía después.
    private val lock = Object()
    /**
     * The mutex runs one flush at a time without blocking a thread during the post. The lock
     * monitor only guards the short read-modify-write of the queue string, so logEvent can append
     * while a post is in flight.
     */
    private val mutex = Mutex()

    /** Errores del servidor que significan «ya no tienes sesión». */
    @JvmField
    internal val knownErrors = setOf("sesion_invalida", "cuenta_bloqueada")

    /** Añade al envío el dispositivo y la versión de la app. */
    @Throws(JSONException::class)
    internal fun addDeviceInfo(context: Context, payload: JSONObject): JSONObject {
        // trim drops the stray space when one of the two Build fields is empty.
        payload.put("dispositivo", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
        // A failed package lookup is logged and sent as an empty version rather than failing the
        // payload.
        payload.put("version", try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            Log.w("AcuafyCuenta", "Sin versión de la app: ${e.message}")
            ""
        })
        return payload
    }

    /** Envía los eventos pendientes; los que no haya podido, quedarán para la siguiente. */
    internal suspend fun flushEvents(context: Context) {
        mutex.withLock {
            while (true) {
                // The token is reread every round, so a logout between batches ends the loop.
                val token = getPrefs(context).getString("token", null) ?: return
                // Copies at most the first 50 queued entries; with 120 queued, the rounds send 50,
                // 50 and 20.
                val lote = synchronized(lock) {
                    val pendientes = loadPendingEvents(context)
                    JSONArray().also { out ->
                        for (i in 0 until minOf(50, pendientes.length())) out.put(pendientes.get(i))
                    }
                }
                if (lote.length() == 0) return

                val payload = JSONObject().put("token", token).put("eventos", lote)
                // Any error key, sin_red from postJson included, stops this flush with the batch
                // still at the head of the queue.
                if (postJson("/api/acuafy/eventos", payload).has("error")) return // la cola queda intacta
                // The queue is reread because logEvent may have appended during the post; skipping
                // the first lote.length() entries keeps those newcomers.
                synchronized(lock) {
                    val restantes = loadPendingEvents(context)
                    val nuevaCola = JSONArray()
                    for (i in lote.length() until restantes.length()) nuevaCola.put(restantes.get(i))
                    context.applicationContext.getSharedPreferences("acuafy_cuenta", 0).edit().putString("eventos_pendientes", nuevaCola.toString()).apply()
                }
            }
        }
    }


    /**
     * Stores the returned token and user fields over any previous session; optString turns missing
     * fields into empty strings.
     */
    internal fun parseLoginResponse(context: Context, r: JSONObject): AccountResult {
        val u = r.optJSONObject("usuario") ?: return AccountResult.Error("respuesta_no_valida")
        val usuario = u.optString("usuario")
        val nombre = u.optString("nombre")
        getPrefs(context).edit()
            .putString("token", r.optString("token"))
            .putString("usuario", usuario)
            .putString("nombre", nombre)
            .apply()
        return AccountResult.Success(usuario, nombre)
    }

    /** Crea la cuenta y deja abierta su sesión. */
    internal fun register(context: Context, nombre: String, usuario: String, email: String, clave: String): AccountResult {
        val payload = addDeviceInfo(context, JSONObject()
            .put("nombre", nombre).put("usuario", usuario).put("email", email).put("clave", clave))
        val r = postJson("/api/acuafy/registro", payload)
        val err = r.optString("error", "")
        return if (err.isNotEmpty()) AccountResult.Error(err) else parseLoginResponse(context, r)
    }

    /** Entra con usuario y contraseña. */
    internal fun login(context: Context, usuario: String, clave: String): AccountResult {
        val payload = addDeviceInfo(context, JSONObject().put("usuario", usuario).put("clave", clave))
        val r = postJson("/api/acuafy/entrar", payload)
        val err = r.optString("error", "")
        return if (err.isNotEmpty()) AccountResult.Error(err) else parseLoginResponse(context, r)
    }

    /**
     * Mensajes del administrador posteriores a mensajes_desde. Sin sesión, sin red o ante un error
     * del servidor la lista queda vacía.
     */
    internal fun fetchAdminMessages(context: Context): List<AdminMessage> {
        val token = getToken(context) ?: return emptyList()
        val desde = getPrefs(context).getLong("mensajes_desde", 0L)
        val r = postJson("/api/acuafy/mensajes", JSONObject().put("token", token).put("desde", desde))
        val lista = r.optJSONArray("mensajes") ?: return emptyList()
        val mensajes = ArrayList<AdminMessage>()
        for (i in 0 until lista.length()) {
            val m = lista.optJSONObject(i) ?: continue
            val t = m.optLong("t", 0L)
            // Those already seen stay out even if the server sends them again.
            if (t > desde) mensajes.add(AdminMessage(m.optLong("id"), t, m.optString("texto")))
        }
        return mensajes
    }

    /**
     * Guarda como visto el mensaje más reciente (mensajes_desde nunca retrocede) y avisa al
     * servidor con los ids; sin token solo avanza la marca local.
     */
    @JvmStatic fun markAdminMessagesSeen(context: Context, messages: List<AdminMessage>) {
        if (messages.isEmpty()) return
        val prefs = getPrefs(context)
        val newest = messages.maxOf { it.timestamp }
        prefs.edit().putLong("mensajes_desde", maxOf(prefs.getLong("mensajes_desde", 0L), newest)).apply()
        val token = prefs.getString("token", null) ?: return
        val ids = JSONArray()
        for (m in messages) ids.put(m.id)
        scope.launch { MarkMessagesRead(token, ids).run() }
    }

    @JvmStatic @JvmName("logEvent")
    internal fun logEvent(context: Context, tipo: String, texto: String, extra: String) {
        // Blank text, and calls made without a session, are dropped without being queued.
        if (texto.isBlank()) return
        val ctx = context.applicationContext
        if (!hasSession(ctx)) return
        
        synchronized(lock) {
            val pendientes = loadPendingEvents(ctx)
            // Text is trimmed and cut to 140 characters; t is the local time in milliseconds.
            pendientes.put(JSONObject()
                .put("tipo", tipo).put("texto", texto.trim().take(140))
                .put("extra", extra).put("t", System.currentTimeMillis()))
            // Keeps the newest 300: with 301 entries after the append, desde is 1 and the oldest
            // entry is dropped.
            val desde = maxOf(0, pendientes.length() - 300) // nunca más de 300 pendientes
            val recortada = JSONArray()
            for (i in desde until pendientes.length()) recortada.put(pendientes.get(i))
            ctx.applicationContext.getSharedPreferences("acuafy_cuenta", 0).edit().putString("eventos_pendientes", recortada.toString()).apply()
        }
        // Every logged event starts a flush; the mutex makes overlapping launches run one after
        // another.
        scope.launch { SyncEventsTask(ctx).run() }
    }

    /**
     * Tells the account server that a song went into a playlist, in the background; without a
     * session nothing is sent, and a failed post is not retried (the local list already has it).
     */
    @JvmStatic
    internal fun addSongToPlaylist(context: Context, playlistId: String, result: SearchResult) {
        val token = getToken(context) ?: return
        val payload = JSONObject().put("token", token).put("lista", playlistId).put("id", result.id)
            .put("titulo", result.title).put("artista", result.artist)
        scope.launch { postJson("/api/acuafy/listas/agregar", payload) }
    }

    /** Cierra la sesión (borra también la cola pendiente de esta cuenta). */
    @JvmStatic @JvmName("logout")
    internal fun logout(ctx: Context) {
        val appCtx = ctx.applicationContext
        // The token is read before the clear so that the server logout can still be sent with it.
        val token = appCtx.applicationContext.getSharedPreferences("acuafy_cuenta", 0).getString("token", null)
        // Clearing the whole file also drops the pending queue and the stored user data.
        appCtx.applicationContext.getSharedPreferences("acuafy_cuenta", 0).edit().clear().apply()
        if (token != null) scope.launch { LogoutTask(token).run() }
    }

    /**
     * A stored queue that is not valid JSON is read as empty, so the next write replaces it.
     */
    internal fun loadPendingEvents(context: Context): JSONArray =
        try {
            JSONArray(context.applicationContext
                .getSharedPreferences("acuafy_cuenta", 0).getString("eventos_pendientes", "[]"))
        } catch (e: JSONException) {
            JSONArray()
        }

    /** Traduce los códigos de error del servidor a mensajes en español. */
    @JvmStatic @JvmName("errorMessage")
    internal fun errorMessage(code: String): String = when (code) {
        "usuario_no_valido" -> "El usuario debe tener de 3 a 24 caracteres: letras minúsculas, números, punto, guion o guion bajo."
        "clave_no_valida" -> "La contraseña debe tener al menos 6 caracteres."
        "nombre_no_valido" -> "Escribe tu nombre."
        "usuario_ocupado" -> "Ese usuario ya existe. Elige otro."
        "registro_cerrado" -> "Por ahora no se están aceptando cuentas nuevas."
        "datos_incorrectos" -> "Usuario o contraseña incorrectos."
        "demasiados_intentos" -> "Demasiados intentos. Espera 10 minutos e inténtalo de nuevo."
        "cuenta_bloqueada" -> "Tu cuenta está bloqueada. Contacta al administrador."
        "sesion_invalida" -> "Tu sesión terminó. Vuelve a entrar."
        "sin_red" -> "No hay conexión con el servidor. Revisa tu internet."
        else -> "No se pudo completar ($code)."
    }

    /**
     * Servidor de la API. La propiedad del sistema acuafy.api, si está puesta, lo reemplaza (pruebas
     * y servidores locales); se lee una sola vez.
     */
    @JvmField
    internal val baseUrl: String = System.getProperty("acuafy.api") ?: "https://api.example:10000"

    /** POST JSON; ante fallos de red o respuestas no válidas devuelve {"error":...}. */
    @Throws(IOException::class, JSONException::class)
    internal fun postJson(path: String, payload: JSONObject): JSONObject {
        // Each call opens a new connection with a 10 s connect and 15 s read timeout, closed in
        // finally.
        val conn = URL(baseUrl + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = 10000
        conn.readTimeout = 15000
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        return try {
            conn.outputStream.use { it.write(payload.toString().toByteArray(Charsets.UTF_8)) }
            // Non-2xx bodies are read from errorStream, so a server error field reaches callers
            // unchanged. An empty body becomes http_ plus the status code, for example http_500.
            val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
            val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            if (raw.isBlank()) JSONObject().put("error", "http_${conn.responseCode}") else JSONObject(raw)
        } catch (e: IOException) {
            Log.w("AcuafyCuenta", "Sin red en $path: ${e.message}")
            JSONObject().put("error", "sin_red")
        } catch (e: JSONException) {
            Log.w("AcuafyCuenta", "Respuesta no válida en $path: ${e.message}")
            JSONObject().put("error", "respuesta_no_valida")
        } finally {
            conn.disconnect()
        }
    }

    internal fun getPrefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences("acuafy_cuenta", 0)

    /**
     * A stored empty token counts as no session, just as getToken returns null for it.
     */
    @JvmStatic @JvmName("hasSession")
    internal fun hasSession(context: Context): Boolean =
        !getPrefs(context).getString("token", null).isNullOrEmpty()

    @JvmStatic @JvmName("getToken")
    internal fun getToken(ctx: Context): String? = ctx.applicationContext.getSharedPreferences("acuafy_cuenta", 0)
        .getString("token", null)?.takeIf { it.isNotEmpty() }
}
