/*
 * Asks SeparadorClient to split a song's voices. It first checks server health off the main thread
 * to choose the wait estimate shown on the button, then reloads the mixer with the new stem files.
 */
package app.recording

import android.view.View
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.lorvevik.app.separar.SeparadorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun splitVoicesTask(button: MaterialButton, activity: SeparadorActivity, songId: String, view: View) {
    val fast = withContext(Dispatchers.IO) { serverHealthCheck() }
    val minutes = if (fast) "unos 30 segundos" else "unos 4 minutos"
    button.setText("Dividiendo voces… ($minutes)")
    val error = SeparadorClient.splitVoices(activity, songId)
    // On error the view is re-enabled and the button label restored, so the split can be tried
    // again.
    if (error != null) {
        Toast.makeText(activity, SeparadorClient.errorMessage(error), Toast.LENGTH_LONG).show()
        view.setEnabled(true)
        button.setText("Dividir voces: principal y coros")
        return
    }
    val files = SeparadorClient.listStemFiles(activity, songId)
    if (files != null) {
        activity.showMixer(songId, files)
    }
    Toast.makeText(activity, "Listo: ahora tienes «Voz principal» y «Coros».", Toast.LENGTH_LONG).show()
}
