package app.recording

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException

/**
 * Las canciones ya separadas que hay en el teléfono: una carpeta por canción en
 * separadas/<id>/, con sus pistas y un archivo de datos (título y fecha).
 */
object SongLibrary {

    private const val TAG = "MisPistas"

    /** Archivo de datos de cada canción: {"titulo": "...", "fecha": <ms>}. */
    private const val INFO = "info.json"

    /**
     * Las canciones con todas sus pistas en el teléfono, la más nueva primero. Las carpetas a las
     * que les falta alguna pista (una separación que todavía se está bajando) no se listan.
     */
    @JvmStatic
    fun listSongs(ctx: Context): List<SeparatedSong> {
        val dirs = File(ctx.filesDir, "separadas").listFiles { file -> file.isDirectory } ?: return emptyList()
        val songs = dirs.mapNotNull { dir ->
            val id = dir.name
            val stems = SeparadorClient.listStemFiles(ctx, id) ?: return@mapNotNull null
            val info = readInfo(dir)
            val titulo = info?.optString("titulo").orEmpty().trim()
            // Without a stored date the folder's own time is used, as the rename does.
            val fecha = info?.optLong("fecha", 0L)?.takeIf { it > 0L } ?: dir.lastModified()
            val bytes = dir.walkBottomUp().filter { it.isFile }.sumOf { it.length() }
            SeparatedSong(
                id,
                titulo.ifEmpty { "Canción sin título" },
                fecha,
                bytes,
                summary(ctx, id),
                stems.size,
                titulo.isNotEmpty(),
            )
        }
        @Suppress("UNCHECKED_CAST")
        return songs.sortedWith(SongDateComparator() as Comparator<SeparatedSong>)
    }

    /** Tonalidad y tempo del análisis guardado, o null si la canción no se analizó todavía. */
    private fun summary(ctx: Context, id: String): String? {
        val analysis = SeparadorClient.loadAnalysis(ctx, id) ?: return null
        val key = AnalysisParser.keyName(analysis.tonica, analysis.menor, 0)
        return "$key · ${Math.round(analysis.tempoNominal)} BPM"
    }

    /** Lee los datos de la canción de la carpeta [dir], o null si no hay o no se pueden leer. */
    @JvmStatic
    fun readInfo(dir: File): JSONObject? {
        val file = File(dir, INFO)
        if (!file.isFile) return null
        return try {
            JSONObject(file.readText())
        } catch (e: IOException) {
            Log.w(TAG, "No se leyó $INFO de ${dir.name}: ${e.message}")
            null
        } catch (e: JSONException) {
            Log.w(TAG, "$INFO no válido en ${dir.name}: ${e.message}")
            null
        }
    }

    /**
     * Guarda título y fecha de la canción en la carpeta [dir], pasando por un archivo temporal.
     * Devuelve true si quedó guardado.
     */
    @JvmStatic
    fun writeInfo(dir: File, titulo: String, fecha: Long): Boolean {
        if (!dir.isDirectory) return false
        val temp = File(dir, "$INFO.tmp")
        return try {
            val json = JSONObject().put("titulo", titulo).put("fecha", fecha)
            temp.writeText(json.toString())
            temp.renameTo(File(dir, INFO))
        } catch (e: IOException) {
            Log.w(TAG, "No se guardó $INFO de ${dir.name}: ${e.message}")
            false
        } finally {
            temp.delete()
        }
    }

    /**
     * Pone [titulo] a la canción [id], conservando la fecha que ya tenía (o la de ahora, si es
     * nueva). Un título en blanco no borra el que ya estaba.
     */
    @JvmStatic
    fun updateTitle(ctx: Context, id: String, titulo: String): Boolean {
        val dir = SeparadorClient.getSeparationDir(ctx, id)
        if (!dir.isDirectory) return false
        val info = readInfo(dir)
        val fecha = info?.optLong("fecha", 0L)?.takeIf { it > 0L } ?: System.currentTimeMillis()
        val nuevo = titulo.trim().ifEmpty { info?.optString("titulo").orEmpty() }
        return writeInfo(dir, nuevo, fecha)
    }

    /**
     * Pide al servidor el título de las canciones que no lo tienen y lo guarda. Devuelve cuántas
     * canciones recibieron título.
     */
    suspend fun refreshTitles(ctx: Context): Int {
        var resueltas = 0
        for (song in listSongs(ctx)) {
            if (song.hasTitle) continue
            val titulo = withContext(Dispatchers.IO, FetchTitleJob(ctx, song.songId, null).asBlock<String?>())
            if (titulo != null && updateTitle(ctx, song.songId, titulo)) resueltas++
        }
        return resueltas
    }
}
