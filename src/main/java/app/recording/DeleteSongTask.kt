/*
 * Deletes a song permanently and shows the outcome in a long toast; the activity closes unless the
 * status is NO_SE_BORRO, in which case the button is re-enabled.
 */
package app.recording

import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.lorvevik.app.separar.SeparadorActivity

suspend fun deleteSongTask(activity: SeparadorActivity, songId: String, button: MaterialButton) {
    val status = PermanentDeletion.deleteTrack(activity, songId)
    val shortTitle = activity.songTitle
    Toast.makeText(activity.applicationContext, PermanentDeletion.resultMessage(status, shortTitle), Toast.LENGTH_LONG).show()
    if (status != DeleteStatus.NO_SE_BORRO) activity.finish()
    else button.setEnabled(true)
}
