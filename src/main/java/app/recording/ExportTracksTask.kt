/*
 * Runs one of two exports on Dispatchers.IO and reports the result in a toast. One choice is a
 * single mixdown that uses each track's volume, the pitch shift and the tempo; the other publishes
 * one file per track. The two helpers below call invokeSuspend directly on ExportMixJob and
 * ExportTracksJob and cast the returned value.
 */
package app.recording

import android.widget.Toast
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun exportTracksTask(useMixdown: Boolean, activity: SeparadorActivity, trackFiles: List<File>, volumes: ArrayList<Float>, semitones: Int, tempo: Float) {
    if (useMixdown) {
        val shortTitle = activity.songTitle
        // A null result means no mix was published, and the message suggests that every track may
        // be muted.
        val published = withContext(Dispatchers.IO) { exportMix(trackFiles, activity, shortTitle, volumes, semitones, tempo) }
        val text = if (published != null) "Mezcla guardada en Música/ACUAFY" else "No se pudo exportar la mezcla (¿todas las pistas en silencio?)"
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
    } else {
        val shortTitle = activity.songTitle
        val count = withContext(Dispatchers.IO) { exportTracks(trackFiles, activity, shortTitle) }
        // Full success needs every file exported; for example, 3 of 4 gives the "Solo se
        // exportaron 3 de 4 pistas" message.
        val summary = if (count == trackFiles.size) {
            "Las $count pistas quedaron en Música/ACUAFY"
        } else {
            "Solo se exportaron " + count + " de " + trackFiles.size + " pistas"
        }
        Toast.makeText(activity, summary, Toast.LENGTH_LONG).show()
    }
}

/** Mixes the audible tracks into one MP3 and publishes it (ExportMixJob); null if it failed. */
fun exportMix(trackFiles: List<File>, activity: SeparadorActivity, shortTitle: String, volumes: ArrayList<Float>, semitones: Int, tempo: Float): String? =
    ExportMixJob(trackFiles, activity, shortTitle, volumes, semitones, tempo, null).invokeSuspend(Unit) as String?

/** Publishes each track as its own MP3 (ExportTracksJob); returns how many were published. */
fun exportTracks(trackFiles: List<File>, activity: SeparadorActivity, shortTitle: String): Int =
    ExportTracksJob(trackFiles, activity, shortTitle, null).invokeSuspend(Unit) as Int
