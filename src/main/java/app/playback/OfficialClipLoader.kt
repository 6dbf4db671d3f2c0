package app.playback

import android.view.View
import android.widget.Toast
import app.model.SearchResult
import com.lorvevik.app.ui.activities.PlayerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// OfficialClipLoader.kt — loads official clip and switches stream
suspend fun loadOfficialClip(activity: PlayerActivity, track: SearchResult) {
    val binding = activity.binding
    binding.loadingIndicator.visibility = View.VISIBLE
    Toast.makeText(activity, "Cargando videoclip oficial…", Toast.LENGTH_SHORT).show()
    val video = withContext(Dispatchers.IO) { fetchClip(track) }
    // Hidden before the early return so it clears even when no clip comes back.
    binding.loadingIndicator.visibility = View.GONE
    // Video mode is checked after the fetch, since it can change while waiting.
    if (video == null || !PlaybackManager.isVideoMode()) return
    val pos = PlaybackManager.getPosition()
    val url = video.videoUrl
    // Cancelling the earlier load leaves a single stream switch running, resuming at the captured
    // position.
    PlaybackManager.loadJob?.cancel()
    PlaybackManager.stateListener?.invoke(true)
    PlaybackManager.loadJob = PlaybackManager.scope.launch {
        SwitchStream(url, pos)()
    }
}

/**
 * [loadOfficialClip] as a coroutine body that Java launches: `OfficialClipLoader(activity, track,
 * null)`. The continuation argument is not used; the body gets its own when it is launched.
 */
class OfficialClipLoader(
    private val activity: PlayerActivity,
    private val track: SearchResult,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = loadOfficialClip(activity, track)
}
