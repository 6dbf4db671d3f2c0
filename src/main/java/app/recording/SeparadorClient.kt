/*
 * Talks to the separation service and manages each song's folder under the app's files directory.
 * Network calls go through openAuthorizedConnection, which adds the bearer token. The suspend
 * entry points move work to the IO dispatcher and hand it to poller or downloader objects.
 * parseStatus turns a service reply into a SeparationResult, and errorMessage turns failure codes
 * into user text. JSON writes and track downloads both write to a temporary file that is then
 * renamed into place, and the mutex is the only shared state.
 */
package app.recording

import android.content.Context
import android.util.Log
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Cliente del separador: consulta el servicio que separa los instrumentos y
 * descarga las pistas.
 *
 * Las respuestas traen "estado" (en_cola, procesando, listo, error) y, si pasa
 * algo, "error".
 */
object SeparadorClient {

  private const val TAG = "SeparadorCliente"

  /** Las cuatro pistas de la separación de siempre. */
  val PISTAS_BASE = listOf("voz", "bateria", "bajo", "otros")

  /** Las seis pistas de la separación completa. */
  val PISTAS_COMPLETAS = listOf("voz", "bateria", "bajo", "guitarra", "piano", "otros")

  /** Las dos voces en que se divide la pista "voz". */
  @JvmField
  val VOCES_DETALLE = listOf("voz_principal", "coros")

  /** Deja pasar una sola separación a la vez. */
  private val mutex = Mutex()

  /** Dirección del servicio; la propiedad del sistema "acuafy.separador" la reemplaza. */
  const val SERVIDOR = "https://servidor.example:10000"

  /** Dirección del chequeo de salud; la reemplaza la propiedad "acuafy.separador.health". */
  const val SERVIDOR_SALUD = "https://separator-host.example:10000"

  @JvmStatic
  fun servidor(): String = System.getProperty("acuafy.separador") ?: SERVIDOR

  @JvmStatic
  fun servidorSalud(): String = System.getProperty("acuafy.separador.health") ?: SERVIDOR_SALUD

  /** Abre una conexión al servicio con el token de la sesión. */
  @JvmStatic
  fun openAuthorizedConnection(path: String, token: String): HttpURLConnection {
    // The path, query string included, is appended to the fixed base address; the connection is
    // not opened here, so the caller must read the response and disconnect.
    val connection = URL("${servidor()}$path").openConnection() as HttpURLConnection
    // Connecting may wait up to 15 s and each read up to 60 s; a timeout reaches the caller as an
    // IOException.
    connection.connectTimeout = 15_000
    connection.readTimeout = 60_000
    connection.setRequestProperty("Authorization", "Bearer $token")
    return connection
  }

  /** Carpeta donde se guardan las pistas de cada canción. */
  @JvmStatic
  fun getSeparationDir(ctx: Context, id: String): File = File(ctx.filesDir, "separadas/$id")

  /** Abre el análisis guardado, si la canción ya se analizó. */
  @JvmStatic
  fun loadAnalysis(ctx: Context, id: String): Analysis? =
    readSeparationFile(ctx, id, PistaTipo.ANALISIS)?.let { Analysis.desdeJson(it) }

  /** Trae el análisis de la canción, o null si no pudo. */
  suspend fun fetchAnalysis(context: Context, id: String): Analysis? =
    withContext(Dispatchers.IO) {
      // The poller gets the stored-file type and a parser and is invoked at once; its result type
      // follows the parser, here Analysis.
      SeparationPoller(
        context = context,
        stem = PistaTipo.ANALISIS,
        id = id,
        step = Analysis::desdeJson,
      )()
    }

  /** Trae la letra de la canción, o null si no pudo. */
  suspend fun fetchLyrics(context: Context, id: String): Lyrics? =
    withContext(Dispatchers.IO) {
      SeparationPoller(
        context = context,
        stem = PistaTipo.LETRA,
        id = id,
        step = Lyrics::desdeJson,
      )()
    }

  /**
   * Separa la canción, de a una a la vez. Devuelve en qué terminó la separación.
   *
   * [completas] pide las seis pistas en vez de cuatro.
   */
  suspend fun separate(
    context: Context,
    id: String,
    completas: Boolean,
    onProgress: ((Int) -> Unit)?,
  ): SeparationResult = mutex.withLock {
    // The lock is taken before switching to IO and held until the downloader returns, so a second
    // caller suspends until the first separation ends.
    withContext(Dispatchers.IO) {
      TrackDownloader(
        context = context,
        id = id,
        stems = if (completas) PISTAS_COMPLETAS else PISTAS_BASE,
        onProgress = onProgress,
      )()
    }
  }

  /** Pregunta al servicio en qué va la separación [id]. */
  suspend fun fetchStatus(ctx: Context, id: String): SeparationResult =
    withContext(Dispatchers.IO, FetchStatusJob(ctx, id, null).asBlock())

