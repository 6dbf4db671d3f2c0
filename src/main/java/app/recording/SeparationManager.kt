package app.recording

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
// In this file SeparationResult is the outcome of a run (SuccessResult or FailedResult), not
// the service's status of a song, which is EstadoSeparador here.
import app.recording.SeparationOutcome as SeparationResult
import com.lorvevik.app.separar.EsperaSeparacion
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Lleva cada separación en sus propias manos: lanza el procesamiento, sigue
 * en qué fase va (preparando, subiendo, en espera en la cola, separando,
 * bajando) y publica el estado de cada canción en [tasksFlow].
 */
object SeparationManager {

    /** Scope propio para no depender del ciclo de vida de la UI. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Cache en memoria (awaiter en curso o terminado) por `cacheKey(archivo, seis)`. */
    private val cache = LinkedHashMap<String, Deferred<SeparationResult>>()

    /**
     * Separaciones activas, una por canción en vuelo. Vacía cuando no hay
     * nada en proceso; la más reciente va al final.
     *
     * Se publica vía [MutableStateFlow] con reemplazo atómico de la lista,
     * nunca mutándola in situ, porque hay lectores en varios hilos.
     */
    private val tasks = MutableStateFlow<List<SeparationTask>>(emptyList())
    val tasksFlow = tasks.asStateFlow()

