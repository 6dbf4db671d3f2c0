package app.recording

import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Entry-point helper that bundles the views needed by the recorder into a [TunerDisplay] and
 * runs the recording coroutine in [Dispatchers.Default].
 */
suspend fun launchTuner(
    readingView: TextView,
    solfegeView: TextView,
    activity: FragmentActivity,
    centsBar: ProgressBar
) {
    val views = TunerDisplay(readingView, solfegeView, activity, centsBar)
    // The withContext block supplies the CoroutineScope receiver, whose cancellation ends the
    // recording loop and releases the microphone.
    withContext(Dispatchers.Default) { recordPitch(views) }
}