  /**
   * Sube el audio para separarlo en 4 o 6 pistas; [onProgress] recibe el porcentaje subido.
   * Devuelve el id que calculó el servicio (o null) y en qué quedó la separación.
   */
  suspend fun uploadAudio(
    ctx: Context,
    file: File,
    title: String,
    six: Boolean,
    onProgress: (Int) -> Unit,
  ): Pair<String?, SeparationResult> =
    withContext(Dispatchers.IO, UploadAudioJob(ctx, file, title, six, onProgress, null).asBlock())

  /** La letra de la canción (la trae si no está guardada), o null si no pudo. */
  suspend fun descargarLetra(context: Context, id: String): Lyrics? = fetchLyrics(context, id)

  /** The folder of the song's stems (getSeparationDir). */
  @JvmStatic
  fun trackFile(ctx: Context, id: String): File = getSeparationDir(ctx, id)

  /** True si el servicio anuncia el motor rápido (el ayudante está disponible). */
  fun isMotorRapido(): Boolean = serverHealthCheck()

  /**
   * Divide la pista de voz en voz principal y coros. Devuelve "no_se_dividio" si
   * el servicio no lo hizo, o el resultado de bajar las voces.
   */
  suspend fun splitVoices(context: Context, id: String): String? {
    val voces: JSONObject? = withContext(Dispatchers.IO) {
      SeparationPoller(
        context = context,
        stem = PistaTipo.VOCES,
        id = id,
        step = { json: String -> JSONObject(json) },
      )()
    }
    // A null poll result stops here with the code that errorMessage maps to the voice-split
    // message; otherwise the voices are downloaded.
    if (voces == null) return "no_se_dividio"
    return withContext(Dispatchers.IO) {
      VoiceDownloader(context, id)()
    }
  }

  /**
   * Edita el JSON guardado de la canción y lo marca como editado.
   * Devuelve true si se pudo.
   */
  @JvmStatic
  fun editSeparation(
    activity: SeparadorActivity,
    id: String,
    tipo: PistaTipo,
    editor: (org.json.JSONObject) -> Unit,
  ): Boolean {
    // A missing or unreadable file fails early, without calling editor.
    val content = readSeparationFile(activity, id, tipo) ?: return false
    return try {
      val obj = org.json.JSONObject(content)
      editor(obj)
      // This is set after editor runs, so the mark is present whatever editor did to the object.
      obj.put("editado", true)
      saveJson(activity, id, tipo, obj.toString())
    } catch (e: org.json.JSONException) {
      Log.w(TAG, "No se pudo editar ${tipo.fileName} de $id: ${e.message}")
      false
    }
  }

  /**
   * Baja una pista a [output] pasando por un archivo parcial, para que no quede
   * un archivo cortado en la ruta final.
   *
   * Devuelve null si bajó todo bien, o el código del fallo.
   */
  @JvmStatic
  fun downloadStem(id: String, stem: String, token: String, output: File): String? {
    val connection = openAuthorizedConnection("/api/acuafy/separar/pista?id=$id&p=$stem", token)
    // The nanosecond suffix keeps two downloads of the same track from sharing one partial file,
    // and keeping it beside output lets the rename stay within one directory.
    val partial = File(output.parentFile, "${output.name}.${System.nanoTime()}.parcial")
    return try {
      if (connection.responseCode != HttpURLConnection.HTTP_OK) {
        val json = readJsonResponse(connection)
        // The service's own error code comes first; without one, the HTTP status becomes the code,
        // so 404 gives "http_404".
        json.optString("error").ifEmpty { "http_${connection.responseCode}" }
      } else {
        // Copies with a 64 KiB buffer, and both streams are closed even if the copy fails.
        connection.inputStream.use { input -> partial.outputStream().use { input.copyTo(it, 64 * 1024) } }
        if (partial.length() == 0L) {
          "pista_vacia"
        } else if (partial.renameTo(output) || output.isFile && output.length() > 0) {
          null
        } else {
          Log.w(TAG, "No se pudo mover $stem a ${output.path}")
          "no_se_guardo"
        }
      }
    } catch (e: IOException) {
      Log.w(TAG, "No se bajó $stem: ${e.message}")
      "sin_red"
    } finally {
      // After a successful rename the partial name no longer exists, so this only removes what a
      // failed or empty download left behind.
      partial.delete()
      connection.disconnect()
    }
  }

  /** Lee el archivo guardado de la canción, o null si no está o no se pudo leer. */
  @JvmStatic
  fun readSeparationFile(ctx: Context, id: String, tipo: PistaTipo): String? {
    val file = File(getSeparationDir(ctx, id), tipo.fileName)
    // Only a regular file is read; a folder with that name counts as missing.
    return if (!file.isFile) null else try {
      file.readText()
    } catch (e: IOException) {
      Log.w(TAG, "No se leyó ${tipo.fileName} de $id: ${e.message}")
      null
    }
  }