    /** Ejecuta el flujo de separación de una canción concreta. */
    @JvmStatic suspend fun runSeparation(
        context: Context,
        songId: String,
        file: File,
        title: String,
        sixTracks: Boolean,
    ): SeparationResult {
        if (!file.isFile) return SeparationResult.Fallo(
            "El archivo de la canción no existe. Descárgala de nuevo."
        )
        // Límite de 40 MiB por archivo.
        if (file.length() > 41_943_040L) {
            // 40 MiB is 40 × 1,048,576 = 41,943,040 bytes. The check is strict, so a file of
            // exactly that size is accepted.
            return SeparationResult.Fallo(SeparadorClient.errorMessage("archivo_muy_grande"))
        }
        // La huella del archivo identifica la canción en la caché local y en el servidor.
        val baseHash = withContext(Dispatchers.IO) {
            FileHashUtil.sha256(file)
        }
        // En modo de 6 pistas se deriva otra huella para no mezclarla con la de 4.
        val localHash = if (sixTracks) {
            // The six-track key is SHA-256 of "<base hash>:6", written as hex and cut to 32
            // characters (16 of the 32 digest bytes). It never equals the four-track hash of the
            // same file.
            MessageDigest.getInstance("SHA-256")
                .digest("$baseHash:6".toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
                .take(32)
        } else {
            baseHash
        }
        updateStage(songId, "Preparando…", localHash)

        // Caché previa, sin tocar el backend.
        SeparadorClient.listStemFiles(context, localHash)?.let { stems ->
            SongLibrary.updateTitle(context, localHash, title)
            return SeparationResult.Listo(localHash, stems)
        }

        // ¿Ya estaba en el servidor?
        var status = withContext(Dispatchers.IO) {
            SeparadorClient.fetchStatus(context, localHash)
        }
        // Only the "no_existe" code triggers an upload. Any other failure goes into the loop below
        // and returns Fallo there.
        if (status is EstadoSeparador.Fallo && status.code == "no_existe") {
            // Subida con el progreso volcado en la etapa de la tarea.
            val subida = withContext(Dispatchers.IO) {
                SeparadorClient.uploadAudio(context, file, title, sixTracks) { p ->
                    notifyStage(songId, "Subiendo… $p%")
                }
            }
            // La huella que calcula el servidor tiene que coincidir con la local.
            val hashServidor = subida.first
            // If the server sends no hash, the upload is accepted. Only a non-null hash that
            // differs from the local one aborts.
            if (hashServidor != null && hashServidor != localHash) {
                return SeparationResult.Fallo("La huella no coincide; inténtalo de nuevo.")
            }
            status = subida.second
        }

        // En cola o en marcha ⇒ encola el trabajo que sigue la separación en segundo plano.
        val necesitaCola = status is EstadoSeparador.EnCola || status is EstadoSeparador.Procesando

        fun enqueueWait() {
            val workManager = WorkManager.getInstance(context)
            val request = OneTimeWorkRequestBuilder<EsperaSeparacion>()
                .setInputData(
                    workDataOf(
                        "id" to localHash,
                        "titulo" to title,
                        "seis" to sixTracks
                    )
                )
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .build()
            // The work name comes from the mode-specific hash, so four- and six-track jobs never
            // collide. KEEP leaves an already-queued job for the same hash in place and drops the
            // new request.
            workManager.enqueueUniqueWork("separacion_$localHash", ExistingWorkPolicy.KEEP, request)
        }

        if (necesitaCola) {
            enqueueWait()
        }

        // Con el motor rápido la separación tarda mucho menos y se avisa así.
        val motorRapido = withContext(Dispatchers.IO) {
            // This is read once, before polling starts. A later change on the server is not
            // reflected in the estimate.
            SeparadorClient.isMotorRapido()
        }

        // Espera hasta "listo" o error, pintando el puesto en la cola o la
        // duración estimada según el tipo de pistas.
        while (status !is EstadoSeparador.Listo) {
            when (status) {
                is EstadoSeparador.Fallo ->
                    return SeparationResult.Fallo(SeparadorClient.errorMessage(status.code))
                is EstadoSeparador.EnCola -> {
                    val pos = status.posicion
                    // A position of 0 or 1 means next in line. Position 3 shows "2 canción(es)
                    // antes".
                    val stage = if (pos <= 1) {
                        "En espera: es la siguiente."
                    } else {
                        "En espera: hay ${pos - 1} canción(es) antes."
                    }
                    notifyStage(songId, stage)
                }
                is EstadoSeparador.Procesando -> {
                    val etiqueta = if (sixTracks) "Separando en 6 pistas…" else "Separando…"
                    val tiempo = when {
                        motorRapido -> "unos 30 segundos"
                        sixTracks -> "de 4 a 8 minutos"
                        else -> "de 2 a 5 minutos"
                    }
                    notifyStage(songId, "$etiqueta ($tiempo)")
                }
                else -> {}
            }
            // Polls every 5 seconds. Only Listo ends the loop normally, and only Fallo returns
            // early.
            delay(5000)
            status = withContext(Dispatchers.IO) {
                SeparadorClient.fetchStatus(context, localHash)
            }
        }

        // Listo ⇒ baja las pistas, luego los acordes y la letra.
        val total = if (sixTracks) SeparadorClient.PISTAS_COMPLETAS.size
        else SeparadorClient.PISTAS_BASE.size
        notifyStage(songId, "Bajando pistas… 0/$total")
        val stems = SeparadorClient.separate(context, localHash, sixTracks) { bajadas ->
            notifyStage(songId, "Bajando pistas… $bajadas/$total")
        }
        if (stems is EstadoSeparador.Fallo) {
            return SeparationResult.Fallo(SeparadorClient.errorMessage(stems.code))
        }
        // The result is built from the files actually found on disk, not from what separate
        // reported.
        val disponibles =
            SeparadorClient.listStemFiles(context, localHash)
                ?: return SeparationResult.Fallo("No se pudieron guardar las pistas.")
        SongLibrary.updateTitle(context, localHash, title)
        notifyStage(songId, "Bajando acordes y letra…")
        // The results of these two calls are not checked. Listo is returned either way.
        SeparadorClient.fetchAnalysis(context, localHash)
        SeparadorClient.fetchLyrics(context, localHash)
        return SeparationResult.Listo(localHash, disponibles)
    }

    /** Clave de caché para una canción y un modo de pistas. */
    @JvmStatic
    fun cacheKey(archivo: File, sixTracks: Boolean): String =
        "${archivo.absolutePath}|${if (sixTracks) 6 else 4}"

    /** Devuelve la separación activa de la canción en el modo de pistas pedido
     *  o lanza una nueva. Cada combinación (canción, modo) tiene su propio
     *  caché y su propia tarea de progreso. */
    @Synchronized
    fun obtainSeparation(
        ctx: Context,
        archivo: File,
        tituloOriginal: String,
        seis: Boolean,
        reiniciarSiError: Boolean = true,
    ): Deferred<SeparationResult> {
        val appCtx = ctx.applicationContext
        val nombre = CancionNombre.limpiarFiltros(tituloOriginal)

        val key = cacheKey(archivo, seis)
        // Only a still-running awaiter is reused. A finished one, whether it succeeded or failed,
        // is replaced by a fresh run.
        cache[key]?.let { previo ->
            if (previo.isActive) return previo
            // Awaiter terminado ⇒ relanzar
        }

        // The task must exist before the run starts. updateStage only edits existing entries and
        // never adds one.
        upsertTask(SeparationTask(key, nombre, "Preparando…", null))

        val awaiter = scope.async {
            // The cache key is passed as songId, so tasks are keyed by "path|4" or "path|6".
            try {
                runSeparation(appCtx, key, archivo, nombre, seis).also { outcome ->
                    // The closing toast names the song wherever the user is in the app by then.
                    withContext(Dispatchers.Main, ShowResultToastCoroutine(outcome, nombre, appCtx, null).asBlock<Unit>())
                }
            } finally {
                // A finished run, whatever its outcome, leaves the list of separations in progress.
                removeTask(key)
            }
        }

        cache[key] = awaiter

        return awaiter
    }

    /** Cambia la etapa de la tarea [songId]; conserva su hash si ya se conoce. */
    private fun updateStage(songId: String, stage: String, hash: String?) {
        tasks.update { list ->
            list.map {
                // A null hash keeps the hash already stored on the task.
                if (it.clave == songId) it.copy(etapa = stage, hash = hash ?: it.hash) else it
            }
        }
    }

    /** [updateStage] for the Java callers. */
    @JvmStatic
    fun update(songId: String, stage: String, hash: String?) = updateStage(songId, stage, hash)

    /** Sobrecarga de [updateStage] para cambiar la etapa sin inventar hash. */
    private fun notifyStage(songId: String, stage: String) = updateStage(songId, stage, null)

    private fun upsertTask(task: SeparationTask) {
        tasks.update { list ->
            val sin = list.filter { it.clave != task.clave }
            // Removing and re-appending moves a restarted task to the end, keeping the newest
            // last.
            sin + task
        }
    }

    @Synchronized
    fun removeTask(songId: String) {
        // This does not cancel the running awaiter. Its later stage updates find no task and are
        // dropped. The next obtainSeparation call starts a new run.
        cache.remove(songId)
        tasks.update { list -> list.filter { it.clave != songId } }
    }

}
