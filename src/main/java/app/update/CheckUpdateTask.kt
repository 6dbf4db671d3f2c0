/*
 * Fetches the published update info off the main thread and compares its version code with the
 * installed one. When the published code is newer, it shows a dialog whose Update button starts
 * InstallUpdateTask in the activity's lifecycle scope. With showResult set, a failed check or an
 * up-to-date result is shown as a toast.
 */
package app.update

import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Consulta la versión publicada y, si hay una nueva, muestra el aviso con "Actualizar". */
internal class CheckUpdateTask(private val activity: AppCompatActivity, private val showResult: Boolean) {

    suspend fun run() {
        val info = withContext(Dispatchers.IO) { UpdateInfoFetcher().run() }
        // The fetch can outlast the screen, so returning here keeps a dialog or toast from opening
        // on a dying activity.
        if (activity.isFinishing || activity.isDestroyed) return
        val current = try {
            val pi = activity.packageManager.getPackageInfo(activity.packageName, 0)
            // From API 28 the long version code is read; older releases widen the deprecated int
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) pi.longVersionCode
            else @Suppress("DEPRECATION") pi.versionCode.toLong()
        } catch (e: Exception) {
            Long.MAX_VALUE // si no se lee la versión, no se ofrece actualización
        }

        when {
            info == null -> {
                if (showResult) Toast.makeText(activity, "No se pudo consultar. Revisa tu conexión.", Toast.LENGTH_LONG).show()
            }
            // Only a strictly greater code counts: with 42 installed, 42 falls to else and 43
            // opens the dialog.
            info.versionCode > current -> {
                val notes = info.notes.ifBlank { "Mejoras y correcciones." }
                AlertDialog.Builder(activity)
                    .setTitle("Nueva versión ${info.versionName}")
                    .setMessage("$notes\n\n¿Actualizar ahora?")
                    .setPositiveButton("Actualizar") { _, _ ->
                        activity.lifecycleScope.launch { InstallUpdateTask(activity).run() }
                    }
                    .setNegativeButton("Más tarde", null)
                    .show()
            }
            else -> {
                if (showResult) Toast.makeText(activity, "Ya tienes la versión más reciente.", Toast.LENGTH_LONG).show()
            }
        }
    }
}