  /**
   * Guarda el JSON pasando por un archivo temporal, si la carpeta de la canción existe.
   * Devuelve true si quedó guardado.
   */
  fun saveJson(ctx: Context, id: String, tipo: PistaTipo, json: String): Boolean {
    val dir = getSeparationDir(ctx, id)
    // Nothing is written when the song has no folder yet.
    if (dir.isDirectory) {
      val name = tipo.fileName
      var temp = File(dir, "$name.tmp")
      try {
        temp.outputStream().use { it.write(json.toByteArray()) }
        // Anyone reading the final name sees either the previous text or the whole new one, never
        // a half-written file.
        if (!temp.renameTo(File(dir, name))) Log.w(TAG, "No se movió $name de $id") else return true
      } catch (e: IOException) {
        Log.w(TAG, "No se guardó $name de $id: ${e.message}")
      } finally {
        temp.delete()
      }
    }
    return false
  }

  /** Lee lo que mandó el servicio y dice en qué va. */
  @JvmStatic
  fun parseStatus(reply: JSONObject): SeparationResult {
    // A non-empty "error" is checked before "estado", so {"estado":"listo","error":"x"} yields
    // ErrorResult("x").
    reply.optString("error").takeIf { error -> error.isNotEmpty() }?.let { error ->
      return SeparationResult.ErrorResult(error)
    }
    // A queued reply without "posicion" counts as position 1, and an unknown or missing estado
    // becomes "respuesta_no_valida".
    return when (reply.optString("estado")) {
      "en_cola" -> SeparationResult.QueuePosition(reply.optInt("posicion", 1))
      "listo" -> SeparationResult.Listo
      "procesando" -> SeparationResult.Procesando
      "error" -> SeparationResult.ErrorResult(reply.optString("error", "fallo"))
      else -> SeparationResult.ErrorResult("respuesta_no_valida")
    }
  }

  /** Lee la respuesta JSON del servicio; si no se puede, devuelve un objeto con el "error". */
  @JvmStatic
  fun readJsonResponse(connection: HttpURLConnection): JSONObject {
    return try {
      // Bodies of non-2xx replies come from errorStream, which can be null; a null stream or a
      // blank body falls back to "http_<code>".
      val stream = if (connection.responseCode in 200..299) connection.inputStream else connection.errorStream
      val body = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
      if (body.isBlank()) JSONObject().put("error", "http_${connection.responseCode}") else JSONObject(body)
    } catch (e: IOException) {
      Log.w(TAG, "Sin red: ${e.message}")
      JSONObject().put("error", "sin_red")
    } catch (e: JSONException) {
      Log.w(TAG, "Respuesta no válida: ${e.message}")
      JSONObject().put("error", "respuesta_no_valida")
    } finally {
      // Runs on every path, so callers cannot read from the connection after this returns.
      connection.disconnect()
    }
  }

  /** El texto para el usuario de cada código de fallo. */
  fun errorMessage(error: String): String = when (error) {
    "separador_no_disponible" -> "El separador no está disponible por ahora."
    "formato_no_admitido" -> "Este archivo no se puede separar."
    "archivo_muy_grande" -> "La canción pesa demasiado (máx. 40 MB)."
    "archivo_muy_chico" -> "Este archivo no se puede separar."
    "sesion_invalida" -> "Tu sesión terminó. Vuelve a entrar."
    "cuenta_bloqueada" -> "Tu cuenta está bloqueada."
    "limite_diario" -> "Llegaste al límite de canciones separadas por hoy. Inténtalo mañana."
    "cola_llena" -> "El separador está muy ocupado. Inténtalo en unos minutos."
    "pista_vacia" -> "No se pudieron guardar las pistas. Revisa que tengas espacio libre y vuelve a intentarlo."
    "no_se_guardo" -> "No se pudieron guardar las pistas. Revisa que tengas espacio libre y vuelve a intentarlo."
    "no_existe" -> "La separación ya no está en el servidor; se volverá a hacer."
    "no_se_dividio" -> "No se pudieron dividir las voces. Inténtalo más tarde."
    "sin_red" -> "No hay conexión con el servidor. Revisa tu internet."
    else -> "No se pudo separar ($error)."
  }

  /**
   * Las pistas que ya están guardadas en disco, si están todas.
   *
   * Si además están las dos voces divididas, reemplazan a la pista "voz".
   */
  @JvmStatic
  fun listStemFiles(ctx: Context, id: String): List<File>? {
    val dir = getSeparationDir(ctx, id)
    // The six-track set is tried before the four-track one, so a folder holding both returns six
    // files; if neither set is complete and non-empty, the result is null.
    val base = listOf(PISTAS_COMPLETAS, PISTAS_BASE).firstNotNullOfOrNull { set ->
      set.map { stem -> File(dir, "$stem.mp3") }.takeIf { files -> files.all { file -> file.isFile && file.length() > 0 } }
    } ?: return null
    val voces = VOCES_DETALLE.map { stem -> File(dir, "$stem.mp3") }
    // Both voice files must exist and be non-empty; otherwise the base list is returned unchanged.
    if (voces.any { voice -> !(voice.isFile && voice.length() > 0) }) return base
    // Order is kept with the two voices in voz's place, so six tracks plus both voices give seven
    // files that begin voz_principal, coros.
    return base.flatMap { stem -> if (stem.nameWithoutExtension == "voz") voces else listOf(stem) }
  }
}
